package net.dratalin.ewallet;

import android.content.Context;
import android.util.Log;

import net.dratalin.gigabridgehelperlibrary.GHLPersistanceUnit;

public class DataStorageController {

    public static Balance loadDataFromMemory(Context context) throws Exception {
        try {
            return GHLPersistanceUnit.loadDataFromMemory("eWalletBalance", context);
        } catch (Exception e) {
            Log.e("DataStorageController", "Fehler beim Lade-Vorgang: Beschreibung: " + e.toString());
            throw e;
        }
    }

    public static void saveBalanceToMemory(Balance objectToSave, Context context) {
        try {
            GHLPersistanceUnit.saveDataToMemory(objectToSave, "eWalletBalance", context);
        } catch (Exception ex) {
            Log.e("DataStorageController", "Error: Failed to save into internal storage - \n" + ex.toString());
        }
    }
}
