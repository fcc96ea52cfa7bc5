package net.dratalin.gigabridgehelperlibrary;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Persistance Unit for storing objects in private files on the device
 */

public class GHLPersistanceUnit {


    /**
     * Loads an object from the private file with the name fileName.
     *
     * @param fileName name of the file
     * @return the deserialized object
     * @throws Exception if the file cannot be read
     */
    public static <E> E loadDataFromMemory(String fileName, Context context) throws Exception {
        // Reads one Java-serialized object written by saveDataToMemory. The cast is unchecked, so
        // a wrong E fails with ClassCastException at the caller's assignment, not inside this
        // method.
        try {
            FileInputStream fis = context.openFileInput(fileName);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                E loadedObject = (E) is.readObject();
                is.close();
                return loadedObject;
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Stores data into a file which can be chosen by the fileName variable
     * @param o Object that gets stored
     * @param fileName name of the file
     * @throws Exception if the file cannot be written
     */
    public static <E> void saveDataToMemory(E o, String fileName, Context context) throws Exception {
        try {
            // MODE_PRIVATE overwrites any existing file of this name, so it only ever holds the
            // latest object.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(o);
                os.close();
                fos.close();
                return;
            } catch (Exception e) {
                fos.close();
                context.deleteFile(fileName);
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
    }

}
