/*
 * Acts as the screen and LED facade for the rest of the program. LED calls are routed by
 * PosType.model to LcdApiBY or LcdApiSB, and fall back to 1 (or false for the status query) when
 * the model is not handled. The screen calls do not draw directly. Each builds a BodyTextProperty
 * describing a text, field, widget or image, adds it to or removes it from the shared
 * AppContext.BODYTEXTLIST, then passes the whole list to AppContext.EventCall.pageRepaint.
 * EventCall and a non-null list must both be in place before those methods run. The bitmap, text
 * and font calls go straight to LcdApiBY whatever the model.
 */
package com.melmerio.trans.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.melmerio.base.interfaces.EventCallback;
import com.melmerio.page.widget.body.custom.RadioBtn;
import com.melmerio.trans.api.body.BodyTextProperty;
import com.melmerio.trans.api.constants.Config;
import com.melmerio.trans.api.constants.LcdApiConstants;
import com.melmerio.trans.api.constants.PosType;
import com.melmerio.utils.CommonConvert;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;


public class LcdApi
{
	private static boolean LED_ISLIGHT;
	private static int LED_OPENFlAG;

	private static final int LED_ALREADY_OPENED = 0xFFFFFF90;
	private static final int LED_DEV_NOT_OPEN = 0xFFFFFF8E;
	private static final int LED_DEV_IS_OCCUPIED = 0xFFFFFF91;
	private static final int LED_DEV_ERROR = 0xFFFFFF8F;

	private static final int LED_RED = 1;
	private static final int LED_YELLOW = 4;
	private static final int LED_GREEN = 3;
	private static final int LED_BLUE = 2;

	public static int LedLightOn_Api(int nledmask)
	{
		// The model string picks the backend; a model matching neither branch gets 1 without any
		// LED being touched.
		if(PosType.model.equals("A90Z"))
		{
			return LcdApiBY.LedLightOn_Api(nledmask);
		}else if (PosType.model.equals("A90S")){
			return LcdApiSB.LedLightOn_Api(nledmask);
		}
		return 1;

	}



	public static int LedLightOff_Api(int nledmask)
	{
		if(PosType.model.equals("A90Z"))
		{
			return LcdApiBY.LedLightOff_Api(nledmask);
		}else if (PosType.model.equals("A90S")){
			return LcdApiSB.LedLightOff_Api(nledmask);
		}
		return 1;
	}

	public static int LedOper_Api(int ledmask,int nfunc)
	{
		// Only the first model has an operation backend, so every other model gets 1, including
		// the one that LedLightOn_Api sends to LcdApiSB.
		if(PosType.model.equals("A90Z"))
			return LcdApiBY.LedOper_Api(ledmask,nfunc);
		else {
			return 1;
		}
	}


	public static boolean Led_GetStatus_Api(int nledmask)
	{
		// Status can only be read on the first model; any other model reports false.
		if(PosType.model.equals("A90Z")){
			return  LcdApiBY.Led_GetStatus_Api(nledmask);
		}else {
            return false;
        }

	}



	public static void LcdInit(Activity activity)
	{
		// The cast throws ClassCastException if the activity does not implement EventCallback.
		// Every list-changing method below repaints through this stored callback.
		AppContext.EventCall = ((EventCallback) activity);
	}
	public static void DispTitleLib(String Str)
	{
		
	}
	public static void DrawLineRam(int x, int y, byte[] Matrix,int Bytes)
	{
		
	}
	public static void ScrClrLineRam_Api(int RowStart, int RowEnd)
	{
		
	}
	public static void ScrClrLine_Api(int RowStart, int RowEnd)
	{
		// TEMPSTR is reset even when there is no list to prune.
		AppContext.TEMPSTR = "";
		if(AppContext.BODYTEXTLIST==null) return;
		for(int i=0;i<AppContext.BODYTEXTLIST.size();i++){
			BodyTextProperty BTP =  AppContext.BODYTEXTLIST.get(i);
			// Both bounds are inclusive and style and column are ignored, so rows 1..3 remove
			// every element on rows 1, 2 and 3.
			if(BTP.getRow()>=RowStart && BTP.getRow()<=RowEnd){
				AppContext.BODYTEXTLIST.removeElementAt(i);
				// removeElementAt shifts the next element into index i, and stepping back keeps it
				// from being skipped. With rows [2,2,5] and range 2..2, both row-2 entries go.
				i--;
			}
		}
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}
	public static void ScrCls_Api()
	{
		AppContext.TEMPSTR = "";
		// A fresh Vector replaces the old list rather than clearing it. This leaves the non-null
		// list that the adders below need, since they call addElement without a null check.
		AppContext.BODYTEXTLIST = new Vector<BodyTextProperty>();
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}
	
	public static void ScrClsRam_Api()
	{

	}
	public static void ScrDrawLineRam_Api(int x1, int y1, int x2, int y2, int mode)
	{
		
	}
	public static void ScrDrawLine_Api(short x1, short y1, short x2, short y2, short mode)
	{
		
		ScrDrawLineRam_Api(x1, y1, x2, y2, mode);
		ScrBrush_Api();
	}
	public static void ScrGray_Api(int mode)
	{
		
	}
	public static void ScrPlotRam_Api(int x, int y, int mode)
	{
		
	}
	public static void ScrBrush_Api()
	{
		
	}
	public static void ScrPlot_Api(int x, int y, int mode)
	{
		
	}
	public static void ScrBackLight_Api(int mode)
	{
		
	}
	public static void ScrFontSet_Api(int font)
	{
		
	}

	public static void ScrDispRam_Api(int x, int y, byte[] DispStr,int Atr)
	{
		
	}

	public static void ScrDispRam_Api(int x, int y, String DispStr,int Atr)
	{
		
	}
	
	public static void ScrDrLogoxyRam_Api(int x, int y, int Width, int Hegith, byte[] Matrix)
	{
		
	}
	
	public static void ScrDrLogoxy_Api(int x, int y, int Width, int Hegith, byte[] Matrix)
	{
		
	}
	
	public static int GetRowHeight()
	{
		return 0;
	}
	
	public static int GetCurFontWidth()
	{
		return 0;
	}
	
	public static int GetMaxCharShowInLine()
	{
		return 0;
	}
	
	public static int GetLineEx(byte[] SrcStr,int nStart, byte[] Buf ,int nMode)
	{
		return 0;
	}

	public static void ScrDisp_Api(int row, int col, String str, int atr)
	{
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setCol(col);
		BTP.setStr(str);
		BTP.setStyle(Config.STYLE_TEXT);
		BTP.setAtr(atr);
		// Tags the element with the current SAMEPAGETEXTBOX value, so every element added between
		// two TextBoxSameRandom_Api calls carries the same tag.
		BTP.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		// Removing before adding replaces the first text element on that row, whatever its column.
		// ScrDisp_Api(2,0,"A",..) followed by ScrDisp_Api(2,5,"B",..) leaves only B.
		delRepeatRow(row, Config.STYLE_TEXT);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	// Removes the first element on the given row that has the given style
	public static void delRepeatRow(int row, int style)
	{
		// The match is on row and style only, so a text and a text field can share a row.
		// Returning right after the single removal keeps index shifting out of play.
		if(AppContext.BODYTEXTLIST==null) return;
		for(int i=0;i<AppContext.BODYTEXTLIST.size();i++){
			BodyTextProperty BTP =  AppContext.BODYTEXTLIST.get(i);
			if(BTP.getRow()==row && BTP.getStyle()==style){
				AppContext.BODYTEXTLIST.remove(i);
				return;
			}
		}
	}

	public static void DrawRect_Api(int row, int col, int width, int height, int maxLen, int minLen, int textStyle, int atr, boolean linesFlag)
	{
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setCol(col);
		BTP.setStyle(Config.STYLE_TEXTFIELD);
		BTP.setWidth(width);
		BTP.setHeight(height);
		BTP.setMaxlen(maxLen);
		BTP.setMinlen(minLen);
		BTP.setTextStyle(textStyle);
		BTP.setAtr(atr);
		BTP.setLinesFlag(linesFlag);
		BTP.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		// Replaces an earlier text field on the same row, but not a plain text element there.
		delRepeatRow(row, Config.STYLE_TEXTFIELD);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static void DrawRect_Api(int row, int col, int width, int height, int maxLen, int minLen, int textStyle, int atr, String str, boolean linesFlag)
	{
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setCol(col);
		BTP.setStyle(Config.STYLE_TEXTFIELD);
		BTP.setWidth(width);
		BTP.setHeight(height);
		BTP.setMaxlen(maxLen);
		BTP.setMinlen(minLen);
		BTP.setTextStyle(textStyle);
		BTP.setAtr(atr);
		// Unlike the other overload, the field starts out holding str.
		BTP.setStr(str);
		BTP.setLinesFlag(linesFlag);
		BTP.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		delRepeatRow(row, Config.STYLE_TEXTFIELD);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static void DrawRadioButton_Api(int row, int col, int width, int height, String[] texts, int[] values, int atr, int isCheck, int orientation)
	{
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setOrientation(orientation);
		BTP.setCol(col);
		BTP.setStyle(Config.STYLE_RADIOBUTTON);
		BTP.setWidth(width);
		BTP.setHeight(height);
		ArrayList<RadioBtn> list = new ArrayList<RadioBtn>();
		// texts and values are paired by index. values needs at least texts.length entries or the
		// loop throws ArrayIndexOutOfBoundsException, and any extra values are ignored.
		for(int i=0;i<texts.length;i++){
			RadioBtn btn = new RadioBtn();
			btn.setText(texts[i]);
			btn.setValue(values[i]);
			list.add(btn);
		}
		BTP.setList(list);
		BTP.setIsCheck(isCheck);
		BTP.setAtr(atr);
		BTP.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		// There is no delRepeatRow here, so drawing the same row twice keeps both widgets until
		// the rows are cleared.
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static void ScrDisp_Api(int row, int col, byte[] dispStr, int atr)
	{
		// String.trim strips characters up to U+0020 from both ends, which covers NUL as well as
		// spaces.
		String str = CommonConvert.BytesToString(dispStr).trim();
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setCol(col);
		BTP.setStr(str);
		BTP.setStyle(Config.STYLE_TEXT);
		BTP.setAtr(atr);
		BTP.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		delRepeatRow(row, Config.STYLE_TEXT);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static void DrawProgressBar_Api(int row, int col, int atr, int orientation)
	{
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setCol(col);
		BTP.setAtr(atr);
		BTP.setStyle(Config.STYLE_PROGRESSBAR);
		BTP.setOrientation(orientation);
		BTP.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static void TextBoxSameRandom_Api()
	{
		// Draws a new tag for elements added from now on; elements already in the list keep the
		// tag they were given.
		LcdApiConstants.SAMEPAGETEXTBOX = new Random().nextInt();
	}

	public static void DrawSpinner_Api(int row, int col, int width, int height, String[] texts, int[] values, int atr, int isCheck, int orientation)
	{
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setOrientation(orientation);
		BTP.setCol(col);
		BTP.setStyle(Config.STYLE_SPINNER);
		BTP.setWidth(width);
		BTP.setHeight(height);
		ArrayList<RadioBtn> list = new ArrayList<RadioBtn>();
		// Pairs texts and values by index as DrawRadioButton_Api does, with the same length
		// requirement.
		for(int i=0;i<texts.length;i++){
			RadioBtn btn = new RadioBtn();
			btn.setText(texts[i]);
			btn.setValue(values[i]);
			list.add(btn);
		}
		BTP.setList(list);
		BTP.setIsCheck(isCheck);
		BTP.setAtr(atr);
		BTP.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static void DrawButton_Api(int row, int col, String str, int defaultVal, int atr)
	{
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setCol(col);
		BTP.setStr(str);
		BTP.setStyle(Config.STYLE_BUTTON);
		BTP.setAtr(atr);
		// The int default is stored as its decimal string, so 5 becomes "5".
		BTP.setDefaultVal("" + defaultVal);
		BTP.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static void ShowQrCode_Api(int row, int col, byte[] data, int atr)
	{
		// The bytes are stored as a trimmed string under STYLE_IMAGE. Unlike the widget adders, no
		// page tag is set and no earlier element on the row is removed.
		String str = CommonConvert.BytesToString(data).trim();
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setCol(col);
		BTP.setStr(str);
		BTP.setStyle(Config.STYLE_IMAGE);
		BTP.setAtr(atr);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static void ShowPassWd(int row, int col, KeyListener listener, String str)
	{
		BodyTextProperty BTP = new BodyTextProperty();
		BTP.setRow(row);
		BTP.setCol(col);
		BTP.setStr(str);
		BTP.setStyle(Config.STYLE_PASSWD);
		// The listener is kept on the element through setObj; as with the QR entry, no page tag is
		// set.
		BTP.setObj(listener);
		AppContext.BODYTEXTLIST.addElement(BTP);
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}

	public static int showTextOnScreen(String text, int size, int align)
	{
		// Delegates to LcdApiBY without a model check, unlike the LED methods above.
		return LcdApiBY.showTextOnScreen(text, size, align);
	}

	public static int showBitmapOnScreen(Bitmap bitmap)
	{
		return LcdApiBY.showBitmapOnScreen(bitmap);
	}

	public static int showBitmapOnColorScreen(Bitmap bitmap)
	{
		return LcdApiBY.showBitmapOnColorScreen(bitmap);
	}

	public static void setFont(int fontCode, int fontStyle)
	{
		LcdApiBY.setFont(fontCode, fontStyle);
	}

}
