/*
 * Reads and writes single key/value entries in a file named property.properties under a directory
 * the caller gives. Both methods create that directory if it is missing. writeProperty loads the
 * existing entries, adds or replaces one key and stores the whole set back, so the other keys
 * survive a write.
 */
package com.dalreto;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyStore {
    public static final String TAG = PropertyStore.class.getSimpleName();
    private static String baseDir = "/mnt/sdcard/SuperDecode/";
    private static String PROPERTIES_FILE_NAME = "property.properties";

    public static String readProperty(String key, String fileDir) {
        // The empty string is returned both when the file is absent and when the key is missing,
        // so callers cannot tell these cases apart.
        String ret = "";

        File dirFile = new File(fileDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File propertiesFile = new File(fileDir + File.separator
                + PROPERTIES_FILE_NAME);
        // Reading never creates the file, only the directory.
        if (!propertiesFile.exists()) {
            return ret;
        }

        Properties props = new Properties();
        FileInputStream instream = null;
        try {
            instream = new FileInputStream(fileDir + File.separator
                    + PROPERTIES_FILE_NAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            props.load(instream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String value = props.getProperty(key);
        if (value != null) {
            ret = value;
        }
        return ret;
    }

    public static void writeProperty(String key, String value, String fileDir) {
        File dirFile = new File(fileDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        Properties props = new Properties();
        try {
            props.load(new FileInputStream(fileDir + File.separator
                    + PROPERTIES_FILE_NAME));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Replaces any earlier value for the key. A null key or value throws from Properties and
        // is not caught here.
        props.put(key, value);
        try {
            // Rewrites the whole file with the loaded entries plus this one, so writing one key
            // keeps all others.
            props.store(new FileOutputStream(fileDir + File.separator
                    + PROPERTIES_FILE_NAME), null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }
}
