/*
 * Wraps a bound Android print service so callers can drive a printer through static calls.
 * PrnSelectModule_Api starts the bind; the connection callback stores the remote interface, marks
 * the state as connected and resets the print settings through PrnClrBuff_Api. Formatting setters
 * write into a shared Bundle of defaults and mirror the same values into the PrnStrToImage
 * renderer. Text then goes either to the service line by line, when the "usedriverPrint" parameter
 * is set, or into that renderer. Images become one-byte-per-pixel ALPHA_8 bitmaps before they are
 * sent, and PrnStart_Api makes the service print and maps its result to small codes.
 */
package com.melmerio.trans.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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

import com.melmerio.bluetoothprintservice.IBluetoothPrintManager;
import com.melmerio.bluetoothprintservice.printer.Intchar;
import com.melmerio.trans.api.jni.C;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.GpUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/*
 * SDK接口函数声明
 *  */

class PrinterApiASD18 {

    final static String TAG = PrinterApiASD18.class.getSimpleName();

    //缓冲区大小
    public static final int PRNTEM_BUF_SMALL    =   4096;
    //ADS18服务名
    private static final String ASD18_SERVER_PKG = "com.melmerio.bluetoothprintservice";
    /**
     * Action and package together form the explicit intent that bindServer binds to.
     */
    private static final String ASD18_SERVER_ACT = "com.melmerio.BluetoothPrinterService";
    /**
     * A query answer equal to this string is treated as no answer by PrnGetModuleInfo_Api, which
     * then leaves that field out.
     */
    private static final String TIMEOUT_STR = "time out";

    //连接状态
    private static final int CONNECT_NONE = 0;
    /**
     * State flow: bindServer sets NONE, then ING when bindService accepts the request or FAIL when
     * it doesn't. onServiceConnected sets SUCCESS or FAIL, a disconnect or dead binder sets FAIL,
     * and a successful unbind sets NONE again.
     */
    private static final int CONNECT_ING = 1;
    private static final int CONNECT_FAIL = 2;
    private static final int CONNECT_SUCCESS = 3;

    /**
     * SetLang_Api accepts these values, but only its encoding argument changes anything.
     */
    public static final int LANG_CH = 0;            //中文
    public static final int LANG_PERSIAN = 1;       //波斯文
    public static final int LANG_ENGLISH = 2;       //英文
    public static final int LANG_FRENCH = 3;        //法文
    public static final int LANG_RUSSIAN = 4;       //俄文
    public static final int LANG_SPANISH = 5;       //西班牙文
    public static final int LANG_PORTUGUESE = 6;    //葡萄牙文

    /**
     * Any other encoding code leaves the current CommonConvert encoding as it was.
     */
    public static final int ENCODING_UTF8 = 3;        //UTF8编码
    public static final int ENCODING_GBK = 4;        //GBK编码

    /**
     * PRINTER_NOT_OPEN is what most calls return when isConnect() is false.
     */
    private static final int PRINTER_NOT_OPEN = -512;
    private static final int PRINTER_ERROR_BUSY     =   -510;
    private static final int PRINTER_ERROR_OVERHEAT =   -509;
    private static final int PRINTER_LOWTEMP        =   -507;
    private static final int PRINTER_INVALID_PARAM  =   -503;
    private static final int PRINTER_HARDWARE_ERR   = -504;
    private static final int PRINTER_ERROR_OK = 100;
    private static final int PRINTER_ERROR_BUF = 2;
    private static final int PRINTER_HAS_PAPER = 1;
    private static final int PRINTER_NO_PAPER = 0;

    private static final int PRINT_NORMAL = 0;
    private static final int PRINT_PRINTING = 1;
    private static final int PRINT_NOPAPE = 2;
    private static final int PRINT_TOHOT = 3;
    private static final int PRINT_OHTER = 4;

    /**
     * Font sizes in dots. CHAR24SPACE is the default that PrnClrBuff_Api restores and the line
     * height printPaperFeed_Api falls back on when the bundle has no "font".
     */
    public static final int CHAR8SPACE = 8;
    public static final int CHAR12SPACE = 12;
    public static final int CHAR16SPACE = 16;
    public static final int CHAR24SPACE = 24;
    public static final int CHAR32SPACE = 32;
    public static final int CHAR48SPACE = 48;
    private static final int PRINTER_WORKON = 5;

    //缓冲区大小，待打印数据保存在该缓冲区
    static int gTotlBufLen =	0;

    /**
     * Clamped to 0..127 by PrnLineSpaceSet_Api. Driver-mode text sends it divided by gAscii as
     * "letter_space"; for example, 12 with a 24-dot font gives 0.5.
     */
    static int gSetCharSpace = 0;            //外部用，设置字间距变量

    //外部用，英文字体
    public static byte gAscii = CHAR24SPACE;

    //外部用，中文字体
    public static byte gCFont = CHAR24SPACE;

    public static StringBuffer strSb = new StringBuffer();
    static PrintParam gPrintParam = null;
    static int gPrnLeftInside = 0;                        // 页面左侧空格(像素点)
    /**
     * Holds the last ALPHA_8 bitmap that PrnLogo_Api built and sent.
     */
    public static Bitmap mBitmap = null;
    //外部用，是否反相打印
    static boolean gInvert = false;
    static float gItalicFloat = 0.0f;

    /**
     * Chosen by PrnSetParams_Api. When true, text goes to the service through addText/addTexts;
     * when false, PrnStrToImage renders it.
     */
    private static boolean m_usedriverPrint = false;    //是否使用驱动打印

    /**
     * Must be set through setContext before binding; without it bindService is skipped and the
     * state becomes CONNECT_FAIL.
     */
    private static Context mContext = null;
    private static int connectStatue = CONNECT_NONE;
    /**
     * Stays null until the first onServiceConnected. Calls that skip isConnect() reach it
     * directly.
     */
    private static IBluetoothPrintManager mPrint = null;
    /**
     * Default attributes copied into each driver-mode text and logo request. The keys are font,
     * align, bold, through, italic, offset, line_space, textsclaex and textsclaey.
     */
    private static Bundle asd18Bundle = new Bundle();
    /**
     * The last bundle given to PrnSetParams_Api, returned as is by PrnGetParams_Api.
     */
    static Bundle mBundle = null;
    private static ServiceConnection mServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Takes the same class lock as bindServer, so a bind attempt can't overwrite the state
            // halfway through this update.
            synchronized (PrinterApiASD18.class) {
                Log.d(TAG, " ASD18 ServiceConnected");
                mPrint = IBluetoothPrintManager.Stub.asInterface(service);
                if (mPrint != null) {

                    connectStatue = CONNECT_SUCCESS;
                } else {
                    connectStatue = CONNECT_FAIL;


                    Log.e(TAG, " ASD18 ServiceConnected asInterface is null");
                }
                // Runs on every connect, including a rebind after a dead binder, so settings made
                // before that are replaced by defaults. The state is set first because the gray
                // update inside the reset only goes out when isConnect() is true.
                PrnClrBuff_Api();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (PrinterApiASD18.class) {
                // Only the state changes here; mPrint keeps the old interface, but isConnect()
                // returns false until onServiceConnected sets CONNECT_SUCCESS again.
                connectStatue = CONNECT_FAIL;
                Log.e(TAG, " ASD18 ServiceDisconnected");
            }
        }

    };

    /**
     * Stored statically and used by every later bind and unbind, so one context serves the whole
     * class.
     */
    public static void setContext(Context context) {
        mContext = context;
    }
    /**
     * Does nothing while already connected; otherwise it asks the platform to bind, and the result
     * arrives later in mServiceConnection.
     */
    private static void bindServer(){

        synchronized (PrinterApiASD18.class) {
            if (connectStatue == CONNECT_SUCCESS) {
                return;
            }

            // Reset first so that a failed attempt below ends in CONNECT_FAIL rather than keeping
            // an older state.
            connectStatue = CONNECT_NONE;
            Log.d(TAG, "bind ASD18 server begin");
            final Intent intent = new Intent();
            intent.setAction(ASD18_SERVER_ACT);
            intent.setPackage(ASD18_SERVER_PKG);
            boolean ret = false;
            try {
                if (mContext != null) {
                    // BIND_AUTO_CREATE lets the platform start the service if it isn't running.
                    ret = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "bind ASD18 exception = " + e.getMessage());
            }

            // true only means the request was accepted. Until onServiceConnected runs, isConnect()
            // stays false and calls return early or with PRINTER_NOT_OPEN.
            if (ret) {
                connectStatue = CONNECT_ING;

                Log.d(TAG, "binding ASD18 ");
            } else {
                connectStatue = CONNECT_FAIL;

                Log.e(TAG, "bind ASD18 fail");
            }
        }
    }

    private  static void unBindServer(){
        Log.d(TAG, "unbind ASD18 server begin === connectStatue = " + connectStatue);
        // The unbind happens from any state other than CONNECT_NONE, so a pending binding or one
        // left after a disconnect is also released.
        if (mContext != null && mServiceConnection != null && connectStatue != CONNECT_NONE) {
            try {
                mContext.unbindService(mServiceConnection);
                Log.e(TAG, "unbind ASD18 success");
                // The state is reset only when unbindService returns normally; after an exception
                // it keeps its old value.
                connectStatue = CONNECT_NONE;
            } catch (Exception e) {
                Log.e(TAG, "unbind ASD18 exception = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private static IBluetoothPrintManager getServer(){
        return  mPrint;
    }

    /**
     * True only when the bind state is CONNECT_SUCCESS and the service reports connected state 2.
     * The remote state is queried twice, once for the log and once for the test.
     */
    private static boolean isConnect(){
        if (connectStatue == CONNECT_SUCCESS) {
            // 判断是否掉线
            try {

                Log.d(TAG, "asd18print state = " + mPrint.getConnectedState());
                if (mPrint.getConnectedState() == 2) {
                    return true;
                }
            } catch (DeadObjectException e) {
                // A dead binder marks the link as failed and starts a new bind. This call still
                // returns false, and the reset happens when the new connection arrives.
                connectStatue = CONNECT_FAIL;
                Log.e(TAG, "asd18print is dead");
                bindServer();
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads three status bytes but doesn't use them. It returns 1 whenever connected, even if the
     * remote call throws, and PRINTER_NOT_OPEN otherwise.
     */
    public static int printQueryStatus_Api() {
        if (!isConnect()) {
            return  PRINTER_NOT_OPEN;
        }

        byte[] status = new byte[3];

        try {
            getServer().getDeviceStatus(status);

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 1;
    }

    /*
     * 功能：	走纸
     * 参数：	pixel - 走纸的像素点数
     * 返回值：	1=成功; PRINTER_NOT_OPEN=未连接
     */
    public static int printPaperFeed_Api(int pixel) {

        if (!isConnect()) {
            return  PRINTER_NOT_OPEN;
        }

        try {
            int len = asd18Bundle.getInt("font", CHAR24SPACE);
            Log.i(TAG, "feedLine pixel=" + pixel + " len=" + len);
            // Integer division turns pixels into whole lines of the current font; for example, 50
            // pixels at font 24 feed 2 lines, and anything under 24 feeds none.
            int lines = pixel / len;
            getServer().feedLine(lines);
        } catch (RemoteException e) {
            e.printStackTrace();
            return  PRINTER_NOT_OPEN;
        }

        return 1;
    }

    /*
     * 功能：	设置字体大小
     * 参数：	size - 点阵数
     * 返回值：	1=成功; PRINTER_NOT_OPEN=未连接
     */
    public static int printSetTextSize_Api(int size) {

        // When not connected, neither the bundle nor the renderer gets the new size.
        if (!isConnect()) {
            return  PRINTER_NOT_OPEN;
        }

        asd18Bundle.putInt("font",size) ;
        PrnStrToImage.getInstance().PrnFontSet(size, size, 0);
        return 1;
    }

    /*
     * 功能：	设置字体加粗
     * 参数：	enable - 是否加粗
     * 返回值：	Void
     */
    public static void printSetBlodText_Api(boolean enable) {
        // No connection check, so bold can be set before the service is bound; it lasts until
        // PrnClrBuff_Api clears the bundle.
        asd18Bundle.putBoolean("bold", enable);
        PrnStrToImage.getInstance().printSetBlodText(enable);
    }

    /*
     * 功能：	获取字体大小
     */
    public static int printGetTextSize_Api() {
        // Bundle.getInt returns 0 when "font" is missing, which happens only before the first
        // reset has filled the bundle.
        return asd18Bundle.getInt("font");
    }

    /*
     * 功能：	设置字体划线
     * 参数：	through - 是否划线
     */
    public static void printSetLineThrough_Api(boolean through) {
        asd18Bundle.putBoolean("through", through);
        PrnStrToImage.getInstance().printSetUnderLine(through);
    }


    /*
    	 * 功能：	设置字体模型
    	 * 参数：	italic - 倾斜角度   <0向左倾斜  0不倾斜  >0 向右倾斜
    	 */
    public static void printSetItalic_Api(float italic) {
        // The bundle gets only on or off, while the renderer gets the angle itself; for example,
        // -0.25 stores true and passes -0.25.
        boolean enable = false;
        if (italic == 0) {
            enable = false;
        } else {
            enable = true;
        }
        asd18Bundle.putBoolean("italic", enable);
        PrnStrToImage.getInstance().printSetItalicText(italic);
    }

    /*
	 * 功能：	设置文字对齐方式
	 * 参数：	Align - 对齐方式   0左对齐  1 居中  2 右侧对齐
	 * 返回值：	Void
	 */
    public static void printSetAlign_Api(int align) {
        // Any value other than 1 or 2 becomes 0; for example, 5 maps to left.
        int ASD18Align = 0;
        if (align == 1) {
            ASD18Align = 1;
        } else if (align == 2) {
            ASD18Align = 2;
        }

        asd18Bundle.putInt("align", ASD18Align);
        // PrnStr_Api reads gAlain again on the renderer path, so this setting also covers later
        // strings.
        gAlain = ASD18Align;
        PrnStrToImage.getInstance().setAlignType(ASD18Align);
    }

    /*
    	 * 功能：	设置灰度
    	 * 参数：	gray - 灰度
    	 */
    public static void printSetGray_Api(int gray) {
        if (!isConnect()) {
            return;
        }
        try {
            // The cast keeps the low 8 bits; for example, 200 is sent as -56.
            getServer().setGray((byte) gray);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*
    	 * 功能：	设置是否反相打印
    	 * 参数：	invert - 是否反相打印
    	 */
    public static void printSetInvert_Api(boolean invert) {

        // Only sets the flag; driver-mode text and PrnLogo_Api(Bitmap) read it later.
        gInvert = invert;

    }

    //新增接口
    static boolean gNewLine = false;
    static float gZoomTimes = 1.5f;

    /*
     * 功能：	设置打印内容参数
     * 参数：	bundle - 参数信息
     */
    public static void PrnSetParams_Api(Bundle bundle) {
        // bundle must not be null, since it is read right away. Missing keys fall back to no
        // newline, zoom 1.5 and renderer mode.
        mBundle = bundle;
        gNewLine = bundle.getBoolean("newLine",false);
        gZoomTimes = bundle.getFloat("zoomTimes", (float) 1.5);
        m_usedriverPrint = bundle.getBoolean("usedriverPrint", false);
    }

    public static Bundle PrnGetParams_Api() {
        return mBundle;
    }

    /*
     * 功能：	添加一行文本
     * 参数：	size - 文本大小   
     *          align - 对齐方式   0左对齐  1 居中  2 右侧对齐
     *          text - 打印内容
     * 返回值：	Void
     */
    public static void printAddText_Api(int size, int align, String text){

        if (!isConnect()) {
            return;
        }

        // Driver mode starts from a copy of the defaults, so per-call values override them without
        // changing the shared bundle.
        if (m_usedriverPrint) {
            Bundle bundle = new Bundle(asd18Bundle);
            int ASD18Align = 0;
            if (align == 1) {
                ASD18Align = 1;
            } else if (align == 2) {
                ASD18Align = 2;
            }
            bundle.putInt("align", ASD18Align);
            // Letter spacing is sent relative to the ASCII font size; for example, spacing 8 with
            // gAscii 16 gives 0.5.
            bundle.putFloat("letter_space", (float)gSetCharSpace/gAscii);
            // In driver mode size goes to the service as given, while the renderer branch below
            // maps the codes 0, 1 and 2 first.
            bundle.putInt("font", size);
            bundle.putInt("spacenum", 1);
            bundle.putBoolean("newline", gNewLine);
            bundle.putBoolean("invert", gInvert);

            //调用打印服务
            try {
                mPrint.addText(bundle, text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            // Codes 0, 1 and 2 map to 16, 24 and 32 dots; any other value is used as a dot size
            // directly, so 48 stays 48.
            int fontSize = size;
            if(size == 0){
                fontSize = 16;
            }else if(size == 1){
                fontSize = 24;
            }else if(size == 2){
                fontSize =32;
            }
            PrnStrToImage.getInstance().PrnFontSet(fontSize, fontSize,  0);
            PrnStrToImage.getInstance().setAlignType(align);
            // This path always ends the text with a new line, unlike PrnStr_Api, which follows
            // gNewLine.
            PrnStrToImage.getInstance().prnAddStr(text, true);
        }
    }

    /*
     * 功能：	添加一维码
     * 参数：	align - 对齐方式   0左对齐  1 居中  2 右侧对齐
     *          width - 宽
     *          height - 高
     *          text - 是否打印数字
     *          code - 条码内容
     *          codetype - 条码类型
     * 返回值：	Void
     */
    public static void printAddBarCode_Api(int align, int width, int height, boolean text, String code, String codetype){

        // Starts from an empty bundle, so shared defaults such as offset don't apply. There is no
        // connection check; any exception from the call is logged and dropped.
        Bundle bundle = new Bundle();
        int ASD18Align = 0;
        if (align == 1) {
            ASD18Align = 1;
        } else if (align == 2) {
            ASD18Align = 2;
        }
        bundle.putInt("align", ASD18Align);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putBoolean("showtext", text);
        // The barcode type travels under the key "code", while the content is the second argument
        // of addBarCode.
        bundle.putString("code", codetype);

        //调用打印服务
        try {
            mPrint.addBarCode(bundle, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 功能：	添加一维码
     * 参数：	align - 对齐方式   0左对齐  1 居中  2 右侧对齐
     *          width - 宽
     *          height - 高
     *          text - 是否打印数字
     *          code - 条码内容
     * 返回值：	Void
     */
    public static void printAddBarCode_Api(int align, int width, int height, boolean text, String code){
        // CODE_128 is the type used when the caller names none.
        String codetype = "CODE_128";
        printAddBarCode_Api(align, width, height, text, code, codetype);
    }

    /*
     * 功能：	添加一维码
     * 参数：	align - 对齐方式   0左对齐  1 居中  2 右侧对齐
     *          width - 宽
     *          height - 高
     *          code - 条码内容
     * 返回值：	Void
     */
    public static void printAddBarCode_Api(int align, int width, int height, String code){
        // The human-readable text under the bars is turned off in this variant.
        printAddBarCode_Api(align, width, height, false, code);
    }

    /*
     * 功能：	添加二维码
     * 参数：	align - 对齐方式   0左对齐  1 居中  2 右侧对齐
     *          size - 尺寸
     *          code - 二维码内容
     * 返回值：	Void
     */
    public static void printAddQrCode_Api(int align, int size, String code){

        Bundle bundle = new Bundle();
        int ASD18Align = 0;
        if (align == 1) {
            ASD18Align = 1;
        } else if (align == 2) {
            ASD18Align = 2;
        }
        bundle.putInt("align", ASD18Align);
        // One size fills both height and width, so the code is square.
        bundle.putInt("height", size);
        bundle.putInt("width", size);

        //调用打印服务
        try {
            mPrint.addQrCode(bundle, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 功能：	添加图片
     * 参数：	offset - 起始位置
     *          width - 宽
     *          height - 高
     *          data - 打印数据
     * 返回值：	Void
     */
    public static void printAddImage_Api(int offset, int width, int height, byte[] data){

        // Only offset and size are sent; the shared defaults are not copied in.
        Bundle bundle = new Bundle();
        bundle.putInt("offset", offset);
        bundle.putInt("height",height);
        bundle.putInt("width",width);

        //调用打印服务
        try {
            mPrint.addImage(bundle, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 功能：	走纸
     * 参数：	lines - 走纸行数
     * 返回值：	Void
     */
    public static void printFeedLine_Api(int lines) {

        if (!isConnect()) {
            return;
        }
        try {
            // The count goes to the service as lines, unlike printPaperFeed_Api, which first
            // converts pixels to lines.
            mPrint.feedLine(lines);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /*
     * 功能：	开始打印
     * 返回值：	Void
     */
    public static void printStartPrint_Api() {

        if (!isConnect()) {
            return;
        }
        try {
            // The service's result is ignored here; PrnStart_Api maps it to codes.
            mPrint.startPrint();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /*
     * 功能：实现打印机走纸操作。
     * 参数：iLineCnt – 走纸行数,取值范围0-255。
     * 返回值：0=成功; 1= 失败
     */
    public static int PrnStep_Api(int iLineCnt) {
        // Values from 0 to 255 are passed on as pixels to printPaperFeed_Api; for example, 48 at
        // font 24 feeds 2 lines. The result is 0 even when not connected.
        if(iLineCnt > 255 || iLineCnt < 0)
        {
            return 1;
        }
        printPaperFeed_Api(iLineCnt);
        return 0;
    }
    /**
     * 功能：获取打印机当前状态
     * 参数：无
     * 返回值：	0x0002 = 缺纸
     * 			0x0003 = 高温
     *			0x0088 = 空闲
     *			0x00A1 = 未打开
     *			0x00A2 = 已打开未连接
     *			0x00A3 = 打印数据未处理
     */
    public static int PrnStatus_Api(Context context) {
        // Stores the context but doesn't bind; without an earlier bind this reports 0x00A1.
        setContext(context);
        return PrnStatus_Api();
    }

    /**
     * 功能：获取打印机当前状态
     * 参数：无
     * 返回值：	0x0002 = 缺纸
     * 			0x0003 = 高温
     *			0x0088 = 空闲
     *			0x00A1 = 未打开
     *			0x00A2 = 已打开未连接
     *			0x00A3 = 打印数据未处理
     */
    public static int PrnStatus_Api() {

        // Checks only the local bind state; the service is queried below.
        if(connectStatue != CONNECT_SUCCESS){
            return 0x00A1; //未打开未初始化
        }

        int state = 0;

        try {
            // If this call throws, state stays 0 and the result is 0x00A2.
            state = mPrint.getConnectedState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if(state == 0){
            return 0x00A2; //未连接
        }else if(state == 1){
            return 0x00A3; //打印数据未处理
        }

        byte[] status = new byte[3];

        try {
            mPrint.getDeviceStatus(status);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getDeviceStatus [ " + CommonConvert.bcdToASCString(status) + " ]");

        // Byte 1 equal to 1 means no paper, and that is checked before the temperature.
        if(status[1] == 1){
            return 2; //缺纸

        }
        //打印头温度
        int tm = status[0];

        if(tm >= -20 && tm <= 70){
            return 0x88; //打印头温度正常
        }

        return 0x3;  //高温
    }


    /*
     * 功能：清除打印数据接口
     */
    public static void PrnClrBuff_Api() {

        // The shared defaults are emptied and then rebuilt with font 24 and left alignment, so
        // bold, italic and strike-through settings are gone.
        asd18Bundle.clear();
        asd18Bundle.putInt("font", CHAR24SPACE);
        asd18Bundle.putInt("align", 0);
        gAscii = CHAR24SPACE;
        gCFont = CHAR24SPACE;
        gInvert = false;
        // The status result is not used here.
        PrnStatus_Api();
        // Gray 4 is only sent when isConnect() is true, which is why onServiceConnected sets the
        // state before calling this reset.
        PrnSetGray_Api(4);
        // Attribute 0 resets text scaling to 1x1 in the bundle and the renderer.
        PrnFontSet_Api(gAscii, gCFont, 0);
        PrnLineSpaceSet_Api((short)0,0);
        PrnLeftIndSet_Api((short)0);
        gSetCharSpace = 0;
        // Throws away whatever the renderer has drawn so far.
        PrnStrToImage.getInstance().resetBitmap();
        PrnStrToImage.getInstance().printSetUnderLine(false);
    }


    /*
     * 功能：页面左侧缩进接口
     * 参数：[in] offset 缩进像素点，0~384
     */
    public static void PrnLeftIndSet_Api(short offset) {

        // Clamped to 0..384; for example, 500 becomes 384 and -3 becomes 0.
        if(offset < 0)
        {
            offset = 0;
        }
        else if(offset > 384)
        {
            offset = 384;
        }
        asd18Bundle.putInt("offset", offset);
        PrnStrToImage.getInstance().PrnLeftIndSet(offset);
    }

    /*
     * 功能：行距设置接口
     * 参数：[in] lineHeight 行距像素点，0~127
     *       [in] charSpace 字间距，0~127
     */
    public static void PrnLineSpaceSet_Api(short lineHeight , int charSpace)
    {

        // Both values are clamped to 0..127; for example, 200 becomes 127.
        if(lineHeight < 0)
        {
            lineHeight = 0;
        }
        else if(lineHeight > 127)
        {
            lineHeight = 127;
        }

        if(charSpace < 0)
        {
            charSpace = 0;
        }
        else if(charSpace > 127)
        {
            charSpace = 127;
        }

        // Only charSpace is kept globally, for the driver-mode letter_space ratio; lineHeight goes
        // into the bundle.
        gSetCharSpace = charSpace;
        asd18Bundle.putInt("line_space",lineHeight);
        PrnStrToImage.getInstance().PrnLineSpaceSet(lineHeight, charSpace);

    }

    //外部用，对齐方式
    static int gAlain=0;
    /*
     * 功能：中英文字体设置接口
     * 参数：[in] ascii 英文字体尺寸
                 cFont 中文字体尺寸
          	 [in] attr  字体属性，bit0/bit4 横向放大，bit1/bit5 纵向放大
     */
    public static void  PrnFontSet_Api(int ascii, int cFont, int attr)
    {
        // Bits 0 and 4 double the width and bits 1 and 5 double the height. For example, 0x33
        // gives 2x2 and 0x10 gives 2x1. Any other bits don't change the scale.
        int scaleX=1, scaleY=1;
        int flagWidth = (attr&0x00000001);
        int flagHeigth = (attr>>1)&0x00000001;
        int flagAppendWidth = (attr>>4)&0x00000001;
        int flagAppendHeigth = (attr>>5)&0x00000001;
        // The casts keep the low 8 bits, so sizes above 127 wrap.
        gAscii = (byte)ascii;
        gCFont = (byte)cFont;
        if(!(flagWidth == 0 && flagHeigth == 0)){
            scaleX = 1;
            scaleY = 1;

            if(flagWidth != 0){
                scaleX = 2;
            }
            if(flagHeigth != 0){
                scaleY = 2;
            }
        }else{
            scaleX = 1;
            scaleY = 1;
        }

        if(flagAppendWidth != 0 || flagAppendHeigth != 0){
            if(flagAppendWidth != 0){
                scaleX = 2;
            }
            if(flagAppendHeigth != 0){
                scaleY = 2;
            }
        }
        // The keys are spelled as the service reads them, including "sclae".
        asd18Bundle.putFloat("textsclaex",scaleX);
        asd18Bundle.putFloat("textsclaey",scaleY);

        PrnStrToImage.getInstance().PrnFontSet(ascii, cFont, attr);
    }

    // 设置放大字体：1=16点阵，2=24点阵
    public static void PrnHTSet_Api( int size) {

        // 1 selects 16 dots and 2 selects 24 dots, both with attr 0x33, which doubles width and
        // height. Any other value is ignored.
        if(size != 1 && size != 2){
            return;
        }

        if(size == 1){
            PrnFontSet_Api(16, 16, 0x33);
        }else{
            PrnFontSet_Api(24, 24, 0x33);
        }
    }


    /*
     * 功能：打印字符串接口
     * 参数：[in] pszBuf 打印的字符串内容
     * 返回值：0=成功; 1=过长; 2=内容为空; 238=参数为空
     */
    public static int PrnStr_Api(String str)
    {
        if(str == null)
            return	238;

        // Length is counted on the byte form from CommonConvert.StringToBytes, not on characters,
        // so the 800 limit is a byte count.
        int len = ByteUtils.strlen(CommonConvert.StringToBytes(str));

        if(len == 0){
            return	2;
        }

        if(len > 800){
            return	1;
        }

        if(!m_usedriverPrint) {

            // Renderer mode takes alignment from gAlain and the line ending from gNewLine, and
            // returns the renderer's own result code.
            PrnStrToImage.getInstance().setAlignType(gAlain);
            return PrnStrToImage.getInstance().prnAddStr(str, gNewLine);
        }else{
            // Tabs and carriage returns become spaces before the text is split into lines.
            str = str.replaceAll("\t", " ");
            str = str.replaceAll("\r", " ");

            while(true){
                if(str == null || str.length() == 0){
                    return 0;
                }
                Bundle bundle = new Bundle(asd18Bundle);

                // Each line goes out as its own addTexts call, and an empty line is sent as "\n"
                // so it still feeds paper. For example, "A\n\nB" is sent as "A", "\n", "B".
                int index = str.indexOf("\n");
                String ss = str;
                if(index != -1){
                    ss = str.substring(0,index);
                    str = str.substring(index+1,str.length());

                    if(ss == null || ss.length() == 0){
                        ss = "\n";
                    }
                }else{
                    str = null;
                }

                try {
                    List<Intchar> mList = new ArrayList<Intchar>();

                    int k = 0;

                    // Each character gets its own size: a code above 256 uses gCFont, anything
                    // else uses gAscii, and a zero character ends the line early.
                    while (k < ss.length()) {
                        int i = k;
                        k = i + 1;
                        String s = ss.substring(i, k);
                        Intchar it = null;
                        if (s.charAt(0) > 256) {
                            //中文使用gCFont(中文大小)
                            it = new Intchar(s, gCFont);
                        } else {
                            if (s.charAt(0) == 0) {
                                break;
                            }
                            //英文使用gAscii(英文大小)
                            it = new Intchar(s, gAscii);
                        }
                        mList.add(it);
                    }

                    bundle.putInt("spacenum", 1);
                    bundle.putBoolean("invert", gInvert);

                    // Same ratio as in printAddText_Api; for example, spacing 12 with gAscii 24
                    // gives 0.5.
                    float size = ((float)gSetCharSpace/gAscii);

                    //调用打印服务
                    bundle.putFloat("letter_space", size);

                    mPrint.addTexts(bundle, mList);
                    // The loop ends after the last segment. Any exception returns PRINTER_NOT_OPEN
                    // and drops the lines not yet sent.
                    if(index == -1 || str == null){
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return PRINTER_NOT_OPEN;
                }
            }
        }
    }

    /*
     * 功能：启动打印接口
     * 返回值：0=成功; 1=内容超出内存; 2=缺纸; 3=电量低; 4=高温; 7=忙; 8=未知错误; PRINTER_NOT_OPEN=未连接
     */
    public static int PrnStart_Api()
    {

        if (!isConnect()) {
            return PRINTER_NOT_OPEN;
        }

        // 5 matches none of the cases below, so a failed remote call ends in 8.
        int state = 5;

        try {
            state = mPrint.startPrint();
            Log.d(TAG, "startPrint " + state);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Service codes map as follows: 0 to 0, -200 to 3, -201 to 2, -203 to 4, -204 to 7, -205
        // to 1, and anything else to 8.
        if (state == 0) {
            return  0;
        }

        if (state == -200) {
            return 3;		//本地电量低，无法进行打印
        } else if (state == -201) {
            return 2;			//缺纸
        }  else if (state == -203) {
            return 4;			//高热状态
        }else if (state == -204) {
            return 7;				//打印机忙
        } else if (state == -205) {
            return 1;		//打印内容 超出 打印机内存
        }
        return  8;
    }

    /*
     * 功能：打印LOGO
     * 参数：[in] pbLogo iFlag为1、9时是图片文件全路径；为0、8时是点阵数据
            [in] iFlag 1、0：正常打印；9、8：反色打印
     * 返回值：0=成功；1=失败

     */
    public static int PrnLogo_Api(byte[] pbLogo, int iFlag)
    {
        // Rejects null, empty, or a first byte of zero, which for dot data means zero width.
        if(pbLogo == null || pbLogo.length == 0 || pbLogo[0] == 0){
            return 1;
        }
        Bitmap bitmap;

        //pbLogo是:打印图片全路径字符串
        if ((iFlag == 1) || (iFlag == 9) )
        {
            try{
                // The bytes are turned into the file path using the platform default charset.
                String strPath = new String(pbLogo);	//保存的文件,需带全路径

                File mFile = new File(strPath);

                if (!mFile.exists()){
                    return 1;
                }

                bitmap = BitmapFactory.decodeFile(strPath);

                if(bitmap == null){
                    return 1;
                }

                // Flags 9 and 8 become invert 1, and flags 1 and 0 become invert 0, for the Bitmap
                // overload.
                iFlag = (iFlag == 9)?1:0;
            }
            catch (Exception e)
            {
                return 1;

            }
        }
        //打印点阵数据。pbLogo结构为[宽(字节数)1字节][高1字节][点阵数据，每字节8个点，高位在前]
        else if ((iFlag == 8) || (iFlag == 0) )
        {
            try{
                iFlag = (iFlag == 8)?1:0;

                // Layout: width in bytes, then height, then rows. For example, 2 and 3 give a 16x3
                // bitmap that needs 2+6 bytes of data, and a shorter array throws and returns 1.
                int nWidth = C.u8(pbLogo[0]);		//第1字节是宽(字节数)
                int nHeight = C.u8(pbLogo[1]);		//第2字节是高

                int iWidth = nWidth*8;
                int iHeight = nHeight;

                bitmap = Bitmap.createBitmap(iWidth,iHeight,Bitmap.Config.ALPHA_8);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(false);

                int i = 0;
                for(int h = 0; h < iHeight; h++){
                    for(int w = 0; w < nWidth; w++){

                        int value = pbLogo[2 + i];

                        for(int k= 0; k < 8; k++){

                            // Bits are read most significant first, so bit 7 of byte w lands at x
                            // = 8*w.
                            int v = (value >> (7-k)) & 0x0001;
                            if(v != 0){
                                canvas.drawPoint(8*w+k, h, paint);
                            }
                        }
                        i++;
                    }
                }
            }
            catch (Exception e)
            {
                return 1;
            }
        }
        else
        {
            return 1;
        }

        // Both input forms end in the Bitmap overload with the invert flag worked out above.
        return  PrnLogo_Api(bitmap, iFlag);
    }

    private static int PrnLogo(Bitmap bitmap){

        // Copies the defaults, so offset and other shared keys go along with the image.
        Bundle bundle = new Bundle(asd18Bundle);
        bundle.putInt("height", bitmap.getHeight());
        bundle.putInt("width",bitmap.getWidth());
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());

        bitmap.copyPixelsToBuffer(buf);

        // For ALPHA_8 this is one byte per pixel. The method always returns 0, even when addImage
        // throws.
        byte[] data = buf.array();

        try {
            mPrint.addImage(bundle, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 0;
    }
    public static int PrnLogo_Api(Bitmap bitmap)
    {
        // Inverts according to the printSetInvert_Api setting.
        int invert = gInvert?1:0;

        return  PrnLogo_Api(bitmap, invert);
    }
    public static int PrnLogo_Api(Bitmap bitmap , int invert)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bitmap.setDensity(320);


        byte[] px = null;


        // ALPHA_8 pixels are copied as they are; other formats go through GpUtils.bitmapToBWPix.
        // Either way, the loop below reads one entry per pixel with a row stride of w.
        if(bitmap.getConfig() == Bitmap.Config.ALPHA_8)
        {

            ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());

            bitmap.copyPixelsToBuffer(buf);

            px = buf.array();

        }else{

            px = GpUtils.bitmapToBWPix(bitmap);
        }

        byte[] origincolors = px;
        Bitmap newTempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(newTempBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(false);

        for(int i = 0; i< h; i++){
            for(int k=0; k < w; k++){
                int value = origincolors[w*i+k];
                // A byte is sign-extended; the mask keeps the low 24 bits, so any non-zero byte
                // stays non-zero. For example, -1 becomes 0xFFFFFF and is drawn black.
                value = value & 0x00FFFFFF;
                // Inversion swaps zero and non-zero, so blank pixels print and inked ones don't.
                if(invert != 0){
                    if(value == 0){
                        value = 1;
                    }else{
                        value = 0;
                    }
                }

                if(value != 0){
                    canvas.drawPoint(k, i,paint);
                }
            }
        }
        mBitmap = newTempBitmap;

        // The result of PrnLogo is ignored, so this method returns 0 once the bitmap is built.
        PrnLogo(newTempBitmap);

        return 0;
    }

    /*
     * 功能：设置打印灰度接口
     * 参数：[in] iGray 灰度，默认4
     * 返回值：0=成功

     */
    public static int PrnSetGray_Api(int iGray)
    {
        // Returns 0 even when the gray was not sent because the service isn't connected.
        printSetGray_Api(iGray);
        return 0;
    }

    /*
     * 功能：语言类型接口
     * 参数：[in] iLang 语言类型 0：中文 1：波斯语 2：英文 3:法文 4：俄文 5：西班牙文 6：葡萄牙文
     *       [in] iEncode 编码 3：UTF-8 4：GBK
     */
    public static void		SetLang_Api(int iLang, int iEncode)
    {
        if(ENCODING_UTF8 == iEncode)
        {
            CommonConvert.setEncoding("UTF-8");
        }
        else if(ENCODING_GBK == iEncode)
        {
            CommonConvert.setEncoding("GBK");
        }
    }

    /*
     * 功能：获取语言类型接口
     * 返回值：0
     */
    public static int		GetLang_Api()
    {
        return 0;
    }


    public static int  PrnSetFont_Api(int iType, int iStyle){

        int mStyle = Typeface.NORMAL;

        // Styles 0, 1 and 2 map to normal, bold and italic; any other value stays normal.
        if(iStyle == 0){
            mStyle = Typeface.NORMAL;
        }else if(iStyle == 1){
            mStyle = Typeface.BOLD;
        }else if(iStyle == 2){
            mStyle = Typeface.ITALIC;
        }

        Typeface typeface = null;
        // Types 0 to 7 pick a family; any other type returns 1 without changing the renderer.
        // Typeface.create with a family name the system lacks gives the default family rather than
        // null.
        switch (iType){
            case 0:{
                typeface = Typeface.create("Han-Serif-CN-Bold", mStyle);
            }break;
            case 1:{
                typeface = Typeface.create("Sim-song", mStyle);
            }break;
            case 2:{
                typeface = Typeface.create("Sim-Fangsong", mStyle);
            }break;
            case 3:{
                typeface = Typeface.create("Sim-Kaiti", mStyle);
            }break;
            case 4:{
                typeface = Typeface.create("Wenquanyizhenghei_1", mStyle);
            }break;
            case 5:{
                typeface = Typeface.create(Typeface.MONOSPACE, mStyle);
            }break;
            case 6:{
                typeface = Typeface.create(Typeface.SANS_SERIF, mStyle);
            }break;
            case 7:{
                typeface = Typeface.create(Typeface.SERIF, mStyle);
            }break;
            default:
                return 1;
        }

        if(typeface != null){
            PrnStrToImage.getInstance().setTypeface(typeface);
        }

        return 0;
    }

    /**
     * Doesn't open or bind anything; both arguments are unused. It reports 0 if the service is
     * already connected and 1 otherwise.
     */
    public static int PrnOpen_Api(String pDevFile, Context context){

        if(isConnect()){
            return 0;
        }

        return 1;
    }

    /*
     * 功能：关闭打印机接口(空实现)
     */
    public static void PrnClose_Api()
    {

    }

    /**
     * 打印字符串
     *
     * @param data 打印的字符串内容
     * @return 0=成功; 1=过长; 2=内容为空
     */
    public static int PrnStr_Api(byte[] data){
        // An array of only zero bytes returns 2. Otherwise the bytes are decoded and the string
        // overload decides, including its 1 and 238 codes.
        byte[] outdata = new byte[data.length];
        ByteUtils.memset(outdata,0,data.length);
        int ret = ByteUtils.memcmp(data, outdata, data.length);
        if(ret == 0){
            return	2;
        }

        return PrnStr_Api(CommonConvert.BytesToString(data));
    }

    public static void PrnSelectModule_Api(){

        Log.d(TAG, "PrnSelectModule ASD18");

        // Binding is asynchronous, so callers must wait for the connection before other calls
        // succeed.
        bindServer();
    }

    public static int setFontName_Api(String pFileNmae){

        Typeface typeface = null;

        try{
            // A file that can't be loaded, signalled by a RuntimeException or a null result,
            // returns 1 and keeps the current typeface.
            typeface = Typeface.createFromFile(pFileNmae);
        }catch (RuntimeException e){
            e.printStackTrace();
            return 1;
        }

        if(typeface == null){
            return 1;
        }

        PrnStrToImage.getInstance().setTypeface(typeface);

        return 0;
    }
    /**
     * 释放打印机
     */
    public static void PrnReleaseModule_Api(){

      unBindServer();
    }

    public static Bundle PrnGetModuleInfo_Api() {
        // Returns an empty bundle when not connected. Each field is added only when its answer
        // isn't the timeout string, and a RemoteException stops the sequence, keeping the fields
        // already added.
        Bundle bundle = new Bundle();

        if(!isConnect()) {
            return bundle;
        }

        try {
            String str = getServer().getDeviceType();
            if(!str.contentEquals(TIMEOUT_STR)) {
                bundle.putString("module_device_type", str);
            }
            str = getServer().getSn();
            if(!str.contentEquals(TIMEOUT_STR)) {
                bundle.putString("module_device_sn", str);
            }
            str = getServer().getHwVersion();
            if(!str.contentEquals(TIMEOUT_STR)) {
                bundle.putString("module_hw_version", str);
            }
            str = getServer().getFwVersion();
            if(!str.contentEquals(TIMEOUT_STR)) {
                bundle.putString("module_fw_version", str);
            }
            str = getServer().getBootloaderVersion();
            if(!str.contentEquals(TIMEOUT_STR)) {
                bundle.putString("module_bootloader_version", str);
            }

            str = getServer().getBtMac();
            if(!str.contentEquals(TIMEOUT_STR)) {
                bundle.putString("module_ble_mac", str);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return  bundle;
    }

    /**
     * This and the following methods accept the call and change nothing; the ones returning a
     * value always return the same constant.
     */
    @Deprecated
    public static void PrnSpeedSet_Api(int iSpeed){

    }
    public static	int		GetPrintState()
    {
        return 0;
    }
    public static void PrnHTSet_Api( boolean onoff) {

    }

    public static void PrnLessen_Api( boolean onoff) {

    }

    public static void PrnZoom_Api( boolean onoff) {

    }

    public static void PrnCut_Api( ) {

    }

    public static  int  PrnCheckPrnData_Api(){
        return 0;
    }

    /**
     * Always returns 1.
     */
    public static int printEnd_Api() {
        return 1;
    }

}
