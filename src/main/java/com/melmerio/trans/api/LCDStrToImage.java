/*
 * Renders text into single-channel ALPHA_8 bitmaps and sends each one to both the printer
 * (PrinterApi.PrnLogo_Api) and the screen (LcdApiBY.showBitmapOnScreen). One shared instance keeps
 * a 384x80 line buffer. For languages 0 and 2, LcdAddStr draws each character as its own scaled
 * bitmap and appends it bottom-aligned at the pen position. LcdAddNewLine then crops the used
 * part, shifts it for alignment, outputs it and clears the buffer. For other languages a
 * StaticLayout draws the whole string into one small bitmap instead. Font sizes, alignment,
 * spacing, stretch and the shared TextPaint's bold, stroke and underline state persist between
 * calls, so setters must run before the text they should affect.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

public class LCDStrToImage {

	// Buffer Size for one line (line height is uncertainty)
	public static final int MAX_WIGHT_POINT = 384;
	/**
	 * Glyphs are drawn bottom-aligned within this height; a glyph taller than 80 is placed at row
	 * 0 and its lower part falls outside the buffer.
	 */
	public static final int MAX_HEIGHT_POINT = 80;

	/**
	 * ALPHA_8 keeps only coverage, so the background and foreground colour branches below run only
	 * when another config is used.
	 */
	private static final Bitmap.Config mConfig = Bitmap.Config.ALPHA_8;

	static int fclor = 0xFF000000;
	static int bclor =0xFFFFFFFF;

	// Bitmap for one line of print content
	Bitmap mOneLineBitmap = null;

	// Text print style use this painter
	TextPaint mTextPaint = null;

	// Bind to mOneLineBitmap
	Canvas mCanvas = null;

	// Font set flag
	boolean mIsSameBold = false;

	/**
	 * mCurrentX is the next free column in the line buffer; mCurrentY is the tallest glyph height
	 * added so far and becomes the cropped line height. resetBitmap sets both to 0.
	 */
	int mCurrentX;
	int mCurrentY;

	// 0 左对齐, 1 居中, 2 右对齐
	int mAlienType = 0;
	int mLeftInside = 0;
	int mCharSpace;
	int mLineSpace;
	/**
	 * LcdAddStr renders characters one by one for values 0 and 2; any other value takes the
	 * StaticLayout path.
	 */
	int mLanguage = 2;

	/**
	 * These sizes may be reduced by chageFont so a glyph fits its width limit; the _real pair keep
	 * the requested sizes and set the line height each glyph is scaled to.
	 */
	float mF_asc;
	float mF_fon;

	float mF_asc_real;
	float mF_fon_real;

	/**
	 * Stretch factors set by LcdFontSet's downup bits, either 1 or 1.2.
	 */
	float asc_x;
	float asc_y;
	float fon_x;
	float fon_y;

	/**
	 * Created lazily by getInstance without synchronization.
	 */
	private static LCDStrToImage mLcdStrToImage = null;
	private static Context mcontext = null;

	private LCDStrToImage() {
		init();
		
		
	}

	/**
	 * The first call runs init, whose font fallback reads the context, so setContext should be
	 * called before this.
	 */
	public static LCDStrToImage getInstance() {
		if (mLcdStrToImage == null)
			mLcdStrToImage = new LCDStrToImage();
		return mLcdStrToImage;
	}

	public static void setContext(Context context) {
		mcontext = context;
	}

	void init() {
		if (null == mOneLineBitmap)
			mOneLineBitmap = Bitmap.createBitmap(MAX_WIGHT_POINT, MAX_HEIGHT_POINT, mConfig);
		if (null == mCanvas)
			mCanvas = new Canvas(mOneLineBitmap);
		if (mTextPaint == null)
			mTextPaint = new TextPaint();

		Typeface typeface = null;
		
		// If the system font cannot be loaded, a font from the app's assets is used through
		// mcontext.
		try {
			typeface = Typeface.createFromFile("/system/fonts/wenquanyizhenghei_1.ttf");
		} catch (Exception e) {
			e.printStackTrace();
			typeface = Typeface.createFromAsset(mcontext.getAssets(),"fonts/DroidSans.ttf");
		}

		
		// The typeface must be set before LcdFontSet, because chageFont depends on the mIsSameBold
		// flag computed here.
		setTypeface(typeface);
		LcdFontSet(24, 24, 0);
		resetBitmap();
	}

	/**
	 * With ALPHA_8 there is no background colour to paint, so the old buffer is recycled and a
	 * blank one is bound to the same canvas.
	 */
	void resetBitmap() {
		mCurrentX = 0;
		mCurrentY = 0;
		
		if(mConfig!=Bitmap.Config.ALPHA_8){
			mTextPaint.setColor(bclor);
			mCanvas.drawRect(new Rect(0, 0, MAX_WIGHT_POINT, MAX_HEIGHT_POINT), mTextPaint);//prn 2
		}else{
			if (null != mOneLineBitmap && !mOneLineBitmap.isRecycled()) {
				mOneLineBitmap.recycle();
			}
			mOneLineBitmap = Bitmap.createBitmap(MAX_WIGHT_POINT, MAX_HEIGHT_POINT, mConfig);
			mCanvas.setBitmap(mOneLineBitmap);
		}
	}

	public void printSetBlodText(boolean isbold) {
		mTextPaint.setFakeBoldText(isbold);

	}
	
	public void printSetItalicText(float isItalic){
			mTextPaint.setTextSkewX(isItalic);
		
	}

	public void setTypeface(Typeface typeface) {
		mTextPaint.setTypeface(typeface);
		// True when "A" and "i" measure the same width, i.e. a fixed-width font; only then does
		// chageFont shrink sizes.
		mIsSameBold = mTextPaint.measureText("A") == mTextPaint.measureText("i");
	}

	/**
	 * Any value other than 0, 1 or 2 falls back to left alignment.
	 */
	public void setAlignType(int atti) {
		if (atti == 1 || atti == 0
				|| atti == 2)
			mAlienType = atti;
		else
			mAlienType = 0;
	}

	/**
	 * The indent is clamped to 0–255 and the pen moves to it. resetBitmap returns the pen to 0,
	 * not to this indent, so the indent only affects the line in progress.
	 */
	public void LcdLeftIndSet(short indent) {
		if (indent < 0)
			indent = 0;
		else if (indent > 0x00FF)
			indent = 0x00FF;
		mLeftInside = indent;
		mCurrentX = mLeftInside;
	}

	// 设置行距与字间距
	public void LcdLineSpaceSet(short linespace, int charspace) {
		// The char space is added after every glyph; the line space adds blank rows below each
		// flushed line.
		mCharSpace = charspace;
		mLineSpace = linespace;
	}

	public void setLanguage(int lanuage) {
		mLanguage = lanuage;
	}

	public int getLanguage() {
		return mLanguage;
	}

	public void LcdFontSet(int asc, int fon, int downup) {
		mF_asc_real = asc;
		mF_fon_real = fon;

		// An ASCII "A" must fit half the size rounded up (size 24 gives a 12 px limit); "国" must
		// fit its full size.
		mF_asc = chageFont(asc, "A", (asc + 1) / 2);
		mF_fon = chageFont(fon, "国", fon);

		// bit0/bit1: ASCII 放宽/放高, bit4/bit5: 中文放宽/放高
		int b_asc_x = downup & 0x01;
		int b_asc_y = (downup >> 1) & 0x01;
		int b_fon_x = (downup >> 4) & 0x01;
		int b_fon_y = (downup >> 5) & 0x01;

		// Stretch applies only on API level 29 and later. For example, downup 0x21 sets asc_x and
		// fon_y to 1.2 and leaves the other two at 1.
		fon_x = 1;
		fon_y = 1;
		asc_x = 1;
		asc_y = 1;
		if (Build.VERSION.SDK_INT >= 29) {	
			if (b_asc_x == 1)
				asc_x = 1.2f;
			if (b_asc_y == 1)
				asc_y = 1.2f;
			if (b_fon_x == 1)
				fon_x = 1.2f;
			if (b_fon_y == 1)
				fon_y = 1.2f;
		}
	}

	// 根据给出的字符自适应font大小
	int chageFont(int dest_size, String word, int max_with) {
		// Proportional fonts keep the requested size. Otherwise the size drops one point at a time
		// until the measured word is no wider than max_with, or 0 is returned below size 1. The
		// paint is left at the last size tried.
		if (mIsSameBold){
			mTextPaint.setTextSize(dest_size);
		}else{
			return dest_size;
		}

		while ((int) mTextPaint.measureText(word) > max_with) {
			dest_size--;
			if (dest_size < 1) {
				return 0;
			}
			mTextPaint.setTextSize(dest_size);
		}
		return dest_size;
	}

	// Draw char to bitmap
	CHARIMAGE getCharImage(String word, int ind) {
		// Characters above 127 use the Chinese size and stretch; all others use the ASCII ones.
		// The result holds the scaled bitmap and the width and height it occupies.
		float l_asc_x;
		float l_asc_y;
		float l_F_asc;
		float l_F_asc_real;
		String tmp_word = word.substring(ind, ind + 1);
		char c_word = tmp_word.charAt(0);
		if (c_word > 127 || c_word < -128) {
			l_asc_x = fon_x;
			l_asc_y = fon_y;
			l_F_asc = mF_fon;
			l_F_asc_real = mF_fon_real;
		} else {
			l_asc_x = asc_x;
			l_asc_y = asc_y;
			l_F_asc = mF_asc;
			l_F_asc_real = mF_asc_real;
		}
		// draw to bitmap
		mTextPaint.setTextSize(l_F_asc_real);
		// The line height comes from the requested size, but the glyph is drawn at the possibly
		// reduced size. It is then scaled vertically by high/_h times the stretch; for example, 28
		// px against 24 px gives about 1.17 before stretch.
		Paint.FontMetricsInt fmi = mTextPaint.getFontMetricsInt();
		int high = fmi.bottom - fmi.top;

		mTextPaint.setTextSize(l_F_asc);
		CHARIMAGE tmp_ret = new CHARIMAGE();
		Rect bounds = new Rect();
		mTextPaint.getTextBounds(tmp_word, 0, 1, bounds);

		String str = tmp_word;
		float _drawSize;
		_drawSize = mTextPaint.measureText(str);

		// 按照每个字符的最大长度生成Bitmap图片
		fmi = mTextPaint.getFontMetricsInt();
		// Putting the baseline at -top puts the font's top extent at row 0, so the bitmap spans
		// exactly top to bottom.
		int offset_y = 0 - fmi.top;
		int _h = fmi.bottom - fmi.top;
		int m = (int) _drawSize;
		Bitmap charBitmap = Bitmap.createBitmap(m, _h, mConfig);
		Canvas canvas = new Canvas(charBitmap);

		if(mConfig!=Bitmap.Config.ALPHA_8)
			mTextPaint.setColor(fclor);
		mTextPaint.setTextScaleX(1f);
		canvas.drawText(str, 0, offset_y, mTextPaint);
		mTextPaint.setTextScaleX(1f);

		float l_ratio_y = (float)high/(float)_h*l_asc_y;
		tmp_ret.x = (int) (_drawSize * l_asc_x);
		tmp_ret.y = (int) (_h * l_ratio_y);

		Matrix matrix = new Matrix();
		matrix.postScale(l_asc_x, l_ratio_y);

		// This makes a scaled copy; the unscaled source is recycled right after.
		tmp_ret.mbitMap = Bitmap.createBitmap(charBitmap, 0, 0, m, _h, matrix, true);

		if (charBitmap != null && !charBitmap.isRecycled()) {
			charBitmap.recycle();
		}

		return tmp_ret;

	}

	// Draw char to bitmap
	CHARIMAGE getStrImage(String tmp_word, boolean in_asc) {
		// Works like getCharImage for a whole string, with in_asc choosing the ASCII or Chinese
		// settings. The width is capped at MAX_WIGHT_POINT, so anything drawn past 384 px is cut
		// off.
		float l_asc_x;
		float l_asc_y;
		float l_F_asc;
		float l_F_asc_real;
		if (in_asc) {
			l_asc_x = asc_x;
			l_asc_y = asc_y;
			l_F_asc = mF_asc;
			l_F_asc_real = mF_asc_real;
		} else {
			l_asc_x = fon_x;
			l_asc_y = fon_y;
			l_F_asc = mF_fon;
			l_F_asc_real = mF_fon_real;
		}
		// draw to bitmap
		Log.i("zhangyuyi", "size " + l_F_asc_real);
		mTextPaint.setTextSize(l_F_asc_real);
		Paint.FontMetricsInt fmi = mTextPaint.getFontMetricsInt();
		int high = fmi.bottom - fmi.top;

		mTextPaint.setTextSize(l_F_asc);
		CHARIMAGE tmp_ret = new CHARIMAGE();
		Rect bounds = new Rect();
		mTextPaint.getTextBounds(tmp_word, 0, 1, bounds);

		String str = tmp_word;
		float _drawSize;
		_drawSize = mTextPaint.measureText(str);
		if (_drawSize > MAX_WIGHT_POINT)
			_drawSize = MAX_WIGHT_POINT;

		// 按照每个字符的最大长度生成Bitmap图片
		fmi = mTextPaint.getFontMetricsInt();
		int _offset_y = 0;
		int offset_y = _offset_y - fmi.top;
		int _h = fmi.bottom - fmi.top;
		int m = (int) _drawSize;
		Bitmap charBitmap = Bitmap.createBitmap(m, _h, mConfig);
		Canvas canvas = new Canvas(charBitmap);
		if(mConfig!=Bitmap.Config.ALPHA_8)
			mTextPaint.setColor(fclor);
		
		mTextPaint.setTextScaleX(1f);
		canvas.drawText(str, 0, offset_y, mTextPaint);
		mTextPaint.setTextScaleX(1f);
		
		float l_ratio_y = (float)high/(float)_h*l_asc_y;
		tmp_ret.x = (int) (_drawSize * l_asc_x);
		tmp_ret.y = (int) (_h * l_ratio_y);
		Matrix matrix = new Matrix();
		matrix.postScale(l_asc_x, l_ratio_y);

		tmp_ret.mbitMap = Bitmap.createBitmap(charBitmap, 0, 0, m, _h, matrix, true);

		if (charBitmap != null && !charBitmap.isRecycled()) {
			charBitmap.recycle();
		}

		return tmp_ret;

	}

	/**
	 * A rendered glyph bitmap together with the width and height it takes in the line; release
	 * recycles the bitmap.
	 */
	class CHARIMAGE {
		public Bitmap mbitMap = null;
		public int x = 0;
		public int y = 0;

		public CHARIMAGE() {
			mbitMap = null;
		}

		public void release() {
			if (mbitMap != null && !mbitMap.isRecycled())
				mbitMap.recycle();
			mbitMap = null;
		}
	}

	/**
	 * Returns 2 for a null or empty string, or one starting with NUL, and 0 otherwise. When pFtr
	 * is true, a glyph that overflows flushes the line first; when false, such a glyph is not
	 * drawn.
	 */
	public int LcdAddStr(String calc, boolean pFtr) {
		if (calc == null || calc.length() == 0)
			return 2;
		if (calc.charAt(0) == 0x00)
			return 2;
		if (mLanguage == 0||mLanguage == 2) {
			String word;
			int ind = 0;
			int len = calc.length();
			CHARIMAGE f = null;
			// Reading stops at an embedded NUL. A newline flushes the line. Any other character
			// that trim removes, such as a tab, becomes one space glyph.
			while (len-- > 0) {
				word = calc.substring(ind, ind + 1);
				if (calc.charAt(ind) == 0) {
					break;
				}
				ind++;
				if (word.contentEquals("\n")) {
					LcdAddNewLine();
				} else {
					word = word.trim();
					if (word.length() == 0) {
						LcdAddSpace(1, pFtr);
					} else {
						for (int i = 0; i < word.length(); i++) {
							f = getCharImage(word, i);
							LcdAddCharImage(f, pFtr);
						}
					}
				}
			}
			// Flushes the partial last line; when the text ends in a newline the pen is already at
			// 0 and no empty line is added.
			if (mCurrentX != 0) {
				LcdAddNewLine();
			}
		} else {
			// StaticLayout wraps at 384 px with 3 px extra line spacing. It is drawn 3 px down
			// into a 128x35 bitmap, so only the top-left part of the layout is kept.
			mTextPaint.setTextSize(mF_asc);
			Layout.Alignment alien = Layout.Alignment.ALIGN_NORMAL;
			switch (mAlienType) {
				case 0: {
					alien = Layout.Alignment.ALIGN_NORMAL;
				}
				break;
				case 1: {
					alien = Layout.Alignment.ALIGN_CENTER;
				}
				break;
				case 2: {
					alien = Layout.Alignment.ALIGN_OPPOSITE;
				}
				break;
				default: {
					alien = Layout.Alignment.ALIGN_NORMAL;
				}
				break;
			}
			StaticLayout mStaticLayout = new StaticLayout(calc, mTextPaint, MAX_WIGHT_POINT, alien, 1.0F, 3f, false);

			int h = mStaticLayout.getHeight();
			Bitmap newBitmap = Bitmap.createBitmap(128, 35, mConfig);
			Canvas canvas = new Canvas(newBitmap);			
			if(mConfig!=Bitmap.Config.ALPHA_8){
				mTextPaint.setColor(bclor);
				canvas.drawRect(new Rect(0, 0, MAX_WIGHT_POINT, h), mTextPaint);
				mTextPaint.setColor(fclor);
			}
			canvas.translate(0, 3);
			mStaticLayout.draw(canvas);
			
			
			Log.d("abc","dd");
		

			PrinterApi.PrnLogo_Api(newBitmap);

			Log.d("ddd","dd");
					
			LcdApiBY.showBitmapOnScreen(newBitmap);
		}

		return 0;
	}

	/**
	 * An empty line (x 0) is printed 8 px wide and left-aligned, with the larger font's height.
	 * The bottom y rows of the buffer are copied, shifted right by step. Centring x 200 gives step
	 * 92 and a 292-wide bitmap with text in columns 92–292.
	 */
	int LcdAddNewLine() {
			int x = mCurrentX;
			int y = mCurrentY;
			int type = mAlienType;
			if (x == 0) {
				x = 8;
				type = 0;
			}
			if (y == 0) {
				y = LcdGetOnlineHeight(Math.max(mF_asc, mF_fon));
			}
			int tmp_y = MAX_HEIGHT_POINT - y;
			if (tmp_y < 0) {
				tmp_y = 0;
			}

			int step = 0;
			if (type == 0) {
			} else if (type == 1) {
				step = (MAX_WIGHT_POINT - x) / 2;
			} else {
				step = MAX_WIGHT_POINT - x;
			}
			x += step;
			Log.d("zhangyuyi", "TYPE" + type);
			// The extra mLineSpace rows stay blank and form the gap below the line.
			Bitmap newBitmap = Bitmap.createBitmap(x, y + mLineSpace, mConfig);
			Canvas canvas = new Canvas(newBitmap);
			
			if(mConfig!=Bitmap.Config.ALPHA_8){
				mTextPaint.setColor(bclor);
				canvas.drawRect(new Rect(0, 0, x, y + mLineSpace), mTextPaint);
				mTextPaint.setColor(fclor);
			}

			canvas.drawBitmap(mOneLineBitmap, new Rect(0, tmp_y, x - step, tmp_y + y),new Rect(step, 0, x, y), mTextPaint);
			
			PrinterApi.PrnLogo_Api(newBitmap);	
			LcdApiBY.showBitmapOnScreen(newBitmap);
			
			if (newBitmap != null && !newBitmap.isRecycled()) {
				newBitmap.recycle();
			}

			// The buffer is cleared and the pen reset only after output, so the next glyph starts
			// a fresh line.
			resetBitmap();
		



		return 0;
	}

	/**
	 * Adds the width of a single space glyph, drawn with the ASCII settings since a space is below
	 * 128.
	 */
	int LcdAddSpace(int char_cnt, boolean print_line) {
		CHARIMAGE f = getCharImage(" ", 0);
		LcdAddCharImage(f, print_line);
		return 0;
	}

	// src是我们新增的字符bitmap
	int LcdAddCharImage(CHARIMAGE src, boolean print_line) {
		// With print_line the full line is flushed and the glyph starts the new one; otherwise 1
		// is returned and nothing is drawn.
		if (src.x + mCurrentX > MAX_WIGHT_POINT) {
			if (print_line) {
				LcdAddNewLine();
			} else {
				return 1;
			}
		}
		// Bottom alignment: a 30-high glyph goes at row 50, so every glyph ends at row 80, which
		// LcdAddNewLine crops from.
		int y = MAX_HEIGHT_POINT - src.y;
		if (y < 0) {
			y = 0;
		}

		Rect bound = new Rect(0, 0, src.x, src.y);
		Rect bound2 = new Rect(mCurrentX, y, src.x, src.y);

		//canvas叠加的妙用
		mCanvas.drawBitmap(src.mbitMap, mCurrentX, y, mTextPaint);

		mCurrentX += src.x;
		
		mCurrentX += mCharSpace;
		
		// 不超过行宽
		if (mCurrentX > MAX_WIGHT_POINT) {
			mCurrentX = MAX_WIGHT_POINT;
		}
		if (mCurrentY < src.y) {
			mCurrentY = src.y;
		}

		return 0;
	}

	/**
	 * Returns the bottom-to-top line height for the given size and leaves the paint at that size.
	 */
	int LcdGetOnlineHeight(float font) {
		mTextPaint.setTextSize(font);

		Rect rect = new Rect();
		String c = "国";
		mTextPaint.getTextBounds(c, 0, 1, rect);

		Paint.FontMetricsInt fmi = mTextPaint.getFontMetricsInt();
		int offset_y = fmi.top;
		int height = fmi.bottom - fmi.top;
		return height;
	}

	public void printSetUnderLine(boolean isUnderline) {
		mTextPaint.setUnderlineText(isUnderline);
	}
	
	/**
	 * 暗黑
	 */
	public void setHT(int value){
		// Later glyphs are drawn with a 1 px stroke in addition to the fill, which thickens them;
		// clrHT goes back to plain fill.
		if(value>65){
			mTextPaint.setStrokeWidth(1f);
			mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}else{
			mTextPaint.setStrokeWidth(1f);
			mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
	}
	
	/**
	 * 恢复浓度设置
	 */
	public void clrHT(){
		// Also resets the printer gray setting before restoring the paint.
		PrinterApiASD18V2.printSetGray_Api(3);
		mTextPaint.setStrokeWidth(0f);
		mTextPaint.setStyle(Paint.Style.FILL);
	}
	

	/**
	 * Check if it's arab
	 */
	public boolean isArab(String str){
		// True if any character is in the Unicode Arabic block; an empty string gives false.
		char[] chars=str.toCharArray();
		for (int i=0;i<str.length();i++){
			Character.UnicodeBlock ub= Character.UnicodeBlock.of(chars[i]);
			if (ub == Character.UnicodeBlock.ARABIC){
				return true;
			}
		}
		return false;
	}

	/**
	 * @param text
	 * @param textSize
	 * @param position  LEFT,RIGHT,CENTER
	 */
	public Bitmap toBitmap(String text,int textSize,Paint.Align position){

		// Draws at most two newline-separated lines into a 128x32 bitmap. The size shrinks until
		// ascent-to-descent fits the span per line: 32 px for one line, 16 px for two.
		Log.d("LCD2","toBitmap: text="+text+" size="+textSize+" align"+position);
		Bitmap.Config config = Bitmap.Config.ALPHA_8;
		int width = 128;
		int height = 32;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);

		// Shares mTextPaint, so size and stroke set here carry into later drawing.
		Paint paint = mTextPaint;
		paint.setTextSize(textSize);
		float ascent = paint.ascent();
		float descent = paint.descent();
		String[] texts = text.split("\n");
		int span = height/(texts.length>=2?2:1);

		while (descent-ascent>span){
			textSize--;
			paint.setTextSize(textSize);
			ascent = paint.ascent();
			descent = paint.descent();
		}
		Log.d("LCD2", "toBitmap: textSize="+textSize);
		paint.setTextAlign(position);
		float x=0;
		paint.setStrokeWidth(0f);
		if (Paint.Align.LEFT.equals(position)){
		}else if (Paint.Align.CENTER.equals(position)){
			x = canvas.getWidth()/2f;
		}else if (Paint.Align.RIGHT.equals(position)){
			x = canvas.getWidth();
		}

		int len = Math.min(texts.length,2);
		for (int i=0;i<len;i++){
			// Each line is centred vertically in its own span: the baseline sits half a span down,
			// minus the midpoint of ascent and descent, offset by span times i.
			float y = span/2-(paint.descent()+paint.ascent())/2f+span*i;
			canvas.drawText(texts[i], x, y, paint);
		}
		// Resets alignment because the paint is shared with the per-character rendering, which
		// draws from x 0.
		paint.setTextAlign(Paint.Align.LEFT);


		return bitmap;
	}

}
