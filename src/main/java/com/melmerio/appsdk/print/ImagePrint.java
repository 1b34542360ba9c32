/*
 * Turns text into 1-bit dot rows and passes them to an IHardPrint sink. For Chinese and English,
 * PrnAddStr_Api renders each character to a scaled glyph bitmap, prnAddCharImage places it
 * bottom-aligned on a one-line ALPHA_8 buffer and advances a cursor, and prnAddNewLine crops the
 * used area, packs it through print_ALPHA_8_Bitmap, clears the buffer and feeds blank rows. Other
 * languages lay out the whole string with StaticLayout and print it at once. Font size, scale
 * factors, indent, spacing and cursor are shared fields set through PrnFontSet_Api,
 * PrnLeftIndSet_Api, PrnLineSpaceSet_Api and PrnClrBuff_Api.
 */
package com.melmerio.appsdk.print;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.nio.ByteBuffer;

public class ImagePrint {
	/**
	 * Height of the line buffer; glyphs are drawn flush with its bottom edge, so lines are cropped
	 * from the bottom up.
	 */
	final static public int MAX_HEIGHT_POINT = 80;
	/**
	 * Printable width in dots; it is static and not final, so a constructor that sets it changes
	 * the width for every instance and every bitmap allocated afterwards.
	 */
	static public int MAX_WIGHT_POINT = 384;
	
	Canvas mCanvas;
	Bitmap mOneLineBitmap;
	/**
	 * Next free x position in the line buffer; it starts at mLeftInside.
	 */
	int mCurrentX;
	/**
	 * Height of the tallest glyph placed on the current line, or 0 while the line is empty.
	 */
	int mCurrentY;
	TextPaint mTextPaint; // 画笔
	/**
	 * 0 left, 1 center, 2 right; read only by the StaticLayout path of PrnAddStr_Api.
	 */
	int mAlienType;

	int mLeftInside;
	/**
	 * Scale multipliers, each 1 or 2, taken from the FontStyle bits in PrnFontSet_Api; asc_* apply
	 * to chars up to 127, fon_* to all others.
	 */
	float asc_x, asc_y, fon_x, fon_y; // 缩放倍数
	float mF_asc, mF_fon; // 字体大小
	/**
	 * Requested sizes, used only to measure the target line height; the mF_asc and mF_fon values
	 * above are the sizes actually drawn.
	 */
	float mF_asc_real, mF_fon_real; // 字体大小
	int mLineSpace;
	int mCharSpace;
	/**
	 * While false, chageFont returns the requested size unchanged.
	 */
	boolean mIsSameBold;

	int mLanguage;
	IHardPrint mPrint;

	/**
	 * Receives packed rows: widthBytes bytes per row, most significant bit first, a set bit
	 * meaning one dot.
	 */
	public static interface IHardPrint {
		/**
		 * @param widthBytes 传入的图片bit保存在byte[]中，其中width_bytes行的宽度即（width/8）向上取整
		 * @param realHeight 总共有的行高
		 */
		void onPrintImageData(int widthBytes, int realHeight, byte[] data);
	}

	/**
	 * maxHeight sets the width MAX_WIGHT_POINT; zero or negative keeps the current width.
	 */
	public ImagePrint(IHardPrint print, int maxHeight) {
		mOneLineBitmap = null;
		mTextPaint = null;
		mCanvas = null;
		mAlienType = 0;
		mLeftInside = 0;
		mIsSameBold = false;
		mLanguage = 0;
		mPrint = print;
		if (maxHeight > 0) {
			MAX_WIGHT_POINT = maxHeight;
		}
		init();
	}

	/**
	 * The canvas and paint must exist before this call's resetBitmap and PrnFontSet_Api, which use
	 * them.
	 */
	void init() {
		if (mOneLineBitmap == null) {
			mOneLineBitmap = Bitmap.createBitmap(MAX_WIGHT_POINT, MAX_HEIGHT_POINT, Config.ALPHA_8);
		}
		if (mCanvas == null) {
			mCanvas = new Canvas(mOneLineBitmap);
		}
		if (mTextPaint == null) {
			mTextPaint = new TextPaint();
		}

		setTypeface(Typeface.MONOSPACE);
		PrnFontSet_Api(IPrinter.CHAR24SPACE, IPrinter.CHAR24SPACE, 0);
		resetBitmap();
	}

	/**
	 * Any partly built line is discarded. The cursor returns to mLeftInside.
	 */
	void resetBitmap() {
		// A new bitmap is allocated rather than cleared, so the next line starts fully
		// transparent.
		mCurrentX = mLeftInside;
		mCurrentY = 0;
		if (mOneLineBitmap != null && mOneLineBitmap.isRecycled() == false) {
			mOneLineBitmap.recycle();
		}
		mOneLineBitmap = Bitmap.createBitmap(MAX_WIGHT_POINT, MAX_HEIGHT_POINT, Config.ALPHA_8);
		mCanvas.setBitmap(mOneLineBitmap);
	}

	/**
	 * @param typeface:
	 *            Typeface.MONOSPACE (等宽字体): 适用于需要精确对齐的英文场景
	 */
	public void setTypeface(Typeface typeface) {
		mTextPaint.setTypeface(typeface);
		mTextPaint.measureText("A");
		mTextPaint.measureText("i");
		// Turns shrinking off in chageFont.
		mIsSameBold = false;
	}

	// shrinks the font size until str fits into MaxWidth (only while mIsSameBold is set)
	int chageFont(int setFon, String str, int MaxWidth) {
		int realFon = setFon;
		while (mIsSameBold) {
			mTextPaint.setTextSize(setFon);
			int wid = (int) mTextPaint.measureText(str);
			if (wid <= MaxWidth) {
				realFon = setFon;
				break;
			}
			setFon--;
			if (setFon < 1) {
				setFon = realFon =0;
				break;
			}
		}
		return realFon;
	}

	/**
	 * A scaled glyph bitmap with its size in dots: x is the width and y is the height.
	 */
	class CHARIMAGE {
		public Bitmap mbitMap=null;
		public int x=0;
		public int y=0;

		public CHARIMAGE() {
			this.mbitMap = null;
		}

		public void release() {
			if (mbitMap != null && mbitMap.isRecycled() == false) {
				mbitMap.recycle();
			}
			mbitMap = null;
		}
	}

	// renders the single character of str at index
	CHARIMAGE getCharImage(String str, int index) {
		String onechar = str.substring(index, index + 1);
		char a = onechar.charAt(0);
		float scaleX, scaleY;
		float nativeFH, fH;
		// char is unsigned, so only the <= 127 test decides whether ASCII or other scaling
		// applies.
		if (a <= 127 && a >= -128) {
			scaleX = asc_x;
			scaleY = asc_y;
			fH = mF_asc;
			nativeFH = mF_asc_real;
		} else {
			scaleX = fon_x;
			scaleY = fon_y;
			fH = mF_fon;
			nativeFH = mF_fon_real;
		}

		// Measures the line height at the requested size before switching to the drawing size,
		// which chageFont may have reduced.
		mTextPaint.setTextSize(nativeFH);
		// line height of the requested font size
		int realFH = mTextPaint.getFontMetricsInt().bottom
				- mTextPaint.getFontMetricsInt().top;
		
		mTextPaint.setTextSize(fH);

		CHARIMAGE retImage = new CHARIMAGE();

		Rect rect = new Rect();
		mTextPaint.getTextBounds(onechar, 0, 1, rect);
		float width = mTextPaint.measureText(onechar);
		int startX = 0;
		Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
		int startY = 0 - fm.top;
		int realHeight = fm.bottom - fm.top;

		Bitmap charBit = Bitmap.createBitmap((int) width, (int) realHeight, Config.ALPHA_8);
		Canvas canvas = new Canvas(charBit);
		mTextPaint.setTextScaleX(1.0f);
		canvas.drawText(onechar, startX, startY, mTextPaint);
		mTextPaint.setTextScaleX(1.0f);

		// stretch vertically so the glyph height matches the requested line height
		float destX = scaleX;
		// Stretches the drawn glyph back to the requested line height. For example, if the
		// requested size gives 28 dots and the drawn size gives 23, destY = 28/23 ≈ 1.217, so the
		// glyph comes out 28 high, or 56 with asc_y = 2.
		float destY = scaleY * (realFH / (float) realHeight);
		
		retImage.x = (int) (width * destX);
		retImage.y = (int) (realHeight * destY);

		Matrix matrix = new Matrix();
		matrix.postScale(destX, destY);
		retImage.mbitMap = Bitmap.createBitmap(charBit, 0, 0, (int) width, (int) realHeight, matrix, true);

		if (charBit.isRecycled() == false) {
			charBit.recycle();
		}
		return retImage;
	}

	/**
	 * Same scaling as getCharImage but for a whole string, with the font chosen by ASC instead of
	 * by character code.
	 */
	CHARIMAGE getStrImage(String str, boolean ASC) {
		float fontH;
		float nativeFH;
		float destX, destY;
		if (ASC) {
			fontH = mF_asc;
			nativeFH = mF_asc_real;
			destX = asc_x;
			destY = asc_y;
		} else {
			fontH = mF_fon;
			nativeFH = mF_fon_real;
			destX = fon_x;
			destY = fon_y;
		}
		mTextPaint.setTextSize(nativeFH);
		int realFH = mTextPaint.getFontMetricsInt().bottom - mTextPaint.getFontMetricsInt().top;
		mTextPaint.setTextSize(fontH);
		CHARIMAGE retImage = new CHARIMAGE();
		Rect rect = new Rect();
		mTextPaint.getTextBounds(str, 0, 1, rect);
		float width = mTextPaint.measureText(str);
		//防止超出一行
		width=(width>MAX_WIGHT_POINT)?MAX_WIGHT_POINT:width;
		int startX = 0;
		Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
		int realHeight = fm.bottom - fm.top;
		Bitmap charBit = Bitmap.createBitmap((int) width, (int) realHeight, Config.ALPHA_8);
		Canvas canvas = new Canvas(charBit);
		mTextPaint.setTextScaleX(1.0f);
		int baseLine=-fm.top;
		canvas.drawText(str, startX, baseLine, mTextPaint);
		mTextPaint.setTextScaleX(1.0f);
		float uselessY = destY * (realFH / (float) realHeight);
		retImage.x = (int) (width * destX);
		retImage.y = (int) (realHeight * uselessY);
		Matrix matrix = new Matrix();
		matrix.postScale(destX ,uselessY);
		retImage.mbitMap = Bitmap.createBitmap(charBit, 0, 0, (int) width, (int) realHeight, matrix, true);
		if (charBit.isRecycled() == false) {
			charBit.recycle();
		}
		return retImage;
	}

	public int PrnAddStr_Api(String str, boolean wraping) {
		// Returns 2 for null, empty or NUL-led input, and 0 otherwise.
		if(str==null || str.length()==0 || str.charAt(0)==0){
			return 2;
		}
		if (mLanguage == IPrinter.LANG_CH || mLanguage == IPrinter.LANG_ENGLISH) {
			for (int i = 0; i < str.length(); i++) {
				char a=str.charAt(i);
				// A NUL char ends the text early.
				if(a==0){
					break;
				}
				if (str.substring(i, i + 1).contentEquals("\n")) {
					prnAddNewLine();
				} else if (str.substring(i, i + 1).trim().length() == 0) {
					prnAddSpace(1, wraping);
				} else {
					CHARIMAGE charimage = getCharImage(str.substring(i, i + 1).trim(), 0);
					prnAddCharImage(charimage, wraping);
				}
			}
			// Flushes a partly filled line, so every call ends on a fresh line.
			if (mCurrentX > mLeftInside) {
				prnAddNewLine();
			}
		} else {
			// Uses only mF_asc and ignores the scale factors and the wraping flag; an alignment
			// value outside 0 to 2 keeps left alignment.
			mTextPaint.setTextSize(mF_asc);
			Layout.Alignment alignment = Alignment.ALIGN_NORMAL;
			switch (mAlienType) {
			case 0:
				alignment = Alignment.ALIGN_NORMAL;
				break;
			case 1:
				alignment = Alignment.ALIGN_CENTER;
				break;
			case 2:
				alignment = Alignment.ALIGN_OPPOSITE;
				break;
			}
			StaticLayout layout = new StaticLayout(str, mTextPaint, MAX_WIGHT_POINT, alignment, 1.0F, 3.0F, false);
			int printH = layout.getHeight();
			// Three extra rows at the top keep the first line's ascenders inside the bitmap; this
			// path adds no mLineSpace feed.
			Bitmap bm = Bitmap.createBitmap(MAX_WIGHT_POINT, printH + 3, Config.ALPHA_8);
			Canvas canvas = new Canvas(bm);
			canvas.translate(0, 3f);
			layout.draw(canvas);
			print_ALPHA_8_Bitmap(bm);
		}
		return 0;
	}

	int prnAddNewLine() {
		// An empty line still yields an 8-dot-wide bitmap, with its height taken from the larger
		// font.
		int w = (mCurrentX == 0) ? 8 : mCurrentX;
		int h = (mCurrentY == 0) ? (int) prnGetOneLineHeight(Math.max(mF_asc, mF_fon)) : mCurrentY;
		// Start row of the crop, since content sits at the bottom: a line of height 28 copies rows
		// 52 to 79 of the 80-row buffer. The crop starts at x = 0, so the left indent prints as
		// blank dots.
		int ex=MAX_HEIGHT_POINT-h;
		ex=(ex<0)?0:ex;
		Bitmap subBmp = Bitmap.createBitmap(w, h, Config.ALPHA_8);
		Canvas subCanvas = new Canvas(subBmp);
		Rect src_rect = new Rect(0, ex, w, ex+h);
		Rect dst_rect = new Rect(0, 0, w, h);
		subCanvas.drawBitmap(mOneLineBitmap, src_rect,dst_rect, mTextPaint);
		print_ALPHA_8_Bitmap(subBmp);
		subBmp.recycle();
		// The buffer is reset before the feed so the cursor is back at the indent for the next
		// glyph.
		resetBitmap();
		PrnStep_Api(mLineSpace);
		return 0;
	}

	/**
	 * Adds one space glyph at the current ASCII size, wrapping like any other character.
	 */
	int prnAddSpace(int num, boolean wrap) {
		CHARIMAGE charimage = getCharImage(" ", 0);
		return prnAddCharImage(charimage, wrap);
	}

	int prnAddCharImage(CHARIMAGE image, boolean wrap) {
		// Width 384 with indent 20 gives a limit of 364, and since x starts at 20, a line holds
		// 344 dots of glyphs.
		int pointMaxX = MAX_WIGHT_POINT - mLeftInside;
		if (image.x + mCurrentX > pointMaxX) {
			if (wrap) {
				prnAddNewLine();
			} else {
				// Returns 1 without drawing when the glyph does not fit and wrapping is off.
				return 1;
			}
		}
		int startX = mCurrentX;
		// Bottom-aligns glyphs of different heights on the same line.
		int startcY=MAX_HEIGHT_POINT-image.y;
		startcY=(startcY<0)?0:startcY;
		Rect src_rect = new Rect(0, 0, image.x, image.y);
		Rect dst_rect = new Rect(startX, startcY, image.x, image.y);
		mCanvas.drawBitmap(image.mbitMap, dst_rect.left,dst_rect.top,mTextPaint);
		mCurrentX += image.x;
		mCurrentX += mCharSpace;
		// Clamping keeps the cursor at the limit, so any further glyph triggers a wrap or a
		// rejection.
		if (mCurrentX > pointMaxX) {
			mCurrentX = pointMaxX;
		}
		if (mCurrentY < image.y) {
			mCurrentY = image.y;
		}
		return 0;
	}

	/**
	 * Top-to-bottom font metric height at the given size.
	 */
	int prnGetOneLineHeight(float height) {
		mTextPaint.setTextSize(height);
		Rect bounds = new Rect();
		mTextPaint.getTextBounds("国", 0, 1, bounds);
		int top = mTextPaint.getFontMetricsInt().top;
		int bottom = mTextPaint.getFontMetricsInt().bottom;
		return bottom - top;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public void printSetUnderLine(boolean underlineText) {
		mTextPaint.setUnderlineText(underlineText);
	}

	public void printSetBlodText_Api(boolean blod) {
		// 加粗
		mTextPaint.setFakeBoldText(blod);
	}

	public void printSetItalic_Api(float skew) {
		// 倾斜
		mTextPaint.setTextSkewX((float) skew);
	}

	public void printSetAlign_Api(int align) {
		// 0代表左对齐,1代表中间对齐,2代表右对齐
		mAlienType = align;
	}

	/**
	 * Sends step rows of one zero byte each, a blank feed of step dot rows; zero or less does
	 * nothing.
	 */
	public int PrnStep_Api(int step) {
		if (step <= 0) {
			return 0;
		}
		byte[] data = new byte[step];
		mPrint.onPrintImageData(1, step, data);
		return 0;
	}

	/**
	 * Restores default indent, spacing, 24-dot font with no doubling, left alignment and plain
	 * style, and discards the partly built line.
	 */
	public void PrnClrBuff_Api() {
		PrnLeftIndSet_Api((short) 0);
		PrnLineSpaceSet_Api((short) 0, 0);
		PrnFontSet_Api(IPrinter.CHAR24SPACE, IPrinter.CHAR24SPACE, 0x00);
		printSetAlign_Api(0);
		printSetBlodText_Api(false);
		printSetItalic_Api(0f);
		printSetLineThrough_Api(false);
		printSetInvert_Api(false);
		printSetUnderLine(false);
		resetBitmap();
	}

	/**
	 * Clamped to 0..255; the cursor moves too, so calling this mid-line shifts where the next
	 * glyph lands.
	 */
	public void PrnLeftIndSet_Api(short LeftInd) {
		if (LeftInd < 0) {
			LeftInd = 0;
		} else if (LeftInd > 255) {
			LeftInd = 255;
		}
		mLeftInside = LeftInd;
		mCurrentX = mLeftInside;
	}

	public void PrnLineSpaceSet_Api(short LineSpace, int chcharSpace) {
		mCharSpace = chcharSpace;
		mLineSpace = LineSpace;
	}

	/**
	 * ASCWidth is used as the ASCII font size and ASCHeight as the size for all other chars.
	 * FontStyle bit 0 doubles ASCII width, bit 1 ASCII height, bit 4 other width and bit 5 other
	 * height, so 0x33 doubles all four. ASCII is shrunk to fit "A" in half its size, e.g. (24+1)/2
	 * = 12 dots.
	 */
	public void PrnFontSet_Api(int ASCWidth, int ASCHeight, int FontStyle) {
		mF_asc_real = ASCWidth;
		mF_fon_real = ASCHeight;
		mF_asc = chageFont(ASCWidth, "A", (ASCWidth + 1) / 2);
		mF_fon = chageFont(ASCHeight, "国", ASCHeight);
		int H_standar = ((FontStyle >> 1) & 0x01) == 0x01 ? 1 : 0;
		int W_standar = ((FontStyle >> 4) & 0x01) == 0x01 ? 1 : 0;
		int Wh_standa = ((FontStyle >> 5) & 0x01) == 0x01 ? 1 : 0;
		fon_x = fon_y = asc_x = asc_y = 1.0f;
		if ((FontStyle & 0x01) == 0x01) {
			asc_x = 2f;
		}
		if (H_standar == 0x01) {
			asc_y = 2f;
		}
		if (W_standar == 0x01) {
			fon_x = 2f;
		}
		if (Wh_standa == 0x01) {
			fon_y = 2f;
		}
	}

	public void SetLang_Api(int language, int Encoding) {
		mLanguage = language;
	}

	public int GetLang_Api() {
		return mLanguage;
	}

	void print_ALPHA_8_Bitmap(Bitmap bm) {
		print_ALPHA_8_Bitmap(bm, 0);
	}

	/**
	 * Any non-zero alpha sets a dot; bitmaps other than ALPHA_8 are dropped without output.
	 */
	void print_ALPHA_8_Bitmap(Bitmap bm, int inverse) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Config config = bm.getConfig();
		if (config != Config.ALPHA_8) {
			return;
		}
		ByteBuffer buffer = ByteBuffer.allocate(bm.getByteCount());
		bm.copyPixelsToBuffer(buffer);
		byte[] pix = buffer.array();
		// Rows round up to whole bytes: width 384 gives 48 bytes, while width 100 gives 13 bytes
		// with 4 spare bits.
		int bytes = (width + 7) / 8;
		int skip_bits = bytes * 8 - width;
		int realLen = bytes * height;
		byte[] realData = new byte[realLen];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int pixel = (int) (pix[j * width + i] & 0xFF) & 0xFFFFFF;
				int pixelBit = pixel; // any non-zero alpha value is a printed dot
				if (inverse != 0) {
					pixelBit = (pixel == 0) ? (1) : (0);
				}
				if (pixelBit != 0) {
					// Pixel 0 of each byte maps to the most significant bit.
					Byte bitMask = (byte) (1 << (7 - i % 8));
					realData[j * bytes + (i / 8)] = (byte) (realData[j * bytes + (i / 8)] | bitMask);
				}
			}
			// When inverted, the spare bits at each row's end are set as well, e.g. mask 0xff >> 4
			// = 0x0F for 4 spare bits.
			if (skip_bits > 0 && inverse != 0) {
				int rowEnd = (j + 1) * bytes - 1;
				byte bitMask = (byte) (0xff >> (8 - skip_bits));
				realData[rowEnd] = (byte) (realData[rowEnd] | bitMask);
			}

		}
		mPrint.onPrintImageData(bytes, height, realData);
	}

	public Bundle PrnGetParams_Api() {
		return null;
	}

	public void PrnHTSet_Api(int h) {};

	public int PrnSetFont_Api(int iAscFont, int iFontSize) {return 0;};

	public void PrnSetParams_Api(Bundle bundle) {};

	public int setFontName_Api(String fontName) {return 0;};

	public int printPaperFeed_Api(int i) {return 0;};

	public void printFeedLine_Api(int line) {};

	public int printGetTextSize_Api() {return 0;};
	/**
	 * Both do nothing here, so PrnClrBuff_Api's calls to them have no effect.
	 */
	public void printSetLineThrough_Api(boolean lineThrough) {};
	public void printSetInvert_Api(boolean invert) {};

	public int printSetTextSize_Api(int Size) {return 0;};
}
