/*
 * An eagerly created singleton that holds the shared registry of wifi types, seeded with "Open".
 * Lookups by name return the registered instance. Unknown names are created and appended, so the
 * registry grows as new names are requested and callers share one object per name.
 */
package net.dratalin.wlanservice.DataClasses;

import java.util.ArrayList;
import java.util.Iterator;

import net.dratalin.wlanservice.R;

public class WifiTypeList {

    private static WifiTypeList ourInstance = new WifiTypeList();

    private ArrayList<WifiType> wifiTypes = new ArrayList<>();

    private WifiTypeList() {
        wifiTypes.add(new WifiType("Open", R.drawable.ic_wifi_white_24dp));
    }

    public static WifiTypeList getInstance() {
        return ourInstance;
    }

    /**
     * Linear, case-sensitive name match; unlike getWifiTypeReference, it never adds an entry.
     */
    public boolean containsWifiType(final String typeName) {
        boolean result =false;
        for (WifiType wifiType : wifiTypes) {
            if (wifiType.getWifiTypeName().equals(typeName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public WifiType getWifiTypeReference(String typeName) {
        Iterator<WifiType> iterator = wifiTypes.iterator();
        while (iterator.hasNext()) {
            WifiType wifiType = iterator.next();
            if (wifiType.getWifiTypeName().equals(typeName)) {
                return wifiType;
            }
        }
        // Unknown type names are added to the list
        wifiTypes.add(new WifiType(typeName, R.drawable.ic_wifi_white_24dp));
        // The entry just appended sits at index size-1, so asking for "WPA" on a list holding only
        // "Open" returns the new element at index 1.
        return wifiTypes.get(wifiTypes.size()-1);
    }

    public ArrayList<WifiType> getWifiTypes() {
        // Returns the live list, so adapters that size themselves from it also see types added
        // later.
        return wifiTypes;
    }
}
