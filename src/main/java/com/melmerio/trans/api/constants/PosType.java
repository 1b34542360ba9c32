package com.melmerio.trans.api.constants;

import android.os.Build;

/**
 * The terminal family that every facade dispatches on. Set once, when the class loads, from
 * Build.MODEL: "A90S" keeps its name and reaches the com.pos.sdk terminal; every other model is a
 * terminal of the cn.com.lornelix family and reads "A90Z". It is never null.
 */
public class PosType {
    public static String model = "A90S".equals(Build.MODEL) ? "A90S" : "A90Z";
}
