/*
 * Exposes terminal system services as static calls: most methods compare PosType.model with "A90Z"
 * or "A90S" and forward to SystemApiBY or SystemApiSB, returning a fixed default when the model
 * matches neither or its branch does nothing. A few services are done here directly: millisecond
 * timers, reading the clock into DateUser/TimeUser through a BCD buffer, recursive directory
 * deletion, version reporting, a framed serial exchange that receives a PIN pad serial number, and
 * reading and staging keys of the "[POSPARAMCONTENT]" section of param.env.
 * GlobalConstants.CurAppDir, mContext, versioncode and G_IsUseEnvParam are static state shared
 * across these calls, and SystemInit_Api with a Context has to run before calls that read
 * mContext, such as SetVolume_Api and isDockerConnected.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;

import cn.com.lornelix.SystemApp;

import com.melmerio.base.interfaces.EventCallback;
import com.melmerio.base.interfaces.ISystemOper;
import com.melmerio.trans.api.constants.GlobalConstants;
import com.melmerio.trans.api.constants.PosType;
import com.melmerio.trans.api.jni.C;
import com.melmerio.trans.api.jni.JFun;
import cn.com.lornelix.AidlAppUsageStats;
import cn.com.lornelix.AidlTrafficStats;
import com.melmerio.trans.api.struct.DateUser;
import com.melmerio.trans.api.struct.TCpoint;
import com.melmerio.trans.api.struct.TimeUser;
import com.melmerio.trans.api.struct.UsageStats;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SystemApi {
	/**
	 * Version text reported by GetVersion_Api, after a length byte at offset 20, and by
	 * GetAllVersion_Api under the key "APICORE_VER"; it is 14 characters long, which sets how many
	 * bytes GetVersion_Api writes.
	 */
	private static final String APICORE_VERSION = "V0000C23111400" ;
	public static final String APKINSTALL_RESULT_ACTION = "com.melmerio.system.apkinstall.result";
	public static final String BASE_BOARD_ACTION = "com.melmerio.system.base.state";
	public static final String BATTERY_LEAVE = "batteryLeave";
	public static final String BATTERY_STATE = "batteryState";
	public static final String BATTERY_TOTAL = "batteryTotal";
	public static final String HARD_BEEP = "beep";
	public static final String HARD_BTH = "bth";
	public static final String HARD_CDMA = "cdma";
	public static final String HARD_GM = "gm";
	public static final String HARD_GPRS = "gprs";
	public static final String HARD_IC = "ic";
	public static final String HARD_LAN = "lan";
	public static final String HARD_LED = "led";
	public static final String HARD_LOCATION = "location";
	public static final String HARD_MAG = "mag";
	public static final String HARD_MODEM = "modem";
	public static final String HARD_PICC = "picc";
	public static final String HARD_PRINTER = "printer";
	public static final String HARD_WCDMA = "wcdma";
	public static final String HARD_WIFI = "wifi";
	public static final String IC_LEAVE = "icLeave";
	public static final String IC_STATE = "icState";
	public static final String IC_TOTAL = "icTotal";
	/**
	 * Module codes in the numeric form CheckModuleStatue_Api receives as nModule; the two
	 * MODULE_STATUS values, 0 and 1, are the normal and error results its header refers to.
	 */
	public static final int MODULE_3G = 13;
	public static final int MODULE_BACKSRC = 8;
	public static final int MODULE_BUZZER = 6;
	public static final int MODULE_CAMERA = 18;
	public static final int MODULE_COM = 16;
	public static final int MODULE_ETHERNET = 15;
	public static final int MODULE_HDMI = 17;
	public static final int MODULE_HIBERNATE = 23;
	public static final int MODULE_ICCARD = 5;
	public static final int MODULE_MIC = 10;
	public static final int MODULE_MSCR = 2;
	public static final int MODULE_NOT_SUPPORT = -1;
	public static final int MODULE_OS = 19;
	public static final int MODULE_PINPAD = 3;
	public static final int MODULE_POWEROFF = 22;
	public static final int MODULE_POWERON = 21;
	public static final int MODULE_PRINTER = 1;
	public static final int MODULE_PSAM = 7;
	public static final int MODULE_RFCARD = 4;
	public static final int MODULE_SCREEN = 9;
	public static final int MODULE_SDCARD = 11;
	public static final int MODULE_STATUS_ERROR = 1;
	public static final int MODULE_STATUS_NORMAL = 0;
	public static final int MODULE_STORAGE = 20;
	public static final int MODULE_USB = 12;
	public static final int MODULE_WAKEUP = 24;
	public static final int MODULE_WIFI = 14;
	public static final String PRINT_LEAVE = "printLeave";
	public static final String PRINT_STATE = "printState";
	public static final String PRINT_TOTAL = "printTotal";
	public static final String SYS_ANDROID_KERNELVERSION = "androidKernelVersion";
	public static final String SYS_ANDROID_OSVERSION = "androidOsVersion";
	public static final String SYS_BANKNAME = "bankName";
	public static final String SYS_FIRMWARE = "firmware";
	public static final String SYS_HARDWARE = "hardware";
	public static final String SYS_ICCID = "ICCID";
	public static final String SYS_IMEI = "IMEI";
	public static final String SYS_IMSI = "IMSI";
	public static final String SYS_MANUFACTURENAME = "ManufactureName";
	public static final String SYS_MANUFACTURER = "manufacturer";
	public static final String SYS_MODEL = "model";
	public static final String SYS_OTAVERSION = "otaVersion";
	public static final String SYS_SN = "sn";
	public static final String SYS_TERMTYPE = "termType";
	public static final String SYS_VOS = "vos";
    /**
     * 特殊应用标志
     */
    public static boolean mSpecialType = false;
    /**
     * Application context used directly by SetVolume_Api and isDockerConnected; it stays null
     * until SystemInit_Api(mode, appdir, context) or SetContext runs, and SetVolume_Api
     * dereferences it without a check.
     */
    public static Context mContext;
	static int mTimeOut;
	static int mbeepOpen;
	static int mbuzzTimer;
	private static SoundPool soundPool;
	private static SystemApp systemApp;
	/**
	 * Holds the app's versionName as filled in by SetContext: "1.0" when the name is null or
	 * empty, and "1.1" when the package lookup throws.
	 */
	public static String versioncode = "";
	/**
	 * Gate read by GetEnv_Api, which returns 0 before touching the file when it is 0; within this
	 * class only IsEnvParam_Api writes it, and always with 1.
	 */
	private static int G_IsUseEnvParam = 1;
	
	public static int getSmartPosID(byte[] id)
	{
		// -2 is the result whenever the model is not "A90Z", including "A90S", whose branch does
		// nothing.
		int nRet = -2;
		// The model match is an exact, case-sensitive String.equals on PosType.model, so a value
		// such as "a90z" falls through to the default; the dispatchers below use the same test.
		if(PosType.model.equals("A90Z"))
		{
			nRet = 	SystemApiBY.getSmartPosID(id);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return nRet;
	}
	
	public static int setSmartPosID(byte[] id)
	{
		// Same default of -2 as getSmartPosID when the model is not "A90Z".
		int nRet = -2;
		if(PosType.model.equals("A90Z"))
		{
			nRet = SystemApiBY.setSmartPosID(id);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return nRet;
	}

	/**
	 * 函数描述:系统初始化 
	 * 参数说明:
	 * 输入参数:
	 * 			int mode:函数调用方式 SYSTEM_INIT_NORMAL SYSTEM_INIT_UPDATE SYSTEM_INIT_NOCOMM
				const char *appdir: 用于设定APP的工作目录,不使用请填写NULL
	 * 输出函数:
	 * 返回值	 :0
	 */
	public static int SystemInit_Api(int mode, byte[] appdir) {  
		// The byte array becomes the shared CurAppDir, trimmed only when non-empty; the JNI call
		// below still receives the raw bytes, while Java-side users such as FormatFileSystem_Api
		// and the file log set up in SetContext read the trimmed string.
		GlobalConstants.CurAppDir = CommonConvert.BytesToString(appdir);
		if(GlobalConstants.CurAppDir!=null&&!"".equals(GlobalConstants.CurAppDir)){
			GlobalConstants.CurAppDir = GlobalConstants.CurAppDir.trim();
		}
		JFun.SystemInit_jni(mode, appdir);
		// Returns 0 whatever the native initialisation does.
		return 0;
	}

	/**
	 * 函数描述:系统初始化 (为取应用Context增加接口)
	 * 参数说明:
	 * 输入参数:
	 * 			int mode:函数调用方式 SYSTEM_INIT_NORMAL SYSTEM_INIT_UPDATE SYSTEM_INIT_NOCOMM
				const char *appdir: 用于设定APP的工作目录,不使用请填写NULL
	 * 输出函数:
	 * 返回值	 :0
	 */
	public static int SystemInit_Api(int mode, byte[] appdir,Context context){
		// The context is stored both in AppContext and in mContext; SetContext below stores
		// mContext again.
		AppContext.Context = context;
		mContext = context;
		// CurAppDir is set before SetContext because SetContext hands it to
		// FileSer.initFileLogBroard; the two-argument overload called last sets it again from the
		// same bytes before the native initialisation.
		GlobalConstants.CurAppDir = CommonConvert.BytesToString(appdir);
		if(GlobalConstants.CurAppDir!=null&&!"".equals(GlobalConstants.CurAppDir)){
			GlobalConstants.CurAppDir = GlobalConstants.CurAppDir.trim();
		}

		// The context becomes the event callback only when it implements EventCallback; otherwise
		// AppContext.EventCall keeps whatever value it had.
		if (context instanceof EventCallback) {
			AppContext.EventCall = (EventCallback)context;
		}
		// Wireless communication is initialised before SetContext and before the native
		// SystemInit_jni call made by the overload.
		CommApi.initWlsComm();//初始化无线
		SetContext(context);
		return SystemInit_Api(mode,appdir);
	}
	

	public static int SetTime_Api(DateUser date, TimeUser time){
		
		// Both A90Z and A90S are handled; any other model gets 1 and the clock is not touched.
		return PosType.model.equals("A90Z") ? SystemApiBY.SetTime_Api(date, time):
			PosType.model.equals("A90S") ? SystemApiSB.SetTime_Api(date,time) : 1;
	}
	/**
	 * 函数功能:获取系统的RTC时间(系统当前时间) 
	 * 输入参数:  
	 * 输出函数:无
	 * 返回值  :DateUser 日期 
	 * 			TimeUser 时间
	 * 备注:SystemApi.GetSysTime_Api() 
	 */	
	public static int GetTime_Api(DateUser date, TimeUser time){
		// Thirty bytes is more than the 7 BCD bytes GetSysTime_Api packs from its 14-digit
		// "yyyyMMddHHmmss" text; bytes 0 and 1 hold the year, and bytes 2 to 6 hold month, day,
		// hour, minute and second.
		byte[] sztime = new byte[30];
		
		GetSysTime_Api(sztime);
		
		
		// Each field is copied into a fresh zeroed buffer and decoded by BcdToLong_Api over its
		// own length, 2 bytes for the year and 1 for the rest; a minute byte 0x45 decodes to 45,
		// not to its binary value 69.
		byte[] by = new byte[10];
		ByteUtils.memcpy(by,ByteUtils.subBytes(sztime, 0, 2));
		date.setYear((short) MathsApi.BcdToLong_Api(by, 2));
		
		by = new byte[10];
		ByteUtils.memcpy(by,ByteUtils.subBytes(sztime, 2, 1));
		date.setMon((byte) MathsApi.BcdToLong_Api(by, 1));
		
		by = new byte[10];
		ByteUtils.memcpy(by,ByteUtils.subBytes(sztime, 3, 1));
		date.setDay((byte) MathsApi.BcdToLong_Api(by, 1));
		
		by = new byte[10];
		ByteUtils.memcpy(by,ByteUtils.subBytes(sztime, 4, 1));
		time.setHour((byte) MathsApi.BcdToLong_Api(by, 1));
		
		by = new byte[10];
		ByteUtils.memcpy(by,ByteUtils.subBytes(sztime, 5, 1));
		time.setMin((byte) MathsApi.BcdToLong_Api(by, 1));
		
		by = new byte[10];
		ByteUtils.memcpy(by,ByteUtils.subBytes(sztime, 6, 1));
		time.setSec((byte) MathsApi.BcdToLong_Api(by, 1));
		
		// Byte 7 is stored as the day of week as it stands, without BCD decoding.
		date.setDow(sztime[7]);
		// Always returns 0; the passed date and time objects carry the result.
		return 0;
	}
	
	/**
	 * 设置android应用程序的Context
	 * 
	 * @param
	 * @return
	 */
	public static void SetContext(Context context) {
		// Records the context and derives versioncode, then hands the context to the model
		// implementation and to each helper class; it also runs serial port module selection, so
		// calling it does more than store the context.
		mContext = context;

		//获取应用版本号/////////////////////
		PackageManager packagemanager = mContext.getPackageManager();
		try {
			// Flags 0 ask only for basic package information; versionName may still be null, which
			// the check below maps to "1.0".
			PackageInfo packageInfo = packagemanager.getPackageInfo(mContext.getPackageName(), 0);
			versioncode = packageInfo.versionName;
			if (versioncode == null || versioncode.length() <= 0) {
				versioncode = "1.0";
			}
		} catch (Exception e) {
			versioncode = "1.1";

		}
		
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.SetContext(mContext);
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.SetContext(mContext);
		}
		
		TaxControlApi.setContext(mContext);
		DevInfoApi.setContext(mContext);
		WIFIProbeApi.setContext(mContext);
		// Uses GlobalConstants.CurAppDir as it stands at this moment, so the working directory has
		// to be set before this call, as SystemInit_Api does.
		FileSer.initFileLogBroard(mContext, GlobalConstants.CurAppDir);
        // 删除API之前的日志
        Log.delApiBeforeLog();
        // 扫描类
		NLDeviceScanApi.setContext(mContext);
		// 打印文字转图片
		PrnStrToImage.setContext(mContext);
		LCDStrToImage.setContext(mContext);
		// 统一通信类
		UptApi.setContext(mContext);// 串口通信
        Rs232ApiASD10.setContext(mContext);
        // Port module selection runs right after Rs232ApiASD10 has received the context.
        Rs232ApiASD10.PortSelectModule_Api();
        // Both objects are built only for what their constructors do; the references are not kept.
        new Rs232Api(mContext);
        new SerialPort(); // 串口
	}

	/**
	 * 获取系统时间
	 */
	public static void GetSysTime_Api(byte[] Buf) {
		// A null buffer is ignored; otherwise Buf must hold the packed BCD digits, 7 bytes for the
		// 14-digit pattern.
		if (Buf == null) {
			return;
		}
		// SimpleDateFormat formats in the default time zone, so the digits follow the device's
		// zone setting.
		long time = System.currentTimeMillis();
		Date d1 = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		ByteUtils.memcpy(Buf, CommonConvert.ascStringToBCD(format.format(d1)));
	}

	/**
	 * 获取当前计时起点，单位毫秒
	 * 
	 */
	public static int TimerSet_Api() {
		// Masking with 0x7fffffff keeps the low 31 bits of the epoch milliseconds, so the tick is
		// never negative and wraps about every 24.8 days; TimerCheck_Api masks the same way so
		// that the wrap does not matter.
		return (int) (System.currentTimeMillis() & 0x7fffffff);

	}

	/**
	 * 检测定时时间到
	 * 
	 * @param nLastTime
	 *            起始时间
	 * @param sTimerMs
	 *            定时时间，毫秒
	 */
	public static int TimerCheck_Api(int nLastTime, int sTimerMs) {
		int nTime;
		// A negative timeout becomes a large positive one here, e.g. -1 becomes 0x7fffffff,
		// instead of expiring at once; a timeout of 0 reports expiry on the first check.
		sTimerMs = sTimerMs & 0x7fffffff;

		nTime = (int) (System.currentTimeMillis() & 0x7fffffff);
		// The difference is masked to 31 bits so a wrap between the two ticks still yields elapsed
		// time: start 0x7FFFFF00 and now 0x00000010 give 0x110, that is 272 ms.
		if (((nTime - nLastTime) & 0x7fffffff) >= sTimerMs) {
			return 1;
		}
		return 0;

	}

	/**
	 * 函数功能:蜂鸣提示 输入参数: 时长(单位10ms) 输出函数:无 返回值 :无
	 */
	public static void Beep_Api(int timer) {
		// The duration is in 10 ms units per the header; on a model other than A90Z or A90S
		// nothing sounds.
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.Beep_Api(timer);
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.Beep_Api(timer);
		}
	}
	
	/**
	 * 简单描述:停止播放声音提示
	 * 输入参数:
	 * 输出函数: 
	 * 返回值  :无
	 */
	public static void stopBeep_api(){
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.stopBeep_api();
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.stopBeep_api();
		}
	}

	/**
	 * 函数功能:新增Beef提示API，可指定声音高低 输入参数: 连响次数,时长(单位10ms) 输出函数:无 返回值 :无
	 */
	public static void Beef_Api(int count, int timer) {
		// Count and duration are passed through unchanged; other models do nothing.
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.Beef_Api(count, timer);
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.Beef_Api(count, timer);
		}
	}

	public static void Delay_Api(int timer) {
		try {
			// Sleeps for timer milliseconds; a negative value makes Thread.sleep throw
			// IllegalArgumentException, which is not caught here.
			Thread.sleep(timer);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag so code further up the stack can still see that the
			// thread was interrupted.
			Thread.currentThread().interrupt();
		}

	}
	
	/**
	 * 简单描述:格式化文件系统    即应用目录
	 * 输入参数: mode-1
	 * 输出函数:NONE
	 * 返回值  :0-成功，-1失败
	 */
	public static int FormatFileSystem_Api(int mode){
		// Only mode 1 proceeds; any other mode returns 1, a value the header does not list.
		if(mode!=1){
			return 1;
		}
		// Deletes the parent of the working directory, everything up to the last '/' of CurAppDir,
		// so "/x/y/app" removes "/x/y"; if CurAppDir ends with '/', the cut falls on that slash
		// and the directory itself is removed instead.
		int lastIndexOf = GlobalConstants.CurAppDir.lastIndexOf('/');
		String substring ;
		substring = GlobalConstants.CurAppDir.substring(0, lastIndexOf);
		// Gives 0 only when the whole tree, the directory itself included, was deleted; on -1
		// whatever was removed before the failure stays removed.
		if(deleteDir(new File(substring))){
			return 0;
		}
		return -1;
	}
	
	/**
	 * Depth-first delete: a path that does not exist counts as success, children go before their
	 * parent because File.delete removes only empty directories, and the walk stops at the first
	 * child that fails.
	 */
	public static boolean deleteDir(File dir){
		if(!dir.exists()){
			return true;
		}
		if(dir.isDirectory()){
			String[] children = dir.list();
			for(int i = 0; i<children.length; i++){
				boolean success = deleteDir(new File(dir, children[i]));
				if(!success){
					return false;
				}
			}
		}
		return dir.delete();
    }

	/**
	 * 函数功能:获取 Api 模块版本信息
	 * 输出参数: sVersion 模块名称(偏移0)、版本长度(偏移20)、版本(偏移21)
	 *          nTimes 固定为1
	 * 返回值 :0
	 */
	public static int GetVersion_Api(byte[] sVersion, byte[] nTimes) {

		// Output layout: the 11-byte name "APICORE_VER" at offset 0, the version length at offset
		// 20 and the version text from offset 21; with the 14-character version the buffer needs
		// at least 35 bytes, and bytes 11 to 19 keep what the caller had there.
		ByteUtils.memcpy(sVersion, 0, CommonConvert.StringToBytes("APICORE_VER"), 0, "APICORE_VER".length());
		byte[] APICORE_VERSION_byte = CommonConvert.StringToBytes(APICORE_VERSION);
		sVersion[20] = (byte) ByteUtils.strlen(APICORE_VERSION_byte);
		ByteUtils.memcpy(sVersion, 21, APICORE_VERSION_byte, 0, ByteUtils.strlen(APICORE_VERSION_byte));
		// nTimes always receives the integer 1, laid out in the byte order C.int2lArry uses.
		C.int2lArry(nTimes, 1);
		return 0;
	}
	
	/**
	 * Returns a new Bundle holding only the core version under "APICORE_VER".
	 */
	public static Bundle GetAllVersion_Api(){
		Bundle verBundle = new Bundle();
		verBundle.putString("APICORE_VER",APICORE_VERSION);
		return verBundle;
	}

	/**
	 * 组帧发送: 0x02 + 命令 + 长度(2字节) + 数据 + 异或校验
	 */
	private static int DealData(int port, byte Addr, byte[] Data, int DLen) {
		// Builds one frame: 0x02, the command byte, the data length as two bytes with the high
		// byte first, the data, then the XOR check byte.
		int cnt;
		// The fixed 100-byte buffer leaves room for at most 95 data bytes, since 5 framing bytes
		// are added.
		byte[] buf = new byte[100];

		buf[0] = 2;

		buf[1] = Addr;
		buf[2] = (byte) (DLen / 256);
		buf[3] = (byte) (DLen % 256);

		// The check covers every byte after the leading 0x02: command 0x55 with the single data
		// byte 0x00 gives 0x55^0x00^0x01^0x00 = 0x54, so the frame is 02 55 00 01 00 54.
		byte lcr = 0;
		lcr ^= Addr;
		lcr ^= buf[2];
		lcr ^= buf[3];
		cnt = 4;
		for (int i = 0; i < DLen; i++) {
			buf[cnt] = Data[i];
			lcr ^= buf[cnt];
			cnt++;
		}
		buf[cnt] = lcr;

		// DLen + 5 bytes go out; on a send failure the port is closed here, so callers that get -1
		// return without closing it again.
		if (Rs232Api.PortSends_Api(port, buf, DLen + 5) != 0) {
			Rs232Api.PortClose_Api(port);
			return -1;
		}
		return 0;
	}

	/** 
	* 函数功能:下载密码键盘序列号
	* 输入参数: port 端口号(0-Com0 1-COM1) 
	* 输出函数:  
	* 返回值  :0-下载完成 
	           1-保存数据失败
	           -1-通讯失败       
	           -2-接收超时  
	           -3-通道错误
	           123-按键取消
	 */
	public static int DownLoadSn_Api(int port) {
		// The pad gets 30000 ms in total, measured with TimerSet_Api and TimerCheck_Api, not per
		// received frame.
		int waitcount = 30000;
		int i;
		// Only ports 0 and 1 are accepted; anything else returns -3 before the port is opened.
		if((port !=0) && (port !=1))
		{
			return -3;
		}

		Rs232Api.PortOpen_Api(port);
		Rs232Api.PortReset_Api(port);
		// 115200 baud with 8 data bits, parity argument 0 and 1 stop bit.
		Rs232Api.PortSetBaud_Api(port, 115200, 8, 0, 1);
		byte []AckBuf = new byte[10];
		byte[] SnBuf = new byte[40];
		int TimerCnt = TimerSet_Api();
		while (TimerCheck_Api(TimerCnt,  waitcount) != 1) {
			// The keypad is polled on each pass so the operator can cancel; the port is closed
			// before 123 is returned.
			i = KeyApi.GetKey_Api();
			if (i == 123) {// 按键取消
				Rs232Api.PortClose_Api(port);
				return 123;
			}

			byte[] buf = new byte[100];
			// Each read asks for up to 100 bytes with a timeout argument of 100; an empty or
			// failed read just loops until the overall timer runs out.
			i = Rs232Api.PortRecv_Api(port, buf, 100, 100);

			if (i <= 0) {// 没有接到命令
				continue;
			}
			// Dispatch is on the first received byte: 0x02 starts a data frame whose command is
			// byte 1, 0x51 is a handshake answered with the single byte 0x52, and any other first
			// byte is ignored.
			switch (buf[0]) {
			case 0x02:// 数据帧
				// Command 0x54 is answered with a fixed 6-byte payload in a 0x54 frame, and the
				// loop goes on waiting for the serial frame.
				if (buf[1] == 0x54) {
					byte []sSN = new byte[6];

					sSN[0] = 0x56;
					sSN[1] = 0x33;
					sSN[2] = 0x32;
					sSN[3] = 0x47;
					sSN[4] = 0x30;
					sSN[5] = 0x30;
					i = DealData(port, (byte) 0x54, sSN, 6);
					if (i != 0)
						return i;
				} else if (buf[1] == 0x55) {// 表明接收到pinpad串号
					// The serial length arrives as two decimal digit values in bytes 2 and 3, so
					// 0x01 followed by 0x06 means 16.
					i = buf[2] * 10;
					i += buf[3];
					// The length must fit SnBuf after its 2 prefix bytes, so 0 to 38, and must
					// stay within the 100-byte receive buffer from offset 4; otherwise the frame
					// is dropped and waiting continues.
					if (i < 0 || i > SnBuf.length - 2 || 4 + i > buf.length) {
						break;
					}

					// SnBuf repeats the length as two ASCII digits ahead of the serial, so 16
					// becomes 0x31 0x36 followed by the 16 serial bytes.
					SnBuf[0] = (byte) ((i / 10) + 0x30);
					SnBuf[1] = (byte) ((i % 10) + 0x30);

					ByteUtils.memcpy(SnBuf, 2, buf, 4, i);
					// The pad learns the outcome in a 0x55 frame, data 0x00 when
					// PEDSavePinPadSn_Api returns 0 and 0x01 otherwise; the method then closes the
					// port and returns 0 or 1.
					if (PedApi.PEDSavePinPadSn_Api(SnBuf) == 0) {
						AckBuf[0] = (byte) 0x00;
						if ((i = DealData(port, (byte) 0x55, AckBuf, 1)) != 0) {
							return i;
						}
						Rs232Api.PortClose_Api(port);
						return 0;
					} else {
						AckBuf[0] = (byte) 0x01;
						if ((i = DealData(port, (byte) 0x55, AckBuf, 1)) != 0) {
							return i;
						}
						Rs232Api.PortClose_Api(port);
						return 1;
					}
				}
				break;
			case 0x51:// 握手, 回复0x52
				AckBuf[0] = 0x52;
				if (Rs232Api.PortSends_Api(port, AckBuf, 1) != 0) {
					Rs232Api.PortClose_Api(port);
					return -1;
				}
				continue;
			}
		}
		// The loop ends only through its timer here, so reaching this line always means -2.
		Rs232Api.PortClose_Api(port);
		return -2;

	}
	/**
	* 函数功能:清除Param.env文件
	* 输入参数: 无 
	* 输出函数:  
	* 返回值  :无 
	 */
	public static void ClearEnvParam_Api()
	{
		// Removes only the live param.env; a staged paramBk.env written by PutEnv_Api stays.
		FileApi.DelFile_Api(FileApi.getAppPath()+File.separator+"param.env");
	}
	
	/** 
	* 函数功能:系统是否使用参数文件
	* 输入参数: 无  
	* 输出函数:  
	* 返回值  : true 使用  false 不使用  
	* 备注:该函数在PED初始化前调用
	       调用GetEnv接口前不调用本函数不会读取文件
	 */
	//文件标签 PosParamContent
	private static String POSPARAMCONTENT = "POSPARAMCONTENT";
	/**
	 * Live and staged parameter files, both under FileApi.getAppPath(); their entries sit in the
	 * section named by POSPARAMCONTENT.
	 */
	private static final String EnvName = "param.env";
	private static final String EnvNameBk = "paramBk.env";
	/**
	 * Path stored by SetBackParamFile_Api; it starts empty.
	 */
	private static String BACK_PARAM_FILE = "";
	/**
	 * Returns true only when param.env has a non-zero size and, decoded as GBK, contains the
	 * header "[POSPARAMCONTENT]"; a file without that header, or a decoding exception, gives
	 * false. G_IsUseEnvParam is reset to 1 whatever the outcome.
	 */
	public static boolean IsEnvParam_Api()
	{
		G_IsUseEnvParam = 1;
		String envName = FileApi.getAppPath()+File.separator+"param.env";
		
		//读文件信息 
		int size = FileApi.GetFileSize_Api(envName);
		if(size ==0)
		{
			return false;
		}
		
		if(size!=0)
		{
			byte[] buffer = new byte[size];
			int Offset = 0;
			byte[] length = new byte[4];
			C.int2lArry(length, size);
			// Reads the whole file in one call; the byte count is passed as a 4-byte array built
			// by C.int2lArry.
			FileApi.ReadFile_Api(envName, buffer, Offset, length);
			String fileContent;
			try {
				fileContent = new String(buffer,"GBK");
				// Only the presence of the header matters: the text from the header onward is
				// kept, but only its length is tested.
				fileContent = fileContent.indexOf("["+POSPARAMCONTENT+"]") ==-1?"":fileContent.substring(fileContent.indexOf("["+POSPARAMCONTENT+"]"));
				if(fileContent.length() ==0)
				{
					return false;
				}
			} catch (Exception e) {
				return false;
			}

		}

		return true;
	}

	/** 
	* 函数功能:检查参数文件配置参数值
	* 输入参数: param-参数名称
	          value - 参数值缓冲区(不写入)
	          isLen - bit0为1时仅判断长度, 否则判断数值范围
                minValue-最大长度
                minValue1-最小值
                maxValue-最大值
	* 返回值  :0-不使用参数文件或参数无效   1-参数有效
	* 备注:该函数在PED初始化前调用
	 */
	public static int GetEnv_Api(String param,byte[] value,int isLen,int minValue,int minValue1,int maxValue)
	{
		//空判断
		if(param ==null||value ==null)
		{
			// 0 comes back for a null or empty name, a null buffer, a closed gate, a missing or
			// empty key, a value that fails its check or a decoding exception; 1 means the key
			// exists and passes.
			return 0;
		}
		//不需要读配置文件
		if(G_IsUseEnvParam == 0)
		{
			return 0;
		}
		
		//参数为空
		if(param.length()==0)
		{
			return 0;
		}
		
		String envName = FileApi.getAppPath();
		// A separator is added only when the app path lacks a trailing '/', so the path never gets
		// a double slash.
		envName = envName.endsWith("/")?envName:envName+File.separator ;
		envName +=EnvName;
        
		byte[] buffer = new byte[1024];
		ByteUtils.memset(buffer, 0, buffer.length);
		String defaultValue = "";
		// The key is looked up in the POSPARAMCONTENT section with "" as default, so a missing key
		// leaves the zeroed 1024-byte buffer empty and the next check returns 0.
		FileApi.GetPrivateProfileString_Api(POSPARAMCONTENT, param, defaultValue, buffer, envName);
		if(ByteUtils.strlen(buffer)==0)
		{
			return 0;
		}
		
		
		try {
			String fileContent = new String(buffer,"GBK").trim();
			
			int tempindex = fileContent.indexOf("/*");
			if(tempindex!=-1)
			{
				fileContent = fileContent.substring(0,tempindex).trim();
			}
			else
			{
				tempindex = fileContent.indexOf("//");
				if(tempindex!=-1)
				{
					fileContent = fileContent.substring(0,tempindex).trim();
				}
			}
			
			// value is only tested for null and never written; the cleaned text is what gets
			// checked.
			byte[] buf = fileContent.getBytes("GBK");
			//检测长度
			if((isLen&0x01)!=0)
			{
				
				// With bit 0 of isLen set, only the byte length is tested and minValue acts as the
				// maximum length: "12345" passes with minValue 5 and fails with 4.
				if(ByteUtils.strlen(buf)>minValue)
				{
					return 0;
				}
			}
			else
			{
				// Otherwise the number AscToLong_Api yields for the text must lie within
				// minValue1..maxValue inclusive; a text that converts to 60 passes with 1 and 99,
				// while one that converts to 100 fails.
				if(MathsApi.AscToLong_Api(buf, ByteUtils.strlen(buf))<minValue1)
				{
					return 0;
				}
				if(MathsApi.AscToLong_Api(buf, ByteUtils.strlen(buf))>maxValue)
				{
					return 0;
				}
			}
		
			return 1;
		} catch (Exception e) {
		}
		return 0;
	}
	
	/** 
	* 函数功能:修改某个参数(写入备份参数文件)
	* 输入参数: param-参数名称（不超过20字节）, RECOVERENV-用备份文件恢复参数文件
			   value-参数值
			   mode-参数值截取长度（不超过120）
	* 输出函数:NONE
	* 返回值  :0-存储成功  2-value值为空 1-参数错误  3-还原的备份文件不存在
	 */
	public static int PutEnv_Api(String param,String value,int mode)
	{
		//判空
		if(param == null||mode<0)
		{
			// Null name or negative mode gives 1 and a null value gives 2; these checks come
			// before the "RECOVERENV" case, so that case also needs a non-null value and a mode of
			// 0 or more.
			return 1;
		}
		if(value == null)
		{
			return 2;
		}
		
		String appPath = FileApi.getAppPath();
		appPath = appPath.endsWith("/")?appPath:appPath+File.separator ;
		String envName = appPath + EnvName;
		String envNameBack = appPath + EnvNameBk;
		
		//取key
		if(param.contentEquals("RECOVERENV"))
		{
			//文件不存在
			if(FileApi.GetFileSize_Api(envNameBack)<=0)
			{
				return 3;
			}
			//删除更改的文件
			FileApi.DelFile_Api(envName);
			// "RECOVERENV" needs a paramBk.env whose size is above 0; it deletes param.env and
			// renames the staged file into its place, so the staged file is used up.
			FileApi.ReNameFile_Api(envNameBack, envName);
			return 0;
		}
		
		// Other keys never touch param.env directly; they go to paramBk.env and reach the live
		// file only through a later PutEnv_Api("RECOVERENV", ...).
		String paramBack;
		try {
			paramBack = param+"";
			// The key loses one character at a time until its GBK bytes number at most 20; a key
			// of eleven two-byte GBK characters, 22 bytes, loses one character to reach 20. If
			// encoding fails, the untrimmed key is used.
			while(ByteUtils.strlen(paramBack.getBytes("GBK"))>20)
			{
				paramBack = paramBack.substring(0, paramBack.length()-1);
			}
		} catch (Exception e) {
			paramBack = param+"";
		}
		// The value keeps at most min(mode, 120, its length) characters, so mode 0 stores an empty
		// value and mode 200 with a 150-character value stores 120.
		if(mode>120)
		{
			mode =120;
		}
		String valueBack = value.substring(0, Math.min(mode, value.length()));
		
		FileApi.WritePrivateProfileString_Api(POSPARAMCONTENT, paramBack, valueBack, envNameBack);
		
		return 0;
	}
	
	
	/** 
	* 函数功能:设置备份参数文件路径
	* 输入参数: 文件名称 
	* 输出函数: 无 
	* 返回值  :0
	* 备注:
	 */
	public static int SetBackParamFile_Api(String filePath)
	{
		// Only stores the path in BACK_PARAM_FILE and returns 0.
		BACK_PARAM_FILE = filePath;
		return 0;		
	}
	
	
	/** 
	* 函数功能:读取SN号
	* 输入参数: 无 
	* 输出函数: 无 
	* 返回值  :SN号, 不支持时为null
	* 备注:
	 */
	public static String ReadPosSn()
	{
		// null comes back for any model other than A90Z, since the A90S branch does nothing.
		if(PosType.model.equals("A90Z"))
		{
			return SystemApiBY.ReadPosSn();
		}else if(PosType.model.equals("A90S")){
			
		}
		
		return null;
	}
	/** 
	* 函数功能:读取TUSN码
	* 输入参数: 无 
	* 输出函数: 无 
	* 返回值  :TUSN, 失败返回null
	 */
	public static String ReadPosTUSN()
	{
		byte[] aucSnBuf = new byte[16];
		byte[] aucSnMac = new byte[8];
		int nRet = 0;
		String aucSN;
		//读取MAC
		nRet = PedApi.PEDSnMacOnly_Api(aucSnBuf, 16, aucSnMac, 2);
		if(nRet!=0x00)
		{
			return null;
		}
		else
		{
			aucSN = ReadPosSn();
			if(aucSN == null)
			{
				return null;
			}
		}
		//拼接
		StringBuffer  aucTUSN = new StringBuffer("000014");
		aucTUSN.append("04");
		aucTUSN.append(aucSN);
		return aucTUSN.toString();
	}

	/** 
	* 函数功能:产生随机数
	* 输入参数: 产生的位数
	* 输出函数: 无 
	* 返回值  :未实现, 始终返回null
	* 备注:
	 */
	public static byte[] GetPciRand(int lenBits)//unsigned int
	{
		int len;
		int i;
		len =(lenBits+7)/8*8;
		for (i = 0; i < (len / 8); i++) {
		}
		
		return null;
	}
	

	/** 
	* 函数功能:获取按键对应的坐标
	* 输入参数: 
	* 输出函数: 
	* 返回值  :T_CanvasPoint 坐标
	* 备注:
	 */
	public static TCpoint GetTouchPoint(Context context)
	{
		if(PosType.model.equals("A90Z"))
		{
			// Returns null on any model other than A90Z.
			return SystemApiBY.GetTouchPoint(context);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		
		return null;
		
	}
	
	/** 
	* 函数功能:清空触摸点
	* 输入参数: 
	* 输出函数: 
	* 返回值  :
	* 备注:
	 */
	public static void ClearTouchPoint(Context context)
	{
		if(PosType.model.equals("A90Z"))
		{
			// On models other than A90Z nothing is cleared.
			SystemApiBY.ClearTouchPoint(context);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
	}

	/** 
	* 函数功能:检测模块状态
	* 输入参数: 模块功能定义 
	* 输出函数: 无 
	* 返回值  :0-正常     other-error(定义可参考MODULE_STATUS_NORMAL  MODULE_STATUS_ERROR)
	 */ 
	public static int CheckModuleStatue_Api(int nModule)
	{
		// -1 on models other than A90Z, the same value as MODULE_NOT_SUPPORT, so a caller
		// comparing with MODULE_STATUS_NORMAL sees a failure.
		int NRet = -1;
		if(PosType.model.equals("A90Z"))
		{
			NRet = SystemApiBY.CheckModuleStatue_Api(nModule);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return NRet;
	}
	
	/**
     * 函数功能:获取根证书名称
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :根证书名称
     */
	public static String getRootCertName_Api()
	{
		// null on models other than A90Z; getRootCertVersion_Api below works the same way.
		String name = null;
		if(PosType.model.equals("A90Z"))
		{
			name = SystemApiBY.getRootCertName_Api();
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return name;
	}
	
	/**
     * 函数功能:获取根证书版本
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :根证书版本
     */
	public static String getRootCertVersion_Api()
	{
		String ver = null;
		if(PosType.model.equals("A90Z"))
		{
			ver = SystemApiBY.getRootCertVersion_Api();
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return ver;
	}
	

	public static Intent getSysHWMaintainIntent()
	{
		// Both intent getters return null unless the model is A90Z.
		Intent intent = null;
		if(PosType.model.equals("A90Z"))
		{
			intent = SystemApiBY.getSysHWMaintainIntent();
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return intent;
	}
	

	public static Intent getSysgHWDetectionIntent()
	{
		Intent intent = null;
		if(PosType.model.equals("A90Z"))
		{
			intent = SystemApiBY.getSysgHWDetectionIntent();
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		
		return intent;
		
	}

	/**
     * 函数功能:获取OTA版本号
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :
     * 备注: 
     */
	public static String getSysOTAVerison_Api()
	{
		// null on models other than A90Z.
		String OTAverison = null;
		if(PosType.model.equals("A90Z"))
		{
			OTAverison = SystemApiBY.getSysOTAVerison_Api();
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return OTAverison;
	}
	/**
     * 函数功能:获取Imei号
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :
     * 备注: 
     */
	public static String getImei(Context mContext)
	{
		String Imei = null;
		if(PosType.model.equals("A90Z"))
		{
			// The parameter named mContext shadows the static field, so the caller's context is
			// the one passed on.
			Imei = SystemApiBY.getImei(mContext);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return Imei;
		
	}
	
	
	
	
	public static Bundle getSystemInform_Api(Context context){
		
		// The three Bundle getters that follow all return null unless the model is A90Z.
		Bundle bundle = null ;
		if(PosType.model.equals("A90Z"))
		{
			bundle = SystemApiBY.getSystemInform_Api(context);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return bundle ;
	}
	public static Bundle getLifeInform_Api(Context context){
		
		Bundle bundle = null ;
		if(PosType.model.equals("A90Z"))
		{
			bundle = SystemApiBY.getLifeInform_Api(context);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return bundle ;
	}
	
	public static Bundle getModuleSupport_Api(Context context){
		
		Bundle bundle = null ;
		if(PosType.model.equals("A90Z"))
		{
			bundle = SystemApiBY.getModuleSupport_Api(context);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return bundle ;
	}
	/**
     * 函数功能:系统OTA升级
     * 输级函数:NONE;
     * 入参数:数据提供端，更新包文件目录,消息回调接口
     * 返回值  :
     * 备注: 
     */
	public static int updateSystem_Api(Context mContext,String filePath, ISystemOper callBack){
		
		// 1 unless the model is A90Z; progress reaches callBack only through the A90Z
		// implementation.
		int Reslut = 1 ;
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.updateSystem_Api(mContext, filePath, callBack);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return Reslut ;
		
	}

	/**
     * 函数功能:获取硬件版本号
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :
     * 备注: 
     */
	public static String getHardwareVersion(){
		// Both models are handled; any other model gets null, as with the kernel, ROM and firmware
		// versions and getCSN below.
		String  HardwareVersion = null ;
		if(PosType.model.equals("A90Z"))
		{
			HardwareVersion = SystemApiBY.getHardwareVersion();
		}
		else if(PosType.model.equals("A90S"))
		{
			HardwareVersion = SystemApiSB.getHardwareVersion();
		}
		return HardwareVersion ;
	}
	
	/**
     * 函数功能:获取Android内核版本号
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :
     * 备注: 
     */
	public static String getAndroidKernelVersion(){
		String AndroidKernelVersion = null;
		if(PosType.model.equals("A90Z"))
		{
			AndroidKernelVersion = SystemApiBY.getAndroidKernelVersion();
		}
		else if(PosType.model.equals("A90S"))
		{
			AndroidKernelVersion = SystemApiSB.getAndroidKernelVersion();
		}
		return AndroidKernelVersion ;
	}
	
	/**
     * 函数功能:获取ROM版本号
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :
     * 备注: 
     */
	public static String getROMVersion(){
		String ROMVersion = null;
		if(PosType.model.equals("A90Z"))
		{
			ROMVersion = SystemApiBY.getROMVersion();
		}
		else if(PosType.model.equals("A90S"))
		{
			ROMVersion = SystemApiSB.getROMVersion();
		}
		return ROMVersion ;
	}
	
	/**
     * 函数功能:获取固件版本号
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :
     * 备注: 
     */
	public static String getFirmwareVersion(){
		String FirmwareVersion = null;
		if(PosType.model.equals("A90Z"))
		{
			FirmwareVersion = SystemApiBY.getFirmwareVersion();
		}
		else if(PosType.model.equals("A90S"))
		{
			FirmwareVersion = SystemApiSB.getFirmwareVersion();
		}
		return FirmwareVersion ;
	}
	
	/**
     * 函数功能:获取CSN号
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :
     * 备注: 
     */
	public static String getCSN(){
		String CSN = null;
		if(PosType.model.equals("A90Z"))
		{
			CSN = SystemApiBY.getCSN();
		}
		else if(PosType.model.equals("A90S"))
		{
			CSN = SystemApiSB.getCSN();
		}
		return CSN ;
	}
	
	/**
     * 函数功能:设置系统信息
     * 输级函数:NONE;
     * 入参数:bundle项目不固定；各个平台之间可能存在较大差异
     * 返回值  :
     * 备注: 
     */
	public static boolean setSystemFunction(Bundle bundle){
		// false on models other than A90Z and A90S; the Bundle is passed through unchanged.
		boolean Reslut = false ;
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.setSystemFunction(bundle);
		}
		else if(PosType.model.equals("A90S"))
		{
			Reslut = SystemApiSB.setSystemFunction(bundle);
		}
		return Reslut;
	}
	
	
	/**
     * 函数功能:获取机器的类型
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :机器型号（Build.MODEL）
     */
	public static String getMachineType_Api()
	{
		// Build.MODEL comes straight from the platform and does not consult PosType.model, so it
		// can differ from the string the dispatchers compare.
		return Build.MODEL;
	}
	/**
     * 函数功能:设置应用类型，非正常交易
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :void
     * 备注: [true 金融，false 非金融应用]
     */
	public static void setApplicationType_Api(boolean isspecial)
	{
		// Only stored; within this class getApplicationType_Api is its only reader.
		mSpecialType = isspecial;
	}
	
	/**
     * 函数功能:获取应用类型，非正常交易
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :void
     * 备注: [true 金融，false 非金融应用]
     */
	public static boolean getApplicationType_Api()
	{
		return mSpecialType;
	}
	/**
	 * 判断手持机是否放在底座上
	 * @return 0 连接充电座，否则没有连接
	 */
	public static int IsHandleOnBase_Api()
	{
		// 1, meaning not on the base, is kept for unknown models.
		int result = 1;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.IsHandleOnBase_Api();
		}
		else if(PosType.model.equals("A90S"))
		{
			result = SystemApiSB.IsHandleOnBase_Api();
		}
		
		// Runs after the model call and forces 0 when the ROM version contains lower-case "upt" or
		// the firmware version contains upper-case "UPT"; both tests are case-sensitive.
		if(getROMVersion().contains("upt")||getFirmwareVersion().contains("UPT"))
		{
			result = 0;
		}
		
		return result;
	}
	

	public static void SetBaseBroadcast_Api(boolean enable){
		
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.SetBaseBroadcast_Api(enable);
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.SetBaseBroadcast_Api(enable);
		}
	}
	
	/** 
	* 函数功能:系统退出(用于AndroidAPP应用)
	* 输入参数: 
	* 输出函数: 
	* 返回值  :
	 */
	public static void SystemExit_Api()
	{
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.SystemExit_Api();
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.SystemExit_Api();
		}
		
		// The file log is shut down on every model, after the model-specific exit, pairing with
		// FileSer.initFileLogBroard in SetContext.
		FileSer.exitFileLog();
	}


	/**
	 * 功能描述:安装程序
	 *  from:应用文件存放路径
	 *  packageName:下载应用时Apk程序包名称标识
	 *  callBack:安装结果回调
	 * void
	 */
	public static void silentInstallApk_Api(String from, String packageName,
			IAppInstallResult callBack) {
		// The install outcome arrives only through callBack; on a model other than A90Z or A90S
		// the method returns without calling it.
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.silentInstallApk_Api(from, packageName, callBack);
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.silentInstallApk_Api(from, packageName, callBack);
		}
		
	}

	/**
	 * 功能描述: 卸载程序
	 *  packageName ：Apk程序包名称标识
	 * void
	 */
	public static void silentUnInstallApk_Api(String packageName) {
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.silentUnInstallApk_Api(packageName);
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.silentUnInstallApk_Api(packageName);
		}
	}
	
	/**
	 * 功能描述: 卸载程序
	 *  packageName ：Apk程序包名称标识
	 *  callBack:回调方法
	 * void
	 */
	public static void silentUnInstallApk_Api(String packageName,IAppUnInstallResult callBack) {
		// With a callback only A90Z is handled; on other models callBack is never called.
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.silentUnInstallApk_Api(packageName,callBack);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		
		
		
	}
	/** 
	* 函数功能:系统重启
	* 输入参数: 
	* 输出函数: 
	* 返回值  :
	* 备注:
	 */
	public static void SystemReboot_Api()
	{
		// Reboot and power-off below are requested from the model implementation; other models do
		// nothing.
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.SystemReboot_Api();
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.SystemReboot_Api();
		}
	}
	
	
	/** 
	* 函数功能:系统关闭
	* 输入参数: 
	* 输出函数: 
	* 返回值  :
	* 备注:
	 */
	public static void SystemPowerOff_Api()
	{
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.SystemPowerOff_Api();
		}
		else if(PosType.model.equals("A90S"))
		{
			SystemApiSB.SystemPowerOff_Api();
		}
	}
	
	
	/**
	 * 获取随机数字串
	 * @param len 位数
	 * @return 由0-9数字字符组成的字节数组
	 */
	public static byte[] getRandom_Api(int len){
	
	    // Builds len decimal digits, each from Random.nextInt(10), and returns their bytes, so len
	    // 4 gives four bytes in '0'..'9'; len 0 or less returns an empty array.
	    String str = "";
		Random r = new Random();
		for(int i=0;i<len;i++){
			
			str +=  r.nextInt(10);
		}
		return str.getBytes();
	}

	/**
	 * 读取NVRAM空间内容
	 * @param offset 偏移
	 * @param buffer 缓冲区
	 * @param len 长度
	 * @return <0-失败 >=0-读取字节数
	 */
	public static int readNvRamFile_Api(int offset, byte[] buffer, int len){
		// -1 on models other than A90Z, matching the header's below-zero failure convention;
		// writeNvRamFile_Api follows the same rule.
		int Reslut = -1;
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.readNvRamFile_Api(offset,buffer,len);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return Reslut;
	}
	
	/**
	 * 写入NVRAM空间内容
	 * @param offset 偏移
	 * @param buffer 缓冲区
	 * @param len 长度
	 * @return <0-失败 >=0-写入字节数
	 */
	public static int writeNvRamFile_Api(int offset, byte[] buffer, int len){
		int Reslut = -1;
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.writeNvRamFile_Api(offset,buffer,len);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return Reslut;
	}
	/**
	 * 写入文件到安全区
	 * @param fileName 文件名称
	 * @param data 需要存储的内容
	 * @return <0-失败 其他-写入字节数
	 */
	public static int writeFileToSE_Api(String fileName,byte[] data, int trackType, int func){
		// Secure-area file calls handle both models and pass trackType and func through unchanged;
		// other models get -1, as with the read, delete and list calls below.
		int Reslut = -1;
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.writeFileToSE_Api(fileName,data,trackType,func);
		}
		else if(PosType.model.equals("A90S"))
		{
			Reslut = SystemApiSB.writeFileToSE_Api(fileName,data,trackType,func);
		}
		
		return Reslut;
	}
	
	/**
	 * 从安全区读取文件
	 * @param fileName 文件名称
	 * @param data 读取的内容
	 * @return <0-失败 其他-读取字节数
	 */
	public static int readFileFromSE_Api(String fileName , byte[] data, int len,int func){
		int Reslut = -1;
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.readFileFromSE_Api(fileName,data,len,func);
		}
		else if(PosType.model.equals("A90S"))
		{
			Reslut = SystemApiSB.readFileFromSE_Api(fileName,data,len,func);
		}
		return Reslut;
	}
	
	/**
	 * 安全区删除文件
	 * @param FileName 文件名
	 * @return <0-执行失败. 0-执行成功
	 */
	public static int deleteFileInSe_Api(String FileName){
		int Reslut = -1;
		
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.deleteFileInSe_Api(FileName);
		}
		else if(PosType.model.equals("A90S"))
		{
			Reslut = SystemApiSB.deleteFileInSe_Api(FileName);
		}
		
		return Reslut;
	}
	
	/**
	 * 安全区取文件列表
	 * @param list 文件名称列表
	 * @return <0-执行失败. 0-执行成功
	 */
	public static int getFileListInSe_Api(ArrayList<String> list){
		int Reslut = -1;
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.getFileListInSe_Api(list);
		}
		else if(PosType.model.equals("A90S"))
		{
			Reslut = SystemApiSB.getFileListInSe_Api(list);
		}
		return Reslut;
	}
	
	/**
	 * 读取FLASH数据
	 * @param otp 密钥索引
	 * @param data 读取数据
	 * @return < 0-失败 >=0-读取字节数
	 */
	
	public static int readFlashData_Api(int otp, byte[] data){
		// Flash read, write and delete all give -1 unless the model is A90Z.
		int Reslut = -1;
		if(PosType.model.equals("A90Z"))
		{
			Reslut =  SystemApiBY.readFlashData_Api(otp,data);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return Reslut;
	}
	
	/**
	 * 写入FLASH数据
	 * @param otp 密钥索引
	 * @param data 写入数据
	 * @return <0-失败 0-执行成功
	 */
	public static int writeFlashData_Api(int otp, byte[] data){
		int Reslut = -1;
		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.writeFlashData_Api(otp,data);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return Reslut;
	}
	
	/**
	 * 删除FLASH数据
	 * @param offset 偏移
	 * @param len 长度
	 * @return <0-失败 0-执行成功
	 */
	
	public static int deleteFlashData_Api(int offset ,int len){
		int Reslut = -1;

		if(PosType.model.equals("A90Z"))
		{
			Reslut = SystemApiBY.deleteFlashData_Api(offset,len);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}
		return Reslut;
	}


	/**
	 * 恢复出厂设置
	 * @param bReboot
	 */
	public static void RestoreFactory_Api(boolean bReboot){
		
		// Only A90Z acts, with bReboot passed through; other models do nothing.
		if(PosType.model.equals("A90Z"))
		{
			SystemApiBY.RestoreFactory_Api(bReboot);
		}
		else if(PosType.model.equals("A90S"))
		{
			
		}


		
	}

	/**
	 * 取包流量信息
	 * @param packageName 包名
	 * @return 包流量信息(当前始终为空列表)
	 */
	public static List<UsageStats> getUsageStats_Api(String packageName){

		// packageName is not read; each call returns a new empty list.
		List<UsageStats> result = new ArrayList<>();
		return result;
	}

	/**
	 * 设置Settings密码
	 * @param pwd
	 * @return
	 */
	public static int setSettingsPWD_Api(String pwd){
		// On models other than A90Z the method returns 0 without doing anything.
		int result=0;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setSettingsPWD_Api(pwd);
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * "" comes back when the model is not A90Z.
	 */
	public static String getSettingsPWD_Api(){
		String result="";
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getSettingsPWD_Api();
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 检测设备是否启用
	 */
	public static boolean isdeviceEnabled_Api(){
		boolean result=false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.isdeviceEnabled_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 设置系统默认桌面
	 * @param packageName
	 * @param activityName
	 * @return
	 */
	public static boolean setLauncherApp_Api(String packageName,String activityName){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setLauncherApp_Api(packageName,activityName);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 检测应用是否在前台运行
	 */
	public static boolean isForeground_Api(String packageName){

		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.isForeground_Api(packageName);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 启用/禁用应用
	 */
	public static boolean switchAppEnable_Api(String packageName,boolean enabled){

		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.switchAppEnable_Api(packageName,enabled);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 是否为调试模式
	 */
	public static boolean isDebug_Api(){

		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.isDebug_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 获取预装应用
	 */
	public static List<String> getUndeletableAppList_Api(){

		// null on models other than A90Z, unlike getUsageStats_Api, which returns an empty list.
		List<String>  result = null;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getUndeletableAppList_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 开关GPS
	 */
	public static boolean switchGPS_Api(boolean enabled){

		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.switchGPS_Api(enabled);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 开关数据网络
	 */
	public static boolean setDataEnabled_Api(boolean enabled){

		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setDataEnabled_Api(enabled);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 检测是否为debug版本
	 */
	public static boolean getDebuggableStatus_Api(){

		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getDebuggableStatus_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 获得流量使用信息
	 */
	public static AidlTrafficStats getTrafficStats_Api(String startTime, String endTime){
		AidlTrafficStats result = null;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getTrafficStats_Api(startTime,endTime);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 获得所有包的流量统计
	 */
	public static List<AidlAppUsageStats> getAppUsageStats_Api(String startTime, String endTime){
		List<AidlAppUsageStats> result = null;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getAppUsageStats_Api(startTime,endTime);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 注册屏幕触摸事件回调
	 */
	public static boolean registerTouchListener_Api(AidlTouchListener listener){
		// The listener reaches SystemApiBY only on A90Z; elsewhere the call returns false and the
		// listener is not passed on, and the same holds for unregistering.
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.registerTouchListener_Api(listener);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 取消注册屏幕触摸事件回调
	 */
	public static boolean unregisterTouchListener_Api(AidlTouchListener listener){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.unregisterTouchListener_Api(listener);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 开启/关闭RS-232充电模式
	 */
	public static boolean switchChargeOnRS232_Api(boolean enabled){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.switchChargeOnRS232_Api(enabled);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 实时获取设备5G/4G/3G/2G 1X GPS天线状态
	 */
	public static int getAntennaState(){

		// 0 when the model is not A90Z.
		int result = 0;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getAntennaState();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 获取设备是否自动设置时间
	 */
	public static boolean getAutoTimeState_Api(){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getAutoTimeState_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 设置系统自动同步时间
	 */
	public static boolean setAutoTime_Api(boolean enabled){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setAutoTime_Api(enabled);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 获取设备是否自动设置时区
	 */
	public static boolean getAutoTimeZoneState_Api(){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getAutoTimeZoneState_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 设置系统自动同步时区
	 */
	public static boolean setAutoTimeZone_Api(boolean enabled){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setAutoTimeZone_Api(enabled);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 获取时区
	 */
	public static String getTimeZone_Api(){

		String result  = "";
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getTimeZone_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 设置系统时区
	 */
	public static boolean setTimeZone_Api(String timezone){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setTimeZone_Api(timezone);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}
	/**
	 * 获取同步服务器地址
	 */
	public static String getNtpServer_Api(){

		String result  = "";
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getNtpServer_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 设置同步服务器地址
	 */
	public static boolean setNtpServer_Api(String ipaddress){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setNtpServer_Api(ipaddress);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 获取手机主log和事件log
	 */
	public static boolean catchMainLog_Api(String path){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.catchMainLog_Api(path);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 停止采集主log和事件log
	 */
	public static boolean stopCatch_Api(){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.stopCatch_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}
	/**
	 * 设置可信蓝牙MAC
	 */
	public static boolean setTrustedBluetoothMAC_Api(String MAC){

		boolean result  = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setTrustedBluetoothMAC_Api(MAC);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 设置设备的管理密码
	 */

	public static int setAdminPassword_Api(String password){
		int result = 0;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setAdminPassword_Api(password);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	public static String getAdminPassword_Api(){
		String result ="";
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getAdminPassword_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 设备升级前校验签名开关
	 */
	public static int setSgnCheckEnable_Api(boolean enable,String pwd){
		int result = 0;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setSgnCheckEnable_Api(enable,pwd);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	public static boolean writeRsaKey_Api(byte[] rsakey){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.writeRsaKey_Api(rsakey);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	public static int readRsaKey_Api(byte[] rsakey){
		int result = 0;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.readRsaKey_Api(rsakey);
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	public static boolean deleteRsakey_Api(){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.deleteRsakey_Api();
		}else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}


	/**
	 * 升级Recovery
	 */

	public static int updateRecovery(Context context){

		// Calls SystemApiBY without any model check; the same holds for the methods from
		// updateVos_Api to disableSDCard below.
		return SystemApiBY.updateRecovery(context);
	}

	/**
	 * 获取设备异常关机原因
	 */
	public static int getLastShutdownCause_Api(){
		int result = 0;
		if(PosType.model.equals("A90Z"))
		{
			// Forwards to SystemApiBY.getLastShutdownCause on A90Z and gives 0 on other models.
			result = SystemApiBY.getLastShutdownCause();
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 打开关闭蓝牙
	 */
	public static boolean SetBluetoothEnable(boolean enabled){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.SetBluetoothEnable(enabled);
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}
	
	/**
	 * 打开关闭WIFI的添加网络功能
	 */
	public static boolean SetWifiAddNetworkEnable(boolean enabled){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.SetWifiAddNetworkEnable(enabled);
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

    /**
     * Calls SystemApiBY.SetAdbEnable only on A90Z, whereas setAdbEnable_Api further down calls
     * SystemApiBY.setAdbEnable with no model check.
     */
    public static boolean SetAdbEnable(boolean enable) {
        boolean result = false;
        if (PosType.model.equals("A90Z")) {
            result = SystemApiBY.SetAdbEnable(enable);
        } else if (PosType.model.equals("A90S")) {

        }
        return result;
    }

    /**
     * 开启关闭OTG功能
     *
     * @param enabled
     * @return
     */
    public static boolean SetOtgEnable(boolean enabled) {
        boolean result = false;
        if (PosType.model.equals("A90Z")) {
            result = SystemApiBY.SetOtgEnable(enabled);
        } else if (PosType.model.equals("A90S")) {

        }
        return result;
    }

    /**
     * @param millis 毫秒数
     *               调整屏幕休眠时间
     */
    public static boolean SetScreenOffTimeout(int millis) {
        // The millisecond value goes unchanged to SystemApiBY.setScreenOffTimeout on A90Z; other
        // models get false.
        boolean result = false;
        if (PosType.model.equals("A90Z")) {
            result = SystemApiBY.setScreenOffTimeout(millis);
        } else if (PosType.model.equals("A90S")) {

        }
        return result;
    }

    public static boolean switchDefaultDataSIM() {
        boolean result = false;
        if (PosType.model.equals("A90Z")) {
            result = SystemApiBY.switchDefaultDataSIM();
        } else if (PosType.model.equals("A90S")) {

        }
        return result;
    }

    public static String getDefaultDataSIM() {
        String result = "";
        if (PosType.model.equals("A90Z")) {
            result = SystemApiBY.getDefaultDataSIM();
        } else if (PosType.model.equals("A90S")) {

        }
        return result;
    }


	/**
	 * 配置自动续充
	 */
	public static boolean setResumeRechargeValue(String ResumeRechargeStr){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.setResumeRechargeValue(ResumeRechargeStr);
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 获取自动续充信息
	 */
	public static String getResumeRechargeValue(){
		String result = "";
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getResumeRechargeValue();
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 获取应用保活名单
	 */
	public static List<String> getKeepAliveList(){
		List<String> result = null;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.getKeepAliveList();
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 添加应用保活功能
	 */
	public static boolean addToKeepAliveList(String packagename){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.addToKeepAliveList(packagename);
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}

	/**
	 * 删除应用保活功能
	 */
	public static boolean deleteFromKeepAliveList(String packagename){
		boolean result = false;
		if(PosType.model.equals("A90Z"))
		{
			result = SystemApiBY.deleteFromKeepAliveList(packagename);
		}
		else if(PosType.model.equals("A90S"))
		{

		}
		return result;
	}
    /**
     *功能：系统音量
     *@param level	音量
    */
    public static int SetVolume_Api(int level){
    	
    	// Needs mContext from SystemInit_Api or SetContext, since it is dereferenced without a
    	// check.
    	AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    	// One level is applied to the music, alarm, ring and notification streams; each stream has
    	// its own maximum in AudioManager, so the same level can mean a different loudness per
    	// stream, and flags 0 change volume without showing the system volume UI.
    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);	//媒体音量
    	audioManager.setStreamVolume(AudioManager.STREAM_ALARM, level, 0);	//警报音量
    	audioManager.setStreamVolume(AudioManager.STREAM_RING, level, 0);	//铃声音量
    	audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, level, 0);	//通知音量
    	
    	// Always 0, whatever the streams accepted.
    	return 0;
    }

    /**
     * 更新VOS文件
     */
	public static int updateVos_Api(String vosPath, boolean isFactory){
		return SystemApiBY.updateVos_Api(vosPath, isFactory);
	}  
	
	/**
	* 函数功能:设置VOS更新状态
	 */
	public  static void setIsVosUpdating(boolean isUpdating){
		// Writes the flag straight into SystemApiBY, so the state lives there, not in this class.
		SystemApiBY.isVosUpdating = isUpdating;
	}
	/**
	* 函数功能:读取证书
	 */
	 public static byte[] readRuCert_Api(String filepath)
	 {
		 return SystemApiBY.readRuCert_Api(filepath);
	 }

	/**
	* 函数功能:设置设备禁止操作
	* 输入参数: 
	* 输出函数: 
	* 返回值  :
	* 备注:
	 */
	 public static void RemoteLock_Api() {
		 SystemApiBY.RemoteLock_Api();
	}
	 
	 /**
	 * 函数功能:解锁设备
	 * 输入参数: 
	 * 输出函数: 
	 * 返回值  :
	 * 备注:
	  */
	 public static void RemoteUnLock_Api() {
		SystemApiBY.RemoteUnLock_Api();
	}
	 
	 /**
	 * 函数功能:获取本机蓝牙MAC地址
	 * 输入参数: 
	 * 输出函数: 
	 * 返回值  :
	 * 备注:
	  */
	 public static String getBluetoothMac_Api()
	 {
		 return SystemApiBY.getBluetoothMac_Api();
	 }
	/**
	 * 函数功能:获取本机WIFI MAC地址
	 * 输入参数: 
	 * 输出函数: 
	 * 返回值  :
	 * 备注:
	 */
	 public static String getWifiMac_Api()
	 {
		 return SystemApiBY.getWifiMac_Api();
	 }
	/**
	 * 函数功能:获取当前屏幕截图
	 * 输入参数: 无
	 * 返回值  :截图结果
	 */
	public static String getScreenShot_Api()
	{
		return SystemApiBY.getScreenShot_Api();
	}
	/**
     * 函数功能:获取SE中各个模块状态
     * 输级函数:NONE;
     * 入参数:NONE
     * 返回值  :SE及模块状态
     * 	 bySEStyle & 0x1  :0-正常   1-SE错误
     * 	 bySEStyle & 0x2  :0-正常   1-EAK错误
     * 	 bySEStyle & 0x4  :0-正常   1-HOOK错误
     * 	 bySEStyle & 0x8  :0-正常   1-AUTOUPDATE错误
     * 	 bySEStyle & 0x10 :0-正常   1-RESTORE错误
     * 	 bySEStyle & 0x40  :0-DEBUG   1-RELEAL
     * 	 bySEStyle & 0x80  :0-下载模式   1-运行模式
     * 备注:
     */
	public static int getSEStatus_Api(){
		// The status bits listed in the header come back unchanged from SystemApiBY.
		return SystemApiBY.getSEStatus_Api();
	}
	

    /**
     * 函数功能:设置用户锁屏模式及相关参数
     * 输级函数:NONE;
     * 入参数: int mode :0-不锁屏模式   1-滑动解锁     2-数字密码
     * 					3-模式               4-密码
     * 					5-指纹               6-脸
     * 					7_虹膜               8-声音
     * String passWord -用户密码
     * String hintPassWord 密码提示
     * 返回值  :
     */
	public static boolean setLockScreenMode_Api(int mode, String passWord,String hintPassWord )
	{
		return SystemApiBY.setLockScreenMode(mode, passWord, hintPassWord);
	}

	
	/**
	 * 函数功能: 设置ADB(允许USB调试)
	 * 输级函数:NONE;
     * 入参数: boolean enable  true-允许ADB调试     false-禁止ADB调试
     * 返回值  :
	 * @param enable 
	 */
	public static boolean setAdbEnable_Api(boolean enable) {
		return SystemApiBY.setAdbEnable(enable);
	}

	/**
	 * 函数功能:设置Wifi Hotspot(热点)
	 * 输级函数:NONE;
     * 入参数: boolean enable  true-开启wifi热点     false-关闭wifi热点
     * String ssid-热点名称
     * String pwd-热点密码
     * 返回值  :
	 */
	public static boolean setTethering_Api(boolean enable,String ssid,String pwd){
		return SystemApiBY.setTethering(enable, ssid, pwd);
	}
	/**
     * 函数功能: GMS SIM卡管理
     * 输级函数:NONE
     * 入参数: int slot   0       1
     * 		 boolean enabled
     * 返回值  :
     */
	public static boolean setSubscriptionEnabled(int slot, boolean enabled)
	{
		return SystemApiBY.setSubscriptionEnabled(slot, enabled);
	}
    /**
     * 函数功能: GMS SIM卡状态
     * 输级函数:NONE;
     * 入参数: int slot   0       1
     * true:激活       false:未激活
     * 返回值  :
     */
	public static boolean isSubscriptionEnabled(int slot)
	{
		return SystemApiBY.isSubscriptionEnabled(slot);
	}

	/**
     * 函数功能: 查看卡槽状态
     * 输级函数:NONE;
     * 入参数: int slot    0       1
     * 返回值  :
     */
	public static boolean isSlotEmpty(int slot){
		return SystemApiBY.isSlotEmpty(slot);
	}

	/**
     * 函数功能:判断是否是增强型客户屏
     * 输级函数:NONE;
     * 入参数: 
     * true:增强型客户屏       false:标准型客户屏
     * 返回值  :
     */
	public static boolean isCustomerScreen() {
		return SystemApiBY.isCustomerScreen();
	}

	/**
     * 函数功能:设置指纹模块上电或者下电
     * 输级函数:NONE;
     * 入参数:true-上电   false-下电
     * 返回值  :
     */
	public static boolean setMantraUartFpPower_Api(boolean on){
		return SystemApiBY.setMantraUartFpPower(on);
	}

	/**
     * 函数功能:设置首选网络
     * 输级函数:NONE;
     * 入参数:int subid -1为WIFI优先，0是实卡1优先，1是实卡2优先
     * 返回值  :
     */
	public static void setDefaultDataSubId_Api(int subId){
		// subId is passed through unchanged, with -1, 0 and 1 meaning what the header lists.
		SystemApiBY.setDefaultDataSubId(subId);
	}

	/**
     * 函数功能:调用Android接口还原设备到出厂状态
     * 输级函数:NONE;
     * 入参数: 
     * 返回值  :
     */
	public static void RecoverSystem()
	{
		SystemApiBY.RecoverSystem();
	}

	/**
     * 函数功能:禁用/启用 SDCARD
     * 输级函数:NONE;
     * 入参数: 
     *         True disable SDCARD , False enable SDCARD
     * 返回值  :
     */
	public static void disableSDCard(boolean disEnable)
	{
		SystemApiBY.disableSDCard(disEnable);
	}
	
	/**
	 * 判断是否是ASD18
	 */
	public static boolean isAsd18(){
		
		// Selects the printer module and polls PrinterApiASD18V2.connectStatue until it equals 3
		// or 3000 ms pass; on timeout, or when isConnect() is false, the printer is closed, and on
		// success it stays open for the caller.
		PrinterApiASD18V2.PrnSelectModule_Api();
		long beginTime = System.currentTimeMillis();
		while (true) {
			//超过3秒仍未连接则返回
			if (beginTime + 3000 < System.currentTimeMillis())
			{
				PrinterApiASD18V2.PrnClose_Api();
				return false;
			}
				
			if(PrinterApiASD18V2.connectStatue== 3)
			{
				break;
			}
		}
		boolean result = PrinterApiASD18V2.isConnect();
		if(result == false)
		{
			PrinterApiASD18V2.PrnClose_Api();
		}
		return result;

	}

	/**
	 * 判断ASD10底座是否连接
	 */
	public static boolean isDockerConnected(){

		// Same 3000 ms wait as isAsd18, sleeping 50 ms between reads of
		// Rs232ApiASD10.connectStatue; nothing is closed on timeout, and any exception, including
		// an interrupt during the sleep, gives false.
		try {
			boolean result = false;

			// Context and port module selection are sent again, as SetContext does, before polling
			// begins.
			Rs232ApiASD10.setContext(mContext);
			Rs232ApiASD10.PortSelectModule_Api();
			long beginTime = System.currentTimeMillis();
			while (true) {
				//超过3秒仍未连接则返回
				if (beginTime + 3000 < System.currentTimeMillis())
				{
					return false;
				}
				Thread.sleep(50);
				if(Rs232ApiASD10.connectStatue== 3)
				{
					break;
				}
			}

			// Logged with the tag "isConnect" through android.util.Log, not through the project's
			// Log class.
			result = Rs232ApiASD10.isConnect();
			android.util.Log.d("isConnect","isConnect"+result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}



		return false;


	}


	/**
	 * 功能描述: 根据包名清单备份数据
	 */
	public static int BackUpByPackage_Api(List<String> packages,String path) {
		return 1;
	}

	/**
	 * 读取安卓内置SN
	 */
	public static boolean DownLoadSn_Api() {

		return false;
	}

	/**
	 * @see 闸机开启
	 * @param
	 * @return
	 */
	public static int GateOpen_Api() {
		return -1;
	}


	/**
	 * @see 闸机关闭
	 * @param
	 * @return
	 */
	public static int GateClose_Api() {
		return -1;
	}

	/**
	 * @see 播放语音
	 * @param
	 * @return
	 */
	public static void PlaySound_Api(int index, int times) {

	}

	/**
	 * @see 应用部署
	 * @param
	 * @return
	 * 应用部署时,需指定主套的以下信息:
	 * ☆.设备编号                             设备唯一标识
	 * ☆.主app包名和包启动Ativity   需指定相关内容，以区分多个App
	 */
	public static int ReadAppInfo_Api(int type, byte[] appInfo) {
		return 1;
	}

	/**
	 * @see 应用部署
	 * @param
	 * @return
	 */
	public static int RunApp_Api(int type) {
		return 1;
	}
	

	/**
	 * 函数功能:启动跳转确认
	 * 输级函数:NONE;
	 * 参数说明:
	 * 输入参数:无
	 * 输出函数:无
	 * 返回值  :0-跳转确认成功  -1-跳转确认失败
	* 备注:
	 */
	public static int StartJumpSec_Api()
	{
		return 0;
	}

	/**
	 * 函数功能:停止跳转确认
	 * 输级函数:NONE;
	 * 参数说明:
	 * 输入参数:无
	 * 输出函数:无
	 * 返回值  :
	 * 备注:打断StartJumpSec_Api 阻塞
	 */
	public static void StopJumpSec_Api()
	{
		
	}
	/**
	 * @see 应用部署
	 * @param
	 * @return
	 * 应用部署时,需指定主套的以下信息:
	 * ☆.设备编号                             设备唯一标识
	 * ☆.主app包名和包启动Ativity   需指定相关内容，以区分多个App
	 */
	public static int RestoreDatda_Api(String mId) {
		return 1;
	}


	/**
	 * APP安装结果回调接口
	 */
	public interface IAppInstallResult
	{
		/**
		 * Callers implement this for silentInstallApk_Api, which passes it to the model installer;
		 * this class never calls onInstallFinished itself.
		 */
		void onInstallFinished(String packageName, int returnCode, String msg);
	}


	/**
	 * APP卸载结果回调接口
	 */
	public interface IAppUnInstallResult
	{
		/**
		 * Passed to silentUnInstallApk_Api(String, IAppUnInstallResult), which forwards it only on
		 * A90Z; this class never calls it itself.
		 */
		void onUnInstallFinished(String packageName, int returnCode, String msg);
	}


	public static interface  UnInstallAppObserver {
		public abstract void onUnInstallFinished(String whole_path);
		public abstract void onUnInstallError(int err, String whole_path);
	}

	/**
	 * Passed to registerTouchListener_Api and unregisterTouchListener_Api, which forward it only
	 * on A90Z.
	 */
	public static interface AidlTouchListener
	{
		void onTouch(int action);
		void onError(int code);
	}
}
