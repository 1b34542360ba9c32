/*
 * Drives a USB receipt printer by building byte commands with PrintCmd and writing them through
 * one shared UsbDriver. Public methods turn text, layout settings, barcodes, QR codes and images
 * into commands and pass each one to printSendData. On a failed write, printSendData closes the
 * device, waits and reopens it. The driver, receiver, USB manager and context sit in static fields
 * shared by the singleton. PrnOpen creates the driver lazily and opens the first matching device;
 * PrnClose_Api tears these down. Status queries read status bytes in sequence and map the first
 * non-zero one to the codes each caller returns.
 */
package com.melmerio.appsdk.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import com.printsdk.cmd.PrintCmd;
import com.printsdk.usbsdk.UsbDriver;
import com.melmerio.appsdk.print.utils.GpUtils;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.ByteUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Singleton printer whose connection state lives in static fields, so every path uses the same USB
 * connection; obtain it through newInstance.
 */
public class ZA680Printer implements IPrinter {
    private static String TAG = ZA680Printer.class.getSimpleName();

    public static final String MODULE_NAME_DEFAULT = "default";
    public static final String MODULE_NAME_ASD18 = "asd18";
    /**
     * Starts as MODULE_NAME_DEFAULT. releasePreModule returns early while it equals the default or
     * the requested name.
     */
    private static String gPreModuleName = MODULE_NAME_DEFAULT;
    /**
     * Read and written only through isCheckPrnData and setCheckPrnData.
     */
    private static boolean CheckPrnData = true;
    private static int PrnStatus = 0;
    private static short gPrnLeftInside = 0;
    /**
     * Assigned together with mUsbDriver in PrnOpen, so it is non-null whenever mUsbDriver is;
     * PrnClose_Api relies on that to enumerate devices.
     */
    private static UsbManager mUsbManager = null;
    public static final int LANG_CH = 0;
    public static final int LANG_PERSIAN = 1;
    public static final int LANG_ENGLISH = 2;
    public static final int LANG_FRENCH = 3;
    public static final int LANG_RUSSIAN = 4;
    public static final int LANG_SPANISH = 5;
    public static final int LANG_PORTUGUESE = 6;
    // 编码表
    public static final int ENCODING_UTF8 = 0x03;
    public static final int ENCODING_GBK = 0x04;
    // 模块信息关键字
    public interface ModuleInfo
    {
        /**
         * Bundle keys; PrnGetModuleInfo_Api fills only the hardware version, manufacturer and
         * device type entries.
         */
        public static final String MODULE_MANUFACTURER = "module_manufacturer";
        public static final String MODULE_DEVICE_TYPE = "module_device_type";
        public static final String MODULE_HW_VERSION = "module_hw_version";
        public static final String MODULE_FW_VERSION = "module_fw_version";
        public static final String MODULE_BOOTLOADER_VERSION = "module_bootloader_version";
        public static final String MODULE_DEVICE_SN = "module_device_sn";
        public static final String MODULE_BLE_MAC = "module_ble_mac";
    };

    /* Definition */
    private static final String ACTION_USB_PERMISSION = "com.usb.sample.USB_PERMISSION";

    /* USB printer device ids */
    private static final int VENDORID = 0x0519;

    /**
     * A device matches when its vendor id equals VENDORID and its product id is one of these
     * three. The same test is repeated in PrnOpen, PrnClose_Api and each receiver branch, so
     * adding a model means changing all of them.
     */
    private static final int PID11 = 0x2013;
    private static final int PID13 = 0x2015;
    private static final int PID15 = 0x2017;
    private static final int PRINTER_ERROR_OK = 100;
    private static final int PRINTER_ERROR_BUF = 2;
    private static final int PRINTER_ERROR_BUSY = -510;
    private static final int PRINTER_ERROR_OVERHEAT = -509;
    private static final int PRINTER_NOT_OPEN = -512;
    private static final int PRINTER_LOWTEMP = -507;
    private static final int PRINTER_INVALID_PARAM = -503;
    private static final int PRINTER_HARDWARE_ERR = -504;
    private static final int PRINTER_NO_PAPER = 0;
    private static final int PRINTER_HAS_PAPER = 1;
    private static final int PRINTER_WORKON = 5;
    /**
     * Success code returned by PrnOpen and PrnStr_Api.
     */
    private final static int PRN_OK = 0;
    private final static int PRN_BUSY = -501;
    private final static int PRN_NOPAPER = -502;    // 缺纸
    private final static int PRN_PARAM = -503;  //参数错误
    private final static int PRN_HD_ERR = -504; //打印头故障
    private static final int PRN_TEMPERATURE = -505; // 温度过高 or 过低
    /**
     * Created lazily by newInstance and never cleared.
     */
    private static ZA680Printer mInstance = null;
    /**
     * Null until PrnOpen runs and reset to null by PrnClose_Api. printSendData and
     * getPrinterStatus reopen when they find it null.
     */
    private static UsbDriver mUsbDriver;
    private static UsbReceiver mUsbReceiver;
    /**
     * Used for lazy reopening and for unregistering the receiver in PrnClose_Api.
     */
    private static Context mContext;

    /**
     * Returns the driver's byte count on success. On a negative write it cycles close, 500 ms wait
     * and open, then returns -1. The command that failed is not resent, so the -1 is the only sign
     * it was dropped.
     */
    int printSendData(byte[] sendCommand)
    {
        if(null == mUsbDriver)
        {
            // If PrnOpen finds no device, the driver still exists but is unconnected, and the
            // write below goes ahead against it.
            PrnOpen(mContext);
        }
        int retLen = mUsbDriver.write(sendCommand, sendCommand.length);
        if (retLen < 0) {
            // Closing also unregisters the receiver and nulls the driver, so the following PrnOpen
            // rebuilds both from scratch.
            PrnClose_Api();
            SystemApi.Delay_Api(500);
            PrnOpen(mContext);
            retLen = -1;
        }
        return retLen;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
        PrnOpen(mContext);
    }
    /**
     * Synchronized so concurrent first calls create one instance. Once it exists, the context
     * argument of later calls is ignored.
     */
    public synchronized static ZA680Printer newInstance(Context context){
        if (mInstance == null){
            mInstance = new ZA680Printer(context);
        }
        return mInstance;
    }


    //初始化打印机
    private ZA680Printer(Context context)
    {
        setContext(context);
    }

    //初始化打印机
    private int PrnOpen(Context context)
    {
        Log.i(TAG,"初始化打印");
        if(null == mUsbDriver){
            Log.i(TAG, "if判断里面的--初始化打印");

            mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            mUsbDriver = new UsbDriver(mUsbManager, context);

            // The driver receives this intent; the receiver below listens for the same action and
            // opens the device when permission is granted.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            mUsbDriver.setPermissionIntent(permissionIntent);

            mUsbReceiver = new UsbReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // Registered once per driver creation. PrnClose_Api unregisters it before dropping the
            // driver, keeping registration and unregistration paired.
            context.registerReceiver(mUsbReceiver, filter);

        }

        // An already connected driver skips the scan entirely.
        if(!mUsbDriver.isConnected()) {
            //find and open the printer USB device
            for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                // && binds tighter than ||, so each product id is tested together with the vendor
                // id.
                if (device.getProductId() == PID11 && device.getVendorId() == VENDORID || device.getProductId() == PID13 && device.getVendorId() == VENDORID || device.getProductId() == PID15 && device.getVendorId() == VENDORID ) {
                    boolean rel = false;
                    rel = mUsbDriver.usbAttached(device);
                    Log.i(TAG,"usbAttached===="+rel);
                    // A failed attach or open moves on to the next listed device instead of giving
                    // up.
                    if(!rel){
                        continue;
                    }
                    rel = mUsbDriver.openUsbDevice();
                    Log.i(TAG,"openUsbDevice===="+rel);
                    if(!rel){
                        continue;
                    }else{
                        // Stops at the first device that opens.
                        return PRN_OK;
                    }
                }
            }
        }

        return PRN_OK;
    }

    @Override
    public int PrnOpen_Api(String s, Context context) {
        return PrnOpen(context);
    }

    /**
     * Unregisters the receiver, closes the printer's USB device and drops the static references.
     * The next printSendData or PrnOpen builds a new driver and registers the receiver again.
     */
    @Override
    public void PrnClose_Api()
    {
        Log.i(TAG,"关闭打印机");
        // The receiver goes first so that no attach or permission broadcast reopens a device while
        // it is being closed.
        if(mUsbReceiver!=null)
        {
            mContext.unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
        if(mUsbDriver!=null)
        {
            // Closes every matching attached device, not just the one that was opened.
            for (UsbDevice device : mUsbManager.getDeviceList().values()) {
                if (device.getProductId() == PID11 && device.getVendorId() == VENDORID || device.getProductId() == PID13 && device.getVendorId() == VENDORID || device.getProductId() == PID15 && device.getVendorId() == VENDORID) {
                    mUsbDriver.closeUsbDevice(device);
                }
            }
            mUsbDriver = null;
        }
    }

    @Override
    public int printQueryStatus_Api() {
        int Ret = getPrinterStatus();
        Log.i(TAG,"A680本身返回Ret++++"+Ret);
        com.melmerio.utils.Log.writeApiLog(TAG+"---A680本身返回Ret---"+Ret);
        switch (Ret){
            case 0:
                Ret = 0x88;
                break;
            case 0x03:
            case 0x07:
                Ret = 0x02;
                break;
            case 0x05:
                Ret = 0x03;
                break;
            default:
                Ret = 0xff; //未知错误
                break;
        }
        Log.i(TAG,"应用返回的Ret++++"+Ret);
        com.melmerio.utils.Log.writeApiLog(TAG+"---应用返回的Ret---"+Ret);
        return Ret;
    }

    // 按行走纸
    @Override
    public int PrnStep_Api(int lLen)
    {
        byte [] CutpaperCmd = PrintCmd.PrintFeedline(lLen);
        return printSendData(CutpaperCmd);
    }

    @Override
    public int printPaperFeed_Api(int i)
    {
        int lDots = i;
        if(i>255)
        {
            lDots = 255;
        }
        if(lDots <= 0)
        {
            Log.i(TAG, "输入的走纸单位不合法" + lDots);
            return 1;
        }
        printSendData(PrintCmd.PrintFeedline(lDots));
        return 0;
    }

    @Override
    public void printSetGray_Api(int i) {
        int mI = 80;
        switch (i){
            case 0:
                mI = 70;
                break;
            case 2:
                mI = 90;
                break;
            case 3:
                mI = 100;
                break;
            case 4:
                mI = 110;
                break;
            case 5:
                mI = 120;
                break;
            case 6:
                mI = 130;
                break;
            case 7:
                mI = 140;
                break;
            case 8:
                mI = 160;
                break;
            case 9:
                mI = 180;
                break;
            case 10:
                mI = 200;
                break;
            default:
                break;
        }
        printSendData(getPrintDessityI(mI));
    }

    @Override
    public int PrnSetGray_Api(int i)
    {
        int lRet=0;
        printSetGray_Api(i);
        return lRet;
    }
    //以单行为单位，设置打印机向前走纸
    @Override
    public void printFeedLine_Api(int i) {
        if(i<0){
            return;
        }
        if(i>255){
            i=255;
        }
        byte [] feedlineCmd = PrintCmd.PrintFeedline(i);
        printSendData(feedlineCmd);
    }

    @Override
    public void printStartPrint_Api() {
       PrnOpen(mContext);
    }

    /**
     * The context is unused; the result equals printQueryStatus_Api.
     */
    public int PrnStatus_Api(Context context)
    {
        int lRet = PRN_OK;
        lRet = PrnStatus_Api();
        return lRet;
    }

    @Override
    public int PrnStatus_Api()
    {
        return printQueryStatus_Api();
    }

    @Override
    public void PrnClrBuff_Api() {
        byte [] CleanCmd = PrintCmd.SetClean();
        printSendData(CleanCmd);
    }

    /**
     * Reads up to 16 bytes with an empty command. Unlike printSendData, it does not reopen, so
     * mUsbDriver must already be non-null.
     */
    static void usbRest()
    {
        byte[] respBuff = new byte[16];
        mUsbDriver.read(respBuff,new byte[0]);
    }

    /**
     * Fixed three-byte query that PrnStart_Api sends on each poll.
     */
    private byte[] sendCommand(){
        byte[] buffer = new byte[3];
        buffer[0] = 0x1D;
        buffer[1] = 0x72;
        buffer[2] = 0x01;
        return buffer;
    }

    @Override
    public int PrnStart_Api()
    {
        Log.i(TAG,"PrnStart_Api begin");
        int Ret = PRN_OK;
        Ret = getPrinterStatu();
        if(Ret == 0){
            byte [] readData = new byte[1];
            byte [] senddata = sendCommand();

            // 等待打印机回复状态字节
            while(true){
                int len = mUsbDriver.read(readData, senddata);
                if(len > 0) {
                    Log.i(TAG, String.format("read end 0x%02x", readData[0]));
                    if ((readData[0] & 0x0C) != 0) {
                        Ret = 2;
                    } else {
                        Ret = 0;
                    }
                    break;
                }
                Ret = getPrinterStatu();
                if(Ret == -1){
                    return Ret;
                }
                if(Ret != 0){
                    break;
                }
            }
        }
        Log.i(TAG,"PrnStart_Api end Ret = "+Ret);
        return Ret;
    }

    //代替打印机状态，判断是否执行打印
    public int getPrinterStatu()
    {
        int Ret = -1;
        int iStatus = getPrinterStatus();
        Log.i(TAG,"A680本身返回Ret++++"+iStatus);
        switch (iStatus){
            case 0:
                Ret = 0;
                break;
            case 0x02:
                Ret = 0x06;
                break;
            case 0x03:
                Ret = 5;
                break;
            case 0x05:
                Ret = 3;
                break;
            case 0x04:
                Ret = 5;
                break;
            case 0x06:
                Ret = 7;
                break;
            case 0x07:
                Ret = 2;
                break;
            default:
                break;
        }
        return Ret;
    }

    // 依次查询状态2、3、4，返回第一个非0的状态
    private int getPrinterStatus()
    {
        int Ret;
        if(null == mUsbDriver)
        {
            // Lazily opens the driver, as printSendData does, so a status query right after
            // PrnClose_Api still works.
            PrnOpen(mContext);
        }
        byte [] readData2 = new byte[1];
        byte [] status2Cmd = PrintCmd.GetStatus2();
        if(mUsbDriver.read(readData2, status2Cmd) > 0){
            Ret = PrintCmd.CheckStatus2(readData2[0]);
        }else{
            Ret = -1;
        }
        if(Ret != 0){
            return Ret;
        }
        byte [] readData3 = new byte[1];
        byte [] status3Cmd = PrintCmd.GetStatus3();
        if(mUsbDriver.read(readData3, status3Cmd) > 0){
            Ret = PrintCmd.CheckStatus3(readData3[0]);
        }
        if(Ret != 0){
            return Ret;
        }
        byte [] readData4 = new byte[1];
        byte [] status4Cmd = PrintCmd.GetStatus4();
        if(mUsbDriver.read(readData4, status4Cmd) > 0){
            return PrintCmd.CheckStatus4(readData4[0]);
        }
        return Ret;
    }

    // 图片
    public static Bitmap byteBitmap(byte[] image) {
        Bitmap bitmap = null;
        if (image.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        return bitmap;
    }

    //获取打印机的打印状态
    @Override
    public int GetPrintState() {
        int Ret = -1;
        int iStatus = getPrinterStatus();
        Log.i(TAG,"A680本身返回Ret++++"+iStatus);
        switch (iStatus){
            case 0:
                Ret = 0x88;
                break;
            case 0x03:
            case 0x07:
                Ret = 0x02;
                break;
            case 0x05:
                Ret = 0x03;
                break;
            default:
                break;
        }
        Log.i(TAG,"返回给应用的Ret++++"+Ret);
        return Ret;
    }

    //获取bitmap的打印数据
    public int[] getPixelsByBitmap(Bitmap bitmap)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int pixels[] = new int[w*h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /*****小票打印相关*****/
    /**
     * @param Bmp  logo 图片
     * @param Leftind 非0时反色打印
     */
    public int PrnLogo_Api(Bitmap Bmp, int Leftind)
    {
        int iBmpWidth = Bmp.getWidth();
        int iBmpHeight = Bmp.getHeight();
        // Changes the density of the caller's bitmap, not a copy.
        Bmp.setDensity(320);
        byte[] bits;

        // For ALPHA_8 input the raw alpha bytes are copied. Other configs go through
        // GpUtils.bitmapToBWPix. Either array is then read as one byte per pixel, so it must hold
        // at least width * height bytes.
        if (Bmp.getConfig() == Bitmap.Config.ALPHA_8)
        {
            // Create a buffer so the raster can write directly to its pixels:
            ByteBuffer buffer = ByteBuffer.allocate(Bmp.getByteCount());
            // Write the pixels:
            Bmp.copyPixelsToBuffer(buffer);
            bits = buffer.array();
        }
        else {
            bits = GpUtils.bitmapToBWPix(Bmp);
        }

        Bitmap imageBitmap = Bitmap.createBitmap(iBmpWidth, iBmpHeight, Bitmap.Config.ALPHA_8);
        Canvas mCanvas = new Canvas(imageBitmap);
        Paint mPaint = new Paint();

        // 设置画笔的颜色为黑色
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(false);
        for (int i =0;i<iBmpHeight;i++)
        {
            for(int j=0;j<iBmpWidth;j++)
            {
                // The byte is sign-extended, but masking cannot turn a non-zero value into zero:
                // byte 0x80 becomes 0xFFFF80. Only the zero/non-zero test matters below.
                int grey = bits[iBmpWidth * i + j];
                // 保留低24位
                grey &= 0xFFFFFF;
                if(Leftind!=0)
                {
                    // Every non-zero value maps to 0 and zero maps to 1, so inversion is strictly
                    // binary.
                    grey = grey==0? 1:0;
                }
                if (grey !=0 )
                {
                    mCanvas.drawPoint(j, i, mPaint);
                }
            }
        }

        PrnLogo(imageBitmap);
        return 0;
    }

    //打印图片
    @Override
    public int PrnLogo_Api(Bitmap bitmap) {
        return PrnLogo(bitmap);
    }
    private int PrnLogo(Bitmap bitmap)
    {
        if(bitmap!=null)
        {
            int iBmpWidth = bitmap.getWidth();
            int iBmpHeight = bitmap.getHeight();
            int []bitBmp = getPixelsByBitmap(bitmap);
            byte [] printLogo = PrintCmd.PrintDiskImagefile(bitBmp,iBmpWidth,iBmpHeight);
            printSendData(printLogo);
            byte [] markposition = PrintCmd.PrintMarkposition();
            printSendData(markposition);
            return  0;
        }else {
            return  1;
        }
    }
    @Override
    public int PrnLogo_Api(byte[] data, int type)
    {
        if ((data == null) || (data.length == 0) || (data[0] == 0))
        {
            return 1;
        }
        Bitmap Bmp;
        boolean TypeChg = false;

        switch (type)
        {
            // Falls through into case 1 with inversion already set.
            case 9:
                TypeChg = true;
            case 1:
            {
                // The path is decoded with the platform default charset, and a missing file
                // returns 1 before any decode is tried.
                String Path = new String(data);
                File f = new File(Path);
                if (!f.exists()) return 1;
                try
                {
                    Bmp = BitmapFactory.decodeFile(Path);
                }
                catch (Exception e)
                {
                    return 1;
                }
                if (Bmp == null)
                {
                    return 1;
                }
                break;
            }
            case 0:
            case 8:
            {
                // Recomputed here because cases 0 and 8 enter directly and never pass through case
                // 9.
                TypeChg = (type == 8);
                try
                {
                    // 前两个字节为宽(字节数)和高，后面为点阵数据
                    int iBmpWidth = (data[0] & 0xFF);
                    int iBmpHeight = (data[1] & 0xFF);

                    Bitmap.Config conf = Bitmap.Config.ALPHA_8;

                    Bmp = Bitmap.createBitmap(iBmpWidth * 8, iBmpHeight, conf);
                    Canvas mCanvas = new Canvas(Bmp);
                    Paint mPaint = new Paint();

                    // 设置画笔的颜色为黑色
                    mPaint.setColor(Color.BLACK);
                    mPaint.setAntiAlias(false);
                    for(int i=0; i<iBmpHeight; i++)
                    {
                        for(int j=0; j<iBmpWidth; j++)
                        {
                            // Data that is too short throws ArrayIndexOutOfBoundsException, which
                            // the catch turns into 1. That includes a one-byte array, which fails
                            // when reading the height.
                            int grey = data[i * iBmpWidth + 2 + j];
                            for (int k=0; k<8; k++)
                            {
                                boolean gray = ((grey>>(7 - k)&0x1)!=0);
                                if (gray)
                                {
                                    mCanvas.drawPoint(j * 8 + k, i, mPaint);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    return 1;
                }
                break;
            }
            default:
                return 1;
        }
        // Both formats end as ALPHA_8 bitmaps, so PrnLogo_Api takes the raw-copy branch for them.
        return PrnLogo_Api(Bmp, TypeChg?1:0);
    }

    //设置语言
    @Override
    public void SetLang_Api(int i, int i1) {
        if(i ==0){
            PrintCmd.GetProductinformation(6);
        }else{
            PrintCmd.GetProductinformation(6);
        }
    }

    @Override
    public int GetLang_Api() {
        return 0;
    }

    public static void PrnFontSet_Api(AssetManager assets,String path)
    {
    }

    @Override
    public void PrnFontSet_Api(int lAsciiFontID, int lAsciiSize, int lAsciiLeftInside) {
        int isEnlargeC = ((lAsciiSize == 12 || lAsciiSize == 16)? 1 : 0);
        int isEnlargeW = ((lAsciiLeftInside >> 4)&0x01);
        int isEnlargeH = ((lAsciiLeftInside >> 5)&0x01);

        byte[] asciiFont = PrintCmd.SetSizechar(lAsciiLeftInside>>1&0x1, lAsciiLeftInside&0x1, 0, lAsciiFontID == 16 ? 1: 0);
        printSendData(asciiFont);
        byte[] chineseFont = PrintCmd.SetSizechinese(isEnlargeH, isEnlargeW, 0, isEnlargeC);
        printSendData(chineseFont);
    }

    //设置字体类型
    @Override
    public int PrnSetFont_Api(int i, int i1) {
        return -1;
    }

    //设置文本字体大小
    @Override
    public int printSetTextSize_Api(int i) {
        int Ret = -1;
        int absoluteSize = i;
        if(absoluteSize<0){
            return Ret;
        }
        if(absoluteSize>8){
            if(absoluteSize < 16){
                absoluteSize = 1;
            }else {
                absoluteSize  = absoluteSize/16 ;
            }
        }
        if(absoluteSize >=0 && absoluteSize<= 8 ){
            byte[] textFont = PrintCmd.SetSizetext(absoluteSize,absoluteSize);
            printSendData(textFont);
            Ret=1;
        }else{
            Log.i(TAG,"文字字体大小不合法+"+i);
        }
        return Ret;
    }

    //获取字体大小
    @Override
    public int printGetTextSize_Api() {
        return -1;
    }

    //设置字体名称，未实现
    @Override
    public int setFontName_Api(String s) {
        return -1;
    }


    @Override
    public void printAddText_Api(int size, int align, String text) {
        int isfontwide = size;
        switch (size) {
            case 2:
                isfontwide = 0;
                break;
            case 0:
                isfontwide = 1;
                break;
            case 1:
                isfontwide = 0;
                break;
        }
        byte[] printSize = PrintCmd.SetSizechinese(0,0,0,isfontwide);
        printSendData(printSize);
        byte[] printText = PrintCmd.SetSizechar(0,0,0,isfontwide);
        printSendData(printText);
        printSetAlign_Api(align);
        PrnStr_Api(text);
    }

    @Override
    public int PrnStr_Api(String Str)
    {
        if(Str==null)
        {
            Log.i(TAG,"----打印的内容为空----");
            return  1;
        }
        if(Str.length()==0)
        {
            Str = "\n";
        }
        char last = Str.charAt(Str.length()-1);
        if(Str.trim().equals(""))
        {
            printFeedLine_Api(2);
            return  PRN_OK;
        }
        byte[] Data = PrintCmd.PrintString(Str,1);
        printSendData(Data);
        return PRN_OK;
    }

    @Override
    public int PrnStr_Api(byte[] Str)
    {
        byte []printStr = ByteUtils.subBytes(Str,0,ByteUtils.strlen(Str));
        return  PrnStr_Api(new String(printStr));
    }

    //设置行间距
    @Override
    public void PrnLineSpaceSet_Api(short linespace, int wordspace) {
        int lineSpace = linespace;
        int  wordSpace = wordspace;
        if(lineSpace>127)
        {
            lineSpace = 127;
        }
        if(wordspace>64){
            wordSpace = 64;
        }
        byte[] linespace1 = PrintCmd.SetLinespace(lineSpace);
        byte[] chinespace = PrintCmd.SetSpacechar(wordSpace);
        byte[] charspace = PrintCmd.SetSpacechinese(0,wordSpace);
        printSendData(linespace1);
        printSendData(chinespace);
        printSendData(charspace);
    }

    @Override
    public void PrnHTSet_Api(int highfreq) {
        printSendData(PrintCmd.SetBold(highfreq == 1 ?1 :0));
    }

    @Override
    public void printSetBlodText_Api(boolean isBlod) {
        if(isBlod){
            printSendData(PrintCmd.SetBold(1));
        }else{
            printSendData(PrintCmd.SetBold(0));
        }
    }

    public static void PrnHTSet_Api(boolean status)
    {
    }

    @Override
    public void printSetLineThrough_Api(boolean isLineThrough) {
        if(isLineThrough){
            printSendData(PrintCmd.SetUnderline(1));
        }else{
            printSendData(PrintCmd.SetUnderline(0));
        }
    }

    //设置倾斜
    @Override
    public void printSetItalic_Api(float italic) {
        if(italic==0){
            printSendData(PrintCmd.SetItalic(0));
        }else{
            printSendData(PrintCmd.SetItalic(1));
        }
    }

    //0:居左  1：居中  2：居右
    @Override
    public void printSetAlign_Api(int align) {
        if (align != 0 && align != 1
                && align != 2) {
            byte[] align1 = PrintCmd.SetAlignment(0);
            printSendData(align1);
        } else {
            byte[] align1 = PrintCmd.SetAlignment(align);
            printSendData(align1);
        }
    }
    @Override
    public void PrnLeftIndSet_Api(short LeftOffSet) {
        if(LeftOffSet>576)
        {
            LeftOffSet = 576;
        }
        byte[] leftOffset = PrintCmd.SetLeftmargin((int) LeftOffSet);
        printSendData(leftOffset);
    }

    @Override
    public void printAddBarCode_Api(int align,
                                    int with,
                                    int height,
                                    boolean showText,
                                    String contents,
                                    String type)
    {
        int barCodeHeight = height;
        if(barCodeHeight > 255)
            barCodeHeight = 255;

        int hriStyle = showText ? 2: 0;	// 0:none 2:under the barcode
        int typeCode = 10;

        switch(type){
            case "UPC_A":
                typeCode = 0;
                break;
            case "UPC_E":
                typeCode = 1;
                break;
            case "JAN13_OR_EAN13":
                typeCode = 2;
                break;
            case "JAN8_OR_EAN8":
                typeCode = 3;
                break;
            case "CODE39":
                typeCode = 4;
                break;
            case "ITF":
                typeCode = 5;
                break;
            case "CODABAR":
                typeCode = 6;
                break;
            case "EAN_13":
                typeCode = 7;
                break;
            case "EAN_8":
                typeCode = 8;
                break;
            case "CODE_93":
                typeCode = 9;
                break;
            case "CODE_128":
                typeCode = 10;
                break;
            default:
                typeCode = 10;
                break;
        }

        printSetAlign_Api(align);
        printSendData(PrintCmd.Print1Dbar(3,barCodeHeight,0,hriStyle,typeCode,contents));
    }

    @Override
    public void printAddQrCode_Api(int align, int size, String data)
    {
        printSetAlign_Api(align);
        int typeNum = -1;
        if(32<=size&&size<=76){
            typeNum = 1;
        }else if(77<=size&&size<=121){
            typeNum = 2;
        }else if(122<=size&&size<=165){
            typeNum = 3;
        }else if(166<=size&&size<=209){
            typeNum = 4;
        }else if(210<=size&&size<=253){
            typeNum = 5;
        }else if(254<=size&&size<=297){
            typeNum = 6;
        }else if(298<=size&&size<=341){
            typeNum = 7;
        }else if(342<=size&&size<=384){
            typeNum = 8;
        }else{
            typeNum = 2;
        }

        byte[] szBarCode = PrintCmd.PrintQrcode(data,0,typeNum,1);
        printSendData(szBarCode);
    }
    @Override
    public void printAddImage_Api(int align, int gray, int mode, byte[] data) {
        Bitmap bitmap = byteBitmap(data);
        if(bitmap != null){
            int left = align;
            if(align>255)
            {
                left = 255;
            }
            int[] printPix = getPixelsByBitmap(bitmap);
            PrnLeftIndSet_Api((short) left);
            byte[] szBarCode = PrintCmd.PrintDiskImagefile(printPix, bitmap.getWidth(), bitmap.getHeight());
            printSendData(szBarCode);
            byte [] markposition = PrintCmd.PrintMarkposition();
            printSendData(markposition);
        }
    }

    @Override
    public void printAddBarCode_Api(int align, int with, int height, boolean showText, String data)
    {
        printAddBarCode_Api(align, with, height, showText, data, "CODE_128");
    }

    @Override
    public int printEnd_Api() {
        return -1;
    }

    @Override
    public void printSetInvert_Api(boolean isInvert) {
        if(isInvert){
            printSendData(PrintCmd.SetWhitemodel(1));
        }else{
            printSendData(PrintCmd.SetWhitemodel(0));
        }

    }

    @Override
    public void PrnCut_Api() {
        byte[] CutpaperCmd = PrintCmd.PrintCutpaper(0);
        printSendData(CutpaperCmd);
    }

    public static void PrnZoom_Api(boolean IsZoom)
    {
    }

    @Override
    public void PrnSpeedSet_Api(int speed) {
        byte[] textFont = getPrintSpeed(speed);
        printSendData(textFont);
    }

    void releasePreModule(String moduleName)
    {
        if (gPreModuleName.contentEquals(MODULE_NAME_DEFAULT))
        {
            return;
        }
        if (gPreModuleName.contentEquals(moduleName))
        {
            return;
        }
        PrnReleaseModule_Api();
    }

    @Override
    public void PrnReleaseModule_Api()
    {
        if (gPreModuleName == MODULE_NAME_DEFAULT)
        {
            return;
        }
        else if (gPreModuleName == MODULE_NAME_ASD18)
        {

        }
    }

    public int PrnSelectModule_Api(String s, Bundle bundle) {
        return 3;
    }

    @Override
    public int PrnSelectModule_Api(Bundle bundle) {
        return 0;
    }


    public static int setPrintBundle(Bundle bundle){
        return 1;
    }

    @Override
    public Bundle PrnGetModuleInfo_Api() {

        Bundle ModuleInfo = new Bundle();

        ModuleInfo.putString(ZA680Printer.ModuleInfo.MODULE_HW_VERSION,"APP20-11-25 B1");
        ModuleInfo.putString(ZA680Printer.ModuleInfo.MODULE_MANUFACTURER,"桑格尔");
        ModuleInfo.putString(ZA680Printer.ModuleInfo.MODULE_DEVICE_TYPE,"SGE80");
        return ModuleInfo;
    }

    @Override
    public Bundle PrnGetParams_Api()
    {
        return null;
    }

    @Override
    public void PrnSetParams_Api(Bundle bundle) {
        /**
         * newLine  换行    布尔值
         * zoomTimes 缩放的倍数    浮点数
         */

        boolean newLine = bundle.getBoolean("newLine");
        Float zoomTimes = bundle.getFloat("zoomTimes");

        int zoomTime = (int) zoomTimes.floatValue();
        if(newLine) {
            printSendData(PrintCmd.PrintChargeRow());
        }
        if(zoomTime!=0)
        {
            byte[] textFont = PrintCmd.SetSizetext(zoomTime,zoomTime);
            printSendData(textFont);
        }
    }

    @Override
    public int PrnCheckPrnData_Api() {
        return -1;
    }

    public static boolean isCheckPrnData() {
        return CheckPrnData;
    }
    public static void setCheckPrnData(boolean checkPrnData) {
        CheckPrnData = checkPrnData;
    }

    //获取支持的打印模组
    public static String[] PrnGetSupportModule_Api()
    {
        return null;
    }

    public static void PrnLessen_Api(boolean flag)
    {
    }

    private static byte [] getPrintSpeed(int speed)
    {
        byte [] cmd = new byte[3];
        cmd[0] = 0x12;
        cmd[1] = 0x65;
        switch (speed)
        {
            case 3:
                cmd[2] = 0x30;
                break;
            case 6:
                cmd[2] = 0x31;
                break;
            default:
                cmd[2] = 0x30;
                break;
        }
        return cmd;
    }
    /**
     * The density is cast to a byte, so only its low 8 bits are sent: 200 is sent unchanged as
     * 0xC8, while 300 wraps to 44.
     */
    private static byte[] getPrintDessityI(int nDess) {
        byte[] cmd = new byte[5];
        cmd[0] = 0x13;
        cmd[1] = 0x74;
        cmd[2] = 0x44;
        cmd[3] = 0x66;
        cmd[4] = (byte)nDess;
        return cmd;
    }

    /**
     * Clamps its inputs before writing: aline outside 2–6 becomes 2, height outside 24–250 becomes
     * 24, barType above 10 becomes 10, width above 1 becomes 0, and hri above 3 becomes 0. The
     * full 64-byte array is always returned, and every position after the last one written stays
     * zero.
     */
    public byte[] getBarcodeCmd(int aline, int height, int width, int hri,  int barType, String content){
        byte[] cmd = new  byte[64];

        if(aline < 2 || aline > 6)
            aline = 2;

        if(height <24 || height >250)
            height = 24;

        if(barType > 10)
            barType = 10;

        int contentIdx = 0;

        cmd[contentIdx++] = 0x1d;
        cmd[contentIdx++] = 0x77;
        cmd[contentIdx++] = (byte)aline;

        cmd[contentIdx++] = 0x1d;
        cmd[contentIdx++] = 0x68;
        cmd[contentIdx++] = (byte)height;

        cmd[contentIdx++] = 0x1d;
        cmd[contentIdx++] = 0x66;
        if(width > 1)
            cmd[contentIdx++] = 0;
        else
            cmd[contentIdx++] = (byte)width;

        cmd[contentIdx++] = 0x1d;
        cmd[contentIdx++] = 0x48;
        if(hri>3)
            cmd[contentIdx++] = 0;
        else
            cmd[contentIdx++] = (byte)hri;

        cmd[contentIdx++] = 0x1d;
        cmd[contentIdx++] = 0x6b;

        byte[] contentbytes = content.getBytes();
        int length = contentbytes.length;
        if(barType == 0){ // UPC_A
            cmd[contentIdx++] = 0;
            if(length < 11)
                return cmd;

            int count = 0;
            while(count < 11 && contentbytes[count] >= 48 && contentbytes[count] <= 57)
            {
                ++count;
            }
        }

        return cmd;
    }

    /**
     * Reacts to three broadcasts. On attach it opens a matching device, on detach it closes one,
     * and when permission is granted it opens one. It uses the static mUsbDriver, and PrnClose_Api
     * unregisters it before clearing that field.
     */
    class UsbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "=======action======== " + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device.getProductId() == PID11 && device.getVendorId() == VENDORID || device.getProductId() == PID13 && device.getVendorId() == VENDORID || device.getProductId() == PID15 && device.getVendorId() == VENDORID) {
                    if (!mUsbDriver.usbAttached(device)) {
                        Log.e(TAG, "onReceive usbAttached failed");
                        return;
                    }
                    if (mUsbDriver.openUsbDevice()) {
                        Log.e(TAG, "onReceive openUsbDevice success");
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device.getProductId() == PID11 && device.getVendorId() == VENDORID || device.getProductId() == PID13 && device.getVendorId() == VENDORID || device.getProductId() == PID15 && device.getVendorId() == VENDORID) {
                    mUsbDriver.closeUsbDevice(device);
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver instance, so permission broadcasts handled by this
                // receiver are processed one at a time.
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device.getProductId() == PID11 && device.getVendorId() == VENDORID || device.getProductId() == PID13 && device.getVendorId() == VENDORID || device.getProductId() == PID15 && device.getVendorId() == VENDORID) {
                            if (!mUsbDriver.usbAttached(device)) {
                                Log.e(TAG, "onReceive usbAttached failed");
                                return;
                            }
                            if (mUsbDriver.openUsbDevice()) {
                                Log.e(TAG, "onReceive openUsbDevice success");
                            }
                        }
                    } else {
                        // A denial is only logged; PrnOpen has already returned PRN_OK and is not
                        // told.
                        Log.i(TAG, "=====permission denied for device " + device + "permission denied for device");
                    }
                }
            }
        }
    }

}
