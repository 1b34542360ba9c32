package com.ixletra.lib.by;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shows its text at a preferred size, in pixels, and shrinks it just enough for the
 * text to fit the view's width on one line.
 */
public class AutoScaleTextView extends TextView {

    /** 0 until set, which leaves the size from the layout alone. */
    private float preferredTextSize;

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreferredTextSize(float size) {
        preferredTextSize = size;
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText();
        }
    }

    /**
     * Before the first layout the width is 0, and the preferred size is used as it is; the fit
     * follows in onSizeChanged.
     */
    private void refitText() {
        if (preferredTextSize <= 0) {
            return;
        }
        float size = preferredTextSize;
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available > 0) {
            String text = getText().toString();
            Paint paint = new Paint(getPaint());
            paint.setTextSize(size);
            while (size > 1 && paint.measureText(text) > available) {
                size--;
                paint.setTextSize(size);
            }
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
