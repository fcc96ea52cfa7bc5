/*
 * Keeps a single shared list of selected Wi-Fi types that callers toggle and query. The instance
 * is created eagerly and getInstance always returns that same object, so every caller reads and
 * changes one common selection.
 */
package net.dratalin.wlanservice;

import android.util.Log;

import java.util.ArrayList;

import net.dratalin.wlanservice.DataClasses.WifiType;

/**
 * Singleton class, which holds information about the currently selected location types
 */
public class WifiTypeSelection {

    private static WifiTypeSelection ourInstance = new WifiTypeSelection();
    private ArrayList<WifiType> selectedWifiTypes = new ArrayList<>();
    private WifiTypeSelection() {
    }


    public static WifiTypeSelection getInstance() {
        return ourInstance;
    }

    /**
     * Each call flips membership, so toggling a type twice leaves the list as it was; contains and
     * remove both match through WifiType.equals.
     */
    public void toggleSelectionOfType(WifiType wifiType) {
        if (selectedWifiTypes.contains(wifiType)) {
            selectedWifiTypes.remove(wifiType);
            Log.w("LocationTypeSelection", "removed LocationType: " + wifiType
                    .getWifiTypeName());
        }
        else {
            selectedWifiTypes.add(wifiType);
            Log.w("LocationTypeSelection", "added LocationType: " + wifiType.getWifiTypeName());
        }
    }

    public boolean isSelectionEmpty() {
        return selectedWifiTypes.isEmpty();
    }

    /**
     * Returns the field itself, so changes the caller makes to this list change the shared
     * selection.
     */
    public ArrayList<WifiType> getSelectedWifiTypes() {
        return selectedWifiTypes;
    }

    public boolean selectionContainsType(WifiType wifiType) {
        return selectedWifiTypes.contains(wifiType);
    }

    /**
     * Matches by display name rather than by object, returning true on the first element whose
     * name equals the given text.
     */
    public boolean selectionContainsType(String description) {
        for (WifiType temp: selectedWifiTypes) {
            if (temp.getWifiTypeName().equals(description)) {
                return true;
            }
        }
        return false;
    }

}
