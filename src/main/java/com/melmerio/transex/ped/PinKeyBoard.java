package com.melmerio.transex.ped;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melmerio.appsdk.api.R;

/**
 * Keypad of DigitalPayActivity, drawn on a grid of four columns and four rows. The first three
 * columns hold the ten digit positions: 0-8 in the first three rows, 9 in the middle of the last.
 * The last column holds cancel, backspace, and confirm over the two bottom rows. A tap reports
 * 0-9 for a digit position (the digit shown there is setRandomNumber's entry at that position),
 * 10 for cancel, 11 for backspace and 12 for confirm.
 */
public class PinKeyBoard extends View {

    public interface OnClickListener {
        void onClick(int keyValue);
    }

    private static final int KEY_CANCEL = 10;
    private static final int KEY_BACKSPACE = 11;
    private static final int KEY_CONFIRM = 12;

    private int[] randomNumber = new int[10];
    private OnClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The key under the finger, drawn pressed; -1 for none. */
    private int pressedKey = -1;

    public PinKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRandomNumber(int[] randomNumber) {
        this.randomNumber = randomNumber;
        invalidate();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /** Key at grid cell (row, col), or -1 for the two blank cells beside digit position 9. */
    private int keyAt(int row, int col) {
        if (col == 3) {
            return row == 0 ? KEY_CANCEL : row == 1 ? KEY_BACKSPACE : KEY_CONFIRM;
        }
        if (row < 3) {
            return row * 3 + col;
        }
        return col == 1 ? 9 : -1;
    }

    private int keyAt(float x, float y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return -1;
        }
        return keyAt((int) (y * 4 / getHeight()), (int) (x * 4 / getWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = keyAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A key counts only when the finger goes up on the key it went down on.
                int key = keyAt(event.getX(), event.getY());
                if (key >= 0 && key == pressedKey && listener != null) {
                    listener.onClick(key);
                }
                pressedKey = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 4f;
        float cellHeight = getHeight() / 4f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cellHeight / 3);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                int key = keyAt(row, col);
                if (key < 0 || (key == KEY_CONFIRM && row == 3)) {
                    continue;
                }
                float left = col * cellWidth;
                float top = row * cellHeight;
                // Confirm is drawn once, over rows 2 and 3.
                float bottom = key == KEY_CONFIRM ? top + 2 * cellHeight : top + cellHeight;
                String label;
                int color;
                if (key == KEY_CANCEL) {
                    label = getContext().getString(R.string.pin_cancel);
                    color = Color.parseColor("#EB452D");
                } else if (key == KEY_BACKSPACE) {
                    label = getContext().getString(R.string.pin_backspace);
                    color = Color.parseColor("#FEBA01");
                } else if (key == KEY_CONFIRM) {
                    label = getContext().getString(R.string.pin_confirm);
                    color = Color.parseColor("#37BF31");
                } else {
                    label = String.valueOf(randomNumber[key]);
                    color = Color.WHITE;
                }
                paint.setColor(key == pressedKey ? Color.LTGRAY : color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(left, top, left + cellWidth, bottom, paint);
                paint.setColor(Color.GRAY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(left, top, left + cellWidth, bottom, paint);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                float baseline = (top + bottom) / 2 - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(label, left + cellWidth / 2, baseline, paint);
            }
        }
    }
}
