/*
 * Drives a POS printer through static calls that share one lazily opened printer handle. Text and
 * images take one of two paths. The first adds them straight to the printer's cache, and
 * PrnStart_Api then prints the cache and polls until the job finishes. The second queues Bundles
 * in list through PrnStr_Api(String, boolean), addText and PrnParam, and printText drains that
 * queue one entry at a time, stopping on errors or paper-out and keeping unprinted entries. Most
 * setters do nothing until print_open has succeeded, which PrnStatus_Api, PrnClrBuff_Api or
 * printQueryStatus_Api trigger. A device event listener sets the shared paper and status flags
 * that printText checks.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.ImageTools;
import com.melmerio.utils.Log;
import com.melmerio.utils.QrcodeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PrinterApiSB {
	/**
	 * Assigned only by print_open. PrnFontSet_Api(int), the align setters, GetPrintState and
	 * PrnStart_Api use it without checking openFlag, so they need a successful open first.
	 */
	public static PosPrinter printer = null;
	public static final int LANG_CH = 0;
	public static final int LANG_PERSIAN = 1;
	public static final int LANG_ENGLISH = 2;
	public static final int LANG_FRENCH = 3;
	public static final int LANG_RUSSIAN = 4;
	public static final int LANG_SPANISH = 5;
	public static final int LANG_PORTUGUESE = 6;
	public static final int LANG_WIDTH = 10;
	public static final int ENCODING_UTF8 = 3;
	public static final int ENCODING_GBK = 4;
	private static final int initGray = 5;
	/**
	 * 1 after a successful print_open and 0 after print_close. It makes repeated opens return at
	 * once and guards most setters.
	 */
	private static int openFlag = 0;
	/**
	 * The last device event seen by the listener: PRINT_PRINTING on info, and PRINT_TOHOT,
	 * PRINT_NOPAPE or PRINT_OHTER for error types 1, 2 and anything else.
	 */
	private static int printFlag = 0;
	/**
	 * The queue printText consumes. It is created once on the first open and is not cleared by
	 * print_close, so queued entries survive a reopen.
	 */
	private static List<Bundle> list;
	/**
	 * The entry being built. addText puts font and align into it before PrnStr_Api appends it, and
	 * a fresh Bundle replaces it after every append so keys never carry over to the next entry.
	 */
	private static Bundle bundle;
	public static StringBuffer strSb = new StringBuffer();
	/**
	 * Cached alignment and font size. The setters push new parameters only when the value differs
	 * from these.
	 */
	public static int print_align = 0;
	public static int print_font = 0;
	private static final int PRINT_NORMAL = 0x00;
	private static final int PRINT_PRINTING = 0x01;
	private static final int PRINT_NOPAPE = 0x02;
	private static final int PRINT_TOHOT = 0x03;
	private static final int PRINT_OHTER = 0x04;
	/**
	 * Set when the paper is found missing. The next enqueue clears list first, dropping whatever a
	 * failed job left behind.
	 */
	public static boolean print_nopaper = false;
	/**
	 * Counts paper errors since initNoPaPer. Only the first one marks print_status_flag.
	 */
	public static int print_nopaper_errcount = 0;
	public static int print_status_flag;
	public static byte[] tmepImage = "/mnt/sdcard/print/tempprn.bmp\0"
			.getBytes();

	public static void setEncoding(String charset) {
		CommonConvert.setEncoding(charset);
	}

	/**
	 * Returns 1 if the printer is already open or opens now, and 0 if there is no printer or open
	 * returns null. list and prnList are allocated only when null, while bundle is always
	 * replaced.
	 */
	private static int print_open() {
		if (openFlag == 1)
			return 1;
		if (PosPrinter.getNumberOfPrinters() > 0) {
			printer = PosPrinter.open();
			if (printer == null) {
				return 0;
			}
			if (list == null) {
				list = new ArrayList<Bundle>();
			}
			if (prnList == null) {
				prnList = new ArrayList<Bundle>();
			}
			bundle = new Bundle();
			openFlag = 1;
			// Turns device events into printFlag, and for paper-out during printText also into
			// print_status_flag, which printText reads after each entry.
			printer.setOnEventListener(new PosPrinter.EventListener() {
				@Override
				public void onInfo(PosPrinter arg0, int infoType, int infoCoded) {
					printFlag = PRINT_PRINTING;
				}

				@Override
				public void onError(PosPrinter print, int errorType,
						int errorCoded) {
					switch (errorType) {
					case 1:
						printFlag = PRINT_TOHOT;
						break;
					case 2:
						print_nopaper_errcount++;
						// Acts only on the first paper error of a run, and only while printText
						// runs (print_text_flag). It flags the status and waits 2000 ms.
						if (print_nopaper_errcount == 1) {
							if (print_text_flag) {
								print_status_flag = PRINT_NOPAPE;
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						printFlag = PRINT_NOPAPE;
						break;
					default:
						printFlag = PRINT_OHTER;
						break;
					}
				}

				@Override
				public void onCursorChanged(PosPrinter arg0, int arg1, int arg2,
						int arg3, int arg4) {

				}
			});
			printFlag = PRINT_NORMAL;
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Releases the device and drops prnList. list and bundle are kept.
	 */
	private static void print_close() {
		if (openFlag == 0)
			return;
		printer.release();
		openFlag = 0;
		if (prnList != null) {
			prnList.clear();
			prnList = null;
		}

	}

	/**
	 * Prints everything already cached, blocking in PrnStart_Api, and then feeds step_x10times.
	 * Returns 1 when closed, otherwise 0 whatever the print result.
	 */
	static public int PrnStep_Api(short step_x10times) {
		if (openFlag == 0)
			return 1;
		PrnStart_Api();
		printer.setPrintCtrlFeed(step_x10times);

		return 0;
	}

	/**
	 * Queues mindPrnStep newline entries; zero or less queues nothing. Each "\n" is stored as "\n
	 * " with no newline key, so printText prints "\n \n" for it.
	 */
	static public int PrnFeed_Api(int mindPrnStep) {
		for (int i = 0; i < mindPrnStep; i++) {
			PrinterApiSB.PrnStr_Api("\n", true);
		}

		return 0;
	}

	/**
	 * Returns 0xff if the printer cannot be opened. Missing paper is checked first and gives 0x02.
	 * Then device state 0 to 2 gives 0x88, 3 gives 0xaa, 4 gives 0x88 or 0x02 by paper, 5 gives
	 * 0x03, and any other state gives 0xff.
	 */
	static public int PrnStatus_Api() {
		if (print_open() == 0) {
			return 0xff;
		}
		PosPrinterInfo info = new PosPrinterInfo();
		PosPrinter.getPrinterInfo(0, info);
		if (info.mHavePaper == 0) {
			print_nopaper = true;
			return 0x02;
		}

		PosPrintStateInfo posPrintStateInfo = new PosPrintStateInfo();
		printer.getPrintStateInfo(posPrintStateInfo);
		if ((posPrintStateInfo.mState == 0)
				|| (posPrintStateInfo.mState == 1)
				|| (posPrintStateInfo.mState == 2)) {
			return 0x88;
		} else if (posPrintStateInfo.mState == 3) {
			return 0xaa;
		} else if (posPrintStateInfo.mState == 4) {
			if (info.mHavePaper != 0) {
				return 0x88;
			}
			print_nopaper = true;
			return 0x02;
		} else if (posPrintStateInfo.mState == 5) {
			return 0x03;
		}
		return 0xff;
	}

	/**
	 * Opens if needed, empties the device cache and prnList (not list), and restores defaults:
	 * appended text, the simsun font, line space 3, char space 0, size 24 and plain effect. Size
	 * 24 is sent only if print_font is not already 24.
	 */
	static public void PrnClrBuff_Api() {
		if (print_open() == 0)
			return;
		printer.cleanCache();
		bundle = new Bundle();
		prnList.clear();

		PosPrinter.Parameters parameters = printer.getParameters();
		parameters.setPrintAppendText(true);
		parameters.setFontName("/system/fonts/simsun.ttc");
		printer.setParameters(parameters);
		PrnLeftIndSet_Api((short) 0);
		PrnLineSpaceSet_Api((short) 3, 0);
		PrnFontSet_Api(24);
		PrnHTSet_Api(0);
	}

	static public int PrnLeftIndSet_Api(short leftIndentDot) {
		return 0;
	}

	static public void PrnLineSpaceSet_Api(short step, int dot) {
		if (openFlag == 0)
			return;
		PosPrinter.Parameters parameters = printer.getParameters();
		parameters.setLineSpace(step);
		parameters.setCharSpace(dot);
		printer.setParameters(parameters);
	}

	/**
	 * A nonzero fontSimpExpan scales the size by 1.3, so 24 becomes 31 (31.2 truncated). Resetting
	 * print_font to 0 makes the next one-argument call push its size again.
	 */
	static public void PrnFontSet_Api(int fontSize, int fontSet,
			int fontSimpExpan) {
		if (openFlag == 0)
			return;
		PosPrinter.Parameters parameters = printer.getParameters();
		if (fontSize != print_font || fontSet != print_font) {
			print_font = 0;
		}
		if (fontSimpExpan != 0) {
			float temp = fontSize;
			fontSize = (int) (float) (1.3 * temp);
		}
		parameters.setFontSize(fontSize);
		printer.setParameters(parameters);
	}

	/**
	 * Has no openFlag check, and sends the size only when it differs from print_font.
	 */
	public static void PrnFontSet_Api(int fontSize) {
		if (print_font != fontSize) {
			PosPrinter.Parameters parameters = printer.getParameters();
			parameters.setFontSize(fontSize);
			print_font = fontSize;
			printer.setParameters(parameters);
		}
	}

	/**
	 * 1 turns effect 1 on. 3 switches to the same-width font under the system root and leaves the
	 * effect as it is. Any other value turns the effect off.
	 */
	static public void PrnHTSet_Api(int fontSet) {
		if (openFlag == 0)
			return;
		PosPrinter.Parameters parameters = printer.getParameters();
		if (fontSet == 1) {
			parameters.setFontEffet(1);
		} else if (fontSet == 3) {
			parameters.setFontName(Environment.getRootDirectory().toString()
					+ "/fonts/SAMEWIDTH.ttf");
		} else {
			parameters.setFontEffet(0);
		}
		printer.setParameters(parameters);
	}

	/**
	 * Shares the font effect with italic and PrnHTSet_Api, so whichever call comes last wins.
	 */
	static public void printSetBlodText_Api(boolean bold) {
		if (openFlag == 0)
			return;
		if (printer == null)
			return;
		PosPrinter.Parameters parameters = printer.getParameters();
		if (bold) {
			parameters.setFontEffet(1);
		} else {
			parameters.setFontEffet(0);
		}
		printer.setParameters(parameters);
	}

	static public void PrnHTSet_Api(boolean close) {
	}

	/**
	 * Returns -1 when closed, otherwise the current font size.
	 */
	static public int printGetTextSize_Api() {
		if (openFlag == 0)
			return -1;
		if (printer == null)
			return -1;
		PosPrinter.Parameters parameters = printer.getParameters();
		return parameters.getFontSize();
	}

	/**
	 * The feed is font size times lines, so size 24 and 2 lines gives PrnStep_Api(48). When
	 * closed, the -1 size is harmless because PrnStep_Api returns early.
	 */
	static public void printFeedLine_Api(int lineNo) {
		PrnStep_Api((short) (printGetTextSize_Api() * lineNo));
	}

	/**
	 * Any nonzero angle selects effect 3; the angle itself is not passed on.
	 */
	static public void printSetItalic_Api(float angle) {
		if (openFlag == 0)
			return;
		if (printer == null)
			return;
		PosPrinter.Parameters parameters = printer.getParameters();
		if (angle == 0.0f) {
			parameters.setFontEffet(0);
		} else {
			parameters.setFontEffet(3);
		}
		printer.setParameters(parameters);

	}

	/**
	 * Size codes 0, 1 and 2 map to 16, 24 and 32; any other value is used as the raw size. Text is
	 * split so each line is cached with its own newline, and an empty line becomes " \n": "A\n\nB"
	 * caches "A\n", " \n" and "B\n". A trailing newline adds no extra line.
	 */
	static public void printAddText_Api(int fontSize, int align, String text) {
		if (openFlag == 0)
			return;
		if (printer == null)
			return;
		PosPrinter.Parameters parameters = printer.getParameters();
		if (fontSize == 0) {
			fontSize = 16;
		} else if (fontSize == 1) {
			fontSize = 24;
		} else if (fontSize == 2) {
			fontSize = 32;
		}
		parameters.setFontSize(fontSize);
		parameters.setPrintAlign(align);
		printer.setParameters(parameters);
		try {
			while (text != null && text.length() != 0) {
				int i = text.indexOf("\n");
				if (i == -1) {
					text = text + "\n";
					printer.addTextToCurCache(text);
					break;
				} else {
					String linetext = text.substring(0, i);
					text = text.substring(i + 1, text.length());
					if (linetext != null && linetext.length() != 0) {
						linetext = linetext + "\n";
					} else {
						linetext = " " + "\n";
					}
					printer.addTextToCurCache(linetext);
				}
			}
		} catch (Exception e) {
			Log.writeLog(e);
		}
	}

	/**
	 * Uses the same line splitting as printAddText_Api but keeps the current parameters. Returns
	 * 0xff when closed and 0 otherwise, even if an exception was logged.
	 */
	static public int PrnStr_Api(String text) {
		if (openFlag == 0) {
			return 0xff;
		}
		try {
			while (text != null && text.length() != 0) {
				int i = text.indexOf("\n");
				if (i == -1) {
					text = text + "\n";
					printer.addTextToCurCache(text);
					break;
				} else {
					String linetext = text.substring(0, i);
					text = text.substring(i + 1, text.length());
					if (linetext != null && linetext.length() != 0) {
						linetext = linetext + "\n";
					} else {
						linetext = " " + "\n";
					}
					printer.addTextToCurCache(linetext);
				}
			}
		} catch (Exception e) {
			Log.writeLog(e);
		}
		return 0;
	}

	/**
	 * Created on open, cleared by PrnClrBuff_Api and set to null on close.
	 */
	private static List<Bundle> prnList = null;

	/**
	 * Every "\n" becomes "\n ", so each following line starts with a space. An entry that contains
	 * a newline or has newLineEnd gets no "newline" key, and printText appends "\n" to it. Other
	 * entries get the key and print as they are, so "Total:" with false followed by "12" with true
	 * prints "Total:12" on one line.
	 */
	public static int PrnStr_Api(String oText, boolean newLineEnd) {
		if (openFlag == 0) {
			return 0xff;
		}
		if (print_nopaper) {
			list.clear();
			print_nopaper = false;
		}
		int in = oText.indexOf("\n");

		String s = oText.replaceAll("\n", "\n ");
		if (in >= 0 || newLineEnd) {
			bundle.putString("text", s);
			list.add(bundle);
			bundle = new Bundle();
		} else {
			bundle.putBoolean("newline", true);
			bundle.putString("text", s);
			list.add(bundle);
			bundle = new Bundle();
		}
		return 0;
	}

	/**
	 * Decodes the bytes through CommonConvert, trims them and sends them down the direct cache
	 * path.
	 */
	static public int PrnStr_Api(byte[] oText) {
		return PrnStr_Api(CommonConvert.BytesToString(oText).trim());
	}

	/**
	 * A nonzero print() result empties the cache and returns the device code. Otherwise it polls
	 * every 100 ms while GetPrintState reports 1, with no timeout. It returns 0, 2 or 3 after
	 * emptying the cache.
	 */
	static public int PrnStart_Api() {
		int ret;
		ret = printer.print();
		if (ret != 0) {
			printer.cleanCache();
			return ret;
		}
		int printstate;
		while (true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			printstate = PrinterApiSB.GetPrintState();
			if (printstate != 1) {
				break;
			}
		}
		printer.cleanCache();
		android.util.Log.i("print", "ret =" + printstate);
		return printstate;
	}

	/**
	 * Maps device state 3 to 1 (busy), and state 4 to 2 when there is no paper (also setting
	 * print_nopaper) or to 0 when there is. State 5 gives 3, and state 0 or any other gives 0.
	 */
	public static int GetPrintState() {
		int ret = 0;
		PosPrintStateInfo posPrintStateInfo = new PosPrintStateInfo();
		printer.getPrintStateInfo(posPrintStateInfo);
		switch (posPrintStateInfo.mState) {
		case 3:
			ret = 1;
			break;
		case 4:
			PosPrinterInfo info = new PosPrinterInfo();
			PosPrinter.getPrinterInfo(0, info);
			if (info.mHavePaper == 0) {
				ret = 2;
				print_nopaper = true;
			} else {
				ret = 0;
			}
			break;
		case 5:
			ret = 3;
			break;
		case 0:
		default:
			ret = 0;
		}
		return ret;
	}

	/**
	 * Returns 0xee for null input and 1 when closed. Modes 1 and 9 treat the bytes as a file path.
	 * Modes 0 and 8 decode them into a buffer of at most 40960 bytes, where a returned length of 0
	 * means failure (result 1), and rewrite temp.bmp. Any other mode returns 0x02.
	 */
	static public int PrnLogo_Api(byte[] imgName, int nPrnMode) {
		if (imgName == null) {
			return 0xee;
		}
		if (openFlag == 0) {
			return 1;
		}
		String path;
		if (nPrnMode == 1 || nPrnMode == 9) {
			String filename = new String(imgName);

			path = filename;
		} else if (nPrnMode == 0 || nPrnMode == 8) {
			int ret;
			byte[] tempImage = new byte[5 * 8192];
			ret = JBigEnc.ToMakeBimap_Api(tempImage, imgName);
			if (ret == 0) {
				return 1;
			}
			path = "/mnt/sdcard/print/temp.bmp";
			FileApi.DelFile_Api(path);
			FileApi.WriteFile_Api(path, tempImage, 0, ret);
		} else {
			return 0x02;
		}
		return printer.addBmpToCurCache(path);
	}

	static public int PrnLogo_Api(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Converts to black and white with parameter 100, then scales back to the original width.
		Bitmap mBitmap = ImageTools.scaleWidthBitmap(ImageTools.convertToBMW(bmp, w, h, 100), w);
		File desDir = new File("/sdcard/print/");
		if (!desDir.exists()) {
			desDir.mkdir();
		}
		File desFile = new File("/sdcard/print/", "temp1.png");
		if (desFile.exists()) {
			desFile.delete();
		}
		// Write errors are only printed, and the file path is still handed to the cache
		// afterwards.
		try {
			FileOutputStream desFileStram = new FileOutputStream(desFile);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, desFileStram);
			desFileStram.flush();
			desFileStram.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return printer.addBmpToCurCache("/mnt/sdcard/print/temp1.png");
	}

	static public int PrnSetGray_Api(int nGray) {
		if (openFlag == 0) {
			return 1;
		}
		// A linear scale: a gray of 3 sends 510.
		int temp = nGray * 170;
		PosPrinter.Parameters parameters = printer.getParameters();
		parameters.setPrintGray(temp);
		printer.setParameters(parameters);
		return 0;
	}

	static public void PrnLessen_Api(boolean bLessen) {
	}

	static public void PrnCut_Api() {

	}

	static public void PrnSpeedSet_Api(int speed) {

	}

	/**
	 * language is ignored. Encodings other than UTF8 and GBK leave the current charset unchanged.
	 */
	public static void SetLang_Api(int language, int encoding) {
		if (ENCODING_UTF8 == encoding) {// utf8
			setEncoding("UTF-8");
		} else if (ENCODING_GBK == encoding) {// gbk
			setEncoding("GBK");
		}
	}

	public static int PrnOpen_Api(String s, Context context) {
		return 0;
	}

	public static void PrnZoom_Api(boolean b) {
	}

	public static void addText(String s, Bundle bu) {
		// With no "font" key the code defaults to 1 and maps to 24. Codes 0 and 2 map to 16 and
		// 30, and other codes add no font, so the last applied size stays.
		switch (bu.getInt("font", 1)) {
		case 0:
			bundle.putInt("font", 16);
			break;
		case 1:
			bundle.putInt("font", 24);
			break;
		case 02:
			bundle.putInt("font", 30);
			break;
		}
		bundle.putInt("align", bu.getInt("align"));
		// A missing align copies 0. A missing newline flag counts as true, which ends the entry
		// with a line break.
		PrnStr_Api(s, bu.getBoolean("newline", true));
	}

	/**
	 * Queues a bitmap entry with its alignment. It clears leftovers after a paper-out, as
	 * PrnStr_Api does.
	 */
	public static void PrnParam(Bundle bu, String s, int type, Bitmap bmp) {
		if (print_nopaper) {
			list.clear();
			print_nopaper = false;
		}
		bundle.putInt("align", bu.getInt("align"));
		bundle.putParcelable("bmp", bmp);
		list.add(bundle);
		bundle = new Bundle();
	}

	/**
	 * Prints at once with printBmp, bypassing the cache, as a PNG at quality 90. printText ignores
	 * its return value.
	 */
	public static int Prn_Bitmap(Bitmap bmp) {
		File desDir = new File("/sdcard/print/");
		if (!desDir.exists()) {
			desDir.mkdir();
		}
		File desFile = new File("/sdcard/print/", "temp1.png");
		if (desFile.exists()) {
			desFile.delete();
		}
		try {
			FileOutputStream desFileStram = new FileOutputStream(desFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 90, desFileStram);
			desFileStram.flush();
			desFileStram.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return printer.printBmp("/mnt/sdcard/print/temp1.png");

	}

	public static void printSetAlign_Api(int align) {
		if (print_align != align) {
			PosPrinter.Parameters parameters = printer.getParameters();
			parameters.setPrintAlign(align);
			print_align = align;
			printer.setParameters(parameters);
		}
	}

	public static void PrnAlignSet_Api(int align) {
		if (print_align != align) {
			PosPrinter.Parameters parameters = printer.getParameters();
			parameters.setPrintAlign(align);
			print_align = align;
			printer.setParameters(parameters);
		}
	}

	public static void PrnClose_Api() {
		print_close();
	}

	public static int setPrintBundle(Bundle bu) {
		return 0;
	}

	/**
	 * Applies font and align only when an entry carries them, so earlier values persist across
	 * entries. Returns the device code on a text error, a non-idle state or paper-out, and
	 * otherwise 0, including after a swallowed exception.
	 */
	public static int printText() {
		initNoPaPer();
		Bundle old_bundle = null;
		Iterator<Bundle> iterator = list.iterator();
		int ret = 0;
		try {
			while (iterator.hasNext()) {
				ret = GetPrintState();
				// stop on any state other than idle or printing
				if (ret != 1 && ret != 0) {
					// Puts the last printed entry back at the head so it is printed again.
					if (old_bundle != null)
						list.add(0, old_bundle);
					return ret;
				}
				Bundle data = iterator.next();
				if (data.containsKey("font")){
					PrnFontSet_Api(data.getInt("font"));
				}
				if(data.containsKey("align"))
					PrnAlignSet_Api(data.getInt("align"));
				if (data.containsKey("text")){
					if(data.containsKey("newline")){
						ret = printer.printText(data.getString("text"));
					}else{
						ret = printer.printText(data.getString("text") + "\n");
					}
					// A failed text entry stays in list because it was never removed.
					if (ret!=0){
						return ret;
					}
				}else if(data.containsKey("bmp")){
					Prn_Bitmap((Bitmap) data.getParcelable("bmp"));
				}
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The listener may only report paper-out after the text was sent, so this is
				// checked after the 80 ms pause.
				if (print_status_flag == PRINT_NOPAPE) {
					if (old_bundle != null)
						list.add(0, old_bundle);
					print_nopaper = true;
					return 0x02;
				}
				// An entry is removed only after it printed without error, so anything left is
				// retried on the next call.
				iterator.remove();
				old_bundle = data;
			}
		} catch (Exception e) {

		}finally{
            print_text_flag = false;
        }
		android.util.Log.i("print", "ret =" + ret);
		return 0;
	}

	/**
	 * True only while printText runs. It lets the listener record paper-out for that run alone.
	 */
	private static boolean print_text_flag = false;

	/**
	 * Resets paper tracking for one printText run, which calls it before printing.
	 */
	public static void initNoPaPer() {
		print_nopaper = false;
		print_nopaper_errcount = 0;
		print_status_flag = 0;
		print_text_flag = true;
	}

	public static int setFontName_Api(String fontName) {
		PosPrinter.Parameters parameters = printer.getParameters();
		parameters.setFontName(fontName);
		printer.setParameters(parameters);
		return 0;
	}

	/**
	 * Returns 1 if the printer is open or opens now, and -1 otherwise.
	 */
	public static int printQueryStatus_Api() {
		if (openFlag == 0) {
			if (print_open() == 0) {
				return -1;
			}
		}
		return 1;
	}

	/**
	 * Needed by barcode rendering, so setContext must run before the barcode methods.
	 */
	private static Context gContexgt;

	public static void setContext(Context context) {
		gContexgt = context;
	}

	public static void printAddBarCode_Api(int align, int width, int height,
			boolean sign, String barcode) {
		// Alignment is set through PrnAlignSet, which leaves print_align alone, so the later call
		// can restore the cached alignment.
		PrnAlignSet(align);
		PrinterApi.PrnLogo_Api(QrcodeUtils.creatBarcode(gContexgt, barcode, width, height,
				BarcodeFormat.CODE_128, sign));
		PrnAlignSet(print_align);
	}

	public static void printAddBarCode_Api(int align, int width, int height,
			String barcode) {
		PrnAlignSet(align);
		PrinterApi.PrnLogo_Api(QrcodeUtils.creatBarcode(gContexgt, barcode, width, height,
				BarcodeFormat.CODE_128, false));
		PrnAlignSet(print_align);
	}

	/**
	 * Renders a square QR image, size by size, aligned the same way as the barcodes.
	 */
	public static void printAddQrCode_Api(int align, int size, String qrCode) {
		PrnAlignSet(align);
		PrinterApi.PrnLogo_Api(QrcodeUtils.createQRImage(qrCode, size, size));
		PrnAlignSet(print_align);
	}

	/**
	 * Writes the alignment without updating print_align, so temporary changes do not disturb the
	 * cached value.
	 */
	private static void PrnAlignSet(int align) {
		PosPrinter.Parameters parameters = printer.getParameters();
		parameters.setPrintAlign(align);
		printer.setParameters(parameters);
	}

}
