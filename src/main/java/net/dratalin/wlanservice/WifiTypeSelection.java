package net.dratalin.wlanservice;

import android.util.Log;

import java.util.ArrayList;

import net.dratalin.wlanservice.DataClasses.WifiType;

/**
 * Singleton class, which holds information about the currently selected location types
 */
public class WifiTypeSelection {

    /**
     * Created eagerly, one instance per process, so the selection lasts as long as the process
     * does.
     */
    private static WifiTypeSelection ourInstance = new WifiTypeSelection();
    private ArrayList<WifiType> selectedLocationTypes = new ArrayList<>();
    private WifiTypeSelection() {
    }


    public static WifiTypeSelection getInstance() {
        return ourInstance;
    }

    public void toggleSelectionOfType(WifiType locationType) {
        // contains and remove rely on WifiType.equals. Toggling the same type twice restores the
        // previous state, so this method never adds a duplicate.
        if (selectedLocationTypes.contains(locationType)) {
            selectedLocationTypes.remove(locationType);
            Log.w("LocationTypeSelection", "removed LocationType: " + locationType
                    .getWifiTypeName());
        }
        else {
            selectedLocationTypes.add(locationType);
            Log.w("LocationTypeSelection", "added LocationType: " + locationType.getWifiTypeName());
        }
    }

    public boolean isSelectionEmpty() {
        return selectedLocationTypes.isEmpty();
    }

    public ArrayList<WifiType> getSelectedLocationTypes() {
        // Returns the live list, so changes made by the caller alter the selection.
        return selectedLocationTypes;
    }

    public boolean selectionContainsType(WifiType locationType) {
        return selectedLocationTypes.contains(locationType);
    }

    public boolean selectionContainsType(String description) {
        for (WifiType temp: selectedLocationTypes) {
            // Exact, case-sensitive match on the type name.
            if (temp.getWifiTypeName().equals(description)) {
                return true;
            }
        }
        return false;
    }

}
