/*
 * A serializable value pairing a type name with a drawable resource id. Equality compares names
 * only and ignores the thumbnail. List.contains uses this equality when networks are filtered by
 * type.
 */
package net.dratalin.wlanservice.DataClasses;

import java.io.Serializable;

public class WifiType implements Serializable{

    private String wifiTypeName;
    private int thumbnailId;

    public WifiType(String wifiTypeName, int thumbnailId) {
        this.wifiTypeName = wifiTypeName;
        this.thumbnailId = thumbnailId;
    }

    public String getWifiTypeName() {
        return wifiTypeName;
    }

    public int getThumbnailId() {
        return thumbnailId;
    }

    @Override
    public boolean equals(Object inObj) {
        boolean result = false;
        if (inObj != null) {
            if (inObj == this) {
                result = true;
            }
            else {
                if (inObj instanceof WifiType) {
                    WifiType other = (WifiType) inObj;
                    // Example: ("Open", iconA) equals ("Open", iconB), but ("Open", iconA) does
                    // not equal ("open", iconA), because String.equals is case-sensitive.
                    result = this.wifiTypeName.equals(other.getWifiTypeName());
                }
            }
        }
        return result;
    }
}
