/*
 * Runs a bound Android service that hands client apps one binder, serviceStup, and exposes the
 * device's hardware modules through it. onBind returns that binder every time. Most getters on it
 * may run a permission check and then build a new AIDL stub. The stub's methods pass their
 * arguments to a static device API class, converting between the client's parcelable types and the
 * internal structs where the two differ. Shared state lives in service fields: the selected
 * Bluetooth printer and its link, the latest Ethernet listener, the install and uninstall result
 * maps that the system handler polls, and the printer preferences holding the dock-printer flag.
 * onCreate must run before any handler is used, because it sets mContext, the static API contexts,
 * the fiscal manager and the preferences that the handlers and receivers read.
 */
package com.melmerio.appsdk.services;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixletra.lib.ScanApi;
import com.melmerio.appsdk.api.IRThermometer.IRThermometerHandler;
import com.melmerio.appsdk.api.NLDeviceScan.NLDeviceScanHandler;
import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.ScreenUtils;
import com.melmerio.appsdk.api.SerialPort.SerialPortHandler;
import com.melmerio.appsdk.api.authface.AuthFaceHandler;
import com.melmerio.appsdk.api.cards.At24cXXHandler;
import com.melmerio.appsdk.api.cards.At88scXXHandler;
import com.melmerio.appsdk.api.cards.ContactlessHandler;
import com.melmerio.appsdk.api.cards.DesfireHandler;
import com.melmerio.appsdk.api.cards.ICHandler;
import com.melmerio.appsdk.api.cards.MAGHandler;
import com.melmerio.appsdk.api.cards.MemCardHandler;
import com.melmerio.appsdk.api.cards.PICCHandler;
import com.melmerio.appsdk.api.cashboxdriver.CashBoxHandler;
import com.melmerio.appsdk.api.common.ApnHandler;
import com.melmerio.appsdk.api.common.CommHandler;
import com.melmerio.appsdk.api.devinform.DevinformHandler;
import com.melmerio.appsdk.api.dockled.dockledHandler;
import com.melmerio.appsdk.api.engine.SdkApiEngine;
import com.melmerio.appsdk.api.finger.FingerHandler;
import com.melmerio.appsdk.api.fiscal.FiscalHandler;
import com.melmerio.appsdk.api.hsm.HsmHandler;
import com.melmerio.appsdk.api.idcard.IDCardHandler;
import com.melmerio.appsdk.api.interfaces.IAPNOperSer;
import com.melmerio.appsdk.api.interfaces.IAidlLocationCallbackAIDL;
import com.melmerio.appsdk.api.interfaces.IAidlTouchListenerAIDL;
import com.melmerio.appsdk.api.interfaces.IApkInstallResultAIDL;
import com.melmerio.appsdk.api.interfaces.IApkUnInstallResultAIDL;
import com.melmerio.appsdk.api.interfaces.IContactlessCallback;
import com.melmerio.appsdk.api.interfaces.IEthernetOperSer;
import com.melmerio.appsdk.api.interfaces.IFingerEntryProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGetProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IFingerGrapImgProcessAIDL;
import com.melmerio.appsdk.api.interfaces.IPinPadCallback;
import com.melmerio.appsdk.api.interfaces.IScanResult;
import com.melmerio.appsdk.api.interfaces.ISwitchCallback;
import com.melmerio.appsdk.api.interfaces.ISystemUpdate;
import com.melmerio.appsdk.api.interfaces.ITaskCallback;
import com.melmerio.appsdk.api.interfaces.IVosInstallResultAIDL;
import com.melmerio.appsdk.api.interfaces.NLDataListenerResultAIDL;
import com.melmerio.appsdk.api.interfaces.OnUptSensorOnChangListener;
import com.melmerio.appsdk.api.lcd.LcdHandler;
import com.melmerio.appsdk.api.location.LocationHandler;
import com.melmerio.appsdk.api.numkeyboard.NumKeyBoardHandler;
import com.melmerio.appsdk.api.ped.PedHandler;
import com.melmerio.appsdk.api.printer.PrinterHandler;
import com.melmerio.appsdk.api.rs232.Rs232Handler;
import com.melmerio.appsdk.api.scan.ScanHandler;
import com.melmerio.appsdk.api.scanEx.ScanExHandler;
import com.melmerio.appsdk.api.sign.SignHandler;
import com.melmerio.appsdk.api.sm.SmHandler;
import com.melmerio.appsdk.api.struct.AidlAppUsageStats;
import com.melmerio.appsdk.api.struct.AidlTrafficStats;
import com.melmerio.appsdk.api.struct.Apdu;
import com.melmerio.appsdk.api.struct.ApnInfo;
import com.melmerio.appsdk.api.struct.DFNameInfo;
import com.melmerio.appsdk.api.struct.UsageStats;
import com.melmerio.appsdk.api.struct.VsIpConfiguration;
import com.melmerio.appsdk.api.system.SystemHandler;
import com.melmerio.appsdk.api.taxcontrol.TaxControlHandle;
import com.melmerio.appsdk.api.upt.UptHandler;
import com.melmerio.appsdk.api.wifiprobe.WIFIProbeHandler;
import com.melmerio.appsdk.print.BYPrint;
import com.melmerio.appsdk.print.IPrinter;
import com.melmerio.appsdk.print.comm.BTComm;
import com.melmerio.appsdk.print.comm.IComm;
import com.melmerio.base.interfaces.ISystemOper;
import com.melmerio.fiscalserver.FiscalImpl;
import com.melmerio.fiscalserver.FiscalManager;
import com.melmerio.location.LocationApi;
import com.melmerio.page.widget.body.custom.KeyBoard;
import com.melmerio.sign.IStartSignListenner;
import com.melmerio.sign.SignTools;
import com.melmerio.trans.api.AT24CApi;
import com.melmerio.trans.api.AT88scApi;
import com.melmerio.trans.api.ApnApi;
import com.melmerio.trans.api.CommApi;
import com.melmerio.trans.api.ContactlessApi;
import com.melmerio.trans.api.DesfireCardApi;
import com.melmerio.trans.api.DevInfoApi;
import com.melmerio.trans.api.DockLed_Api;
import com.melmerio.trans.api.FingerApi;
import com.melmerio.trans.api.HsmApi;
import com.melmerio.trans.api.IcApi;
import com.melmerio.trans.api.LcdApi;
import com.melmerio.trans.api.MagCardApi;
import com.melmerio.trans.api.MathsApi;
import com.melmerio.trans.api.NLDeviceScanApi;
import com.melmerio.trans.api.PedApi;
import com.melmerio.trans.api.PiccApi;
import com.melmerio.trans.api.PrinterApi;
import com.melmerio.trans.api.Rs232Api;
import com.melmerio.trans.api.ScanExApi;
import com.melmerio.trans.api.SerialPort;
import com.melmerio.trans.api.SmApi;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.trans.api.TaxControlApi;
import com.melmerio.trans.api.UptApi;
import com.melmerio.trans.api.WIFIProbeApi;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.trans.api.struct.DateUser;
import com.melmerio.trans.api.struct.IpConfiguration;
import com.melmerio.trans.api.struct.MemCardInfo;
import com.melmerio.trans.api.struct.MemCardOut;
import com.melmerio.trans.api.struct.MemCardPwd;
import com.melmerio.trans.api.struct.TimeUser;
import com.melmerio.transex.ped.IGetA60PinResultListenner;
import com.melmerio.transex.ped.IGetDukptPinListener;
import com.melmerio.transex.ped.IGetPinResultListenner;
import com.melmerio.transex.ped.PinGetPwd;
import com.melmerio.transex.ped.PinTools;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.permission.AppPermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.auth.x500.X500Principal;

/**
 * onBind hands the same serviceStup to every client, and no onStartCommand is overridden here.
 * Much of the state is static, so it is shared by all binder threads and by the static helpers at
 * the end of the class. mContext, dialog, handler and the two result maps are read both from stub
 * methods and from those helpers.
 */
public class SdkApiServices extends Service{

    public static TextToSpeech textToSpeech = null;
    private static String TAG = "SdkApiServices";
    /**
     * Maps a package name, or the fallback key the install path uses when none is known, to the
     * client's install or uninstall result callback. The synchronized wrapper keeps single get and
     * put calls from different binder threads consistent. Because the map is raw, values come back
     * as Object and any reader must cast them.
     */
    public static Map resultMap                      = Collections.synchronizedMap(new HashMap());     //设置回调
    /**
     * Completion flag for each pending install or uninstall: false while waiting, true once
     * finished. The loops at the end of silentInstallApk_Api and silentUnInstallApk_Api poll it
     * every 200 ms. They stop when the value is true or the key is gone, and they remove the key
     * as they leave, so a later call for the same package starts clean.
     */
    public static Map<String, Boolean> resultFlagMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * These are the keys into mSoundPoolMap. initAudio loads the success sample under 0 and the
     * failure sample under 1, and playSound looks the loaded IDs up by these values, so the two
     * must stay in step.
     */
    public static final int SUCCESS_SOUND_ID = 0;
    public static final int FAIL_SOUND_ID = 1;
    /**
     * Set to this service at the start of onCreate and read statically by the permission checks,
     * the dialog and toast helpers, and the Bluetooth printer link. Until onCreate has run it is
     * null, and any handler that uses it would fail.
     */
    public static Context mContext = null;
    /**
     * Overwritten with the apkName or package name of each silent install or uninstall call, so it
     * holds only the most recent one.
     */
    public static String installPackName = null;
    /**
     * Set true when an install could not read a package name from the archive and no apkName was
     * given either. In that case the result is keyed under the literal string null in both maps.
     */
    public static boolean installPackNameIsNull = false;
    /**
     * Posts work to the main thread. The install path runs on a binder thread and reaches
     * openDialog and toast only through this handler, because those create UI objects that need a
     * looper thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Callback for the most recent VOS update whose start returned 0. VosBroad invokes it when a
     * qualifying status broadcast arrives. A later successful updateVos_Api replaces it, so only
     * the newest caller is told.
     */
    private static IVosInstallResult Ainstall;
    /**
     * Set true by the wireless printer connect broadcast and reset to false in every onCreate.
     */
    private static boolean ASD18 = false;
    /**
     * Tracks whether broadcastReceiver is currently registered. onCreate registers only when this
     * is false and sets it, and onDestroy unregisters only when it is true and clears it. Because
     * it is static, a second instance in the same process skips registration.
     */
    static boolean isASD18;
    /**
     * The one progress dialog shown during installs. openDialog dismisses and replaces it.
     * closeDialog dismisses it but keeps the reference, so later closeDialog calls dismiss the
     * same object again.
     */
    private static ProgressDialog dialog = null;
    /**
     * Stays null until initAudio runs. playSound returns without sound while it is null, so a
     * scanner beep needs NLsetScanMode_Api with audio enabled first.
     */
    private AudioManager mAudioManager;

    /**
     * Filled in onCreate only on API levels above 29; on older levels it keeps its default of 0.
     */
    public static int navigationBarHeight;
    public static boolean isSupport = false;
    /**
     * Both editors and both preference objects are created at the end of onCreate.
     * mSharedPreferences and mEditor use the "printer" file, where the "ASD18" flag is written by
     * broadcastReceiver and read by PrnSelectModule_Api.
     */
    private static SharedPreferences.Editor mEditor;
    private static SharedPreferences.Editor mEditor2;
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences mSys;

    /**
     * When non-null, this is the Bluetooth printer driver that most printer handler methods call
     * instead of PrinterApi. PrnSelectModule_Api sets it for the Bluetooth module name, and
     * getPrinterHandler sets it on one device model. PrnReleaseModule_Api clears it. As an
     * instance field it is shared by every printer stub handed out.
     */
    IPrinter mPrinter = null;
    /**
     * The link passed into mPrinter. It is always replaced together with mPrinter and cleared
     * together with it in PrnReleaseModule_Api.
     */
    IComm mComm = null;

    public static final int BIND_BOOTCOMPLETE = 6;
    public static final String BUNDLE_ACTION = "action";

    /**
     * A request for MODULE_NAME_ASD18 is mapped by PrnSelectModule_Api to either this name or the
     * v2 name, depending on the stored ASD18 preference. The connect broadcast always selects the
     * v2 name.
     */
    public static final String MODULE_NAME_ASD18 = "asd18";
    public static final String MODULE_NAME_ASD18V2 = "asd18v2";

    /**
     * Obtained from FiscalImpl in onCreate with the base context. Every fiscal handler method
     * calls through it, so fiscal calls depend on onCreate having run.
     */
    private static FiscalManager fiscalManager;

    /**
     * Time() creates timer on each call and counts time_count down. The handlers callback cancels
     * the timer after the countdown ends.
     */
    private Timer timer;
    private int time_count = 3;

    /**
     * updateVos_Api wraps the client's AIDL install callback in one of these and stores it in
     * Ainstall. VosBroad then calls onInstallFinished when an update status broadcast arrives.
     */
    public interface IVosInstallResult{
        public void onInstallFinished();
    }

    /**
     * Receives the message Time() sends once the countdown reaches 0. It dismisses the install
     * dialog and cancels the timer, which stops further ticks. timer is set by Time() before
     * scheduling, so this must only be reached through Time().
     */
    private Handler handlers = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeDialog();
            timer.cancel();
        }
    };

    //小电联蓝牙连接
    final String ACTION_SEND_CONNECT = "com.melmerio.wirelessprinter.connect";
    /**
     * These action strings match the literals registered in onCreate for broadcastReceiver. If one
     * is changed without the other, the broadcasts are no longer delivered.
     */
    final String ACTION_SEND_DISCONNECT = "com.melmerio.wirelessprinter.disconnect";
    final String ACTION_VOS="android.intent.action.VOS_UPDATE_STATUS";

    /**
     * Registered in onCreate for the wireless printer actions. On the connect action it marks the
     * dock printer as present in four places: the static flag, the printer module selection, the
     * RS232 port mode, and the persisted preference.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string is compared with equals on the received value, so the intent must
            // carry an action, which the registered filter ensures.
            if (action.equals(ACTION_SEND_CONNECT)) {
                ASD18 = true;
                // PrinterApi is called directly with the v2 name and an empty Bundle, so mPrinter
                // is not touched. If a Bluetooth printer is selected, printer calls keep going to
                // it until PrnReleaseModule_Api clears it.
                PrinterApi.PrnSelectModule_Api(MODULE_NAME_ASD18V2,new Bundle());
                Rs232Api.PortIsASD18(true);
                android.util.Log.d(TAG, "Asd18 connected");
                // The flag is persisted so that a later PrnSelectModule_Api for MODULE_NAME_ASD18
                // picks the v2 module. apply writes asynchronously, and onDestroy clears the whole
                // "printer" file again.
                mEditor.putBoolean("ASD18", true);
                mEditor.apply();
            }
        }
    };
    /**
     * Registered in every onCreate for VOS update status broadcasts, and unregistered in every
     * onDestroy. The status comes from the "status" string extra.
     */
    BroadcastReceiver VosBroad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status=intent.getStringExtra("status");
            com.melmerio.utils.Log.writeLog("=====Updating=====" + status);
            // The condition holds for every status except the exact string -1; for example both
            // done and 100 pass. Then the last stored update callback, if any, is notified and
            // SystemApi is told the update has stopped.
            if (status.contentEquals("done") || !status.contentEquals("-1")) {
                if (Ainstall != null) {
                    Ainstall.onInstallFinished();
                }
                // This runs whether or not a callback was stored, so the updating flag is cleared
                // even for updates started without updateVos_Api.
                SystemApi.setIsVosUpdating(false);
            }
        }
    };

    public SdkApiServices() {
    }

    /**
     * The single binder that onBind returns. Each getter builds a new stub on every call, so
     * clients asking twice get two stubs that share the service fields. Several getters first call
     * PermissionsUtils.validatePermission with a permission name. Those checks happen once per
     * getter call, not on each method of the returned handler.
     */
    public SdkApiEngine.Stub serviceStup = new SdkApiEngine.Stub() {
        @Override
        public PICCHandler getPiccHandler() throws RemoteException {
            // The RF reader permission is checked when the contactless handler is requested. Every
            // method on the returned stub then runs without further checks.
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.RFReader");
            // Most methods here pass their arguments straight to the static PiccApi. Output arrays
            // are filled by PiccApi and carry results back to the caller alongside the int return
            // code.
            return new PICCHandler.Stub() {

                @Override
                public int SidCardCommand_Api(byte[] cmd, int cmdLen, byte[] resp) throws RemoteException {
                    return PiccApi.SidCardCommand_Api(cmd, cmdLen, resp);
                }

                @Override
                public int PiccRest_Api(int mode, byte[] data) throws RemoteException {
                    return PiccApi.PiccRest_Api(mode, data);
                }

                @Override
                public int PiccRemove_Api() throws RemoteException {
                    return PiccApi.PiccRemove_Api();
                }

                @Override
                public int PiccOpen_Api() throws RemoteException {
                    return PiccApi.PiccOpen_Api();
                }

                // Copies the request half of the client's Apdu into an ApduSend, runs the
                // exchange, and writes the response half back into the same Apdu. A null apdu
                // returns at once with nothing sent and no error reported.
                @Override
                public void PiccIsoCommand_Api(Apdu apdu) throws RemoteException {
                    if(apdu == null){
                        return;
                    }

                    // New request and response structs are built on each call, so nothing from a
                    // previous exchange carries over.
                    ApduSend ApduIn = new ApduSend();
                    ApduResp ApduOut = new ApduResp();
                    ApduIn.Command = apdu.Command;
                    ApduIn.Lc = apdu.Lc;
                    ApduIn.DataIn = apdu.DataIn;
                    ApduIn.Le = apdu.Le;
                    ApduIn.EnableCancel = apdu.EnableCancel;
                    // The return value of the PiccApi call is not kept; the outcome reaches the
                    // caller only through the fields copied back below.
                    PiccApi.PiccIsoCommand_Api(ApduIn, ApduOut);

                    // These five fields are the read flag, the output length and data, and the two
                    // status bytes. dataOut is assigned by reference, so the Apdu ends up holding
                    // the same array ApduResp produced.
                    apdu.readCardDataOk = ApduOut.readCardDataOk;
                    apdu.lenOut = ApduOut.lenOut;
                    apdu.dataOut = ApduOut.dataOut;
                    apdu.sWA = ApduOut.sWA;
                    apdu.sWB = ApduOut.sWB;
                }

                @Override
                public int PiccHalt_Api() throws RemoteException {
                    return PiccApi.PiccHalt_Api();
                }

                @Override
                public int PiccClose_Api() throws RemoteException {
                    return PiccApi.PiccClose_Api();
                }

                @Override
                public int PiccCheck_Api(int mode, byte[] cardType, byte[] serialNo) throws RemoteException {
                    return PiccApi.PiccCheck_Api(mode, cardType, serialNo);
                }

                @Override
                public int M1WriteBlock_Api(int blockNo, byte[] blockData) throws RemoteException {
                    return PiccApi.M1WriteBlock_Api(blockNo, blockData);
                }

                @Override
                public int M1ReadBlock_Api(int blockNo, byte[] blockData) throws RemoteException {
                    return PiccApi.M1ReadBlock_Api(blockNo, blockData);
                }

                @Override
                public int M1IncreaseValue_Api(int blockNo, int value, int updateBlockNo) throws RemoteException {
                    return PiccApi.M1IncreaseValue_Api(blockNo, value, updateBlockNo);
                }

                @Override
                public int M1DecreaseValue_Api(int blockNo, int value, int updateBlockNo) throws RemoteException {
                    return PiccApi.M1DecreaseValue_Api(blockNo, value, updateBlockNo);
                }

                @Override
                public int M1Authority_Api(int type, int blockNo, byte[] pwd) throws RemoteException {
                    return PiccApi.M1Authority_Api(type, blockNo, pwd);
                }

                @Override
                public int CommCardCommand_Api(byte[] cmd, int cmdLen, byte[] resp) throws RemoteException {
                    return PiccApi.CommCardCommand_Api(cmd, cmdLen, resp);
                }

                @Override
                public int PiccGetCardInfo_Api(byte[] out1, byte[] out2, byte[] out3, byte[] out4) throws RemoteException {
                    return PiccApi.PiccGetCardInfo_Api(out1, out2, out3, out4);
                }

                // Routes to the PiccApi overload that takes a type and raw command and response
                // buffers, not the Apdu form used by PiccIsoCommand_Api above.
                @Override
                public int PiccIsoCommandType_Api(int type, byte[] cmd, int cmdLen, byte[] resp) throws RemoteException {
                    return PiccApi.PiccIsoCommand_Api(type, cmd, cmdLen, resp);
                }

                @Override
                public int NTAGAuthority_Api(byte[] pwd, byte[] pack) throws RemoteException {
                    return PiccApi.NTAGAuthority_Api(pwd, pack);
                }

                @Override
                public int NTAGReadData_Api(int page, byte[] data) throws RemoteException {
                    return PiccApi.NTAGReadData_Api(page, data);
                }

                @Override
                public int NTAGFastReadData_Api(int startPage, int endPage, byte[] data) throws RemoteException {
                    return PiccApi.NTAGFastReadData_Api(startPage, endPage, data);
                }

                @Override
                public int NTAGWriteData_Api(int page, byte[] data) throws RemoteException {
                    return PiccApi.NTAGWriteData_Api(page, data);
                }

                @Override
                public Bundle NTAGGetCardInfo_Api() throws RemoteException {
                    return PiccApi.NTAGGetCardInfo_Api();
                }

                @Override
                public int NTAGReadSign_Api(byte[] sign) throws RemoteException {
                    return PiccApi.NTAGReadSign_Api(sign);
                }

                @Override
                public int NTAGReadCount_Api(byte[] count) throws RemoteException {
                    return PiccApi.NTAGReadCount_Api(count);
                }

                // The twelve output buffers go to PiccApi in the same order. The caller must size
                // each one for the field PiccApi writes there.
                @Override
                public int getIDCardMsg(byte[] msg1, byte[] msg2, byte[] msg3, byte[] msg4, byte[] msg5, byte[] msg6,
                        byte[] msg7, byte[] msg8, byte[] msg9, byte[] msg10, byte[] msg11, byte[] msg12)
                        throws RemoteException {
                    return PiccApi.getIDCardMsg(msg1, msg2, msg3, msg4, msg5, msg6, msg7, msg8, msg9, msg10, msg11, msg12);
                }

                @Override
                public Bitmap getIDCardImage() throws RemoteException {
                    return PiccApi.getIDCardImage();
                }

                // The NFC listen, power and URI methods below also pass straight through to
                // PiccApi with no checks here.
                @Override
                public int NFCListenStart_Api() throws RemoteException {
                    return PiccApi.NFCListenStart_Api();
                }

                @Override
                public int NFCListenStop_Api() throws RemoteException {
                    return PiccApi.NFCListenStop_Api();
                }

                @Override
                public int NFCPowerControl_Api(boolean on) throws RemoteException {
                    return PiccApi.NFCPowerControl_Api(on);
                }

                @Override
                public int NFCWriteUriInfo_Api(byte[] data1, byte[] data2, byte[] data3) throws RemoteException {
                    return PiccApi.NFCWriteUriInfo_Api(data1, data2, data3);
                }

                @Override
                public int NFCReadUriInfo_Api(byte[] data1, byte[] data2, byte[] data3) throws RemoteException {
                    return PiccApi.NFCReadUriInfo_Api(data1, data2, data3);
                }

                // The aid and data buffers go through with their stated lengths. Those lengths are
                // not checked against the arrays here.
                @Override
                public int cardEmulationListenStart(int mode, byte[] aid, int aidLen, byte[] data, int dataLen)
                        throws RemoteException {
                    return PiccApi.cardEmulationListenStart(mode, aid, aidLen, data, dataLen);
                }

                // Wraps the client's callback in a PiccApi.ContactlessCallback and hands it to
                // PiccApi. Each of the five events is forwarded unchanged. A RemoteException, such
                // as the DeadObjectException raised when the client process is gone, is written to
                // the API log and never reaches PiccApi.
                @Override
                public void setPiccCallBack_api(final IContactlessCallback callback) throws RemoteException {
                    PiccApi.setPiccCallback(new PiccApi.ContactlessCallback() {
                        @Override
                        public void onCardInsert(int cardType) {
                            try {
                                // The captured callback is used without a null check, so a client
                                // must pass a real callback.
                                callback.onCardInsert(cardType);
                            } catch (RemoteException e) {
                                com.melmerio.utils.Log.writeApiLog(e);
                            }
                        }

                        @Override
                        public void onSearchTimeOut() {
                            try {
                                callback.onSearchTimeOut();
                            } catch (RemoteException e) {
                                com.melmerio.utils.Log.writeApiLog(e);
                            }
                        }

                        @Override
                        public void onCollision() {
                            try {
                                callback.onCollision();
                            } catch (RemoteException e) {
                                com.melmerio.utils.Log.writeApiLog(e);
                            }
                        }

                        @Override
                        public void onCardContact(int cardType) {
                            try {
                                callback.onCardContact(cardType);
                            } catch (RemoteException e) {
                                com.melmerio.utils.Log.writeApiLog(e);
                            }
                        }

                        @Override
                        public void onCeModeCardRead() {
                            try {
                                callback.onCeModeCardRead();
                            } catch (RemoteException e) {
                                com.melmerio.utils.Log.writeApiLog(e);
                            }
                        }
                    });
                }
            };
        }

        @Override
        public MAGHandler getMagHandler() throws RemoteException {
            // The magnetic reader permission is checked once, when the handler is requested.
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.MagReader");
            // Every method passes straight through to MagCardApi. MagRead_Api fills the two output
            // buffers the caller supplies.
            return new MAGHandler.Stub() {

                @Override
                public int MagSwiped_Api() throws RemoteException {
                    return MagCardApi.MagSwiped_Api();
                }

                @Override
                public int MagSetCheckLrc_Api(boolean bCheck) throws RemoteException {
                    return MagCardApi.MagSetCheckLrc_Api(bCheck);
                }

                @Override
                public void MagReset_Api() throws RemoteException {
                    MagCardApi.MagReset_Api();
                }

                @Override
                public int MagRead_Api(byte[] out1, byte[] out2) throws RemoteException {
                    return MagCardApi.MagRead_Api(out1, out2);
                }

                @Override
                public int MagOpen_Api() throws RemoteException {
                    return MagCardApi.MagOpen_Api();
                }

                @Override
                public int MagGetTradCode_Api(int Trade) throws RemoteException {
                    return MagCardApi.MagGetTradCode_Api(Trade);
                }

                @Override
                public int MagClose_Api() throws RemoteException {
                    return MagCardApi.MagClose_Api();
                }

                @Override
                public byte[] getTrackData_Api(int Trade) throws RemoteException {
                    return MagCardApi.getTrackData_Api(Trade);
                }
            };
        }

        @Override
        public ICHandler getIcHandler() throws RemoteException {
            // The IC reader permission is checked once, when the handler is requested.
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.ICReader");
            return new ICHandler.Stub() {

                @Override
                public int IccDetect_Api(int Slot) throws RemoteException {
                    return IcApi.IccDetect_Api(Slot);
                }

                @Override
                public int IccDetectOut_Api(int Slot) throws RemoteException {
                    return IcApi.IccDetectOut_Api(Slot);
                }

                @Override
                public int IccInit_Api(int Slot, int Vol, byte[] Atr, byte[] AtrLen) throws RemoteException {
                    return IcApi.IccInit_Api(Slot, Vol, Atr, AtrLen);
                }

                @Override
                public void IccPowerOff_Api(int Slot) throws RemoteException {
                    IcApi.IccPowerOff_Api(Slot);
                }

                // Works like the contactless Apdu exchange above, with the slot added. A null apdu
                // is logged to the API log before returning.
                @Override
                public void IccIsoCommand_Api(int slot, Apdu apdu) throws RemoteException {
                    if(apdu == null){
                        // The logged message says that the Apdu object passed in is empty.
                        com.melmerio.utils.Log.writeApiLog("=====IccIsoCommand_Api 传入对象Apdu为空=====");
                        return;
                    }

                    ApduSend ApduIn = new ApduSend();
                    ApduResp ApduOut = new ApduResp();
                    ApduIn.Command = apdu.Command;
                    ApduIn.Lc = apdu.Lc;
                    ApduIn.DataIn = apdu.DataIn;
                    ApduIn.Le = apdu.Le;
                    ApduIn.EnableCancel = apdu.EnableCancel;
                   // As in the contactless form, the int result of IcApi is dropped. The caller
                   // learns the outcome from readCardDataOk and the status bytes copied back into
                   // apdu.
                   IcApi.IccIsoCommand_Api(slot, ApduIn, ApduOut);

                    apdu.readCardDataOk = ApduOut.readCardDataOk;
                    apdu.lenOut = ApduOut.lenOut;
                    apdu.dataOut = ApduOut.dataOut;
                    apdu.sWA = ApduOut.sWA;
                    apdu.sWB = ApduOut.sWB;
                }

                @Override
                public int IccGetCardType_Api() throws RemoteException {
                    return IcApi.IccGetCardType_Api();
                }

                // Each memory card method packs the card number and card type into a fresh
                // MemCardInfo, because IcApi takes that struct rather than two bytes.
                @Override
                public int MemIccPowerOff_Api(byte CardNo, byte type) throws RemoteException {
                    MemCardInfo memCardInfo = new MemCardInfo();
                    memCardInfo.setCardNo(CardNo);
                    memCardInfo.setCardType(type);
                    return IcApi.MemIccPowerOff_Api(memCardInfo);
                }

                @Override
                public int MemIccPowerOn_Api(byte CardNo, byte type) throws RemoteException {
                    MemCardInfo memCardInfo = new MemCardInfo();
                    memCardInfo.setCardNo(CardNo);
                    memCardInfo.setCardType(type);
                    return IcApi.MemIccPowerOn_Api(memCardInfo);
                }

                // The caller's outbuffer and LeftCount are put into a MemCardOut before the call.
                // Only IcApi's return code comes back; the MemCardOut length is not copied out
                // here.
                @Override
                public int MemIccCheck_Api(byte CardNo, byte type, int WordCnt, byte[] outbuffer, int LeftCount) throws RemoteException {
                    MemCardInfo memCardInfo = new MemCardInfo();
                    MemCardOut memCardOut = new MemCardOut();
                    memCardInfo.setCardNo(CardNo);
                    memCardInfo.setCardType(type);
                    memCardOut.setOutBufHex(outbuffer);
                    memCardOut.setOutLen(LeftCount);
                    return IcApi.MemIccCheck_Api(memCardInfo, WordCnt, memCardOut);
                }

                // Reads through a MemCardOut primed with the caller's buffer and length, then
                // copies the produced bytes back into outbuffer. The return is an error code or
                // the byte count.
                @Override
                public int MemIccReadData_Api(byte CardNo, byte type, int offsetIn, int datalen, byte[] outbuffer, int punOutLen) throws RemoteException {
                    MemCardInfo memCardInfo = new MemCardInfo();
                    MemCardOut memCardOut = new MemCardOut();
                    memCardInfo.setCardNo(CardNo);
                    memCardInfo.setCardType(type);
                    memCardOut.setOutBufHex(outbuffer);
                    memCardOut.setOutLen(punOutLen);
                    // ret matters only for the check below; any value other than 1 is treated as
                    // success.
                    int ret = IcApi.MemIccReadData_Api(memCardInfo, offsetIn, datalen, memCardOut);
                    // Copies getOutLen() bytes of the struct's buffer into outbuffer. The caller's
                    // array must be at least that long.
                    ByteUtils.memcpy(outbuffer, memCardOut.getOutBufHex(), memCardOut.getOutLen());
                    // A return of 1 from IcApi becomes -0xff, which is -255. Otherwise the output
                    // length is returned, for example 16 after a 16-byte read.
                    if (ret == 1)
                        return -0xff;
                    else
                        return memCardOut.OutLen;
                }

                // Same packing as the read path, but the data to write comes from inbuffer, and
                // IcApi's return code is passed through without the output copy.
                @Override
                public int MemIccWriteData_Api(byte CardNo, byte type, byte[] inbuffer, int offsetIn, int datalen, byte[] outbuffer, int punOutLen) throws RemoteException {
                    MemCardInfo memCardInfo = new MemCardInfo();
                    MemCardOut memCardOut = new MemCardOut();
                    memCardInfo.setCardNo(CardNo);
                    memCardInfo.setCardType(type);
                    memCardOut.setOutBufHex(outbuffer);
                    memCardOut.setOutLen(punOutLen);
                    return IcApi.MemIccWriteData_Api(memCardInfo, inbuffer, offsetIn, datalen, memCardOut);
                }

                // mode goes into setCheckOrModify, and the old and new passwords go into a
                // MemCardPwd. Cont and ContLen become the output struct.
                @Override
                public int MemIccPwdProc_Api(byte CardNo, byte type, int mode, byte[] OldPwd, byte[] pNewPwd, byte[] Cont, int ContLen) throws RemoteException {
                    MemCardInfo memCardInfo = new MemCardInfo();
                    MemCardPwd memCardPwd = new MemCardPwd();
                    MemCardOut memCardOut = new MemCardOut();
                    memCardInfo.setCardNo(CardNo);
                    memCardInfo.setCardType(type);
                    memCardPwd.setCheckOrModify(mode);
                    memCardPwd.setNewPwd(pNewPwd);
                    memCardPwd.setOldPwd(OldPwd);
                    memCardOut.setOutBufHex(Cont);
                    memCardOut.setOutLen(ContLen);
                    return IcApi.MemIccPwdProc_Api(memCardInfo, memCardPwd, memCardOut);
                }

                // cnt is the output buffer and len its length. No card number or type is passed
                // for this call.
                @Override
                public int Mem4442IccGetPwdCount_Api(byte[] cnt, int len) throws RemoteException {
                    MemCardOut memCardOut = new MemCardOut();
                    memCardOut.setOutBufHex(cnt);
                    memCardOut.setOutLen(len);
                    return IcApi.Mem4442IccGetPwdCount_Api(memCardOut);
                }

                // The result of IcApi is returned unchanged.
                @Override
                public int IcCardSetAutoResp(int Slot,int Type) throws RemoteException{
                    int ret =IcApi.IcCardSetAutoResp(Slot,Type);
                    return ret;
                }

                @Override
                public int samSetPpsSupport_Api(int port, boolean support) throws RemoteException {
                    return IcApi.samSetPpsSupport_Api(port, support);
                }


                // IcInit_Api, IcOpen_Api, IcPowerOn and IcSetSpeed_Api return 0 without calling
                // IcApi and without touching their arguments.
                @Override
                public int IcInit_Api(int Slot, int VccCfg){
                    return  0;
                }


                @Override
                public int IcOpen_Api(int Slot) {
                    return  0;
                }


                @Override
                public int IcPowerOn(int Slot, byte[] out) {
                    return  0;
                }

                @Override
                public int IcSetSpeed_Api(int slot, int speed) {
                    return  0;
                }
            };
        }

        // No permission check runs for the communication handler.
        @Override
        public CommHandler getCommHandler() throws RemoteException {

            // Adapter created on each getCommHandler call. It forwards every Ethernet result to
            // the service field mOperSer. Each Ethernet method below stores its caller's listener
            // in mOperSer before starting, so a result goes to whichever listener was stored last,
            // even when another stub started the operation.
            CommApi.IEthernetOper mOpter = new CommApi.IEthernetOper() {

                @Override
                public void EthernetSaveStaticConfigResult(int resutl) {
                    try {
                        mOperSer.EthernetSaveStaticConfigResult(resutl);
                    } catch (RemoteException e) {
                        com.melmerio.utils.Log.writeApiLog(e);
                    }
                }

                @Override
                public void EthernetSaveDhcpConfigResult(int result) {
                    try {
                        mOperSer.EthernetSaveDhcpConfigResult(result);
                    } catch (RemoteException e) {
                        com.melmerio.utils.Log.writeApiLog(e);
                    }

                }

                @Override
                public void EthernetOpenResult(int result) {
                    try {
                        mOperSer.EthernetOpenResult(result);
                    } catch (RemoteException e) {
                        com.melmerio.utils.Log.writeApiLog(e);
                    }

                }

                @Override
                public void EthernetCloseResult(int result) {
                    try {
                        mOperSer.EthernetCloseResult(result);
                    } catch (RemoteException e) {
                        com.melmerio.utils.Log.writeApiLog(e);
                    }

                }

                // Converts the internal IpConfiguration into the parcelable VsIpConfiguration. DNS
                // servers, gateway, proxy and address are copied as they are.
                @Override
                public void EthernetGetIpConfigResult(IpConfiguration arg0) {
                    try {
                        VsIpConfiguration mVsIpConfiguration = null;
                        // A null configuration is passed on to the listener as null rather than as
                        // an empty VsIpConfiguration.
                        if (arg0 != null) {
                            mVsIpConfiguration = new VsIpConfiguration();
                            mVsIpConfiguration.setDnsServers(arg0.getDnsServers());
                            mVsIpConfiguration.setGateway(arg0.getGateway());
                            mVsIpConfiguration.setHttpProxy(arg0.getHttpProxy());
                            mVsIpConfiguration.setIpAddress(arg0.getIpAddress());
                            // Both enums are mapped by constant name through valueOf. Every
                            // constant name in the internal enums must also exist in the
                            // VsIpConfiguration enums, or valueOf throws IllegalArgumentException.
                            mVsIpConfiguration.setIpAssignment(com.melmerio.appsdk.api.struct.VsIpConfiguration.IpAssignment.valueOf(arg0.getIpAssignment().name()));
                            mVsIpConfiguration.setProxySettings(com.melmerio.appsdk.api.struct.VsIpConfiguration.ProxySettings.valueOf(arg0.getProxySettings().name()));
                        }

                        // mOperSer is read when the result arrives, not when the request was made.
                        mOperSer.EthernetGetIpConfigResult(mVsIpConfiguration);
                    } catch (RemoteException e) {
                        com.melmerio.utils.Log.writeApiLog(e);
                    }
                }
            };

            return new CommHandler.Stub() {

                // The APN result is forwarded to apnOperSer through an inline adapter. That
                // adapter is separate from the Ethernet adapter above and does not use mOperSer.
                @Override
                public void addApn(ContentValues arg1, final IAPNOperSer apnOperSer)
                        throws RemoteException {
                    CommApi.addApn(getApplicationContext(), arg1,
                            new CommApi.IAPNOper() {

                                @Override
                                public void setDefaultAPNResult(boolean arg0) {
                                    try {
                                        // A null apnOperSer is allowed; the result is then
                                        // dropped. A RemoteException from the client is logged.
                                        if (apnOperSer != null)
                                            apnOperSer.setDefaultAPNResult(arg0);
                                    } catch (RemoteException e) {
                                        com.melmerio.utils.Log.writeApiLog(e);
                                    }
                                }
                            });
                }



                @Override
                public void openGPRS(boolean flag) throws RemoteException {
                    CommApi.openGPRS(getApplicationContext(), flag);
                }

                // Each Ethernet method follows the same order: store the caller's listener first,
                // then start the CommApi operation with the shared adapter. If the order were
                // reversed, an early result could reach the previous listener.
                @Override
                public void EthernetOpen(IEthernetOperSer mEthernetOperSer)
                        throws RemoteException {
                    // mOperSer is a plain field with no synchronization, so two clients calling at
                    // once race on it.
                    mOperSer = mEthernetOperSer;
                    CommApi.EthernetOpen(getApplicationContext(), mOpter);
                }

                @Override
                public void EthernetClose(IEthernetOperSer mEthernetOperSer)
                        throws RemoteException {
                    mOperSer = mEthernetOperSer;
                    CommApi.EthernetClose(getApplicationContext(), mOpter);
                }

                @Override
                public void EthernetGetIpConfig(
                        IEthernetOperSer mEthernetOperSer) throws RemoteException {
                    mOperSer = mEthernetOperSer;
                    CommApi.EthernetGetIpConfig(getApplicationContext(), mOpter);
                }

                @Override
                public void EthernetSaveDhcpConfig(
                        IEthernetOperSer mEthernetOperSer) throws RemoteException {
                    mOperSer = mEthernetOperSer;
                    CommApi
                            .EthernetSaveDhcpConfig(getApplicationContext(), mOpter);
                }

                // The static IP settings go through as strings, with the prefix length as a string
                // as well. They are not checked here.
                @Override
                public void EthernetSaveStaticConfig(
                        IEthernetOperSer mEthernetOperSer, String StrIP,
                        String StrPrefixLength, String StrGateWay, String StrDNS)
                        throws RemoteException {
                    mOperSer = mEthernetOperSer;
                    CommApi.EthernetSaveStaticConfig(getApplicationContext(),
                            mOpter, StrIP, StrPrefixLength, StrGateWay, StrDNS);
                }
            };
        }

        @Override
        public LcdHandler getLcdHandler() throws RemoteException {
            // The permission named Led covers the whole handler, including LCD text and bitmap
            // output as well as the LED methods.
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.Led");
            return new LcdHandler.Stub() {
                @Override
                public int showTextOnScreen(String textToShow, int x, int y) throws RemoteException {
                    return LcdApi.showTextOnScreen(textToShow, x, y);
                }

                @Override
                public int showBitmapOnScreen(Bitmap bitmap) throws RemoteException {
                    return LcdApi.showBitmapOnScreen(bitmap);
                }

                @Override
                public void setFont(int size, int dir) throws RemoteException {
                    LcdApi.setFont(size, dir);
                }

                @Override
                public int showBitmapOnColorScreen(Bitmap bitmap) throws RemoteException {
                    return LcdApi.showBitmapOnColorScreen(bitmap);
                }

                @Override
                public boolean Led_GetStatus_Api(int index) throws RemoteException {
                    return LcdApi.Led_GetStatus_Api(index);
                }

                @Override
                public int LedOper_Api(int index, int OperType) throws RemoteException {
                    return LcdApi.LedOper_Api(index, OperType);
                }

                @Override
                public int LedLightOn_Api(int index) throws RemoteException {
                    return LcdApi.LedLightOn_Api(index);
                }

                @Override
                public int LedLightOff_Api(int index) throws RemoteException {
                    return LcdApi.LedLightOff_Api(index);
                }
            };
        }


        @Override
        public PedHandler getPedHandler() throws RemoteException {
            // The PIN pad permission is checked once, when the handler is requested. It covers key
            // writing, cryptography and the PIN entry screens.
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.Pinpad");
            return new PedHandler.Stub() {
                // Each key press from PedApi is forwarded as a byte array. A RemoteException is
                // printed to the stack trace rather than the API log, and the callback is used
                // without a null check.
                @Override
                public void setPinpadKeycallback(final IPinPadCallback callback) {
                    PedApi.setPinpadKeycallback(new PedApi.PinpadKeyCallback() {
                        @Override
                        public void onKeydown(byte[] bytesr) {
                            try {
                                callback.onKeydown(bytesr);
                            } catch (RemoteException e) {
                                // The failure is swallowed, so PedApi keeps sending later key
                                // presses to the same callback.
                                e.printStackTrace();
                            }                    }
                    });
                }

                // KeyId is narrowed to short. Values above 32767 wrap; for example 70000 becomes
                // 4464.
                @Override
                public int pedCalcBigData(int KeyId, byte Direct, int InputLen, byte[] InBuf, byte padtype, byte[] InBuf1) throws RemoteException {
                    return PedApi.pedCalcBigData((short) KeyId, Direct, InputLen, InBuf,  padtype, InBuf1);
                }

                @Override
                public int pedBigDataMultiModeCalcSym(int KeyId, byte Direct, byte usage, byte[] IVBuf, int InputLen, byte[] InBuf, byte padtype, byte[] OutBuf) throws RemoteException {
                    // KeyId and InputLen are both narrowed to short, with the same wrapping as
                    // above.
                    return PedApi.pedCalcBigDataMultiModeCalc((short) KeyId, Direct, usage, IVBuf, (short) InputLen, InBuf, padtype, OutBuf);
                }

                @Override
                public int Tr31SaveAesTik(int nKeyID, int kcv, int usage, int entrystyle, byte[] inputOptionBag, byte[] tr31Key, int len) throws RemoteException {
                    return PedApi.Tr31SaveAesTik(nKeyID,kcv,usage, entrystyle, inputOptionBag, tr31Key, len);
                }

                // PIN entry runs with the service as context. The outcome goes to the callback,
                // and the int returned here comes from PinGetPwd.
                @Override
                public int pedGetAesINPinBlockEx_(String cardNo, int KeyId, String amount, int type, byte[] InBuf, int bufLen, IGetPinResultListenner callback) throws RemoteException {
                    return PinGetPwd.GetAesPinBlockEx(SdkApiServices.this, cardNo, KeyId, amount, type,InBuf,bufLen, callback);
                }

                @Override
                public int pedWriteAesKeyEx(int KeyId, int KeyType, int KeyLen, int kcvLen, int type, byte[] Stream, int KeyLen1, byte[] InBuf, int retKeyId,int nKEKId,byte[] tr31InBag) throws RemoteException {
                    return PedApi.pedWriteAesKeyEx(KeyId, KeyType, KeyLen, kcvLen, type, Stream, KeyLen1, InBuf, retKeyId, nKEKId,tr31InBag);
                }

                // KeyId is narrowed to short, and type and bufLen to byte. A bufLen of 200 reaches
                // PedApi as -56, so lengths above 127 wrap.
                @Override
                public int pedGetAesPinBlockEx(int KeyId, int type, String cardNo, byte[] InBuf, int bufLen, byte[] InBuf1) throws RemoteException {
                    return PedApi.pedGetAesPinBlockEx((short) KeyId, (byte) type, cardNo, InBuf, (byte) bufLen, InBuf1);
                }

                @Override
                public int pedGetAesMac(int KeyId, int macType, byte[] InBuf, int bufLen, byte[] InBuf1) throws RemoteException {
                    // bufLen is narrowed to byte here too, while KeyId and macType stay int.
                    return PedApi.pedGetAesMac(KeyId, macType, InBuf, (byte) bufLen, InBuf1);
                }

                @Override
                public int pedCalcAes(int KeyId, int Direct, byte[] InBuf, byte[] IVBuf, int bufLen, byte[] OutBuf) throws RemoteException {
                    return PedApi.pedCalcAes(KeyId, Direct, InBuf,IVBuf, bufLen, OutBuf);
                }

                @Override
                public int CertVerify_Api(byte[] InBuf, byte[] OutBuf){
                    return PedApi.CertVerify_Api(InBuf,OutBuf);
                }

                @Override
                public int PedTr31Save(int keyId, int kcv, int entryStyle, byte[] inByte) throws RemoteException {
                    return PedApi.PedTr31Save(keyId,kcv,entryStyle,inByte);

                }

                // Uses the inputOnlinePin overload that takes an extra buffer. Unlike
                // PEDGetPwd_Api below, it does not reset the PinTools algorithm type first.
                @Override
                public int PEDGetPwdIV_Api(String cardNo, byte[] amount, int WaitSec, byte[] prompt, byte[] Buf, int KeyId, int len, IGetPinResultListenner callback ) throws RemoteException {
                    return  PinGetPwd.inputOnlinePin(SdkApiServices.this, cardNo, amount, WaitSec, prompt, Buf,KeyId,len,callback);
                }

                // Returns 0 whatever startA60Pin does. The PIN result reaches the client only
                // through the callback.
                @Override
                public int PEDGetA60Pwd_Api(String cardNo,String amount, byte[] keyId, int WaitSec,  int len, IGetA60PinResultListenner callback) throws RemoteException {
                    PinTools.startA60Pin(SdkApiServices.this, cardNo, amount,keyId,WaitSec,len, callback);
                    return 0;
                }

                // SibsImportDukpt_Api below calls a seven-argument overload that also passes the
                // two KCV buffers. This one passes only the five common arguments.
                @Override
                public int SibsImportDukpt(byte[] MKeyStream, String KSNbuf, String keyIndex, byte[] KCVbuf, int len) throws RemoteException {
                    return  PedApi.SibsImportDukpt(MKeyStream,KSNbuf,keyIndex,KCVbuf,len);
                }
                
                @Override
                public int SibsImportDukpt_Api(byte[] MKeyStream, String KSNbuf, String keyIndex, byte[] KCVbuf, int len, byte[] mkeyKcv, byte[] mackeyKcv) throws RemoteException {
                    return  PedApi.SibsImportDukpt(MKeyStream,KSNbuf,keyIndex,KCVbuf,len,mkeyKcv,mackeyKcv);
                }



                @Override
                public int PEDMACIV_Api(int KeyId, byte[] data, int len,  byte[] retmac, int ivLen, byte[] iv, int macType){
                    return PedApi.PEDMACIV_Api(KeyId,data,len,retmac,ivLen,iv,macType);
                }

                @Override
                public int PedWriteWorkKeyCBC_Api(int keyType, int KeyId, byte[] key, int keyLen, byte[] kcv, int kcvLen){
                    return PedApi.PedWriteWorkKeyCBC_Api(keyType,KeyId,key,keyLen,kcv,kcvLen);
                }
                
                @Override
                public int SaveTr31Wkey(int nKeyID, int kcv, int decKeyId, int keyType, byte[] inputOptionBag, int len){
                    return PedApi.SaveTr31Wkey(nKeyID,kcv,decKeyId,keyType,inputOptionBag,len);
                }


                // The key type and index go straight through; the boolean is PedApi's answer.
                @Override
                public boolean isKeyExist_Api(int KeyType, int KeyIdx) throws RemoteException {
                    return PedApi.isKeyExist(KeyType,KeyIdx);
                }

                @Override
                public int PedSelectPlace_Api(String flag) throws RemoteException {
                    return PedApi.PedSelectPlace_Api(flag);
                }

                // Erases everything and turns PedApi's int result into a boolean: 0 means true and
                // any other code means false.
                @Override
                public boolean PedEraseAll_Api() throws RemoteException {
                    if(PedApi.PedErase() == 0){
                        return true;
                    }else {
                        return false;
                    }
                }

                // This overload of PedErase already returns a boolean, which is passed on
                // unchanged.
                @Override
                public boolean PedErase_Api(int index,int usage) throws RemoteException {
                    return PedApi.PedErase(index,usage);
                }

                @Override
                public int PEDWriteWKey_Api(int index, int mode, int usage, byte[] key) throws RemoteException {
                    return PedApi.PEDWriteWKey_Api(index,mode,usage,key);
                }

                @Override
                public int PEDWriteMKey_Api(int index, int usage, byte[] key) throws RemoteException {
                    return PedApi.PEDWriteMKey_Api(index,usage,key);
                }

                @Override
                public int PEDWriteKey_Api (int MKeyIdx, int MKeyType,byte[] MKeyStream,int wKeyIdx,int wKeyType,byte[]nkcv) throws RemoteException{
                    return  PedApi.PEDWriteKey_Api (MKeyIdx,MKeyType,MKeyStream,wKeyIdx,wKeyType,nkcv);
                }
                @Override
                public int PEDWriteIcBcKey_Api (byte[] MKeyStream,int mode, int wKeyIdx,int wKeyType,int len,int pinKeyIdx,byte[] pinKCV) throws RemoteException{
                    return  PedApi.PEDWriteIcBcKey_Api(MKeyStream,mode,wKeyIdx,wKeyType,len,pinKeyIdx,pinKCV);
                }

                @Override
                public int PEDWrite21Key_Api(int key, byte[] PinParam) throws RemoteException {
                    return PedApi.PEDWrite21Key_Api(key, PinParam);
                }

                @Override
                public int PEDSnMacOnly_Api(byte[] KeyStrem, int KeyLen, byte[] OutBuf,int len) throws RemoteException {
               
                    return PedApi.PEDSnMacOnly_Api(KeyStrem, KeyLen, OutBuf,len);
                }

                @Override
                public void PEDSetKeyType_Api(int KeyType) throws RemoteException {
                    PedApi.PEDSetKeyType_Api(KeyType);
                }

                @Override
                public int PEDSetHdSoft_Api(int mode) throws RemoteException{
                    return PedApi.PEDSetHdSoft_Api(mode);
                }

                @Override
                public int PEDSavePinPadSn_Api(byte[] n) throws RemoteException{
                    return PedApi.PEDSavePinPadSn_Api(n);
                }

                @Override
                public int PEDReadPinPadSn_Api(byte[] n) throws RemoteException{
                    return PedApi.PEDReadPinPadSn_Api(n);
                }

                // The only PED method here that catches exceptions. Any Exception, including
                // runtime ones, is logged and the method returns -1. A successful call returns
                // PedApi's own result.
                @Override
                public int PEDMac_Api(int MKeyType,int MKeyIdx,byte[] Input,int InputLen,byte[] OutBuf,int Algorithm) throws RemoteException{
                    int ret = -1;
                    // ret starts at -1, so a throw before assignment leaves -1 as the reported
                    // error.
                    try {
                        ret = PedApi.PEDMac_Api(MKeyType,MKeyIdx,Input,InputLen,OutBuf,Algorithm);
                    } catch (Exception e) {
                        com.melmerio.utils.Log.writeApiLog(e);
                    }
                    return ret;
                }

                @Override
                public String PEDGetLastError_Api() throws RemoteException{
                    return PedApi.PEDGetLastError_Api();
                }

                @Override
                public int PEDDes_Api(int nKeyID,int KeyMode,int Direct,byte[] InputBuf,int InLen,byte[] OutputBuf) throws RemoteException {
                    return  PedApi.PEDDes_Api(nKeyID,KeyMode,Direct,InputBuf,InLen,OutputBuf);
                }

                @Override
                public int PEDDesCBC_Api(int nKeyID,int saveMode,int Direct,byte[] InputBuf,int InLen,byte[] IVBuf,int OutLen,byte[] OutputBuf) throws RemoteException {
                    return PedApi.PEDDesCBC_Api(nKeyID,saveMode,Direct,InputBuf,InLen,IVBuf,OutLen,OutputBuf);
                }

                // Calls EDPPSetDesSmHdSoft_Api, whose name differs from this method's.
                @Override
                public int PEDSetDesSmHdSoft_Api(int hardOrSoft, int mode) throws RemoteException {
                    return PedApi.EDPPSetDesSmHdSoft_Api(hardOrSoft, mode);
                }
                
                // Uses the five-argument PEDWriteIcBcKey_Api overload, which takes no PIN key
                // index or KCV.
                @Override
                public int PEDWriteIcBcKeyWithType_Api(byte[] MKeyStream,int mode, int wKeyIdx,int wKeyType,int len) throws RemoteException{
                    return  PedApi.PEDWriteIcBcKey_Api(MKeyStream,mode,wKeyIdx,wKeyType,len);
                }

                @Override
                public int PEDGetHdSoft_Api() throws RemoteException{
                    return PedApi.getgHdOrSoft();
                }

                // Online PIN entry with the service as context. The result goes to the callback,
                // and the int comes from PinGetPwd.
                @Override
                public int PEDGetPwd_Api(String cardNo, byte[] amount, int WaitSec, byte[] prompt, int KeyId, int len, IGetPinResultListenner callback ) throws RemoteException {
                    // Resets the PinTools algorithm type to 0 before every call, so a type set by
                    // another path does not carry into this entry.
                    PinTools.setAlgorithmType(0);
                    return  PinGetPwd.inputOnlinePin(SdkApiServices.this, cardNo, amount, WaitSec,prompt,KeyId,len,callback);
                }

                // Offline PIN entry takes no key index or length. The result goes to the callback.
                @Override
                public int PEDGetExpress_Api(String cardNo, byte[] amount, int WaitSec, IGetPinResultListenner callback ) throws RemoteException {
                    return  PinGetPwd.inputOfflinePin(SdkApiServices.this, cardNo, amount, WaitSec,callback);
                }

                // Cancels the online PIN entry and always returns 0, whatever the state of the
                // entry.
                @Override
                public int PEDStopPin() throws RemoteException {
                    PinGetPwd.cancleOnlinePin();
                    return 0;
                }
                @Override
                public void setPinBoardStyle(int type) throws RemoteException {
                    PinGetPwd.setPinBoardStyle(type);
                }

                @Override
                public void setDispAmt(String amt) throws RemoteException {
                    PinGetPwd.setAmtStr(amt);
                }

                // DUKPT PIN entry. KsnInOut is a shared buffer that PinGetPwd may update, and the
                // outcome goes to listener1.
                @Override
                public int PEDGetDukpt_Api(String cardNo, byte[] amount, int WaitSec, byte[] KsnInOut,int KeyIdx,int len, IGetDukptPinListener listener1) throws RemoteException{
                    return  PinGetPwd.getDukptPin(SdkApiServices.this, cardNo, amount, WaitSec,KsnInOut,KeyIdx, len,listener1);
                }

                // All parameters are already bytes or byte arrays and go through unchanged.
                @Override
                public int PedDukptWriteTIK_Api( byte KeyIdx, byte srcKeyIdx, byte KeyLen, byte[] Stream, byte[] InBuf, byte KeyType, byte[] KSNData) throws RemoteException{
                    return PedApi.PedDukptWriteTIK_Api(KeyIdx,srcKeyIdx,KeyLen,Stream,InBuf,KeyType,KSNData);
                }

                @Override
                public int PedCalcDESDukpt_Api (byte KeyIdx, byte Direct, byte[] KsnInOut, byte[] InBuf, byte len, byte[] IVBuf, byte[] OutBuf) throws RemoteException{
                    return PedApi.PedCalcDESDukpt_Api(KeyIdx,Direct, KsnInOut, InBuf, len, IVBuf, OutBuf);
                }

                @Override
                public int PedGetDukptKSN_Api(byte mkIndx, byte[] ksn) throws RemoteException{
                    return  PedApi.PedGetDukptKSN_Api(mkIndx,ksn);
                }

                @Override
                public int PedDukptIncreaseKsn_Api (byte KeyIdx) throws RemoteException {
                    return PedApi.PedDukptIncreaseKsn_Api(KeyIdx);
                }

                // KsnLen is narrowed to short. The other byte parameters pass unchanged.
                @Override
                public int PedGetMacDukpt_Api(byte KeyIdx, byte usage, byte[] KsnInOut, int KsnLen,byte[] InBuf, byte[] IVBuf, byte IVLen) throws RemoteException{
                    return PedApi.PedGetMacDukpt_Api( KeyIdx,  usage,  KsnInOut,  (short) KsnLen, InBuf, IVBuf,  IVLen);
                }

                @Override
                public int getPinDukptEx_Api(byte pinBlockType, byte KeyIdx, String cardNo, String data, byte[] Ksn, byte[] pBlock) throws RemoteException{
                    return PedApi.getPinDukptEx_Api(pinBlockType, KeyIdx, cardNo, data, Ksn, pBlock);

                }


                // The two deprecated RSA methods still forward to PedApi. writeRSAKeyEx_Api and
                // calcRSAEx_Api below take a key id and mode instead of a flag.
                @Override
                @Deprecated
                public int writeRSAKey_Api(byte flag,byte[] keyStream) throws RemoteException{
                    return PedApi.writeRSAKey_Api(flag,keyStream);
                }

                @Override
                @Deprecated
                public int calcRSA_Api(byte flag,byte[] in,byte[] out,byte[] pnLen) throws RemoteException{
                    return PedApi.calcRSA_Api(flag,in,out,pnLen);
                }

                @Override
                public void setCardNo(String cardNo) throws RemoteException{
                    PinGetPwd.setCardNo(cardNo);
                }

                // Key id, mode and buffers pass through; outBuf and tds are output arrays filled
                // by PedApi.
                @Override
                public int writeRSAKeyEx_Api(int keyid, int mode, byte[] inputBuf, int len,  byte[] outBuf,  byte[] tds) throws RemoteException{
                    return PedApi.writeRSAKeyEx_Api(keyid,mode,inputBuf,len, outBuf,tds);
                }

                @Override
                public int calcRSAEx_Api(int keyid, int mode, byte[] modBuf, byte[] inputBuf, byte[] outBuf) throws RemoteException{
                    return PedApi.calcRSAEx_Api(keyid,mode,modBuf,inputBuf,outBuf);
                }

                // From here to setPinBoardSetting, each setter passes one appearance value for the
                // PIN board to PinTools and returns nothing. Colors and fonts are strings and
                // sizes are floats, in whatever form PinTools accepts.
                @Override
                public void setTitleBackGroundColor(String backGroundColor) throws RemoteException{
                    PinTools.setTitleBackGroundColor(backGroundColor);
                }

                @Override
                public void setAmountSize(float textSize) throws RemoteException{
                    PinTools.setAmountSize(textSize);
                }

                @Override
                public void setAmountColor(String textColor) throws RemoteException{
                    PinTools.setAmountColor(textColor);
                }

                @Override
                public void setAmountFont(String textFond) throws RemoteException{
                    PinTools.setAmountFont(textFond);
                }

                @Override
                public void setTextSize(float textSize) throws RemoteException{
                    PinTools.setTextSize(textSize);
                }

                @Override
                public void setTextColor(String textColor) throws RemoteException{
                    PinTools.setTextColor(textColor);
                }

                @Override
                public void setTextFont(String textFond) throws RemoteException{
                    PinTools.setTextFont(textFond);
                }

                @Override
                public void setNumSize(float textSize) throws RemoteException{
                    PinTools.setNumSize(textSize);
                }

                @Override
                public void setNumColor(String textColor) throws RemoteException{
                    PinTools.setNumColor(textColor);
                }

                @Override
                public void setNumFont(String textFond) throws RemoteException{
                    PinTools.setNumFont(textFond);
                }

                @Override
                public void setBottomTextSize(float textSize) throws RemoteException{
                    PinTools.setBottomTextSize(textSize);
                }

                @Override
                public void setBottomTextColor(String textColor) throws RemoteException{
                    PinTools.setBottomTextColor(textColor);
                }

                @Override
                public void setBottomFont(String textFond) throws RemoteException{
                    PinTools.setBottomFont(textFond);
                }

                @Override
                public void setPinBoardFixed(boolean isFullPageMode) throws RemoteException{
                    PinTools.setPinBoardFixed(isFullPageMode);
                }

                // The button texts go to PinTools.setBtnTextArray as the array the client sent.
                @Override
                public void setBottomBtnText(String[] text) throws RemoteException{
                    PinTools.setBtnTextArray(text);
                }

                @Override
                public void setStatusbarHide(boolean isHide) throws RemoteException{
                    PinTools.setStatusbarHide(isHide);
                }

                @Override
                public void setStatusbarColor(String sbColor) throws RemoteException{
                    PinTools.setStatusbarColor(sbColor);
                }

                @Override
                public void setPinBoardMsg(Bundle msg) throws RemoteException{
                    PinTools.setPinBoardMsg(msg);
                }

                @Override
                public void setPinBoardSetting(Bundle mined) throws RemoteException{
                    PinTools.setPinBoardSetting(mined);
                }

                // The RSA key pair methods take an extra blockLockFlag that passes through
                // unchanged.
                @Override
                public int getRSAKeyPair_Api(int keyid, int blockLockFlag, int mode, byte[] keyData) throws RemoteException{
                    return PedApi.getRSAKeyPair_Api( keyid,  blockLockFlag,  mode,  keyData);
                }

                @Override
                public int calcRSAPub_Api(int keyid, int blockLockFlag, int mode, byte[] data, byte[] lenAndData) throws RemoteException{
                    return  PedApi.calcRSAPub_Api( keyid,  blockLockFlag,  mode,  data, lenAndData);
                }

                @Override
                public int calcRSAPri_Api(int keyid, int blockLockFlag, int mode, byte[] data, byte[] lenAndData) throws RemoteException{
                    return PedApi.calcRSAPri_Api( keyid,  blockLockFlag,  mode,  data, lenAndData);
                }

                @Override
                public int writeDerivedKey(int keyid, int usage, byte[] key, int kcvLen) throws RemoteException{
                    return PedApi.writeDerivedKey(keyid,usage,key,kcvLen );
                }


                @Override
                public int PEDBigDataMac_Api(int keyid, int macType, byte[] data, int dataLen, byte[] ivBuf, int mode) throws RemoteException{
                    return  PedApi.PEDBigDataMac_Api( keyid,  macType,  data, dataLen, ivBuf, mode);
                }
                
                
                // Both TR-31 key methods return PedApi's code. pOutTR31Blk and the length arrays
                // are filled by PedApi.
                @Override
                public int KMS_TR31_MwriteKey_Api(int keKeyIndex, int cmpID, byte[] pIpKey, byte[] pOutTR31Blk, byte[] iLen){
                    return  PedApi.KMS_TR31_MwriteKey_Api(keKeyIndex,cmpID,pIpKey,pOutTR31Blk,iLen);
                }

                @Override
                public int KMS_TR31_DukptWriteTIK_Api(int keKeyIndex, int cmpID, int mkIndex, byte[] pIpKey, byte[] pInTR31Blk, byte[] pInKsn, byte[] pInblkLen, int ksnLen){
                    return PedApi.KMS_TR31_DukptWriteTIK_Api(keKeyIndex,cmpID,mkIndex,pIpKey,pInTR31Blk,pInKsn,pInblkLen,ksnLen);
                }
                
                
                @Override
                public int writeAesKey(byte localmkIndex, int type, byte ninputKeyType, int mode, byte kcvflag, byte[] stream, byte keylen, byte packetflag, byte[] kcv) throws RemoteException{
                    return PedApi.writeAesKey(localmkIndex, type, ninputKeyType, mode, kcvflag, stream, keylen, packetflag, kcv);
                }

                @Override
                public int writeAesTik(byte localmkIndex, byte type, byte ninputKeyType, byte[] stream, byte[] ksn, byte keylen, byte packetflag, byte[] kcv ) throws RemoteException{
                    return PedApi.writeAesTik(localmkIndex, type, ninputKeyType, stream, ksn, keylen, packetflag, kcv );
                }

                @Override
                public int getMacAesDukpt(byte tikKeyIndex, int mode, byte usage, byte[] data, byte[] ksndata, byte[] iv ) throws RemoteException {
                    return PedApi.getMacAesDukpt( tikKeyIndex,  mode, usage, data, ksndata, iv );
                }

                @Override
                public int calcAesDukpt(byte mode, byte direct, byte[] keyindex, int keylen, byte[] indata, byte indatalen, byte[] ksn, byte[] outdata) throws RemoteException {
                    return PedApi.calcAesDukpt( mode,  direct, keyindex,  keylen,  indata,  indatalen,  ksn,  outdata);
                }
                
                @Override
                public int getPinAESDukptEx(byte mode, byte getPintype, byte indexin, byte[] cardNo, byte[] amount, byte[] ksnin, byte[] pin) throws RemoteException {
                    return PedApi.getPinAESDukptEx( mode,  getPintype,  indexin,  cardNo,  amount,  ksnin,  pin);

                }
                
                @Override
                public int getAesDukptKsn(byte index, byte[] ksnin) throws RemoteException{
                    return PedApi.getAesDukptKsn(index,ksnin);
                }

                @Override
                public int getKeyPairHdOrSoftg(int blockLock, byte[] modbuffer, byte[] expbuffer)  throws RemoteException {
                    return  PedApi.getKeyPairHdOrSoftg(blockLock, modbuffer, expbuffer);
                }

                @Override
                public int RSAEnAndDe_Api(int keyidx, byte[] inbuffer, byte[] keybuffer, byte[] outbuffer) throws RemoteException {
                    return PedApi.RSAEnAndDe_Api(keyidx, inbuffer, keybuffer, outbuffer );
                }
                
                @Override
               public  int RSASign_Api(byte[] key, byte[] Hash, byte[] Sign) throws RemoteException{
                    return PedApi.RSASign_Api(key,Hash,Sign);
                }

                @Override
                public int RSAVerify_Api(byte[] key, byte[] hash, byte[] signature) throws RemoteException {
                    return PedApi.RSAVerify_Api(key,hash,signature);
                }

                @Override
                public int calAes_Api(int keyIndex, int mode, byte[] pOutputBuf, int outLen, byte[] pInputBuf, int iLen, byte[] pIvBuf) throws RemoteException {
                    return PedApi.calAes_Api(keyIndex, mode, pOutputBuf, outLen, pInputBuf, iLen, pIvBuf);
                }

                // This is handled by KeyBoard.setKeyEnter, not PedApi, and always returns 0.
                @Override
                public int setPinBoardKey_Api(Bundle bundle) throws RemoteException {
                    KeyBoard.setKeyEnter(bundle);
                    return 0;
                }

                @Override
                public int TR31_WriteKey_Api(int in_kek_index, int in_kek_ver, byte[] debug, int key_len) throws RemoteException {
                    return  PedApi.TR31_WriteKey_Api(in_kek_index, in_kek_ver,debug, key_len);
                }

                @Override
                public int pedAESKeySave(int nKeyID, int nKTK, byte[] inputOptionBag) throws RemoteException {
                    return  PedApi.pedAESKeySave(nKeyID, nKTK, inputOptionBag);
                }

                // Same flow as PEDGetDukpt_Api, but through the AES DUKPT entry in PinGetPwd.
                @Override
                public int PEDGetAesDukpt_Api(String cardNo, byte[] amount, int WaitSec, byte[] KsnInOut,int KeyIdx,int len, IGetDukptPinListener listener1) throws RemoteException{
                    return  PinGetPwd.getAesDukptPin(SdkApiServices.this, cardNo, amount, WaitSec,KsnInOut,KeyIdx, len,listener1);
                }

                @Override
                public int TR31Encrypt(int nKekIdx, int nKey2encId, byte[] pIpBuf, byte[] pOpBuf, int opLen, Bundle pUserOpt) throws RemoteException {
                    return PedApi.TR31Encrypt(nKekIdx, nKey2encId, pIpBuf, pOpBuf, opLen, pUserOpt);
                }

                // Returns -1 without calling PedApi, so callers always see a failure code from
                // this method.
                @Override
                public int PedCalcSymDukpt_Api(byte KeyIdx, byte Direct, byte[] KsnInOut, byte[] InBuf, int len, byte mode, byte[] OutBuf) throws RemoteException {
                    return -1;
                }
            };
        }

        @Override
        public PrinterHandler getPrinterHandler() throws RemoteException {
            // The printer permission is checked once, when the handler is requested.
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.Printer");

            // Each method sends the call to mPrinter when a Bluetooth printer is selected and
            // otherwise to PrinterApi. The null check runs at call time, so selecting or releasing
            // a module changes where later calls on an existing stub go.
            PrinterHandler.Stub printerHandlerStub = new PrinterHandler.Stub() {

                @Override
                public void printStartPrint_Api() throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printStartPrint_Api();
                    } else {
                        PrinterApi.printStartPrint_Api();
                    }
                }

                @Override
                public int printSetTextSize_Api(int fontSize) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.printSetTextSize_Api(fontSize);
                    } else {
                        return PrinterApi.printSetTextSize_Api(fontSize);
                    }
                }

                @Override
                public void printSetLineThrough_Api(boolean IsUp) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printSetLineThrough_Api(IsUp);
                    } else {
                        PrinterApi.printSetLineThrough_Api(IsUp);
                    }
                }

                @Override
                public void printSetItalic_Api(float fValue) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printSetItalic_Api(fValue);
                    } else {
                        PrinterApi.printSetItalic_Api(fValue);
                    }
                }

                @Override
                public void printSetGray_Api(int grayLevel) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printSetGray_Api(grayLevel);
                    } else {
                        PrinterApi.printSetGray_Api(grayLevel);
                    }
                }

                @Override
                public void printSetBlodText_Api(boolean isSet) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printSetBlodText_Api(isSet);
                    } else {
                        PrinterApi.printSetBlodText_Api(isSet);
                    }
                }

                @Override
                public void printSetAlign_Api(int align) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printSetAlign_Api(align);
                    } else {
                        PrinterApi.printSetAlign_Api(align);
                    }
                }

                @Override
                public int printQueryStatus_Api() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.printQueryStatus_Api();
                    } else {
                        return PrinterApi.printQueryStatus_Api();
                    }
                }

                @Override
                public int printPaperFeed_Api(int page) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.printPaperFeed_Api(page);
                    } else {
                        return PrinterApi.printPaperFeed_Api(page);
                    }
                }

                @Override
                public int printGetTextSize_Api() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.printGetTextSize_Api();
                    } else {
                        return PrinterApi.printGetTextSize_Api();
                    }
                }

                @Override
                public void printFeedLine_Api(int page) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printFeedLine_Api(page);
                    } else {
                        PrinterApi.printFeedLine_Api(page);
                    }

                }

                @Override
                public int printEnd_Api() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.printEnd_Api();
                    } else {
                        return PrinterApi.printEnd_Api();
                    }
                }

                @Override
                public void printAddText_Api(int xOffset, int align, String text) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printAddText_Api(xOffset, align, text);
                    } else {
                        PrinterApi.printAddText_Api(xOffset, align, text);
                    }
                }

                @Override
                public void printAddQrCode_Api(int yOffset, int align, String qrCode) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printAddQrCode_Api(yOffset, align, qrCode);
                    } else {
                        PrinterApi.printAddQrCode_Api(yOffset, align, qrCode);
                    }
                }

                // This method and the four after it, through isPrinterOpen_Api, always call
                // PrinterApi, even when mPrinter is set.
                @Override
                public void printerAddBarCodes_Api(int height, int align, boolean showTxt, String bmptype, String bartext, int maxline) throws RemoteException {
                    PrinterApi.printAddBarCodes_Api(height, align, showTxt, bmptype, bartext, maxline);
                }

                @Override
                public void printAddQrCodes_Api(int height, String bmptype, int maxline) throws RemoteException {
                    PrinterApi.printAddQrCodes_Api(height, bmptype, maxline);
                }

                @Override
                public int PrnSetQuality_Api(int level) throws RemoteException {
                    return PrinterApi.PrnSetQuality_Api(level);
                }

                @Override
                public void PrnAddFeedLineEx(int line, int uint) throws RemoteException {
                    PrinterApi.PrnAddFeedLineEx(line, uint);
                }

                @Override
                public boolean isPrinterOpen_Api() throws RemoteException {
                    return PrinterApi.isPrinterOpen_Api();
                }

                @Override
                public void printAddImage_Api(int width, int align, int type, byte[] imageBuf) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printAddImage_Api(width, align, type, imageBuf);
                    } else {
                        PrinterApi.printAddImage_Api(width, align, type, imageBuf);
                    }
                }

                @Override
                public void printAddBarCode_Api(int width, int align, int type, boolean e, String text) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printAddBarCode_Api(width, align, type, e, text);
                    } else {
                        PrinterApi.printAddBarCode_Api(width, align, type, e, text);
                    }
                }

                @Override
                public void SetLang_Api(int fontname, int charcode) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.SetLang_Api(fontname, charcode);
                    } else {
                        PrinterApi.SetLang_Api(fontname, charcode);
                    }
                }

                @Override
                public int PrnStr_Api(String straim) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnStr_Api(straim);
                    } else {
                        return PrinterApi.PrnStr_Api(straim);
                    }
                }

                @Override
                public int PrnStep_Api(int dotNum) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnStep_Api(dotNum);
                    } else {
                        return PrinterApi.PrnStep_Api(dotNum);
                    }
                }

                @Override
                public int PrnStatus_Api() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnStatus_Api();
                    } else {
                        return PrinterApi.PrnStatus_Api();
                    }
                }

                @Override
                public int PrnStart_Api() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnStart_Api();
                    } else {
                        return PrinterApi.PrnStart_Api();
                    }
                }

                @Override
                public void PrnSpeedSet_Api(int speed) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnSpeedSet_Api(speed);
                    } else {
                        PrinterApi.PrnSpeedSet_Api(speed);
                    }
                }

                @Override
                public int PrnSetGray_Api(int level) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnSetGray_Api(level);
                    } else {
                        return PrinterApi.PrnSetGray_Api(level);
                    }
                }

                @Override
                public int PrnSetFont_Api(int name, int size) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnSetFont_Api(name, size);
                    } else {
                        return PrinterApi.PrnSetFont_Api(name, size);
                    }
                }

                // Both paths open the printer with the service as context. For the Bluetooth path
                // the link comes from the mComm set at selection time.
                @Override
                public int PrnOpen_Api() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnOpen_Api("",SdkApiServices.this);
                    } else {
                        return PrinterApi.PrnOpen_Api("",SdkApiServices.this);
                    }
                }

                @Override
                public int PrnLogo_Api(Bitmap bitmap) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnLogo_Api(bitmap);
                    } else {
                        return PrinterApi.PrnLogo_Api(bitmap);
                    }
                }

                // low is narrowed to short on both paths, while high stays int.
                @Override
                public void PrnLineSpaceSet_Api(int low, int high) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnLineSpaceSet_Api((short) low, high);
                    } else {
                        PrinterApi.PrnLineSpaceSet_Api((short) low, high);
                    }
                }

                @Override
                public void PrnLeftIndSet_Api(int left) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnLeftIndSet_Api((short) left);
                    } else {
                        PrinterApi.PrnLeftIndSet_Api((short) left);
                    }

                }

                @Override
                public void PrnHTSet_Api(int Pos) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnHTSet_Api(Pos);
                    } else {
                        PrinterApi.PrnHTSet_Api(Pos);
                    }
                }

                @Override
                public void PrnFontSet_Api(int spacingWide, int wordSpacing, int lang) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnFontSet_Api(spacingWide, wordSpacing, lang);
                    } else {
                        PrinterApi.PrnFontSet_Api(spacingWide, wordSpacing, lang);
                    }
                }

                @Override
                public void PrnCut_Api() throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnCut_Api();
                    } else {
                        PrinterApi.PrnCut_Api();
                    }
                }

                @Override
                public void PrnClrBuff_Api() throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnClrBuff_Api();
                    } else {
                        PrinterApi.PrnClrBuff_Api();
                    }
                }

                @Override
                public void PrnClose_Api() throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnClose_Api();
                    } else {
                        PrinterApi.PrnClose_Api();
                    }
                }

                @Override
                public int PrnCheckPrnData_Api() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnCheckPrnData_Api();
                    } else {
                        return PrinterApi.PrnCheckPrnData_Api();
                    }
                }

                @Override
                public int GetPrintState() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.GetPrintState();
                    } else {
                        return PrinterApi.GetPrintState();
                    }
                }

                @Override
                public int GetLang_Api() throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.GetLang_Api();
                    } else {
                        return PrinterApi.GetLang_Api();
                    }
                }

                // Maps to the PrnLogo_Api overload that takes a byte buffer and length rather than
                // a Bitmap.
                @Override
                public int PrnLogoBuf_Api(byte[] picBuf, int picLen) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.PrnLogo_Api(picBuf, picLen);
                    } else {
                        return PrinterApi.PrnLogo_Api(picBuf, picLen);
                    }
                }

                @Override
                public int setFontName_Api(String name) throws RemoteException {
                    if (mPrinter != null) {
                        return mPrinter.setFontName_Api(name);
                    } else {
                        return PrinterApi.setFontName_Api(name);
                    }
                }

                // The six-argument form maps to a printAddBarCode_Api overload. Note that the
                // five-argument printAddBarCode_Api above has a different argument order.
                @Override
                public void printerAddBarCode_Api(int type, int width, int height, boolean isShowTxt, String Data, String fileName) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printAddBarCode_Api(type, width, height, isShowTxt, Data, fileName);
                    } else {
                        PrinterApi.printAddBarCode_Api(type, width, height, isShowTxt, Data, fileName);
                    }
                }

                @Override
                public void printSetInvert_Api(boolean isInvert)
                        throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.printSetInvert_Api(isInvert);
                    } else {
                        PrinterApi.printSetInvert_Api(isInvert);
                    }
                }

                @Override
                public void PrnSetParams_Api(Bundle bundle) throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnSetParams_Api(bundle);
                    } else {
                        PrinterApi.PrnSetParams_Api(bundle);
                    }
                }

                // Releasing a Bluetooth printer also drops mPrinter and mComm, so later calls fall
                // back to PrinterApi. When no Bluetooth printer is selected, the built-in module
                // is released instead.
                @Override
                public void PrnReleaseModule_Api() throws RemoteException {
                    if (mPrinter != null) {
                        mPrinter.PrnReleaseModule_Api();
                        mPrinter = null;
                        mComm = null;
                    } else {
                        PrinterApi.PrnReleaseModule_Api();
                    }
                }

                /*
                 * 选择打印机模块名
                 */

                @Override
                public int PrnSelectModule_Api(String name, Bundle bundle) throws RemoteException {
                    // The Bluetooth module name needs a client_mac entry in the bundle. With no
                    // bundle or no MAC it returns 2 and changes nothing. With a MAC, a new BTComm
                    // and BYPrint replace the current pair; if a Bluetooth printer is already
                    // selected, the swap happens only when its PrnCheckPrnData_Api returns 0.
                    // Otherwise that nonzero code is returned and the old printer stays.
                    if (name.contentEquals("VP10-BT")) {
                        if (bundle != null) {
                            String s = bundle.getString("client_mac");
                            if (s != null) {
                                android.util.Log.d(SdkApiServices.TAG, "VP10-BT mac:" + s);
                                int ret = 0;
                                if (mPrinter != null) {
                                    ret = mPrinter.PrnCheckPrnData_Api();
                                    if (ret == 0) {
                                        // The link is built from mContext and the MAC, and BYPrint
                                        // then selects itself with the client's bundle. The value
                                        // from that selection is returned.
                                        mComm = new BTComm(mContext, s);
                                        mPrinter = new BYPrint(mComm);
                                        ret = mPrinter.PrnSelectModule_Api(bundle);
                                    }
                                } else {
                                    mComm = new BTComm(mContext, s);
                                    mPrinter = new BYPrint(mComm);
                                    ret = mPrinter.PrnSelectModule_Api(bundle);
                                }
                                return ret;
                            }
                        }
                        // Reached when the bundle or the client_mac entry is missing.
                        return 2;
                    }
                    // The name is compared with equals here but with contentEquals above; both
                    // compare the characters.
                    if(name.equals(MODULE_NAME_ASD18)){
                        int ret;
                        // Reads the flag that broadcastReceiver stores on a connect broadcast.
                        // With it set, the v2 module is selected in place of the requested one.
                        boolean isASD18 = mSharedPreferences.getBoolean("ASD18",false);
                        if (isASD18){
                            ret = PrinterApi.PrnSelectModule_Api(MODULE_NAME_ASD18V2, bundle);
                        } else {
                            ret = PrinterApi.PrnSelectModule_Api(MODULE_NAME_ASD18, bundle);
                        }
                        return ret;
                    }
                    // Any other name goes to PrinterApi and leaves mPrinter as it is. If a
                    // Bluetooth printer was selected, calls keep going to it until
                    // PrnReleaseModule_Api runs.
                    return PrinterApi.PrnSelectModule_Api(name, bundle);
                }

                /*
                 * 获取支持的打印模块列表 返回：支持的打印模块列表
                 */
                @Override
                public String[] PrnGetSupportModule_Api() throws RemoteException {
                    // Copies PrinterApi's list into an array one slot longer and puts the
                    // Bluetooth module name last. For example, three supported modules give a
                    // four-entry result.
                    String[] list = PrinterApi.PrnGetSupportModule_Api();
                    String[] list2 = new String[list.length + 1];
                    int i = 0;
                    for (; i < list.length; i++) {
                        list2[i] = list[i];
                    }
                    // After the loop i equals list.length, which is the extra slot.
                    list2[i] = "VP10-BT";
                    return list2;
                }

                // Module information comes from the same target the other methods use, so it
                // describes the Bluetooth printer while one is selected.
                @Override
                public Bundle PrnGetModuleInfo_Api() throws RemoteException {
                    Bundle bundle = null;
                    if (mPrinter != null) {
                        bundle = mPrinter.PrnGetModuleInfo_Api();
                    } else {
                        bundle = PrinterApi.PrnGetModuleInfo_Api();
                    }
                    return bundle;
                }

                // Returns null without asking either printer.
                @Override
                public String getPrinterSN_Api() throws RemoteException {
                    return null;
                }
            };
            // On one device model, each getPrinterHandler call builds a new BTComm and BYPrint,
            // replacing any printer selected earlier. Every stub handed out on that model
            // therefore starts on the Bluetooth path.
            if(Build.MODEL.contentEquals("A99 LITE")){
                mComm = new BTComm(mContext, "");
                mPrinter = new BYPrint(mComm);
            }
            return printerHandlerStub;
        }

        @Override
        public ScanExHandler getScanExHandler() throws RemoteException {
            // No permission check runs for this handler. Its three methods pass straight through
            // to ScanExApi.
            return new ScanExHandler.Stub() {
                @Override
                public int ScanOpenEx_Api() throws RemoteException {
                    return ScanExApi.ScanOpenEx_Api();
                }

                @Override
                public int ScanCloseEx_Api() throws RemoteException {
                    return ScanExApi.ScanCloseEx_Api();
                }

                @Override
                public int ScanGetDataEx_Api(byte[] Data, int punLen) throws RemoteException {
                    return ScanExApi.ScanGetDataEx_Api(Data, punLen);
                }
            };
        }

        @Override
        public UptHandler getUptHandler() throws RemoteException {
            // No permission check runs for this handler. The GPIO, PWM, MDB, SAM, camera, LED and
            // sensor methods pass straight through to UptApi with their arguments unchanged.
            return new UptHandler.Stub(){
                @Override
                public int setPwmOutputPulseDuration_Api(byte pwmOutput, int time, byte init_level, int hold_level) throws RemoteException {
                    return UptApi.setPwmOutputPulseDuration_Api( pwmOutput,time, init_level, hold_level);
                }
                
                @Override
                public int setPwmOutputPulseCount_Api(byte pwmOutput,int counter,byte init_level,int hold_level) throws RemoteException {
                    return UptApi.setPwmOutputPulseCount_Api(pwmOutput,counter,init_level,hold_level);

                }

                @Override
                public int mdbSlaveSetAddress_Api(byte mdbAddress) throws RemoteException {
                    return UptApi.mdbSlaveSetAddress_Api(mdbAddress);
                }

                @Override
                public int mdbSlaveGetAddress_Api() throws RemoteException {
                    return UptApi.mdbSlaveGetAddress_Api();
                }

                @Override
                public void initUpt_Api() throws RemoteException {
                    UptApi.initUpt_Api();
                }

                @Override
                public void clearMDBMaster2DataBuffer_Api()throws RemoteException {
                    UptApi.clearMDBMaster2DataBuffer_Api();
                }

                @Override
                public void clearMDBMasterDataBuffer_Api()throws RemoteException {
                    UptApi.clearMDBMasterDataBuffer_Api();
                }

                @Override
                public void clearMDBSlaveDataBuffer_Api() throws RemoteException {
                    UptApi.clearMDBSlaveDataBuffer_Api();
                }

                @Override
                public int closeCamera_Api() throws RemoteException {
                    return UptApi.closeCamera_Api();
                }

                @Override
                public int closeMDBMaster2Mode_Api() throws RemoteException {
                    return UptApi.closeMDBMaster2Mode_Api();
                }

                @Override
                public int closeMDBMasterMode_Api() throws RemoteException {
                    return UptApi.closeMDBMasterMode_Api();
                }

                @Override
                public int closeMDBSlaveMode_Api() throws RemoteException {
                    return UptApi.closeMDBSlaveMode_Api();
                }

                @Override
                public String getBootVersion_Api() throws RemoteException {
                    return UptApi.getBootVersion_Api();
                }

                @Override
                public int getGPIOInput1State_Api() throws RemoteException {
                    return UptApi.getGPIOInput1State_Api();
                }

                @Override
                public int getGPIOInput2State_Api() throws RemoteException {
                    return UptApi.getGPIOInput2State_Api();
                }

                @Override
                public int getConnectedState_Api() throws RemoteException {
                    return UptApi.getConnectedState_Api();
                }

                @Override
                public String getConnectedUptName_Api() throws RemoteException {
                    return UptApi.getConnectedUptName_Api();
                }

                @Override
                public String getSn_Api() throws RemoteException {
                    return UptApi.getSn_Api();
                }

                @Override
                public String getVosVersion_Api() throws RemoteException {
                    return UptApi.getVosVersion_Api();
                }

                @Override
                public int openCamera_Api(boolean frontCamera) throws RemoteException {
                    return UptApi.openCamera_Api(frontCamera);
                }

                @Override
                public int openMDBMaster2Mode_Api() throws RemoteException {
                    return UptApi.openMDBMaster2Mode_Api();
                }

                @Override
                public int openMDBMasterMode_Api() throws RemoteException {
                    return UptApi.openMDBMasterMode_Api();
                }

                @Override
                public int openMDBSlaveMode() throws RemoteException {
                    return UptApi.openMDBSlaveMode();
                }

                @Override
                public byte[] readMDBMaster2Data_Api() throws RemoteException {
                    return UptApi.readMDBMaster2Data_Api();
                }

                @Override
                public byte[] readMDBMasterData_Api()  throws RemoteException {
                    return UptApi.readMDBMasterData_Api();
                }

                @Override
                public byte[] readMDBSlaveData_Api()  throws RemoteException {
                    return UptApi.readMDBSlaveData_Api();
                }

                @Override
                public void registerUptSensorOnChangListener_Api(final OnUptSensorOnChangListener listener) throws RemoteException {
                    // Wraps the client listener so sensor changes reach it. A RemoteException is
                    // written to the API log, and the listener is used without a null check.
                    UptApi.registerUptSensorOnChangListener_Api(new UptApi.OnUptSensorOnChangListener() {
                        @Override
                        public void onProximitySensorChanged(int status) {
                            try {
                                listener.onProximitySensorChanged(status);
                            } catch (RemoteException e) {
                                com.melmerio.utils.Log.writeApiLog(e);
                            }
                        }

                        @Override
                        public void onLightSensorChanged(int status) {
                            try {
                                listener.onLightSensorChanged(status);
                            } catch (RemoteException e) {
                                com.melmerio.utils.Log.writeApiLog(e);
                            }
                        }
                    });
                }

                // The SAM slot methods take the slot as a byte. The power-on, reset and APDU
                // methods return the byte arrays UptApi produces.
                @Override
                public int samCardClose_Api(byte slot) throws RemoteException {
                    return UptApi.samCardClose_Api(slot);
                }

                @Override
                public int samCardEnableAutoReply_Api(byte slot, boolean en) throws RemoteException {
                    return UptApi.samCardEnableAutoReply_Api(slot, en);
                }

                @Override
                public int samCardGetMaxNum_Api() throws RemoteException {
                    return UptApi.samCardGetMaxNum_Api();
                }

                @Override
                public int samCardOpen_Api(byte slot) throws RemoteException {
                    return UptApi.samCardOpen_Api(slot);
                }

                @Override
                public int samCardPowerOff_Api(byte slot) throws RemoteException {
                    return UptApi.samCardPowerOff_Api(slot);
                }

                @Override
                public byte[] samCardPowerOn_Api(byte slot) throws RemoteException {
                    return UptApi.samCardPowerOn_Api(slot);
                }

                @Override
                public int samCardRelease_Api(byte slot) throws RemoteException {
                    return UptApi.samCardRelease_Api(slot);
                }

                @Override
                public byte[] samCardReset_Api(byte slot, byte voltage) throws RemoteException {
                    return UptApi.samCardReset_Api(slot, voltage);
                }

                @Override
                public byte[] samCardSendAPDU_Api(byte slot, byte[] CmdApdu) throws RemoteException {
                    return UptApi.samCardSendAPDU_Api(slot, CmdApdu);
                }

                @Override
                public int samCardSetComSpeed_Api(byte slot, byte speed) throws RemoteException {
                    return UptApi.samCardSetComSpeed_Api(slot,speed);
                }

                @Override
                public int sendDataMDBMaster2Mode_Api(byte[] data) throws RemoteException {
                    return UptApi.sendDataMDBMaster2Mode_Api(data);
                }

                @Override
                public int sendDataMDBMasterMode_Api(byte[] data) throws RemoteException {
                    return UptApi.sendDataMDBMasterMode_Api(data);
                }

                @Override
                public int sendDataMDBSlaveMode_Api(byte[] data) throws RemoteException {
                    return UptApi.sendDataMDBSlaveMode_Api(data);
                }

                @Override
                public int setGPIOOutput1State_Api(byte state) throws RemoteException {
                    return UptApi.setGPIOOutput1State_Api(state);
                }

                @Override
                public int setGPIOOutput2State_Api(byte state) throws RemoteException {
                    return UptApi.setGPIOOutput2State_Api(state);
                }

                @Override
                public int setICLEDAlwaysOn_Api()  throws RemoteException {
                    return UptApi.setICLEDAlwaysOn_Api();
                }

                @Override
                public int setICLEDFlashes_Api() throws RemoteException {
                    return UptApi.setICLEDFlashes_Api();
                }

                @Override
                public int setICLEDTurnOff_Api() throws RemoteException {
                    return UptApi.setICLEDTurnOff_Api();
                }

                @Override
                public int setLightSensorThreshold_Api(int value) throws RemoteException {
                    return UptApi.setLightSensorThreshold_Api(value);
                }

                @Override
                public int setProximitySensorThreshold_Api(int value) throws RemoteException {
                    return UptApi.setProximitySensorThreshold_Api(value);
                }

                @Override
                public byte[] startScan_Api(int timeout) throws RemoteException {
                    return UptApi.startScan_Api(timeout);
                }

                @Override
                public void unregisterUptSensorOnChangListener_Api() throws RemoteException {
                    UptApi.unregisterUptSensorOnChangListener_Api();
                }

                @Override
                public void updateFw_Api(String path) throws RemoteException {
                    UptApi.updateFw_Api(path);
                }

                @Override
                public void closeUpt() throws RemoteException {
                    UptApi.closeUpt();
                }
            };
        }

        @Override
        public Rs232Handler getRs232Handler() throws RemoteException {
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.SerialPort");
            // The serial port permission is checked once, when the handler is requested.
            return new Rs232Handler.Stub() {
                @Override
                public int PortOpen_Api(int port) throws RemoteException {
                    return Rs232Api.PortOpen_Api(port);
                }

                @Override
                public int PortClose_Api(int port) throws RemoteException {
                    return Rs232Api.PortClose_Api(port);
                }

                @Override
                public int PortIsEmpty(int port) throws RemoteException {
                    return Rs232Api.PortIsEmpty(port);
                }

                // Returns PortRecv_Api's count unchanged. When at least one byte arrives it logs
                // the count and the hex of the whole bOut array, not only the bytes received.
                @Override
                public int PortRecv_Api(int port, byte[] bOut, int nOutLen, int nTimeOut) throws RemoteException {
                    int count = Rs232Api.PortRecv_Api(port, bOut, nOutLen, nTimeOut);
                    if(count > 0){
                        // The log uses the platform Log class, not the API log used elsewhere.
                        Log.d("PortRecv_Api",count + "PortRecv_Api" + CommonConvert.bytes2HexString(bOut));
                    }
                    return count;
                }

                @Override
                public int PortSends_Api(int port, byte[] bIn, int nInLen) throws RemoteException {
                    return Rs232Api.PortSends_Api(port, bIn, nInLen);
                }

                @Override
                public int PortReset_Api(int port) throws RemoteException {
                    return Rs232Api.PortReset_Api(port);
                }

                @Override
                public int PortSetBaud_Api(int port,int baud,int parity,int Databit,int stopbit) throws RemoteException {
                    return Rs232Api.PortSetBaud_Api(port, baud, Databit, parity, stopbit);
                }

                // Maps to the two-argument PortIsEmpty overload; the single-argument PortIsEmpty
                // method above uses the other one.
                @Override
                public int PortIsBufferEmpty(int port, boolean isEmpty) throws RemoteException {
                    return Rs232Api.PortIsEmpty(port, isEmpty);
                }

                // The same switch broadcastReceiver flips on a dock printer connect. Calling it
                // does not change the stored ASD18 preference.
                @Override
                public void SetAsd18(boolean flag) throws RemoteException {
                    Rs232Api.PortIsASD18(flag);
                }
            };
        }

        @Override
        public SystemHandler getSystemHandler() throws RemoteException {
            // Two checks run, beeper then device info, before the handler is built. The handler
            // covers far more than those two names suggest, including installs, updates and
            // settings.
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.Beeper");
            PermissionsUtils.validatePermission(mContext, "smartpos.deviceservice.permission.DeviceInfo");
            return new SystemHandler.Stub() {
                // isAsd18 asks SystemApi; it does not read the ASD18 field or the stored
                // preference.
                @Override
                public boolean isAsd18() throws RemoteException {
                    boolean isAsd18 = SystemApi.isAsd18();
                    Log.d("isAsd18","isAsd18" + isAsd18);
                    return isAsd18;
                }

                @Override
                public boolean isDockerConnected() throws RemoteException {
                    return SystemApi.isDockerConnected();
                }

                @Override
                public boolean isCustomerScreen() {
                    return SystemApi.isCustomerScreen();
                }

                @Override
                public int volumeControl_Api(int flag) {
                    return SystemApi.SetVolume_Api(flag);
                }

                // Starts a VOS update and, only when that returns 0, stores a wrapper for the
                // client's callback in Ainstall. VosBroad calls the wrapper on a later status
                // broadcast. A nonzero code is returned without storing anything, and any earlier
                // Ainstall is then kept.
                @Override
                public int updateVos_Api(String filePath, boolean updateMode, final IVosInstallResultAIDL install) throws RemoteException {
                    int returnCode = SystemApi.updateVos_Api(filePath,updateMode);
                    if(returnCode == 0){
                        // Ainstall is static, so a newer successful update replaces the wrapper
                        // for an older one.
                        Ainstall = new IVosInstallResult() {
                            @Override
                            public void onInstallFinished() {
                                try {
                                    install.onInstallFinished();
                                } catch (RemoteException e) {
                                    com.melmerio.utils.Log.writeApiLog(e);
                                }
                            }
                        };
                    }
                    return returnCode;
                }

                @Override
                public byte[] readRuCert_Api(String path) throws RemoteException {
                    return SystemApi.readRuCert_Api(path);
                }

                // The update runs with the service as context. The result comes back through an
                // ISystemOper adapter that tolerates a null client callback.
                @Override
                public int updateSystem_Api(String filePath, final ISystemUpdate systemUpdate) throws RemoteException {
                    return SystemApi.updateSystem_Api(SdkApiServices.this, filePath, new ISystemOper() {

                        @Override
                        public void updateAndroidResult(String filePath, int result) {
                            try {
                                // A RemoteException from the client is printed to the stack trace
                                // and not logged further.
                                if (systemUpdate != null) {
                                    systemUpdate.updateAndroidResult(filePath, result);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public boolean SetSetScreenOffTimeout_Api(int flag) {
                    return SystemApi.SetScreenOffTimeout(flag);
                }

                @Override
                public boolean switchDefaultDataSIM_Api() throws RemoteException {
                    return SystemApi.switchDefaultDataSIM();
                }

                @Override
                public String getDefaultDataSIM_Api() throws RemoteException {
                    return SystemApi.getDefaultDataSIM();
                }

                @Override
                public boolean setResumeRechargeValue_Api(String value) throws RemoteException {
                    return SystemApi.setResumeRechargeValue(value);
                }

                @Override
                public String getResumeRechargeValue_Api() throws RemoteException {
                    return SystemApi.getResumeRechargeValue();
                }

                @Override
                public void stopBeep_api() throws RemoteException {
                    SystemApi.stopBeep_api();
                }

                @Override
                public boolean setSystemFunction(Bundle params) throws RemoteException {
                    return SystemApi.setSystemFunction(params);
                }

                @Override
                public Bundle getSystemInform_Api() throws RemoteException {
                    return SystemApi.getSystemInform_Api(SdkApiServices.this);
                }

                @Override
                public Bundle getLifeInform_Api() throws RemoteException {
                    return SystemApi.getLifeInform_Api(SdkApiServices.this);
                }

                @Override
                public Intent getSysgHWDetectionIntent() throws RemoteException {
                    return SystemApi.getSysgHWDetectionIntent();
                }

                @Override
                public String getSysOTAVerison_Api() throws RemoteException {
                    return SystemApi.getSysOTAVerison_Api();
                }

                @Override
                public Intent getSysHWMaintainIntent() throws RemoteException {
                    return SystemApi.getSysHWMaintainIntent();
                }

                @Override
                public String getRootCertVersion_Api() throws RemoteException {
                    return SystemApi.getRootCertVersion_Api();
                }

                @Override
                public String getRootCertName_Api() throws RemoteException {
                    return SystemApi.getRootCertName_Api();
                }

                @Override
                public String getROMVersion() throws RemoteException {
                    return SystemApi.getROMVersion();
                }

                @Override
                public Bundle getModuleSupport_Api() throws RemoteException {
                    return SystemApi.getModuleSupport_Api(SdkApiServices.this);
                }

                @Override
                public String getImei() throws RemoteException {
                    return SystemApi.getImei(SdkApiServices.this);
                }

                @Override
                public String getHardwareVersion() throws RemoteException {
                    return SystemApi.getHardwareVersion();
                }

                @Override
                public String getFirmwareVersion() throws RemoteException {
                    return SystemApi.getFirmwareVersion();
                }

                @Override
                public String getAndroidKernelVersion() throws RemoteException {
                    return SystemApi.getAndroidKernelVersion();
                }

                // Expects a string of 14 digits in the order year, month, day, hour, minute,
                // second. Its name states that order.
                @Override
                public int SetTime_Api(String pstrYYYYMMDDhhmmss) throws RemoteException {
                    DateUser stDate = new DateUser();
                    TimeUser stTime = new TimeUser();
                    byte[] bYYYYMMDDhhmmss;
                    // Packs each pair of digits into one BCD byte, so 14 digits become 7 bytes.
                    bYYYYMMDDhhmmss = CommonConvert.ascStringToBCD(pstrYYYYMMDDhhmmss);
                    // The year is read from the first two bytes together. Each later field is one
                    // byte: month at offset 2, day at 3, hour at 4, minute at 5, second at 6.
                    stDate.setYear((short) MathsApi.BcdToLong_Api(bYYYYMMDDhhmmss, 2));
                    // Each field takes one byte through subBytes and converts it back from BCD.
                    // For example, the digit pair 23 packs to 0x23 and reads back as 23.
                    stDate.setMon((byte) MathsApi.BcdToLong_Api(ByteUtils.subBytes(bYYYYMMDDhhmmss, 2, 1), 1));
                    stDate.setDay((byte) MathsApi.BcdToLong_Api(ByteUtils.subBytes(bYYYYMMDDhhmmss, 3, 1), 1));
                    stTime.setHour((byte) MathsApi.BcdToLong_Api(ByteUtils.subBytes(bYYYYMMDDhhmmss, 4, 1), 1));
                    stTime.setMin((byte) MathsApi.BcdToLong_Api(ByteUtils.subBytes(bYYYYMMDDhhmmss, 5, 1), 1));
                    stTime.setSec((byte) MathsApi.BcdToLong_Api(ByteUtils.subBytes(bYYYYMMDDhhmmss, 6, 1), 1));
                    return SystemApi.SetTime_Api(stDate, stTime);
                }

                @Override
                public boolean SetBluetoothEnable_Api(boolean flag) throws RemoteException {
                    return SystemApi.SetBluetoothEnable(flag);
                }

                @Override
                public boolean SetWifiAddNetworkEnable_Api(boolean flag) throws RemoteException {
                    return SystemApi.SetWifiAddNetworkEnable(flag);
                }

                @Override
                public boolean SetAdbEnable_Api(boolean flag) throws RemoteException {
                    return SystemApi.SetAdbEnable(flag);
                }

                @Override
                public boolean SetOtgEnable_Api(boolean flag) throws RemoteException {
                    return SystemApi.SetOtgEnable(flag);
                }

                @Override
                public String ReadPosSn() throws RemoteException {
                    return SystemApi.ReadPosSn();
                }

                @Override
                public int GetVersion_Api(byte[] pstrAppVer, byte[] pstrModuleVer) throws RemoteException {
                    return SystemApi.GetVersion_Api(pstrAppVer, pstrModuleVer);
                }

                @Override
                public int CheckModuleStatue_Api(int flag) throws RemoteException {
                    return SystemApi.CheckModuleStatue_Api(flag);
                }

                @Override
                public void Beep_Api(int flag) throws RemoteException {
                    SystemApi.Beep_Api(flag);
                }

                @Override
                public void Beef_Api(int a, int b) throws RemoteException {
                    SystemApi.Beef_Api(a, b);
                }

                // Builds a Bundle of version data: the core API version from SystemApi, then this
                // package's type, name, label, version code and version name.
                @Override
                public Bundle GetAllVersion_Api() throws RemoteException {
                    Bundle versions = new Bundle();
                    Bundle apiCore = SystemApi.GetAllVersion_Api();
                    // SDKSER_APICORE is added only when SystemApi's bundle holds APICORE_VER.
                    String coreVer = apiCore.getString("APICORE_VER");
                    if (coreVer != null) {
                        versions.putString("SDKSER_APICORE", coreVer);
                    }
                    // SDKSER_TYPE and SDKSER_PKG are put before the package lookup. If that lookup
                    // throws NameNotFoundException, the bundle keeps those two and lacks the name,
                    // code and version name.
                    try {
                        versions.putBoolean("SDKSER_TYPE", true);
                        PackageManager pm = getPackageManager();
                        String pkgName = getPackageName();

                        versions.putString("SDKSER_PKG", pkgName);

                        // 获取本：包对应的pi
                        PackageInfo pi = pm.getPackageInfo(pkgName, 0);


                        String name = getApplicationInfo().loadLabel(pm).toString();
                        versions.putString("SDKSER_NAME", name);

                        // The version code is stored as a decimal string; for example 42 becomes
                        // "42".
                        String code = "" + pi.versionCode;
                        versions.putString("SDKSER_VERCODE", code);

                        String verion = pi.versionName;
                        versions.putString("SDKSER_VERNAME", verion);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The Bundle is returned even after a failed lookup, with whatever keys were
                    // put so far.
                    return versions;
                }

                @Override
                public String getMachineType_Api() throws RemoteException {
                    return SystemApi.getMachineType_Api();
                }

                @Override
                public int getSmartPosID(byte[] output) throws RemoteException {
                    return SystemApi.getSmartPosID(output);
                }

                @Override
                public int setSmartPosID(byte[] input) throws RemoteException {
                    return SystemApi.setSmartPosID(input);
                }

                @Override
                public int IsHandleOnBase_Api() throws RemoteException {
                    return SystemApi.IsHandleOnBase_Api();
                }

                @Override
                public void SetBaseBroadcast_Api(boolean flag) throws RemoteException {
                    SystemApi.SetBaseBroadcast_Api(flag);
                }

                @Override
                public String getCSN() throws RemoteException {
                    return SystemApi.getCSN();
                }

                // Installs an APK silently and reports back through tmpResult. On the listed
                // machine types the install is delegated and the call returns at once. Elsewhere
                // the result is tracked in resultMap and resultFlagMap, and the binder thread
                // blocks until the flag turns true, the key disappears, or 120 seconds pass.
                @Override
                public void silentInstallApk_Api(final String filePath, String apkName, final IApkInstallResultAIDL tmpResult) throws RemoteException {
                    // The machine type is fetched again for each comparison, up to four times. On
                    // a match, SystemApi reports through an adapter that forwards to tmpResult if
                    // it is non-null.
                    if (SystemApi.getMachineType_Api().equals("F10") || SystemApi.getMachineType_Api().equals("A100") || SystemApi.getMachineType_Api().equals("A70X") || SystemApi.getMachineType_Api().equals("A680 D1")) {
                        SystemApi.silentInstallApk_Api(filePath, apkName, new SystemApi.IAppInstallResult() {

                            @Override
                            public void onInstallFinished(String packageName, int returnCode, String errorMessage) {
                                if (tmpResult != null) {
                                    try {
                                        tmpResult.onInstallFinished(packageName, returnCode, errorMessage);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        return;
                    }
                    // The caller's pid and uid are logged for tracing only; they decide nothing
                    // here.
                    int pid = Binder.getCallingPid();
                    int uid = Binder.getCallingUid();
                    String unknown = "";
                    android.util.Log.d(SdkApiServices.TAG, "vsApi silentInstallApk_Api: pid=" + pid + " | uid=" + uid);
                    try {
                        // Set before the archive is parsed, so installPackName holds apkName even
                        // when parsing fails.
                        installPackName = apkName;
                        // Reads the package name from the APK file itself. The result is null when
                        // the file cannot be parsed as an archive.
                        PackageInfo info = getApplicationContext().getPackageManager()
                                .getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                        // With a parsed archive, the key is the package name found in the file,
                        // not apkName. The client's callback is stored under it with the flag
                        // false.
                        if (info != null) {
                            String tmp_pknName = info.applicationInfo.packageName;
                            unknown = tmp_pknName;
                            resultMap.put(tmp_pknName, tmpResult);
                            resultFlagMap.put(tmp_pknName, false);
                        } else {
                            Log.d(SdkApiServices.TAG, "info = null");

                            // When SystemApi reports false for the application type, the install
                            // fails at once under the key as it stands. The flag is set true
                            // before returning, so the finally loop sees it, removes the key and
                            // stops.
                            if(!SystemApi.getApplicationType_Api()){
                                resultFlagMap.put(unknown, true);
                                closeDialog();
                                if (tmpResult != null) {
                                    tmpResult.onInstallFinished(unknown,-1, "fail");
                                }
                                return;
                            }
                            // Without archive info the key falls back to apkName, or to the
                            // literal null when apkName is missing or empty. installPackNameIsNull
                            // records which case applied.
                            if (apkName != null && !apkName.isEmpty()) {
                                unknown = apkName;
                                installPackNameIsNull = false;
                            } else {
                                unknown = "null";
                                installPackNameIsNull = true;
                            }
                            // The callback and a false flag are stored under the fallback key so
                            // the wait loop has something to poll.
                            resultMap.put(unknown, tmpResult);
                            resultFlagMap.put(unknown, false);
                        }
                        // The dialog is offered only when the key equals apkName: either the
                        // archive's package name matched it or the fallback used it. The posted
                        // task shows the dialog only below API 23.
                        if (unknown.equals(apkName)){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        openDialog(getResources().getString(R.string.disp_apkinstalling));
                                    }
                                }
                            });
                        }
                        // the package name from the archive is passed on; otherwise no package name is given
                        if (info != null) {
                            // The callback given to SystemApi does nothing, so the wait below
                            // depends only on resultFlagMap for this key. With archive info,
                            // apkName is passed on.
                            SystemApi.silentInstallApk_Api(filePath, apkName, new SystemApi.IAppInstallResult() {
                                @Override
                                public void onInstallFinished(String packageName, int returnCode, String errorMessage) {
                                }
                            });
                        } else {
                            // Without archive info, SystemApi gets a null name. The fallback key
                            // is used only inside this service.
                            SystemApi.silentInstallApk_Api(filePath, null, new SystemApi.IAppInstallResult() {
                                @Override
                                public void onInstallFinished(String packageName, int returnCode, String errorMessage) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception marks the key finished, closes the dialog, shows a failure
                        // toast when the key equals apkName, and reports -1 with the message fail
                        // to tmpResult.
                        resultFlagMap.put(unknown, true);
                        closeDialog();
                        // The toast is posted to the main thread because the catch runs on the
                        // binder thread.
                        if (unknown.equals(apkName)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    toast(getResources().getString(R.string.disp_apkinstalfailed));
                                }
                            });
                        }
                        if (tmpResult != null) {
                            tmpResult.onInstallFinished(unknown, -1, "fail");
                        }
                        Log.e(SdkApiServices.class.getName() + " silentInstallApk_Api", e.getMessage());
                    } finally {
                        // wait for the install result, at most 120 seconds
                        long timeOut = System.currentTimeMillis();
                        // Polls every 200 ms. A missing key or a true flag removes the key, closes
                        // the dialog and ends the wait without calling tmpResult here. A timeout
                        // reports -1 fail itself. The client's binder call does not return until
                        // one of these happens.
                        while (true) {
                            Object resultFlag = resultFlagMap.get(unknown);
                            if (resultFlag == null) {
                                resultFlagMap.remove(unknown);
                                closeDialog();
                                break;
                            }
                            boolean flag = (Boolean) resultFlag;
                            if(flag){
                                resultFlagMap.remove(unknown);
                                closeDialog();
                                break;
                            }
                            // 120 * 1000 ms is two minutes from the start of the wait. On timeout
                            // the dialog is closed and a toast is posted when the key equals
                            // apkName. tmpResult gets -1 fail and the key is removed.
                            if (System.currentTimeMillis() - timeOut > 120 * 1000) {
                                closeDialog();
                                if (unknown.equals(apkName)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            toast(getResources().getString(R.string.disp_apkinstalfailed));
                                        }
                                    });
                                }
                                if (tmpResult != null) {
                                    tmpResult.onInstallFinished(unknown, -1, "fail");
                                }
                                resultFlagMap.remove(unknown);
                                break;
                            }
                            // Sleeps 200 ms between checks through SystemApi, so a two-minute
                            // timeout is about 600 polls.
                            SystemApi.Delay_Api(200);
                            if (flag) {
                                break;
                            }
                        }
                    }
                }

                @Override
                public void SystemReboot_Api() throws RemoteException {
                    SystemApi.SystemReboot_Api();
                }

                // Same pattern as the silent install: on listed machine types the uninstall is
                // delegated and the call returns at once. Otherwise it waits on resultFlagMap,
                // here for at most 20 seconds.
                @Override
                public void silentUnInstallApk_Api(String pName, final IApkUnInstallResultAIDL tmpResult) throws RemoteException {
                    // The list here has three machine types, one fewer than the install path, so
                    // that last type takes the waiting path for uninstall.
                    if (SystemApi.getMachineType_Api().equals("F10") || SystemApi.getMachineType_Api().equals("A100") || SystemApi.getMachineType_Api().equals("A70X")) {
                        SystemApi.silentUnInstallApk_Api(pName, new SystemApi.IAppUnInstallResult() {

                            @Override
                            public void onUnInstallFinished(String packageName, int returnCode, String errorMessage) {
                                if (tmpResult != null) {
                                    try {
                                        tmpResult.onDeleteFinished(packageName, returnCode, errorMessage);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                        return;
                    }
                    int pid = Binder.getCallingPid();
                    int uid = Binder.getCallingUid();
                    com.melmerio.utils.Log.writeApiLog("vsApi silentUnInstallApk_Api: pid=" + pid + " | uid=" + uid);
                    // installPackName is set to the package being removed, so it now holds this
                    // uninstall, not the last install.
                    installPackName = pName;
                    try {
                        // The callback and a false flag are stored under pName before SystemApi
                        // starts, so a result arriving early finds the key.
                        resultMap.put(pName, tmpResult);
                        resultFlagMap.put(pName, false);
                        SystemApi.silentUnInstallApk_Api(pName);
                    } catch (Exception e) {
                        // A failure to start marks the key finished and reports -1 fail to
                        // tmpResult. The finally loop then removes the key at once.
                        resultFlagMap.put(pName, true);
                        if (tmpResult != null) {
                            tmpResult.onDeleteFinished(pName, -1, "fail");
                        }
                        Log.e(SdkApiServices.class.getName() + " silentUnInstallApk_Api", e.getMessage());
                    } finally {
                        // wait for the uninstall result, at most 20 seconds
                        long timeOut = System.currentTimeMillis();
                        // Same polling as the install path but with no dialog or toast. A missing
                        // key or a true flag ends the wait after removing the key.
                        while (true) {
                            Object resultFlag = resultFlagMap.get(pName);
                            if (resultFlag == null) {
                                resultFlagMap.remove(pName);
                                closeDialog();
                                break;
                            }
                            boolean flag = (Boolean) resultFlag;
                            if(flag){
                                resultFlagMap.remove(pName);
                                closeDialog();
                                break;
                            }
                            // After 20 * 1000 ms, which is 20 seconds, tmpResult gets -1 fail and
                            // the key is removed. About 100 polls of 200 ms fit in that time.
                            if (System.currentTimeMillis() - timeOut > 20 * 1000) {
                                if (tmpResult != null) {
                                    tmpResult.onDeleteFinished(pName, -1, "fail");
                                }
                                resultFlagMap.remove(pName);
                                break;
                            }
                            SystemApi.Delay_Api(200);
                            if (flag) {
                                break;
                            }
                        }
                    }
                }

                @Override
                public int readNvRamFile_Api(int iFileNumber, byte[] pucReadOut, int iReadLength) throws RemoteException {
                    return SystemApi.readNvRamFile_Api(iFileNumber, pucReadOut, iReadLength);
                }

                @Override
                public int writeNvRamFile_Api(int iFileNumber, byte[] pucBuff, int iWriteLength) throws RemoteException {
                    return SystemApi.writeNvRamFile_Api(iFileNumber, pucBuff, iWriteLength);
                }

                @Override
                public int writeFileToSE_Api(String fileName, byte[] pucBuff, int len, int offset) throws RemoteException {
                    return SystemApi.writeFileToSE_Api(fileName, pucBuff, len, offset);
                }

                @Override
                public int readFileFromSE_Api(String fileName, byte[] pucBuff, int offset, int len) throws RemoteException {
                    return SystemApi.readFileFromSE_Api(fileName, pucBuff, offset, len);
                }

                @Override
                public int readFlashData_Api(int iPartitionNumber, byte[] pucReadOut) throws RemoteException {
                    return SystemApi.readFlashData_Api(iPartitionNumber,pucReadOut);
                }

                @Override
                public int writeFlashData_Api(int iPartitionNumber, byte[] pucBuff) throws RemoteException {
                    return SystemApi.writeFlashData_Api(iPartitionNumber,pucBuff);
                }

                @Override
                public int deleteFlashData_Api(int iPartitionNumber, int iPartitionLength) throws RemoteException {
                    return SystemApi.deleteFlashData_Api(iPartitionNumber,iPartitionLength);
                }

                @Override
                public int deleteFileInSe_Api(String cFileName) throws RemoteException {
                    return SystemApi.deleteFileInSe_Api(cFileName);
                }

                // The List is cast to ArrayList before SystemApi fills it. Any other List
                // implementation throws ClassCastException here.
                @Override
                public int getFileListInSe_Api(List<String> fileList) throws RemoteException {
                    // The return value is SystemApi's code; the file names arrive in fileList.
                    return SystemApi.getFileListInSe_Api((ArrayList<String>) fileList);
                }

                @Override
                public void SystemPowerOff_Api() throws RemoteException {
                    SystemApi.SystemPowerOff_Api();
                }

                @Override
                public int BackUpByPackage_Api(List<String> fileList, String backUpPath) throws RemoteException {
                    return SystemApi.BackUpByPackage_Api(fileList,backUpPath);
                }

                @Override
                public int RestoreDatda_Api(String strPath) throws RemoteException {
                    return SystemApi.RestoreDatda_Api(strPath);
                }

                @Override
                public void RestoreFactory_Api(boolean isTestModel) throws RemoteException {
                    SystemApi.RestoreFactory_Api(isTestModel);
                }

                @Override
                public void setApplicationType_Api(boolean isTestModel) throws RemoteException {
                    SystemApi.setApplicationType_Api(isTestModel);
                }

                @Override
                public int setSettingsPWD_Api(String mPWD) throws RemoteException {
                    return SystemApi.setSettingsPWD_Api(mPWD);
                }

                @Override
                public String getSettingsPWD_Api() throws RemoteException {
                    return SystemApi.getSettingsPWD_Api();
                }

                // Switches permission checking on or off for the whole process. Turning it on is
                // open to any caller. Turning it off is refused with a SecurityException unless
                // the caller runs as this process's UID or the system UID.
                @Override
                public void validatePermission(boolean flag) throws RemoteException {
                    // Binder.getCallingUid gives the remote caller's UID during a binder call, and
                    // this process's own UID for an in-process call.
                    int uid = Binder.getCallingUid();
                    // The refusal happens before the flag changes, so a denied call leaves the
                    // previous setting in place.
                    if (!flag && uid != Process.myUid() && uid != Process.SYSTEM_UID) {
                        throw new SecurityException("Permission denied, only the system switches the permission check off.");
                    }
                    // PermissionsUtils.checkFlag is static, so the setting applies to every later
                    // handler request from any client until changed again.
                    PermissionsUtils.checkFlag = flag;
                    Log.d("PermissionsUtils", "validatePermission checkFlag = " + flag);
                }

                @Override
                public int GateOpen_Api() throws RemoteException {
                    return SystemApi.GateOpen_Api();
                }

                @Override
                public int GateClose_Api() throws RemoteException {
                    return SystemApi.GateClose_Api();
                }

                @Override
                public boolean isdeviceEnabled_Api() throws RemoteException {
                    return SystemApi.isdeviceEnabled_Api();
                }

                @Override
                public boolean setLauncherApp_Api(String packageName, String activityName) throws RemoteException {
                    return SystemApi.setLauncherApp_Api(packageName,activityName);
                }

                @Override
                public boolean isForeground_Api(String packageName) throws RemoteException {
                    return SystemApi.isForeground_Api(packageName);
                }

                @Override
                public boolean switchAppEnable_Api(String packageName, boolean flag) throws RemoteException {
                    return SystemApi.switchAppEnable_Api(packageName,flag);
                }

                @Override
                public boolean isDebug_Api() throws RemoteException {
                    return SystemApi.isDebug_Api();
                }

                @Override
                public List<String> getUndeletableAppList_Api() throws RemoteException {
                    return SystemApi.getUndeletableAppList_Api();
                }

                @Override
                public boolean switchGPS_Api(boolean flag) throws RemoteException {
                    return SystemApi.switchGPS_Api(flag);
                }

                @Override
                public boolean setDataEnabled_Api(boolean flag) throws RemoteException {
                    return SystemApi.setDataEnabled_Api(flag);
                }

                @Override
                public boolean switchChargeOnRS232_Api(boolean flag) throws RemoteException {
                    return SystemApi.switchChargeOnRS232_Api(flag);
                }

                @Override
                public int getAntennaState() throws RemoteException {
                    return SystemApi.getAntennaState();
                }

                @Override
                public boolean getAutoTimeState_Api() throws RemoteException {
                    return SystemApi.getAutoTimeState_Api();
                }

                @Override
                public boolean setAutoTime_Api(boolean flag) throws RemoteException {
                    return SystemApi.setAutoTime_Api(flag);
                }

                @Override
                public boolean getAutoTimeZoneState_Api() throws RemoteException {
                    return SystemApi.getAutoTimeZoneState_Api();
                }

                @Override
                public boolean setAutoTimeZone_Api(boolean flag) throws RemoteException {
                    return SystemApi.setAutoTimeZone_Api(flag);
                }

                @Override
                public String getTimeZone_Api() throws RemoteException {
                    return SystemApi.getTimeZone_Api();
                }

                @Override
                public boolean setTimeZone_Api(String flag) throws RemoteException {
                    return SystemApi.setTimeZone_Api(flag);
                }

                @Override
                public String getNtpServer_Api() throws RemoteException {
                    return SystemApi.getNtpServer_Api();
                }

                @Override
                public boolean setNtpServer_Api(String flag) throws RemoteException {
                    return SystemApi.setNtpServer_Api(flag);
                }

                @Override
                public boolean catchMainLog_Api(String savePath) throws RemoteException {
                    return SystemApi.catchMainLog_Api(savePath);
                }

                @Override
                public boolean stopCatch_Api() throws RemoteException {
                    return SystemApi.stopCatch_Api();
                }

                @Override
                public boolean setTrustedBluetoothMAC_Api(String flag) throws RemoteException {
                    return SystemApi.setTrustedBluetoothMAC_Api(flag);
                }

                @Override
                public int setAdminPassword_Api(String password) throws RemoteException {
                    return SystemApi.setAdminPassword_Api(password);
                }

                @Override
                public String getAdminPassword_Api() throws RemoteException {
                    return SystemApi.getAdminPassword_Api();
                }

                @Override
                public int setSgnCheckEnable_Api(boolean flag,String path) throws RemoteException {
                    return SystemApi.setSgnCheckEnable_Api(flag,path);
                }

                @Override
                public boolean writeRsaKey_Api(byte[] rsaData) throws RemoteException {
                    return SystemApi.writeRsaKey_Api(rsaData);
                }

                @Override
                public int readRsaKey_Api(byte[] rsaData) throws RemoteException {
                    return SystemApi.readRsaKey_Api(rsaData);
                }

                @Override
                public boolean deleteRsakey_Api() throws RemoteException {
                    return SystemApi.deleteRsakey_Api();
                }

                @Override
                public int getLastShutdownCause_Api() throws RemoteException {
                    return SystemApi.getLastShutdownCause_Api();
                }

                @Override
                public List<String> getKeepAliveList_Api() throws RemoteException {
                    return SystemApi.getKeepAliveList();
                }

                @Override
                public boolean addToKeepAliveList_Api(String packageName) throws RemoteException {
                    return SystemApi.addToKeepAliveList(packageName);
                }

                @Override
                public boolean deleteFromKeepAliveList_Api(String packageName) throws RemoteException {
                    return SystemApi.deleteFromKeepAliveList(packageName);
                }

                @Override
                public void RemoteUnLock_Api() throws RemoteException {
                    SystemApi.RemoteUnLock_Api();
                }

                @Override
                public void RemoteLock_Api() throws RemoteException {
                    SystemApi.RemoteLock_Api();
                }

                @Override
                public String getBluetoothMac_Api() throws RemoteException {
                    return SystemApi.getBluetoothMac_Api();
                }

                @Override
                public String getWifiMac_Api() throws RemoteException {
                    return SystemApi.getWifiMac_Api();
                }

                @Override
                public String getScreenShot_Api() throws RemoteException {
                    return SystemApi.getScreenShot_Api();
                }

                @Override
                public int getSEStatus_Api() throws RemoteException {
                    return SystemApi.getSEStatus_Api();
                }

                @Override
                public boolean setLockScreenMode_Api(int mode, String username, String password) throws RemoteException {
                    return SystemApi.setLockScreenMode_Api(mode,username,password);
                }

                @Override
                public boolean setAdbEnable_Api(boolean flag) throws RemoteException {
                    return SystemApi.setAdbEnable_Api(flag);
                }

                @Override
                public boolean setTethering_Api(boolean flag,String userName,String password) throws RemoteException {
                    return SystemApi.setTethering_Api(flag,userName,password);
                }

                @Override
                public boolean setSubscriptionEnabled_Api(int subId, boolean flag) throws RemoteException {
                    return SystemApi.setSubscriptionEnabled(subId,flag);
                }

                @Override
                public boolean isSubscriptionEnabled_Api(int subId) throws RemoteException {
                    return SystemApi.isSubscriptionEnabled(subId);
                }

                @Override
                public boolean isSlotEmpty_Api(int slotIndex) throws RemoteException {
                    return SystemApi.isSlotEmpty(slotIndex);
                }

                @Override
                public void setDefaultDataSubId_Api(int subId) {
                    SystemApi.setDefaultDataSubId_Api(subId);
                }

                @Override
                public void systemRecovery() throws RemoteException {
                    SystemApi.RecoverSystem();
                }

                // This and the next five methods return null or false without calling SystemApi.
                @Override
                public List<AidlAppUsageStats> getAppUsageStats_Api(String beginTime, String endTime) throws RemoteException {
                    return null;
                }

                @Override
                public boolean getDebuggableStatus_Api() throws RemoteException {
                    return false;
                }

                @Override
                public AidlTrafficStats getTrafficStats_Api(String beginTime, String endTime) throws RemoteException {
                    return null;
                }

                @Override
                public List<UsageStats> getUsageStats_Api(String savePath) throws RemoteException {
                    return null;
                }

                @Override
                public boolean registerTouchListener_Api(IAidlTouchListenerAIDL l) throws RemoteException {
                    return false;
                }

                @Override
                public boolean unregisterTouchListener_Api(IAidlTouchListenerAIDL l) throws RemoteException {
                    return false;
                }

                @Override
                public void disableSDCard(boolean isDisabled) throws RemoteException {
                    SystemApi.disableSDCard(isDisabled);
                }

            };
        }

        @Override
        public DevinformHandler getDevinformHandler() throws RemoteException {
            // A DevInfoApi is constructed with the service on every call, before the handler's
            // static calls. The instance is not kept.
            new DevInfoApi(SdkApiServices.this);
            // No permission check runs for device info. Every method returns DevInfoApi's value
            // unchanged.
            return new DevinformHandler.Stub() {
                @Override
                public boolean DevInfoUpdateSystemTime_Api(String YYYYMMDD, String HHMMSS) throws RemoteException {
                    return DevInfoApi.DevInfoUpdateSystemTime_Api(YYYYMMDD, HHMMSS);
                }

                @Override
                public String DevInfoGetSerialNo_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetSerialNo_Api();
                }

                @Override
                public long DevInfoGetSETime_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetSETime_Api();
                }

                @Override
                public String DevInfoGetROMVerion_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetROMVerion_Api();
                }

                @Override
                public String DevInfoGetModel_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetModel_Api();
                }

                @Override
                public String DevInfoGetManufacture_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetManufacture_Api();
                }

                @Override
                public String DevInfoGetIMSI_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetIMSI_Api();
                }

                @Override
                public String DevInfoGetICCID_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetICCID_Api();
                }

                @Override
                public String DevInfoGetHardwareVersion_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetHardwareVersion_Api();
                }

                @Override
                public String DevInfoGetFirmwareVersion_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetFirmwareVersion_Api();
                }

                @Override
                public String DevInfoGetAndroidOSVersion_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetAndroidOSVersion_Api();
                }

                @Override
                public String DevInfoGetAndroidKernelVersion_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetAndroidKernelVersion_Api();
                }

                @Override
                public String DevInfogetSafeModuleVersion_Api() throws RemoteException {
                    return DevInfoApi.DevInfogetSafeModuleVersion_Api();
                }

                @Override
                public String DevInfoGetTUSN_Api() throws RemoteException {
                    return DevInfoApi.DevInfoGetTUSN_Api();
                }
            };
        }

        @Override
        public ScanHandler getScanHandler() throws RemoteException {
            // The scanner permission is checked once, when the handler is requested.
            PermissionsUtils.validatePermission(mContext,"smartpos.deviceservice.permission.Scanner");
            return new ScanHandler.Stub(){

                @Override
                public int ScanOpen_Api(Bundle bundle, IScanResult result) throws RemoteException {
                    // The client's IScanResult is handed straight to ScanApi with the application
                    // context. Scan results reach the client through that object.
                    return ScanApi.ScanOpen_Api(getApplicationContext(),bundle,result);
                }

                @Override
                public int ScanClose_Api() throws RemoteException {
                    return ScanApi.ScanClose_Api();
                }
            };
        }

        @Override
        public HsmHandler getHsmHandler() throws RemoteException {
            // No permission check runs for this handler. All methods pass through to HsmApi.
            return new HsmHandler.Stub() {
                @Override
                public boolean injectPublicKeyCertificate_Api(String path, String certificatePassword, byte[] clientPrivateKey, int certType) throws RemoteException {
                    return HsmApi.injectPublicKeyCertificate_Api(path, certificatePassword, clientPrivateKey, certType);
                }

                @Override
                public boolean injectRootCertificate_Api(int flag, String path, byte[] certificateBuffer, int certLen) throws RemoteException {
                    return HsmApi.injectRootCertificate_Api(flag, path, certificateBuffer, certLen);
                }

                @Override
                public String[] queryCertificates_Api(int Alias_Api_1) throws RemoteException {
                    return HsmApi.queryCertificates_Api(Alias_Api_1);
                }

                @Override
                public boolean generateKeyPair_Api(String alias, int algorithmType, int modeSize) throws RemoteException {
                    return HsmApi.generateKeyPair_Api(alias,algorithmType,modeSize);
                }

                @Override
                public boolean deleteKeyPair_Api(String alias) throws RemoteException {
                    return HsmApi.deleteKeyPair_Api(alias);
                }

                @Override
                public byte[] encrypt_Api(int operationMode, String alias, final byte[] mClientData) throws RemoteException {
                    return HsmApi.encrypt_Api(operationMode,alias,mClientData);
                }

                @Override
                public byte[] decrypt_Api(int operationMode, String alias, byte[] mClientData) throws RemoteException {
                    return HsmApi.decrypt_Api(operationMode, alias, mClientData);
                }

                // The CSR subject comes from a Serializable stored under the key X500Principal in
                // the bundle.
                @Override
                public byte[] generateCSR_Api(String alias, Bundle data) throws RemoteException {
                    // The value is cast to X500Principal. A different type under that key throws
                    // ClassCastException.
                    return HsmApi.generateCSR_Api(alias, (X500Principal) data.getSerializable("X500Principal"));
                }

                @Override
                public long getFreeSpace_Api() throws RemoteException {
                    return HsmApi.getFreeSpace_Api();
                }

                @Override
                public void resetKeyStore_Api() throws RemoteException {
                    HsmApi.resetKeyStore_Api();
                }

                @Override
                public boolean injectPrivateKey_Api(byte[] certificateBuffer, int certLen) throws RemoteException {
                    return HsmApi.injectPrivateKey_Api(certificateBuffer, certLen);
                }

                @Override
                public boolean deleteCertificate_Api(int flag, String alias) throws RemoteException {
                    return HsmApi.deleteCertificate_Api(flag, alias);
                }

                @Override
                public byte[] getCertificate_Api(int flag, String path, int len) throws RemoteException {
                    return HsmApi.getCertificate_Api(flag, path, len);
                }

                @Override
                public boolean isTampered_Api() throws RemoteException{
                    return HsmApi.isTampered_Api();
                }


                @Override
                public byte[] generateRandom_Api(int Length) throws RemoteException{
                    return HsmApi.generateRandom_Api(Length);
                }
            };
        }

        @Override
        public SignHandler getSignHandler() throws RemoteException {
            // No permission check runs here. Signature capture, its bitmap and compressed data,
            // and board style all come from SignTools.
            return new SignHandler.Stub() {
                @Override
                public Bitmap getSignBmp() throws RemoteException {
                    return SignTools.getSignBmp();
                }

                @Override
                public byte[] getSignatureCompressData() throws RemoteException {
                    return SignTools.getSignatureCompressData();
                }

                @Override
                public int getSignatureLength() throws RemoteException {
                    return SignTools.getSignatureLength();
                }

                @Override
                public void startSign(int flag, String message, IStartSignListenner listener) throws RemoteException {
                    SignTools.startSign(flag, message, listener);
                }

                @Override
                public void stopSign() throws RemoteException {
                    SignTools.stopSign();
                }

                @Override
                public void setSignBoardStyle(int style) throws RemoteException {
                    SignTools.setSignBoardStyle(style);
                }

                // Calls SignTools.setResignCuont, whose spelling differs from this method's.
                @Override
                public void setResignCount(int mOut) throws RemoteException {
                    SignTools.setResignCuont(mOut);
                }

                @Override
                public void isToastConfirm(boolean flag) throws RemoteException {
                    SignTools.isToastConfirm(flag);
                }
            };
        }

        @Override
        public TaxControlHandle getTaxControlHandle() throws RemoteException {
            // No permission check runs here. The send methods fill pucBuff with the device reply
            // and return TaxControlApi's code.
            return new TaxControlHandle.Stub() {
                @Override
                public int TaxControlSenddev_Api(byte[] pszSend, byte[] pucBuff) throws RemoteException {
                    return TaxControlApi.TaxControlSenddev_Api(pszSend, pucBuff);
                }

                @Override
                public int TaxControlOpendev_Api() throws RemoteException {
                    return TaxControlApi.TaxControlOpendev_Api();
                }

                @Override
                public int TaxControlClosedev_Api() throws RemoteException {
                    return TaxControlApi.TaxControlClosedev_Api();
                }

                @Override
                public int TaxControlSenddevWithTimeOut_Api(byte[] pszSend, byte[] pucBuff, int TimesOut) throws RemoteException {
                    return TaxControlApi.TaxControlSenddevWithTimeOut_Api(pszSend, pucBuff, TimesOut);
                }
            };
        }

        @Override
        public At88scXXHandler getAt88scXXHandler() throws RemoteException {
            // No permission check runs here. Every memory card call passes through to AT88scApi
            // with its address, length and buffer unchanged.
            return new At88scXXHandler.Stub() {
                @Override
                public int powerOn_Api() throws RemoteException {
                    return AT88scApi.powerOn_Api();
                }

                @Override
                public int powerDown_Api() throws RemoteException {
                    return AT88scApi.powerDown_Api();
                }

                @Override
                public int icc1608Write(byte addr, byte len, byte[] data) throws RemoteException {
                    return AT88scApi.icc1608Write(addr, len, data);
                }

                @Override
                public int icc1608VerifyKey_Api(byte index, byte[] key, byte mode) throws RemoteException {
                    return AT88scApi.icc1608VerifyKey_Api(index, key, mode);
                }

                @Override
                public int icc1608SelectUserArea_Api(byte area) throws RemoteException {
                    return AT88scApi.icc1608SelectUserArea_Api(area);
                }

                @Override
                public int icc1608Read_Api(byte addr, byte len, byte[] data) throws RemoteException {
                    return AT88scApi.icc1608Read_Api(addr, len, data);
                }

                @Override
                public int icc1608CheckCardType_Api(byte[] type) throws RemoteException {
                    return AT88scApi.icc1608CheckCardType_Api(type);
                }

                @Override
                public int icc1608Certify_Api() throws RemoteException {
                    return AT88scApi.icc1608Certify_Api();
                }

                @Override
                public int icc102WriteTestBlock_Api(byte[] data) throws RemoteException {
                    return AT88scApi.icc102WriteTestBlock_Api(data);
                }

                @Override
                public int icc102WriteCodeProtectedBlock_Api(int addr, int len, byte[] data) throws RemoteException {
                    return AT88scApi.icc102WriteCodeProtectedBlock_Api(addr, len, data);
                }

                @Override
                public int icc102WriteCardMfrsData_Api(byte[] data) throws RemoteException {
                    return AT88scApi.icc102WriteCardMfrsData_Api(data);
                }

                @Override
                public int icc102WriteAppArea_Api(byte area, byte len, byte[] data) throws RemoteException {
                    return AT88scApi.icc102WriteAppArea_Api(area, len, data);
                }

                @Override
                public int icc102VerifyPwd_Api(byte[] pwd) throws RemoteException {
                    return AT88scApi.icc102VerifyPwd_Api(pwd);
                }

                @Override
                public int icc102UpdatePwd_Api(byte[] pwd) throws RemoteException {
                    return AT88scApi.icc102UpdatePwd_Api(pwd);
                }

                @Override
                public byte[] icc102ReadTestBlock_Api() throws RemoteException {
                    return AT88scApi.icc102ReadTestBlock_Api();
                }

                @Override
                public int icc102ReadPwdErrorCount_Api() throws RemoteException {
                    return AT88scApi.icc102ReadPwdErrorCount_Api();
                }

                @Override
                public byte[] icc102ReadMfrsShortCode_Api() throws RemoteException {
                    return AT88scApi.icc102ReadMfrsShortCode_Api();
                }

                @Override
                public byte[] icc102ReadMfrsLoneCode_Api() throws RemoteException {
                    return AT88scApi.icc102ReadMfrsLoneCode_Api();
                }

                @Override
                public int icc102ReadCodeProtectedBlock_Api(int addr, int len, byte[] data) throws RemoteException {
                    return AT88scApi.icc102ReadCodeProtectedBlock_Api(addr, len, data);
                }

                @Override
                public int icc102ReadAppArea_Api(int area, int addr, int len, byte[] data) throws RemoteException {
                    return AT88scApi.icc102ReadAppArea_Api(area, addr, len, data);
                }

                @Override
                public int icc102CheckCardType_Api(byte[] type) throws RemoteException {
                    return AT88scApi.icc102CheckCardType_Api(type);
                }

                @Override
                public int IccDetect_Api(int slot) throws RemoteException {
                    return AT88scApi.IccDetect_Api(slot);
                }

                @Override
                public int Get1608ConfigZoneData(int addr, int len, byte[] data) throws RemoteException {
                    return AT88scApi.Get1608ConfigZoneData(addr, len, data);
                }

                @Override
                public int GetEzKey(int area, int len, byte[] key) throws RemoteException {
                    return AT88scApi.GetEzKey(area, len, key);
                }

                @Override
                public int Verify102EzKey_Api(int area, int len, byte[] key) throws RemoteException {
                    return AT88scApi.Verify102EzKey_Api(area, len, key);
                }

                @Override
                public int EarseEzData_Api(int area, int addr, int len) throws RemoteException {
                    return AT88scApi.EarseEzData_Api(area, addr, len);
                }

                @Override
                public int icc102ReadErrorCountBlock_Api(byte[] data) throws RemoteException {
                    return AT88scApi.icc102ReadErrorCountBlock_Api(data);
                }
            };
        }

        @Override
        public At24cXXHandler getAt24cXXHandler() throws RemoteException {
            // No permission check runs here. The five methods pass through to AT24CApi.
            return new At24cXXHandler.Stub() {
                @Override
                public int write_Api(int offset, byte[] sendBuffer, int sendLength) {
                    return AT24CApi.write_Api(offset, sendBuffer, sendLength);
                }

                @Override
                public int read_Api(int offset, byte[] receiveBuffer, int receiveLen) {
                    return AT24CApi.read_Api(offset, receiveBuffer, receiveLen);
                }

                @Override
                public int open_Api() {
                    return AT24CApi.open_Api();
                }

                @Override
                public int close_Api() {
                    return AT24CApi.close_Api();
                }

                @Override
                public int checkType_Api() {
                    return AT24CApi.checkType_Api();
                }

            };
        }

        @Override
        public ApnHandler getApnHandler() throws RemoteException {
            // No permission check runs here. The APN structs are copied field by field in both
            // directions.
            return new ApnHandler.Stub() {
                @Override
                public int updateGprsAPN(String APNName, ApnInfo apnSet) throws RemoteException {
                    // Copies all twenty fields of the client's ApnInfo into a new ApnInfo before
                    // calling ApnApi. Adding a field to ApnInfo means adding it here, in
                    // AddApn_Api, and in both read methods below.
                    com.melmerio.appsdk.api.struct.ApnInfo sdkApnSet = new com.melmerio.appsdk.api.struct.ApnInfo();
                    sdkApnSet.apnId = apnSet.apnId;
                    sdkApnSet.name = apnSet.name;
                    sdkApnSet.apn = apnSet.apn;
                    sdkApnSet.mcc = apnSet.mcc;
                    sdkApnSet.mnc = apnSet.mnc;
                    sdkApnSet.proxy = apnSet.proxy;
                    sdkApnSet.port = apnSet.port;
                    sdkApnSet.MMSProxy = apnSet.MMSProxy;
                    sdkApnSet.MMSPort = apnSet.MMSPort;
                    sdkApnSet.userName = apnSet.userName;
                    sdkApnSet.server = apnSet.server;
                    sdkApnSet.password = apnSet.password;
                    sdkApnSet.MMSC = apnSet.MMSC;
                    sdkApnSet.authType = apnSet.authType;
                    sdkApnSet.protocol = apnSet.protocol;
                    sdkApnSet.roamingProtocol = apnSet.roamingProtocol;
                    sdkApnSet.type = apnSet.type;
                    sdkApnSet.bearer = apnSet.bearer;
                    sdkApnSet.MVNOType = apnSet.MVNOType;
                    sdkApnSet.MVNOMatchData = apnSet.MVNOMatchData;
                    // The APN name goes in as a separate argument next to the copied settings.
                    return ApnApi.updateGprsAPN(APNName, sdkApnSet);
                }

                @Override
                public boolean getGprsAPNId(String MCC, String MNC) throws RemoteException {
                    return ApnApi.getGprsAPNId(MCC, MNC);
                }

                @Override
                public int SelectedApn_Api(String name) throws RemoteException {
                    return ApnApi.SelectedApn_Api(name);
                }

                @Override
                public int DeleteApn(String apnName, String apnValue) throws RemoteException {
                    return ApnApi.DeleteApn(apnName, apnValue);
                }

                @Override
                public int ApnOpen() throws RemoteException {
                    return ApnApi.ApnOpen(SdkApiServices.this);
                }

                @Override
                public int AddApn_Api(ApnInfo mApnInfo) throws RemoteException {
                    com.melmerio.appsdk.api.struct.ApnInfo sdkApnInfo = new com.melmerio.appsdk.api.struct.ApnInfo();
                    sdkApnInfo.apnId = mApnInfo.apnId;
                    sdkApnInfo.name = mApnInfo.name;
                    sdkApnInfo.apn = mApnInfo.apn;
                    sdkApnInfo.mcc = mApnInfo.mcc;
                    sdkApnInfo.mnc = mApnInfo.mnc;
                    sdkApnInfo.proxy = mApnInfo.proxy;
                    sdkApnInfo.port = mApnInfo.port;
                    sdkApnInfo.MMSProxy = mApnInfo.MMSProxy;
                    sdkApnInfo.MMSPort = mApnInfo.MMSPort;
                    sdkApnInfo.userName = mApnInfo.userName;
                    sdkApnInfo.server = mApnInfo.server;
                    sdkApnInfo.password = mApnInfo.password;
                    sdkApnInfo.MMSC = mApnInfo.MMSC;
                    sdkApnInfo.authType = mApnInfo.authType;
                    sdkApnInfo.protocol = mApnInfo.protocol;
                    sdkApnInfo.roamingProtocol = mApnInfo.roamingProtocol;
                    sdkApnInfo.type = mApnInfo.type;
                    sdkApnInfo.bearer = mApnInfo.bearer;
                    sdkApnInfo.MVNOType = mApnInfo.MVNOType;
                    sdkApnInfo.MVNOMatchData = mApnInfo.MVNOMatchData;
                    return ApnApi.AddApn_Api(sdkApnInfo);
                }

                @Override
                public List<ApnInfo> getAllApnList() throws RemoteException {
                    // Converts each internal ApnInfo into a new ApnInfo with the same twenty
                    // fields, in list order.
                    List<com.melmerio.appsdk.api.struct.ApnInfo> sdkApn = ApnApi.getAllApnList();
                    List<ApnInfo> sftapn = new ArrayList<>();
                    // A null or empty list from ApnApi returns null, not an empty list, so callers
                    // must check for null.
                    if (sdkApn == null || sdkApn.size() <= 0) {
                        return null;
                    }

                    for (int i = 0; i < sdkApn.size(); i++) {

                        ApnInfo apnInfo = new ApnInfo();

                        apnInfo.apnId = sdkApn.get(i).apnId;
                        apnInfo.name = sdkApn.get(i).name;
                        apnInfo.apn = sdkApn.get(i).apn;
                        apnInfo.mcc = sdkApn.get(i).mcc;
                        apnInfo.mnc = sdkApn.get(i).mnc;
                        apnInfo.proxy = sdkApn.get(i).proxy;
                        apnInfo.port = sdkApn.get(i).port;
                        apnInfo.MMSProxy = sdkApn.get(i).MMSProxy;
                        apnInfo.MMSPort = sdkApn.get(i).MMSPort;
                        apnInfo.userName = sdkApn.get(i).userName;
                        apnInfo.server = sdkApn.get(i).server;
                        apnInfo.password = sdkApn.get(i).password;
                        apnInfo.MMSC = sdkApn.get(i).MMSC;
                        apnInfo.authType = sdkApn.get(i).authType;
                        apnInfo.protocol = sdkApn.get(i).protocol;
                        apnInfo.roamingProtocol = sdkApn.get(i).roamingProtocol;
                        apnInfo.type = sdkApn.get(i).type;
                        apnInfo.bearer = sdkApn.get(i).bearer;
                        apnInfo.MVNOType = sdkApn.get(i).MVNOType;
                        apnInfo.MVNOMatchData = sdkApn.get(i).MVNOMatchData;

                        sftapn.add(apnInfo);
                    }

                    return sftapn;
                }

                @Override
                public ApnInfo getPreferApn_Api() throws RemoteException {
                    // The result object is built before the null check below and is discarded when
                    // ApnApi has no preferred APN.
                    ApnInfo sftApnInfo = new ApnInfo();
                    com.melmerio.appsdk.api.struct.ApnInfo apnInfo = ApnApi.getPreferApn_Api();

                    // With no preferred APN the client gets null.
                    if (apnInfo == null) {
                        return null;
                    }
                    sftApnInfo.apnId = apnInfo.apnId;
                    sftApnInfo.name = apnInfo.name;
                    sftApnInfo.apn = apnInfo.apn;
                    sftApnInfo.mcc = apnInfo.mcc;
                    sftApnInfo.mnc = apnInfo.mnc;
                    sftApnInfo.proxy = apnInfo.proxy;
                    sftApnInfo.port = apnInfo.port;
                    sftApnInfo.MMSProxy = apnInfo.MMSProxy;
                    sftApnInfo.MMSPort = apnInfo.MMSPort;
                    sftApnInfo.userName = apnInfo.userName;
                    sftApnInfo.server = apnInfo.server;
                    sftApnInfo.password = apnInfo.password;
                    sftApnInfo.MMSC = apnInfo.MMSC;
                    sftApnInfo.authType = apnInfo.authType;
                    sftApnInfo.protocol = apnInfo.protocol;
                    sftApnInfo.roamingProtocol = apnInfo.roamingProtocol;
                    sftApnInfo.type = apnInfo.type;
                    sftApnInfo.bearer = apnInfo.bearer;
                    sftApnInfo.MVNOType = apnInfo.MVNOType;
                    sftApnInfo.MVNOMatchData = apnInfo.MVNOMatchData;

                    return sftApnInfo;
                }

                // Deletes by id through the boolean DeleteApn overload. DeleteApn above deletes by
                // name and value and returns an int.
                @Override
                public boolean DeleteApn_Api(int apnId) throws RemoteException {
                    return ApnApi.DeleteApn(apnId);
                }

                @Override
                public int setDefaultApn(int apnid) throws RemoteException {
                    return ApnApi.setDefaultApn(apnid);
                }
            };
        }

        @Override
        public SmHandler getSmHandler() throws RemoteException {
            // No permission check runs here. The SM methods pass buffers and modes through to
            // SmApi.
            return new SmHandler.Stub() {
                @Override
                public int sm2_Api(byte[] inBuf, int inLen, byte[] key, int mode, byte[] outBuf, int[] outLen, byte flag) throws RemoteException {
                    return SmApi.sm2_Api(inBuf, inLen, key, mode, outBuf, outLen, flag);
                }

                @Override
                public int SmGetRand_Api(int len, byte[] pRand) throws RemoteException {
                    return SmApi.SmGetRand_Api(len, pRand);
                }

                @Override
                public int Sm4_Api(byte[] inBuf, int inLen, byte[] pKey, byte[] pIv, byte[] pOutBuf, int nMode) throws RemoteException {
                    return SmApi.Sm4_Api(inBuf, inLen, pKey, pIv, pOutBuf, nMode);
                }

                // The software variant calls the Sm4_Api overload that takes no IV.
                @Override
                public int Sm4Soft_Api(byte[] inBuf, int inLen, byte[] pKey, byte[] pOutBuf, int nMode) throws RemoteException {
                    return SmApi.Sm4_Api(inBuf, inLen, pKey, pOutBuf, nMode);
                }

                @Override
                public int Sm2Sign_Api(byte[] In,int InLen,byte[] Sva,byte[] ID,byte[] L,byte[] Out,int Index) throws RemoteException{
                    return SmApi.Sm2Sign_Api(In,InLen,Sva,ID,L,Out,Index);
                }

                @Override
                public int Sm2ExportPK_Api(int Mode,byte[] Out) throws RemoteException{
                    return SmApi.Sm2ExportPK_Api(Mode,Out);
                }

                @Override
                public int Sm1_Api(byte[] pInBuf, int InBufLen, byte[] pKey, byte[] pInLen, int nMode) throws RemoteException {
                    return SmApi.Sm1_Api(pInBuf, InBufLen, pKey, pInLen, nMode);
                }

                @Override
                public int SM3Hash_Api(byte[] pszMsg, int sizeInBuf, byte[] Out) throws RemoteException {
                    return SmApi.SM3Hash_Api(pszMsg, sizeInBuf, Out);
                }

                @Override
                public int SM2Verify_Api(byte[] In,int InLen,byte[] Pva,byte[] ID,byte[] L,int Index) throws RemoteException{
                    return SmApi.SM2Verify_Api(In, InLen, Pva, ID, L, Index);

                }

                // Exports the public key into three buffers through the three-argument
                // Sm2ExportPK_Api overload.
                @Override
                public int Sm2ExportPKAll_Api(byte[] x, byte[] y, byte[] z) throws RemoteException{
                    return SmApi.Sm2ExportPK_Api(x,y,z);
                }

                @Override
                public int gmOpen_Api()throws RemoteException{
                    return SmApi.gmOpen_Api();
                }
    
                @Override
                public int gmClose_Api()throws RemoteException{
                    return SmApi.gmClose_Api();
                }
            };
        }

        @Override
        public ContactlessHandler getContactlessHandler() throws RemoteException {
            // No permission check runs here. Field, type A card and value block methods pass
            // through to ContactlessApi.
            return new ContactlessHandler.Stub(){

                @Override
                public int writeSecurityMem_Api(int iAddr, byte[] ucDat, int ipDatLen) throws RemoteException {
                    return ContactlessApi.writeSecurityMem_Api(iAddr, ucDat, ipDatLen);
                }

                @Override
                public int readSecurityMem_Api(int iAddr, byte[] ucDat, int ipDatLen) throws RemoteException {
                    return ContactlessApi.readSecurityMem_Api(iAddr,ucDat,ipDatLen);
                }

                @Override
                public int openField_Api() throws RemoteException {
                    return ContactlessApi.openField_Api();


                }

                @Override
                public int closeField_Api() throws RemoteException {
                    return ContactlessApi.closeField_Api();


                }

                @Override
                public int cardAWakeUp_Api(byte[] pucRtyLen) throws RemoteException {
                    return ContactlessApi.cardAWakeUp_Api(pucRtyLen);
                }

                @Override
                public int cardAReq_Api(byte[] pucRtyLen) throws RemoteException {
                    return ContactlessApi.cardAReq_Api(pucRtyLen);
                }

                @Override
                public int cardARats_Api(int iCid, byte[] pucRtyLen) throws RemoteException {
                    return ContactlessApi.cardARats_Api(iCid, pucRtyLen);
                }

                @Override
                public int cardAPause_Api() throws RemoteException {
                    return ContactlessApi.cardAPause_Api();
                }

                @Override
                public int cardADeselect_Api() throws RemoteException {
                    return ContactlessApi.cardADeselect_Api();
                }

                @Override
                public int cardAAnticollision_Api(byte[] ucSer, int[] piLen) throws RemoteException {
                    return ContactlessApi.cardAAnticollision_Api(ucSer, piLen);
                }

                @Override
                public int M1Restore_Api(int iBklNbr) throws RemoteException {
                    return ContactlessApi.M1Restore_Api(iBklNbr);
                }

                @Override
                public int M1Transfer_Api(int iBklNbr) throws RemoteException {
                    return ContactlessApi.M1Transfer_Api(iBklNbr);
                }

                @Override
                public int M1Increment_Api(int iBklNbr, int iValue) throws RemoteException {
                    return ContactlessApi.M1Increment_Api(iBklNbr, iValue);
                }

                @Override
                public int M1Decrement_Api(int iBklNbr, int iValue) throws RemoteException {
                    return ContactlessApi.M1Decrement_Api(iBklNbr, iValue);
                }
            };
        }

        @Override
        public WIFIProbeHandler getWifiProbeHandler() throws RemoteException {
            // No permission check runs here. Each method wraps the client's callback in the
            // matching WIFIProbeApi callback type.
            return new WIFIProbeHandler.Stub() {
                @Override
                public void WifiProbeOpen_Api(final ISwitchCallback callback) throws RemoteException {
                    // Results arrive through swich. A RemoteException is printed and not passed
                    // back.
                    WIFIProbeApi.WifiProbeOpen_Api(new WIFIProbeApi.ISwitchCallback(){

                        @Override
                        public void swich(int code, String msg) {
                            try {
                                callback.swich(code,msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void WifiProbeClose_Api(final ISwitchCallback callback) throws RemoteException {
                    WIFIProbeApi.WifiProbeClose_Api(new WIFIProbeApi.ISwitchCallback(){

                        @Override
                        public void swich(int code, String msg) {
                            try {
                                callback.swich(code,msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void WifiProbeRegister_Api(final ITaskCallback callback) throws RemoteException {
                    WIFIProbeApi.WifiProbeRegister_Api(new WIFIProbeApi.ITaskCallback(){

                        @Override
                        public void getWifiProbeCallback(String mac, String ssidint, long timestamp) {
                            try {
                                callback.getWifiProbeCallback(mac,ssidint,timestamp);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void WifiProbeUnregister_Api(final ITaskCallback callback) throws RemoteException {
                    WIFIProbeApi.WifiProbeUnregister_Api(new WIFIProbeApi.ITaskCallback(){

                        @Override
                        public void getWifiProbeCallback(String mac, String ssidint, long timestamp) {
                            try {
                                callback.getWifiProbeCallback(mac,ssidint,timestamp);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                // These two methods answer at once through the client's callback without calling
                // WIFIProbeApi.
                @Override
                public void WifiProbeStartInfo_Api(ISwitchCallback callback) throws RemoteException {
                    callback.swich(0,"success");
                }

                @Override
                public void WifiProbeCloseInfo_Api(ISwitchCallback callback) throws RemoteException {
                    // The close reply carries a fixed code of -21005 with the same message text
                    // the start reply uses.
                    callback.swich(-21005,"success");
                }

            };
        }

        @Override
        public FingerHandler getFingerHandler() throws RemoteException {
            // No permission check runs here. Every callback adapter checks the client's process
            // object for null, so clients may pass null.
            return new FingerHandler.Stub() {
                @Override
                public int FingerVerify_Api(int timeOut, final IFingerGrapImgProcessAIDL process) throws RemoteException {
                    // The verify result is FingerApi's return code. putFinger prompts are
                    // forwarded while it runs.
                    return FingerApi.FingerVerify_Api(timeOut, new FingerApi.IFingerGrapImgProcess() {
                        @Override
                        public void putFinger() {
                            // A null process drops the prompt but leaves FingerApi running.
                            if(process != null){
                                try {
                                    process.putFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public int FingerVerifyAll_Api(final IFingerGrapImgProcessAIDL process) throws RemoteException {
                    return FingerApi.FingerVerifyAll_Api(new FingerApi.IFingerGrapImgProcess() {
                        @Override
                        public void putFinger() {
                            if(process != null){
                                try {
                                    process.putFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public int FingerUpImage_Api(byte[] bImg) throws RemoteException {
                    return FingerApi.FingerUpImage_Api(bImg);
                }

                @Override
                public int FingerOpen_Api() throws RemoteException {
                    return FingerApi.FingerOpen_Api();
                }

                @Override
                public int FingerGrabImg_Api(int timeOut, final IFingerGrapImgProcessAIDL process) throws RemoteException {
                    return FingerApi.FingerGrabImg_Api(timeOut, new FingerApi.IFingerGrapImgProcess() {
                        @Override
                        public void putFinger() {
                            if(process != null){
                                try {
                                    process.putFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public int FingerGetNextEmptyID_Api() throws RemoteException {
                    return FingerApi.FingerGetNextEmptyID_Api();
                }

                @Override
                public int FingerGetDevSN_Api(byte[] sn) throws RemoteException {
                    return FingerApi.FingerGetDevSN_Api(sn);
                }

                @Override
                public int FingerGetDevInfo_Api(byte[] mba) throws RemoteException {
                    return FingerApi.FingerGetDevInfo_Api(mba);
                }

                @Override
                public int FingerGetCount_Api() throws RemoteException {
                    return FingerApi.FingerGetCount_Api();
                }

                // Enrollment forwards six kinds of progress event: put finger, upload image,
                // success, remove finger, failure and per-count entry. Each is null-checked and
                // forwarded.
                @Override
                public int FingerEnterFp_Api(int timeOut, int nID, int bCover, final IFingerEntryProcessAIDL process) throws RemoteException {
                    return FingerApi.FingerEnterFp_Api(timeOut, nID, bCover, new FingerApi.IFingerEntryProcess() {
                        @Override
                        public void putFinger() {
                            if(process != null){
                                try {
                                    process.putFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void upImg() {
                            if(process != null){
                                try {
                                    process.upImg();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void success(int count) {
                            if(process != null){
                                try {
                                    process.success(count);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void removeFinger() {
                            if(process != null){
                                try {
                                    process.removeFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failed(int count, FingerApi.FType type, int returnCode) {
                            if(process != null){
                                try {
                                    // The finger type enum is sent as its ordinal. Reordering
                                    // FingerApi.FType changes the numbers clients receive.
                                    process.failed(count,type.ordinal(),returnCode);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void entryFinger(int count) {
                            if(process != null){
                                try {
                                    process.entryFinger(count);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public int FingerDelete_Api(int id) throws RemoteException {
                    return FingerApi.FingerDelete_Api(id);
                }

                @Override
                public int FingerDeleteAll_Api() throws RemoteException {
                    return FingerApi.FingerDeleteAll_Api();
                }

                @Override
                public int FingerClose_Api() throws RemoteException {
                    return FingerApi.FingerClose_Api();
                }

                @Override
                public int FingerCheckIDTemplate_Api(int nID) throws RemoteException {
                    return FingerApi.FingerCheckIDTemplate_Api(nID);
                }

                @Override
                public int FingerExportChar_Api(int fileId, byte[] mba) throws RemoteException {
                    return FingerApi.FingerExportChar_Api(fileId, mba);
                }

                @Override
                public void FingerInit_Api(int mCode) throws RemoteException {
                    FingerApi.FingerInit_Api(mCode);
                }

                @Override
                public byte[] FingerGetBmp_Api(byte[] mba) throws RemoteException {
                    return FingerApi.FingerGetBmp_Api(mba);
                }

                @Override
                public boolean FingerIsHas_Api() throws RemoteException {
                    return FingerApi.FingerIsHas_Api();
                }

                @Override
                public void FingerClearCache_Api() throws RemoteException {
                    FingerApi.FingerClearCache_Api();
                }

                @Override
                public int FingerVerifySetTimeout_Api(int timeOut,int type,final IFingerGrapImgProcessAIDL process) throws RemoteException{
                    return FingerApi.FingerVerifySetTimeout_Api(timeOut,type,new FingerApi.IFingerGrapImgProcess() {
                        @Override
                        public void putFinger() {
                            if(process != null){
                                try {
                                    process.putFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                // Same adapter as FingerEnterFp_Api, but it calls the FingerEnterFp_Api overload
                // that also takes a type.
                @Override
                public int FingerEnterFType_Api(int timeOut, int nID, int bCover, int type, final IFingerEntryProcessAIDL process) throws RemoteException{
                    return FingerApi.FingerEnterFp_Api(timeOut, nID, bCover, type,new FingerApi.IFingerEntryProcess() {
                        @Override
                        public void putFinger() {
                            if(process != null){
                                try {
                                    process.putFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void upImg() {
                            if(process != null){
                                try {
                                    process.upImg();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void success(int count) {
                            if(process != null){
                                try {
                                    process.success(count);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void removeFinger() {
                            if(process != null){
                                try {
                                    process.removeFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failed(int count, FingerApi.FType type, int returnCode) {
                            if(process != null){
                                try {
                                    process.failed(count,type.ordinal(),returnCode);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void entryFinger(int count) {
                            if(process != null){
                                try {
                                    process.entryFinger(count);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }


                // Calls the three-argument FingerExportChar_Api overload with the type.
                @Override
                public int FingerECharFType_Api(int fileId, byte[] mba,int type) throws RemoteException{
                    return FingerApi.FingerExportChar_Api(fileId, mba,type);

                }

                // The template comes back through success as a byte array and length. failed
                // carries only an error code.
                @Override
                public int FingerGetFp_Api(int fileid, int type,final IFingerGetProcessAIDL process) throws RemoteException{
                    return FingerApi.FingerGetFp_Api(fileid, type,new FingerApi.IFingerGetProcess() {
                        @Override
                        public void putFinger() {
                            if(process != null){
                                try {
                                    process.putFinger();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void upImg() {
                            if(process != null){
                                try {
                                    process.upImg();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void success(byte[] mba, int len) {
                            if(process != null){
                                try {
                                    process.success(mba, len);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failed(int errCode) {
                            if(process != null){
                                try {
                                    process.failed(errCode);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }

                // Routed to SystemApi, not FingerApi.
                @Override
                public boolean setMantraUartFpPower_Api(boolean flag) {
                    return SystemApi.setMantraUartFpPower_Api(flag);
                }
            };
        }

        @Override
        public LocationHandler getLocationHandler() throws RemoteException {
            // No permission check runs here. Location fixes, coordinates and address parts come
            // from LocationApi.
            return new LocationHandler.Stub() {
                @Override
                public boolean LocationLoc_Api(int timeOut) throws RemoteException {
                    return LocationApi.LocationLoc_Api(timeOut);
                }

                @Override
                public void LocationStop_Api() throws RemoteException {
                    LocationApi.LocationStop_Api();
                }

                @Override
                public int LocationStart_Api() throws RemoteException {
                    return LocationApi.LocationStart_Api();
                }

                @Override
                public int LocationResult_Api() throws RemoteException {
                    return LocationApi.LocationResult_Api();
                }

                @Override
                public double LocationGetLng_Api() throws RemoteException {
                    return LocationApi.LocationGetLng_Api();
                }

                @Override
                public double LocationGetLat_Api() throws RemoteException {
                    return LocationApi.LocationGetLat_Api();
                }

                @Override
                public String LocationGetErrInfo_Api() throws RemoteException {
                    return LocationApi.LocationGetErrInfo_Api();
                }

                @Override
                public String LocationGetAddress_Api() throws RemoteException {
                    return LocationApi.LocationGetAddress_Api();
                }

                @Override
                public double LocationCalDistance_Api(double el, double elon, double cl, double clon) throws RemoteException {
                    return LocationApi.LocationCalDistance_Api(el,elon,cl,clon);
                }

                @Override
                public void LocationSetCoorType_Api(String type) throws RemoteException {
                    LocationApi.setCoorType(type);
                }

                @Override
                public String LocationGetCoorType_Api() throws RemoteException {
                    return LocationApi.getCoorType();
                }

                @Override
                public String LocationGetProvince_Api() throws RemoteException {
                    return LocationApi.LocationGetProvince_Api();
                }

                @Override
                public String LocationGetCity_Api() throws RemoteException {
                    return LocationApi.LocationGetCity_Api();
                }

                @Override
                public String LocationGetDistrict_Api() throws RemoteException {
                    return LocationApi.LocationGetDistrict_Api();
                }

                @Override
                public void LocationGetLocInfo_Api(Bundle Locinfo) throws RemoteException {
                    LocationApi.LocationGetLocInfo_Api(Locinfo);
                }

                @Override
                public void LocationClrBuff_Api() throws RemoteException {
                    LocationApi.LocationClrBuff_Api();
                }

                @Override
                public void getLocationInfo(Bundle locinfo, final IAidlLocationCallbackAIDL loction) throws RemoteException {
                    // Wraps the client's callback for one result or error. A RemoteException is
                    // printed, and the callback is used without a null check.
                    LocationApi.getLocationInfo(locinfo, new LocationApi.AidlLocationCallback() {
                        @Override
                        public void onSuccess(Bundle result) {
                            try {
                                loction.onSuccess(result);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            try {
                                loction.onError(errorCode,errorMsg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public boolean SetLocationType_Api(int flag) throws RemoteException {
                    return LocationApi.SetLocationType_Api(flag);
                }
            };
        }

        @Override
        public FiscalHandler getFiscalHandler() throws RemoteException {
            // No permission check runs here. Every method uses the static fiscalManager, which is
            // null until onCreate has run.
            return new FiscalHandler.Stub() {
                @Override
                public long FiscalWriteWormFlashData_Api(long offset, byte[] receiveBuffer, long buffer_length) throws RemoteException {
                    // The offset and length are longs, passed as they are to WriteWormOnly.
                    return fiscalManager.WriteWormOnly(offset,receiveBuffer,buffer_length);
                }

                @Override
                public int FiscalWriteDataById_Api(int option, byte[] reg, long regLen) throws RemoteException {
                    return fiscalManager.WriteFiscalOnly(option,reg,regLen);
                }

                @Override
                public int FiscalUpdateServer_Api(byte[] decrypted, int decryptedLen) throws RemoteException {
                    return fiscalManager.DownloadServer(decrypted,decryptedLen);
                }

                @Override
                public boolean FiscalReadWormFlashData_Api(long offset, long buffer_length, String path) throws RemoteException {
                    return fiscalManager.getreceipt(offset, buffer_length, path);
                }

                @Override
                public int FiscalReadDataById_Api(int id, byte[] buffer) throws RemoteException {
                    return fiscalManager.GetFiscalModuleDataById(id, buffer);
                }

                @Override
                public int FiscalPowerOn_Api() throws RemoteException {
                    return fiscalManager.FiscalModulePowerOn();
                }

                @Override
                public int FiscalPowerOff_Api() throws RemoteException {
                    return fiscalManager.FiscalModulePowerOff();
                }

                @Override
                public int FiscalOpenDatabase_Api() throws RemoteException {
                    return fiscalManager.OpenFiscalModuleDatabase();
                }

                @Override
                public int FiscalGetTotalRow_Api() throws RemoteException {
                    return fiscalManager.GetTotalRow();
                }

                @Override
                public int FiscalGetSysSN_Api(byte[] sn) throws RemoteException {
                    return fiscalManager.SysGetSN(sn);
                }

                @Override
                public int FiscalGetSoftVersion_Api(byte[] version) throws RemoteException {
                    return fiscalManager.GetFiscalModuleSoftWareVersion(version);
                }

                @Override
                public int FiscalGetIds_Api(int option, int startRow, int row, byte[] buffer) throws RemoteException {
                    return fiscalManager.GetFiscalModuleIds(option, startRow, row,buffer);
                }

                @Override
                public int FiscalGetIdkey_Api(long serialNo, int option) throws RemoteException {
                    return fiscalManager.GetFiscalModuleMkey(serialNo, option);
                }

                @Override
                public int FiscalGetHdVersion_Api(byte[] hardware) throws RemoteException {
                    return fiscalManager.GetFiscalModuleHardwareVersion(hardware);
                }

                @Override
                public long FiscalGetFreeDiskSpace_Api() throws RemoteException {
                    return fiscalManager.GetFreeDiskSpace();
                }

                @Override
                public int FiscalCloseDatabase_Api() throws RemoteException {
                    return fiscalManager.CloseFiscalModuleDatabase();
                }

                @Override
                public int FiscalBindServer_Api() throws RemoteException {
                    return fiscalManager.BindRequest();
                }

                @Override
                public int FiscalAuth_Api() throws RemoteException {
                    return fiscalManager.Authrequest();
                }

                @Override
                public int FiscalDBRecordOpen_Api() throws RemoteException {
                    return fiscalManager.databaseRecordOpen();
                }

                @Override
                public int FiscalDBRecordClose_Api() throws RemoteException {
                    return fiscalManager.databaseRecordClose();
                }

                @Override
                public int FiscalDBRecordCheck_Api() throws RemoteException {
                    return fiscalManager.databaseRecordCheck();
                }

                @Override
                public int FiscalDBRecordRead_Api(int option, int[] recordLen, byte[] buffer, int[] bufferLen)  throws RemoteException {
                    return fiscalManager.databaseRecordRead(option,recordLen,buffer,bufferLen);

                }

            };
        }

        @Override
        public DesfireHandler getDesfireHandler() throws RemoteException {
            // No permission check runs here. DESFire methods pass through to DesfireCardApi with
            // their arguments unchanged.
            return new DesfireHandler.Stub(){

                @Override
                public int DesfireAbortTransaction_Api() throws RemoteException {
                    return DesfireCardApi.DesfireAbortTransaction_Api();
                }

                @Override
                public int DesfireAuth_Api(int bAuthDir, byte[] key) throws RemoteException {
                    return DesfireCardApi.DesfireAuth_Api(bAuthDir, key);
                }

                @Override
                public int DesfireAuthIso_Api(int bAuthDir, byte[] key) throws RemoteException {
                    return DesfireCardApi.DesfireAuthIso_Api(bAuthDir, key);
                }

                @Override
                public int DesfireAuthAes_Api(int bAuthDir, byte[] keyIn) throws RemoteException {
                    return DesfireCardApi.DesfireAuthAes_Api(bAuthDir,keyIn);
                }

                @Override
                public int DesfireChangeAppKey_Api(int keyNo,int keyAlgo,int targetKeyAlgo,byte[] oldKey,byte[]newKey,int newKeyVer) throws RemoteException {
                    return DesfireCardApi.DesfireChangeAppKey_Api(keyNo,keyAlgo,targetKeyAlgo,oldKey,newKey,newKeyVer);
                }

                @Override
                public int DesfireChangeFileSettings_Api(int nFileNo, int nSetCommMode, int nSetReadAccess, int nSetWriteAccess, int nSetRWAccess, int nSetCARAccess,int keyNo) throws RemoteException {
                    return DesfireCardApi.DesfireChangeFileSettings_Api(nFileNo, nSetCommMode, nSetReadAccess,  nSetWriteAccess, nSetRWAccess,  nSetCARAccess,keyNo);
                }

                @Override
                public int DesfireChangeKeySetting_Api(int value) throws RemoteException {
                    return DesfireCardApi.DesfireChangeKeySetting_Api(value);
                }

                @Override
                public int DesfireChangePiccMkey_Api(int keyNo, byte[] keyvalue, int cryptomethod) throws RemoteException {
                    return DesfireCardApi.DesfireChangePiccMkey_Api(keyNo,keyvalue,cryptomethod);
                }

                @Override
                public int DesfireClearRecordFile_Api(int fileno) throws RemoteException {
                    return DesfireCardApi.DesfireClearRecordFile_Api(fileno);
                }

                @Override
                public int DesfireCommitTransaction_Api() throws RemoteException {
                    return DesfireCardApi.DesfireCommitTransaction_Api();
                }

                @Override
                public int DesfireCreateApp_Api(Bundle parameter) throws RemoteException {
                    return DesfireCardApi.DesfireCreateApp_Api(parameter);
                }

                @Override
                public int DesfireCreateBackupFile_Api(int aid, Bundle parameter) throws RemoteException {
                    return DesfireCardApi.DesfireCreateBackupFile_Api(aid, parameter);
                }

                @Override
                public int DesfireCreateCyclicrecordFile_Api(int aid, Bundle parameter) throws RemoteException {
                    return DesfireCardApi.DesfireCreateCyclicrecordFile_Api(aid,parameter);
                }

                @Override
                public int DesfireCreateRecordFile_Api(int aid, Bundle parameter) throws RemoteException {
                    return DesfireCardApi.DesfireCreateRecordFile_Api(aid,parameter);
                }

                @Override
                public int DesfireCreateStdFile_Api(int aid, Bundle parameter) throws RemoteException {
                    return DesfireCardApi.DesfireCreateStdFile_Api(aid,parameter);
                }

                @Override
                public int DesfireCreateValueFile_Api(int aid, Bundle parameter) throws RemoteException {
                    return DesfireCardApi.DesfireCreateValueFile_Api(aid,parameter);
                }

                @Override
                public int DesfireCreditValueFile_Api(int  nFileNo, int value, int nCommMode) throws RemoteException {
                    return DesfireCardApi.DesfireCreditValueFile_Api(nFileNo, value, nCommMode);
                }

                @Override
                public int DesfireDebitValueFile_Api(int nFileNo, int value, int nCommMode) throws RemoteException {
                    return DesfireCardApi.DesfireDebitValueFile_Api(nFileNo,value,nCommMode);
                }

                @Override
                public int DesfireDeleteApp_Api(byte[] AID) throws RemoteException {
                    return DesfireCardApi.DesfireDeleteApp_Api(AID);
                }

                @Override
                public int DesfireDeleteFile_Api(int nFileNo) throws RemoteException {
                    return DesfireCardApi.DesfireDeleteFile_Api(nFileNo);
                }

                @Override
                public int DesfireFormatPicc_Api() throws RemoteException {
                    return DesfireCardApi.DesfireFormatPicc_Api();
                }

                @Override
                public int DesfireGetAppIds_Api(byte[] AidBuf) throws RemoteException {
                    return DesfireCardApi.DesfireGetAppIds_Api(AidBuf);
                }

                @Override
                public Bundle DesfireGetVersion_Api() throws RemoteException {
                    return DesfireCardApi.DesfireGetVersion_Api();
                }

                @Override
                public int DesfireGetFileIds_Api(byte[] nFileNoBuf) throws RemoteException {
                    return DesfireCardApi.DesfireGetFileIds_Api(nFileNoBuf);
                }

                @Override
                public Bundle DesfireGetFileSetting_Api(int nFileNo) throws RemoteException {
                    return DesfireCardApi.DesfireGetFileSetting_Api(nFileNo);
                }

                @Override
                public int DesfireGetFreeMemory_Api() throws RemoteException {
                    return DesfireCardApi.DesfireGetFreeMemory_Api();
                }

                @Override
                public int DesfireGetIsoFIDs_Api(byte[] IsoFidBuf) throws RemoteException {
                    return DesfireCardApi.DesfireGetIsoFIDs_Api(IsoFidBuf);
                }

                @Override
                public int DesfireGetKeySetting_Api(byte[] KeySetting) throws RemoteException {
                    return DesfireCardApi.DesfireGetKeySetting_Api(KeySetting);
                }

                @Override
                public int DesfireGetKeyVersion_Api(int nKeyNo, byte[] KeyVer) throws RemoteException {
                    return DesfireCardApi.DesfireGetKeyVersion_Api(nKeyNo, KeyVer);
                }

                @Override
                public int DesfireGetUid_Api(byte[] pUid) throws RemoteException {
                    return DesfireCardApi.DesfireGetUid_Api(pUid);
                }

                @Override
                public int DesfireGetValue_Api(int nFileNo, int nCommMode, int[] vlaue) throws RemoteException {
                    return DesfireCardApi.DesfireGetValue_Api(nFileNo,nCommMode,vlaue);
                }

                @Override
                public int DesfireLimitedCreditValue_Api(int nFileNo, int value, int nCommMode) throws RemoteException {
                    return DesfireCardApi.DesfireLimitedCreditValue_Api(nFileNo, value, nCommMode);
                }

                // commMode is a char here, while the other DESFire methods take the communication
                // mode as an int.
                @Override
                public int DesfireReadData_Api(char commMode, int nFileNo, int offset, int len, byte[] lpBuff) throws RemoteException {
                    return DesfireCardApi.DesfireReadData_Api(commMode, nFileNo, offset, len, lpBuff);
                }

                @Override
                public int DesfireReadRecord_Api(int nFileNo, int RecordNo, int len,int nCommMode, int offset, byte[] lpBuff) throws RemoteException {
                    return DesfireCardApi.DesfireReadRecord_Api(nFileNo, RecordNo, len, nCommMode, offset, lpBuff);
                }

                @Override
                public int DesfireSelectApp_Api(byte[] AID) throws RemoteException {
                    return DesfireCardApi.DesfireSelectApp_Api(AID);
                }

                @Override
                public int DesfireWriteData_Api(int nFileNo, int iOffset, int nInLen, int nCommMode, byte[] ucInBuff) throws RemoteException {
                    return DesfireCardApi.DesfireWriteData_Api(nFileNo, iOffset, nInLen, nCommMode, ucInBuff);
                }

                @Override
                public int DesfireWriteCrecord_Api(int nFileNo, int iOffset, int nInLen, int nCommMode, byte[] ucInBuff) throws RemoteException {
                    return DesfireCardApi.DesfireWriteCrecord_Api(nFileNo, iOffset, nInLen, nCommMode, ucInBuff);
                }

                @Override
                public int DesfireCardOpen_Api() throws RemoteException {
                    return DesfireCardApi.DesfireCardOpen_Api();
                }

                @Override
                public int DesfireCardClose_Api() throws RemoteException {
                    return DesfireCardApi.DesfireCardClose_Api();
                }

                @Override
                public int DesfireCardCheck_Api(int mode, byte[] nDelayTime, byte[] aid) throws RemoteException {
                    return DesfireCardApi.DesfireCardCheck_Api(mode, nDelayTime, aid);
                }



                @Override
                public List<DFNameInfo> DesfireGetDFNameInfoList_Api() throws RemoteException {
                    // Converts each internal DFNameInfo into the parcelable type, copying AID,
                    // name, FID, name length and RFU.
                    List<DesfireCardApi.DFNameInfo> DfnameInfos = DesfireCardApi.DesfireGetDFNameInfoList_Api();
                    // A null or empty list returns null, as getAllApnList does.
                    if (DfnameInfos == null || DfnameInfos.size() <= 0) {
                        return null;
                    }
                    List<DFNameInfo> dfNameSDK = new ArrayList<DFNameInfo>();
                    for (int i = 0; i < DfnameInfos.size(); i++) {
                        DFNameInfo dfnameInfo = new DFNameInfo();
                        dfnameInfo.AID =DfnameInfos.get(i).AID;
                        dfnameInfo.DFName =DfnameInfos.get(i).DFName;
                        dfnameInfo.FID =DfnameInfos.get(i).FID;
                        dfnameInfo.LenOfDFName =DfnameInfos.get(i).LenOfDFName;
                        dfnameInfo.RFU =DfnameInfos.get(i).RFU;
                        dfNameSDK.add(dfnameInfo);
                    }

                    return dfNameSDK;
                }
            };
        }

        @Override
        public dockledHandler getdockledHandler () throws RemoteException {
            // No permission check runs here. Single and multiple LED on, off and blink calls pass
            // through to DockLed_Api.
            return new dockledHandler.Stub() {
                @Override
                public int DockledOn_Api(int ledIndex) {
                    return DockLed_Api.DockledOn_Api(ledIndex);
                }

                @Override
                public int DockledOff_Api(int ledIndex) {
                    return DockLed_Api.DockledOff_Api(ledIndex);
                }

                @Override
                public int DockledBlink_Api(int ledIndex, int ontime, int offtime) {
                    return DockLed_Api.DockledBlink_Api(ledIndex, ontime, offtime);
                }

                @Override
                public int MultiDockledOn_Api(int ledIndex[])throws RemoteException {
                    return  DockLed_Api.MultiDockledOn_Api(ledIndex);
                }

                @Override
                public int MultiDockledOff_Api(int[] ledIndex)throws RemoteException {
                    return  DockLed_Api.MultiDockledOff_Api(ledIndex);
                }

                @Override
                public int MultiDockledBlink_Api(int ledIndex[],int ontime,int offtime) throws RemoteException {
                    return  DockLed_Api.MultiDockledBlink_Api(ledIndex,ontime,offtime);
                }
            
                @Override
                public int DockledReset_Api(int enable)throws RemoteException {
                    return  DockLed_Api.DockledReset_Api(enable);
                }

                @Override
                public int DockledUSBSerialEnable_Api(boolean enable) throws RemoteException {
                    return  DockLed_Api.DockledUSBSerialEnable_Api(enable);
                }
            };
        }

        @Override
        public NLDeviceScanHandler getNLDeviceScanHandler() throws RemoteException {
            // No permission check runs here. Scanned data goes to the client through the
            // NLOpen_Api listener.
            return new NLDeviceScanHandler.Stub(){
                @Override
                public void NLOpen_Api(final NLDataListenerResultAIDL Nllistener) throws RemoteException {
                    // Each scan is delivered to the client first, then the success sound plays if
                    // audio is on. A RemoteException is printed, and the sound does not play in
                    // that case.
                    NLDeviceScanApi.NLOpen_Api(new NLDeviceScanApi.NLDataListener() {
                        @Override
                        public void actionRecv(byte[] nlbuf, int len) {
                            try {
                                Nllistener.actionRecv(nlbuf,len);
                                // Sound is heard only after initAudio has run, which
                                // NLsetScanMode_Api does when audio is on; before that playSound
                                // returns silently.
                                if(NLDeviceScanApi.NLgetAudio_Api())
                                    SdkApiServices.this.playSound(SUCCESS_SOUND_ID,1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public boolean NLsetTimeOut_Api(int timeout) throws RemoteException {
                    return NLDeviceScanApi.NLsetTimeOut_Api(timeout);
                }

                @Override
                public void NLsetScanMode_Api(int ScanModeValue) throws RemoteException {
                    NLDeviceScanApi.NLsetScanMode_Api(ScanModeValue);
                    // Audio is set up here only when the mode is set with audio already on.
                    // Turning audio on later through NLsetAudio_Api does not load the sounds.
                    if(NLDeviceScanApi.NLgetAudio_Api())
                        SdkApiServices.this.initAudio();
                }

                @Override
                public void NLstartScan_Api() throws RemoteException {
                    NLDeviceScanApi.NLstartScan_Api();
                }

                @Override
                public String NLgetDeviceInformation_Api() throws RemoteException {
                    return NLDeviceScanApi.NLgetDeviceInformation_Api();
                }

                @Override
                public String NLGetSdkVersion_Api() throws RemoteException {
                    return NLDeviceScanApi.NLGetSdkVersion_Api();
                }

                @Override
                public void NLreboot_Api() throws RemoteException {
                    // The sound plays before the reboot command, subject to the same initAudio
                    // condition.
                    if(NLDeviceScanApi.NLgetAudio_Api())
                        SdkApiServices.this.playSound(SUCCESS_SOUND_ID,1);
                    NLDeviceScanApi.NLreboot_Api();
                }

                @Override
                public void NLclose_Api() throws RemoteException {
                    NLDeviceScanApi.NLclose_Api();
                }

                @Override
                public void NLsetAudio_Api(boolean audio) throws RemoteException {
                    NLDeviceScanApi.NLsetAudio_Api(audio);
                }
            };
        }

        @Override
        public SerialPortHandler getSerialPortHandler() throws RemoteException {
            // No permission check runs here. The open, write, read and close calls pass through to
            // SerialPort.
            return new SerialPortHandler.Stub(){

                @Override
                public int open_Api(int port, int baud) throws RemoteException {
                    return SerialPort.open_Api(port, baud);
                }

                @Override
                public int write_Api(byte[] Buff, int len, int baud) throws RemoteException {
                    return SerialPort.write_Api(Buff, len, baud);
                }

                @Override
                public int available_Api(int port) throws RemoteException {
                    return SerialPort.available_Api();
                }

                @Override
                public int read_Api(byte[] Buff, int length, int port) throws RemoteException {
                    return SerialPort.read_Api(Buff, length, port);
                }

                @Override
                public int close_Api() throws RemoteException {
                    return SerialPort.close_Api();
                }
            };
        }

        // This getter and the five after it return null, so a client asking for these handlers
        // gets no object.
        @Override
        public AuthFaceHandler getAuthFaceHandler() throws RemoteException {
            return null;
        }

        @Override
        public CashBoxHandler getCashBoxHandler() throws RemoteException {
            return null;
        }

        @Override
        public IDCardHandler getIDCardHandler() throws RemoteException {
            return null;
        }

        @Override
        public IRThermometerHandler getIRThermometerHandler() throws RemoteException {
            return null;
        }

        @Override
        public MemCardHandler getMemCardHandler() throws RemoteException {
            return null;
        }

        @Override
        public NumKeyBoardHandler getNumKeyBoardHandler() throws RemoteException {
            return null;
        }
    };

    /**
     * Written by every Ethernet call in the communication handler and read by the shared result
     * adapter.
     */
    private IEthernetOperSer mOperSer = null;
    /**
     * Maps SUCCESS_SOUND_ID and FAIL_SOUND_ID to the IDs returned by SoundPool.load; it stays
     * empty until initAudio.
     */
    private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<>();
    /**
     * Created with the service instance and allows up to 20 streams at once. onDestroy releases
     * it.
     */
    private SoundPool mSoundPool = new SoundPool(20, 3, 0);
    /**
     * Non-null only on API levels above 29, where onCreate registers it. onDestroy checks it
     * before unregistering.
     */
    private BroadcastReceiver installReceiver = null;

    @Override
    public void onCreate(){
        // This is the only place the static contexts and shared preferences are set up, so
        // handlers used before it would see nulls.
        Log.d(TAG, "oncreate");
        super.onCreate();
        // Cleared on every create. It becomes true again only after a new connect broadcast.
        ASD18 = false;
        com.melmerio.utils.Log.setTAG(TAG);
        // mContext must be set before updateRecoverys and the receiver setup below, because both
        // read it.
        mContext = this;
        // SystemApi, SignTools and HsmApi keep the service as their context, and LocationApi is
        // started with the application context.
        SystemApi.SetContext(this);
        SignTools.setContext(this);
        HsmApi.setContext(this);
        LocationApi.LocationInit_Api(getApplicationContext());
        // The fiscal handler depends on this instance being set.
        fiscalManager  = FiscalImpl.getInstance(getBaseContext());
        // A failure here is only logged, so creating the service still goes on.
        try {
            updateRecoverys();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is registered only on API levels above 29.
        if (Build.VERSION.SDK_INT > 29){
            navigationBarHeight = ScreenUtils.getNavigationBarHeight(mContext);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_INSTALL_RESULT");
            filter.addAction("android.intent.action.PACKAGE_UNINSTALL_RESULT");
            installReceiver = new InstallBroadCardReceiver();
            mContext.registerReceiver(installReceiver, filter);
        }
        // isASD18 is static, so the printer receiver is registered once per process. onDestroy
        // unregisters it only when this flag is set, then clears the flag.
        if(!isASD18){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.melmerio.wirelessprinter.connect");
            filter.addAction("com.melmerio.wirelessprinter.disconnect");
            registerReceiver(broadcastReceiver,filter);
            isASD18 = true;
        }
        // The VOS receiver is registered on every create, unlike broadcastReceiver, and onDestroy
        // unregisters it each time.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.VOS_UPDATE_STATUS");
        registerReceiver(VosBroad,filter);

        // Set last in onCreate. broadcastReceiver and PrnSelectModule_Api use mEditor and
        // mSharedPreferences.
        mSharedPreferences = getSharedPreferences("printer", MODE_PRIVATE);
        mSys=getSharedPreferences("sys", MODE_PRIVATE);
        mEditor2 = mSys.edit();
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Runs SystemApi.updateRecovery only while "loginboolen" is false. A negative result keeps it
     * false, so the next onCreate tries again. Any result of 0 or more stores true, and it is not
     * called again.
     */
    private void updateRecoverys() {
        SharedPreferences userinfo = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        boolean result = userinfo.getBoolean("loginboolen", false);
        Log.e(TAG,"Api==loginboolen===="+result);
        if (result==false){
            int ret = SystemApi.updateRecovery(mContext);
             SharedPreferences.Editor editor = userinfo.edit();
            if (ret<0){
                editor.putBoolean("loginboolen", false);
                editor.commit();//提交修改
            }else {
                editor.putBoolean("loginboolen", true);
                editor.commit();//提交修改
            }
        }
    }
    @Override
    public void onDestroy(){
        // Unregisters the printer receiver only if this process registered it, then clears the
        // flag so the next onCreate registers it again.
        if(isASD18){
            unregisterReceiver(broadcastReceiver);
            isASD18 = false;
        }
        // Paired with the unconditional registration in onCreate.
        unregisterReceiver(VosBroad);
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        // Releases every loaded sound. A later instance builds its own pool and must load the
        // sounds again through initAudio.
        mSoundPool.release();
        // The "printer" preferences are emptied each time the service is destroyed.
        mEditor.clear();
        mEditor.apply();
        // SystemApi's exit runs after the receivers are removed and the preferences cleared, just
        // before the superclass teardown.
        SystemApi.SystemExit_Api();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Logs this package's version name on each bind. A failed lookup is printed and the
            // bind goes on.
            Log.d(TAG, "=====onBind====="+ mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "=====onBind=====permission request");
        // Permissions are requested on every bind. The binder is returned without waiting for the
        // result.
        AppPermissionUtil.requestDefaultPermissions(mContext, new AppPermissionUtil.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "=====onBind=====permission Granted");
            }

            @Override
            public void onPermissionDenied() {
                Log.d(TAG, "=====onBind=====permission Denied");
                // On denial the request is made once more with no listener, so the outcome of that
                // second request is not logged.
                AppPermissionUtil.requestDefaultPermissions(mContext, null);
            }
        });
        // Every bind returns the same binder, so all clients share its stubs' service fields.
        return serviceStup;
    }

    /**
     * Ticks every 1000 ms, starting with no delay. With time_count at 3, the first three ticks
     * count down to 0 and the fourth sends the message, about 3 seconds after the start.
     */
    public void Time(){
        // Each call creates and schedules a new Timer with a one-second period.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (time_count >0){
                    time_count--;
                }else {
                    // Sent on every tick after the count reaches 0. The handler cancels the timer
                    // on the first such message.
                    handlers.sendEmptyMessage(0);
                }
            }
        },0,1000);
    }

    /**
     * This only shows a dialog on API 22 and below. Any earlier dialog is dismissed first, so only
     * one is on screen.
     */
    public static void openDialog(String msg) {
        if(Build.VERSION.SDK_INT > 22){
            return;
        }
        if(dialog != null){
            dialog.dismiss();
        }
        // Built on mContext, the service, so it needs a system window type, not an activity
        // window.
        dialog = new ProgressDialog(mContext);
        if (Build.VERSION.SDK_INT >= 23) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
        dialog.setMessage(msg);
        dialog.setIndeterminate(false);// 设置进度条是否为不明确
        // Back presses cannot dismiss it; only closeDialog or a later openDialog does.
        dialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        dialog.show();
    }
    /**
     * Safe to call when no dialog was ever shown, since a null dialog is skipped.
     */
    public static void closeDialog() {
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Uses mContext, and the install path always reaches it through the main-thread handler.
     */
    public static void toast(String str){
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    private void initAudio(){
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // SoundPool loads asynchronously, so the IDs stored here may not play until loading has
        // finished.
        mSoundPoolMap.put(0, mSoundPool.load(this, R.raw.nlbeep, 1));
        mSoundPoolMap.put(1, mSoundPool.load(this, R.raw.nlfail, 1));
    }

    /**
     * rate is passed to SoundPool as the playback rate; callers here pass 1, which is normal
     * speed.
     */
    private void playSound(int soundID, int rate)
    {
        // With no AudioManager yet, nothing plays. This covers every case before initAudio.
        if (mAudioManager == null)
            return;
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a current volume of 5 of a maximum of 15 gives 0.33, which is used for both
        // channels.
        float volume = streamVolumeCurrent / streamVolumeMax;
        // Looks up the loaded ID for the requested key.
        Integer sondid =mSoundPoolMap.get(soundID);
        if (mSoundPool!=null && mSoundPoolMap!=null && mSoundPoolMap.size()>0){
            // Plays once at priority 1 with no loop and the same volume on both channels. It runs
            // only when the map holds at least one sound.
            mSoundPool.play(sondid, volume, volume, 1, 0,rate);
        }
    }
}
