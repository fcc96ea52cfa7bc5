/*
 * Receives captcha login outcomes, one method per captcha status code that IpassService forwards.
 */
package net.dratalin.wlanservice;

interface ICaptchaStatusListener {
    void captchaTimeout();

    void captchaLoginSuccess();

    void captchaCloseLoginFailed();

    void captchaGatewayRejected();
}
