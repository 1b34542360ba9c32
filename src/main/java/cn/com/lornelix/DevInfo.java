/*
 * Reads and sets point-of-sale terminal identity, version, certificate and health data, mostly by
 * passing fixed-size byte buffers to a PosManager created in the constructor and converting the
 * filled prefix into strings, lists or numbers. Native getters report the number of bytes written,
 * and a count of zero or less becomes null or an error value. Other values come from
 * android.os.Build, TelephonyManager, system properties or a child process reading /proc/version.
 * The certificate methods parse a client trust root certificate with the X.509 CertificateFactory,
 * then report its version, serial, subject organization or a SHA-256 hash.
 */
package cn.com.lornelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.lornelix.utils.SystemProperties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 获取终端各模块信息
 * </br>{@hide}, do not use this class in your self project
 *
 */
public final class DevInfo {

    /**
     * Module identifiers accepted by checkModuleStatus; MODULE_ETHERNET and MODULE_HDMI have no
     * case there, so they fall to the default -1, the same value as MODULE_NOT_SUPPORT.
     */
    public final static int MODULE_PRINTER  = 0;
    public final static int MODULE_MSCR     = 1;
    public final static int MODULE_PINPAD   = 2;
    public final static int MODULE_RFCARD   = 3;
    public final static int MODULE_ICCARD   = 4;
    public final static int MODULE_BUZZER   = 5;
    public final static int MODULE_PSAM     = 6;
    public final static int MODULE_BACKSRC  = 7;
    public final static int MODULE_SCREEN   = 8;
    public final static int MODULE_MIC      = 9;
    public final static int MODULE_SDCARD   = 10;
    public final static int MODULE_USB      = 11;
    public final static int MODULE_3G       = 12;
    public final static int MODULE_WIFI     = 13;
    public final static int MODULE_ETHERNET = 14;
    public final static int MODULE_COM      = 15;
    public final static int MODULE_HDMI     = 16;
    public final static int MODULE_CAMERA   = 17;
    public final static int MODULE_OS       = 18;
    public final static int MODULE_STORAGE  = 19;/* 内存(ram和rom) */
    public final static int MODULE_POWERON  = 20;/*poweron*/
    public final static int MODULE_POWEROFF  = 21;/*poweroff*/
    public final static int MODULE_HIBERNATE = 22;//休眠
    public final static int MODULE_WAKEUP = 23;//唤醒
    public final static int MODULE_NOT_SUPPORT = -1;/*模块不支持*/

    public final static int MODULE_STATUS_NORMAL = 0x00; /*模块状态正常*/
    public final static int MODULE_STATUS_ERROR  = 0x01; /*模块状态异常*/
    /**
     * Value the native time update must return for updateSystemTime to report success.
     */
    private static final int CMD_SUCCESS = 1;
    private PosManager mPosManager;
    private TelephonyManager telephonyManager;
    private Context mContext;
    /**
     * Returned by setDevSignedStatus when the requested type is neither SIGNED nor UNSIGN; no
     * native call is made in that case.
     */
    private static final int ERRORTYPE = -1;

    /**
     * Outcome of getDevSignedStatus; UNKOWN covers a native error and any reply that matches
     * neither stored marker.
     */
    public enum Type{
        SIGNED,
        UNSIGN,
        UNKOWN
    }

    /**
     * Each constructor creates its own PosManager, but only this one stores the Context and looks
     * up TelephonyManager, which checkModuleStatus, getIMSI and getICCID rely on.
     */
    protected  DevInfo(Context context) {
        mPosManager = PosManager.create();
        mContext = context;
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Leaves mContext and telephonyManager null.
     */
    protected DevInfo(){
        mPosManager = PosManager.create();
    }

    @Deprecated
    public String getSerialNo() {
        // Build.SERIAL is used below API 26; from 26 on Build.getSerial() is used, and it throws
        // SecurityException when the caller lacks the phone-state permission.
        if (Build.VERSION.SDK_INT < 26) {
            return Build.SERIAL;
        } else {
            return Build.getSerial();
        }

    }

    /**
     * 获取设备出广序列号
     *
     * @return 设备序列号(字母与数字组成)，获取失败返回null
     */
    public String getVosSN() {
        // The native call returns how many of the 256 bytes it filled, and only that prefix is
        // decoded with the platform default charset, so unused zero bytes never reach the string.
        byte[] data = new byte[256];
        int ret;

        ret = mPosManager.devInfoGetSN(data);

        if (ret > 0) {
            return new String(Arrays.copyOf(data, ret));
        }
        else {
            return null;
        }
    }

    /**
     * 获取扩展序列号
     *
     * @return 扩展序列号(字母与数字组成)，获取失败返回null
     */
    public String getSNEx() {
        byte[] data = new byte[256];
        int ret;

        // Same contract as getVosSN: a positive return is the byte length, and zero or a negative
        // value yields null.
        ret = mPosManager.devInfoGetSNEx(data);

        if (ret > 0) {
            return new String(Arrays.copyOf(data, ret));
        }
        else {
            return null;
        }
    }

    public String getSN(){
        return getSerialNo();
    }

    /**
     * 获取TUSN
     *
     * @return TUSN(字母与数字组成)，获取失败返回null
     */
    public String getTUSN() {
        byte[] data = new byte[256];
        int ret;

        // Same length-prefixed read as getVosSN.
        ret = mPosManager.devInfoGetTUSN(data);

        if (ret > 0) {
            return new String(Arrays.copyOf(data, ret));
        }
        else {
            return null;
        }
    }

    /**
     * 设置设备的CSN
     *
     * @param csn
     *            要设置的CSN
     * @return 成功返回1，失败返回小于0的值
     */
    protected  int setCSN(String csn) {
        byte[] csnBytes;

        //csn固定长度为14
        csn = csn+"000000";
        // Six '0' characters are appended before encoding, so a 14-character csn is sent as 20
        // bytes, and the full padded length is passed to the native setter.
        csnBytes = csn.getBytes();
        return mPosManager.devInfoSetVosCSN(csnBytes, csnBytes.length);
    }

    /**
     * 获取设备的CSN
     *
     * @return CSN(字母与数字组成)，获取失败返回null
     */
    public String getCSN() {
        byte[] data = new byte[256];
        int ret;

        ret = mPosManager.devInfoGetCSN(data);

        // Only the first 14 characters are returned; a stored "ABCDEFGHIJKLMN000000" written by
        // setCSN comes back as "ABCDEFGHIJKLMN".
        if (ret > 0) {
            // 只取前14位
            return new String(Arrays.copyOf(data, ret)).substring(0, 14);
        }
        else {
            return null;
        }
    }

    /**
     * 保存产品主序列号byte型
     *
     * @param value
     *            要设置的产品主序列号
     * @return 成功返回1，失败返回小于0的值
     */
    public int setCSN2(byte[] value) {
       // The whole array is written; a null value throws NullPointerException when its length is
       // read, before the native call.
       return mPosManager.devInfoSetVosCSN2(value, value.length);
    }

    /**
     * 获取设备的产品主序列号byte型
     *
     * @return 产品主序列号，获取失败返回null
     */
    public byte[] getCSN2() {
        byte[] data = new byte[256];

        // Unlike the string getters, the full 256-byte buffer is returned rather than one trimmed
        // to the reported length, so callers must know how many bytes are meaningful.
        if (mPosManager.devInfoGetCSN2(data) > 0) {
            return data;
        }
        else {
            return null;
        }
    }

    @Deprecated
    public String getIMSI(){
        // telephonyManager is null when the no-argument constructor was used.
        return telephonyManager.getSubscriberId();
    }
    @Deprecated
    public String getICCID(){
       return telephonyManager.getSimSerialNumber();
    }
    @Deprecated
    public String getManufacture(){
        return Build.MANUFACTURER;
    }
    @Deprecated
    public String getModel(){
        return Build.MODEL;
    }
    @Deprecated
    public String getAndroidOSVersion(){
        return Build.VERSION.RELEASE;
    }
    @Deprecated
    public String getAndroidKernelVersion(){
        String result = "";
        // The kernel string is read by running cat on /proc/version, not taken from Build.
        String[] cmd = {
                "/system/bin/cat",
                "/proc/version"
        };
        try{
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.directory(new File("/system/bin/"));
            // Stderr is merged into the same stream, so an error message from cat would be
            // returned in place of the version.
            pb.redirectErrorStream(true);
            Process process = pb.start();
            InputStream in = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr, 8 * 1024);
            String line;
            while ((line = br.readLine()) != null){
                // Lines are joined with no separator; on any exception the partial or empty string
                // collected so far is returned.
                result += line;
            }
            in.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.i("DevInfo","----Linux Kernal is :" + result);
        return result;
    }

    @Deprecated
    public String getROMVerion(){

        return Build.DISPLAY;
    }

    @Deprecated
    public String getFirmwareVersion(){
        // Alias for getROMVerion, which returns Build.DISPLAY.
        return getROMVerion();
    }

    /**
     * 获取设备的硬件版本号
     *
     * @return 硬件版本号(字母与数字组成)，获取失败返回null
     */
    public String getHardwareVersion() {
        byte[] data = new byte[256];
        int ret;

        ret = mPosManager.devInfoGetHardVersion(data);
        if (ret > 0) {
            // Padding inside the reported length is trimmed off here and in getVOSVersion, while
            // getVOSBootVersion returns the bytes as read.
            return new String(Arrays.copyOf(data, ret)).trim();
        } else {
            return null;
        }
    }

    /**
     * 获取设备的VOS底层版本号
     *
     * @return VOS版本号(字母与数字组成)，获取失败返回null
     */
    public String getVOSVersion() {
        byte[] data = new byte[256];
        int ret;

        ret = mPosManager.devInfoGetVosVersion(data);

        if (ret > 0) {
            return new String(Arrays.copyOf(data, ret)).trim();
        } else {
            return null;
        }
    }

    /**
     * 获取VOS BOOT版本号
     *
     * @return VOS BOOT版本号(字母与数字组成)，获取失败返回null
     */
    public String getVOSBootVersion() {
        byte[] data = new byte[256];
        int ret;

        ret = mPosManager.devInfoGetVosBootVersion(data);

        if (ret > 0) {
            return new String(Arrays.copyOf(data, ret));
        } else {
            return null;
        }
    }

    /**
     * 获取模块配置信息
     *
     * @return 模块配置信息，获取失败返回null
     */
    public byte[] getVosModuleCfg() {
        // Fixed 10-byte buffer; on any positive return the whole buffer is returned, however many
        // bytes were filled.
        byte[] moduleCfg = new byte[10];
        int ret = -1;

        ret = mPosManager.devInfoGetVosModuleCfg(moduleCfg, moduleCfg.length);
        if (ret > 0)
            return moduleCfg;
        return null;
    }

    /**
     * Shared list reused by every getVOSCfgInfo call; each call clears and refills the same
     * instance, so a list returned earlier changes when the method runs again.
     */
    private List<String> mCfgInfo ;
    /**
     * 获取VOS配置信息
     *
     * @return VOS配置信息
     */
    public List<String> getVOSCfgInfo() {
        byte[] data = new byte[256];
        int ret;

        ret = mPosManager.devInfoGetVosCfgInfo(data);

        if (mCfgInfo == null)
            mCfgInfo = new ArrayList<String>();

        mCfgInfo.clear();

        // The first entry is a status: "0" when the native call returned a positive count,
        // otherwise the zero or negative return as text; the decoded items follow it.
        mCfgInfo.add(String.valueOf(Math.min(ret, 0)));

        if (ret > 0) {
            // 每项为：长度字节 + 内容
            for (int j = 0; j < data.length;) {
                byte len = data[j];
                if (len == 0x0) {
                    // A zero length byte skips two positions, so the zero padding after the last
                    // item is stepped over until j passes the buffer end.
                    j += 2;
                    continue;
                }
                // An item whose length would reach or pass the buffer end adds "Error length" and
                // stops parsing; items already decoded stay in the list.
                if ((j + len) < data.length) {
                    mCfgInfo.add(new String(data, ++j, len));
                    j = j + len;
                } else {
                    mCfgInfo.add("Error length");
                    break;
                }
            }
        }

        return mCfgInfo;
    }

    /**
     * 开启或者关闭设备的eSIM卡
     *
     * @param enable
     *            true：开启 false：关闭
     * @return 1：成功 其他失败
     */
    public int eSimEnable(boolean enable) {
        // The flag is sent as 0x31 to enable and 0x30 to disable; getEsimState maps the same two
        // codes back.
        return mPosManager.devInfoEsimEnable(enable ? 0x31 : 0x30);
    }

    /**
     * 获取eSIM卡状态
     *
     * @return 1：处于开启状态 0：处于关闭状态
     */
    public int getEsimState() {
        int ret;

        ret = mPosManager.devInfoGetEsimState();
        // Replies 0x31 and 0x30 become 1 and 0; any other value, such as a negative native error,
        // is returned unchanged.
        if (ret == 0x31)
            ret = 1;
        else if (ret == 0x30)
            ret = 0;

        return ret;
    }


    /**
     * 修改终端日期与时间
     *
     * @param date
     *            终端日期，必须为八位数字，格式为yyyyMMdd，例如：20171001代表2017年10月1日
     * @param time
     *            终端时间，必须为六位数字，格式为HHmmss，例如：210536代表21时05分36秒
     * @return 是否操作成功
     * @throws ParseException
     *             当日期时间无法解析时抛出该异常
     * @throws IllegalArgumentException
     *             当date和time不为规定格式或年份不在2000到2037之间时抛出该异常
     */
    public boolean updateSystemTime(String date, String time) throws ParseException {
        String currentSysTimestamp;
        SimpleDateFormat simpleDateFormat;
        Date newSysTimestamp;
        Calendar calendar;

        if (date == null || time == null) {
            throw new NullPointerException(
                    "date and time should not be null!");
        }
        currentSysTimestamp = date + time;
        // The regex checks the digit shape and field ranges of the 14-character yyyyMMddHHmmss
        // string, accepting years 1900 to 2099 and days up to 31 in every month.
        if (!currentSysTimestamp
                .matches("^((?:19|20)\\d\\d)(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])"
                        + "(0\\d|1\\d|2[0-3])(0\\d|[1-5]\\d)(0\\d|[1-5]\\d)$")) {
            throw new IllegalArgumentException(
                    "date should be yyyyMMdd, time should be HHmmss");
        }

        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Non-lenient parsing rejects dates the regex lets through: "20170230" with "120000"
        // throws ParseException instead of rolling over to March 2.
        simpleDateFormat.setLenient(false);
        newSysTimestamp = simpleDateFormat.parse(currentSysTimestamp);

        calendar = Calendar.getInstance();
        calendar.setTime(newSysTimestamp);
        // The narrower year range is checked after parsing, so "19991231" passes the regex and the
        // parse but is rejected here with IllegalArgumentException.
        if (2000 > calendar.get(Calendar.YEAR) || 2037 < calendar.get(Calendar.YEAR))
            throw new IllegalArgumentException("year " + calendar.get(Calendar.YEAR) + " is not allowed, " +
                    "it must between 2000 and 2037!");
        // The fields are read in the Calendar's default time zone, their epoch milliseconds go to
        // the native layer, and only a return equal to CMD_SUCCESS counts as success.
        return CMD_SUCCESS == mPosManager.devInfoUpdateSysTime(calendar.getTimeInMillis());
    }

    /**
     * 获取安全芯片当前时间
     *
     * @return 当前时间
     */
    public long getSETime() {
       return mPosManager.devInfoGetSeTime();
    }

    //获取sdk版本
    public  String getSDKVersion(){
        return mPosManager.devInfoGetSDKVersion();
    }
    /**
     * 功能:硬件设备自检，检测功能模块设备是否正常
     *
     * @param moudulType
     *            查询的模块类型
     * @return 0:正常
     *         1:异常
     *         -1:不支持
     */
    public int checkModuleStatus(int moudulType) {
        // Only the printer and the contactless reader are actually opened; every other listed
        // module is reported normal without a check, and unlisted ids return -1.
        int ret = -1;
        switch (moudulType) {
            case MODULE_PRINTER:
                ret = MODULE_STATUS_NORMAL;
                // Uses mContext, which is only set by the context constructor.
                Printer printer = PosManager.create().printer(mContext);
                int prnRet = printer.open();
                // 返回-112、-111也视为模块正常
                if (prnRet > 0 || prnRet == -112 || prnRet == -111) {
                    if (prnRet != -112) {
                        printer.close();
                    }
                    ret = MODULE_STATUS_NORMAL;
                } else {
                    Log.d("PosManager", "open printer module error, code = "
                            + prnRet);
                    ret = MODULE_STATUS_ERROR;
                }
                break;
            case MODULE_MSCR:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_PINPAD:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_RFCARD:
                Contactless contactless = PosManager.create().contactless();
                // Same rule as the printer: a positive return or -111 is followed by close(0),
                // while -112 counts as normal without closing.
                int rfRet = contactless.open(null);
                // 返回-112、-111也视为模块正常
                if (rfRet > 0 || rfRet == -112 || rfRet == -111) {
                    if (rfRet != -112) {
                        contactless.close(0);
                    }
                    ret = MODULE_STATUS_NORMAL;
                } else {
                    Log.d("PosManager", "open rfcard module error, code = "
                            + rfRet);
                    ret = MODULE_STATUS_ERROR;
                }
                break;
            case MODULE_ICCARD:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_BUZZER:// 蜂鸣器不支持检测
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_PSAM:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_BACKSRC:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_SCREEN:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_MIC:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_SDCARD:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_USB:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_3G:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_WIFI:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_COM:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_CAMERA:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_OS:
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_STORAGE:
                ret = MODULE_STATUS_NORMAL;
                break;

            case MODULE_POWERON://不支持检测
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_POWEROFF://不支持检测
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_HIBERNATE://不支持检测
                ret = MODULE_STATUS_NORMAL;
                break;
            case MODULE_WAKEUP://不支持检测
                ret = MODULE_STATUS_NORMAL;
                break;
            default:
                ret = -1;
                break;
        }
        return ret;
    }

    public String getCertVersion(){

        // Returns the X.509 version number of the parsed certificate, for example "3" for a v3
        // certificate, or null when no certificate list exists.
        X509Certificate cert = getCert();
        if (cert == null){
            return null;
        }
        return  String.valueOf(cert.getVersion()) ;
    }


    public String getCertName(){

        // Returns the certificate's serial number in decimal form.
        X509Certificate cert = getCert();
        if (cert == null){
            return null;
        }
        return String.valueOf(cert.getSerialNumber());
    }

    public X509Certificate getCert(){
        // A missing list yields null, but an empty client list throws RuntimeException.
        CertList certlist = PosManager.create().cert().getCertList();
        if (certlist == null){
            return null;
        }
        byte[] certArray = certlist.getClientCertList();
        if (certArray.length <= 0){
            throw new RuntimeException("no cert exist!");
        }
        // The root certificate is always read from slot 2, while isIcbcCertificate takes its slot
        // from the third byte of the client list.
        int certIdx = 2;

        byte[] cert_rootca_cli_dev = PosManager.create().cert().getClientTrustRootCert(certIdx);
        InputStream in = null;
        X509Certificate deviceCert = null;
        try {
            in = new ByteArrayInputStream(cert_rootca_cli_dev);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // A CertificateException is printed and null is returned.
            deviceCert = (X509Certificate) cf.generateCertificate(in);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return deviceCert;
    }

    public Intent getHWMaintainIntent(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Builds an explicit launcher intent for a fixed component; the caller must start it and
        // handle the case where that package is absent.
        ComponentName cn = new ComponentName("com.meig.validationtools", "com.meig.validationtools"+".VolidationToolsMainActivity");
        intent.setComponent(cn);
        return intent;
    }

    public Intent getHWDetectionIntent(){
        // Restricting the intent to the settings package means only that package can answer this
        // action.
        Intent intent = new Intent("com.android.settings.DETECTION_SETTINGS");
        intent.setPackage("com.android.settings");
        return intent;
    }

    public boolean updateSystimeTimezone(String timezone){

        return false;
    }

    public String getOTAVersion(){

        // Null when the property is unset, whereas getBaseBandVersion and getSecurePatchVersion
        // fall back to "unknown".
        String displayVeriosn = SystemProperties.get("ro.product.version", null);
        return displayVeriosn;
    }

    public  String getDTEAccessToNetworkLicence(){
        String model ;
        model = getModel();
        // Two model strings map to one fixed licence string; any other model throws
        // RuntimeException.
        switch(model){
            case "A90":
            case "KT7909":
                return "17-A225-170266";
        }
        throw new RuntimeException("UNKNOW DEVICE");
    }

    public String getBankInfo(){

        String bankId = SystemProperties.get("ro.device.bank", null);

        return bankId;
    }

    public void GetTermInfo(byte[] out_info) {
        // The caller's buffer must hold at least 40 bytes; only the first 40 are written.
        if (out_info.length < 40)
            throw new RuntimeException("out_info lenth " + out_info.length + "too small");

        String model = getModel();
        // For the two listed models a fixed 40-byte table is copied into out_info; for any other
        // model the buffer is left untouched and no error is raised.
        switch (model) {
            case "KT7909":
            case "A90":
                byte[] buff = new byte[40];
                buff[0] = 0x24;//length
                buff[6] = 0x20;
                buff[7] = 0x20;
                buff[8] = 0x01;
                buff[9] = 0x01;
                buff[10] = 0x01;
                buff[11] = 0x01;
                buff[12] = 0x01;
                buff[13] = 0x01;
                buff[15] = 0x01;
                buff[16] = 0x01;
                buff[18] = 0x01;
                buff[19] = 0x01;
                buff[29] = 0x01;
                buff[31] = 0x01;
                buff[32] = 0x01;
                buff[33] = 0x01;
                buff[34] = 0x01;
                System.arraycopy(buff, 0, out_info, 0, buff.length);
                break;
        }

    }

    /**
     * 功能：获取按钮电池电压
     *
     * @return >0时，则返回值就是当前电池电压（单位V）
     * < 0时，则为错误码
     */
    public float getButtonBatteryVoltage() {
        byte[] data = new byte[2];
        int ret = mPosManager.devInfoGetBtnBatteryVoltage(data);
        if (ret < 0)
            return ret;
        // The two bytes form a little-endian millivolt count: data[0]=0xB8 and data[1]=0x0B give
        // 3000 mV, returned as 3.0 V. A negative native result is returned as the error code.
        return (float)((((data[1] & 0xff) << 8) + (data[0] & 0xff)) / 1000.0);
    }

    //智能卡总寿命
    public int getSmartCardTotalNum(){
        return mPosManager.smartCardTotalNum();
    }

    //磁道总寿命
    public int getMagCardTotalNum(){
        return mPosManager.magCardTotalNum();
    }

    //非接总寿命
    public int getContactlessCardTotalNum(){
        return mPosManager.contactlessCardTotalNum();
    }

    //打印总长度
    public int getPrinterTotalLength(){
        return mPosManager.printerTotalLength();
    }

    //电池健康状态
    public int getBatteryHealth(){
        return mPosManager.batteryHealth();
    }

    //获取基带版本
    public String getBaseBandVersion(){
        return SystemProperties.get("gsm.version.baseband","unknown");
    }

    //获取安全补丁版本
    public String getSecurePatchVersion(){
        return SystemProperties.get("ro.device.security_patch", "unknown");
    }

    /***
     * 内部使用，不建议客户使用
     */
    public DevSignedStatusInterface getDevSignedStatus(){
        // The 6-byte buffer fits the longer marker; the length returned by the native call cuts
        // the reply before it is compared with both markers.
        byte[] data = new byte[6];
        int ret;
        ret = mPosManager.devInfoGetDevSignedStatus(data);
        if(ret < 0)
            return new DevSignedStatus(Type.UNKOWN,ret);
        return checkStatusType(Arrays.copyOf(data, ret), ret);
    }

    public interface DevSignedStatusInterface{
        Type getStatusType();
        int getResultCode();
    }

    /**
     * Markers written by setDevSignedStatus and matched by checkStatusType; a status must equal
     * one of them byte for byte.
     */
    private byte[] signed = new byte[]{0x53,0x49,0x47,0x4E};//SIGN
    private byte[] unsign = new byte[]{0x4E,0x4F,0x53,0x49,0x47,0x4E};//NOSIGN

    /**
     * Pairs the classified type with the raw native result code; both are fixed at construction.
     */
    private class DevSignedStatus implements DevSignedStatusInterface{
        private Type mResult;
        private int resultCode;
        public DevSignedStatus(Type result, int resultCode){
            mResult = result;
            this.resultCode = resultCode;
        }

        @Override
        public Type getStatusType() {
            return mResult;
        }

        @Override
        public int getResultCode() {
            return resultCode;
        }

    }

    private DevSignedStatusInterface checkStatusType(byte[] status, int resultCode){
        // Arrays.equals compares length and content, so a reply with extra bytes after a marker
        // falls through to UNKOWN.
        if(Arrays.equals(status,signed))
            return new DevSignedStatus(Type.SIGNED,resultCode);
        else if(Arrays.equals(status,unsign))
            return new DevSignedStatus(Type.UNSIGN,resultCode);
        else
            return new DevSignedStatus(Type.UNKOWN,resultCode);
    }

    /***
     * 内部使用，不建议客户使用
     */
    public int setDevSignedStatus(Type type){
        int ret = ERRORTYPE;
        // A null or UNKOWN type leaves ret at ERRORTYPE.
        if (type == Type.SIGNED){
            ret = mPosManager.devInfoSetDevSignedStatus(signed, signed.length);
        }else if(type == Type.UNSIGN){
            ret = mPosManager.devInfoSetDevSignedStatus(unsign, unsign.length);
        }
        return ret;
    }

    /***
     * 内部使用，不建议客户使用
     */
    public boolean isIcbcCertificate(){
        // Reads the client trust root certificate from the slot named by the third byte of the
        // client list and parses it as X.509.
        Cert devCert = new Cert();

        /***
         * 获取证书列表，此函数返回一个CertList对象，通过后者，可以获取目前存在的所有证书
         */
        CertList certlist = devCert.getCertList();
        if(certlist == null)
            return false;
        /***
         * 获取客户端证书列表
         */
        byte[] byteGetClientList = certlist.getClientCertList();
        // With fewer than three entries there is no slot byte to read, so the answer is false.
        if(byteGetClientList.length < 3)
            return false;

        byte[] byteGetClientTrustRootCert = devCert.getClientTrustRootCert(byteGetClientList[2]);
        X509Certificate deviceCert = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(byteGetClientTrustRootCert);
            deviceCert = (X509Certificate) cf.generateCertificate(in);
        } catch (CertificateException e) {
            e.printStackTrace();
            return false;
        }
        String pem = deviceCert.getSubjectDN().getName();
        String org;
        try {
            // Takes the text after the first "O=" up to the next comma, e.g. "CN=Dev,O=Bank,C=CN"
            // gives "Bank"; a subject without "O=" throws ArrayIndexOutOfBoundsException, which is
            // caught and yields false.
            org = pem.split("O=")[1].split(",")[0];
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Exact, case-sensitive comparison with a fixed organization name.
        return org.equals("ICBC");
    }

    /***
     * 内部使用，不建议客户使用
     */
    public String getCertificateHash() {
        Cert devCert = new Cert();

        /***
         * 获取证书列表，此函数返回一个CertList对象，通过后者，可以获取目前存在的所有证书
         */
        CertList certlist = devCert.getCertList();
        if(certlist == null)
            return null;
        /***
         * 获取客户端证书列表
         */
        byte[] byteGetClientList = certlist.getClientCertList();
        if(byteGetClientList.length < 3)
            return null;

        // Chooses the certificate slot the same way isIcbcCertificate does.
        byte[] byteGetClientTrustRootCert = devCert.getClientTrustRootCert(byteGetClientList[2]);
        // The trailing 256 bytes are split off and set aside; only the bytes before them are
        // hashed.
        ArrayList<byte[]> rawDigests = splitCertForHash(byteGetClientTrustRootCert);
        if (rawDigests == null) {
            return null;
        }
        if (rawDigests.size() < 2) {
            return null;
        }
        byte[] rawCertByte = rawDigests.get(0);

        byte[] rawPublicKeyByte = rawDigests.get(1);
        if (rawPublicKeyByte == null || rawCertByte == null) {
            return null;
        }

        // For example, a 1000-byte certificate has its first 744 bytes hashed, giving a 32-byte
        // digest and a 64-character uppercase hex string.
        byte[] digest2 = getByteDigest(rawCertByte);

        String certificateHash = byte2hex(digest2);
        return certificateHash;
    }


    private static ArrayList<byte[]> splitCertForHash(byte[] cert) {
        if (cert == null) {
            return null;
        }
        // A blob shorter than 256 bytes cannot hold the trailing block, so null is returned;
        // exactly 256 bytes gives an empty first part.
        if (cert.length < 256 ) {
            return null;
        }
        byte[] publicKeyByte = Arrays.copyOfRange(cert, cert.length - 256, cert.length);
        byte[] certWithoutPublicKeyByte = Arrays.copyOfRange(cert, 0, cert.length - 256);
        ArrayList<byte[]> result = new ArrayList<>();
        result.add(certWithoutPublicKeyByte);
        result.add(publicKeyByte);
        return result;
    }

    private static byte[] getByteDigest(byte[] str) {
        MessageDigest messageDigest =null;

        try {
            // Every Java platform must support SHA-256, so the catch path, which returns null, is
            // not reached in normal use.
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(str);

            return messageDigest.digest();

        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String byte2hex(byte[] buffer) {
        String h = "";

        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF maps negative bytes into 0 to 255, so -1 gives "ff"; single digits
            // are zero-padded, so 0x0A gives "0a" and each byte yields exactly two characters
            // before the final uppercasing.
            String temp = Integer.toHexString(buffer[i] & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            h = h + temp;
        }
        return h.toUpperCase();
    }


}
