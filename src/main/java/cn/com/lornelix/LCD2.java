/*
 * Draws text or takes a caller's bitmap, packs it into a 128x32 one-bit-per-pixel frame and sends
 * it to the second screen through PosManager. Text goes showTextOnScreen, then toBitmap, then
 * showBitmapOnScreen, then bitmapToBytes, then writeDataToLCD2. bitmapToBytes recycles the bitmap
 * it is given, so a bitmap passed to showBitmapOnScreen cannot be drawn or shown again.
 */
package cn.com.lornelix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Invoker can show text or picture on the 2nd screen. 
 */
public class LCD2 {
    private static final String TAG = "LCD2";
    
    /*
     * 2 mode: 
     * 32 system font
     * 16 system font * 2 lines 
     */
    /**
     * Two lines capacity.
     */
    private static final int SIZE_HEIGHT_MAX_DOUBLE = 16;
    /**
     * One line capacity.
     */
    private static final int SIZE_HEIGHT_MAX_SINGLE = 32;
    private static final int HEIGHT_BITMAP = SIZE_HEIGHT_MAX_SINGLE;
    private static final int WIDTH_BITMAP = 128;

    /**
     * Show text in 2nd screen, using text align.
     * @see Paint.Align
     */
    public int showTextOnScreen(String str, int textSize, Paint.Align align) {
        Bitmap bitmap = toBitmap(str, textSize, align);
        return showBitmapOnScreen(bitmap);
    }
    
    /**
     * Show bitmap on 2nd screen.
     * 图形数据需要按照每bit对应一个点的形式组织，每个VBYTE的最高位对就最左边的点.
     */
    public int showBitmapOnScreen(Bitmap bitmap) {
        byte[] data = bitmapToBytes(bitmap);
        int ret = PosManager.create().basic().writeDataToLCD2(data);
        Log.d(TAG, "showBitmapOnScreen: " + ret);
        return ret;
    }

    private Bitmap toBitmap(String str, int textSize, Paint.Align align) {
        Log.d(TAG, "toBitmap: text=" + str + " size=" + textSize + " align" + align);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH_BITMAP, HEIGHT_BITMAP, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        // 新建笔
        Paint paint = new Paint();
        // 设置字体的大小
        paint.setTextSize(textSize);
        float top = paint.ascent();// 为基线到字体上边框的距离
        float bottom = paint.descent();// 为基线到字体下边框的距离
        String[] splitTexts = str.split("\n");
        // Two or more lines split the 32-pixel height into two 16-pixel bands; a single line gets
        // the whole 32.
        final int maxHeight = splitTexts.length >= 2 ? SIZE_HEIGHT_MAX_DOUBLE : SIZE_HEIGHT_MAX_SINGLE;
        // Shrinks the size one step at a time until the ascent-to-descent height fits the band.
        while (bottom - top > maxHeight) {
            textSize--;
            paint.setTextSize(textSize);
            top = paint.ascent();
            bottom = paint.descent();
        }
        Log.d(TAG, "toBitmap: textSize=" + textSize);
        // 设置字体的位置
        paint.setTextAlign(align);
        paint.setStrokeWidth(0);

        // The anchor point follows the alignment: LEFT at 0, CENTER at 64, RIGHT at 128, the
        // bitmap width.
        float x = 0;
        if (Paint.Align.LEFT.equals(align)) {
            x = 0;
        } else if (Paint.Align.CENTER.equals(align)) {
            x = canvas.getWidth() / 2.0f;
        } else if (Paint.Align.RIGHT.equals(align)) {
            x = canvas.getWidth();
        }

        // 屏幕上只能显示两行
        final int lines = Math.min(splitTexts.length, 2);
        for (int line = 0; line < lines; line++) {
            // 字体基线应该在的位置
            final float y = maxHeight/2 - (paint.descent() + paint.ascent()) / 2.0f + line * maxHeight;
            // 画出文字
            canvas.drawText(splitTexts[line], x, y, paint);
        }
        return bitmap;
    }

    /**
     * Convert bitmap to a 1-bit-per-pixel byte[].
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        // The bitmap is ALPHA_8, so the buffer holds one byte per pixel, 128 x 32 = 4096 bytes,
        // laid out row by row.
        ByteBuffer makPix = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(makPix);
        // The bitmap is freed here, after its pixels are copied, which is why a caller's bitmap
        // cannot be reused.
        bitmap.recycle();
        byte[] source = makPix.array();
        byte[] dst = new byte[WIDTH_BITMAP * HEIGHT_BITMAP / 8];
        int index = 0;
        // Each output byte takes eight neighbouring pixels, and any non-zero alpha sets a bit, the
        // most significant bit being the leftmost pixel; 512 bytes give 16 bytes per row, so byte
        // 16 holds pixels 0 to 7 of row 1.
        for (int i = 0; i < dst.length; i++) {
            for (int j = 0; j < 8; j++) {
                if (source[i * 8 + j] != 0) {
                    dst[index] |= 1 << (7 - j);
                } else {
                    dst[index] |= (0);
                }
            }
            index++;
        }
        return dst;
    }
}
