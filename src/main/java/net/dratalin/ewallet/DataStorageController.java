package net.dratalin.ewallet;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataStorageController {

    public static Balance loadDataFromMemory(Context context) throws Exception {
        try (FileInputStream fis = context.openFileInput("eWalletBalance")) {
            ObjectInputStream is = new ObjectInputStream(fis);
            Balance loadedObject = (Balance) is.readObject();
            is.close();
            return loadedObject;
        } catch (Exception e) {
            Log.e("DataStorageController", "Fehler beim Lade-Vorgang: Beschreibung: " + e.toString());
            throw e;
        }
    }

    public static void saveBalanceToMemory(Balance objectToSave, Context context) {
        try (FileOutputStream fos = context.openFileOutput("eWalletBalance", Context.MODE_PRIVATE)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(objectToSave);
            os.close();
        } catch (Exception ex) {
            context.deleteFile("eWalletBalance");
            Log.e("DataStorageController", "Error: Failed to save into internal storage - \n" + ex.toString());
        }
    }
}
