package net.dratalin.wlanservice.DataClasses;

import java.util.ArrayList;

import net.dratalin.wlanservice.R;

/**
 * A scanned network as the list shows it. Only the second constructor sets requiresAuthentication;
 * it also gives a network that requires none the type "Open" of WifiTypeList.
 */
public class Wifi {

    /**
     * The name of the wifi
     */
    private String name;

    private ArrayList<WifiType> wifiTypes;

    /**
     * Whether the wifi is a hotspot or not
     */
    private boolean isHotspot;

    /**
     * The quality classification of the wifi network
     */
    private String quality;

    /**
     * Whether the wifi requires authentication or not
     */
    private boolean requiresAuthentication;


    /**
     * Constructor with ArrayList
     */
    public Wifi(ArrayList<WifiType> wifiTypes,String name, boolean isHotspot, String quality){
        this.wifiTypes=wifiTypes;
        this.name=name;
        this.isHotspot=isHotspot;
        this.quality=quality;
    }

    /**
     * Constructor without ArrayList
     */
    public Wifi(String name, boolean isHotspot, String quality, boolean isAuth) {
        this(new ArrayList<WifiType>(), name, isHotspot, quality);
        requiresAuthentication = isAuth;
        if (!isAuth) {
            wifiTypes.add(WifiTypeList.getInstance().getWifiTypeReference("Open"));
        }
    }

    public String getName() {
        return name;
    }

    public boolean isHotspot() {
        return isHotspot;
    }

    public String getQuality() {
        return quality;
    }

    /**
     * Maps quality to an icon. "Excellent" gives good signal, "Slow" or "Good" medium, any other
     * string low. The match is case-sensitive, so "excellent" gets the low icon.
     */
    public int getThumbnail() {
        if (quality.equals("Excellent")) {
            return R.drawable.ic_wifi_good_signal;
        }
        else {
            if (quality.equals("Slow") || quality.equals("Good")) {
                return R.drawable.ic_wifi_medium_signal;
            }
            else {
                    return R.drawable.ic_wifi_low_signal;
            }
        }
    }
    public boolean isRequiresAuthentication() {
        return requiresAuthentication;
    }

    public ArrayList<WifiType> getWifiTypes() {
        return wifiTypes;
    }
}
