/*
 * Binds Java to the cloudpos native library and acts as the entry point to the terminal's
 * peripherals. The static block loads the library and calls native_init, and create() then builds
 * a shared instance. Its constructor picks a Looper for an EventHandler and passes native_setup a
 * WeakReference to itself. Events reach that handler as Messages through postEventFromNative or
 * postEventFromJava. handleMessage routes each code to the callback of the matching device object,
 * but only if that object was already created through its accessor. Most accessors cache one
 * object per instance, and a separate path binds an AIDL system app service.
 */
package cn.com.lornelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;

import cn.com.systemserverapp.ISystemAppAidlInterface;

import java.lang.ref.WeakReference;

public class PosManager {

    static {
        // Loading has to come before native_init, because a native method can only be linked once
        // a library that provides it is loaded. If loading fails, class initialization fails with
        // UnsatisfiedLinkError and no PosManager can ever be created in this process.
        System.loadLibrary("cloudpos");
        // Runs once per class load, before any constructor, so it cannot depend on an instance.
        // Setup for each instance happens later, in native_setup, which the constructor calls.
        native_init();
    }

    /**
     * A compile-time String constant, so code compiled against this class embeds the value rather
     * than reading it at run time.
     */
    public static final String SDK_VERSION = "v1.2.96";

    /**
     * API_SUCCESS is the value 1 rather than 0, while the error codes beside it are negative. A
     * caller that treats zero as success would therefore misread these codes.
     */
    public static final int API_SUCCESS = 1;
    public static final int NATIVE_SERVER_REPLY_ERROR = -2;
    public static final int PERMISSION_ERROR = -110;
    private static final String TAG = "PosManager";
    /*
     * message type
     */
    private static final int CONTACTLESS_CARD_INSERT = 1;
    /**
     * Message codes are matched by the switch in EventHandler.handleMessage. Each one must equal
     * the what field of a Message built by postEventFromNative or postEventFromJava, or the event
     * falls into the default branch.
     */
    private static final int CONTACTLESS_CARD_COLLISION = 2;
    private static final int CONTACTLESS_CARD_SEARCH_TIMEOUT = 3;
    private static final int SERVICE_DIED = 4;
    /**
     * handleMessage has no case for LED_BLINK_END, so a message with this code reaches the default
     * branch and is only logged. PRINTER_COMPLETE does have a case.
     */
    private static final int LED_BLINK_END = 0x1f;
    private static final int PRINTER_COMPLETE = 0xb;

    /**
     * Most of these codes have cases in handleMessage. SMARTCARD_POWER_ON, SMARTCARD_POWER_OFF and
     * the four TLK_ and TRK_ codes do not, so messages carrying them are logged as unknown.
     */
    private static final int SMARTCARD_INSERT = 0x3001;
    private static final int SMARTCARD_REMOVE = 0x3002;
    private static final int SMARTCARD_POWER_ON = 0x3003;
    private static final int SMARTCARD_POWER_OFF = 0x3004;
    private static final int MAGIC_CARD_SWIPED = 0x3005;
    private static final int PINPAD_SPACE_TIMEOUT = 0x3009;
    private static final int PINPAD_ALL_TIMEOUT = 0x300a;
    private static final int PICC_LOAD_CARD = 0x3021;
    private static final int PICC_LOAD_MOBILE = 0x3022;
    private static final int PICC_CE_MODE_CARD_READ = 0x30b5;
    /**
     * handleMessage decodes a key array from Message.obj for this code when obj is a Parcel. With
     * any other obj, the listener receives an empty array instead.
     */
    private static final int KEY_CALL_BACK = 0x4001;
    private static final int TLK_INJECT_OK = 0x300e;
    private static final int TLK_INJECT_ERR = 0x300f;
    private static final int TRK_INJCCT_ERR = 0x3011;
    private static final int TRK_INJECT_OK = 0x3010;
    private static final int MAGIC_CARD_SWIPE_ERROR = 0x3012;
    /**
     * These public codes lie between -401 and -404. They cannot collide with the positive message
     * codes above or with the result codes in the -2 and -110 area.
     */
    public static final int FRAME_ERROR = -401;
    public static final int SERIAL_WIRTE_ERROR = -402;
    public static final int RECEIVE_HEAD_TIMEOUT = -403;
    public static final int RECEIVE_BODY_TIMEOUT = -404;

    /**
     * EventHandler treats 0 here as a sign that the native side has gone. It drops every incoming
     * message while the value stays 0.
     */
    private long mNativeContext; // accessed by native methods
    private int mListenerContext;
    /**
     * Holds the object returned by create(). release() clears it, so the next create() builds a
     * new PosManager and runs native_setup again.
     */
    private static PosManager instance = null;

    /**
     * EventHandler calls spaceTimeout on PINPAD_SPACE_TIMEOUT and allTimeout on
     * PINPAD_ALL_TIMEOUT. It reaches the callback through the public pinpadTimeoutCallback field,
     * not through the Pinpad object, and runs it on the handler's Looper thread.
     */
    protected interface PinpadTimeoutCallback {
        public void spaceTimeout();

        public void allTimeout();
    }

    /**
     * Memory-card bindings are declared protected native. Classes in this package, such as the
     * device wrappers built by the accessors below, and subclasses can call them. Each returns the
     * int that the library gives back.
     */
    protected native int iccAt24cRead(int pageNo, byte[] response2read, int pageSize);

    protected native int iccAt24cWrite(int pageNo, byte[] request2write, int pageSize);

    protected native int iccAt24cClose();

    protected native int iccAt24cOpen();

    protected native int iccAt24cCheckType();

    protected native int iccSle4428PowerOn();

    protected native int iccSle4428PowerDown();

    protected native int iccSle4428CheckCardType(byte[] respBuf, int size);

    protected native int iccSle4428VerifyKey(byte memKey, byte keyValue);

    protected native int iccSle4428ReadNoProtect(int offset, byte[] respBuf, int length);

    protected native int iccSle4428WriteAndCompareProtect(int startOffset, byte[] data, int length, byte keyValue);

    protected native int iccSle4428WriteNoProtect(int startOffset, byte[] data, int length);

    protected native int iccSle4442Open();

    protected native int iccSle4442CheckCardType(byte[] card_mode, int protect_data_num);

    /**
     * Area and offset are Java bytes, which are signed. An offset such as 200 is passed as (byte)
     * 200, which reads as -56 in Java but keeps the bit pattern 0xC8 that reaches the library.
     */
    protected native int iccSle4442Read(byte AreaFlag_2bit, byte Add_offset, byte[] read_buf, int read_bit_num);

    protected native int iccSle4442VerifyKey(byte[] authkey_3bytes);

    protected native int iccSle4442ModifyKey(byte keyType, byte[] oldKey, int oldKeyLen, byte[] newKey, int newKeyLen);

    protected native int iccSle4442Write(byte storagearea_2bit, byte offset_1byte, byte[] writeData_nbyte, int Write_bit_num);

    protected native int iccSle4442Close();

    protected native int iccAt88sc102CheckCardType(byte[] atr);

    protected native int iccAt88sc102ReadTestBlock(byte[] data_16bytes);

    protected native int iccAt88sc102UpdatePwd(byte[] newPWD_2bytes);

    protected native int iccAt88sc102ReadMfrsCode(int startAddress_absolute, byte[] cardData_absolute);

    protected native int iccAt88sc102ReadAppArea(int startAddress_absolute, int Read_bit_num, int key_type, byte[] cardData_absolute);

    protected native int iccAt88sc102ReadPwdErrorCount();

    protected native int iccAt88sc102ReadErrorCountBlock(byte[] data);

    protected native int iccAt88sc102ReadEraseKeyBlock(int Eraase_key_block, int key_add, int key_bit_num, byte[] cardData);

    protected native int iccAt88sc102VerifyPwd(byte[] password);

    protected native int iccAt88sc102WriteData(int startAddress_absolute, byte[] cardData_absolut, int autoWriteEeprom);

    protected native int iccAt88sc102WriteCardMfrsData(byte[] cardData);

    protected native int iccAt88sc102WriteAppArea(byte authPrivilege, byte authType, int address_absolute,
                                                  byte[] cardData_absolute);

    protected native int iccAt88sc102WriteTestBlock(byte[] data_16bytes);

    protected native int iccAt88sc102WriteAppEraseKeyBlock(byte authPrivilege, byte authType, int address_absolute,
                                                           byte[] cardData_absolute);

    protected native int iccAt88sc102ReadData(int startAddress_absolute, byte[] cardData_absolut, int Read_bit_num);

    protected native int iccAt88sc102ReadCodeProtectedBlock(int code_protect_block, int Add_offset, byte[] data_16bytes);

    protected native int iccAt88sc102WriteCodeProtectedBlock(int code_protect_block, int Write_bit_num,
                                                             byte[] cardData_16bytes);

    protected native int iccAt88sc1608CheckCardType(byte[] atr);

    protected native int iccAt88sc1608Certify();

    protected native int iccAt88sc1608SelectUserArea(byte userKeyArea);

    /**
     * keyArea and pwdStartAddr are signed bytes, as in the SLE4442 calls, while pwdLength is a
     * separate int. The array and its stated length are passed independently of each other.
     */
    protected native int iccAt88sc1608VerifyKey(byte keyArea, byte[] pwd, int pwdLength, byte pwdStartAddr);

    protected native int iccAt88sc1608Read(byte userKeyArea, byte startAddress_absolute, int rreadBytes,
                                           byte[] cardData_absolute);

    protected native int iccAt88sc1608ReadAuthority(byte userKeyArea, Byte auth);

    protected native int iccAt88sc1608Write(byte userKeyArea, byte startAddr, int writeBytes, byte[] cardData);

    protected native int iccAt88scxxPowerOn();

    protected native int iccAt88scxxPowerDown();

    protected native int checkPermission(int pid, String permission);

    protected native int openWifiProbe();

    protected native int closeWifiProbe();

    protected native String readProbeInfo();

    protected native int changeUSB(int type);

    /*************
     * 模拟串口
     ***********/
    protected native int gpioPower(byte[] uartUsed, int usbUsed, int pinLevel);

    /**
     * serialPortOpen picks a port by number, and serialPortOpenDev takes a device name as bytes
     * plus a baud rate. Read and write pass the buffer together with an explicit size argument.
     */
    protected native int serialPortOpen(int ttyNo);

    protected native int serialPortOpenDev(byte[] pcDevName, int baudRate, int ttyNo);

    protected native int serialPortClose();

    protected native int serialPortRead(byte[] response2read, int respSize);

    protected native int serialPortWrite(byte[] request2write, int requestSize);

    protected native int serialPortAvailable(int ttyNo);

    /*************
     * contactless interface
     ****************/
    // 开启听卡
    protected native int contactlessCardOpen();

    // 关闭听卡
    protected native int contactlessCardClose(int cardType);

    /**
     * cardType is a boxed Integer, unlike the int cardType of the end, attach and detach calls
     * that follow.
     */
    protected native int contactlessCardSearchTargetBegin(Integer cardType, int supportType, int timeout, int loopModeSupport);

    protected native int contactlessCardSearchTargetEnd(int cardType);

    protected native int contactlessCardAttachTarget(int cardType, byte[] carinfo);

    protected native int contactlessCardDetachTarget(int cardType);

    protected native int contactlessGetCardSerialNo(byte[] carinfo);

    protected native int contactlessCardTransmit(int resetFlag, byte[] request2write, byte[] response2read);

    protected native int contactlessCardDetect(int cardType, Integer emvLevel, byte[] cardInfo);

    protected native int contactlessCardReset(int resetmode, byte[] atqb);

    // 天线常开模式
    protected native int contactlessCardOpenField();

    // 天线常关模式
    protected native int contactlessCardCloseField();

    // 天线场强度操作
    protected native int contactlessCardFieldStrengthOperate(int fielderType, Integer setVaule, Integer getValue);

    // 防冲突检测，结果存于responseSn中
    protected native int contactlessCardAAnticollision(byte[] responseSn, Integer responseSnLen);

    protected native int contactlessCardAPause();

    /*
     * 激活A卡
     */
    protected native int contactlessCardARats(int cid, byte[] atsBuffer);

    protected native int contactlessCardAReq(byte[] response2Read);

    protected native int contactlessCardAWakeUp(byte[] response2Read);

    protected native int contactlessCardADeselect();

    /*
     * M1/Ev1 卡处理逻辑接口
     */
    protected native int contactlessM1VerifyKey(int paramInt1, int keyType, byte[] key);

    /**
     * Block reads and writes work on a caller-allocated array. Java cannot grow it, so the caller
     * has to size response2Read before the call.
     */
    protected native int contactlessM1ReadBlock(int block, byte[] response2Read);

    protected native int contactlessM1WriteBlock(int block, byte[] request2write);

    protected native int contactlessM1GetType();

    protected native int contactlessM1Operate(int command, int block, int destBlock, int operType);

    protected native int contactlessCardGetCardInfo(byte[] responseUid, byte[] responseType, byte[] responseATQA, byte[] responseSAK);

    /*
     * M1/Ev1 卡处理逻辑接口
     */
    protected native int contactlessCardMOperate(int operType, int block, int destBlock);

    protected native int contactlessCardNtagAuth(byte[] request2Write, byte[] response2Read);

    protected native int contactlessCardNtagReadSig(byte[] response2Read);

    protected native int contactlessCardNtagRead(int block, byte[] response2Read);

    protected native int contactlessCardNtagWrite(int block, byte[] request2write, int blockCount);

    protected native int contactlessCardNtagGetReadCount(byte[] response2Read);

    protected native int contactlessCardNtagGetVersion(byte[] response2Read);

    protected native int contactlessCardNtagFastRead(int begin_block, int end_block, byte[] response2Read);

    protected native int contactlessCardUidCardSearch();

    protected native int contactlessCardStartEmvPolling(int timeout_ms);

    protected native int contactlessCardStopEmvPolling();

    protected native int contactlessCardEmulationListenStart(int offset, byte[] mobileData, int mobilelen, byte[] mobileExtra, int extralen);

    protected native int contactlessCardEmulationListenStop();

    protected native int contactlessCardCheckPolling();

    protected native int contactlessCardUidCardFactoryMode();

    protected native int contactlessCardEmulationReadMobileData(byte[] mobileNo);

    protected native int contactlessCardEmulationWriteRightControl(int uploadRequest);

    protected native int contactlessCardEmulationReadUriInfo(byte[] uriInfo, int uriInfoLen);

    protected native int contactlessCardEmulationWriteUriInfo(byte[] uriInfo, int uriInfoLen);

    protected native int contactlessCardWriteConfig(byte[] config);

    protected native int contactlessCardReadConfig(int addr, byte[] config);
    //抗干扰参数
    protected native int contactlessCardSetDetectionParams(int param1, byte[] param2, int param3);
    //抗干扰参数
    protected native int contactlessCardGetCalibrationAndDetectionParams(int param1, byte[] param2, int param3);

    protected native int contactlessCardVasSearchCard(int paramInt1, Integer cardCount, byte[] info);

    protected native int contactlessCardTotalNum();

    protected native int contactlessCardSendControlCommand(int command, int writeLen, byte[] writeData);

    protected native int contactlessCardFeifengTestCarrierOnlySend(int paramInt1, int paramInt2);
    //通过距离寻中
    protected native int contactlessCardSearchCardByDistance(int times, int distanceType, int timeout);

    /**
     * 磁卡处理逻辑
     */
    protected native int msrOpen();

    protected native int msrClose();

    /**
     * A swipe reaches a listener only if magcard() has already created mMagcard and its mCallback
     * is set. It arrives as MAGIC_CARD_SWIPED or MAGIC_CARD_SWIPE_ERROR; otherwise EventHandler
     * drops it.
     */
    protected native int msrRegisterNotifier();

    protected native int msrUnregisterNotifier();

    protected native int msrGetTrackData(int trackNo, byte[] dataBuf);

    protected native int msrGetTrackDataLength(int trackNo);

    protected native int msrSetTrackDataGetMode(int setMode);

    protected native int msrGetSetTrackDataGetMode();

    protected native int msrGetTrackError(int trackNo);

    protected native int msrOpen_int1(boolean autoControl);

    protected native int magCardTotalNum();

    public native int getCardReaderConfig(byte[] cardReaderConf);

    protected native int setCardReaderConfig(byte[] cardReaderConf, int size);

    protected native int serialPerforTest(byte[] request2write, byte[] response2read);

    protected native int testSerialport(byte[] request2write, byte[] response2read);

    protected native int simuReciveErrorCodeTest(byte[] request2write, byte[] response2read);

    protected native int simuReturnErrorCodeTest(byte[] request2write, byte[] response2read);

    protected native int simuSeHalted();

    public native int enableStopCommand(boolean enable);

    public native int stopCommand();

    protected native int SEPower(int op);

    public native int SEAwaken(); // take SE out of hold/stop state

    public native int SESleep(); // take SE into hold/stop state

    /**
     * Two families of USB serial calls. Methods without a suffix name no channel, while those
     * ending in 1 take an explicit channel as their first argument.
     */
    protected native int usbSerialOpen(String devName);

    protected native int usbSerialInit(int baudRate);

    protected native void usbSerialClose();

    protected native int usbSerialRead(byte[] response2read, int respSize);

    protected native int usbSerialWrite(byte[] request2write, int requestSize);

    protected native void usbSerialClose1(int channel);

    protected native int usbSerialWrite1(int channel, byte[] request2write, int requestSize);

    protected native int usbSerialRead1(int channel, byte[] response2read, int respSize);

    protected native int usbSerialInit1(int channel, int baudRate);

    protected native int usbSerialGetAvailNum(int channel, int operation);

    /***********
     * printer
     **************/

    // 初始化
    protected native int printerOpen();

    // 正常关闭
    protected native int printerClose();

    // 开始打印
    protected native int printerBegin();

    /**
     * Print completion is dispatched by EventHandler under PRINTER_COMPLETE. It reaches a callback
     * only when printer(Context) has created mPrinter and mPrinter.mCallBack is set.
     */
    protected native int printerWrite(byte[] data, int length);

    protected native int printerBitmap(int pn, byte[] bmp, int w, int h);

    // 走纸，指定纸张移动的距离
    protected native int printerPaperFeed(int pn);

    // 打印结束
    protected native int printerEnd();

    // 清除buf中的打印指令
    protected native int printerClearBuffer();

    protected native int printerClearDriverBuffer();

    // 设置打印浓度
    protected native int printerSetClarity(int pn);

    // 设置打印速度
    protected native int printerSetPrintSpeed(int pn);

    // 设置打印电压
    protected native int printerSetVoltage(int pn);

    // 查询打印机状态
    protected native int printerQueryStatus();

    // 打印测试
    protected native int printerTest();

    protected native int printerTotalLength();

    /***********
     * printer end
     **************/

    protected native int pinpadInit(int keyValue);

    protected native int pinpadExitPermission();

    protected native int pinpadValidatePasswordAB(byte[] resultBuf, int a, byte[] requestBuf, int requestBufLen);

    protected native int pinpadInjectKey(int vendor, int type, byte[] cpUpdateKey, int algoId, byte[] cpUpdateKCV);

    protected native int pinpadInjectTMKorTWK(byte[] keyData, int length);

    protected native int pinpadUpdatePassword(int type, int cmd, byte[] result2write);

    protected native int pinpadVerifyPassword(int type, byte[] temPrgKeySerial);

    protected native int pinpadSetAllTimeout(int timeOut);

    protected native int pinpadSetPinLength(int minLength, int maxLength);

    /**
     * pinpadSetLength takes its limits as signed bytes, unlike pinpadSetPinLength, which takes
     * ints. Values above 127 therefore keep their bit pattern but read negative in Java.
     */
    protected native int pinpadSetLength(byte minLength, byte maxLength);

    protected native int pinpadSelectKey(int cpMasterKeyType, int algoId, int type, int encrypetType);

    protected native int pinpadUpdateMasterKey(int type, byte[] cpUpdateKey, int algoId, byte[] cpUpdateCPKCV, int encrypetType);

    protected native int pinpadCalcPinBlock(byte[] pinLimitLen, int minPinLen, byte[] cardNumber, int dataLen, int format, int displayType, int index, int dataCollection,
                                            int cpPinPadType);

    protected native int pinpadCalcMac(byte[] messageBuf, int messageLen, int macLen, byte[] result, int strategy, int algoId, int type, int cpMessagetype, int format);

    protected native int pinpadUpdateUserKey(int cpPinType, int cpPinPadType, byte[] bClpin, int cpPinLen);

    protected native int pinpadGetNumberResource(byte[] result);

    /**
     * outLen is a boxed Integer. Java code cannot rebind the caller's variable through it, so the
     * caller has to keep the same object it passed if it wants to read it again after the call.
     */
    protected native int pinpadEncryptString(byte[] string, int len, byte[] pinpad5a, Integer outLen, int stringTimeOut, int stringAlgoId, int cpStringtrategy, int cpStringType);

    protected native int pinpadGetResource(byte[] cpPerformance, Integer tamperCount);

    protected native int pinpadVerifyPasswordBeforeUpdate(int cr5a, byte[] temPrgKeySerial);

    protected native int pinpadGetInputStatus(byte[] i);

    protected native int pinpadGetTriggerInfo(byte[] result, Integer len);

    protected native int pinpadTriggerRecovery();

    protected native int pinpadPaygateCheckAdminPw(byte[] password, int length);

    protected native int pinpadPaygateCheckAdminPwPer(byte[] password, int length);

    protected native int pinpadPaygateQueryAdminPwPer();

    protected native int pinLedOnOrOff(int signedCpStatus);

    protected native int ICBCpinpadFormat();

    protected native int ICBCpinpadSwitchToWorkMode();

    protected native int ICBCpinpadExistKey(int keyType, int keyIndex);

    protected native int ICBCpinpadInjectMasterKey(int keyIndex, byte[] key, byte[] kcv, int keyLen);

    protected native int ICBCpinpadInjectEncryptMasterKey(int keyIndex, int decryptIndex, byte[] key, byte[] kcv, int keyLen);

    protected native int ICBCpinpadInjectTEK(int keyIndex, byte[] key, byte[] kcv, int keyLen);

    protected native int ICBCpinpadInjectTWK(int masterIndex, int keyType, int keyIndex, byte[] key, byte[] kcv, int keyLen);

    protected native int ICBCpinpadCalcBlock(int keyIndex, byte[] data, int dataLen, byte[] result);

    protected native int ICBCpinpadCalcMAC(int keyIndex, byte[] data, int dataLen, byte[] mac);

    protected native int ICBCpinpadEncryptTrackData(int keyIndex, int mode, byte[] data, int dataLen, byte[] result, Integer resultLen);


    protected native int posUpdateSendStartSignal(int op);

    protected native int posUpdateSendSystemBin(int len, byte[] devIP, byte[] output);

    protected native int posUpdateSendEndSignal();

    protected native int posUpdateConfirmUpdate();

    public native int backup(byte[] path, byte[] keyRand, int timeout);

    protected native int backupapk(byte[] path, byte[] keyRand, int pn);

    protected native int getSeRunningLog(byte[] type, int slot);

    protected native int ECITool(byte[] in, int inLen, byte[] responseBuf, Integer respLen);

    protected native int ECIToolFollow(byte[] responseBuf, Integer respLen);

    protected native int ECIToolQuery();

    protected native int ECIMsr(byte[] in, int inLen, byte[] responseBuf, Integer respLen);

    protected native int ECICommon(byte[] in, int inLen, byte[] responseBuf, Integer respLen);

    protected native int ECIIcc(byte[] in, int inLen, byte[] responseBuf, Integer respLen);

    protected native int ECIPrinter(byte[] in, int inLen, byte[] responseBuf, Integer respLen);

    protected native int ECIPed(byte[] in, int inLen, byte[] responseBuf, Integer respLen);

    protected native int ECIPicc(byte[] in, int inLen, byte[] responseBuf, Integer respLen);

    protected native int ECIClose(int paySysType);

    protected native int ECIOpen(int paySysType);

    public native int ECITrans(byte[] in, int inLen, byte[] responseBuf, Integer respLen);

    protected native int writeSmartposIDCode(byte[] idCode);

    protected native int readSmartposIDCode(byte[] idCode);

    /**
     * These perimission methods are public, unlike most bindings here. Callers outside the package
     * can reach them directly through the instance returned by create().
     */
    public native int perimissionIsUserLogin(int userId, byte[] passwd, byte[] E);

    public native int perimissionGetRandom(byte[] bRandom);

    public native int perimissionUserLogin(int userId, byte[] passwd, byte[] E, byte[] D);

    public native int perimissionUserLogout(int userId, byte[] D);

    protected native int perimissionSetLoginTime(int time);

    protected native int perimissionSetSETime(int time);

    protected native int perimissionUpdateAdmin();

    protected native int perimissionUpdatePassword(int userId);

    protected native int perimissionUpdatePasswordStart(int type, byte[] result2write);

    protected native int perimissionUpdatePasswordEnd();

    public native int devInfoGetVosCompatibleVersion(byte[] pbVersion);

    public native int devInfoGetVosBootVersion(byte[] pbVersion);

    public native int devInfoGetLicense(byte[] E, Integer pLen);

    protected native int downloadServer(byte[] IP, int protocol);

    protected native int downloadStart(byte[] request2write, int length);

    protected native int downloadData(byte[] request2write, int length);

    protected native int downloadUpdate(byte[] request2write, int length);

    protected native int downloadEnd(byte[] request2write, int length);

    /**************
     * 读SESN接口
     ************/
    protected native int sysGetPid(byte[] snBuf);


    /**
     * The sysGet methods fill a caller-supplied byte array. The Java side never allocates or
     * resizes it, so its length is set entirely by the caller.
     */
    protected native int devInfoGetVosVersion(byte[] vosVersion);

    protected native int sysPing();
    protected native int sysGetSn(byte[] snBuf);

    protected native int sysGetMv(int isDesktop, byte[] manufactureDate);

    protected native int sysGetMac(byte[] macBuf);


    protected native int sysGetFwv(byte[] fwVersionBuf);

    protected native int sysGetHwv(byte[] hwVersion);

    protected native int sysGetHvn(byte[] hvnBuf);

    protected native int sysGetFvn(byte[] fvnBuf);

    protected native int sysReboot();

    protected native int sysPowerOff();

    protected native int pinpadSetTimeout(int timeout);

    protected native int pinpadOpen();

    protected native int pinpadClose();

    protected native int pinpadShowText(int pageId, byte[] res, int size, int type);

    protected native int pinpadStart();

    protected native int pinpadSetLayoutAndStartInput(byte layout);

    protected native int pinpadStartInput(int ptComId, byte[] respData);

    protected native int pinpadEndInput();

    protected native int pinpadEnd();

    protected native int pinpadSetSpaceTimeout(int timeout);

    protected native int readSeFlash(int iaddress, byte[] data);

    protected native int writeSeFlash(int iaddress, byte[] data, int ilen);

    protected native int gmOpen(byte[] request2Write, int paramInt);

    protected native int gmClose();


    protected native int gmSm1(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, int paramInt2);

    protected native int gmSm2(byte[] encrypedKey, int dataLen, byte[] plaintext, int oper, byte[] resultone, int resultLen);

    protected native int gmSm2ExportPK(int keyLength, byte[] ktLoginKey);

    protected native int gmSm2Sign(byte[] ktLoginKey, int keyLength, byte[] strategy, byte[] strategyData, byte[] sessionKey, int sessionKeyLen, byte[] samIncrease);

    protected native int gmSm2Verify(byte[] sImList, int keyLength, byte[] strategy, byte[] temp, byte[] verifyRndNum, int itm);

    protected native int gmSm3(byte[] paramArrayOfByte1, int paramInt, byte[] result);

    protected native int gmSm4(byte[] loginKey, int temp, byte[] value, byte[] key, byte[] iv, int encryType);

    protected native int gmRand(int E, byte[] bRandom);

    /**
     * The only binding that takes a VstaxDownload object from this package instead of primitive
     * arrays.
     */
    protected native int downloadFile(VstaxDownload vst);

    protected native int sysGetMid(byte[] mid);

    protected native int sysGetHid(byte[] hid);

    protected native int sysGetModel(byte[] model);

    protected native int writeRuCert(byte[] request2write, int strategy, byte[] file_path, int offset);

    protected native int readRuCert(byte[] response2read, int strategy, byte[] file_path, int offset);

    protected native int writeNvRamFile(int offset, byte[] request2write, int writelen);

    protected native int pedErase();

    protected native int pedEraseOneKey(byte keyType, short keyIndex);

    protected native int pedSetKeyTag(byte[] cloudTag);

    protected native int pedGetVer(byte[] version);

    protected native int pedGetPinBlock(short algorithm, byte formatType, byte[] offlinePin, byte pinBlockLen, byte[] type, byte[] pinBlock);

    protected native int pedGetPlainPIN(byte[] pinBlock, Integer pinLen);

    protected native int pedCalcMAC(short keyType, byte[] keyIndex, byte[] content, byte algoId, byte[] mac);

    protected native int pedDESandTDES(short keyIndex, byte[] data, byte[] iv, byte mode, byte[] result);

    protected native int pedOffLineEncPin(byte algorithm, byte[] settingdata, int nTemp, byte[] temPrgKeySerial, byte[] smBufSerialNo, int nType, byte ucIndex, byte[] temPrgSerialLimitNo,
                                          byte ScreenId, byte[] temPrgSerialSetupNo, byte[] temPrgKey);

    protected native int pedOffLinePlainPin(byte slot, byte[] pinLimit, byte mode, byte[] cardNo, byte[] result);

    protected native int pedCalcRSA(int keyType, int recvDataLen, byte[] mod, byte[] keyIndex, byte[] generateFlag);

    protected native int pedCalcRSA2(int cardType, int keyIndex, int result, int pinBlockSize, byte[] StartInputSuccess, byte[] endRecLen, byte[] pinBlock);

    protected native int pedGenRSAKeyPair(int level, int keyIndex, int pinBlockSize, byte[] key);

    protected native int pedCalcSym(short algorithm, byte keyType, byte[] key, byte crypto, byte[] temPrgKeySerial);

    protected native int pedGetMacDukpt(byte keyType, byte[] temPrgSerialNo, byte temPrgSerialSetupNo, byte dspTextType, byte[] settingdata, byte[] temPrgKey);

    protected native int pedGetMacDukpt2(byte keyType, byte[] temPrgSerialNo, int desType, byte len, byte[] temPrgSerialSetupNo, byte[] temPrgPwBuf);

    protected native int pedGetMacAesDukpt(byte desType, short mode, byte encrFlag, byte[] iv_nbytes, byte[] temIv);

    protected native int pedGetPinDukpt(byte keyIndex, byte[] cardNo, byte[] pinLimit, byte mode, byte[] pinBlock, byte[] ksn, byte[] timeout);

    protected native int pedDukptIncKSN(byte keyIndex);

    protected native int pedGetDukptKSN(byte keyIndex, byte[] ksn);

    protected native int pedcalcDesDukpt(byte desType, byte temp, byte[] temPrgSerialNo, byte result2write, byte[] temPrgSerialSetupNo, byte algoId, byte[] smBufSerialNo, byte[] dspText);

    protected native int pedcalcDesDukpt2(byte keyIndex, byte mode, byte[] data, int dataLen, byte[] iv, byte algoId, byte[] result, byte[] ksn);


    protected native int pedBigDataCalcSym(short algorithm, byte keyType, int keyIndex, byte[] strategyData, byte dataLen, byte[] temPrgKeySerial);

    protected native int pedBigDataMultiModeCalcSym(short algorithm, byte keyType, byte temPrgKeySerial, byte[] strategyData, short dataLen, byte[] initBufSerialNo, byte dspTextType, byte[] temPrgSerialSetupNo);

    protected native int pedWriteKeyEx(byte type, short symId, byte initMode, short temNumber, byte temPrgSerialSetupNo, byte octO_uInt_8, byte[] key);

    protected native int pedWriteKey(byte algorithm, short imTypeBuf, byte keyId, short octUInt2, byte buf, byte[] kcv, byte firstAlgoId, byte[] keyData);

    protected native int pedWriteWK(short keyType, byte algorithm, byte[] keyCTemp, byte imNo, byte[] kcv, byte type, short imTypeBuf);

    protected native int pedWriteMK(short imTypeBuf, byte keyId, byte[] key, byte temPrgKeySerial, byte[] kcv, byte temPrgSerialSetupNo, short octUInt2);

    protected native int pedWriteTIK(byte keyId, byte type, byte keyType, byte[] temPrgSerialNo, byte[] kcv, byte temPrgSerialSetupNo, byte[] temPrgKey);

    protected native int pedWriteAesTik(byte algorithm, byte type, byte keyId, byte[] temPrgSerialNo, byte[] kcv, byte temPrgSerialSetupNo, byte algoId, byte[] temPrgKey);

    protected native int pedWriteRSAKey(int level, int pinBlockSize, byte[] key, int recvDataLen, byte[] buf, byte[] random);

    protected native int pedWriteKeyVar(byte keyId, short imTypePos, short firstAlgoId, byte[] key, byte keyId_bytes, byte[] kcv);

    protected native int pedAesKeySave(byte keyID, byte keyType, byte[] key);

    protected native int pedAesKeyGet(byte keyID, byte[] key);

    protected native int pedAesKeyEncryption(byte flag, int keyId, byte[] wBuf, byte dataLen, byte[] buf, byte keyType, byte[] key);

    protected native int pedCalcAes(short algoId, int keyHandle, byte[] imNoSv, byte[] kcv, byte imNo, byte[] iv);

    protected native int pedGetKcv(byte keyId, short algo, byte[] key);

    protected native int pedGetPinBlockRsa(byte keyIndex, byte cardNoLen, byte[] CardStatus, byte Ms, byte[] RemainingCnt, byte[] pinBlock);

    protected native int pedCalcAesDukpt(byte decryKeyIndex, byte encryType, byte[] pszTextIn, short pszTextInLen, byte[] pszTextOut, byte bkcvLen, byte[] pbkcv);

    protected native int pedWriteAesKeyEx(byte enData, short mode, byte keyType, short decryKeyIndex, int digit, byte[] ihan, byte pinBlock, byte[] encryKey, byte cardNoLen, byte temPrgSerialSetupNo, byte[] kcv);

    protected native int pedGetPinDukptEx(byte pinBlock_4bit, byte decryKeyIndex, byte firstDspTextIn, byte[] pszTextIn, byte[] pszTextOut, byte[] pbKSN, byte[] mode);

    protected native int pedGetPinAESDukptEx(byte keyIndex, byte mode, byte format, byte[] cardNo, byte[] pinBlock, byte[] ksn);

    protected native int pedGetAesMac(short algoId, int decryIndex, byte[] pszTextIn, byte inLen, byte[] pszTextOut);

    protected native int pedGetAesPinBlockEx(short algoId, byte decryIndex, byte[] pinBlock, byte[] strategyData, byte offlineEncrpinMode, byte[] outMac);

    protected native int pedGetAesDukptKsn(byte decryIndex, byte[] keyStatus);

    protected native int getClearTextAndKey(int keyIndex, byte[] data, int dataLen, int mode, int algoId, int type, byte[] result);

    /************
     * Led
     ***************/
    protected native int ledOpen(int ledNo);

    protected native int ledClose(int ledNo);

    protected native int ledOn(int ledNo);

    protected native int ledOff(int ledNo);

    protected native int ledGetStatus(int ledNo);

    protected native int ledBlink(int ledNo, int onTime, int offTime, int count);

    protected native int ledStartBlink(int ledNo, int onTime, int offTime, int count);

    protected native int ledCancelBlink(int ledNo);

    protected native int writeFileToSE(String symName, byte[] data, int offset, int length);

    protected native int readFileFromSE(String symName, byte[] backLightBuf, int offset, int length);

    protected native int writeFlashDataToSe(int symName, int fileso, byte[] data);

    protected native int readFlashDataFromSe(int cardVerification, int time, byte[] signByte);

    protected native int getFileListInSe(byte[] signByte);

    protected native int deleteFileInSe(String nType);

    protected native int deleteFlashDataInSe(int symName, int dataLen);

    protected native int dcepSetCertPrivate(byte[] data, int length);

    protected native int dcepGetCertPrivate(byte[] data, int length);

    protected native int dcepSetCert(String type, byte[] data, int length);

    protected native int dcepGetCert(String type, byte[] data, int length);

    protected native int dcepSetCtrlInfo(byte[] data, int length);

    protected native int dcepGetCtrlInfo(byte[] data, int length);

    protected native int dcepGetHwInfo(byte[] data, int length);

    protected native int dcepSaveBalVoucher(int t1, byte[] data, int length);

    protected native int dcepGetBalVoucher(int t1, byte[] data, int length);

    protected native int dcepSaveBill(int t1, byte[] data, int length);

    protected native int dcepGetBill(int t1, byte[] data, int length);

    protected native int dcepSaveSm4Key(int pointer, byte[] data, int resultLen);

    protected native int dcepGetSm4Key(int pointer, byte[] data, int resultLen);

    protected native int dcepHwCreate(byte[] data, int length);

    protected native int readNvRamFile(int a, byte[] b, int c);

    protected native int linkInit(int baudrate, int flags);

    protected native int linkExit();

    protected native int getTemperAttackCode();

    protected native int openBuzzerAndLed();


    /*********************
     * 数据库
     *********************/
    protected native int databaseClose();

    protected native int getTriggerStatus(byte[] a);

    protected native int handInit();

    protected native int handExit();

    protected native int databaseClear();

    protected native int writeDataToFile(byte[] data, int length, byte[] file_path, int whence);

    protected native int databaseInsert(int fd, byte[] data, int len);

    protected native int databaseMKey(int mKey1, int mKey2, int rk, int mode);

    protected native int databaseQuery(int fd, int len, int offset, byte[] data);

    protected native int databaseRecordClose();

    protected native int databaseQueryId(int fd, byte[] data);

    protected native int databaseRecordOpen();

    protected native int databaseRecordRead(int fd, int[] keyIndexs, byte[] key, int[] i);

    protected native int databaseOpen();

    protected native int databaseRecordCheck();

    protected native int databaseYMDIndex(int key, int[] iCmd, int[] id2, int[] iFlag);

    protected native int buzzerOpen();

    protected native int buzzerClose();

    protected native int buzzerStartBeep(int onTime, int offTime);

    protected native int buzzerStopBeep();


    protected native int authExec(byte[] request2write, int timeout);

    protected native int authQuery();

    protected native int authRequest(byte[] buffer, byte[] local_secure_buffer);

    protected native int authChallenge(byte[] buffer_f, int payFlag);

    protected native int get_se_status();
    protected native int devInfoGetVosCfgInfo(byte[] pbVosCfgInfo);

    protected native int bindRequest(byte[] request, int requestLen, byte[] data, int dataLen, byte[] response, int responseLen);

    protected native int bindExec(byte[] request, int requestLen, byte[] response, int responseLen);

    protected native int bindQuery();

    protected native int bindQuerySn(byte[] sn);

    protected native int batteryHealth();

    protected native int certStoreAcquirerCert(int index, byte[] cert);

    protected native int certGetAllAcquirerCert(int index, byte[] certs);

    protected native int certStoreClientTrustRootCert(int index, byte[] cert);

    protected native int certGetClientTrustRootCert(int index, byte[] cert);

    protected native int certGetAllCertList(Integer acquirerCount, byte[] acquirerList, Integer rootCount, byte[] rootList);

    protected native int samPowerOn();

    protected native int samPowerOff();

    protected native int samSetBaudrate(int slot, int baudrate);

    protected native int samSetPpsSupport(int slot, int support);

    protected native int setEncrypt(int enable);

    /************
     * smart card
     ***************/
    protected native int smartCardInit(int slot);

    protected native int smartCardTerminate();

    protected native int smartCardOpen(int slot);

    protected native int smartCardClose(int slot);

    protected native int smartCardPowerOn(int slot, byte[] atr, SmartCardSlotInfo slotInfo);

    protected native int smartCardPowerOff(int slot);

    protected native int smartCardSetSlotInfo(int slot, SmartCardSlotInfo slotInfo);

    protected native int smartCardQueryPresence(int slot);

    protected native int smartCardQueryMaxNumber();

    protected native int smartCardGetCardType();

    protected native int smartCardTotalNum();

    protected native int smartCardTransmit(int slot, byte[] request2write, byte[] response2read, Integer respLen);

    protected native int smartCardEnableAutoReply(int slot, int enable);

    protected native int taxControlOpen();

    protected native int taxControlClose();

    protected native int taxControlSend(byte[] request2write, byte[] response2read, int length);

    /************
     * finger
     ***************/
    protected native int fingerOpen(String devPath, int baudRate);

    protected native int fingerClose();

    protected native int fingerVfyPwd(int password);

    protected native int fingerSetPwd(int password);

    protected native int fingerGetRandomCode(byte[] random);

    protected native int fingerGetSN(byte[] sn);

    protected native int fingerGetInfo(byte[] info);

    protected native int fingerGetDeviceType();

    protected native int fingerGetSensorType();

    protected native int fingerGetPixelWidth();

    protected native int fingerGetPixelHeight();

    protected native int fingerGrabCheck();

    protected native int fingerUpImg(byte[] image, int size);

    protected native int fingerGenerateChar(int bufferId);

    protected native int fingerMergeChar(int bufferId, int count);

    protected native int fingerMatchChar(int bufferId1, int bufferId2);

    protected native int fingerSearchChar(int bufferId, int startPage, int pageCount);

    protected native int fingerStoreChar(int bufferId, int pageId);

    protected native int fingerStoreCharAraIso(int bufferId, int pageId);

    protected native int fingerLoadChar(int bufferId, int pageId);

    protected native int fingerUpChar(int bufferId, byte[] feature);

    protected native int fingerUpCharAraIso(int bufferId, byte[] feature);

    protected native int fingerDownChar(int bufferId, byte[] feature);

    protected native int fingerGetFeature(int bufferId, byte[] feature);

    protected native int fingerDeleteFinger(int pageId);

    protected native int fingerDeleteAllFingers();

    protected native int fingerListAllFingers();

    protected native int fingerNextEmptyID();

    protected native int fingerCheckIDTemplate(int pageId);

    protected native int fingerReBoot(byte[] data, int length);

    protected native int fingerUpdate(byte[] data, int length);

    /**
     * Lets Java code in this package queue an event through the same handler that native events
     * use. It takes a strong PosManager reference, unlike postEventFromNative. A null post, or a
     * post without a handler, makes the event vanish without an error.
     */
    protected static void postEventFromJava(PosManager post, int msgRand, int arg1, int arg2, Object obj) {
        if (post == null) {return;}
        if (post.mEventHandler != null) {
            // obtainMessage takes a Message from the pool and sendMessage queues it. The callback
            // therefore runs later on the handler's Looper thread, not on the thread that posted
            // the event.
            Message m = post.mEventHandler.obtainMessage(msgRand, arg1, arg2, obj);
            post.mEventHandler.sendMessage(m);
        }
    }

    private native void native_finalize();

    protected native int devInfoGetSN(byte[] e);
    protected native String devInfoGetSDKVersion();
    protected native int devInfoSetLicense(byte[] E,int len);

    protected native int pedWriteAesKey(byte keyType, short keyIndex, byte compAlgoId, short usageKeyIndex, byte cardNoLen, byte[] buf, byte temPrgSerialSetupNo, byte remainder, byte[] mode);

    public native int devInfoGetCustomMadeInfo(byte[] random);

    protected native int devInfoGetCSN2(byte[] csn);

    protected native int devInfoGetTUSN(byte[] random);

    protected native int devInfoUpdateSysTime(long seconds);

    /**
     * Returns a long, unlike almost every other binding here, which return int.
     */
    protected native long devInfoGetSeTime();

    protected native int devInfoSetVosSN(byte[] length, int sn);

    protected native int devInfoGetBtnBatteryVoltage(byte[] volt);

    protected native int devInfoGetEsimState();

    protected native int devInfoEsimEnable(int enableDisableFlag);

    protected native int devInfoGetVosModuleCfg(byte[] number, int offset);

    protected native int devInfoGetSNEx(byte[] random);

    protected native int devInfoGetHardVersion(byte[] hardVersion);

    protected native int devInfoGetDevSignedStatus(byte[] random);

    protected native int devInfoSetDevSignedStatus(byte[] signedStatus, int status);

    protected native int devInfoGetCSN(byte[] csn);

    protected native int devInfoSetVosCSN(byte[] csn, int status);

    protected native int devInfoSetVosCSN2(byte[] csn, int status);

    protected native int diagUartOpen();

    protected native int diagUartRead(byte[] data, int dataLen);

    protected native int diagUartWrite(byte[] data, int dataLen);

    protected native int diagUartClose();

    protected native int diagUartBufferEmpty(int port);

    protected native int diagUartClearBuffer();

    protected native int kldAuth();

    /**
     * Called only from the static block, once per class load.
     */
    private static native void native_init();

    /**
     * Receives a WeakReference rather than this. The constructor calls it, and so does the
     * SERVICE_DIED case, which calls it again with a fresh reference to the same instance.
     */
    private native void native_setup(Object object);

    // 释放POS服务
    private native void _release();

    // 产生随机数
    protected native int _getRandom(byte[] random);

    /**
     * Private, so instances come only from create().
     */
    private PosManager() {
        Looper looper;
        // Prefers the Looper of the calling thread and otherwise falls back to the main Looper.
        // For example, if create() is first called on a plain worker thread without a Looper,
        // every device callback later runs on the main thread.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            // Reached only when no Looper is available at all. Both post methods then drop every
            // event, because they check mEventHandler for null.
            mEventHandler = null;
        }

        // mEventHandler is set before this call, so any event passed to postEventFromNative after
        // the native side gets the reference finds the handler in place. The WeakReference lets
        // this object be collected even while the native side keeps the reference.
        native_setup(new WeakReference<PosManager>(this));
    }

    /**
     * Builds the instance on the first call and returns the same object on every later call, until
     * release(). The thread that makes that first call fixes which Looper delivers callbacks.
     */
    public static PosManager create() {
        if (instance == null) {
            instance = new PosManager();
        }
        return instance;
    }

    /**
     * Calls _release first and then clears the shared instance. The old object's cached device
     * fields are not carried over, so the next create() starts with every accessor field null and
     * calls native_setup again.
     */
    public void release() {
        _release();
        instance = null;
    }

    /**
     * Takes an Object that is cast to WeakReference. A weakThiz of any other type throws
     * ClassCastException here.
     */
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        PosManager mposmanager = (PosManager) ((WeakReference) weakThiz).get();
        // get() returns null once the PosManager has been garbage collected. The event is then
        // dropped instead of reviving the object.
        if (mposmanager == null) {return;}
        if (mposmanager.mEventHandler != null) {
            // Queued rather than handled at once, so whatever thread calls this method returns
            // before any listener runs.
            Message m = mposmanager.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mposmanager.mEventHandler.sendMessage(m);
        }
    }

    /**
     * A non-static inner class, so besides mPosManager it reads the outer instance's device fields
     * directly. The constructor always passes the same outer object as posmanager.
     */
    private class EventHandler extends Handler {
        private PosManager mPosManager;

        public EventHandler(PosManager posmanager, Looper looper) {
            super(looper);
            mPosManager = posmanager;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops every event, logging a warning, while the native context field is 0. This
            // happens before any callback field is looked at.
            if (mPosManager.mNativeContext == 0) {
                Log.w(TAG, "posmanager went away with unhandled events");
                return;
            }
            // Each case checks both the device object and its callback for null. An event that
            // arrives before its accessor has run, or before a callback is set, is dropped without
            // a log.
            switch (msg.what) {
                // 感应到卡插入
                case CONTACTLESS_CARD_INSERT: {
                    if (mContactless != null
                            && mContactless.mCallback != null) {
                        // arg1 carries the index passed to onCardInsert. arg2 and obj are not read
                        // for this code.
                        int index = msg.arg1;
                        mContactless.mCallback.onCardInsert(index);
                    }
                }
                break;
                // 发生卡碰撞
                case CONTACTLESS_CARD_COLLISION: {
                    if (mContactless != null
                            && mContactless.mCallback != null) {
                        mContactless.mCallback.onCollision();
                    }
                }
                break;
                // 寻中超时
                case CONTACTLESS_CARD_SEARCH_TIMEOUT: {
                    if (mContactless != null
                            && mContactless.mCallback != null) {
                        mContactless.mCallback.onSearchTimeOut();
                    }
                }
                break;
                // SE service died, reconnect the native side
                case SERVICE_DIED: {
                    Log.w(TAG, "SE service died, client already reconnect to service automatic, but exclusive lose efficacy, so you should open devices again!");
                    // Registers this same instance again with a new WeakReference and keeps the
                    // existing handler and cached device objects. Nothing here reopens devices,
                    // which is why the log tells callers to open them again.
                    native_setup(new WeakReference<PosManager>(PosManager.this));
                }
                break;

                // Calls onFinsh and then onError every time, in that order, passing msg.arg1 as
                // the code for onError.
                case PRINTER_COMPLETE: {
                    if (mPrinter != null
                            && mPrinter.mCallBack != null) {
                        int code = msg.arg1;
                        mPrinter.mCallBack.onFinsh();
                        mPrinter.mCallBack.onError(code);
                    }
                }
                break;
                // The Parcel must hold an int length followed by a byte array written with its own
                // length. For example, if the first int reads 4, key gets 4 bytes, and
                // Parcel.readByteArray throws a RuntimeException if the stored array length is not
                // also 4.
                case KEY_CALL_BACK:
                    // Starts as a zero-length array, so onKeydown receives an empty array rather
                    // than null when obj is not a Parcel.
                    byte[] key = new byte[0];
                    if (msg.obj instanceof Parcel) {
                        Parcel p = (Parcel) msg.obj;
                        int pinlen = p.readInt();
                        key = new byte[pinlen];
                        p.readByteArray(key);
                    }

                    if (mPinpad != null &&
                            mPinpad.keyCallback != null) {
                        mPinpad.keyCallback.onKeydown(key);
                    }
                    break;
                // onCeModeCardRead takes no arguments, so nothing from msg reaches the listener.
                case PICC_CE_MODE_CARD_READ:
                    if (mContactless != null &&
                            mContactless.mCallback != null) {
                        mContactless.mCallback.onCeModeCardRead();
                    }
                    break;
                // Both codes share one branch. onCardContact receives msg.what, so the listener
                // can tell 0x3021 apart from 0x3022.
                case PICC_LOAD_CARD:
                case PICC_LOAD_MOBILE:
                    if (mContactless != null &&
                            mContactless.mCallback != null) {
                        mContactless.mCallback.onCardContact(msg.what);
                    }
                    break;
                // Insert and remove map to separate callbacks on mSmartCard. Neither callback
                // reads arg1, arg2 or obj.
                case SMARTCARD_INSERT:
                    if (mSmartCard != null &&
                            mSmartCard.mCallback != null) {
                        mSmartCard.mCallback.onCardInsert();
                    }
                    break;
                case SMARTCARD_REMOVE:
                    if (mSmartCard != null &&
                            mSmartCard.mCallback != null) {
                        mSmartCard.mCallback.onCardRemove();
                    }
                    break;
                case MAGIC_CARD_SWIPED:
                    if (mMagcard != null &&
                            mMagcard.mCallback != null) {
                        mMagcard.mCallback.onCardSwiped();
                    }
                    break;
                case MAGIC_CARD_SWIPE_ERROR:
                    if (mMagcard != null &&
                            mMagcard.mCallback != null) {
                        mMagcard.mCallback.onError();
                    }
                    break;
                // Uses the outer pinpadTimeoutCallback field, so these timeouts are delivered even
                // when pinpad() has never been called.
                case PINPAD_SPACE_TIMEOUT:
                    if (pinpadTimeoutCallback != null) {
                        pinpadTimeoutCallback.spaceTimeout();
                    }
                    break;
                case PINPAD_ALL_TIMEOUT:
                    if (pinpadTimeoutCallback != null) {
                        pinpadTimeoutCallback.allTimeout();
                    }
                    break;
                // Logs the code and returns. Codes such as LED_BLINK_END and SMARTCARD_POWER_ON
                // end up here.
                default: {
                    Log.e(TAG, "Unknown message type " + msg.what);
                    return;
                }
            }
        }
    }

    /**
     * Assigned only in the constructor and never replaced afterwards, including when SERVICE_DIED
     * calls native_setup again.
     */
    private EventHandler mEventHandler;

    /**
     * Same pattern as most accessors: create on the first call and cache the object in a field of
     * this instance. The object is discarded with the instance after release().
     */
    public Basic basic() {
        if (mBasic == null) {
            mBasic = new Basic();
        }
        return mBasic;
    }

    public Buzzer buzzer() {
        if (mBuzzere == null) {
            mBuzzere = new Buzzer();
        }
        return mBuzzere;
    }
    public Gm gm() {
        if (mGm == null) {
            mGm = new Gm();
        }
        return mGm;
    }

    public Contactless contactless() {
        if (mContactless == null) {
            mContactless = new Contactless();
        }
        return mContactless;
    }

    public MagCard magcard() {
        if (mMagcard == null) {
            mMagcard = new MagCard();
        }
        return mMagcard;
    }

    public SmartCard smartCard() {
        if (mSmartCard == null) {
            mSmartCard = new SmartCard();
        }
        return mSmartCard;
    }

    public Led led() {
        if (mLed == null) {
            mLed = new Led();
        }
        return mLed;
    }

    /**
     * pinpad(Context) and pinpad() share mPinpad. Whichever one runs first decides which
     * constructor built the object, and a Context given on a later call is ignored.
     */
    public Pinpad pinpad(Context context) {
        if (mPinpad == null) {
            mPinpad = new Pinpad(context);
        }
        return mPinpad;
    }

    //无上下文传递
    public Pinpad pinpad() {
        if (mPinpad == null) {
            mPinpad = new Pinpad();
        }
        return mPinpad;
    }

    /**
     * The Context is used only on the first call. A later call with another Context returns the
     * Printer built with the first one.
     */
    public Printer printer(Context context) {
        if (mPrinter == null) {
            mPrinter = new Printer(context);
        }
        return mPrinter;
    }

    /**
     * As with printer(Context), only the first Context passed is kept. TaxControl, Moduletest,
     * DevInfo and Backup follow the same rule.
     */
    public TaxControl taxControl(Context context) {
        if (mTaxControl == null) {
            mTaxControl = new TaxControl(context);
        }
        return mTaxControl;
    }

    public Moduletest moduleTest(Context context) {
        if (mModuleTest == null) {
            mModuleTest = new Moduletest(context);
        }
        return mModuleTest;
    }

    public Cert cert() {
        if (mCert == null) {
            mCert = new Cert();
        }
        return mCert;
    }

    public PosUpdate posUpdate() {
        if (mPosUpdate == null) {
            mPosUpdate = new PosUpdate();
        }
        return mPosUpdate;
    }

    public DevInfo devInfo(Context context) {
        if (mDevInfo == null) {
            mDevInfo = new DevInfo(context);
        }
        return mDevInfo;
    }

    public UartPort uartPort(){
        if (mUartPort == null) {
            mUartPort = new UartPort();
        }
        return mUartPort;
    }

    /**
     * Unlike the cached accessors, this builds a new SystemApp on every call and overwrites the
     * field. Earlier objects are no longer reachable from this instance.
     */
    public SystemApp systemApp(){
        systemApp = new SystemApp();
        return systemApp;
    }
    
    /**
     * Also creates a new BackgroundLog on each call rather than reusing the one stored in the
     * field.
     */
    public BackgroundLog backgroundLog(){
        backgroundLog = new BackgroundLog();
        return backgroundLog;
    }

    public Backup backup(Context context) {
        if (mBackup == null) {
            mBackup = new Backup(context);
        }
        return mBackup;
    }

    public SLE4442 sle4442() {
        if (mSLE4442 == null) {
            mSLE4442 = new SLE4442();
        }
        return mSLE4442;
    }

    public SLE4428 sle4428() {
        if (mSLE4428 == null) {
            mSLE4428 = new SLE4428();
        }
        return mSLE4428;
    }

    public At88scXX at88scXX() {
        if (mAt88scXX == null) {
            mAt88scXX = new At88scXX();
        }

        return mAt88scXX;
    }

    public Finger finger() {
        if (mFinger == null) {
            mFinger = new Finger();
        }

        return mFinger;
    }

    public Vstax vstax(){
        if (mVstax == null) {
            mVstax = new Vstax();
        }
        return mVstax;
    }

    public SerialPort serialPort(){
        if (mSerialPort == null){
            mSerialPort = new SerialPort();
        }
        return mSerialPort;
    }
    public NLDevice nLDevice(){
        if (mNLDevice == null){
            mNLDevice = new NLDevice();
        }
        return mNLDevice;
    }

    public LCD2 lcd2() {
        if (mLCD2 == null) {
            mLCD2 = new LCD2();
        }
        return mLCD2;
    }


    /**
     * Delegates to UptServiceManager.getInstance() and caches nothing here, so release() and
     * create() do not affect what it returns. esimServiceManager works the same way.
     */
    public UptServiceManager uptServiceManager() {
        return UptServiceManager.getInstance();
    }

    public eSIMServiceManager esimServiceManager() {
        return eSIMServiceManager.getInstance();
    }

    /**
     * Device objects stay null until their accessor first runs. EventHandler reads mContactless,
     * mMagcard, mPinpad, mPrinter and mSmartCard to find callbacks.
     */
    private Basic mBasic;
    private Contactless mContactless;
    private MagCard mMagcard;
    private Led mLed;
    private Pinpad mPinpad;
    private Printer mPrinter;
    private SmartCard mSmartCard;
    private Cert mCert;
    private PosUpdate mPosUpdate;
    private Buzzer mBuzzere;
    private DevInfo mDevInfo;
    private UartPort mUartPort;
    private BackgroundLog backgroundLog;
    private Gm mGm;
    /**
     * Public and read directly by EventHandler on each pinpad timeout message. Assigning null
     * stops delivery of those messages.
     */
    public PinpadTimeoutCallback pinpadTimeoutCallback;
    /**
     * Non-null only between bindSystemAppService and unBindSystemAppService.
     * unBindSystemAppService uses null to tell that nothing is bound.
     */
    private ServiceConnection serviceConnection;
    private SystemApp systemApp;
    /**
     * Volatile because a background thread writes it in onServiceConnected while other threads
     * read it through getISystemAppAidlInterface. Neither onServiceDisconnected nor
     * unBindSystemAppService resets it, so a non-null value does not show that a binding is live.
     */
    private volatile ISystemAppAidlInterface systemAppAidlInterface;
    private TaxControl mTaxControl;
    private Moduletest mModuleTest;
    private Backup mBackup;
    private SLE4442 mSLE4442;
    private SLE4428 mSLE4428;
    private At88scXX mAt88scXX;
    private Finger mFinger;
    private Vstax mVstax;
    private SerialPort mSerialPort;
    private NLDevice mNLDevice;
    private LCD2 mLCD2;

    /**
     * Binds to the system app service by explicit action and package. A connection made earlier
     * is unbound first, with the context given here.
     */
    public void bindSystemAppService(Context context){
        unBindSystemAppService(context);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder iBinder) {
                // ServiceConnection callbacks run on the main thread of the process.
                Log.d("SystemAppAidlInterface","connect");
                // The interface is assigned on a separate thread. getISystemAppAidlInterface can
                // therefore still return null, or an earlier value, for a short time after the
                // connect log line.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The generated Stub.asInterface returns the local object when the binder
                        // lives in this process and a proxy otherwise.
                        systemAppAidlInterface = ISystemAppAidlInterface.Stub.asInterface(iBinder);
                    }
                }).start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only logs the disconnect. The connection stays registered, and Android may call
                // onServiceConnected again if the service restarts.
                Log.d("SystemAppAidlInterface","disConnect");
            }
        };
        Intent intent = new Intent();
        // Setting both action and package makes the intent explicit. Recent Android versions
        // reject implicit intents in bindService with an IllegalArgumentException.
        intent.setAction("cn.com.systemserverapp.systemappservice");
        intent.setPackage("cn.com.systemserverapp");
        // BIND_AUTO_CREATE starts the service if it is not running.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("SystemAppAidlInterface","bindService");
    }

    /**
     * Returns whatever the connect thread last stored. Callers have to handle null, both before
     * the first connection and while that thread has not yet run.
     */
    public ISystemAppAidlInterface getISystemAppAidlInterface() {
        return systemAppAidlInterface;
    }

    /**
     * Unbinds the connection of bindSystemAppService, with the context it was bound with. Does
     * nothing when nothing is bound.
     */
    public void unBindSystemAppService(Context context){
        if(serviceConnection == null){
            return;
        }

        // Android throws IllegalArgumentException when the connection was not registered through
        // this Context. Passing a different Context from the one used to bind therefore fails
        // here.
        context.unbindService(serviceConnection);
        // Cleared after the unbind, so a second call returns early at the null check instead of
        // unbinding twice.
        serviceConnection = null;
    }

}
