package com.melmerio.trans.api.constants;

/**
 * Work directory of the application, set by SystemApi.SystemInit_Api; null before that call.
 */
public class GlobalConstants {
    public static String CurAppDir;
}
