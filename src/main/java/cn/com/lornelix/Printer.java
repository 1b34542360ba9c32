package cn.com.lornelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thermal printer, 384 dots a line. Text, bar codes, QR codes and images are drawn into a
 * pending dot buffer (one bit a dot, the most significant bit leftmost, 48 bytes a row); begin()
 * sends it to the printer with printerBitmap. The end of a print arrives as PRINTER_COMPLETE,
 * which PosManager hands to the listener given to startPrint. Device results come back unchanged
 * (1 is success).
 * <p>
 * Format Bundle keys: align (0 left, 1 center, 2 right), offset (left indent in dots), font (text
 * size), bold, invert, line_space (dots below a text line), letter_space (in ems), textsclaex and
 * textsclaey (scales), textskewx (slant), width and height (codes and images), bar_code_cell (bar
 * code module width in dots, instead of width), code (bar code type, a BarcodeFormat name) and
 * showtext (print the bar code's text below it).
 */
public class Printer {

    private static final String TAG = "Printer";
    private static final int WIDTH = 384;
    private static final int ROW_BYTES = WIDTH / 8;

    public interface PrinterListener {
        void onFinsh();

        void onError(int code);
    }

    PrinterListener mCallBack;

    private PosManager mPosManager = PosManager.create();
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
    private int mTextSize = 24;
    private boolean mBold;
    private boolean mLineThrough;
    private float mItalic;
    private int mAlign;
    /** Face of text that starts with a character above 256 (Chinese), and of the rest. */
    private Typeface mTypefaceC = Typeface.DEFAULT;
    private Typeface mTypeface = Typeface.DEFAULT;

    protected Printer(Context context) {
    }

    public int open() {
        return mPosManager.printerOpen();
    }

    public int close() {
        return mPosManager.printerClose();
    }

    /**
     * Starts a print and sends the pending dots; the buffer is then empty.
     */
    public int begin() {
        int ret = mPosManager.printerBegin();
        if (ret != PosManager.API_SUCCESS || mBuffer.size() == 0) {
            return ret;
        }
        byte[] dots = mBuffer.toByteArray();
        mBuffer.reset();
        return mPosManager.printerBitmap(0, dots, WIDTH, dots.length / ROW_BYTES);
    }

    /**
     * Like begin(); listener hears of the end of the print.
     */
    public int startPrint(PrinterListener listener) {
        mCallBack = listener;
        return begin();
    }

    public int end() {
        return mPosManager.printerEnd();
    }

    /**
     * Bits 0-7: paper (0 = none); bits 8-15: head temperature in degrees C, signed; bits 16-23:
     * result of the last print (100 = OK).
     */
    public int getStatus() {
        return mPosManager.printerQueryStatus();
    }

    /**
     * Bytes waiting to be printed.
     */
    public int check_buffer_size() {
        return mBuffer.size();
    }

    /**
     * Feeds px dot rows at once.
     */
    public int paperFeed(int px) {
        return mPosManager.printerPaperFeed(px);
    }

    /**
     * Adds lines blank text lines to the pending print.
     */
    public void feedLine(int lines) {
        if (lines > 0) {
            mBuffer.write(new byte[lines * mTextSize * ROW_BYTES], 0, lines * mTextSize * ROW_BYTES);
        }
    }

    public int setTextSize(int size) {
        if (size <= 0) {
            return -101;
        }
        mTextSize = size;
        return PosManager.API_SUCCESS;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setBoldText(boolean bold) {
        mBold = bold;
    }

    public void setLineThrough(boolean lineThrough) {
        mLineThrough = lineThrough;
    }

    public void setItalic(float skew) {
        mItalic = skew;
    }

    public void setAlign(int align) {
        mAlign = align;
    }

    /**
     * Face of text starting with a character up to 256.
     */
    public void setFont(int font, int style) {
        mTypeface = typeface(font, style);
    }

    /**
     * Face of text starting with a character above 256.
     */
    public void setFontC(int font, int style) {
        mTypefaceC = typeface(font, style);
    }

    /**
     * Both faces from a font file; an unreadable file keeps the faces as they were.
     */
    public void setFontFromFile(String path) {
        try {
            mTypeface = mTypefaceC = Typeface.createFromFile(path);
        } catch (RuntimeException e) {
            Log.e(TAG, "setFontFromFile " + path, e);
        }
    }

    public int setGray(int gray) {
        return mPosManager.printerSetClarity(gray);
    }

    /**
     * Same as setGray(int); the flag has no counterpart on the device.
     */
    public int setGray(int gray, boolean flag) {
        return mPosManager.printerSetClarity(gray);
    }

    /**
     * Empties the pending print and the device's buffer.
     */
    public int clear() {
        mBuffer.reset();
        return mPosManager.printerClearBuffer();
    }

    /**
     * Empties the driver's buffer.
     */
    public int printerclear() {
        return mPosManager.printerClearDriverBuffer();
    }

    /**
     * Adds text in the size of the Bundle's font (else the text size).
     */
    public void addText(Bundle format, String text) {
        addText(format, Collections.singletonList(new Intchar(text, format.getInt("font", mTextSize))));
    }

    /**
     * Adds the runs side by side, each in its own size, starting a new line where the paper ends.
     */
    public void addText(Bundle format, List<Intchar> runs) {
        Paint paint = new Paint();
        paint.setFakeBoldText(format.getBoolean("bold", mBold));
        paint.setStrikeThruText(mLineThrough);
        paint.setTextSkewX(format.getFloat("textskewx", mItalic));
        paint.setTextScaleX(format.getFloat("textsclaex", 1f));
        paint.setLetterSpacing(format.getFloat("letter_space", 0f));
        float avail = WIDTH - format.getInt("offset", 0);
        List<List<Intchar>> lines = new ArrayList<>();
        List<Intchar> line = new ArrayList<>();
        lines.add(line);
        float x = 0;
        for (Intchar run : runs) {
            String rest = run.data == null ? "" : run.data;
            setRun(paint, run);
            do {
                int n = paint.breakText(rest, true, avail - x, null);
                if (n == 0 && x > 0 && !rest.isEmpty()) {
                    line = new ArrayList<>();
                    lines.add(line);
                    x = 0;
                    continue;
                }
                // A line takes at least one character, even one wider than the paper.
                n = Math.max(n, Math.min(1, rest.length()));
                Intchar piece = new Intchar(rest.substring(0, n), run.size);
                line.add(piece);
                x += paint.measureText(piece.data);
                rest = rest.substring(n);
            } while (!rest.isEmpty());
        }
        for (List<Intchar> pieces : lines) {
            addTextLine(format, paint, pieces);
        }
    }

    private void addTextLine(Bundle format, Paint paint, List<Intchar> pieces) {
        float ascent = 0;
        float descent = 0;
        float width = 0;
        for (Intchar piece : pieces) {
            setRun(paint, piece);
            ascent = Math.min(ascent, paint.ascent());
            descent = Math.max(descent, paint.descent());
            width += paint.measureText(piece.data);
        }
        float scaleY = format.getFloat("textsclaey", 1f);
        int height = (int) Math.ceil((descent - ascent) * scaleY) + format.getInt("line_space", 0);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f, scaleY);
        float x = left(format, (int) width);
        for (Intchar piece : pieces) {
            setRun(paint, piece);
            canvas.drawText(piece.data, x, -ascent, paint);
            x += paint.measureText(piece.data);
        }
        int[] pixels = new int[WIDTH * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, bitmap.getHeight());
        BitMatrix dots = new BitMatrix(WIDTH, bitmap.getHeight());
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int i = 0; i < WIDTH; i++) {
                // Anything drawn (alpha other than 0) prints.
                if ((pixels[y * WIDTH + i] >>> 24) != 0) {
                    dots.set(i, y);
                }
            }
        }
        bitmap.recycle();
        append(dots, 0, format.getBoolean("invert", false));
    }

    private void setRun(Paint paint, Intchar run) {
        paint.setTextSize(run.size);
        boolean chinese = run.data != null && !run.data.isEmpty() && run.data.charAt(0) > 256;
        paint.setTypeface(chinese ? mTypefaceC : mTypeface);
    }

    public void addBarCode(Bundle format, String code) {
        BarcodeFormat type = BarcodeFormat.valueOf(format.getString("code", "CODE_128"));
        int height = format.getInt("height");
        int cell = format.getInt("bar_code_cell", 0);
        BitMatrix dots;
        try {
            int width = format.getInt("width", 0);
            if (cell > 0) {
                width = encode(code, type, 0, height).getWidth() * cell;
            }
            dots = encode(code, type, width, height);
        } catch (WriterException e) {
            Log.e(TAG, "addBarCode " + code, e);
            return;
        }
        append(dots, left(format, dots.getWidth()), false);
        if (format.getBoolean("showtext", false)) {
            addText(format, code);
        }
    }

    public void addQrCode(Bundle format, String data) {
        BitMatrix dots;
        try {
            dots = encode(data, BarcodeFormat.QR_CODE, format.getInt("width"), format.getInt("height"));
        } catch (WriterException e) {
            Log.e(TAG, "addQrCode " + data, e);
            return;
        }
        append(dots, left(format, dots.getWidth()), false);
    }

    /**
     * Adds an image of width x height bytes, one a dot, row after row; a byte other than 0 prints.
     * An image is placed at its offset: the callers' text lines come already aligned.
     */
    public void addImage(Bundle format, byte[] image) {
        int width = format.getInt("width");
        int height = format.getInt("height");
        BitMatrix dots = new BitMatrix(Math.max(1, width), Math.max(1, height));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y * width + x < image.length && image[y * width + x] != 0) {
                    dots.set(x, y);
                }
            }
        }
        append(dots, format.getInt("offset", 0), false);
    }

    private static BitMatrix encode(String data, BarcodeFormat type, int width, int height)
            throws WriterException {
        return new MultiFormatWriter().encode(data, type, width, height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
    }

    /**
     * First dot column of something width dots wide, after the indent and alignment.
     */
    private int left(Bundle format, int width) {
        int offset = format.getInt("offset", 0);
        switch (format.getInt("align", mAlign)) {
            case 1:
                return offset + (WIDTH - offset - width) / 2;
            case 2:
                return WIDTH - width;
            default:
                return offset;
        }
    }

    /**
     * Adds the dots, shifted right by left dots and cut at the paper's edge, to the pending print.
     */
    private void append(BitMatrix dots, int left, boolean invert) {
        byte[] rows = new byte[dots.getHeight() * ROW_BYTES];
        for (int y = 0; y < dots.getHeight(); y++) {
            for (int x = 0; x < WIDTH; x++) {
                int dx = x - left;
                boolean on = dx >= 0 && dx < dots.getWidth() && dots.get(dx, y);
                if (on != invert) {
                    rows[y * ROW_BYTES + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        mBuffer.write(rows, 0, rows.length);
    }

    /**
     * Font numbers as the print API uses them: 5 Han-Serif-CN-Bold, 6 Sim-song, 7 Sim-Fangsong,
     * 8 Sim-Kaiti, 9 Wenquanyizhenghei_1, 15 monospace; others the default face.
     */
    private static Typeface typeface(int font, int style) {
        switch (font) {
            case 5:
                return Typeface.create("Han-Serif-CN-Bold", style);
            case 6:
                return Typeface.create("Sim-song", style);
            case 7:
                return Typeface.create("Sim-Fangsong", style);
            case 8:
                return Typeface.create("Sim-Kaiti", style);
            case 9:
                return Typeface.create("Wenquanyizhenghei_1", style);
            case 15:
                return Typeface.create(Typeface.MONOSPACE, style);
            default:
                return Typeface.defaultFromStyle(style);
        }
    }
}
