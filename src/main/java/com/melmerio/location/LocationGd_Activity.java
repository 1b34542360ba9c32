/*
 * Keeps all state static. startLocation records the context and manager and starts one
 * HandlerThread that both providers deliver to; update writes the shared result fields under the
 * class lock, and the getters read them without it. LocationLocGd_Api needs an earlier
 * startLocation for its context, LocationClrBuffGd resets the fields to their unlocated values,
 * and stopLocation ends the updates and the thread.
 */
package com.melmerio.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 高德定位: the route LocationApi takes after SetLocationType_Api(1). The project holds no GaoDe
 * SDK, so this locates through the host's own LocationManager: startLocation runs the GPS and
 * network providers until stopLocation, takes at once the last fix the host has (GPS first) and
 * then each new fix, which comes in on its own worker thread. Address parts come from the host's
 * Geocoder. Coordinates are the host's, unconverted.
 */
public class LocationGd_Activity {
    private static String TAG = "LocationApi_Gd";
    /**
     * Tried in this order for the last known fix, so GPS wins when both providers have one.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static Context mContext;
    private static LocationManager mManager;
    /**
     * Non-null exactly while updates are registered; it keeps a repeated startLocation from
     * registering the listener twice.
     */
    private static HandlerThread mThread;

    private static volatile int locateResult = 0;//定位结果 0 未定位 1 完成定位 2 失败
    private static double latitude = 0.0;// 纬度坐标
    private static double longitude = 0.0;// 经度坐标
    private static float radius = 0;// 定位精度
    private static double altitude = 0.0;//高度
    private static float speed = 0;//运动速度 km/h
    private static float direction = 0;//方向
    private static String locationtime = "";//定位时间
    private static String addr = "";//地址信息
    private static String country = "";//国家
    private static String province = "";//省
    private static String city = "";//市
    private static String district = "";//县
    private static String street = "";//街道

    private static final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void startLocation(Context context) {
        Log.d(TAG, "startLocation");
        mContext = context;
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A repeat call while running only replaces the context and manager and rereads the last
        // fix.
        if (mThread == null) {
            mThread = new HandlerThread(TAG);
            mThread.start();
            for (String provider : PROVIDERS) {
                // A provider the device lacks, or a missing location permission, is logged and
                // skipped, so the other provider still runs.
                try {
                    // minTime 1000 ms and minDistance 0: a fix about every second whatever the
                    // movement, delivered on the worker's looper.
                    mManager.requestLocationUpdates(provider, 1000, 0, mListener, mThread.getLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.e(TAG, "startLocation " + provider + ": " + e);
                }
            }
        }
        // With no last fix from either provider, update(null) marks the result 2 at once, though a
        // live fix may later turn it into 1.
        Location fix = null;
        for (String provider : PROVIDERS) {
            try {
                fix = mManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                fix = null;
            }
            if (fix != null) {
                break;
            }
        }
        update(fix);
    }

    public static void stopLocation() {
        Log.d(TAG, "stopLocation");
        if (mThread != null) {
            mManager.removeUpdates(mListener);
            // quitSafely lets messages already queued run, so a fix in flight can still update the
            // fields after this returns.
            mThread.quitSafely();
            mThread = null;
        }
    }

    /** A fix fills every value and marks 1; no fix marks 2 and keeps the values. */
    private static synchronized void update(Location fix) {
        if (fix == null) {
            locateResult = 2;
            return;
        }
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
        altitude = fix.getAltitude();
        // Location speed is in metres per second; times 3.6 gives km/h, so 10 m/s becomes 36.0.
        speed = fix.getSpeed() * 3.6f;
        direction = fix.getBearing();
        // Formatted in the device's default time zone.
        locationtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        Address a = null;
        try {
            // Geocoding may block on the network while holding the class lock; for the fix taken
            // in startLocation it runs on the caller's thread.
            List<Address> found = new Geocoder(mContext).getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty()) {
                a = found.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "geocode: " + e);
        }
        // A failed or empty geocode leaves each address part as an empty string, yet the
        // coordinates are kept and the result still becomes 1.
        addr = a == null || a.getMaxAddressLineIndex() < 0 ? "" : text(a.getAddressLine(0));
        country = a == null ? "" : text(a.getCountryName());
        province = a == null ? "" : text(a.getAdminArea());
        city = a == null ? "" : text(a.getLocality());
        district = a == null ? "" : text(a.getSubLocality());
        street = a == null ? "" : text(a.getThoroughfare());
        // Written last and volatile, so a poller that reads 1 also sees the values written before
        // it.
        locateResult = 1;
        Log.i(TAG, "update latitude:" + latitude + " longitude:" + longitude + " addr:" + addr);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    //查询定位结果 0 未定位 1 完成定位 2 失败
    public static int LocationResultGd_Api() {
        return locateResult;
    }

    public static double LocationGetLatGd_Api() {
        return latitude;
    }

    public static double LocationGetLngGd_Api() {
        return longitude;
    }

    public static String LocationGetAddressGd_Api() {
        return addr;
    }

    /**
     * Runs the providers with the context of the last startLocation (none yet: false) until a fix
     * has come or iTimeout seconds have passed, then stops them.
     */
    public static boolean LocationLocGd_Api(int iTimeout) {
        if (0 == iTimeout || null == mContext) return false;
        int start_time = Utils.TimerSet_Api();
        startLocation(mContext);
        // A last known fix found by startLocation sets 1 before the first check, so the loop can
        // end without a new fix; a 2 keeps it polling every 100 ms.
        while (1 != locateResult && 0 == Utils.TimerCheck_Api(start_time, iTimeout * 1000)) {
            Utils.Delay_Api(100);
        }
        // Runs even after success, and also ends updates begun by an earlier startLocation.
        stopLocation();
        Log.i(TAG, "LocationLocGd_Api ret=" + locateResult);
        return 1 == locateResult;
    }

    public static String LocationGetProvinceGd() {
        return province;
    }

    public static String LocationGetCityGd() {
        return city;
    }

    public static String LocationGetDistrictGd() {
        return district;
    }

    //其他信息, 键同百度定位
    public static void LocationGetLocInfoGd(Bundle bs) {
        // Values are those of the last fix, or empty strings and zeros before any fix and after
        // LocationClrBuffGd.
        bs.putString(LocationBdApi.LOCINFO_PROVINCE, province);
        bs.putString(LocationBdApi.LOCINFO_CITY, city);
        bs.putString(LocationBdApi.LOCINFO_DISTRICT, district);
        bs.putString(LocationBdApi.LOCINFO_COUNTRY, country);
        bs.putString(LocationBdApi.LOCINFO_STREET, street);
        bs.putString(LocationBdApi.LOCINFO_LOCATIONTIME, locationtime);
        bs.putFloat(LocationBdApi.LOCINFO_DIRECTION, direction);
        bs.putFloat(LocationBdApi.LOCINFO_RADIUS, radius);
        bs.putFloat(LocationBdApi.LOCINFO_SPEED, speed);
        bs.putDouble(LocationBdApi.LOCINFO_ALTITUDE, altitude);
    }

    /**
     * Locked like update, so a fix arriving meanwhile lands wholly before or after the reset; the
     * providers keep running.
     */
    public static synchronized void LocationClrBuffGd() {
        locateResult = 0;
        latitude = 0.0;
        longitude = 0.0;
        radius = 0;
        altitude = 0.0;
        speed = 0;
        direction = 0;
        locationtime = "";
        addr = "";
        country = "";
        province = "";
        city = "";
        district = "";
        street = "";
    }
}
