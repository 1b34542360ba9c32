/*
 * Builds device identifiers, signs request parameters and saves camera preview frames as BMP
 * files. Identifier methods take a MAC address (from the Wi-Fi service, the wlan0 interface or a
 * fixed fallback) and an IMEI read by reflection, store successful reads through PropertyStore so
 * later calls can fall back to them, then join the parts and append "0" up to 32 characters. For
 * preview saving, the PreviewSaveMode is mapped to a BmpWriter, and writePreviewBmp loads the BMP
 * header resource that matches the frame size before passing both to that writer. buildSignature
 * sorts the parameters, joins the non-blank ones and hashes them with md5.
 */
package com.dalreto;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garretra.R;
import com.syrevio.Logger;
import com.syrevio.PreviewSaveMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public class DeviceUtils{
    public  static final String TAG=DeviceUtils.class.getSimpleName();

    public static byte[] keyBytes = new byte[32];      //默认key占位，32字节

    /**
     * Bounds the polling in getWifiMacAddress: numAttempts starts at 1 and the loop exits when it
     * reaches 30, so there are at most 29 polls of 100 ms each, about 2.9 seconds of waiting.
     */
    private static int macRetryLimit = 30;

    /**
     * Stops at the first interface named wlan0, ignoring case. It returns "" when that interface
     * has no hardware address, and the fixed fallback when there is no wlan0 or the interface
     * enumeration throws.
     */
    public static String getWlanMacAddress() {
        try {
            List<NetworkInterface> all = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF stops sign extension, so byte -1 prints as "FF", and %02X
                    // keeps the leading zero, so 0x0A prints as "0A".
                    String str = String.format("%02X", b & 0xFF) + ":";
                    res1.append(str);
                }

                // Drops the colon added after the last byte; the length check covers a zero-length
                // address, which leaves the builder empty.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                // The result is lower case, so a hardware address of AA:BB:CC:DD:EE:FF is returned
                // as "aa:bb:cc:dd:ee:ff".
                return res1.toString().toLowerCase();
            }
        } catch (Exception ex) {
            Log.e(TAG, "exceptioin:" + ex);
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 获取设备唯一识别码
     * articleId WiFiMac+IMEI：0 wlan mac+IMEI：1  02:00:00:00:00:00+IMEI：2
     * 拼接后不足32位补“0”
     * */
    public static String getDeviceId(Context context,int articleId) {
        // Each MAC getter is called twice, once for the emptiness test and once for the value, so
        // the Wi-Fi polling in getWifiMacAddress can run twice.
        String wifi_mac = TextUtils.isEmpty(getWifiMacAddress(context)) ? ""
                : getWifiMacAddress(context).replace(":", "");
        String wlan_mac = TextUtils.isEmpty(getWlanMacAddress()) ? "" : getWlanMacAddress().replace(":", "");
        String mac2 = "02:00:00:00:00:00".replace(":", "");
        String imei = getImei(context,"/mnt/sdcard/SuperDecode");

        String id = "";
        // An articleId other than 0, 1 or 2 leaves id empty, so the result is 32 "0" characters.
        switch (articleId) {
            case 0:
                id = wifi_mac+imei;
                break;
            case 1:
                id=wlan_mac+imei;
                break;
            case 2:
                id=mac2+imei;
                break;
        }
        // Strings of 32 characters or more give a zero or negative count, so they come back
        // unchanged and are not cut. Example: a 12-digit MAC plus a 15-digit IMEI gives 27
        // characters, so five zeros are appended.
        int count = 32 - id.length();
        for (int i =0;i<count;i++) {
            id = id + "0";
        }
        return id;
    }

    /**
     * Returns true only when this call asked for Wi-Fi to be turned on, so the caller knows it
     * must turn it back off. The enabling and enabled states return false.
     */
    private static boolean enableWifiIfNeeded(final WifiManager wifiManager) {
        boolean ret = false;

        int state = wifiManager.getWifiState();
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_ENABLED:
                break;
            default:
                wifiManager.setWifiEnabled(true);
                ret = true;
        }

        return ret;
    }

    private static void disableWifi(final WifiManager wifiManager) {
        wifiManager.setWifiEnabled(false);
    }

    /**
     * Returns the MAC from the current connection info at once if it is non-empty. Otherwise it
     * may switch Wi-Fi on, polls until a MAC appears or the retry limit is reached, and returns
     * the last value read, which can be null or empty.
     */
    private static String getWifiMacAddress(final Context ctx) {
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            macAddress = info.getMacAddress();

            if (!TextUtils.isEmpty(macAddress)) {
                return macAddress;
            }

            //WiFi未开启时临时开启，轮询获取MAC后再关闭
            boolean needDisable = enableWifiIfNeeded(wifiManager);

            // Being a do-while, the loop always waits 100 ms and polls at least once before the
            // limit is checked.
            int numAttempts = 1;
            do {
                Thread.sleep(100);

                info = wifiManager.getConnectionInfo();
                macAddress = info.getMacAddress();
                numAttempts++;

            } while ((numAttempts < macRetryLimit) && TextUtils.isEmpty(macAddress));

            // Wi-Fi is switched off only when this method switched it on, so a radio that was
            // already on stays on.
            if (needDisable) {
                disableWifi(wifiManager);
            }
        } catch (Exception e) {
            Log.e(TAG,"get wifi mac address failed.",e);
        }

        return macAddress;
    }

    /**
     * The live Wi-Fi MAC is preferred, and the stored "mac" property is used only when the live
     * value is empty. Any non-empty result is written back, so the stored value follows the last
     * good read, and the fixed fallback is returned but never stored.
     */
    public static String getMacAddress2(Context context, String path) {
        String id = PropertyStore.readProperty("mac", path);
        String temp = getWifiMacAddress(context);
        if (!TextUtils.isEmpty(id) && TextUtils.isEmpty(temp)) {
            temp = id;
        }

        if (TextUtils.isEmpty(temp)) {
            temp = "02:00:00:00:00:00";
        } else {
            PropertyStore.writeProperty("mac", temp, path);
        }

        Logger.logDebug("Utility", "get mac address:" + temp);
        return TextUtils.isEmpty(temp) ? "02:00:00:00:00:00" : temp;
    }

    /**
     * 获取IMEI
     */
    private static String getImei(Context context, String path) {
        // Asks the telephony service for the IMEI of slot 0, then slot 1 if that is empty. A
        // non-empty result is stored under "imei", and an empty result makes the method return
        // whatever was stored before, which may be null.
        String imei = null;
        String id = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeclaredMethod searches only the runtime class of tm; if the method is not there,
            // the exception is logged, imei stays null, and the stored value is used.
            Method method = tm.getClass().getDeclaredMethod("getImei", int.class);
            imei = (String) method.invoke(tm, 0);
            Log.e(TAG, "getIMEI1:" + imei);

            if (TextUtils.isEmpty(imei)) {
                imei = (String) method.invoke(tm, 1);
                Log.e(TAG, "getIMEI2:" + imei);
            }
        } catch (Exception e) {
            Log.e(TAG, "get IMEI failed.", e);
        }
        Log.e(TAG, "IMEI:" + imei);

        //如果读取到的IMEI为空，则读取保存的IMEI
        if (TextUtils.isEmpty(imei)) {
            id = PropertyStore.readProperty("imei", path);
        } else {
            PropertyStore.writeProperty("imei", imei, path);
            id = imei;
        }

        return id;
    }

    /**
     * Joins the colon-free result of getMacAddress2 with the IMEI, or with "" when there is none,
     * and pads it the same way as getDeviceId. Example: "aa:bb:cc:dd:ee:ff" with no IMEI gives 12
     * hex digits plus 20 zeros. Each helper runs twice and writes its property each time.
     */
    public static String getUniqueId(Context ctx, String path)
            throws UnsupportedEncodingException {
        String wifi_mac = TextUtils.isEmpty(getMacAddress2(ctx, path)) ? ""
                : getMacAddress2(ctx, path).replace(":", "");
        String imei = !TextUtils.isEmpty(getImei(ctx, path)) ? getImei(ctx, path) : "";
        String id =wifi_mac+imei;
        int count = 32 - id.length();
        for (int i =0;i<count;i++) {
            id = id + "0";
        }
        return id;
    }

    /**
     * The two "all" modes write a new file named by timestamp on each call, and the two "last"
     * modes overwrite one temp.bmp. Any other mode writes nothing.
     */
    public static void savePreviewBmp(Context context, byte[] data, int width, int height, String path, PreviewSaveMode mode) {
        switch(mode) {
            case SAVEALLPREVIEWBMP:
            case SAVEALLDECODESUCCESSFULBMP:
                writePreviewBmp(context, data, width, height, path, new BmpWriter() {
                    @Override
                    public void write(byte[] data, int width, int height, long startTime, String bitmapDir, byte[] bmbHead) throws FileNotFoundException, IOException {
                        // The colons of the time pattern are removed for the file name. Names have
                        // one-second resolution, so a second frame within the same second reuses
                        // the name.
                        String fileName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(":", "");
                        FileOutputStream fos = new FileOutputStream(String.format("%s/preview_frame_%s.bmp", bitmapDir, fileName));
                        try {
                            fos.write(bmbHead);
                            // Writes only the first width*height bytes, which in an NV21 buffer
                            // are the luma plane; the chroma bytes after it are not written.
                            fos.write(data, 0, width * height);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    }
                });
                break;
            case SAVELASTBMP:
            case SAVEDECODESUCCESSLASTBMP:
                writePreviewBmp(context, data, width, height, path, new BmpWriter() {
                    @Override
                    public void write(byte[] data, int width, int height, long startTime, String bitmapDir, byte[] bmbHead) throws FileNotFoundException, IOException {
                        // A fixed file name, so each call replaces the frame saved before.
                        FileOutputStream fos = new FileOutputStream(String.format("%s/temp.bmp", bitmapDir));
                        try {
                            fos.write(bmbHead);
                            fos.write(data, 0, width * height);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Loads the BMP header that matches the frame size, then hands it to the writer with the
     * bitmap directory and start time. File and I/O failures are logged here and not passed to the
     * caller.
     */
    private static void writePreviewBmp(Context context, byte[] data, int width, int height, String path, BmpWriter writer) {
        long startTime = System.currentTimeMillis();
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        try {
            File bitmapFileDir = getOrCreateBitmapDir();
            if (bitmapFileDir == null || TextUtils.isEmpty(bitmapFileDir.getAbsolutePath())) {
                return;
            }

            // -1 means no header template. 1280x800 and any unknown size keep it, so no file is
            // written and only an error is logged.
            int bmpRes = -1;
            if (width == 1280 && height == 800) {
                //1280x800没有bmp头模板
            } else if (width == 640 && height == 480) {
                bmpRes = R.raw.header_640_480;
            } else if (width == 1280 && height == 720) {
                bmpRes = R.raw.header_1280_720;
            } else if (width == 1280 && height == 960) {
                bmpRes = R.raw.header_1280_960;
            } else {
                Logger.logError(TAG,String.format("savePreviewData - Unknown preview size[%d,%d]", width, height));
            }
            if (bmpRes != -1) {
                // The header resource is read fully and then closed in the finally block, even if
                // reading fails.
                InputStream headStream = context.getResources().openRawResource(bmpRes);
                byte[] bmbHead;
                try {
                    bmbHead = readStream(headStream);
                } finally {
                    headStream.close();
                }
                // readStream returns null when a read fails, and then the writer is skipped.
                if (bmbHead != null && writer != null) {
                    writer.write(data, width, height, startTime, bitmapFileDir.getAbsolutePath(), bmbHead);
                }

                Logger.logError(TAG,"save preview bmp data successfully");
            } else {
                Logger.logError(TAG, String.format("No bmp head template found for preview data[%dX%d]", width, height));
            }

            // The time measured covers loading the header as well as the writer call.
            long endTime = System.currentTimeMillis();
            long takePath = endTime - startTime;

            Logger.logError(TAG,String.format("It takes %d milliseconds to save barcode.", takePath));

        } catch (FileNotFoundException e) {
            Logger.logErrorWithCause(TAG,"savePreviewData failed due to file not found.",e);
        } catch (IOException e) {
            Logger.logErrorWithCause(TAG,"savePreviewData failed due to unknown IO exception",e);
        }
    }

    /**
     * Writer strategy chosen by savePreviewBmp. Its I/O exceptions are caught by writePreviewBmp.
     */
    interface BmpWriter {
        void write(byte[] data, int width, int height, long startTime, String bitmapDir, byte[] bmbHead) throws FileNotFoundException, IOException;
    }

    private static String getBitmapDirectory() {
        return String.format("%s/SuperDecode/bitmaps", Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * The result of mkdirs is not checked, so a directory that could not be created shows up later
     * as a FileNotFoundException in the writer.
     */
    private static File getOrCreateBitmapDir() {
        File bitmapDir = new File(getBitmapDirectory());
        if (!bitmapDir.exists()) {
            bitmapDir.mkdirs();
        }

        return bitmapDir;
    }

    /**
     * Reads 2 KB chunks until end of stream and returns null if a read throws. The stream is left
     * open for the caller to close.
     */
    static byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 2];
        int length = 0;
        try {
            while ((length = inStream.read(buffer, 0, buffer.length)) != -1) {
                bao.write(buffer, 0, length);
            }
            bao.flush();
        } catch (IOException e) {
            Log.e(TAG, "inputStreamToBuffer failed.", e);
            return null;
        }
        return bao.toByteArray();
    }

    /**
     * @param wifiMac   wifi mac地址
     * @param secondId 第二串字符串
     * @return 拼接、去冒号、32位不足补“0”的字符串
     */
    public static String buildPaddedId(String wifiMac, String secondId) {
        // A null or empty input counts as "". Example: ("aa:bb:cc:dd:ee:ff", "123") gives
        // "aabbccddeeff123", 15 characters, followed by 17 zeros.
        wifiMac=TextUtils.isEmpty(wifiMac) ? "" : wifiMac.replace(":", "");
        secondId=TextUtils.isEmpty(secondId) ? "" : secondId;
        String id=wifiMac+secondId;
        int count = 32 - id.length();
        for (int i =0;i<count;i++) {
            id = id + "0";
        }
        return id;
    }

    /**
     * 请求参数签名
     * */
    public static String buildSignature(Map<String, String> params) {
        // Keys are sorted in natural String order, which is case-sensitive. Entries with blank
        // values are skipped, so {b=2, a=1, c=" "} gives "a=1&b=2" before hashing.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuffer paramsStr = new StringBuffer();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (!DeviceUtils.isBlank(value)) {
                paramsStr.append((i == 0 ? "" : "&") + key + "=" + value);
            }
        }
        return DeviceUtils.md5(paramsStr.toString());
    }

    /**
     * MD5摘要，返回大写十六进制字符串
     * */
    public static String md5(String string) {
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] bytes = md.digest(string.getBytes());
            char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'A', 'B', 'C', 'D', 'E', 'F' };
            for (byte b : bytes) {
                // Shift happens before the mask, so a negative byte's sign bits are masked away.
                // Byte 0x3A gives "3A", and 16 digest bytes give 32 upper-case hex characters.
                buf.append(hexDigits[b >> 4 & 0x0f]);
                buf.append(hexDigits[b & 0x0f]);
            }
            System.out.println(buf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }

    /**
     * 判断传入字符串是否为空串、非空判定
     * */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Produces "Android/<release><separator><model>". File.separator is "/" on Android.
     */
    public static String getDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("Android/");
        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append(File.separator);
        sb.append(android.os.Build.MODEL);

        return sb.toString();
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }

        } catch (SocketException ex) {

        }
        return "0.0.0.0";
    }
}
