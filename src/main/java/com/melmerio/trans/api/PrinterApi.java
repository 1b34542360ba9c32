/*
 * Routes printer requests to one of four backend classes. The first choice is the printer module
 * chosen through PrnSelectModule_Api and kept in gPreModuleName. Failing that, the choice falls to
 * the device model string in PosType.model. A selected asd18 or asd18v2 module wins, while in
 * default mode the A90Z model goes to PrinterApiBY and the A90S model to PrinterApiSB. With any
 * other model, most calls do nothing and return a fixed value. Every dispatch reads the shared
 * module name when it is called, so a module has to be selected before opening and printing for
 * those calls to reach it, and a switch releases the outgoing asd18 or asd18v2 backend first.
 * Language and encoding go to CommonConvert and the PrnStrToImage singleton, not to a backend.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.melmerio.trans.api.constants.PosType;
import com.melmerio.utils.CommonConvert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class PrinterApi 
{
	/**
	 * Values read by SetLang_Api as nEncoding: 3 sets CommonConvert to UTF-8 and 4 sets it to GBK.
	 * Any other value leaves the current encoding as it was.
	 */
	public static final int ENCODING_UTF8 = 3;
	public static final int ENCODING_GBK = 4;
	
	/**
	 * Language codes that SetLang_Api passes unchanged to PrnStrToImage; nothing in this class
	 * checks their range.
	 */
	public static final int LANG_CH 		= 0;
	public static final int LANG_ARAB 	= 1;
	/**
	 * Shares the value 1 with LANG_ARAB, so SetLang_Api forwards the same code for both and
	 * GetLang_Api cannot tell them apart.
	 */
	public static final int LANG_PERSIAN = 1;
	public static final int LANG_ENGLISH = 2;
	public static final int LANG_FRENCH  = 3;
	public static final int LANG_RUSSIAN	= 4;
	public static final int LANG_SPANISH	= 5;
	public static final int LANG_PORTUGUESE	= 6;

    /**
     * Names compared by PrnSelectModule_Api and by every dispatcher with contentEquals, so
     * matching is exact and case-sensitive: "ASD18" counts as an unknown name. In "default" mode
     * no add-on module is used and calls fall through to the model checks.
     */
    public final static String MODULE_NAME_DEFAULT = "default";
    public final static String MODULE_NAME_ASD18 = "asd18";
    public final static String MODULE_NAME_ASD18V2 = "asd18v2";

	    /**
	     * String key constants grouped in an interface; no method in this class reads or writes
	     * them.
	     */
	    public interface ModuleInfo {
	        String MODULE_DEVICE_SN = "module_device_sn";
	        String MODULE_BOOTLOADER_VERSION = "module_bootloader_version";
	        String MODULE_DEVICE_TYPE = "module_device_type";
	        String MODULE_FW_VERSION = "module_fw_version";
	        String MODULE_BLE_MAC = "module_ble_mac";
	        String MODULE_HW_VERSION = "module_hw_version";
	    }

		
    public static StringBuffer strSb = new StringBuffer();
    /**
     * With asd18 selected, only PrinterApiASD18 gets the context. Otherwise, on A90Z all three of
     * PrinterApiBY, PrinterApiASD18 and PrinterApiASD18V2 receive it, so both module backends
     * already hold a context if a module is selected later. On A90S only PrinterApiSB gets it,
     * even when asd18v2 is selected.
     */
    public static void setContext(Context context){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.setContext(context);
        }
        else {
            if (PosType.model.equals("A90Z")) {
                PrinterApiBY.setContext(context);
                PrinterApiASD18.setContext(context);
                PrinterApiASD18V2.setContext(context);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.setContext(context);
            }
        }
    }

    /**
     * Frees only the asd18 or asd18v2 backend named by gPreModuleName; in default mode nothing is
     * released. releasePreModule calls this while gPreModuleName still holds the outgoing module,
     * which is why PrnSelectModule_Api stores the new name only afterwards.
     */
    public static void PrnReleaseModule_Api(){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnReleaseModule_Api();
        }
        else if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
            Log.d("Printer", "PrnReleaseModule_Api");
            PrinterApiASD18V2.PrnReleaseModule_Api();
        }
    }
	/**
	 * Only the asd18 and A90Z branches return a backend result. The asd18v2 branch, the A90S
	 * branch (which closes the printer through PrinterApiSB.PrnClose_Api) and an unknown model all
	 * end at -1.
	 */
	public static int printEnd_Api(){
	    if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.printEnd_Api();
        }
        else {
	        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printEnd_Api();
            } else if(PosType.model.equals("A90Z"))
			    return PrinterApiBY.printEnd_Api();
			else if (PosType.model.equals("A90S")) {
				PrinterApiSB.PrnClose_Api();
			}
        }
		return -1;
	}

	/**
	 * Always asks PrinterApiBY, whatever module or model is active, so the answer comes from the
	 * A90Z backend even on A90S or with a module selected.
	 */
	public static boolean isPrinterOpen_Api(){
	    return PrinterApiBY.isPrinterOpen_Api();
    }
    /**
     * Every matching branch returns its backend's status code unchanged; -1 means neither a module
     * nor a known model matched.
     */
    public static int printQueryStatus_Api() {
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.printQueryStatus_Api();
        }
        else if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
            return PrinterApiASD18V2.printQueryStatus_Api();
        }
        else if (PosType.model.equals("A90Z")) {
			return PrinterApiBY.printQueryStatus_Api();
		} 
		else if (PosType.model.equals("A90S")) {
			return PrinterApiSB.printQueryStatus_Api();
		} 
		return -1;
    }

    /**
     * Only the asd18 and A90Z results are returned. The asd18v2 branch, A90S (which has no call
     * here) and unknown models all yield -1.
     */
    public static int printPaperFeed_Api(int unit) {
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.printPaperFeed_Api(unit);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printPaperFeed_Api(unit);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.printPaperFeed_Api(unit);
            } else if (PosType.model.equals("A90S")) {
            }
        }
        return -1;
    }

    /**
     * Same return pattern as printPaperFeed_Api: a backend result only for asd18 and A90Z, -1
     * elsewhere. On A90S the size is not applied at all.
     */
    public static int printSetTextSize_Api(int ptr) {
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.printSetTextSize_Api(ptr);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printSetTextSize_Api(ptr);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.printSetTextSize_Api(ptr);
            } else if (PosType.model.equals("A90S")) {
            }
        }
        return -1;
    }

    /**
     * Unlike several neighbouring setters, this one reaches all four backends.
     */
    public static void printSetBlodText_Api(boolean blod){
        if (gPreModuleName.contentEquals(MODULE_NAME_ASD18)) {
            PrinterApiASD18.printSetBlodText_Api(blod);
        } else if (gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)) {
            PrinterApiASD18V2.printSetBlodText_Api(blod);
        } else if (PosType.model.equals("A90Z")) {
            PrinterApiBY.printSetBlodText_Api(blod);
        } else if (PosType.model.equals("A90S")) {
            PrinterApiSB.printSetBlodText_Api(blod);
        }
    }
    /**
     * Returns -1 only when no module or known model applies.
     */
    public static int printGetTextSize_Api() {
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.printGetTextSize_Api();
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.printGetTextSize_Api();
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.printGetTextSize_Api();
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.printGetTextSize_Api();
            }
        }
        return -1;
    }

    /**
     * The A90S branch is empty, so on that model the strike-through flag has no effect.
     */
    public static void printSetLineThrough_Api(boolean flag) {
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printSetLineThrough_Api(flag);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printSetLineThrough_Api(flag);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printSetLineThrough_Api(flag);
            } else if (PosType.model.equals("A90S")) {
            }
        }
    }

    /**
     * The float value is forwarded untouched, and unlike strike-through, A90S does receive it.
     */
    public static void printSetItalic_Api(float ptr) {
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printSetItalic_Api(ptr);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printSetItalic_Api(ptr);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printSetItalic_Api(ptr);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.printSetItalic_Api(ptr);
            }
        }
    }

    /**
     * The alignment code passes through without translation, so its valid values are whatever the
     * chosen backend accepts.
     */
    public static void printSetAlign_Api(int align){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printSetAlign_Api(align);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printSetAlign_Api(align);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printSetAlign_Api(align);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.printSetAlign_Api(align);
            }
        }
    }

    /**
     * On A90S the call goes to PrinterApiSB.PrnSetGray_Api. PrnSetGray_Api in this class routes
     * the same four ways but also returns the backend result.
     */
    public static void  printSetGray_Api(int level){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printSetGray_Api(level);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printSetGray_Api(level);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printSetGray_Api(level);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnSetGray_Api(level);
            }
        }
    }

    /**
     * Inverse printing reaches asd18, asd18v2 and A90Z only; on A90S the flag is dropped.
     */
    public static void  printSetInvert_Api(boolean flag){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printSetInvert_Api(flag);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printSetInvert_Api(flag);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printSetInvert_Api(flag);
            } else if (PosType.model.equals("A90S")) {
            }
        }
    }

	/**
	 * The Bundle reaches asd18, asd18v2 or A90Z. PrinterApiSB receives a Bundle only through
	 * setPrintBundle.
	 */
	public static void PrnSetParams_Api(Bundle params){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnSetParams_Api(params);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.PrnSetParams_Api(params);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.PrnSetParams_Api(params);
            } else if (PosType.model.equals("A90S")) {
            }
        }
    }

	//打印文本，XPos打印起始x坐标，YPos起始打印y坐标
	public static void printAddText_Api(int XPos, int YPos, String text){
        // Coordinates and text pass through as given; all four backends have a text call.
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printAddText_Api(XPos, YPos, text);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printAddText_Api(XPos, YPos, text);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printAddText_Api(XPos, YPos, text);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.printAddText_Api(XPos, YPos, text);
            }
        }
    }
	//打印条形码
	public static void printAddBarCode_Api(int XPos, int YPos, int width, boolean Text_print, String text, String BarCode_string){
        // Overload with a separate caption string. A90S gets no call for it, unlike the
        // five-argument overload below.
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printAddBarCode_Api(XPos, YPos, width, Text_print, text, BarCode_string);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printAddBarCode_Api(XPos, YPos, width, Text_print, text, BarCode_string);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printAddBarCode_Api(XPos, YPos, width, Text_print, text, BarCode_string);
            } else if (PosType.model.equals("A90S")) {
            }
        }
    }
	//打印条形码
	public static void printAddBarCodes_Api(int align, int height, boolean Text_print, String strText, String strBarCode, int stype){
        // Checks only the model, not the module, so on A90Z it reaches PrinterApiBY even while
        // asd18 or asd18v2 is selected. Other models do nothing.
        if(PosType.model.equals("A90Z")){
            PrinterApiBY.printAddBarCodes_Api(align, height, Text_print, strText, strBarCode, stype);
        }
    }
	 //十二 补充加条码参数//
	public static void printAddBarCode_Api(int XPos, int YPos, int width, boolean Text_print, String BarCode_string) {
        // Overload without the caption text; unlike the six-argument one, it also reaches A90S.
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printAddBarCode_Api(XPos, YPos, width, Text_print, BarCode_string);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printAddBarCode_Api(XPos, YPos, width, Text_print, BarCode_string);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printAddBarCode_Api(XPos, YPos, width, Text_print, BarCode_string);
            } else if (PosType.model.equals("A90S")) {
                 PrinterApiSB.printAddBarCode_Api(XPos, YPos, width, Text_print, BarCode_string);
            }
        }
    }
    //十二 补充加条码参数//
    public static void printAddBarCode_Api(int XPos, int YPos, int width, String barcode) {
        // Shortest barcode overload: position, width and the data string, routed to all four
        // backends.
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printAddBarCode_Api(XPos, YPos, width, barcode);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printAddBarCode_Api(XPos, YPos, width, barcode);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printAddBarCode_Api(XPos, YPos, width, barcode);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.printAddBarCode_Api(XPos, YPos, width, barcode);
            }
        }
    }

	//打印QR
	public static void printAddQrCode_Api(int XPos, int YPos, String text){
        // The QR content travels as the text argument to whichever of the four backends applies.
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printAddQrCode_Api(XPos, YPos, text);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printAddQrCode_Api(XPos, YPos, text);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printAddQrCode_Api(XPos, YPos, text);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.printAddQrCode_Api(XPos, YPos, text);
            }
        }
    }
    
    //打印QR
	public static void printAddQrCodes_Api(int align, String text, int size){
        // Like printAddBarCodes_Api, it checks only the model, so a selected module is bypassed on
        // A90Z and other models do nothing.
        if(PosType.model.equals("A90Z")){
            PrinterApiBY.printAddQrCodes_Api(align, text, size);
        }
    }
	//打印图像，XPos图像打印起始x坐标，YPos打印起始y坐标，with打印图像的宽度，data为图片点阵数据
	public static void printAddImage_Api(int XPos, int YPos, int width, byte[] data){

        // The dot-matrix array is handed to asd18, asd18v2 or A90Z; on A90S the image is dropped.
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printAddImage_Api(XPos, YPos, width, data);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printAddImage_Api(XPos, YPos, width, data);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printAddImage_Api(XPos, YPos, width, data);
            } else if (PosType.model.equals("A90S")) {
            }
        }
    }

	/**
	 * The line count goes unchanged to all four backends.
	 */
	public static void printFeedLine_Api(int linecount){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printFeedLine_Api(linecount);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printFeedLine_Api(linecount);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printFeedLine_Api(linecount);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.printFeedLine_Api(linecount);
            }
        }
    }
	/**
	 * On A90S this calls PrinterApiSB.PrnStart_Api, the same call PrnStart_Api makes, but here the
	 * result is discarded.
	 */
	public static void printStartPrint_Api()
    {
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.printStartPrint_Api();
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.printStartPrint_Api();
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.printStartPrint_Api();
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnStart_Api();
            }
        }
    }

    /**
     * From this method on, the int dispatchers return 1 when nothing matches, while the print*
     * queries above return -1. Each caller has to check against the sentinel of the specific
     * method it called.
     */
    public static int PrnStep_Api(int setp){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnStep_Api(setp);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnStep_Api(setp);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnStep_Api(setp);
            } else if (PosType.model.equals("A90S")) {
                // The cast to short wraps values outside -32768..32767: for example 40000 becomes
                // 40000 - 65536 = -25536 before PrinterApiSB sees it.
                return PrinterApiSB.PrnStep_Api((short) setp);
            }
        }
        return 1;
    }

    /**
     * The context goes to asd18, asd18v2 and A90Z; A90S ignores it and uses its no-argument status
     * call.
     */
    public static int PrnStatus_Api(Context app){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnStatus_Api(app);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnStatus_Api(app);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnStatus_Api(app);
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.PrnStatus_Api();
            }
        }
        return 1;
    }

    /**
     * Context-free form of the method above: same routing and the same fall-through value of 1.
     */
    public static int PrnStatus_Api(){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnStatus_Api();
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnStatus_Api();
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnStatus_Api();
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.PrnStatus_Api();
            }
        }
        return 1;
    }

    /**
     * Routed to all four backends; nothing is returned, so the caller gets no result back.
     */
    public static void PrnClrBuff_Api(){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnClrBuff_Api();
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.PrnClrBuff_Api();
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.PrnClrBuff_Api();
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnClrBuff_Api();
            }
        }
    }

    /**
     * The short indent value reaches all four backends unchanged.
     */
    public static void PrnLeftIndSet_Api(short leftIndent){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnLeftIndSet_Api(leftIndent);
        }
        else{
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.PrnLeftIndSet_Api(leftIndent);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.PrnLeftIndSet_Api(leftIndent);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnLeftIndSet_Api(leftIndent);
            }
        }
    }
	
	/**
	 * dir and space pass straight through; their meaning and valid ranges come from the chosen
	 * backend.
	 */
	public static void PrnLineSpaceSet_Api(short dir, int space){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnLineSpaceSet_Api(dir, space);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.PrnLineSpaceSet_Api(dir, space);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.PrnLineSpaceSet_Api(dir, space);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnLineSpaceSet_Api(dir, space);
            }
        }
    }
	
	/**
	 * The speed level reaches all four backends unchanged.
	 */
	public static void PrnSpeedSet_Api(int level){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnSpeedSet_Api(level);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.PrnSpeedSet_Api(level);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.PrnSpeedSet_Api(level);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnSpeedSet_Api(level);
            }
        }
    }
	
	/**
	 * Forwards the three codes as given. This overload has nothing to do with the AssetManager
	 * overload below, which installs a font file and then calls setFontName_Api.
	 */
	public static void PrnFontSet_Api(int fontENCode, int fontCHCode, int rfu){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnFontSet_Api(fontENCode, fontCHCode, rfu);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.PrnFontSet_Api(fontENCode, fontCHCode, rfu);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.PrnFontSet_Api(fontENCode, fontCHCode, rfu);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnFontSet_Api(fontENCode, fontCHCode, rfu);
            }
        }
    }
	
	/**
	 * The integer HTPix value reaches all four backends.
	 */
	public static void PrnHTSet_Api(int HTPix){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnHTSet_Api(HTPix);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.PrnHTSet_Api(HTPix);
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.PrnHTSet_Api(HTPix);
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnHTSet_Api(HTPix);
            }
        }
    }

	public static void PrnHTSet_Api(boolean bHT){
    }
	
	/**
	 * Returns the backend's code, or 1 when nothing matched. The byte[] overload further down
	 * decodes its input and ends up here.
	 */
	public static int PrnStr_Api(String str){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnStr_Api(str);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnStr_Api(str);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnStr_Api(str);
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.PrnStr_Api(str);
            }
        }
        return 1;
    }
	
	public static void PrnCut_Api(){
    }
	
	/**
	 * Always calls PrinterApiBY, whatever module or model is active.
	 */
	public static void PrnAddFeedLineEx(int linecount, int dot){
        PrinterApiBY.PrnAddFeedLineEx(linecount, dot);
    }

	/**
	 * A90S has an empty branch, so it returns 1 just as an unknown model does.
	 */
	public static int PrnCheckPrnData_Api(){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnCheckPrnData_Api();
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnCheckPrnData_Api();
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnCheckPrnData_Api();
            } else if (PosType.model.equals("A90S")) {
            }
        }
        return 1;
    }
	
	public static void PrnZoom_Api(boolean bZoom){
    }
	
	public static void PrnLessen_Api(boolean bLess){
    }
	
	/**
	 * Each matching branch returns its backend's result; 1 when none matched.
	 */
	public static int PrnStart_Api(){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnStart_Api();
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnStart_Api();
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnStart_Api();
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.PrnStart_Api();
            }
        }
        return 1;
    }
	
	/**
	 * Returns the print state of whichever backend applies, or 1 when none matched.
	 */
	public static int GetPrintState(){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.GetPrintState();
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.GetPrintState();
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.GetPrintState();
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.GetPrintState();
            }
        }
        return 1;
    }

	/**
	 * The raw logo bytes and print mode are forwarded to whichever of the four backends applies.
	 */
	public static int PrnLogo_Api(byte[] LogoData, int printmode){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnLogo_Api(LogoData, printmode);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnLogo_Api(LogoData, printmode);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnLogo_Api(LogoData, printmode);
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.PrnLogo_Api(LogoData, printmode);
            }
        }
        return 1;
    }

	/**
	 * The Bitmap reference is forwarded as is; no conversion to dot data happens in this class.
	 */
	public static int PrnLogo_Api(Bitmap BmpLogo){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnLogo_Api(BmpLogo);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnLogo_Api(BmpLogo);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnLogo_Api(BmpLogo);
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.PrnLogo_Api(BmpLogo);
            }
        }
        return 1;
    }

	/**
	 * Same four-way routing as printSetGray_Api, but this form returns the backend result, or 1
	 * when nothing matched.
	 */
	public static int PrnSetGray_Api(int level){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnSetGray_Api(level);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnSetGray_Api(level);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnSetGray_Api(level);
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.PrnSetGray_Api(level);
            }
        }
        return 1;
    }
	
	/**
	 * Checks only the model: A90Z always reaches PrinterApiBY, even with a module selected, and
	 * every other case returns 1.
	 */
	public static int PrnSetQuality_Api(int level){
        if(PosType.model.equals("A90Z")){
            return PrinterApiBY.PrnSetQuality_Api(level);
        }
        return 1;
    }
	
	/**
	 * A90S has an empty branch, so on that model this returns 1 without setting a font.
	 */
	public static int PrnSetFont_Api(int fontSize, int fontPath){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnSetFont_Api(fontSize, fontPath);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnSetFont_Api(fontSize, fontPath);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnSetFont_Api(fontSize, fontPath);
            } else if (PosType.model.equals("A90S")) {
            }
        }
        return 1;
    }
	
	/**
	 * Opening goes to the module backend whenever one is selected, so PrnSelectModule_Api has to
	 * run first for the module to be the one opened. gv and cx pass through untouched.
	 */
	public static int PrnOpen_Api(String gv, Context cx){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            return PrinterApiASD18.PrnOpen_Api(gv, cx);
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                return PrinterApiASD18V2.PrnOpen_Api(gv, cx);
            } else if (PosType.model.equals("A90Z")) {
                return PrinterApiBY.PrnOpen_Api(gv, cx);
            } else if (PosType.model.equals("A90S")) {
                return PrinterApiSB.PrnOpen_Api(gv, cx);
            }
        }
        return 1;
    }
	
	/**
	 * Routes like PrnOpen_Api. Releasing an asd18 or asd18v2 module is a separate call,
	 * PrnReleaseModule_Api.
	 */
	public static void PrnClose_Api(){
        if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
            PrinterApiASD18.PrnClose_Api();
        }
        else {
            if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                PrinterApiASD18V2.PrnClose_Api();
            } else if (PosType.model.equals("A90Z")) {
                PrinterApiBY.PrnClose_Api();
            } else if (PosType.model.equals("A90S")) {
                PrinterApiSB.PrnClose_Api();
            }
        }
    }

        /**
         * Converts the bytes to a String through CommonConvert, then uses the String overload, so
         * dispatch and return values are the same as for PrnStr_Api(String).
         */
        public static int PrnStr_Api(byte[] str)
        {
           String data = CommonConvert.BytesToString(str);
           return PrnStr_Api(data);
        }

       /***********************************************************************************************
       **                                 打印设置字库                                                           
       **函数名称: 	PrnFontSet_Api
       **功能描述: 	打印设置字库
       **入口参数: 	AssetManager assets, 控件资源
       **			fileName 字库路径
       **出口参数: 	无                                        
       ***********************************************************************************************/ 
        public static void PrnFontSet_Api(AssetManager assets, String fileName)
        {
        	InputStream inputStream = null;
        	OutputStream outputStream = null;
        	String strLibName = null;
        	try 
        	{
        		// An empty fileName makes charAt(0) throw StringIndexOutOfBoundsException, and a
        		// null one throws NullPointerException. Neither is an IOException, so both escape
        		// the catch below. A leading slash is removed because asset names are relative:
        		// "/fonts/a.ttf" becomes "fonts/a.ttf".
        		if(fileName.charAt(0) == '/')
        		{
        			fileName = fileName.substring(1, fileName.length());
        		}
        		// Uses the last path segment as the target file name: for "fonts/a.ttf", nIndex is
        		// 5, giving "a.ttf". A name with no '/' is used whole.
        		int nIndex = fileName.lastIndexOf("/");
        		if(nIndex > 0)
        		{
        			strLibName = fileName.substring(nIndex+1, fileName.length());
        		}
        		else 
        		{
        			strLibName = fileName;
        		}
        		
        		// The target directory is "fonts" under Environment.getDataDirectory(). The result
        		// of mkdir is not checked; if the directory is missing, createNewFile below throws
        		// and control goes to the catch.
        		File path = new File(Environment.getDataDirectory(), "fonts" );
                if(!path.exists())
                	path.mkdir();
                // strLibName now holds the full destination path, such as <data dir>/fonts/a.ttf.
                // The catch deletes this path and setFontName_Api receives it.
                strLibName = path.getPath() + File.separator + strLibName;
                File file = new File(strLibName);
                Log.d("printerapi",strLibName);
                // The asset is copied only when the file is absent, so an existing file with that
                // name is reused as it is.
                if(file.exists()==false)
                {
                	file.createNewFile();
	                outputStream = new FileOutputStream(file);
	                inputStream = assets.open(fileName);
	        	    // Copies in 1024-byte chunks until read returns -1. Only nLen bytes of each
	        	    // read are written, so the last, shorter chunk is not padded.
	        	    byte[] buffer = new byte[1024];
	        	    int nLen = -1;
	        	    while (true) 
	        	    { 
	        	      nLen = inputStream.read(buffer);
	        	      if(nLen == -1)
	        	      {
	        	        break;
	        	      }
	        	      outputStream.write(buffer, 0, nLen);
	        	    }
                }
        	  	// Reached after a successful copy or when the file already existed; after an
        	  	// IOException the font is not set.
        	  	setFontName_Api(strLibName);
        	} 
        	catch (IOException e1) 
        	{
        		// Deleting the partly written file matters because the exists check above would
        		// otherwise skip the copy on the next call and pass a truncated file to
        		// setFontName_Api.
        		e1.printStackTrace();
        		if(strLibName != null)
        			new File(strLibName).delete();
            } 
        	finally
        	{
        		 // Both streams are closed in finally on every path, each inside its own try, so a
        		 // failing close of one does not skip the other.
        		 if(inputStream != null)
        		 {
        			 try {
        				 inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
        		 }
        		 if(outputStream != null)
        		 {
        			 try {
        				 outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
         		 }
        	}
            return;       	
        }

       	/***********************************************************************************************
    	**                                 设置字库                                                           
    	**函数名称: 	setFontName_Api
    	**功能描述: 	设置字库                                        
    	**入口参数: 	字库路径
    	**出口参数: 	返回状态                                                
    	***********************************************************************************************/
         public static int setFontName_Api(String fontName)
        {
         	// The font path goes to whichever of the four backends applies; 1 means nothing
         	// matched.
         	if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
                return PrinterApiASD18.setFontName_Api(fontName);
            }
            else {
                if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                    return PrinterApiASD18V2.setFontName_Api(fontName);
                } else if (PosType.model.equals("A90Z")) {
                    return PrinterApiBY.setFontName_Api(fontName);
                } else if (PosType.model.equals("A90S")) {
                    return PrinterApiSB.setFontName_Api(fontName);
                }
            }
         	return 1;
        }
         
         /**
          * Only A90S outside asd18 mode forwards the Bundle, and that includes A90S with asd18v2
          * selected. asd18 mode, A90Z and unknown models return 1 without using the Bundle.
          */
         public static int setPrintBundle(Bundle params)
         {
        	 if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
        		 
             }
             else {
                 if(PosType.model.equals("A90Z")){
                	 
                 } else if (PosType.model.equals("A90S")) {
                     return PrinterApiSB.setPrintBundle(params);
                 }
             }
          	return 1;
         }
         
        /**
         * Skips the release when nothing was selected before (default) or when the same module is
         * requested again. Otherwise PrnReleaseModule_Api frees the outgoing module, which works
         * only because gPreModuleName still names it at this point.
         */
        static void releasePreModule(String currentModule) {
            if (gPreModuleName.contentEquals(MODULE_NAME_DEFAULT)) {
                return;
            }
            if (gPreModuleName.contentEquals(currentModule)) {
                return;
            }
            Log.d("Printer","releasePreModule");
            PrnReleaseModule_Api();
        }
        /**
         * Shared static state read by every dispatching method. It starts as default and is
         * changed only by PrnSelectModule_Api.
         */
        private static String gPreModuleName = MODULE_NAME_DEFAULT;
         /**
          * Returns 0 when a module is selected, 1 for a null name and 2 for a name that is not
          * default, asd18 or asd18v2. gPreModuleName is updated on the 0 paths, and on the 2 path
          * it falls back to default because the previous module has already been released.
          */
         public static int PrnSelectModule_Api(String moduleName, Bundle params) {
            if (moduleName == null) {
                return 1;
            }

            // Example: with asd18 active, selecting "asd18v2" releases asd18, calls
            // PrinterApiASD18V2.PrnSelectModule_Api, then stores "asd18v2". Selecting asd18 again
            // while it is active skips the release but still calls its PrnSelectModule_Api.
            releasePreModule(moduleName);

            if (moduleName.contentEquals(MODULE_NAME_ASD18)) {
                PrinterApiASD18.PrnSelectModule_Api();
            } else if(moduleName.contentEquals(MODULE_NAME_ASD18V2)) {
                PrinterApiASD18V2.PrnSelectModule_Api();
            } else if (moduleName.contentEquals(MODULE_NAME_DEFAULT)) {
                gPreModuleName = moduleName;
                return 0;
            } else {
                gPreModuleName = MODULE_NAME_DEFAULT;
                return 2;
            }
            // The new name is stored only after the backend select call returns, so dispatch
            // switches to the new module from here on.
            gPreModuleName = moduleName;
            return 0;
        }
        public static String[] PrnGetSupportModule_Api() {
            // Builds a new array on each call holding default and asd18; asd18v2 is not listed,
            // although PrnSelectModule_Api accepts it.
            String[] support_model = {MODULE_NAME_DEFAULT, MODULE_NAME_ASD18};
            return support_model;
        }
        public static Bundle PrnGetModuleInfo_Api() {
            // In default mode the caller gets this fresh empty Bundle. For asd18 or asd18v2 it is
            // replaced by the backend's Bundle.
            Bundle bundle = new Bundle();
            if (gPreModuleName.contentEquals(MODULE_NAME_ASD18)) {
               bundle = PrinterApiASD18.PrnGetModuleInfo_Api();
            } else if (gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)) {
               bundle = PrinterApiASD18V2.PrnGetModuleInfo_Api();
            }
            return bundle;
        }

        public static String  getPrinterSN_Api(){
            // Always returns null; no backend is consulted.
            return null;
        }
         
         public static void SetLang_Api(int nLang, int nEncoding){
        	 // The encoding is set whatever the module or model; values other than 3 and 4 keep
        	 // the current CommonConvert encoding.
        	 if(ENCODING_UTF8 == nEncoding){
        		 CommonConvert.setEncoding("UTF-8");
        	 }
        	 else if(ENCODING_GBK == nEncoding){
        		 CommonConvert.setEncoding("GBK");
        	 }
             // The language reaches the PrnStrToImage singleton for asd18, asd18v2 and A90Z. On
             // A90S or an unknown model, only the encoding changes.
             if(gPreModuleName.contentEquals(MODULE_NAME_ASD18)){
                 PrnStrToImage.getInstance().setLanguage(nLang);
            }
            else {
                 if(gPreModuleName.contentEquals(MODULE_NAME_ASD18V2)){
                     PrnStrToImage.getInstance().setLanguage(nLang);
                 } else if (PosType.model.equals("A90Z")){
                	 PrnStrToImage.getInstance().setLanguage(nLang);
                 }
             }
         }
         public static int GetLang_Api(){
        	 // Reads the singleton only when the module is not asd18 and the model is A90Z. In
        	 // asd18 mode the result is 0 even though SetLang_Api did set the singleton, and on
        	 // A90S it is 0 too.
        	 int nLang = 0;
        	 if(gPreModuleName.contentEquals(MODULE_NAME_ASD18))
        	 {
        		 
             }
             else
             {
            	 
                 if(PosType.model.equals("A90Z")){
                	 nLang = PrnStrToImage.getInstance().getLanguage();
                 } 
             }
        	 return nLang;
         }
}
