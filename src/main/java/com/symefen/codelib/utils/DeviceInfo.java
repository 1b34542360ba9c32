package com.symefen.codelib.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalreto.DeviceUtils;
import com.symefen.codesetting.hsm.hw.DecoderNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Device identity and licence state of the decoder library. The ids (wlan0 MAC, IMEI, Android id)
 * are read by init(). The licence file is Logger.getLicenseDir() + Logger.getLicenseName(); the
 * activation data that LicenseManager.saveLicenseData stores (the private ".update.dat", or the
 * licence file from offset 64) counts only when the native decoder accepts it (signature() == 0)
 * and the day count of LicenseManager.checkLicense has not run out.
 */
public class DeviceInfo {
    private static DeviceInfo instance;
    private static boolean licenseLoaded = false;
    private final Context context;
    private String mac = "", imei = "", deviceId = "";

    private DeviceInfo(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        init();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null)
            instance = new DeviceInfo(context);
        return instance;
    }

    /**
     * Reads the device ids again; an id that cannot be read is "".
     */
    public void init() {
        mac = DeviceUtils.getWlanMacAddress();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = id != null ? id : "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            // no READ_PHONE_STATE permission or no telephony
            id = null;
        }
        imei = id != null ? id : "";
    }

    public String getMac() {
        return mac;
    }

    public String getMacAddress() {
        return mac;
    }

    public String getIm() {
        return imei;
    }

    public String getImei() {
        return imei;
    }

    public String getId() {
        return deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Folder the native libraries are loaded from.
     */
    public String getLoadPath() {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    public String getLicPath() {
        return Logger.getLicenseDir() + Logger.getLicenseName();
    }

    /**
     * The algorithm parameters of the native decoder are not in the tree: every index gives 0.
     */
    public static int getAlgParam(int index) {
        return 0;
    }

    public boolean hasLicenseFile() {
        return new File(getLicPath()).isFile();
    }

    public static boolean isLicenseLoaded() {
        return licenseLoaded;
    }

    /**
     * The native decoder reads the licence file itself (DecoderNative.getLicPath); this only
     * notes that a non-empty one is there.
     */
    public void loadLicense() {
        licenseLoaded = new File(getLicPath()).length() > 0;
    }

    /**
     * Activation data goes to the private ".update.dat" when the licence file cannot be written.
     */
    public static boolean needsUpdateFile() {
        return !new File(Logger.getLicenseDir() + Logger.getLicenseName()).canWrite();
    }

    public boolean isActivated(Context ctx) {
        byte[] data = needsUpdateFile() ? read(new File(ctx.getFilesDir(), ".update.dat"), 0)
                : read(new File(getLicPath()), 64);
        if (data == null || data.length == 0 || "expired".equals(new String(data)))
            return false;
        return new DecoderNative().signature(ctx, data) == 0 && new LicenseManager(ctx).checkLicense(ctx);
    }

    private static byte[] read(File file, int skip) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            in.skip(skip);
            while ((len = in.read(buf)) != -1)
                out.write(buf, 0, len);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
