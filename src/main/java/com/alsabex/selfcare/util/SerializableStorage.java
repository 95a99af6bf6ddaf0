/*
 * Saves and loads one Java-serialized object per file in the app's private file storage. I/O and
 * class errors are printed and swallowed.
 */
package com.alsabex.selfcare.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileChannel;

public final class SerializableStorage {
    public static <T extends Serializable> void saveObject(Context context, T object, String filename) {
        try {
            // Mode 0 is private and replaces any existing file of the same name.
            FileOutputStream fos = context.openFileOutput(filename, 0);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or can't be deserialized. The cast to T is unchecked,
     * so a mismatched type throws ClassCastException only where the caller uses the result.
     */
    public static <T extends Serializable> T loadObject(Context context, String filename) {
        Serializable obj = null;
        try (FileInputStream fis = context.openFileInput(filename)) {
            FileChannel channel = fis.getChannel();
            // Asks for a shared lock over the whole file without blocking; reading goes on whether
            // or not it is granted.
            channel.tryLock(0, Long.MAX_VALUE, true);
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = (Serializable) ois.readObject();
            ois.close();
            fis.close();
            channel.close();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return (T) obj;
    }
}
