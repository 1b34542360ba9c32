/*
 * Static helpers for device system functions: setting the clock by broadcast, reading it as a BCD
 * date, driving the beeper and reading version strings through PosAccessoryManager, and toggling
 * the home key, status bar and recent-apps key. They also cover silent install and uninstall,
 * reboot, and tracking whether the device sits on its base. SetContext stores the Context that
 * most methods use, passes it on to PedApi and PrinterApi, registers the screen and base
 * receivers, and asks for usb0 base watching. The mBase receiver updates the on-base flag and the
 * Rs232ApiSB base port on each reply. It relays the state as a broadcast once SetBaseBroadcast_Api
 * has enabled relaying. SystemExit_Api undoes the registrations and stops the watch.
 */
package com.melmerio.trans.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.melmerio.trans.api.struct.DateUser;
import com.melmerio.trans.api.struct.TimeUser;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;
import com.melmerio.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

class SystemApiSB
{
	private static Context mContext;
	private static final String REBOOT = "com.android.settings.action.REBOOT";
	private boolean isPause = false;

	public static int SetTime_Api(DateUser sDate, TimeUser sTime)
	{
		// The year must fall in 2000 to 2049, the month in 1 to 12 and the day in 1 to 31; any
		// failed check returns 1, the same value as a parse or broadcast failure.
		if((sDate.getYear()<2000) || (sDate.getYear()>2049)
				|| (sDate.getDay()<1) || (sDate.getDay()>31)
				|| (sDate.getMon()<1) || (sDate.getMon()>12))
		{
			return 1;
		}
		if(sDate.getMon()==2)
		{
			// This is the Gregorian leap rule: 2000 and 2024 allow February 29, while 2023-02-29
			// returns 1.
			if((sDate.getYear()%4==0) && ((sDate.getYear()%400==0) || (sDate.getYear()%100!=0)))//闰年
			{
				if(sDate.getDay()>29) return 1;
			}
			else
			{
				if(sDate.getDay()>28) return 1;
			}
		}
		else
		{
			// For April, June, September and November, day 31 is rejected; the 31-day branch below
			// repeats the cap already enforced above.
			if((sDate.getMon()==4)||(sDate.getMon()==6)||(sDate.getMon()==9)||(sDate.getMon()==11))
			{
				if(sDate.getDay()>30) return 1;
			}
			else if((sDate.getMon()==1)||(sDate.getMon()==3)||(sDate.getMon()==5)||(sDate.getMon()==7)||(sDate.getMon()==8)||(sDate.getMon()==10)||(sDate.getMon()==12))
			{
				if(sDate.getDay()>31) return 1;
			}
		}
		if((sTime.getHour()<0) || (sTime.getHour()>23)
				|| (sTime.getMin()<0) || (sTime.getMin()>59)
				|| (sTime.getSec()<0) || (sTime.getSec()>59))
		{
			return 1;
		}
		try{
			// Each field is padded with '0' to widths 4, 2, 2, 2, 2 and 2, matching the
			// yyyyMMddHHmmss pattern parsed below; for example, 2024-03-05 09:07:02 becomes
			// "20240305090702".
			String sTime_s =""
					+ StringUtils.FillStr(String.valueOf(sDate.getYear()),'0',4)
					+ StringUtils.FillStr(String.valueOf(sDate.getMon()), '0',2)
					+ StringUtils.FillStr(String.valueOf(sDate.getDay()), '0',2)
					+ StringUtils.FillStr(String.valueOf(sTime.getHour()),'0',2)
					+ StringUtils.FillStr(String.valueOf(sTime.getMin()), '0',2)
					+ StringUtils.FillStr(String.valueOf(sTime.getSec()), '0',2);
			Intent intent = new Intent("com.sfexpress.setSystemTime");
			// Parsed in the device's default time zone, the zone GetSysTime_Api reads in, and the
			// result is sent as epoch milliseconds. Any exception, including a null mContext, ends
			// in a return of 1.
			long time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(sTime_s).getTime();
			intent.putExtra("system_time",time);
			mContext.sendBroadcast(intent);
			// A return of 0 only means the broadcast was sent, not that a receiver changed the
			// clock.
			return 0;
		}catch (Exception e){
			Log.writeLog(e);
		}
		return 1;
	}

	public static void GetSysTime_Api(byte[] StrTime)
	{
		// Eight bytes hold the 16 digits built below: 14 date and time digits plus 2 weekday
		// digits.
		byte[] bcdTime = new byte[8];
		// Read in the device's default zone, the same zone SetTime_Api parses in.
		Calendar calendar = Calendar.getInstance();
		String sTime = ""
				+ calendar.get(Calendar.YEAR)
				+ StringUtils.FillStr(String.valueOf((calendar.get(Calendar.MONTH) + 1)), '0', 2)
				+ StringUtils.FillStr(String.valueOf((calendar.get(Calendar.DATE))),      '0', 2)
				+ StringUtils.FillStr(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), '0', 2)
				+ StringUtils.FillStr(String.valueOf(calendar.get(Calendar.MINUTE)),      '0', 2)
				+ StringUtils.FillStr(String.valueOf(calendar.get(Calendar.SECOND)),      '0', 2)
				+ StringUtils.FillStr(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)-1),'0', 2);

		MathsApi.AscToBcd_Api(bcdTime, CommonConvert.StringToBytes( sTime ),sTime.length());
		ByteUtils.memcpy(StrTime, bcdTime);
	}

	public static void Beep_Api(int beepOrWarning){
		int hz_sec = 500;
		int hz = 6000;
		// A value of 0 gives 3000 Hz with 200 as the third setBeep argument; any other value gives
		// 6000 Hz with 500.
		if(beepOrWarning == 0) {
			hz_sec = 200;
			hz = 3000;
		}
		PosAccessoryManager.getDefault().setBeep(true, hz, hz_sec);
	}

	public static void stopBeep_api(){
		PosAccessoryManager.getDefault().setBeep(false, 0, 0);
	}

	public static String getHardwareVersion(){
		return PosAccessoryManager.getDefault().getVersion(4);
	}

	public static String getAndroidKernelVersion(){
		return PosAccessoryManager.getDefault().getVersion(9);
	}

	public static String getROMVersion(){
		return PosAccessoryManager.getDefault().getApVersion();
	}

	public static String getFirmwareVersion(){
		return PosAccessoryManager.getDefault().getSpVersion();
	}

	/*===================================================================================
	===================================================================================
	@Description: 禁止/使能 Home 键、状态栏和最近任务键
	@param param  HOMEKEY / STATUSBARKEY / FUNCTIONKEY：true--使能  false--禁止
	===================================================================================
	===================================================================================*/
	public static boolean setSystemFunction(Bundle param) {
		// Bundle.getBoolean returns false for a missing key, so an empty Bundle disables all three
		// functions.
		boolean isHomeok = param.getBoolean("HOMEKEY");
		boolean isStateBarok = param.getBoolean("STATUSBARKEY");
		boolean isFunckeyok = param.getBoolean("FUNCTIONKEY");
		{
			//禁止home键使用
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DISABLE_KEYCODE");
			intent.putExtra("keycode", KeyEvent.KEYCODE_HOME);
			// The home key extra is inverted: 0 when it is enabled, 1 when it is disabled. The
			// status bar takes the flag directly, and the recent-apps extra is the negated flag.
			intent.putExtra("state", isHomeok?0:1);
			mContext.sendBroadcast(intent);
		}
		{
			//禁止状态栏使用
			Intent intent = new Intent();
			intent.setAction("com.android.action.STATUSBAR_SWITCH_STATE");
			intent.putExtra("enable",isStateBarok );
			mContext.sendBroadcast(intent);
		}
		{
			//禁止功能使用
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DISABLE_RECENT_APPS");
			intent.putExtra("disable_recent", isFunckeyok?false:true);
			mContext.sendBroadcast(intent);
		}
		// Returns true whatever happens to the broadcasts, since sendBroadcast gives no delivery
		// result.
		return true;
	}

	public static void SystemExit_Api(){
		// Android's unregisterReceiver throws for a receiver that is not registered, so that case
		// is caught below.
		if (mContext!=null)unRegisetScreenReceiver(mContext);
		// 停止检测底座插拔
		Intent intent = new Intent("cn.tormerix.base.facilities.request");
		// This asks the base service to stop the usb0 watch that SetContext started; the base
		// receiver is unregistered afterwards.
		intent.putExtra("operate", "stop_watch_usb0");
		if (mContext!=null)mContext.sendBroadcast(intent);
		try {
			if (mContext!=null)mContext.unregisterReceiver(mBase);
		} catch (IllegalArgumentException e) {
			Log.writeLog(e);
		}
	}

	/*=================================================================================================================================================
	=================================================================================================================================================
	@Description: 检测底座接口
	@return 0：表示已插入到底座，1：表示未插入到底座
	=================================================================================================================================================
	=================================================================================================================================================*/
	private static int mIsHandleOnBase = 1;
	public static int IsHandleOnBase_Api(){
		return mIsHandleOnBase;
	}

	private static String BACK_PARAM_FILE = "";
	private static String POSPARAMCONTENT = "POSPARAMCONTENT";

	static CardService.ScreenActionReceiver screenActionReceiver;

	/**
	 * Relaying needs both flags: mIsBroad is set by SetBaseBroadcast_Api, and hasBroad by the
	 * first reply, so no state goes out before a real reply has arrived.
	 */
	private static boolean mIsBroad = false;
	private static boolean hasBroad = false;

	private static void sendBaseBroad(){
		if(!mIsBroad || !hasBroad) return;
		String state = "disconnect";	//"disconnect" 或 "connect"
		if(mIsHandleOnBase == 0) state = "connect";
		Intent intent = new Intent("com.melmerio.system.base.state");
		intent.putExtra("state", state);
		if (mContext!=null)mContext.sendBroadcast(intent);
	}

	private static BroadcastReceiver mBase = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			hasBroad = true;
			String usb0_state = intent.getStringExtra("usb0_state");
			// A reply without the extra counts as removal, so any value other than "add" marks the
			// device as off the base and disconnects the base port.
			if(usb0_state == null) {
				usb0_state = "remove";
			}

			if(usb0_state.contentEquals("add"))
			{
				mIsHandleOnBase = 0;
				Rs232ApiSB.BasePortConnect();

			}
			else
			{
				mIsHandleOnBase = 1;
				Rs232ApiSB.BasePortDisConnect();
			}
			// Runs after the flag and port are updated, so the relayed state matches the reply
			// just handled.
			sendBaseBroad();
		}
	};


	static void initHandleBoard(){
		// Listens on the reply action that pairs with the request action sent in SetContext and
		// SystemExit_Api; it does nothing when no Context is set.
		if (mContext!=null)mContext.registerReceiver(mBase, new IntentFilter("cn.tormerix.base.facilities.reply"));
	}

	private static void regisetScreenReceiver(Context context) {
		screenActionReceiver = CardService.ScreenActionReceiver.getInstance();
		screenActionReceiver.registerScreenActionReceiver(context);
	}

	private static void unRegisetScreenReceiver(Context context) {
		if (screenActionReceiver!=null)screenActionReceiver.unRegisterScreenActionReceiver(context);
		screenActionReceiver = null;
	}

	public static void SetContext(Context context)
	{
		// The Context is stored first because initHandleBoard and the watch request below read
		// mContext. The receiver is registered before the start request goes out, so an early
		// reply can still be caught.
		mContext = context;
		PedApi.PEDSetContent_Api(context);
		PrinterApi.setContext(context);
		regisetScreenReceiver(context);
		initHandleBoard();
		// 开启底座插拔监听
		Intent intent = new Intent("cn.tormerix.base.facilities.request");
		intent.putExtra("operate", "start_watch_usb0");
		if (mContext!=null)mContext.sendBroadcast(intent);

	}

	public static void SetBaseBroadcast_Api(boolean hasBroadcast){
		mIsBroad = hasBroadcast;
		// Enabling this after a reply has arrived sends the current state at once instead of
		// waiting for the next plug event.
		sendBaseBroad();
	}

	private static MediaPlayer player;
	private static SoundPool soundPool;

	public static void silentInstallApk_Api(String filePath, String packName, SystemApi.IAppInstallResult appInstallResult) {
		// 静默安装
		Intent intent = new Intent("android.intent.action.VIEW.HIDE");

		// The APK is passed as a file Uri with the package-archive MIME type and started as a
		// service under the hidden VIEW action.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		mContext.startService(intent);
	}

	public static void silentUnInstallApk_Api(String packName) {
		Intent intent = new Intent("android.intent.action.UNINSTALL.SILENT");
		intent.putExtra("packageName", packName);
		mContext.startService(intent);
	}

	public static void SystemReboot_Api(){
		Intent intent = new Intent(REBOOT);
		mContext.sendBroadcast(intent);
	}

	public static void SystemPowerOff_Api(){
		int iRet = -1;
		android.util.Log.e("SystemApi", "SystemPowerOff_Api Ret="+iRet);
	}

	public static void Beef_Api( int nTime , int interval)
	{
		// The frequency cycles in steps of 1000 Hz: nTime=2 gives 3000 Hz, and nTime=6 gives (7 %
		// 7) * 1000 = 0.
		int hz = (nTime+1) % 7;
		PosAccessoryManager.getDefault().setBeep(true,   hz*1000, interval);
	}

	public static String getCSN(){
		return null;
	}

	public static int getFileListInSe_Api(ArrayList<String> fileNames){
		return -1;
	}

	public static int readFileFromSE_Api(String fileName, byte []dateBuffer, int offset, int numRead){
		return -1;
	}

	public static int writeFileToSE_Api(String fileName, byte []dateBuffer, int offset, int numWrite){
		return -1;
	}

	public static int deleteFileInSe_Api(String fileName){
		return -1;
	}
}
