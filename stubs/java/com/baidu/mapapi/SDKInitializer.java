/*
 * Stand-in for the Baidu map SDK's entry point (com.baidu.mapapi.SDKInitializer), which is not
 * served. Nothing to switch on here: it keeps one host Geocoder per application, through which
 * GeoCoder, PoiSearch and the LocationClient stand-in answer (under Robolectric a test feeds its
 * answers to this one instance).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

    private static Context application;
    private static Geocoder geocoder;

    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            geocoder = new Geocoder(app);
        }
    }

    /** Stand-in only: the host's Geocoder of the last initialize (null before it). */
    public static synchronized Geocoder geocoder() {
        return geocoder;
    }
}
