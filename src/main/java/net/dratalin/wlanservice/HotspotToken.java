/*
 * Holds a token string and its validity text exactly as passed to the constructor. The getters
 * return them unchanged, and no setter exists here.
 */
package net.dratalin.wlanservice;

public class HotspotToken
{
    private String token = "";
    private String validUntil = "";

    public HotspotToken(String token, String validUntil)
    {
        this.token = token;
        this.validUntil = validUntil;
    }

    public String getToken()
    {
        return token;
    }

    public String getValidUntil()
    {
        return validUntil;
    }
}
