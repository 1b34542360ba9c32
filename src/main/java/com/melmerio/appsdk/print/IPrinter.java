/*
 * Declares the printer contract: opening and closing the device, setting language and fonts,
 * buffering text, logos, barcodes, QR codes and images, starting a print and reading status. It
 * also holds integer constants for status and error codes, text encodings, languages and
 * dot-matrix font heights, plus a nested set of string keys for module details.
 */
package com.melmerio.appsdk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

public interface IPrinter {
	public int PrnCheckPrnData_Api() ;
	public void SetLang_Api(int language,int Encoding) ;
	public int GetLang_Api() ;
	public int PrnOpen_Api(String cp,Context context);
	public void PrnClose_Api() ;
	public void PrnFontSet_Api(int ASCWidth,int ASCHeight, int FontStyle);
	public void PrnClrBuff_Api();
	public int PrnSetFont_Api(int iAscFont,int iFontSize);
	public int PrnStr_Api(String str);
	public int PrnStatus_Api();
	public int PrnStep_Api(int step) ;
	public void PrnCut_Api();
	public int PrnStart_Api();
	@Deprecated
	public void PrnSpeedSet_Api(int speed);
	public void PrnHTSet_Api(int h);
	public int setFontName_Api(String fontName);
	public void printSetAlign_Api(int align);
	public void PrnLeftIndSet_Api(short LeftInd);
	public void PrnLineSpaceSet_Api(short LineSpace,int chcharSpace);
	public int printPaperFeed_Api(int i);
	public int printEnd_Api();
	public void printFeedLine_Api(int line);
	public int printGetTextSize_Api();
	public int printSetTextSize_Api(int requestedSize);
	public int PrnStr_Api(byte[] string);
	public int PrnLogo_Api(byte[] data, int standard);
	public int PrnLogo_Api(Bitmap bmap);
	public void printSetBlodText_Api(boolean blod);
	public void printSetItalic_Api(float skew);
	public void printSetLineThrough_Api(boolean lineThrough);
	public void printSetInvert_Api(boolean invert);
	public void printAddText_Api(int x,int y, String text);
	public int printQueryStatus_Api();
	public void printStartPrint_Api();
	public int PrnSetGray_Api(int iGrayVal);
	public void printAddBarCode_Api(int x, int y,int Width, boolean HRI, String string);
	public void printAddBarCode_Api(int x, int y,int Width, boolean HRI, String string, String format);
	public void printAddImage_Api(int x, int y, int width, byte[] image);
	public void printAddQrCode_Api(int x,int y,String string);
	public void PrnSetParams_Api(Bundle bundle);
	public Bundle PrnGetParams_Api();
	public Bundle PrnGetModuleInfo_Api();
	public int PrnSelectModule_Api(Bundle bundle);
	public void PrnReleaseModule_Api();
	public void printSetGray_Api(int param);
	public void setContext(Context context);
	public int GetPrintState();
	/**
	 * Status values as small non-negative numbers. PRINT_NORMAL and PRINT_PRINTING share the
	 * values 0 and 1 with PRINTER_NO_PAPER and PRINTER_HAS_PAPER below, so what a returned number
	 * means depends on which call produced it.
	 */
	public static int PRINTER_ERROR_OK		= 100;
	public static int PRINT_NORMAL			= 0;
	public static int PRINT_PRINTING		= 1;
	public static int PRINT_NOPAPE			= 2;
	public static int PRINT_TOHOT			= 3;
	public static int PRINT_OHTER			= 4;

	/**
	 * Encoding codes meant as the second argument of SetLang_Api; ImagePrint.SetLang_Api stores
	 * only the language and ignores this value.
	 */
	public final static int ENCODING_UTF8=3;
	public final static int ENCODING_GBK=4;

	/**
	 * Failures are negative, except PRINTER_ERROR_BUF, which is the positive value 2.
	 */
	public static final int PRINTER_ERROR_BUF				= 2;					// 打印机缓冲溢出 
	public static final int PRINTER_INVALID_PARAM			= (-503);				// 入参错误
	public static final int PRINTER_NOT_OPEN				= (-512);				// Do not open Printer 
	public static final int PRINTER_ERROR_BUSY				= (-510);				// Printer is working
	public static final int PRINTER_HARDWARE_ERR    		= (-504);				// Printer hardware error
	public static final int PRINTER_NO_PAPER			= (0);					// 无纸
	public static final int PRINTER_HAS_PAPER			= (1);					// 有纸
	public static final int PRINTER_WORKON			= (5);					// printing
	public static final int PRINTER_LOWTEMP			=(-507);
	public static final int PRINTER_OVERHEAT				=(-509);
	/**
	 * In ImagePrint, LANG_CH and LANG_ENGLISH render text glyph by glyph onto a line buffer, while
	 * every other value lays out the whole string with StaticLayout.
	 */
	public static final int LANG_CH =0;    
	public static final int LANG_PERSIAN=1;    
	public static final int LANG_ENGLISH=2;    
	public static final int LANG_FRENCH=3;    
	public static final int LANG_RUSSIAN=4;    
	public static final int LANG_SPANISH=5;    
	public static final int LANG_PORTUGUESE=6;        
	/**
	 * Font heights in printer dots; CHAR24SPACE is the size ImagePrint applies in init and in
	 * PrnClrBuff_Api.
	 */
	public static final int CHAR48SPACE = 48; //6*8
	public static final int CHAR32SPACE	= 32;			// 32点阵
	public static final int CHAR24SPACE	= 24;			// 24点阵	
	public static final int CHAR16SPACE	= 16;			// 16点阵 
	public static final int CHAR12SPACE	= 12;			// 12点阵 
	public static final int CHAR8SPACE	= 8;			// 8点阵
	/**
	 * String constants that name module details such as manufacturer, serial number and hardware,
	 * bootloader and firmware versions.
	 */
	interface ModuleInfo {
		String MODULE_BLE_MAC				= "module_ble_mac";
		String MODULE_MANUFACTURER			= "module_manufacturer";
		String MODULE_DEVICE_TYPE			= "module_device_type";
		String MODULE_HW_VERSION			= "module_hw_version";
		String MODULE_BOOTLOADER_VERSION	= "module_bootloader_version";
		String MODULE_FW_VERSION			= "module_fw_version";
		String MODULE_DEVICE_SN				= "module_device_sn";
	}
}
