package com.melmerio.page.widget.body.custom;

import android.view.View;

/**
 * Receives a PIN keyboard's keys.
 */
public interface OnKeyBoardClickListener {

    /** key: the digit's text, or "clear", "cancle", "confirm", "clearall", "". */
    void onKeyBoardClick(View view, String key);

    /** The number of digits entered so far. */
    void onKeyClick(int keyLen);

    /** The digits entered, on confirm. */
    void onEnter(String keyValue);

    void onCancel();
}
