/*
 * Renders text into monochrome ALPHA_8 bitmaps for a 384-dot print line and hands each finished
 * image to PrinterApi.PrnLogo_Api. One shared instance owns a 384x80 scratch line bitmap, a
 * TextPaint and a cursor (mCurrentX, mCurrentY). In per-character mode, prnAddStr renders each
 * glyph with getCharImage and places it bottom-aligned through prnAddCharImage. prnAddNewLine then
 * sends the used strip of the line and clears it. In layout mode the whole string goes through
 * StaticLayout and is sent as one bitmap. The font, scale, alignment, indent and spacing setters
 * change shared paint and fields that later calls read; static helpers write bitmaps out as PNG
 * files.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class  PrnStrToImage {

    /**
     * Print line width in dots; the scratch line, every flushed line and the StaticLayout width
     * all use it.
     */
    public static final int MAX_WIGHT_POINT = 384;
    /**
     * Height of the scratch line; glyphs are drawn bottom-aligned in it, so a line's content is
     * always its bottom rows.
     */
    public static final int MAX_HEIGHT_POINT = 80;
    /**
     * ALPHA_8 stores coverage only, so every branch that paints bclor/fclor backgrounds is skipped
     * and resetBitmap reallocates instead of clearing.
     */
    private static final Config mConfig = Config.ALPHA_8;
    Bitmap mOneLineBitmap = null;
    /**
     * mCurrentX is the next free column and mCurrentY is the tallest glyph placed on the current
     * line; both zero means the line is empty.
     */
    int mCurrentX, mCurrentY;
    int mLineSpace, mCharSpace;
    /**
     * ARGB foreground and background colours, read only where mConfig is not ALPHA_8.
     */
    static int fclor=0xff000000,bclor=0xffffffff;
    TextPaint mTextPaint = null;

    Canvas mCanvas = null;
    /**
     * 0 left, 1 center, 2 right; setAlignType maps any other value to 0.
     */
    int mAlienType=0;
    int mLeftInside=0;
    /**
     * True when "A" and "i" measure the same width, i.e. the face looks fixed-pitch; chageFont
     * only shrinks sizes when this is set.
     */
    boolean mIsSameBold=false;
    /**
     * mF_asc and mF_fon are the draw sizes after chageFont fitting, and the _real values are the
     * requested sizes used to get the target glyph height.
     */
    float mF_asc,mF_fon,mF_asc_real,mF_fon_real;
    /**
     * 0 and 2 select per-character rendering in prnAddStr; any other value selects StaticLayout.
     */
    int mLanguage=0;
    /**
     * Horizontal and vertical scale factors for ASCII and non-ASCII glyphs, set by PrnFontSet.
     */
    float asc_x,asc_y,fon_x,fon_y;

    private static PrnStrToImage mPrnStrToImage = null;
    /**
     * Paint, canvas and bitmap are created only once; the typeface is set before PrnFontSet
     * because chageFont reads mIsSameBold. The asset fallback reads mcontext, so setContext must
     * run before the first getInstance for it to work.
     */
    void init() {
        if(null == mOneLineBitmap){
            mOneLineBitmap = Bitmap.createBitmap(MAX_WIGHT_POINT, MAX_HEIGHT_POINT, mConfig);
        }
        if(null == mCanvas)mCanvas = new Canvas(mOneLineBitmap);
        if(null == mTextPaint)mTextPaint = new TextPaint();
        Typeface typeface;
        try
        {
            typeface = Typeface.createFromFile("/system/fonts/wenquanyizhenghei_1.ttf");
        }catch ( Exception e){
            e.printStackTrace();
            typeface = Typeface.createFromAsset(mcontext.getAssets(),"fonts/DroidSans.ttf");
        }
        this.setTypeface(typeface);
        PrnFontSet(24, 24, 0);
        resetBitmap();
    }

    /**
     * Empties the scratch line after a flush. With ALPHA_8 there is no background colour to paint
     * over, so a fresh transparent bitmap replaces the old one.
     */
    void resetBitmap(){
        mCurrentX = mCurrentY = 0;
        if(mConfig!= Config.ALPHA_8) {
            mTextPaint.setColor(bclor);
            mCanvas.drawRect(new Rect(0, 0, MAX_WIGHT_POINT, MAX_HEIGHT_POINT), mTextPaint);
        }
        else{
           if(mOneLineBitmap!=null && !mOneLineBitmap.isRecycled())
               mOneLineBitmap.recycle();
           mOneLineBitmap = Bitmap.createBitmap(MAX_WIGHT_POINT, MAX_HEIGHT_POINT, mConfig);
           // Without this the canvas would keep drawing into the recycled bitmap.
           mCanvas.setBitmap(mOneLineBitmap);
        }
    }

    private PrnStrToImage() {
        init();
    }

    /**
     * Lazily created single instance, so every caller shares the cursor, scratch line and paint
     * settings.
     */
    public static PrnStrToImage getInstance() {
        if (mPrnStrToImage == null) {
            mPrnStrToImage = new PrnStrToImage();
        }

        return mPrnStrToImage;
    }

    private static Context mcontext=null;
    public static void setContext(Context context){
        mcontext = context;
    }

    public void printSetBlodText(final boolean IsBlod){
        mTextPaint.setFakeBoldText(IsBlod);
    }
    public void printSetItalicText(final float nCoef){
        mTextPaint.setTextSkewX(nCoef);
    }
    public void setTypeface(final Typeface typeface){
        mTextPaint.setTypeface(typeface);
        // Equal widths for a wide and a narrow letter are taken as fixed pitch.
        mIsSameBold = mTextPaint.measureText("A") == mTextPaint.measureText("i");        
    }

    public void setAlignType(final int AlignType){
        if(AlignType<0 || AlignType>2)
            mAlienType = 0;
        else
            mAlienType = AlignType;
    }

    /**
     * Clamped to 0..255 and applied to the cursor at once; resetBitmap sets mCurrentX back to 0,
     * so the indent affects only the line in progress.
     */
    public void PrnLeftIndSet (final short siLeft) {
        short sLeft = siLeft ;
        if (sLeft < 0){
            sLeft = 0;
        }
        else if (sLeft > 255){
            sLeft = 255;
        }

        mLeftInside = sLeft;
        mCurrentX = mLeftInside;
    }


    /**
     * mCharSpace is added after every placed glyph, and mLineSpace adds blank rows under each
     * flushed line.
     */
    public void PrnLineSpaceSet (final short siLineSpace, final int  siCharSpace) {
        mCharSpace = siCharSpace;
        mLineSpace = siLineSpace;
    }
    public void setLanguage(final int Language){
        this.mLanguage = Language;
    }
    public int getLanguage(){
        return mLanguage;
    }

    /**
     * Bits 0 and 1 of siAscType widen or heighten ASCII glyphs, and bits 4 and 5 do the same for
     * other glyphs; for example, 0x21 sets asc_x and fon_y.
     */
    public void PrnFontSet (int siAscSize, int siChnSize, int siAscType)
    {
        mF_asc_real = siAscSize;
        mF_fon_real = siChnSize;

        // For fixed-pitch faces, "A" must fit half the size (24 gives (24+1)/2 = 12 dots) and "国"
        // must fit the full size.
        mF_asc = chageFont(siAscSize, "A", (siAscSize+1)/2);
        mF_fon = chageFont(siChnSize, "国", siChnSize);

        int ascBold = siAscType & 0x01, ascDouble=siAscType>>1&0x01;
        int chnBold=siAscType>>4&0x01,  chnDouble=siAscType>>5&0x01;

        fon_x=fon_y=asc_x=asc_y=1.0f;

        // The enlarge factor is 1.5 unless the params object supplies "zoomTimes".
        if(PrinterApiBY.PrnGetParams_Api()==null){
            if (ascBold == 1)asc_x=1.5f;
            if (ascDouble == 1)asc_y=1.5f;
            if (chnBold == 1)fon_x=1.5f;
            if (chnDouble == 1)fon_y=1.5f;
        }else{
            float zoomTimes = PrinterApiBY.PrnGetParams_Api().getFloat("zoomTimes",1.5f);
            if (ascBold == 1)asc_x=zoomTimes;
            if (ascDouble == 1)asc_y=zoomTimes;
            if (chnBold == 1)fon_x=zoomTimes;
            if (chnDouble == 1)fon_y=zoomTimes;
        }
        // On Android 10 and later, each set flag uses 1.2 instead and overrides the factors chosen
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ascBold == 1)asc_x=1.2f;
            if (ascDouble == 1)asc_y=1.2f;
            if (chnBold == 1)fon_x=1.2f;
            if (chnDouble == 1)fon_y=1.2f;
        }
    }

    /**
     * Lowers the size one point at a time until strwords measures no wider than iLimitWidth,
     * returning 0 if even size 1 is too wide. The paint is left at the last size tried, and the
     * size is returned unchanged for faces that are not fixed-pitch.
     */
    int chageFont(int siSize, String strwords, int iLimitWidth){
        if(mIsSameBold){
            while (true){
                mTextPaint.setTextSize(siSize);
                int iWidth = (int)mTextPaint.measureText(strwords);

                if (iWidth > iLimitWidth){
                    siSize--;
                    if(siSize < 1){
                        siSize = 0;
                        break;
                    }
                }else{
                    break;
                }
            }
        }
        return siSize;
    }

    /**
     * One rendered glyph or run: its bitmap, plus x as the scaled advance width and y as the
     * scaled height in dots.
     */
    class CHARIMAGE
    {
        public Bitmap mbitMap;
        public int x;
        public int y;
        public CHARIMAGE(){
            mbitMap = null;
            x= y=0;
        }

        public void release(){
            if(mbitMap !=null && !mbitMap.isRecycled())
                mbitMap.recycle();
            mbitMap = null;
        }
    }

    /**
     * Renders the character at index charCode. Characters above 127 take the non-ASCII size and
     * scale. The glyph is drawn at the fitted size with its baseline at -top, then scaled by asc_x
     * across and by ture_h/height0*asc_y down. Example: width0 10, height0 16, ture_h 24, asc_x 2
     * and asc_y 1.5 give x = 20 and y = 16*2.25 = 36.
     */
    CHARIMAGE  getCharImage (final String strChar, final int charCode)
    {
        String strword=strChar.substring(charCode, charCode+1);
        char char0 = strword.charAt(0);
        float asc_x,asc_y,fontsize,real_fontsize;
        if ((char0 > 127) || (char0 < -128)){
            asc_x = fon_x;
            asc_y = fon_y;
            fontsize = mF_fon;
            real_fontsize = mF_fon_real;
        }
        else
        {
            asc_x = this.asc_x;
            asc_y = this.asc_y;
            fontsize = mF_asc;
            real_fontsize = mF_asc_real;
        }

        mTextPaint.setTextSize(real_fontsize);
        FontMetricsInt fontsm = mTextPaint.getFontMetricsInt();
        // Measured at the requested size before the fitted size is applied, so the vertical scale
        // restores the requested line height.
        float ture_h = fontsm.bottom - fontsm.top;

        mTextPaint.setTextSize(fontsize);
        CHARIMAGE charImage = new CHARIMAGE();
        Rect rect=new Rect();
        mTextPaint.getTextBounds(strword, 0, 1, rect);
        float width0 = mTextPaint.measureText(strword);
        fontsm = mTextPaint.getFontMetricsInt();
        int y = 0 - fontsm.top;
        float height0= fontsm.bottom - fontsm.top ;
        Bitmap bt = Bitmap.createBitmap((int)width0, (int)height0, mConfig);
        Canvas canvas = new Canvas(bt);
        if(mConfig!= Config.ALPHA_8)
            mTextPaint.setColor(fclor);
        mTextPaint.setTextScaleX(1f);
        canvas.drawText(strword, 0, y, mTextPaint);
        mTextPaint.setTextScaleX(1f);

        float y0=ture_h/height0 * asc_y;
        charImage.x = (int) (width0*asc_x);
        charImage.y= (int)(height0*y0);
        Matrix matrix = new Matrix();
        matrix.postScale(asc_x, y0); //长和宽放大缩小的比例
        // Filtered scaled copy; once the unscaled bitmap is recycled, the returned CHARIMAGE holds
        // the only bitmap.
        charImage.mbitMap = Bitmap.createBitmap(bt,0,0, (int)width0, (int)height0,matrix,true);
        if(!bt.isRecycled())
            bt.recycle();
        return charImage;
    }

    /**
     * Same steps as getCharImage for a whole run, with sizes picked by mIsAsc; the drawn width is
     * capped at MAX_WIGHT_POINT, so longer text is cut off on the right.
     */
    CHARIMAGE   getStrImage(final String strword,final boolean mIsAsc) {
        float asc_x,asc_y,fontsize,real_fontsize;
        if (!mIsAsc) {
            asc_x = fon_x;
            asc_y = fon_y;
            fontsize = mF_fon;
            real_fontsize = mF_fon_real;
        }
        else
        {
            asc_x = this.asc_x;
            asc_y = this.asc_y;
            fontsize = mF_asc;
            real_fontsize = mF_asc_real;
        }

        mTextPaint.setTextSize(real_fontsize);
        FontMetricsInt fontsm = mTextPaint.getFontMetricsInt();
        float ture_h = fontsm.bottom - fontsm.top;

        mTextPaint.setTextSize(fontsize);

        CHARIMAGE charImage = new CHARIMAGE();
        Rect rect = new Rect();
        mTextPaint.getTextBounds(strword, 0, 1, rect);
        float width0 = mTextPaint.measureText(strword);
        if (width0 > MAX_WIGHT_POINT) width0 = MAX_WIGHT_POINT;

        fontsm = mTextPaint.getFontMetricsInt();
        int y = 0 - fontsm.top;
        float height0 = fontsm.bottom - fontsm.top;
        Bitmap bt = Bitmap.createBitmap((int)width0, (int)height0, mConfig);
        Canvas canvas = new Canvas(bt);
        if(mConfig!= Config.ALPHA_8)
            mTextPaint.setColor(fclor);
        mTextPaint.setTextScaleX(1f);
        canvas.drawText(strword, 0, y, mTextPaint);
        mTextPaint.setTextScaleX(1f);

        float y0 = ture_h / height0 * asc_y;
        charImage.x = (int) (width0 * asc_x);
        charImage.y = (int) (height0 * y0);
        Matrix matrix = new Matrix();
        matrix.postScale(asc_x, y0); //长和宽放大缩小的比例
        charImage.mbitMap = Bitmap.createBitmap(bt, 0, 0, (int) width0, (int) height0, matrix, true);
        if (!bt.isRecycled())
            bt.recycle();

        return charImage;
    }


    /**
     * Returns 2 for null, empty or leading-NUL text, otherwise 0. In per-character mode a NUL ends
     * the text, "\n" flushes the line and whitespace becomes a space glyph, and any partial last
     * line is flushed. mIsVerCenter is passed on as the wrap flag, so when it is false, glyphs
     * that overflow are dropped.
     */
    public int prnAddStr (final String strText, final boolean mIsVerCenter) {
        if (strText == null || strText.length() == 0)
            return 2;
        if(strText.charAt(0) == 0){
            return 2;
        }
        Log.d("prnAddStr","mLanguage"+mLanguage);

        DevInfoApi.DevInfoGetModel_Api();
        if(mLanguage == 0 || mLanguage == 2){
            int iLen = 0;
            String oneWord;
            CHARIMAGE charImage;
            while (iLen < strText.length () ){
                char nChar = strText.charAt(iLen);
                if (nChar == 0 )
                    break;

                oneWord = strText.substring(iLen,iLen+1);
                if (oneWord.contentEquals("\n")){
                    prnAddNewLine();
                }
                else{
                    // trim empties any single character up to U+0020, so tab or CR prints as one
                    // space width.
                    oneWord = oneWord.trim();
                    if(oneWord.length() == 0){
                        prnAddSpace(1, mIsVerCenter);
                    }
                   else {
                        charImage = getCharImage(oneWord, 0);
                        prnAddCharImage(charImage, mIsVerCenter);
                    }
                }
                iLen++;
            }
            if(mCurrentX!= 0){
                prnAddNewLine();
            }
        }
        else{
            // Layout mode uses the ASCII fitted size for all text and ignores the scale flags, the
            // cursor and the scratch line. It lays out 384 wide with 3 extra dots per line, draws
            // 3 dots down into a bitmap 3 rows taller, and sends that bitmap in one call.
            mTextPaint.setTextSize(mF_asc);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setFilterBitmap(true);

            Layout.Alignment AlignType = Layout.Alignment.ALIGN_NORMAL;
            switch(mAlienType){
                case 0 :
                    AlignType = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case 2:
                    AlignType = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                case 1:
                    AlignType = Layout.Alignment.ALIGN_CENTER;
                    break;
            }
            StaticLayout myStaticLayout = new StaticLayout(strText, mTextPaint, MAX_WIGHT_POINT,
                    AlignType, 1.0F, 3.0f, false);
            int TxtHeight = myStaticLayout.getHeight();
            Bitmap myBitmap=Bitmap.createBitmap(MAX_WIGHT_POINT, TxtHeight + 3, mConfig);
            Canvas canvas = new Canvas(myBitmap);
            if(mConfig!= Config.ALPHA_8) {
                mTextPaint.setColor(bclor);
                canvas.drawRect(new Rect(0, 0, MAX_WIGHT_POINT, TxtHeight), mTextPaint);
                mTextPaint.setColor(fclor);
            }
            canvas.translate(0,3);
            myStaticLayout.draw(canvas);

            PrinterApi.PrnLogo_Api(myBitmap);
            myBitmap.recycle();
        }



        return 0;
    }

    /**
     * Copies the first mCurrentX columns of the bottom mCurrentY rows into a new bitmap, shifted
     * for alignment, adds mLineSpace rows below, sends it and resets. An empty line becomes 8 dots
     * wide, left-aligned and as tall as the larger font, giving a blank feed. Centering width 200
     * gives iDesX (384-200)/2 = 92 and a bitmap 292 wide.
     */
    int prnAddNewLine () {
        int siOldWidth = mCurrentX;
        int iSrcy = 0, iDesX = 0;
        int siOldHeight = mCurrentY;
        int mAlienType = this.mAlienType;
        if (siOldWidth == 0) {
            siOldWidth = 8;
            mAlienType = 0;
        }
        // width of the drawn line before alignment padding is added
        int siSrcWidth = siOldWidth;

        if (siOldHeight == 0) {
            siOldHeight = prnGetOnlineHeight(Math.max(mF_asc, mF_fon));
        }

        // Content sits at the bottom of the scratch line, so the copy starts siOldHeight rows
        // above its bottom; this is clamped to 0 when the line is taller than 80.
        iSrcy = MAX_HEIGHT_POINT - siOldHeight;
        if(iSrcy < 0)iSrcy = 0;

        switch( mAlienType) {
            case 2: // right
                iDesX = MAX_WIGHT_POINT - siOldWidth;
                siOldWidth += iDesX;
                break;
            case 1: // center
                iDesX = (MAX_WIGHT_POINT - siOldWidth)/2;
                siOldWidth += iDesX;
                break;
            case 0: // left;
                iDesX = 0;
                break;
            default:
                iDesX = 0;
        }

        Bitmap myBitmap=Bitmap.createBitmap(siOldWidth, siOldHeight+ mLineSpace, mConfig);
        Canvas canvas = new Canvas(myBitmap);
        if(mConfig!= Config.ALPHA_8) {
            mTextPaint.setColor(bclor);
            canvas.drawRect(new Rect(0, 0, siOldWidth, siOldHeight + mLineSpace), mTextPaint);
            mTextPaint.setColor(fclor);
        }

        canvas.drawBitmap(mOneLineBitmap,
                new Rect(0, iSrcy, siSrcWidth, iSrcy+siOldHeight),
                new Rect(iDesX, 0, siOldWidth, siOldHeight), mTextPaint);

        PrinterApi.PrnLogo_Api(myBitmap);
        myBitmap.recycle();
        resetBitmap();
        return 0;
    }

    /**
     * Places the width of one space character at the current ASCII size and scale.
     */
    int prnAddSpace (final int siSpcNum, final boolean bVCenter) {
        CHARIMAGE chImage = getCharImage(" ", 0);
        prnAddCharImage(chImage, bVCenter);
        return 0;
                
    }

    /**
     * On overflow with wrap enabled, the line is flushed first and the glyph starts a new line at
     * x 0; without wrap it returns 1 and the line is unchanged. The glyph's top is set at 80 minus
     * its height so baselines share the bottom edge; mCurrentX is clamped to 384 after spacing,
     * and mCurrentY keeps the tallest height.
     */
    int prnAddCharImage (final CHARIMAGE charImage, final boolean mIsVerCenter) {
        if (mCurrentX + charImage.x > MAX_WIGHT_POINT) {
            if (mIsVerCenter){ //enable change line
                prnAddNewLine();
            }
            else
                return 1;
        }
        int y2=MAX_HEIGHT_POINT - charImage.y;
        if (y2 < 0)y2 = 0;

        Rect TextRect = new Rect(0,0, charImage.x, charImage.y);

        Rect midRect = new Rect(mCurrentX,y2, charImage.x, charImage.y);
        mCanvas.drawBitmap(charImage.mbitMap, mCurrentX,y2,mTextPaint);
        mCurrentX += charImage.x;
        mCurrentX += mCharSpace;
        if (mCurrentX > MAX_WIGHT_POINT)mCurrentX = MAX_WIGHT_POINT;
        if (mCurrentY < charImage.y)
            mCurrentY = charImage.y;

        return 0;
    }

    /**
     * Font height (bottom - top) at size Fvalue, used for empty lines; the paint is left at that
     * size.
     */
    int prnGetOnlineHeight (float Fvalue) {
        mTextPaint.setTextSize(Fvalue);
        Rect rect=new Rect();
        mTextPaint.getTextBounds("国", 0, 1, rect);
        FontMetricsInt fontsm = mTextPaint.getFontMetricsInt();
        float y1, ture_h;

        y1 = fontsm.top;
        ture_h= fontsm.bottom - fontsm.top ;
        return (int)ture_h;

    }




    public void printSetUnderLine(final boolean  set0cls1) {
        mTextPaint.setUnderlineText(set0cls1);
    }

    /**
     * Fill-and-stroke with a 1-dot stroke thickens glyphs drawn later; clrHT returns to plain fill
     * and sets gray level 3 through PrinterApiASD18V2.
     */
    public void setHT(int par_value){
    	mTextPaint.setStrokeWidth(1);
    	mTextPaint.setStyle(Style.FILL_AND_STROKE);
    }

    public void clrHT() {
    	PrinterApiASD18V2.printSetGray_Api(3);
    	mTextPaint.setStrokeWidth(0);
    	mTextPaint.setStyle(Style.FILL);
    }

    /**
     * Writes fileName.png in saveDirectory, creating the directory if needed; IO errors are
     * printed and not reported to the caller.
     */
    public void saveBitmapToPng(Bitmap bitmap, String saveDirectory, String fileName) {

        // 创建保存目录
        File saveDir = new File(saveDirectory);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // 创建输出文件
        File saveFile = new File(saveDir, fileName + ".png");

        try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
            // 转换压缩格式
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush(); // 强制刷新流
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存ALPHA_8位图为透明PNG
     * @param src 原始ALPHA_8格式Bitmap
     * @param filePath 输出文件路径（需含.png扩展名）
     * @param tintColor 染色颜色（如Color.RED）
     */
    public static boolean saveAlpha8AsPng(Bitmap src, String filePath, int tintColor) {
        // Converts coverage to tinted transparency: the ARGB copy is filled with tintColor, then
        // DST_IN keeps the tint only where src alpha is set. Returns false if the write fails and
        // throws for null or non-ALPHA_8 input.
        if (src == null || src.getConfig() != Bitmap.Config.ALPHA_8) {
            throw new IllegalArgumentException("Bitmap must be ALPHA_8");
        }


        // 步骤1：创建ARGB_8888格式的目标Bitmap
        Bitmap argbBitmap = Bitmap.createBitmap(
                src.getWidth(),
                src.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(argbBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint mTextPaint = new Paint();
        mTextPaint.setColor(0xFF000000);
        mTextPaint.setAlpha(255);
        // DST_IN scales the destination by the source alpha and ignores the paint colour.
        mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // 先绘制纯色背景
        canvas.drawColor(tintColor, PorterDuff.Mode.SRC);

        canvas.drawBitmap(src, 0, 0, mTextPaint);

        // 步骤4：保存PNG文件
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            argbBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            argbBitmap.recycle(); // 及时回收中间Bitmap
        }

    }

    /**
     * Thresholds each pixel's alpha into opaque black (128 and up, e.g. 200) or white (e.g. 100),
     * which makes coverage visible in viewers. Bitmaps that are not ALPHA_8 are saved as they are.
     */
    public static void saveAlpha8AsVisiblePng(Bitmap alpha8Bitmap, String filePath, int tintColor) {
        if (alpha8Bitmap.getConfig() != Bitmap.Config.ALPHA_8) {
            saveBitmapAsPng(alpha8Bitmap, filePath);
            return;
        }

        int width = alpha8Bitmap.getWidth();
        int height = alpha8Bitmap.getHeight();

        // 创建可见的RGB Bitmap
        Bitmap rgbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int alpha = alpha8Bitmap.getPixel(x, y);
                int alphaValue = Color.alpha(alpha);
                int visibleColor = alphaValue >= 128 ? Color.BLACK : Color.WHITE;
                rgbBitmap.setPixel(x, y, visibleColor);
            }
        }

        saveBitmapAsPng(rgbBitmap, filePath);
        rgbBitmap.recycle();
    }

    /**
     * Exceptions are printed and swallowed, so callers get no failure signal.
     */
    private static void saveBitmapAsPng(Bitmap bitmap, String filePath) {
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
