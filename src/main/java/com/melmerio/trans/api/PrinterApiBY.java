/*
 * Wraps a point-of-sale printer driver object behind static entry points that lay out text,
 * barcodes, QR codes and bitmaps, set fonts and print settings, then start printing and turn the
 * driver's status into small result codes. All state is static and shared: the driver handle
 * mPrint, the open flag, the alignment, indent, invert and italic values, and the two parameter
 * objects gPrintParam and gPrintUserSet. Text goes one of two ways, chosen by m_usedriverPrint:
 * straight to the driver's addText with a Bundle of layout keys, or through the PrnStrToImage
 * renderer. Callers must first get the driver through setContext or PrnOpen_Api. Next,
 * printQueryStatus_Api or PrnClrBuff_Api creates the parameter objects. After that come the add
 * calls, then PrnStart_Api or printStartPrint_Api.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;

import cn.com.lornelix.DevInfo;
import cn.com.lornelix.Intchar;
import cn.com.lornelix.PosManager;
import cn.com.lornelix.Printer;

import com.melmerio.trans.api.jni.C;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.GpUtils;
import com.melmerio.utils.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印 API
 */
class PrinterApiBY {
        /**
         * Language codes; SetLang_Api receives one as its first argument, but only its encoding
         * argument changes anything.
         */
        public final static int LANG_CH = 0;            // 中文打印
        public final static int LANG_PERSIAN = 1;    // 波斯语
        public final static int LANG_ENGLISH = 2;    // 英文打印
        public final static int LANG_FRENCH = 3;    // 法语
        public final static int LANG_RUSSIAN = 4;    // 俄语
        public final static int LANG_SPANISH = 5;    // 西班牙语
        public final static int LANG_PORTUGUESE = 6;    // 葡萄牙语

        /**
         * These two values are the ones SetLang_Api tests to switch CommonConvert to UTF-8 or GBK.
         */
        public final static int ENCODING_UTF8 = 3;      //UTF-8
        public final static int ENCODING_GBK = 4;       //GBK

    /**
     * Font sizes; printAddText_Api maps its size codes 0, 1 and 2 to 16, 24 and 32, and
     * PrnHTSet_Api uses 16 and 24.
     */
    public final static int CHAR8SPACE = 8;
    public final static int CHAR12SPACE = 12;
    public final static int CHAR16SPACE = 16;
    public final static int CHAR24SPACE = 24;
    public final static int CHAR32SPACE = 32;
    public final static int CHAR48SPACE = 48;

    // 驱动通信状态
    private final static int PRINTER_ERROR_BUSY = -510;        // 打印错误码 - 打印机忙
    private final static int PRINTER_ERROR_OK = 100;                // 打印错误码 - 打印OK
    private final static int PRINTER_HAS_PAPER = 1;                // 打印错误码 - 有打印纸
    private final static int PRINTER_NO_PAPER = 0;                // 打印错误码 - 没有纸
    private final static int PRINTER_INVALID_PARAM = -503;        // 打印错误码 - 无效的参数
    private final static int PRINTER_NOT_OPEN = -512;            // 打印错误码 - 没有打开打印机
    private final static int PRINTER_HARDWARE_ERR = -504;        // 打印错误码 - 打印机硬件设备错误
    private final static int PRINTER_ERROR_OVERHEAT = -509;        // 打印错误码 - 打印机过热
    private final static int PRINTER_ERROR_BUF = 2;                // 打印错误码 - 打印机缓存区已满

    private final static int PRINT_OHTER = 4;                    // 打印状态 - 其他错误
    private final static int PRINT_TOHOT = 3;                    // 打印状态 - 打印机过热
    private final static int PRINT_NOPAPE = 2;                    // 打印状态 - 打印机缺纸
    private final static int PRINT_PRINTING = 1;                    // 打印状态 - 打印机正在打印中
    private final static int PRINT_NORMAL = 0;                    // 打印状态 - 打印机打印正常

    private final static int PRINTER_LOWTEMP = -507;            // 打印错误码 - 打印机温度过低
    private final static int PRINTER_WORKON = 5;                // 打印机正在工作


    /**
     * Fallback device gray sent by printSetGray_Api when the level is outside 0 to 15.
     */
    private final static int initGray = 5;


    /**
     * Reset to zero by PrnClrBuff_Api.
     */
    static int gTotlBufLen = 0;            // 当前打印缓冲区长度，避免溢出
    static int gSetCharSpace = 0;            // 字间距

    /**
     * Checked by the feed, text size, bold, status and close calls; set by printQueryStatus_Api,
     * PrnStatus_Api and PrnOpen_Api, and cleared by printEnd_Api and PrnClose_Api.
     */
    private static int openFlag = 0;        // 设备打开标识 0 未打开  1打开成功

    /**
     * Set to 1 only while mPrint.begin() runs in PrnStart_Api.
     */
    private static int printFlag = 0;        // 打印标识 1 正在打印
    /**
     * Bundle key read by PrnSetParams_Api to choose the driver text path.
     */
    public static final String USE_DRIVER_PRINT = "usedriverPrint";

    /**
     * True sends text to the driver's addText, false renders it through PrnStrToImage; setContext,
     * PrnSetParams_Api and PrnSetFont_Api with font kind 8 can turn it on.
     */
    private static boolean m_usedriverPrint = false;

    private static Context mcontext = null;
    /**
     * Bank identifier read from device info in setContext; one value forces driver printing and
     * the isDevice99 path, and PrnStart_Api and PrnClrBuff_Api also branch on this string.
     */
    public static String bank = "other";
    /**
     * Last bold state accepted by printSetBlodText_Api; PrnStr_Api puts it into each driver text
     * Bundle.
     */
    private static boolean isBolds = false;
    /**
     * Only written by printSetTextSize_Api on the isDevice99 path.
     */
    private static int A99textSize = 22;
    private static boolean isDevice99 = false;

    /**
     * Driver handle; null until setContext or PrnOpen_Api runs, and every other call that touches
     * it depends on one of them running first.
     */
    private static Printer mPrint;
    private static final String TAG = PrinterApiBY.class.getSimpleName();

    /**
     * Last alignment sent to the driver, used by printSetAlign_Api to skip repeated values; reset
     * to 0 when the driver is cleared or reopened so the cache matches it.
     */
    static int Align = 0;

    public static StringBuffer strSb = new StringBuffer();

    // 打印自定义参数类
    static PrintParam gPrintParam = null;            // 实际传入到底层的参数
    static PrintParam_SET gPrintUserSet = null;    // 客户设置的参数

    /**
     * Clamped to 0..384 by PrnLeftIndSet_Api and sent as the offset for driver text and logos.
     */
    static int gPrnLeftInside = 0;        // 左缩进
    /**
     * Alignment used by PrnStr_Api; printSetAlign_Api keeps it equal to Align.
     */
    static int gAlain = 0;                // 对齐方式
    /**
     * Invert flag sent with driver text; it is also the default revert value for
     * PrnLogo_Api(Bitmap).
     */
    static boolean gInvert = false;        // 正反字


    /**
     * Last Bundle given to PrnSetParams_Api, returned as is by PrnGetParams_Api.
     */
    static Bundle mBundle = null;

    /**
     * Passed to PrnStrToImage.prnAddStr by PrnStr_Api on the software path.
     */
    static boolean gNewLine = false;

    /**
     * Read from the zoomTimes key, default 1.5.
     */
    static float gZoomTimes = 1.5f;
    /**
     * Skew sent as textskewx with driver text; reset to 0 by PrnClrBuff_Api.
     */
    static float gItalicFloat = 0f;

    public static final int PRNTEM_BUF_SMALL = 0x1000;

    /**
     * Gets a new driver handle and reads the bank string; if device info or its bank info is null,
     * the previous bank value stays. The tested bank value also turns on isDevice99 and driver
     * text, which nothing here turns off again. The device is not opened.
     */
    public static void setContext(Context context) {
        mPrint = PosManager.create().printer(context);
        mcontext = context;
        DevInfo devInfo = PosManager.create().devInfo(context);
        if (devInfo != null && devInfo.getBankInfo() != null) {
            bank = devInfo.getBankInfo();
        }
        if (bank.equals("ccb")) {
            isDevice99 = true;
            m_usedriverPrint = true;
        }
    }

    /**
     * Ends and closes the driver job and marks the printer closed, so the next
     * printQueryStatus_Api reopens it and resets all settings; always returns 1.
     */
    public static int printEnd_Api() {
        Log.writeApiLog("printEnd_Api");
        mPrint.end();
        mPrint.close();
        openFlag = 0;
        return 1;
    }

    /**
     * Opens the printer once. A failed open returns the driver code unchanged and leaves openFlag
     * at 0, so the next call tries again. A successful open runs PrnClrBuff_Api, which creates the
     * parameter objects, and then sets openFlag; the result is 1 whenever the printer is open.
     */
    public static int printQueryStatus_Api() {
        Log.writeApiLog("printQueryStatus_Api");
        if (openFlag == 0) {
            int ret = mPrint.open();
            if (ret != 1) {
                Log.WriteApiLog.i(TAG, "printQueryStatus_Api Ret = " + ret);
                return ret;
            }
            PrnClrBuff_Api();
            openFlag = 1;
        }
        Log.WriteApiLog.i(TAG, "printQueryStatus_Api openFlag = " + openFlag);
        return 1;
    }

    /**
     * Returns PRINTER_NOT_OPEN (-512) before opening, otherwise the driver's own paperFeed result;
     * unlike PrnStep_Api it does not limit pixel.
     */
    public static int printPaperFeed_Api(int pixel) {
        int ret;

        Log.WriteApiLog.i(TAG, "printPaperFeed_Api pixel = " + pixel);
        if (openFlag == 0) {
            return PRINTER_NOT_OPEN;
        }
        ret = mPrint.paperFeed(pixel);
        return ret;
    }

    /**
     * Sets the size in both the renderer and the driver. On isDevice99 the size is also mapped
     * into gPrintParam for driver text: 15 gives 14, 30 gives 26 and 22 gives 19, while any other
     * value leaves gPrintParam unchanged. gPrintParam must already exist.
     */
    public static int printSetTextSize_Api(int textSize) {
        int ret;

        Log.WriteApiLog.i(TAG, "printSetTextSize_Api openFlag = " + openFlag + "; textSize = " + textSize);
        if (openFlag == 0) {
            return PRINTER_NOT_OPEN;
        }

        PrnStrToImage.getInstance().PrnFontSet(textSize, textSize, 0);

        if (isDevice99) {
            A99textSize = textSize;
            if (A99textSize == 15) {
                gPrintParam.CFont = gPrintParam.Ascii = 14;
            } else if (A99textSize == 30) {
                gPrintParam.CFont = gPrintParam.Ascii = 26;
            } else if (A99textSize == 22) {
                gPrintParam.CFont = gPrintParam.Ascii = 19;
            }
        }

        ret = mPrint.setTextSize(textSize);
        return ret;
    }

    /**
     * Ignored while closed, so isBolds keeps its old value then; otherwise the flag goes to the
     * driver, to isBolds for PrnStr_Api, and to the renderer.
     */
    public static void printSetBlodText_Api(boolean isBolds) {
        Log.WriteApiLog.i(TAG, "printSetBlodText_Api openFlag = " + openFlag + "; isBold = " + isBolds);
        if (openFlag == 0) {
            return;
        }

        mPrint.setBoldText(isBolds);
        PrinterApiBY.isBolds = isBolds;
        PrnStrToImage.getInstance().printSetBlodText(isBolds);
    }


    public static int printGetTextSize_Api() {
        return mPrint.getTextSize();
    }

    /**
     * The same flag drives the driver's line-through and the renderer's underline; there is no
     * open check.
     */
    public static void printSetLineThrough_Api(boolean isLineThrough) {
        Log.WriteApiLog.i(TAG, "printSetLineThrough_Api isLineThrough = " + isLineThrough);
        mPrint.setLineThrough(isLineThrough);
        PrnStrToImage.getInstance().printSetUnderLine(isLineThrough);
    }

    /**
     * Stores the skew in gItalicFloat so later driver text Bundles carry it as textskewx.
     */
    public static void printSetItalic_Api(float value) {
        Log.WriteApiLog.i(TAG, "printSetItalic_Api value = " + value);
        gItalicFloat = value;
        mPrint.setItalic(value);
        PrnStrToImage.getInstance().printSetItalicText(value);
    }

    /**
     * Returns early when align equals the cached Align, so a repeated value makes no driver call.
     * On isDevice99 the renderer's alignment is left as it was.
     */
    public static void printSetAlign_Api(int align) {
        if (align == Align) {
            return;
        }
        Align = align;
        Log.WriteApiLog.i(TAG, "printSetAlign_Api value = " + align);
        mPrint.setAlign(align);
        gAlain = align;
        if (!isDevice99)
            PrnStrToImage.getInstance().setAlignType(align);
    }

    /**
     * Maps levels 0 to 15 onto driver gray values, in steps of 3 up to 30 and then steps of 2 up
     * to 40; for example, level 12 gives 34. Any other level sends initGray, 5. This uses the
     * driver's one-argument setGray, whereas PrnSetGray_Api uses the two-argument form with a
     * different range.
     */
    public static void printSetGray_Api(int gray) {
        int gray_now = initGray;

        Log.WriteApiLog.i(TAG, "printSetGray_Api Gray = " + gray);

        switch (gray) {
            case 0:
                gray_now = 0;
                break;
            case 1:
                gray_now = 3;
                break;
            case 2:
                gray_now = 6;
                break;
            case 3:
                gray_now = 9;
                break;
            case 4:
                gray_now = 12;
                break;
            case 5:
                gray_now = 15;
                break;
            case 6:
                gray_now = 18;
                break;
            case 7:
                gray_now = 21;
                break;
            case 8:
                gray_now = 24;
                break;
            case 9:
                gray_now = 27;
                break;
            case 10:
                gray_now = 30;
                break;
            case 11:
                gray_now = 32;
                break;
            case 12:
                gray_now = 34;
                break;
            case 13:
                gray_now = 36;
                break;
            case 14:
                gray_now = 38;
                break;
            case 15:
                gray_now = 40;
                break;
            default:
                break;
        }

        mPrint.setGray(gray_now);
    }

    /**
     * Only records the flag; it takes effect on the next text or bitmap call.
     */
    public static void printSetInvert_Api(boolean isInvert) {
        Log.WriteApiLog.i(TAG, "printSetInvert_Api isInvert = " + isInvert);
        gInvert = isInvert;
    }

    /**
     * ApiParam must not be null. The driver flag is read from the Bundle each time with a default
     * of false, then forced on again for the tested bank, so setContext must have run for bank to
     * be known.
     */
    public static void PrnSetParams_Api(Bundle ApiParam) {
        mBundle = ApiParam;
        gNewLine = ApiParam.getBoolean("newLine", false);
        gZoomTimes = ApiParam.getFloat("zoomTimes", 1.5f);
        m_usedriverPrint = ApiParam.getBoolean(USE_DRIVER_PRINT, false);
        if (bank.equals("ccb")) {
            m_usedriverPrint = true;
        }

        Log.WriteApiLog.i(TAG, "PrnSetParams_Api m_usedriverPrint = " + m_usedriverPrint + "; bank = " + bank + ";gNewLine=" + gNewLine);
    }

    public static Bundle PrnGetParams_Api() {
        return mBundle;
    }


    /**
     * Size codes 0, 1 and 2 become 16, 24 and 32; any other value is used directly as a size. On
     * the driver path every layout value comes from the shared state, so PrnClrBuff_Api must have
     * run. letter_space is the character spacing as a fraction of the Ascii size: spacing 4 with
     * size 16 gives 0.25.
     */
    public static void printAddText_Api(int size, int align, String text) {
        Log.WriteApiLog.i(TAG, "printAddText_Api font = " + size + "; align = " + align + "; m_usedriverPrint=" + m_usedriverPrint);
        Log.WriteApiLog.i(TAG, "printAddText_Api text = " + text);
        if (size == 0) {
            size = CHAR16SPACE;
        } else if (size == 1) {
            size = CHAR24SPACE;
        } else if (size == 2) {
            size = CHAR32SPACE;
        }
        if (m_usedriverPrint) {
            Bundle ApiParam = new Bundle();
            // The chain leaves every value as it is, so any align value reaches the driver.
            if (align == 0) {
                align = 0;
            } else if (align == 1) {
                align = 1;
            } else if (align == 2) {
                align = 2;
            }
            ApiParam.putInt("align", align);
            //左缩进
            ApiParam.putInt("offset", gPrnLeftInside);
            //设置倾斜量
            ApiParam.putFloat("textskewx", gItalicFloat);
            // On model A99 the line space is doubled before it goes to the driver.
            String deviceModel = DevInfoApi.DevInfoGetModel_Api();
            if (deviceModel.equals("A99")) {
                ApiParam.putInt("line_space", gPrintUserSet.ucLineSpace * 2);
            } else {
                ApiParam.putInt("line_space", gPrintUserSet.ucLineSpace);
            }
            ApiParam.putFloat("letter_space", (float) gPrintUserSet.ucCharSpace / gPrintParam.Ascii);
            ApiParam.putInt("font", size);
            ApiParam.putInt("spacenum", 1);
            // Each driver text call here ends its line.
            ApiParam.putBoolean("newline", true);
            ApiParam.putBoolean("invert", gInvert);
            // Zoom bits set through PrnFontSet_Api show up as 2 in these fields; for example, Zoom
            // 0x33 gives textsclaex 1.5 and textsclaey 2.0.
            if (gPrintUserSet.AscDoubleX == 2 || gPrintUserSet.CFontDoubleX == 2) {
                ApiParam.putFloat("textsclaex", 1.5f);
            } else {
                ApiParam.putFloat("textsclaex", 1f);
            }
            if (gPrintUserSet.AscDoubleY == 2 || gPrintUserSet.CFontDoubleY == 2) {
                ApiParam.putFloat("textsclaey", 2.0f);
            } else {
                ApiParam.putFloat("textsclaey", 1.0f);
            }
            mPrint.addText(ApiParam, text);
        } else {
            // Renderer path: the size goes in as both Ascii and CFont size with no zoom, and the
            // text always ends its line.
            PrnStrToImage.getInstance().PrnFontSet(size, size, 0);//设置字号
            PrnStrToImage.getInstance().setAlignType(align);    //设置对齐方式
            PrnStrToImage.getInstance().prnAddStr(text, true);
        }
    }

    /**
     * Lays out a barcode with the given width; encoding names the symbology under the code key.
     * Exceptions from the driver are printed and swallowed, so the caller gets no failure signal.
     */
    public static void printAddBarCode_Api(int align, int width, int height, boolean show,
                                           String barcode, String encoding) {
        Log.WriteApiLog.i(TAG, "printAddBarCode_Api1 align = " + align + "width = " + width + "; height = " + height);
        Bundle ApiParam = new Bundle();
        if (align == 0) {
            align = 0;
        } else if (align == 1) {
            align = 1;
        } else if (align == 2) {
            align = 2;
        }
        ApiParam.putInt("align", align);
        ApiParam.putInt("width", width);
        ApiParam.putInt("height", height);
        ApiParam.putBoolean("showtext", show);
        ApiParam.putString("code", encoding);
        try {
            mPrint.addBarCode(ApiParam, barcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as printAddBarCode_Api, except that the width argument goes under bar_code_cell rather
     * than width.
     */
    public static void printAddBarCodes_Api(int align, int height, boolean show, String barcode, String encoding, int width) {
        Log.WriteApiLog.i(TAG, "printAddBarCodes_Api2 align = " + align + "; codeCell = " + width + "; height = " + height);
        Bundle ApiParam = new Bundle();
        if (align == 0) {
            align = 0;
        } else if (align == 1) {
            align = 1;
        } else if (align == 2) {
            align = 2;
        }
        ApiParam.putInt("align", align);
        ApiParam.putInt("bar_code_cell", width);
        ApiParam.putInt("height", height);
        ApiParam.putBoolean("showtext", show);
        ApiParam.putString("code", encoding);
        try {
            mPrint.addBarCode(ApiParam, barcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses CODE_128 as the encoding.
     */
    public static void printAddBarCode_Api(int align, int width, int height, boolean show, String barcode) {
        Log.WriteApiLog.i(TAG, "printAddBarCode_Api3 align = " + align + "; height = " + height);
        Log.WriteApiLog.i(TAG, "printAddBarCode_Api3 barcode = " + barcode);
        printAddBarCode_Api(align, width, height, show, barcode, "CODE_128");
    }

    /**
     * Hides the human-readable text and uses CODE_128.
     */
    public static void printAddBarCode_Api(int align, int width, int height, String barcode) {
        Log.WriteApiLog.i(TAG, "printAddBarCode_Api4 align = " + align + "height = " + height);
        printAddBarCode_Api(align, width, height, false, barcode);
    }

    /**
     * Width is sent as both height and width, so the code area is square; for example, 200 gives a
     * 200 by 200 area.
     */
    public static void printAddQrCode_Api(int align, int width, String data) {
        Log.WriteApiLog.i(TAG, "printAddQrCode_Api1 align = " + align + "; height = " + width);
        Bundle ApiParam = new Bundle();
        if (align == 0) {
            align = 0;
        } else if (align == 1) {
            align = 1;
        } else if (align == 2) {
            align = 2;
        }
        ApiParam.putInt("align", align);
        ApiParam.putInt("height", width);
        ApiParam.putInt("width", width);
        try {
            mPrint.addQrCode(ApiParam, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions the code by a left offset instead of an alignment value; the same square size rule
     * applies.
     */
    public static void printAddQrCodes_Api(int width, String data, int offSet) {
        Log.WriteApiLog.i(TAG, "printAddQrCodes_Api2 OffSet = " + offSet + "; height = " + width);
        Bundle ApiParam = new Bundle(4);
        ApiParam.putInt("offset", offSet);
        ApiParam.putInt("height", width);
        ApiParam.putInt("width", width);
        try {
            mPrint.addQrCode(ApiParam, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * buf goes to the driver unchanged with the given size and offset.
     */
    public static void printAddImage_Api(int OffSet, int width, int height, byte[] buf) {
        Log.WriteApiLog.i(TAG, "printAddImage_Api OffSet = " + OffSet + "; height = " + height);
        Bundle ApiParam = new Bundle();
        ApiParam.putInt("offset", OffSet);
        ApiParam.putInt("height", height);
        ApiParam.putInt("width", width);
        try {
            mPrint.addImage(ApiParam, buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds blank lines through the driver with no open check.
     */
    public static void printFeedLine_Api(int lines) {
        Log.WriteApiLog.i(TAG, "printFeedLine_Api lines = " + lines);
        mPrint.feedLine(lines);
    }

    /**
     * Starts the driver job with a listener whose onFinsh only waits 50 ms and whose onError
     * ignores the code, so this method reports nothing about the outcome.
     */
    public static void printStartPrint_Api() {
        Log.WriteApiLog.i(TAG, "printStartPrint_Api");
        mPrint.startPrint(new Printer.PrinterListener() {

            @Override
            public void onFinsh() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int arg0) {

            }
        });
    }

    /**
     * Returns 1 without feeding when pixel is outside 0..255; otherwise it feeds and returns 0,
     * whatever the driver returns.
     */
    public static int PrnStep_Api(int pixel) {
        Log.WriteApiLog.i(TAG, "PrnStep_Api pixel = " + pixel);
        if (pixel > 255 || pixel < 0) {
            return 1;
        }
        mPrint.paperFeed(pixel);
        return 0;
    }

    /**
     * Rebinds the driver handle through setContext before querying, replacing any existing mPrint.
     */
    public static int PrnStatus_Api(Context context) {
        setContext(context);
        return PrnStatus_Api();
    }

    /**
     * Opens the printer if needed, without checking the open result. A low status byte of 0 means
     * no paper and gives 0x02. Bits 8 to 15 are read as a signed temperature: 0xEA is -22, which
     * is below -20, so the result is 0x03; values from -20 to 70 give 0x88.
     */
    public static int PrnStatus_Api() {
        Log.WriteApiLog.i(TAG, "PrnStatus_Api2");
        if (openFlag == 0) {
            mPrint.open();
            openFlag = 1;
        }
        int status = mPrint.getStatus();
        int byte0 = status & 0xFF;
        if (byte0 == 0) {
            return 0x02; // 无纸
        }
        int byte2 = (status >> 8) & 0xFF;
        byte tempture = (byte) byte2;
        if (tempture < -20 || tempture > 70) {
            return 0x03;                    //打印机温度异常
        }
        return 0x88;
    }

    /**
     * Resets every shared setting to its default. The new PrintParam and PrintParam_SET objects
     * are created first because the setters below write into them, and their default values come
     * from those constructors.
     */
    public static void PrnClrBuff_Api() {
        Log.WriteApiLog.i(TAG, "PrnClrBuff_Api");
        gPrintParam = new PrintParam();
        gPrintUserSet = new PrintParam_SET();

        // For other banks this also opens the printer and sets openFlag when it is still 0.
        if (!"ccb".equals(bank)) {

            PrnStatus_Api();

        }

        PrnSetGray_Api(gPrintUserSet.gray);

        DevInfoApi.DevInfoGetModel_Api();

        PrnFontSet_Api(gPrintUserSet.Ascii, gPrintUserSet.CFont, gPrintUserSet.Zoom);

        PrnLineSpaceSet_Api(gPrintUserSet.ucLineSpace, gPrintUserSet.ucCharSpace);
        PrnLeftIndSet_Api(gPrintUserSet.usLeftIndent);
        // printSetBlodText_Api does nothing while openFlag is 0, so the direct setBoldText(false)
        // below still clears bold on the driver.
        printSetBlodText_Api(false);
        gSetCharSpace = 0;

        gTotlBufLen = 0;
        gPrnLeftInside = 0;
        gItalicFloat = 0f;

        gAlain = 0;
        gInvert = false;
        mPrint.setBoldText(false);
        // Clears the driver's pending content before the font defaults are applied.
        mPrint.clear();
        mPrint.printerclear();
        Align = 0;
        // Software path: driver font 9 and renderer typeface kind 4. Driver path:
        // PrnSetFont_Api(8, 0) sets driver font C 15 and sets m_usedriverPrint again.
        if (!m_usedriverPrint) {
            mPrint.setFont(9, 0);
            PrnSetFont_Api(4, 0);
        } else {
            PrnSetFont_Api(8, 0);
        }
        // Also resets the renderer's bitmap and underline, so content added earlier is dropped
        // there too.
        PrnStrToImage.getInstance().resetBitmap();
        PrnStrToImage.getInstance().printSetUnderLine(false);
    }

    /**
     * Clamps to 0..384 (for example, 500 becomes 384) and keeps the value in gPrnLeftInside,
     * gPrintUserSet and the renderer; gPrintUserSet must exist.
     */
    public static void PrnLeftIndSet_Api(short usInd) {
        Log.WriteApiLog.i(TAG, "PrnLeftIndSet_Api usLeftIndent = " + usInd);
        if (usInd < 0) usInd = 0;
        else if (usInd > 384) usInd = 384;
        gPrnLeftInside = usInd;
        gPrintUserSet.usLeftIndent = usInd;
        PrnStrToImage.getInstance().PrnLeftIndSet(usInd);
    }

    /**
     * Both values are clamped to 0..127 so the char spacing fits the byte field; for example, -3
     * becomes 0 and 200 becomes 127.
     */
    public static void PrnLineSpaceSet_Api(short LineSpace, int charSpace) {
        Log.WriteApiLog.i(TAG, "PrnLineSpaceSet_Api ucLineSpace：" + LineSpace + ";  ucCharSpace：" + charSpace);
        if (LineSpace < 0) LineSpace = 0;
        else if (LineSpace > 127) LineSpace = 127;

        if (charSpace < 0) charSpace = 0;
        else if (charSpace > 127) charSpace = 127;

        gSetCharSpace = charSpace;
        gPrintUserSet.ucLineSpace = LineSpace;
        gPrintUserSet.ucCharSpace = (byte) charSpace;
        PrnStrToImage.getInstance().PrnLineSpaceSet(LineSpace, charSpace);
    }

    /**
     * Only logs; the speed is not applied.
     */
    @Deprecated
    public static void PrnSpeedSet_Api(int speed) {
        Log.WriteApiLog.i(TAG, "PrnSpeedSet_Api ucSpeed：" + speed);
    }

    /**
     * The software path only forwards the sizes to the renderer and returns, leaving gPrintUserSet
     * untouched. The driver path stores the sizes and decodes Zoom: bit 0x01 doubles Ascii width,
     * 0x02 Ascii height, 0x10 CFont width and 0x20 CFont height. For example, Zoom 0x21 gives
     * AscDoubleX 2 and CFontDoubleY 2, with the other two flags at 1.
     */
    public static void PrnFontSet_Api(int Ascii, int CFont, int Zoom) {
        Log.WriteApiLog.i(TAG, "PrnFontSet_Api ucSpeed：" + Ascii);
        if (!m_usedriverPrint) {
            PrnStrToImage.getInstance().PrnFontSet(Ascii, CFont, Zoom);
            return;
        }
        gPrintUserSet.Ascii = (byte) Ascii;
        gPrintUserSet.CFont = (byte) CFont;
        gPrintUserSet.Zoom = (byte) Zoom;
        int AscDoubleX, AscDoubleY, CFontDoubleX, CFontDoubleY;
        AscDoubleX = (Zoom & 0x01) > 0 ? 1 : 0;
        AscDoubleY = (Zoom & 0x02) > 0 ? 1 : 0;
        CFontDoubleX = (Zoom & 0x10) > 0 ? 1 : 0;
        CFontDoubleY = (Zoom & 0x20) > 0 ? 1 : 0;

        gPrintParam.Ascii = (byte) Ascii;
        gPrintParam.CFont = (byte) CFont;
        // All four flags start at 1, so bits left clear in this Zoom undo an earlier doubling.
        gPrintUserSet.AscDoubleX = 1;
        gPrintUserSet.AscDoubleY = 1;
        gPrintUserSet.CFontDoubleX = 1;
        gPrintUserSet.CFontDoubleY = 1;

        if (AscDoubleX != 0 || AscDoubleY != 0) {
            if (AscDoubleX != 0)
                gPrintUserSet.AscDoubleX = 2;
            if (AscDoubleY != 0)
                gPrintUserSet.AscDoubleY = 2;
        }
        if (CFontDoubleX != 0 || CFontDoubleY != 0) {
            if (CFontDoubleX != 0)
                gPrintUserSet.CFontDoubleX = 2;
            if (CFontDoubleY != 0)
                gPrintUserSet.CFontDoubleY = 2;
        }

        // On this path every font change clears bold on the driver.
        mPrint.setBoldText(false);
        PrnStrToImage.getInstance().PrnFontSet(Ascii, CFont, Zoom);
    }

    /**
     * Empty; the boolean form has no effect.
     */
    public static void PrnHTSet_Api(boolean isHT) {

    }

    /**
     * Only gears 1 and 2 act: gear 1 sets size 16 and gear 2 size 24, both with Zoom 0x33, which
     * doubles all four flags. Driver bold is turned on after the font call because PrnFontSet_Api
     * clears it on the driver path.
     */
    public static void PrnHTSet_Api(int gear) {
        Log.WriteApiLog.i(TAG, "PrnHTSet_Api HT：" + gear);
        if (gear != 1 && gear != 2) {
            return;
        }
        if (gear == 1) {
            PrnFontSet_Api(CHAR16SPACE, CHAR16SPACE, (byte) 0x33);
        } else {
            PrnFontSet_Api(CHAR24SPACE, CHAR24SPACE, (byte) 0x33);
        }
        mPrint.setBoldText(true);
    }

    /**
     * PrnZoom_Api, PrnLessen_Api and PrnCut_Api are empty.
     */
    public static void PrnZoom_Api(boolean isZoom) {

    }

    public static void PrnLessen_Api(boolean isLessen) {

    }

    public static void PrnCut_Api() {

    }

    /**
     * Returns 0xEE for null and 1 when ByteUtils.strlen of the CommonConvert.StringToBytes form
     * exceeds 800. The software path hands the whole string to the renderer with gAlain and
     * gNewLine and returns the renderer's result.
     */
    public static int PrnStr_Api(String strIn) {
        Log.WriteApiLog.i(TAG, "PrnStr_Api strIn：" + strIn);
        if (strIn == null) {
            return 0xEE;
        }
        if (ByteUtils.strlen(CommonConvert.StringToBytes(strIn)) > 800) {
            return 1;
        }
        if (!m_usedriverPrint) {
            PrnStrToImage.getInstance().setAlignType(gAlain);
            int ret = PrnStrToImage.getInstance().prnAddStr(strIn, gNewLine);
            Log.WriteApiLog.i(TAG, "PrnStr_Api Soft：" + ret);
            return ret;
        } else {
            // Driver path: tabs and carriage returns become spaces, and the text is then sent as
            // one newline-separated piece per addText call.
            String rest = strIn.replaceAll("\t", " ").replaceAll("\r", " ");
            int index;
            while (true) {
                try {
                    // An empty rest after a trailing newline ends the loop with 0; for example,
                    // "A", newline, "B", newline sends A, then B, then returns here.
                    if (rest == null || rest.length() == 0)
                        return 0;
                    index = rest.indexOf("\n");
                    String src = "";
                    if (index == -1) {
                        src = rest;
                    } else {
                        src = rest.substring(0, index);
                        rest = rest.substring(index + 1, rest.length());
                        if (src == null || src.length() == 0) {
                            // An empty piece between two newlines is sent as a newline character,
                            // so it still reaches the driver as text.
                            src = "\n";
                        }
                    }
                    Bundle ApiParam = new Bundle();
                    // When the remaining text starts with a dash and is exactly 34 characters
                    // long, both gPrintParam sizes become 18, and they stay 18 for later calls.
                    if (rest.indexOf("-") == 0 && rest.length() == 34) {
                        gPrintParam.CFont = 18;
                        gPrintParam.Ascii = 18;
                    }
                    List<Intchar> data = new ArrayList<>();
                    // The size depends only on the first character: a code above 256 takes CFont,
                    // anything else takes Ascii.
                    data.add(src.charAt(0) > 256 ? new Intchar(src, gPrintParam.CFont) : new Intchar(src, gPrintParam.Ascii));
                    ApiParam.putInt("align", gAlain);
                    ApiParam.putBoolean("bold", isBolds);
                    //左缩进
                    ApiParam.putInt("offset", gPrnLeftInside);
                    //设置倾斜量
                    ApiParam.putFloat("textskewx", gItalicFloat);
                    // Unlike printAddText_Api, the line space is doubled on every model.
                    ApiParam.putInt("line_space", gPrintUserSet.ucLineSpace * 2);
                    ApiParam.putInt("spacenum", 1);
                    // Only the last piece, the text after the final newline or a text with no
                    // newline, carries the newline flag; text that ends in a newline sends none.
                    if (index == -1) {
                        //换行标志
                        ApiParam.putBoolean("newline", true);
                    }
                    ApiParam.putBoolean("invert", gInvert);
                    if (gPrintUserSet.AscDoubleX == 2 || gPrintUserSet.CFontDoubleX == 2) {
                        ApiParam.putFloat("textsclaex", 1.5f);
                    } else {
                        ApiParam.putFloat("textsclaex", 1f);
                    }
                    if (gPrintUserSet.AscDoubleY == 2 || gPrintUserSet.CFontDoubleY == 2) {
                        ApiParam.putFloat("textsclaey", 2.0f);
                    } else {
                        ApiParam.putFloat("textsclaey", 1.0f);
                    }
                    ApiParam.putFloat("letter_space", (float) gPrintUserSet.ucCharSpace / gPrintParam.Ascii);

                    Log.WriteApiLog.i(TAG, "PrnStr_Api put：" + data.size());
                    mPrint.addText(ApiParam, data);
                } catch (Exception e) {
                    // An exception ends the loop and returns 1.
                    e.printStackTrace();
                    return 1;
                }
                // A piece found without a newline was the last one.
                if (index == -1) {
                    break;
                }
                if (rest == null) {
                    break;
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0x09 when the driver reports a buffer size of 0 or less, otherwise 0.
     */
    public static int PrnCheckPrnData_Api() {
        Log.WriteApiLog.i(TAG, "PrnCheckPrnData_Api");
        int buffLen = 0;
        buffLen = mPrint.check_buffer_size();
        if (buffLen <= 0)
            return 0x09;
        return 0;
    }

    /**
     * Runs begin() and maps the outcome to a small code. For the two bank values tested here, a
     * begin result of 1 gives 0. For other banks the status word decides: a low byte of 0 gives
     * 0x02, and a third byte of 100 or 4 gives 0; for example, status 0x00640001 gives 0.
     */
    public static int PrnStart_Api() {
        int ret;
        printFlag = 1;
        ret = mPrint.begin();
        Log.WriteApiLog.i("PrnApi", "mPrint.begin ret = " + ret);
        printFlag = 0;

        if (bank.equals("ccb") || bank.equals("hzbank")) {
            if (ret == 1) {
                return 0x0;
            }
        } else {
            int state = mPrint.getStatus();
            Log.WriteApiLog.i("PrnApi", "mPrint.getStatus ret = " + state);
            int status = state & 0xFF;
            Log.WriteApiLog.i("PrnApi", "byte0=" + status);
            Log.WriteApiLog.i("PrnApi", "Printer.NO_PAPER=0");
            if (status == PRINTER_NO_PAPER) {
                return 0x02; // 无纸
            } else {
                Log.WriteApiLog.i("PrnApi", "has paper");
            }

            ret = (state >> 16) & 0xFF;
            Log.WriteApiLog.i("PrnApi", "has paper" + ret);
            if (ret == PRINTER_ERROR_OK || ret == 4) {
                return 0x00;
            }
        }

        // For other banks ret now holds the third status byte, which lies in 0..255, so the
        // negative cases can only match a begin result.
        switch (ret) {
            case -508:
                return 0x07;
            case -504:
                return 0x00;
            case 0:
                return 0x02;
            case 128:
                return 0x00;
            case 2:
                return 0x03;
            case 3:
                return 0x01;
            default:
                return 0x08;
        }
    }

    /**
     * Raw driver status word, with no decoding and no open check.
     */
    public static int GetPrintState() {
        return mPrint.getStatus();
    }

    /**
     * buf must be non-empty with a non-zero first byte, otherwise the result is 1. Modes 1 and 9
     * read buf as a file path and decode that file, with 9 inverting. Modes 0 and 8 read packed
     * dots, with 8 inverting. Any other mode returns 1.
     */
    public static int PrnLogo_Api(byte[] buf, int ArorFnFlag) {
        Log.WriteApiLog.i(TAG, "PrnLogo_Api ArorFnFlag=" + ArorFnFlag);
        if (buf == null || buf.length == 0 || buf[0] == 0) {
            return 1;
        }
        Bitmap bmp = null;
        int revert;
        if (ArorFnFlag == 1 || ArorFnFlag == 9) {// 图片文件路径
            try {
                // The path is decoded with the platform default charset.
                String str = new String(buf);
                File f = new File(str);
                if (!f.exists()) {
                    return 1;
                }
                bmp = BitmapFactory.decodeFile(str);
                if (bmp == null) {
                    return 1;
                }
                revert = ArorFnFlag == 9 ? 1 : 0;
            } catch (Exception e) {
                return 1;
            }
        } else if (ArorFnFlag == 0 || ArorFnFlag == 8) {// 点阵数据：宽(字节)、高、像素
            try {

                boolean rever = ArorFnFlag == 8 ? true : false;

                // buf[0] is the row width in bytes, buf[1] the height, and the rows follow. For
                // width 2 and height 3 the bitmap is 16 by 3 dots, and row i, byte j sits at index
                // i*2+2+j; a buffer shorter than 2+width*height throws and returns 1.
                int wh = C.u8(buf[0]);
                int hi = C.u8(buf[1]);

                bmp = Bitmap.createBitmap(wh * 8, hi, Bitmap.Config.ALPHA_8);
                Canvas canvas = new Canvas(bmp);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(false);

                for (int i = 0; i < hi; i++) {
                    for (int j = 0; j < wh; j++) {
                        byte tempture = buf[i * wh + 2 + j];
                        for (int k = 0; k < 8; k++) {
                            // The most significant bit is the leftmost dot: bit k maps to x =
                            // j*8+k.
                            if ((((tempture >> (7 - k)) & 0x01)) != 0) {
                                canvas.drawPoint(j * 8 + k, i, paint);
                            }
                        }
                    }
                }
                revert = rever ? 1 : 0;
            } catch (Exception e) {
                return 1;
            }
        } else {
            return 1;
        }
        return PrnLogo_Api(bmp, revert);
    }

    /**
     * Holds the last bitmap sent by PrnLogo_Api.
     */
    public static Bitmap mBitmap;

    /**
     * Sends the bitmap's raw pixel bytes to the driver at the current left indent; for ALPHA_8
     * that is one byte per pixel. Always returns 0.
     */
    private static int PrnLogo(Bitmap bitmap) {
        Bundle ApiParam = new Bundle();
        ApiParam.putInt("height", bitmap.getHeight());
        ApiParam.putInt("width", bitmap.getWidth());

        //左缩进
        ApiParam.putInt("offset", gPrnLeftInside);

        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] buf = buffer.array();
        mPrint.addImage(ApiParam, buf);
        return 0;
    }


    /**
     * Uses the current invert flag as the revert value.
     */
    public static int PrnLogo_Api(Bitmap bitmap) {
        Log.WriteApiLog.i(TAG, "PrnLogo_Api2");
        return PrnLogo_Api(bitmap, (gInvert ? 1 : 0));
    }

    /**
     * An ALPHA_8 bitmap without revert goes out unchanged. Otherwise the pixels become bytes,
     * copied from ALPHA_8 or produced by GpUtils.bitmapToBWPix, and revert turns each zero into 1
     * and every other value into 0. The bytes are then loaded into a new ALPHA_8 bitmap of the
     * same size, which needs at least width times height bytes.
     */
    public static int PrnLogo_Api(Bitmap bitmap, int revert) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        bitmap.setDensity(320);
        byte[] bmpdata;

        if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
            if (revert == 0) {
                android.util.Log.d(TAG, "ALPHA_8");
                mBitmap = bitmap;
                PrnLogo(mBitmap);
                return 0;
            } else {
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(buffer);
                bmpdata = buffer.array();
            }

        } else {
            bmpdata = GpUtils.bitmapToBWPix(bitmap);
        }

        if (revert != 0) {
            for (int i = 0; i < bmpdata.length; i++) {
                bmpdata[i] = (byte) (bmpdata[i] == 0 ? 1 : 0);
            }
        }

        Bitmap mbitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ALPHA_8);
        mbitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bmpdata));

        mBitmap = mbitmap;
        PrnLogo(mBitmap);
        return 0;
    }


    /**
     * Accepts -20 to 30 and returns 1 for anything else, a different range from printSetGray_Api's
     * level table.
     */
    public static int PrnSetGray_Api(int gray) {
        Log.WriteApiLog.i(TAG, "PrnSetGray_Api Gray=" + gray);
        if (gray > 30 || gray < -20) {
            return 1;
        }
        mPrint.setGray(gray, false);
        return 0;
    }

    /**
     * Returns 0 when SystemApiBY accepts the quality, otherwise -1.
     */
    public static int PrnSetQuality_Api(int quality) {
        Log.WriteApiLog.i(TAG, "PrnSetQuality_Api quality=" + quality);
        boolean ret = SystemApiBY.setprintuality(quality);
        if (ret)
            return 0;
        return -1;
    }


    /**
     * Encoding 3 selects UTF-8 and 4 selects GBK in CommonConvert; other values, and lang, change
     * nothing.
     */
    public static void SetLang_Api(int lang, int encoding) {
        Log.WriteApiLog.i(TAG, "SetLang_Api encodeType=" + encoding);
        if (3 == encoding) {         //utf8
            CommonConvert.setEncoding("UTF-8");
        } else if (4 == encoding) {
            CommonConvert.setEncoding("GBK");
        }
    }

    /**
     * Always 0, whatever SetLang_Api received.
     */
    public static int GetLang_Api() {
        return 0;
    }

    /**
     * Kind 8 switches to driver text with driver font C 15 and returns at once. boldFlag 0, 1 and
     * 2 give normal, bold and italic, and other values stay normal. On the driver path, kinds
     * outside 0..7 use driver font 9 with normal style; kinds 0, 1, 2, 3 and 5 map to 5, 6, 7, 8
     * and 15, and kinds 4, 6 and 7 get 9. On the software path, kinds 0..7 pick a renderer
     * typeface and other kinds return 1.
     */
    public static int PrnSetFont_Api(int fontKind, int boldFlag) {
        Log.WriteApiLog.i(TAG, "PrnSetFont_Api font=" + fontKind + "; style=" + boldFlag);
        if (fontKind == 8) {
            mPrint.setFontC(15, 0);
            m_usedriverPrint = true;
            return 0;
        }
        String fontPath;
        if (fontKind >= 0 && fontKind <= 7) {
            fontPath = null;
        } else {
            fontPath = "Wenquanyizhenghei_1";
        }

        int style = Typeface.NORMAL;

        if (boldFlag == 0) {
            style = Typeface.NORMAL;
        } else if (boldFlag == 1) {
            style = Typeface.BOLD;
        } else if (boldFlag == 2) {
            style = Typeface.ITALIC;
        }

        if (m_usedriverPrint) {
            if (fontPath != null && fontPath.equals("Wenquanyizhenghei_1")) {
                mPrint.setFont(9, 0);
            } else {
                int font = 9;
                switch (fontKind) {
                    case 0:
                        font = 5;
                        break;
                    case 1:
                        font = 6;
                        break;
                    case 2:
                        font = 7;
                        break;
                    case 3:
                        font = 8;
                        break;
                    case 5:
                        font = 15;
                        break;
                    default:
                        break;
                }
                mPrint.setFont(font, style);
            }
        } else {
            Typeface typeFace = null;
            switch (fontKind) {
                case 0:
                    typeFace = Typeface.create("Han-Serif-CN-Bold", style);
                    break;
                case 1:
                    typeFace = Typeface.create("Sim-song", style);
                    break;
                case 2:
                    typeFace = Typeface.create("Sim-Fangsong", style);
                    break;
                case 3:
                    typeFace = Typeface.create("Sim-Kaiti", style);
                    break;
                case 4:
                    typeFace = Typeface.create("Wenquanyizhenghei_1", style);
                    break;
                case 5:
                    typeFace = Typeface.create(Typeface.MONOSPACE, style);
                    break;
                case 6:
                    typeFace = Typeface.create(Typeface.SANS_SERIF, style);
                    break;
                case 7:
                    typeFace = Typeface.create(Typeface.SERIF, style);
                    break;
                default:
                    return 1;
            }
            if (typeFace != null)
                PrnStrToImage.getInstance().setTypeface(typeFace);
        }

        return 0;
    }

    /**
     * type is not used. When closed, this replaces the driver handle, opens it without checking
     * the result and resets the alignment cache. It always returns 0 and does not create the
     * parameter objects.
     */
    public static int PrnOpen_Api(String type, Context context) {
        Log.WriteApiLog.i(TAG, "PrnOpen_Api openFlag=" + openFlag);
        if (openFlag == 0) {
            mPrint = PosManager.create().printer(context);
            mPrint.open();
            Align = 0;
            openFlag = 1;
        }
        return 0;
    }

    /**
     * Does nothing when already closed.
     */
    public static void PrnClose_Api() {
        Log.WriteApiLog.i(TAG, "PrnClose_Api openFlag=" + openFlag);
        if (openFlag == 0)
            return;
        mPrint.close();
        openFlag = 0;
    }

    /**
     * buf must not be null because its length is logged first. A buffer of only zero bytes returns
     * 2; otherwise it is decoded by CommonConvert and printed as text.
     */
    public static int PrnStr_Api(byte[] buf) {
        Log.WriteApiLog.i(TAG, "PrnStr_Api buf.length=" + buf.length);
        byte[] memset = new byte[buf.length];
        ByteUtils.memset(memset, 0x00, buf.length);

        if (ByteUtils.memcmp(buf, memset, buf.length) == 0) {
            return 2;
        }
        return PrnStr_Api(CommonConvert.BytesToString(buf));
    }


    /**
     * The driver path hands the path to the driver and returns 0. The software path loads the
     * typeface through the cache and returns 1 when loading fails.
     */
    public static int setFontName_Api(String fontPath) {
        Log.WriteApiLog.i(TAG, "setFontName_Api fontPath=" + fontPath);
        if (m_usedriverPrint) {
            mPrint.setFontFromFile(fontPath);
            return 0;
        }

        Typeface tf = null;
        try
        {
            tf = getTypeface(fontPath);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            return 1;
        }

        if(tf == null) {
            return 1;
        }

        PrnStrToImage.getInstance().setTypeface(tf);
        return 0;
    }

    /**
     * Loads each typeface file once per path, under a lock on the cache. A failed load is logged
     * and returns null without caching, so the next call for that path tries again.
     */
    public static Typeface getTypeface(String assetPath)
    {
        synchronized (TYPEFACE_CACHE)
        {
            if (!TYPEFACE_CACHE.containsKey(assetPath))
            {
                try
                {
                    Typeface t = Typeface.createFromFile(assetPath);
                    TYPEFACE_CACHE.put(assetPath, t);
                }
                catch (Exception exc)
                {
                    Log.WriteApiLog.e("Typeface", "Could not get typeface '" + assetPath
                            + "' because " + exc.getMessage());
                    return null;
                }
            }

            return TYPEFACE_CACHE.get(assetPath);
        }
    }

    /**
     * Keyed by file path; entries are never removed.
     */
    private final static SimpleArrayMap<String, Typeface> TYPEFACE_CACHE = new SimpleArrayMap<String, Typeface>();

    public static native int PrintPack_Api(byte[] data, byte[] src, int srcLen);


    /**
     * Adds lineCount empty text entries, each with lineSpace as its size and an empty Bundle; a
     * zero or negative count adds nothing.
     */
    public static void PrnAddFeedLineEx(int lineCount,int lineSpace){
        for (int i = 0; i <lineCount ; i++) {
            List<Intchar> datas = new ArrayList<>();
            datas.add(new Intchar("",lineSpace));
            mPrint.addText(new Bundle(), datas);
        }
    }

    /**
     * Reflects only openFlag and does not query the driver.
     */
    public static boolean isPrinterOpen_Api(){
        return openFlag != 0;
    }
}
