package com.tormerix.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, for this process, the key strings loaded into the PIN pad (the serial-number key is
 * slot 1, 16 bytes), so that callers can tell whether one has been loaded.
 */
public class KeyTools {

    private static final Map<String, String> KEYS = new HashMap<>();

    public static synchronized void SaveKey(int slot, int len, String key) {
        KEYS.put(slot + "/" + len, key);
    }

    /** The string saved for slot and len; null when none was. */
    public static synchronized String GetKeyString(int slot, int len) {
        return KEYS.get(slot + "/" + len);
    }
}
