/*
 * Builds a barcode entry dialog from the dialog_input_barcode layout and hands button presses to
 * caller listeners. The setters only store strings and listeners. onCreate copies the strings into
 * the views once, while the click handlers read the listener fields at click time, so a listener
 * set after the first show takes effect but a later text does not.
 */
package com.ixletra.lib.by;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;

/**
 * 手工输入条码的对话框: a title, one text field and two buttons. The texts and listeners are set
 * before show(); the views take them when the dialog is created.
 */
public class InputBarcodeDialog extends Dialog {

    /**
     * Gets the field's text when confirm is pressed; neither button dismisses the dialog, so
     * closing it is left to the listeners.
     */
    public interface onYesOnclickListener {
        void onYesClick(String text);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    /** The text field, public so that the caller can give it the soft keyboard. */
    public EditText barcodeNo;

    /**
     * Null keeps the text from the layout.
     */
    private String titleStr;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public InputBarcodeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature requested after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_barcode);
        TextView title = (TextView) findViewById(R.id.input_barcode_title);
        // barcodeNo is null until this runs at the first show.
        barcodeNo = (EditText) findViewById(R.id.input_barcode_no);
        Button yes = (Button) findViewById(R.id.input_barcode_confirm);
        Button no = (Button) findViewById(R.id.input_barcode_cancel);
        if (titleStr != null)
            title.setText(titleStr);
        if (yesStr != null)
            yes.setText(yesStr);
        if (noStr != null)
            no.setText(noStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null)
                    yesOnclickListener.onYesClick(barcodeNo.getText().toString());
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null)
                    noOnclickListener.onNoClick();
            }
        });
    }

    /**
     * Takes a String, so it is an overload beside Dialog.setTitle(CharSequence): it only stores
     * the text for the title view, and the window title stays hidden.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        yesStr = text;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        noStr = text;
        noOnclickListener = listener;
    }
}
