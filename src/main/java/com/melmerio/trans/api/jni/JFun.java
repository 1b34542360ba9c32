package com.melmerio.trans.api.jni;

/**
 * Native entry points into the terminal's library "cloudpos": the external PIN pad (PinpadApi),
 * the external scanner (ScanExApi), the external display and its LEDs (LcdExApi) and the system
 * start-up (SystemApi.SystemInit_Api). Strings are passed NUL-terminated in byte arrays; results
 * are the device's status codes, 0 meaning success.
 */
public class JFun {

    static {
        System.loadLibrary("cloudpos");
    }

    // System

    public static native void SystemInit_jni(int mode, byte[] appdir);

    // External PIN pad

    public static native void PPPowerOn_jni();

    public static native void PPPowerOff_jni();

    public static native void PPScrCls_jni();

    public static native int CoveDispAmt(byte[] pszTotal, byte[] cUseea);

    public static native int PPDisAmt_jni(byte[] pszTotal, int cUseea);

    public static native int PPPreGetPwd_jni(byte[] psPin, byte nPinLen, byte[] pLen, byte psCode);

    public static native int PPGetPwd_jni(int mode, int minLen, int maxLen, byte[] key, byte[] outLen, int outMode);

    public static native int PPGetExpress_jni(byte[] outBuff);

    public static native int PPWriteMKey_jni(int mKeyGrp, int mKeyIndex, byte[] mKey);

    public static native int PPWriteWKey_jni(int mKeyGrp, int mKeyIndex, int keyGrpType, byte[] wKey);

    public static native int PPMac_jni(int nType, int nIndex, byte[] sIn, int nLenIn, byte[] sOut, int nMode);

    public static native int PPWriteIcBcKey_jni(byte[] keyCipher, int sn, int vendorCode, int initFlg,
                                                int pinEnable, int pinStage, byte[] rand);

    public static native int PPDes_jni(int nType, int nIndex, int nMode, byte[] sIn, int nLenIn, byte[] sOut);

    public static native int PPSavePinPadSn_jni(byte[] sRet);

    public static native int PPReadPinPadSn_jni(byte[] sp);

    public static native int PPGetVersion_jni(byte[] version, byte[] lengthOfTermsInfo);

    public static native int PPWriteKey_jni(int keyGrp, int keyIdx, byte[] key, int posKeyPos, int posKeyUpdNum,
                                            byte[] posKey0);

    public static native int PPSetBaude_jni(int lnBauRate);

    // External scanner

    public static native int ScanOpenEx_jni();

    public static native int ScanCloseEx_jni();

    public static native int ScanGetDataEx_jni(byte[] caData, int ilen);

    public static native void ScanSetTypeEx_jni(int iType);

    public static native int ScanBcr39BmpEx_jni(byte[] caData, byte[] caPath);

    public static native int ScanBcr128BmpEx_jni(byte[] caData, byte[] caPath);

    // External display and LEDs

    public static native void ScrClsEx_jni();

    public static native void ScrClrLineEx_jni(int nRowStart, int nRowEnd);

    public static native void ScrGrayEx_jni(int nGrayLevel);

    public static native void ScrBackLightEx_jni(int nBackLightLevel);

    public static native void ScrFontSetEx_jni(int nFont);

    public static native void ScrDispEx_jni(int nCol, int nRow, byte[] sDispMsg, int nReserved);

    public static native int LedLightOnEx_jni(int nledMask);

    public static native int LedLightOffEx_jni(int nledMask);

    public static native int ScrDispSetEx_jni(int nFont, byte[] fontStr, byte[] fontBuf);

    public static native void ScrFrameSetColorEx_jni(int nX, int nY, int nColor);
}
