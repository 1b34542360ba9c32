/*
 * Supports a license check. It validates device identifiers, stores license bytes either in an
 * external license file or in the app-private .update.dat, and tracks a day-count period in the
 * "database" shared preferences. saveRemainDays records a start time and a day count that
 * checkLicense later compares with the clock; on expiry it clears the start time and overwrites
 * .update.dat with "expired". Results and messages go out as broadcasts on one shared update
 * action.
 */
package com.symefen.codelib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LicenseManager {

    public static final Boolean DEBUG = false;

    /**
     * Static and set by the first constructor call only, so later contexts are ignored. Every
     * instance method except checkLicense uses it.
     */
    private static Context appContext;

    public LicenseManager(Context context){
        if (appContext == null)
            appContext = context;
    }

    /**
     * The path is built by plain concatenation, so dir must end with a separator. mkdir creates
     * one level only, and the File is returned even if creation failed.
     */
    private static File createFile(String dir, String fileName) {
        File fi = null;
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            fi = new File(dir + fileName);
            if (!fi.exists()) {
                fi.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fi;
    }

    /**
     * type 0 writes from offset 0 without truncating, so a longer old file keeps its tail. type 1
     * leaves the first 64 bytes in place and writes after them. Any other type writes nothing yet
     * still returns true, and any exception returns false.
     */
    private static boolean writeFile(byte[] bytes, String dir, String name, int type) {
        boolean ret = false;

        createFile(dir, name);
        String filename = dir + name;
        try {
            File file = new File(filename);
            //if file doesn't exists, then create it
            if (!file.exists()) {
                Logger.print("Create the file:" + filename);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
            if (type == 1) {
                randomFile.seek(64);
                randomFile.write(bytes);
            }

            if (type == 0) {
                randomFile.write(bytes);
            }

            randomFile.close();

            ret = true;
        } catch (Exception e) {
            Logger.error("Error on write File:" + e);
            ret = false;
        }

        return ret;
    }

    public static String getSerialNumber() {
        String serialNumber;

        serialNumber = Build.SERIAL;
        // Normalised to an empty string so that checkDevice's emptiness test catches it.
        if (serialNumber == null) {
            serialNumber = "";
        }

        return serialNumber;
    }

    public static boolean writeLic(byte[] data) {
        return writeFile(data, Logger.getLicenseDir(), Logger.getLicenseName(), 0);
    }

    public void sendResult(int result) {
        Intent intent = new Intent("com.symefen.update");
        intent.putExtra("result", result);

        appContext.sendBroadcast(intent);
    }

    /**
     * A non-numeric param throws before commit, so neither value is saved.
     */
    public void saveRemainDays(Context context, String param) {
        try {
            SharedPreferences database = appContext.getSharedPreferences("database", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = database.edit();

            editor.putLong("date", System.currentTimeMillis());
            editor.putInt("remain", Integer.parseInt(param));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the text together with result 0 on the same action that sendResult uses.
     */
    public void sendMessage(String param) {
        Intent intent = new Intent("com.symefen.update");
        intent.putExtra("msgStr", param);
        intent.putExtra("result", 0);

        appContext.sendBroadcast(intent);
    }

    public boolean hasPermissions() {
        return appContext.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && appContext.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isNetworkConnected() {
        boolean ret = false;
        
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                ret = networkInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();

            ret = false;
        }

        return ret;
    }

    public boolean checkLicense(Context context) {
        boolean valid = true;

        SharedPreferences database = context.getSharedPreferences("database", Context.MODE_MULTI_PROCESS);
        Long date = database.getLong("date", 0);
        int remain = database.getInt("remain", 0);

        // A zero date means no period is recorded, so the check passes.
        if (date.longValue() != 0) {
            final Long MILLISECONDS_IN_A_DAY = (Long) (60 * 60 * 24 * 1000L);

            try {
                Long currentTimeMillis = System.currentTimeMillis();
                // Counts whole days elapsed. For example, 3.5 days after the start with remain 30
                // gives period 3 and a toast of 27 remaining days. At 30 days or more, or with a
                // clock earlier than the start, the else branch expires the license.
                Long period = (currentTimeMillis - date);
                period = period / MILLISECONDS_IN_A_DAY;//ms-->day
                if (period < (long) remain && period >= 0 && currentTimeMillis > date) {
                    int remainDays = (int) (remain - period);
                    Toast.makeText(context, "remaining " + remainDays + "days",
                            Toast.LENGTH_LONG).show();
                } else {
                    // Resetting date to 0 sends later calls down the no-date path until
                    // saveRemainDays stores a new start.
                    SharedPreferences.Editor editor = database.edit();
                    editor.putLong("date", (long) 0);
                    editor.commit();

                    markExpired();

                    valid = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                valid = false;
            }
        }

        return valid;
    }

    /**
     * bytes must not be null, because its length is logged first. DeviceInfo decides between the
     * private update file and the external file written at offset 64.
     */
    public boolean saveLicenseData(byte[] bytes) {
        boolean ret = false;

        Logger.print("write len " + bytes.length);
        if (DeviceInfo.needsUpdateFile())
            ret = writeUpdateFile(bytes);
        else
            ret = writeFile(bytes, Logger.getLicenseDir(), Logger.getLicenseName(), 1);

        return ret;
    }

    /**
     * Returns 0 when every identifier passes, otherwise the code of the first failing check, so
     * the order of checks decides the code. The codes are 18 for a missing manufacturer, model,
     * serial (empty or "0") or package name; 17 for the device id; 15 for the IMEI; 22 for an IMEI
     * that is not 14 or 15 characters long; and 16 for the MAC address.
     */
    public int checkDevice() {
        int ret = 0;
        String message = null;

        DeviceInfo info = DeviceInfo.getInstance(appContext);

        String vendor = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String dvid = info.getDeviceId();
        String sn = getSerialNumber();
        String imei = info.getImei();
        String id = appContext.getPackageName();
        String mac = info.getMacAddress();

        if (TextUtils.isEmpty(vendor)) {
            message = "minf is null";
            ret = 18;

            Logger.error(message);

            return ret;
        }

        if (TextUtils.isEmpty(model)) {
            message = "model is null";
            ret = 18;

            Logger.error(message);

            return ret;
        }

        // Empty strings and the literal "null" in any case are both rejected, here and for the
        // IMEI and MAC.
        if ((!TextUtils.isEmpty(dvid) && !("null".equalsIgnoreCase(dvid)))) {

        } else {
            ret = 17;
            Logger.error("dvid is null");
            return ret;
        }

        if (TextUtils.isEmpty(sn) || "0".equalsIgnoreCase(sn)) {
            message = "sn is null";
            ret = 18;
            Logger.error(message);
            return ret;
        }

        if ((!TextUtils.isEmpty(imei) && !("null".equalsIgnoreCase(imei)))) {

        } else {
            ret = 15;
            Logger.error("imei is null");
            return ret;
        }

        // For example, a 13-character IMEI returns 22 and a 15-character one passes.
        if (imei.length() < 14 || imei.length() > 15) {
            ret = 22;
            Logger.error("imei length is wrong " + imei.length());
            return ret;
        }

        if (TextUtils.isEmpty(id)) {
            message = "id is null";
            ret = 18;
            Logger.error(message);
            return ret;
        }

        if ((!TextUtils.isEmpty(mac) && !("null".equalsIgnoreCase(mac)))) {

        } else {
            ret = 16;

            Logger.error("mac is null");

            return ret;
        }

        return ret;
    }

    /**
     * MODE_PRIVATE replaces the whole file; the method returns true only when both write and close
     * succeed.
     */
    public boolean writeUpdateFile(byte[] bytes) {
        boolean ret = false;
        FileOutputStream output = null;

        try {
            output = appContext.openFileOutput(".update.dat", Context.MODE_PRIVATE);
            output.write(bytes);
            output.close();

            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Overwrites the same .update.dat that writeUpdateFile fills, so any license bytes stored
     * there are replaced by this text.
     */
    public boolean markExpired() {
        boolean ret = false;
        FileOutputStream output = null;

        try {
            output = appContext.openFileOutput(".update.dat", Context.MODE_PRIVATE);

            String content = "expired";
            output.write(content.getBytes());
            output.close();

            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
