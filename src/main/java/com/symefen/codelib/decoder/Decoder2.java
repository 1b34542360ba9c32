/*
 * Decodes barcodes from raw image bytes through a native decoder and keeps the latest outcome for
 * the getters to read. Each decode call checks activation through DeviceInfo and validates the
 * image size. It then copies exactly width*height bytes and passes them, with FormatStore's
 * enabled-symbology array, to DecoderNative.decodeImage. The outcome is written into the one
 * shared DecodeResult, so getResultText, getResultBytes and getCodeTypeName always reflect the
 * most recent call. The setCodeNNEnabled methods toggle one FormatStore slot each, and
 * activate/deactivate combine LicenseManager checks, DeviceInfo license loading and Activator
 * download or registration.
 */
package com.symefen.codelib.decoder;

import android.content.Context;
import android.os.Bundle;

import com.symefen.codelib.activation.Activator;
import com.symefen.codelib.result.DecodeResult;
import com.symefen.codelib.utils.DeviceInfo;
import com.symefen.codelib.utils.LicenseManager;
import com.symefen.codelib.utils.Logger;
import com.symefen.codesetting.hsm.hw.DecoderNative;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class Decoder2 {
    private static Decoder2 instance = null;
    /**
     * Timing statistics shared by every instance; they are updated only on successful decodes, for
     * example two decodes of 30 ms and 45 ms give totalTime 75 and averageTime 37 by integer
     * division.
     */
    private static long lastDecodeTime = 0;
    private static long totalTime = 0;
    private static int decodeCount = 0;
    private static long averageTime = 0;
    /**
     * Maps integer keys to symbology names; getCodeTypeName reads it with result.codeType minus
     * one, so a codeType of 1 looks up key 0, "CODEEAN13".
     */
    static HashMap typeNames = null;

    static {
        typeNames = new HashMap();
        typeNames.put(0, "CODEEAN13");
        typeNames.put(1, "CODEEAN8");
        typeNames.put(2, "CODEUPCA");
        typeNames.put(3, "CODEUPCE0");
        typeNames.put(4, "CODEUPCE1");
        typeNames.put(5, "CODE128");
        typeNames.put(6, "CODE39");
        typeNames.put(7, "CODE93");
        typeNames.put(8, "CODABAR");
        typeNames.put(9, "INT25");
        typeNames.put(10, "IND25");
        typeNames.put(11, "MAT25");
        typeNames.put(12, "CODE11");
        typeNames.put(13, "CODEMSI");
        typeNames.put(14, "GS1");
        typeNames.put(15, "GS1LIM");
        typeNames.put(16, "GS1EXP");
        typeNames.put(17, "QR");
        typeNames.put(18, "DM");
        typeNames.put(19, "PDF417");
        typeNames.put(20, "1D");
        typeNames.put(23, "ISBN");
        typeNames.put(24, "GS1STACK");
        typeNames.put(25, "ISSN");
        typeNames.put(26, "MICROQR");
        typeNames.put(27, "AZTEC");
        typeNames.put(28, "MICROPDF417");
        typeNames.put(29, "MAXICODE");
        typeNames.put(30, "HANXIN");
        typeNames.put(24, "ERROR");

    }

    /**
     * Holds the latest outcome; normal decodes overwrite its fields in place, while a replayed
     * continuous result replaces the object with a copy of the cache.
     */
    private DecodeResult result = null;
    private DeviceInfo licenseChecker;
    private Context context;
    private DecoderNative nativeDecoder = null;
    private FormatStore formatStore = null;
    /**
     * When true, a successful non-DM decode is cached and can be replayed for later misses; see
     * the continuous branch in decodeBundle.
     */
    private boolean continuous = false;
    /**
     * Time in ms of the last cached or replayed result; the 3000 ms replay window is measured from
     * it.
     */
    private long lastResultTime = 0;
    private DecodeResult cachedResult = null;
    /**
     * Updated only by decodeBundle, not by decodeBytes.
     */
    private int lastCodeType = 0;

    /**
     * Connects the native decoder right away and binds to the FormatStore singleton, so decodes
     * can run without calling connectNative first.
     */
    public Decoder2(Context ctx) {
        context = ctx;
        result = new DecodeResult();
        licenseChecker = DeviceInfo.getInstance(ctx);

        nativeDecoder = new DecoderNative();
        nativeDecoder.connect(context);
        formatStore = FormatStore.getInstance(context);
    }

    /**
     * Lazy singleton: the context of the first call is kept, and context arguments on later calls
     * are ignored.
     */
    public static Decoder2 getInstance(Context context) {
        if (instance == null)
            instance = new Decoder2(context);
        return instance;
    }

    /***
     * check signature with the native decoder
     * @param context context info
     * @param returnData returned data
     * @return native signature result
     */
    public int verifySignature(Context context, byte[] returnData) {
        return nativeDecoder.signature(context, returnData);
    }

    /**
     * return decoder result text
     *
     * @return text result
     */
    public String getResultText() {
        return result.text;
    }

    /**
     * FormatStore persists the change to shared preferences at once, so it survives restarts and
     * applies from the next decode on.
     */
    public void setCode45Enabled(boolean flag) {
        if (flag)
            this.formatStore.enableCode(45);
        else
            this.formatStore.disableCode(45);
    }

    /**
     * decode with bundle,
     *
     * @param bundle image bundle include data,width,height
     * @return true or false
     */
    public boolean decodeBundle(Bundle bundle) {
        // Output buffer for the native decoder; it writes the result length into decodeProperty[0]
        // and the code type into decodeProperty[1].
        byte[] decodeResult = new byte[7100];
        int[] decodeProperty = new int[2];/*[0]:result data length，[1]:code type*/
        // Activation is checked first, so an unlicensed device returns false before the bundle is
        // read or result is changed.
        if (licenseChecker.isActivated(context) == false) {
            Logger.info("License is not activated");
            return false;
        }
        // This is FormatStore's live array, so toggles made between calls take effect on the next
        // decode.
        byte[] format = this.formatStore.getFormat();
        long startTime = System.currentTimeMillis();
        int dataWidth = bundle.getInt("width");
        int dataHeight = bundle.getInt("height");
        Logger.info("image size " + dataWidth + " X " + dataHeight);
        byte[] originData = bundle.getByteArray("data");
        // Rejects null data, non-positive sizes and arrays shorter than width*height; for 640 X
        // 480 the array needs at least 307200 bytes.
        if (!isImageSizeValid(originData, dataWidth, dataHeight)) {
            Logger.info("image size does not match image data");
            return false;
        }
        // Copies only width*height bytes, so any trailing bytes in a longer array are dropped
        // before the native call.
        byte[] data = new byte[dataWidth * dataHeight];
        System.arraycopy(originData, 0, data, 0, data.length);
        int errorCode = nativeDecoder.decodeImage(data, dataWidth, dataHeight,
                decodeResult, decodeProperty, format);
        long endTime = System.currentTimeMillis();
        Logger.debug("decode time " + (endTime - startTime));
        /*support continuous scan*/
        if (continuous && errorCode == Integer.parseInt("-1FF", 16)) {
            // Replays the cached result if the last one came within 3000 ms; refreshing
            // lastResultTime means a run of misses, each arriving within 3 s of the previous one,
            // keeps replaying.
            if (System.currentTimeMillis() - lastResultTime <= 3000L
                    && cachedResult != null) {
                result = cachedResult.copy();
                Logger.debug("DecodeResult is " + result.toString());
                lastResultTime = System.currentTimeMillis();
                return true;
            } else {
                Logger.debug("clean result ");
                // Past the window, or with nothing cached, the cache is dropped and result stays
                // unchanged.
                cachedResult = null;
                return false;
            }
        } else {
            // Codes below zero and 1 to 3 set placeholder text with codeType 25 and return false
            // below; result.data keeps the bytes of the previous success.
            if (errorCode < 0) {
                result.text = "NULL";
                result.codeType = 25;
            } else if (errorCode == 1) {
                result.text = "NO PERMISSION";
                result.codeType = 25;
            } else if (errorCode == 2) {
                result.text = "NO DECODER";
                result.codeType = 25;
            } else if (errorCode == 3) {
                result.text = "NO MEMORY";
                result.codeType = 25;
            } else {
                // Any other non-negative code counts as success.
                try {
                    String charset = "gbk";
                    // Text is decoded as UTF-8 when Logger.isUtf8 accepts the buffer, otherwise as
                    // GBK.
                    if (Logger.isUtf8(decodeResult)) {
                        charset = "UTF-8";
                    }
                    result.text = new String(decodeResult, 0, decodeProperty[0], charset);
                    result.codeType = decodeProperty[1];
                    // Copies only the decodeProperty[0] result bytes, so result.data does not
                    // share the 7100-byte buffer.
                    byte[] res = new byte[decodeProperty[0]];
                    System.arraycopy(decodeResult, 0, res, 0, decodeProperty[0]);
                    result.data = res;
                    lastCodeType = decodeProperty[1];
                    if (continuous) {
                        // A type 18 result clears the cache, so a later miss does not replay it.
                        if (decodeProperty[1] == 18) {/*ignore DM code*/
                            cachedResult = null;
                        } else {
                            cachedResult = result.copy();
                            lastResultTime = System.currentTimeMillis();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.debug("decode result is " + result.toString());
                Logger.debug("Decode success");
                // Statistics are updated even if the charset conversion threw.
                lastDecodeTime = System.currentTimeMillis() - startTime;
                totalTime += lastDecodeTime;
                decodeCount++;
                averageTime = totalTime / decodeCount;
                return true;
            }
            return false;
        }
    }

    /**
     * decode a image data byte[], the data in bytes must
     * equal (width* height) in length
     * @param bytes decode image data
     * @param w     width of the image data
     * @param h     height of the image data
     * @return true or false
     */
    public boolean decodeBytes(byte[] bytes, int w, int h) {
        // Follows the same steps as decodeBundle on a plain array, but does not set lastCodeType
        // or log the result text.
        byte[] decodeResult = new byte[7100];
        int[] decodeProperty = new int[2];/*[0]:图像结果数据长度，[1]:码制类型*/
        if (licenseChecker.isActivated(context) == false) {
            Logger.info("License is not activated");
            return false;
        }
        byte[] format = this.formatStore.getFormat();
        long startTime = System.currentTimeMillis();
        Logger.info("image size " + w + " X " + h);
        if (!isImageSizeValid(bytes, w, h)) {
            Logger.info("image size does not match image data");
            return false;
        }
        byte[] data = new byte[w * h];
        System.arraycopy(bytes, 0, data, 0, data.length);
        int errorCode = nativeDecoder.decodeImage(data, w, h,
                decodeResult, decodeProperty, format);
        long endTime = System.currentTimeMillis();
        Logger.debug("decode time " + (endTime - startTime));
        /*support continuous scan*/
        if (continuous && errorCode == Integer.parseInt("-1FF", 16)) {
            if (System.currentTimeMillis() - lastResultTime <= 3000L
                    && cachedResult != null) {
                result = cachedResult.copy();
                Logger.debug("DecodeResult is " + result.toString());
                lastResultTime = System.currentTimeMillis();
                return true;
            } else {
                Logger.debug("clean result ");
                cachedResult = null;
                return false;
            }
        } else {
            if (errorCode < 0) {
                result.text = "NULL";
                result.codeType = 25;
            } else if (errorCode == 1) {
                result.text = "NO PERMISSION";
                result.codeType = 25;
            } else if (errorCode == 2) {
                result.text = "NO DECODER";
                result.codeType = 25;
            } else if (errorCode == 3) {
                result.text = "NO MEMORY";
                result.codeType = 25;
            } else {
                try {
                    String charset = "gbk";
                    if (Logger.isUtf8(decodeResult)) {
                        charset = "UTF-8";
                    }
                    result.text = new String(decodeResult, 0, decodeProperty[0], charset);
                    result.codeType = decodeProperty[1];
                    byte[] res = new byte[decodeProperty[0]];
                    System.arraycopy(decodeResult, 0, res, 0, decodeProperty[0]);
                    result.data = res;
                    if (continuous) {
                        if (decodeProperty[1] == 18) {/*ignore DM code*/
                            cachedResult = null;
                        } else {
                            cachedResult = result.copy();
                            lastResultTime = System.currentTimeMillis();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.debug("Decode success");
                lastDecodeTime = System.currentTimeMillis() - startTime;
                totalTime += lastDecodeTime;
                decodeCount++;
                averageTime = totalTime / decodeCount;
                return true;
            }
            return false;
        }
    }

    private static boolean isImageSizeValid(byte[] data, int w, int h) {
        // The long cast keeps the product from overflowing int; 65536 * 65536 would wrap to 0 and
        // pass against an empty array.
        return data != null && w > 0 && h > 0 && (long) w * h <= data.length;
    }

    public void setCode46Enabled(boolean flag) {
        if (flag)
            this.formatStore.enableCode(46);
        else
            this.formatStore.disableCode(46);
    }

    public byte[] getResultBytes() {
        return result.data;
    }

    /**
     * return decoder result type name
     *
     * @return type name
     */
    public String getCodeTypeName() {
        // Returns null when the shifted code type has no key in typeNames.
        return (String) typeNames.get(result.codeType - 1);
    }

    public void setCode47Enabled(boolean flag) {
        if (flag)
            this.formatStore.enableCode(47);
        else
            this.formatStore.disableCode(47);
    }

    public void setCode49Enabled(boolean flag) {
        if (flag)
            this.formatStore.enableCode(49);
        else
            this.formatStore.disableCode(49);
    }

    /***
     * connect service component
     *
     * @return true or false
     */
    public boolean connectNative() {
        // Also used by checkActiveState as the license validation step.
        return nativeDecoder.connect(context);
    }

    public void setCode48Enabled(boolean flag) {
        if (flag)
            this.formatStore.enableCode(48);
        else
            this.formatStore.disableCode(48);
    }

    /**
     * check decoder activation state
     *
     * @return true or false
     */
    public boolean checkActiveState() {
        // Order matters: the license file must exist and be loaded before the native connect and
        // the activation check can succeed.
        Logger.debug("check active state");
        if (!licenseChecker.hasLicenseFile()) {
            Logger.debug("active file not found");
            return false;
        } else if (!DeviceInfo.isLicenseLoaded()) {
            // Loads only when DeviceInfo reports nothing loaded yet, so repeated checks do not
            // reload the file.
            licenseChecker.loadLicense();
        }
        if (connectNative()) {
            if (!licenseChecker.isActivated(context)) {
                Logger.debug("active validate fail");
                return false;
            }
        } else {
            Logger.debug("lic validate fail");
            return false;
        }
        return true;
    }

    public void setCode50Enabled(boolean flag) {
        if (flag)
            this.formatStore.enableCode(50);
        else
            this.formatStore.disableCode(50);
    }

    /**
     * decoder not allowed on this device?
     *
     * @return true or false
     */
    public boolean isDeviceNotAllowed() {
        // Any non-zero code from checkDevice counts as not allowed.
        return new LicenseManager(context).checkDevice() != 0;
    }

    public void setCode51Enabled(boolean flag) {
        if (flag)
            this.formatStore.enableCode(51);
        else
            this.formatStore.disableCode(51);
    }

    /**
     * activate decoder
     *
     * @return true or false
     */
    public boolean activate() {
        // Permission and device checks report their failure through sendResult and return false;
        // past them the method returns true even though download or registration has only been
        // started.
        LicenseManager manager = new LicenseManager(context);
        Logger.debug("try to active ");
        if (!manager.hasPermissions()) {
            // 13 is the result code sent when permissions are missing; deactivate sends the same
            // one.
            manager.sendResult(13);
            return false;
        }
        Logger.debug("check device info");
        int code = manager.checkDevice();
        if (code != 0) {
            manager.sendResult(code);
            return false;
        }
        Logger.debug("check file exist ");
        // With no license file, a download is started and nothing else is checked.
        if (!licenseChecker.hasLicenseFile()) {
            Logger.debug("no lic file found ");
            Activator activator = new Activator(this.context);
            activator.startLicenseDownload();
        } else {
            Logger.debug("validate file ");
            licenseChecker.loadLicense();
            // A file that loads but fails the native connect leads to a fresh download rather than
            // registration.
            if (nativeDecoder.connect(context) == false) {
                Logger.debug("Lic found but not correct,try to download one");
                Activator activator = new Activator(context);
                activator.startLicenseDownload();
            } else {
                // A valid file on a device that is not activated leads to registration.
                if (licenseChecker.isActivated(context) == false) {
                    Logger.debug("Lic found but not activated,try to active");
                    Activator activator = new Activator(this.context);
                    activator.startRegistration();
                }
            }
        }
        return true;
    }

    public void deactivate() {
        // Runs the same permission and device checks as activate before marking the license
        // expired.
        LicenseManager manager = new LicenseManager(context);
        if (!manager.hasPermissions()) {
            manager.sendResult(13);
            return;
        }
        int code = manager.checkDevice();
        if (code != 0) {
            manager.sendResult(code);
            return;
        }
        manager.markExpired();
    }

    public void disableContinuous(boolean enable) {
        continuous = false;
    }

    /**
     * return decoder version
     *
     * @return version
     */
    public String getVersion() {
        // Combines the native API revision and decoder revision with "-"; DecoderManager logs it
        // when built.
        return nativeDecoder.getAPIRevision() + "-" + nativeDecoder.getDecoderRevision();
    }
}
