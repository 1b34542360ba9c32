/*
 * Wraps a bound remote print service in static, C-style printer and serial-port calls. bindServer
 * starts a thread that calls bindService every 100 ms until onServiceConnected stores the service
 * interface; that callback then registers a port-data listener and resets formatting through
 * PrnClrBuff_Api. Formatting setters record their values in asd18Bundle and the static g* fields,
 * and also pass them to the PrnStrToImage renderer. Text goes to the service as per-line character
 * runs when driver mode is set by PrnSetParams_Api, and is otherwise rendered locally. Serial data
 * that arrives is appended as hex text to shared preferences, and readData polls and consumes that
 * store; setContext must run before bindServer, which reads mContext without a null check.
 */
package com.melmerio.trans.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.melmerio.trans.api.jni.C;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.GpUtils;
import com.melmerio.wirelessprintservice.IPortsDataListener;
import com.melmerio.wirelessprintservice.IWirelessPrintManager;
import com.melmerio.wirelessprintservice.printer.Intschar;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in static fields, so one binding and one set of formatting values are shared by
 * every caller in the process.
 */
class PrinterApiASD18V2{

	private static final String ASD18_SERVER_ACT = "com.melmerio.BluetoothPrinterService";
	private static final String ASD18_SERVER_PKG = "com.melmerio.wirelessprintservice";

	public static final int CHAR8SPACE = 8;
	public static final int CHAR12SPACE = 12;
	public static final int CHAR16SPACE = 16;
	public static final int CHAR24SPACE = 24;
	public static final int CHAR32SPACE = 32;
	public static final int CHAR48SPACE = 48;

	private static final int CONNECT_ING = 1;
	private static final int CONNECT_FAIL = 2;

	public static final int CONNECT_SUCCESS = 3;
	private static final int CONNECT_NONE = 0;

	private static final int PRINTER_ERROR_BUF = 2;
	private static final int PRINTER_ERROR_BUSY = -510;
	private static final int PRINTER_ERROR_OK = 100;
	private static final int PRINTER_ERROR_OVERHEAT = -509;
	private static final int PRINTER_HARDWARE_ERR = -504;
	private static final int PRINTER_HAS_PAPER = 1;
	private static final int PRINTER_INVALID_PARAM = -503;
	private static final int PRINTER_LOWTEMP = -507;
	private static final int PRINTER_NOT_OPEN = -512;
	private static final int PRINTER_NO_PAPER = 0;
	private static final int PRINTER_WORKON = 5;
	private static final int PRINT_NOPAPE = 2;
	private static final int PRINT_NORMAL = 0;
	private static final int PRINT_OHTER = 4;
	private static final int PRINT_PRINTING = 1;
	private static final int PRINT_TOHOT = 3;
	public static final int PRNTEM_BUF_SMALL = 4096;
	private static final String TIMEOUT_STR = "time out";

	static final String TAG = PrinterApiASD18V2.class.getSimpleName();
    public static StringBuffer strSb = new StringBuffer();
    /**
     * Chooses the text path: true sends text to the service through addText and addTexts, false
     * renders it through PrnStrToImage. Only PrnSetParams_Api sets it.
     */
    private static boolean m_usedriverPrint = false;
    private static Context mContext = null;
    public static void setContext(Context context){
    	mContext = context;
    }
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEditor ;
    /**
     * Moves from NONE to ING or FAIL while the bind thread retries, to SUCCESS once
     * onServiceConnected gets a non-null interface, and to FAIL on disconnect or a dead binder. It
     * is volatile because the bind thread, binder callbacks and callers all read it.
     */
    public static volatile int connectStatue = CONNECT_NONE;
    /**
     * Identity of the current retry thread. The loop runs only while this still equals its own
     * thread, so unBindServer stops it by setting this to null, with no interrupt.
     */
    private static volatile Thread mBindThread = null;
    private static IWirelessPrintManager mPrint = null;
    /**
     * Base formatting keys such as font, align, offset, line_space and text scale. Text and image
     * requests copy it into a new Bundle before adding per-call keys, so one call leaves the base
     * unchanged.
     */
    private static Bundle asd18Bundle = new Bundle();

    private static ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG," ASD18V2 ServiceConnected");
			mPrint = IWirelessPrintManager.Stub.asInterface(service);
			if (mPrint!=null) {
				try {
					mPrint.setPortDataListener(iPortsDataListener);
				}catch (RemoteException e){
					throw new RuntimeException(e);
				}
				connectStatue = CONNECT_SUCCESS;
			}else {
				connectStatue = CONNECT_FAIL;
				Log.e(TAG," ASD18 ServiceConnected asInterface is null");
			}
			// Each new connection resets to a 24-pixel font, left alignment, zero indent and
			// spacing, and gray level 3.
			PrnClrBuff_Api();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Held under the class lock so the status change and the cleared interface appear
			// together to bindServer, which checks connectStatue under the same lock.
			synchronized (PrinterApiASD18V2.class) {
				connectStatue = CONNECT_FAIL;
				mPrint = null;
				Log.e(TAG," ASD18 ServiceDisconnected");
			}
		}
	};

	private static void bindServer(){
		synchronized (PrinterApiASD18V2.class) {
			// No new thread is started while connected or while an earlier retry thread is alive,
			// so repeated PrnSelectModule_Api calls never run two retry loops.
			if (connectStatue==CONNECT_SUCCESS) return;
			if (mBindThread != null && mBindThread.isAlive()) return;
			// One-element array so the anonymous Runnable can store the last bindService result.
			final boolean[] isSuccess = {false};
			connectStatue = CONNECT_NONE;
			Log.d(TAG,"bind ASD18 server begin");
			// This preferences file buffers received port data; the single editor is shared by the
			// listener, readData and clearPort.
			mSharedPreferences = mContext.getSharedPreferences("printer", Context.MODE_PRIVATE);
			mEditor = mSharedPreferences.edit();
			mBindThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The retry loop exits once onServiceConnected sets mPrint or unBindServer
					// stops it. Until then it calls bindService every 100 ms.
					while (mPrint == null && mBindThread == Thread.currentThread()) {
						try {
							synchronized (PrinterApiASD18V2.class) {
								// Checked again under the lock, so a thread that unBindServer has
								// just detached makes no further bindService call.
								if (mContext != null && mBindThread == Thread.currentThread()) {
									Intent intent = new Intent();
									intent.setAction(ASD18_SERVER_ACT);
									intent.setPackage(ASD18_SERVER_PKG);
									isSuccess[0] = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
								}
							}
						} catch( Exception e) {
							e.printStackTrace();
							Log.e(TAG,"bind ASD18 exception = "+e.getMessage());
						}
						// A true result from bindService only means binding has started, so the
						// status becomes CONNECT_ING and the callback sets SUCCESS later. The
						// SUCCESS check keeps a callback that has already run from being
						// overwritten.
						if (connectStatue != CONNECT_SUCCESS && mBindThread == Thread.currentThread()) {
							if (isSuccess[0]) {
								connectStatue = CONNECT_ING;
								Log.d(TAG, "binding ASD18 ");
							} else {
								connectStatue = CONNECT_FAIL;
								Log.e(TAG, "bind ASD18 fail");
							}
						}

						try {
							// An interrupt is ignored here; the loop ends only through mPrint or
							// mBindThread.
							Thread.sleep(100);
						} catch (InterruptedException e) {

						}
					}
				}
			});
			mBindThread.start();
		}
	}

	/**
	 * The bind retry thread is stopped and the unbind is attempted in every state; an unbind with
	 * nothing bound throws and is caught.
	 */
	private static void unBindServer(){
		Log.d(TAG,"unbind ASD18 server begin === connectStatue = "+connectStatue);
		Rs232Api.PortIsASD18(false);
		synchronized (PrinterApiASD18V2.class) {
			// Clearing the reference makes the retry loop exit at its next check.
			mBindThread = null;
		}
		if (mContext!=null&&mServiceConnection!=null) {
			try {
				mContext.unbindService(mServiceConnection);
				Log.e(TAG,"unbind ASD18 success");
				// Status and interface are cleared only when unbindService returns normally.
				connectStatue = CONNECT_NONE;
				mPrint =null;
			} catch (Exception e) {
				Log.e(TAG,"unbind ASD18 exception = "+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private static IWirelessPrintManager getServer(){
		return mPrint;
	}

	/**
	 * True only when the bind has succeeded and the service reports connected state 2;
	 * getConnectedState is called twice, once for the log and once for the test. A
	 * DeadObjectException marks the link FAIL and starts a new bind, and other remote errors just
	 * yield false.
	 */
	public static boolean isConnect(){
		if (connectStatue==CONNECT_SUCCESS) {
			try {
				Log.d(TAG,"asd18print state = "+mPrint.getConnectedState());
				if (mPrint.getConnectedState()==2){
					return true;
				}
			}catch (DeadObjectException e){
				connectStatue = CONNECT_FAIL;
				Log.e(TAG,"asd18print is dead");
				bindServer();
				e.printStackTrace();
			}catch (RemoteException e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns -512 when not connected and 1 whenever connected, whatever the three status bytes
	 * hold.
	 */
	public static int printQueryStatus_Api(){
		if (!isConnect()){
			return -512;
		}
		byte[] senmsg = new byte[3];
		try {
			getServer().getDeviceStatus(senmsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Pixels become lines by dividing by the stored font size: with font 24, len 50 feeds 50/24 =
	 * 2 lines, and any len below the font size feeds 0 lines.
	 */
	public static int printPaperFeed_Api(int len){
		if (!isConnect()){
			return -512;
		}
        try {
			int font = asd18Bundle.getInt("font",24);
			Log.i(TAG,"feedLine pixel="+len+" len="+font);
			getServer().feedLine(len/font);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -512 ;
		}
		return 1;
    }

	public static void PrnCut_Api() {
		
	}
	
	public static void PrnLessen_Api(boolean is) {
		
	}
	
	public static void PrnZoom_Api(boolean is){
		
	}

	@Deprecated
	public static void PrnSpeedSet_Api(int speed) {

	}

	
	/**
	 * When not connected it returns -512 and stores nothing; otherwise the size reaches both the
	 * driver bundle and the local renderer.
	 */
	public static int printSetTextSize_Api(int size){
		if (!isConnect()){
			return -512;
		}
		asd18Bundle.putInt("font",size);
		PrnStrToImage.getInstance().PrnFontSet(size, size, 0);
		return 1;
	}

	public static void printSetBlodText_Api(boolean enabled) {
		asd18Bundle.putBoolean("bold",enabled);
		PrnStrToImage.getInstance().printSetBlodText(enabled);
	}

	public static int printGetTextSize_Api(){
		// getInt returns 0 when the key is absent, but PrnClrBuff_Api puts 24, so after a reset
		// this returns 24.
		return asd18Bundle.getInt("font");
	}
	
	public static void printSetLineThrough_Api(boolean through) {
		asd18Bundle.putBoolean("through",through);
		PrnStrToImage.getInstance().printSetUnderLine(through);
	}

	/**
	 * Any nonzero value sets the boolean key, while the renderer receives the float itself.
	 */
	public static void  printSetItalic_Api(float italic){
		boolean is = false;
		if (italic!= 0){
			is = true;
		}
		asd18Bundle.putBoolean("italic",is);
		PrnStrToImage.getInstance().printSetItalicText(italic);
	}

	/**
	 * Only 1 and 2 pass through; every other value, negatives included, becomes 0. The result is
	 * kept in gAlain for the local path of PrnStr_Api.
	 */
	public static void printSetAlign_Api(int align){
		int is = 0;
		if (align==1){
			is = 1;
		}else if (align==2){
			is = 2;
		}
		asd18Bundle.putInt("align",is);
		gAlain = is;
		PrnStrToImage.getInstance().setAlignType(is);
	}
	
	public static void printSetGray_Api(int grayLevel){
		if (!isConnect()){
			return;
		}
		try {
			getServer().setGray((byte) grayLevel);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read as the invert key by driver text and as the default flag in PrnLogo_Api(Bitmap).
	 */
	public static void printSetInvert_Api(boolean invert) {
		gInvert = invert;
	}
	
	public static void PrnHTSet_Api(boolean is) {
		
	}

	/**
	 * Character spacing in pixels, 0 to 127, set by PrnLineSpaceSet_Api. Dividing it by gAscii
	 * gives the service a letter_space ratio, for example 6 / 24 = 0.25.
	 */
	static int gSetCharSpace = 0;
	static int gTotlBufLen = 0;
	/**
	 * Size used for characters up to 0x100 in driver text, while gCFont is used for characters
	 * above it.
	 */
	public static byte gAscii = 24;
	public static byte gCFont = 24;
	static PrintParam gPrintParam = null;
	static int gPrnLeftInside = 0;
	static boolean gInvert = false;
	static Bundle mBundle = null;
	static boolean gNewLine = false;
	static float gZoomTimes = 1.5f;
	static float gItalicFloat = 0;
	static int gAlain = 0;
	public final static int LANG_CH = 0;
	public final static int LANG_PERSIAN = 1;
	public final static int LANG_ENGLISH = 2;
	public final static int LANG_FRENCH = 3;
	public final static int LANG_RUSSIAN = 4;
	public final static int LANG_SPANISH = 5;
	public final static int LANG_PORTUGUESE = 6;
	public final static int  ENCODING_UTF8	=3;
	public final static int  ENCODING_GBK		=4;

	public static Bitmap mBitmap;

	/**
	 * The caller's Bundle is kept as given, but newLine, zoomTimes and usedriverPrint are read
	 * only here, so later edits to it reach the flags only when this runs again. A null bundle
	 * throws.
	 */
	public static void PrnSetParams_Api(Bundle Params) {
		mBundle = Params;
		gNewLine = mBundle.getBoolean("newLine", false);
		gZoomTimes = mBundle.getFloat("zoomTimes",1.5f);
		m_usedriverPrint = mBundle.getBoolean("usedriverPrint", false);
	}

	public static Bundle PrnGetParams_Api() {
		return mBundle;
	}

	public static int  GetPrintState(){
		return 0;
	}
	
	public static int GetLang_Api() {
		return 0;
	}

	/**
	 * In driver mode the size goes to the service unchanged. In local mode 0, 1 and 2 stand for
	 * 16, 24 and 32 pixels, and other values are used as pixel sizes.
	 */
	public static void printAddText_Api(int size,int align,String text){
		Log.d("aa","112233");
		if (!isConnect()){
			return;
		}
		if (m_usedriverPrint){
			Bundle bundle = new Bundle(asd18Bundle);
			int ASD18Align = 0;
			if(align == 1){
				ASD18Align = 1;
			}else if(align == 2){
				ASD18Align = 2;
			}
			bundle.putInt("align", ASD18Align);
			bundle.putFloat("letter_space",(float)gSetCharSpace/gAscii);//文字间距的透传
			bundle.putInt("font",size);
			bundle.putInt("spacenum",1);//为了设置文字间距
			bundle.putBoolean("newline", gNewLine);
			bundle.putBoolean("invert", gInvert);
			try {
				mPrint.addText(bundle, text);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else {
			if (size==0){
				size = 16;
			}else if (size==1){
				size = 24;
			}else if (size==2){
				size = 32;
			}
			PrnStrToImage.getInstance().PrnFontSet(size, size, 0);
			PrnStrToImage.getInstance().setAlignType(align);
			PrnStrToImage.getInstance().prnAddStr(text,true);
		}
	}

	/**
	 * The type argument is the alignment: 1 and 2 pass through and other values become 0. There is
	 * no isConnect check, and any exception is caught and printed.
	 */
	public static void printAddBarCode_Api(int type,int width,int hight,boolean isHriText, String str, String BarcodeType){
		Bundle bundle = new Bundle();
		int ASD18Align = 0;
		if(type == 1){
			ASD18Align = 1;
		}else if(type == 2){
			ASD18Align = 2;
		}
		bundle.putInt("align", ASD18Align);
		bundle.putInt("width", width);
		bundle.putInt("height", hight);
		bundle.putBoolean("showtext",isHriText);
		bundle.putString("code",BarcodeType);
		try {
			mPrint.addBarCode(bundle,str);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses CODE_128 as the symbology.
	 */
	public static void printAddBarCode_Api(int type,int width,int hight,boolean isHriText, String str){
		printAddBarCode_Api(type,width,hight,isHriText,str,"CODE_128");
	}

	public static void printAddBarCode_Api(int type,int width,int hight,String str){
		printAddBarCode_Api(type,width,hight,false,str);
	}

	/**
	 * The same DataSize is sent as both width and height, so the code is square.
	 */
	public static void printAddQrCode_Api(int type,int DataSize,String str){
		Bundle bundle = new Bundle();
		int ASD18Align = 0;
		if(type == 1){
			ASD18Align = 1;
		}else if(type == 2){
			ASD18Align = 2;
		}
		bundle.putInt("align", ASD18Align);
		bundle.putInt("height", DataSize);
		bundle.putInt("width", DataSize);
		try {
			mPrint.addQrCode(bundle,str);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The id argument is sent under the offset key.
	 */
	public static void printAddImage_Api(int id,int width,int height,byte[] data){
		Bundle bundle = new Bundle();
		bundle.putInt("offset",id);
		bundle.putInt("height",height);
		bundle.putInt("width",width);
		try {
			mPrint.addImage(bundle,data);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void printFeedLine_Api(int line){
		if (!isConnect()){
			return;
		}
		try {
			mPrint.feedLine(line);
		}catch (RemoteException e){
			e.printStackTrace();
		}
	}

	public static void printStartPrint_Api(){
		if (!isConnect()){
			return;
		}
		try {
			mPrint.startPrint();
		}catch (RemoteException e){
			e.printStackTrace();
		}
	}

	public static int printEnd_Api(){
		return 1;
	}

	/**
	 * Lengths outside 0 to 255 return 1. Otherwise the feed runs and 0 is returned whatever its
	 * result.
	 */
	public static int PrnStep_Api(int len){
		if (len>255|len<0){
			return 1;
		}
		printPaperFeed_Api(len);
		return 0;
	}

	public static int PrnStatus_Api(Context context){
		setContext(context);
		return PrnStatus_Api();
	}

	/**
	 * Returns 161 while the bind is incomplete, 162 for service state 0 or a remote failure, and
	 * 163 for state 1. Otherwise byte 1 equal to 1 gives 2, and byte 0 is read as a signed
	 * temperature: {25, 0, x} gives 136 and {90, 0, x} gives 3. A raw byte above 127 reads as
	 * negative, so 0xC8 is -56 and gives 3.
	 */
	public static int PrnStatus_Api(){
		int bondState;
		if (connectStatue != CONNECT_SUCCESS){
			return 161;
		}
		try {
			bondState = mPrint.getConnectedState();
		} catch (RemoteException e) {
			e.printStackTrace();
			bondState = 0;
		}
		if (bondState == 0){
			return 162;
		}else if(bondState == 1){
			return 163;
		}
		// If getDeviceStatus fails the array stays zero, so byte 1 is 0, the temperature is 0, and
		// the result is 136.
		byte[] senmsg = new byte[3];
		try {
            mPrint.getDeviceStatus(senmsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.d(TAG,"getDeviceStatus [ "+ CommonConvert.bcdToASCString(senmsg)+" ]");
		if (senmsg[1]==1){
			return 2;
		}else {
			int temperature = senmsg[0];
			if(temperature>=-20&&temperature<=70){
			    return 136;
			}else{
			    return 3;
			}
		}
	}

	/**
	 * Order matters: the bundle is cleared and font and align restored first, then the setters
	 * below add back text scale, line_space and offset, and gray 3 goes to the service when
	 * connected. Bold, italic and other keys are gone after this.
	 */
	public static void PrnClrBuff_Api(){
		asd18Bundle.clear();
		asd18Bundle.putInt("font",24);
		asd18Bundle.putInt("align",0);
		gAscii = 24;
		gCFont = 24;
        gInvert = false;
		PrnStatus_Api();
		PrnSetGray_Api(3);
		PrnFontSet_Api(gAscii, gCFont, 0);
		PrnLineSpaceSet_Api((short) 0, 0);
		PrnLeftIndSet_Api((short) 0);
		gSetCharSpace = 0;
		PrnStrToImage.getInstance().resetBitmap();
		PrnStrToImage.getInstance().printSetUnderLine(false);
	}

	public static void PrnLeftIndSet_Api(short wIndent){
		// Clamped to 0 to 384 pixels: -5 becomes 0 and 500 becomes 384.
		if (wIndent<0)wIndent = 0;
		else if (wIndent>384) wIndent =384;
		asd18Bundle.putInt("offset",wIndent);//用于设置行左缩进
		PrnStrToImage.getInstance().PrnLeftIndSet(wIndent);
	}

	/**
	 * Both distances are clamped to 0 to 127. The character distance is kept for the driver path,
	 * and clrHT runs before the renderer receives the new spacing.
	 */
	public static void PrnLineSpaceSet_Api(short wLineDis, int wCharDis){
		if (wLineDis<0)wLineDis = 0;
		else if (wLineDis>127) wLineDis =127;

		if (wCharDis<0)wCharDis = 0;
		else if (wCharDis>127) wCharDis =127;

        gSetCharSpace = wCharDis;
		PrnStrToImage.getInstance().clrHT();
		asd18Bundle.putInt("line_space",wLineDis);//用于设置行间距
		PrnStrToImage.getInstance().PrnLineSpaceSet(wLineDis,wCharDis);
	}

	/**
	 * wFontSty 1 and 2 are passed as Typeface style values, bold and italic, and anything else is
	 * normal. Font codes 0 to 7 pick a family, and any other code returns 1 with nothing changed.
	 */
	public static int PrnSetFont_Api(int  wFonCd,int wFontSty) {
		int font = 0;
		if (wFontSty==1){
			font = 1;
		}else if (wFontSty==2){
			font = 2;
		}
		Typeface fontType;
		switch (wFonCd) {
			case 0:
				fontType = Typeface.create("Han-Serif-CN-Bold",font);
				break;
			case 1:
				fontType = Typeface.create("Sim-song",font); //宋体
				break;
			case 2:
				fontType = Typeface.create("Sim-Fangsong",font); //仿宋
				break;
			case 3:
				fontType = Typeface.create("Sim-Kaiti",font);
				break;
			case 4:
				fontType = Typeface.create("Wenquanyizhenghei_1",font);
				break;
			case 5:
				fontType = Typeface.create(Typeface.MONOSPACE,font);
				break;
			case 6:
				fontType = Typeface.create(Typeface.SANS_SERIF,font);
				break;
			case 7:
				fontType = Typeface.create(Typeface.SERIF,font);
				break;
			default:

				return 1;
		}
		if (fontType!=null){
			PrnStrToImage.getInstance().setTypeface(fontType);
		}
		return 0;
	}

	/**
	 * Style bit 0 (Bold) doubles the x scale, bit 1 (Italic) the y scale, bit 4 sets x and bit 5
	 * sets y, so style 0x01 gives 2 by 1 and 0x30 gives 2 by 2. The scales go only into the driver
	 * bundle; the renderer gets the raw style.
	 */
	public static void PrnFontSet_Api(int Ascii, int cfont, int style){
		int Bold = style&0x01;
		int Italic = (style >> 1) & 0x01;
		int DoubleHeight = (style>>4)&0x01;
		int DoubleWidth = (style>>5)&0x01;
		// The byte cast wraps sizes above 127, so 200 is stored as -56.
		gAscii = (byte) Ascii;
		gCFont = (byte) cfont;
		float scalaX = 1;
		float scalaY = 1;
		if (Bold!=0||Italic!=0){//加粗和倍宽高的问题
			if (Bold!=0){
				scalaX = 2;
			}
			if (Italic!=0){
				scalaY = 2;
			}
		}
		if (DoubleHeight!=0|DoubleWidth!=0){//加粗和倍宽高的问题
			if (DoubleHeight!=0){
				scalaX = 2;
			}
			if (DoubleWidth!=0){
				scalaY = 2;
			}
		}
		asd18Bundle.putFloat("textsclaex",scalaX);
		asd18Bundle.putFloat("textsclaey",scalaY);
		PrnStrToImage.getInstance().PrnFontSet(Ascii,cfont,style);
	}
	/**
	 * Sets gray level 1, then HT 1 uses a 24-pixel font and any other value a 36-pixel font.
	 */
	public static void PrnHTSet_Api(int HT) {
		PrnSetGray_Api(1);
		PrnStrToImage.getInstance().setHT(HT);
		if(HT == 1){
			PrnFontSet_Api(24,24,0);
		}else{
			PrnFontSet_Api(36,36,0);
		}
	}

	/**
	 * Returns 238 for null, 2 for an empty string, and 1 for more than 800 bytes in the current
	 * encoding. The local path returns the renderer's result, and the driver path returns 0, or
	 * -512 when a service call fails.
	 */
	public static int PrnStr_Api(String Str){
		  if (Str ==null){
		  	return 238;
		  }
		 int len = ByteUtils.strlen(CommonConvert.StringToBytes(Str));
		 if (len == 0){
		 	return 2;
		 }else if (len>800){
		 	return 1;
		 }
		 // The local path applies the alignment stored by printSetAlign_Api and the newLine flag
		 // from PrnSetParams_Api.
		 if (!m_usedriverPrint){
		 	PrnStrToImage.getInstance().setAlignType(gAlain);
		 	return PrnStrToImage.getInstance().prnAddStr(Str, gNewLine);
		 }
	// Tabs and carriage returns become spaces before the text is split on line feeds.
	Str = Str.replaceAll("\t", " ");
	Str = Str.replaceAll("\r", " ");
		 String addStr = null;
		try{
			// Each pass sends the text before the next line feed as one addTexts request and keeps
			// the rest, and an empty line is sent as a single line feed. "ab\n\ncd" sends "ab",
			// "\n", then "cd", while "ab\n" sends only "ab" because the empty remainder ends the
			// loop.
			while (true) {//切换字符的打印大小的
				if (Str != null && Str.length() != 0 ) {
					int index = Str.indexOf("\n");
					if (index == -1) {
						addStr = Str;
						Str = null;
					} else {
						addStr = Str.substring(0, index);
						Str = Str.substring(index + 1, Str.length());
						if (addStr == null || addStr.length() == 0) {
							addStr = "\n";
						}
					}
				}else{
					break;
				}
				Bundle bundle = new Bundle(asd18Bundle);
				List<Intschar> chars = new ArrayList<>();
				if (addStr != null && !addStr.isEmpty()) {
					for(int i  = 0 ; i < addStr.length() ; i++){
						String astr = addStr.substring(i,i+1);
						Intschar intschar;
						// A NUL character ends the character list of the line early, and the text
						// before it is still sent.
						if(astr.charAt(0) > 0x100){
							intschar = new Intschar(astr,gCFont);
						}else{
							if(astr.charAt(0) == 0){
								break;
							}
							intschar = new Intschar(astr,gAscii);
						}
						chars.add(intschar);
					}
					// These per-line keys go into the copy, so asd18Bundle keeps its base values.
					bundle.putInt("spacenum",1);
					bundle.putBoolean("invert", gInvert);
					bundle.putFloat("letter_space",(float)gSetCharSpace/gAscii);
					mPrint.addTexts(bundle,chars );
				}
				if(Str == null){
					break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			return -512;
		}
		return 0;
	}

	/**
	 * An all-zero array returns 2 before decoding; otherwise the bytes are decoded with the
	 * current encoding and handled like a string. A null array throws.
	 */
	public static int PrnStr_Api(byte[] data) {
		byte[] buf = new byte[data.length];
		ByteUtils.memset(buf, (byte)0, data.length);
		if( ByteUtils.memcmp(data, buf, data.length)==0){
		    return 2;
		}
		return PrnStr_Api(CommonConvert.BytesToString(data));
	}

	public static int PrnSetGray_Api(int GrayLevel){
		     printSetGray_Api(GrayLevel);
		return 0;
	}


    /**
     * Lang is not read, and a Renv other than UTF-8 or GBK leaves the encoding unchanged.
     */
    public static void SetLang_Api(int Lang, int Renv){
        if (ENCODING_UTF8 == Renv){
            CommonConvert.setEncoding("UTF-8");
           
        }else if (ENCODING_GBK == Renv){
               CommonConvert.setEncoding("GBK");
        }
    }

	/**
	 * 0 means success. Service codes -205, -204, -203, -201 and -200 map to 1, 7, 4, 2 and 3; any
	 * other value, including the initial 5 kept when the remote call fails, maps to 8.
	 */
	public static int PrnStart_Api() {
		if (!isConnect()){
			Log.d(TAG,"connectStatue = "+connectStatue+" startPrint -512");
			return -512;
		}
		int ret = 5;
		try {
			ret = mPrint.startPrint();
			Log.d(TAG,"startPrint "+ret);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		if (ret==0){
			return 0;
		}
		switch (ret){
			case -205:
				ret = 1;
				break;
			case -204:
				ret = 7;
				break;
			case -203:
				ret = 4;
				break;
			case -201:
				ret = 2;
				break;
			case -200:
				ret = 3;
				break;
			default:
				ret = 8;
				break;
		}
			return  ret;
		}
    
    
    //图片打印 可以设置为 1 反色打印 0 正写打印 
	public static int PrnLogo_Api(Bitmap mybmp, int arorFnFlag){
	    
	    com.melmerio.utils.Log.WriteApiLog.i(TAG,"PrnLogo_Api arorFnFlag="+arorFnFlag);
		int width = mybmp.getWidth();
		int height = mybmp.getHeight();
		// Changes the density of the caller's bitmap.
		mybmp.setDensity(320);
		byte[] data = null;
		if (mybmp.getConfig() == Bitmap.Config.ALPHA_8){
			if (arorFnFlag==0){
				mBitmap = mybmp;
				PrnLogo(mybmp);
				return 0;
			}
			ByteBuffer buffer = ByteBuffer.allocate(mybmp.getByteCount());
			mybmp.copyPixelsToBuffer(buffer);
			data = buffer.array();
		}else{
			data = GpUtils.bitmapToBWPix(mybmp);
		}
		if (arorFnFlag!=0){//反色
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (data[i] == 0 ? 1 : 0);
			}
		}
		mybmp = Bitmap.createBitmap(width,height, Bitmap.Config.ALPHA_8);
		ByteBuffer buf = ByteBuffer.wrap(data);
		mybmp.copyPixelsFromBuffer(buf);
		// Keeps the last bitmap sent so it can be read from outside.
		mBitmap = mybmp;
		PrnLogo(mybmp);
		return 0;
	}

	/**
	 * Sends the raw pixel bytes with the base bundle plus height and width. There is no connection
	 * check, remote errors are printed, and 0 is returned either way.
	 */
	private static int PrnLogo(Bitmap bitmap) {
		Bundle bundle = new Bundle(asd18Bundle);
		bundle.putInt("height",bitmap.getHeight());
		bundle.putInt("width",bitmap.getWidth());
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buffer);
		byte[] image = buffer.array();
		try {
			mPrint.addImage(bundle,image);
		}catch (RemoteException e){
			e.printStackTrace();
		}
		return 0;
	}

    public static int PrnLogo_Api(Bitmap pic){
		return PrnLogo_Api(pic,gInvert?1:0);
    }
    
    /**
     * Types 1 and 9 treat data as a file path, and types 0 and 8 as a raw image: byte 0 is the
     * width in bytes, byte 1 the height in rows, then rows of that many bytes with the most
     * significant bit leftmost. Types 8 and 9 ask for inversion. {2, 1, 0x80, 0x01} gives a 16 by
     * 1 bitmap with pixels 0 and 15 drawn.
     */
    public static int PrnLogo_Api(byte[] data, int type) {
		// A zero first byte is rejected for both kinds of input.
		if (data==null||data.length==0||data[0]==0){
			return 1;
		}
        Bitmap bitmap = null;
		boolean flag = false;
		try {
			if (type == 1 || type == 9) {
				// Decoded with the platform default charset.
				String path = new String(data);
				File file = new File(path);
				if (!file.exists()) {//如果文件不存在返回1
					return 1;
				}
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap==null){
					return 1;
				}
				if (type == 9){
					flag = true;
				}
			}else if (type == 0 || type == 8) {
				if (type == 8){
					flag = true;
				}
				int width = C.u8(data[0]);
				int height = C.u8(data[1]);
				// Drawing black on an ALPHA_8 canvas makes set bits opaque and leaves the rest at
				// 0, which the inversion step later turns into 0 and 1.
				bitmap = Bitmap.createBitmap(width * 8, height, Bitmap.Config.ALPHA_8);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setAntiAlias(false);
				int index = 2;
				byte temp;
				for (int i = 0; i < height; i++) {
					for (int j = 0; j < width; j++) {
						temp = data[i * width + index + j];
						for (int k = 0; k < 8; k++) {
							if (((temp >> (7 - k)) & 0x01) != 0) {
								canvas.drawPoint((j * 8 + k), i, paint);
							}
						}
					}
				}
			} else {
				return 1;
			}
		} catch (Exception e) {
			return 1;
		}
		return PrnLogo_Api(bitmap,flag?1:0);
    }
    
    /**
     * Only reports whether the link is already up; binding is started by PrnSelectModule_Api, and
     * name and context are not read.
     */
    public static int PrnOpen_Api(String name, Context context) {
		if (isConnect()){
			return 0;
		}
		return 1;
	}

	public static void PrnClose_Api() {
		unBindServer();
	}
    
    public static void PrnSelectModule_Api() {
	  Log.d(TAG,"PrnSelectModule ASD18");
		bindServer();
	}

	/**
	 * Each of the six fields is added only when the service returns something other than the
	 * time-out text. A remote failure returns whatever was gathered before it.
	 */
	public static Bundle PrnGetModuleInfo_Api(){
		Bundle bundle = new Bundle();
		if (!isConnect()){
			return bundle;
		}
        try {
			String deviceType = getServer().getDeviceType();
			if (!deviceType.contentEquals("time out")){
				bundle.putString("module_device_type",deviceType);
			}
			String sn = getServer().getSn();
			if (!sn.contentEquals("time out")){
				bundle.putString("module_device_sn",sn);
			}
			String hwVersion = getServer().getHwVersion();
			if (!hwVersion.contentEquals("time out")){
				bundle.putString("module_hw_version",hwVersion);
			}
			String fwVersion = getServer().getFwVersion();
			if (!fwVersion.contentEquals("time out")){
				bundle.putString("module_fw_version",fwVersion);
			}
			String bootloaderVersion = getServer().getBootloaderVersion();
			if (!bootloaderVersion.contentEquals("time out")){
				bundle.putString("module_bootloader_version",bootloaderVersion);
			}
			String btMac = getServer().getBtMac();
			if (!btMac.contentEquals("time out")){
				bundle.putString("module_ble_mac",btMac);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	public static void PrnReleaseModule_Api() {
	Log.d(TAG,"PrnReleaseModule_Api");
	unBindServer();
	}

	static String port1 = "port1";
	static String port0 = "port0";
	/**
	 * Runs on a binder thread and appends bytes as hex text under port0 for port 0 and port1 for
	 * any other port, holding the class lock readData uses. It relies on bindServer having created
	 * the preferences and editor, and apply updates the in-memory values at once, so readData sees
	 * them immediately.
	 */
	static IPortsDataListener.Stub iPortsDataListener = new IPortsDataListener.Stub() {
		@Override
		public void readData(int port, byte[] bytes) throws RemoteException {
			Log.d(TAG,"port   :"+port+"   bytes  :"+CommonConvert.bytes2HexString(bytes));
			synchronized (PrinterApiASD18V2.class) {
			if (port==0){
				String buf = mSharedPreferences.getString(port0,"");
				buf += CommonConvert.bytes2HexString(bytes);
				mEditor.putString(port0, buf);
			}else {
				String buf = mSharedPreferences.getString(port1,"");
				buf += CommonConvert.bytes2HexString(bytes);
				mEditor.putString(port1, buf);
			}
			mEditor.apply();
			}
		}
	};

	/**
	 * Callers number serial ports from 2, so port 2 becomes service port 0 and port 3 becomes 1.
	 * Remote errors are rethrown as RuntimeException.
	 */
	public static int writeData(int Port, byte[] SendBuf, int Off, int SendLen) {
		Port -= 2;
		try {
			return mPrint.writeToSerialPort(Port,SendBuf,Off,SendLen);
		}catch (RemoteException e){
			throw new RuntimeException(e);
		}
	}

	public static int setBaud(int Port, int BaudRate) {
		Port -= 2;
		try {
			return mPrint.setSerialPortBaudRate(Port,BaudRate);
		}catch (RemoteException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns 1 when data is buffered for the port and 0 when none is.
	 */
	public static int PortIsEmpty(int Port){
		if (mSharedPreferences.contains(getPort(Port))){
			return 1;
		}
		return 0;
	}

	public static int clearPort(int Port){
		Log.d(TAG,"clearPort"+getPort(Port));
		mEditor.remove(getPort(Port));
		mEditor.apply();
		return 0;
	}

	/**
	 * Port 2 maps to the port0 key, and every other number to port1.
	 */
	public static String getPort(int Port){
		if (Port-2==0){
			return port0;
		}
		return port1;
	}

	/**
	 * Polls the stored hex text without sleeping until data appears or SystemApi's timer reports
	 * WaitTime elapsed, checking at least once even for a zero wait. It returns up to
	 * RecvBuf.length bytes and writes the rest back, so a 10-byte buffer with 25 stored bytes
	 * returns 10 and leaves 15; a timeout returns 0.
	 */
	public static int readData(int Port, byte[] RecvBuf, int RecvLen, int WaitTime) {
		Port -= 2;
		Log.d(TAG, "===PortRecv_Api ===" + WaitTime);
		int Stime = SystemApi.TimerSet_Api();
		if (Port==0){
			do {
				synchronized (PrinterApiASD18V2.class) {
				String revStr = mSharedPreferences.getString(port0, "");
				if (revStr != null&&!revStr.equals("")) {
					Log.d(TAG, "===PortRecv_Api ===" + revStr);
					byte[] tempByte = CommonConvert.hexStringToByte(revStr);
					// The surplus keeps its order and stays at the front of the buffer for the
					// next read.
					if (tempByte.length > RecvBuf.length) {
						String s;
						byte[] temp = new byte[tempByte.length - RecvBuf.length];
						ByteUtils.memcpy(temp, 0, tempByte, RecvBuf.length, temp.length);
						s = CommonConvert.bytes2HexString(temp);
						mEditor.putString(port0, s);
						Log.d(TAG, "===PortRecv_Api === remove part" + s.length());
						mEditor.apply();
					} else {
						Log.d(TAG, "===PortRecv_Api === remove all");
						mEditor.remove(port0);
						mEditor.apply();
					}
					int min = Math.min(tempByte.length, RecvBuf.length);
					ByteUtils.memcpy(RecvBuf, tempByte, min);
					return min;
				}
				}
			} while (0 == SystemApi.TimerCheck_Api(Stime, WaitTime));
		}else {
			do {
				synchronized (PrinterApiASD18V2.class) {
				String revStr = mSharedPreferences.getString(port1,"");
				if (revStr!=null&&!revStr.equals("")){
					byte[] tempByte = CommonConvert.hexStringToByte(revStr);
					if (tempByte.length>RecvBuf.length){
						String s;
						byte[] temp = new byte[tempByte.length-RecvBuf.length];
						ByteUtils.memcpy(temp,0,tempByte,RecvBuf.length,temp.length);
						s = CommonConvert.bytes2HexString(temp);
						mEditor.putString(port1,s);
						mEditor.apply();
						Log.d(TAG, "===PortRecv_Api === remove part" + s.length());
					}else{
						Log.d(TAG, "===PortRecv_Api === remove all");
						mEditor.remove(port1);
						mEditor.apply();
					}
					int min = Math.min(tempByte.length,RecvBuf.length);
					ByteUtils.memcpy(RecvBuf, tempByte, min);
					return min;
				}
				}
			} while ( 0 == SystemApi.TimerCheck_Api(Stime,WaitTime));
		}
		Log.e(TAG,"===PortRecv_Api timeout===");
		return 0;
	}


	public static int PrnCheckPrnData_Api(){
		return 0;
	}

	/**
	 * A missing or unreadable file makes createFromFile throw, which returns 1, and so does a null
	 * result; on success the typeface goes to the local renderer only.
	 */
	public static int setFontName_Api(String name) {
		Typeface fontType;
		try {
			 fontType = Typeface.createFromFile(name);
		}catch (RuntimeException e){
            e.printStackTrace();
			return 1;
		}
		if (fontType==null){
			return 1;
		}
		PrnStrToImage.getInstance().setTypeface(fontType);
		return 0;
	}
}
