/*
 * Runs a PIN-entry screen fed by pinpad key events: onKeydown posts the second byte of each event
 * to a Handler, which cancels, confirms, deletes or stores the raw key code in enter.
 * setKeyInputDisplay mirrors the count either as a row of TextViews showing each key (isKeyShow)
 * or as grey and red dot images, and it updates inputedKey. Confirm succeeds only when inputedKey
 * equals an entry of pinLimit; the whole enter buffer then goes to the listener and the screen
 * finishes. A timer thread reports a timeout after timeOut seconds unless onDestroy has already
 * cleared isOn.
 */
package com.melmerio.transex.ped;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.trans.api.PedApi;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

public class A60PinActivity extends Activity implements PedApi.PinpadKeyCallback {


    public static final String TAG = "A60pin";
    /**
     * Codes that the visible-key mode shows as '*' and '#'.
     */
    public static final int KEY_STAR = 37;
    public static final int KEY_WELL = 38;

    /**
     * Codes 48 to 57 are the ASCII codes of the characters '0' to '9'.
     */
    public static final int NUM_1 = 49;
    public static final int NUM_2 = 50;
    public static final int NUM_3 = 51;
    public static final int NUM_4 = 52;
    public static final int NUM_5 = 53;
    public static final int NUM_6 = 54;
    public static final int NUM_7 = 55;
    public static final int NUM_8 = 56;
    public static final int NUM_9 = 57;
    public static final int NUM_0 = 48;
    /**
     * 清除按钮序号
     */
    public static final int KEY_CANCEL = 18;
    public static final int KEY_DELETE = 19;
    /**
     * 确定按钮序号
     */
    public static final int KEY_CONFIRM = 17;
    /**
     * Raw code of every stored key, star and hash included, one slot per position. Slots past the
     * count stay 0, since a new array starts zeroed and delete zeroes a slot.
     */
    private byte[] enter;
    ImageView back;
    TextView amountTv;
    TextView msgTv;
    private TableRow input_key;
    /**
     * Replaced in initView by the largest entry of pinLimit.
     */
    public int keyLen = 10;
    /**
     * true only when no PIN bundle arrives; a bundle without "isKeyShow" selects the dot display.
     */
    public boolean isKeyShow = true;
    private String CardNo;
    private String amount;
    private String dispMsg;
    private int timeOut = 60;
    private boolean isOnline;


    public ImageView[] keyBox;
    /**
     * true while the screen is live; the timer checks it and onDestroy clears it.
     */
    public boolean isOn = false;
    private int pinAlgMode;
    private byte[] pinLimit;
    private int wkindex;
    public TextView[] keyBoxNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_a60_pin);
        listenner = PinTools.getA60Listenner();
        isOn = true;
        PedApi.setPinpadKeycallback(this);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle mBundle = intent.getBundleExtra("PIN");
            if (null != mBundle) {
                isKeyShow = mBundle.getBoolean("isKeyShow", false);
                isOnline = mBundle.getBoolean("isOnline", true);
                pinAlgMode = mBundle.getInt("pinAlgMode", 0);
                // dispMsg is shown in amountTv, and amount in msgTv.
                dispMsg = mBundle.getString("promptString");
                pinLimit = mBundle.getByteArray("pinLimit");
                CardNo = mBundle.getString("pan");
                // A bundle without "timeout" keeps the default timeOut.
                timeOut = mBundle.getInt("timeout", timeOut);
                wkindex = mBundle.getInt("WKINDEX", 0);
                amount = mBundle.getString("amount");

            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Thread.sleep(timeOut *1000);
                    // Checks isOn, so no timeout is reported once onDestroy has run.
                    if(isOn) {
                        listenner.onTimerOut();
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).start();
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // Without pinLimit the allowed lengths are {0, 4, 5, 6}, so keyLen becomes 6.
        if(pinLimit==null) {
            pinLimit = new byte[]{0, 4, 5, 6};
        }
        keyLen = ByteUtils.getMax(pinLimit);
        enter = new byte[keyLen];
        back = findViewById(R.id.back_iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listenner.onCancle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        //设置元素的visible属性
        back.setVisibility(View.GONE);
        amountTv = findViewById(R.id.amount_tv);
        amountTv.setText(dispMsg);
        msgTv = findViewById(R.id.text_tv);
        msgTv.setText(amount);
        input_key = (TableRow) findViewById(R.id.input_key);

        // Builds either keyLen text cells or keyLen dot images in the same row; setKeyInputDisplay
        // uses whichever array matches isKeyShow.
        if (isKeyShow) {
            keyBoxNum = new TextView[keyLen];
            for (int i = 0; i < keyLen; i++) {
                TextView textView = new TextView(this);
                int width = setWidth();
                int height = DipToPixels(this, 48);
                textView.setLayoutParams(new TableRow.LayoutParams(width, height));
                textView.setPadding(10, 0, 0, 0);
                // Placeholder text, hidden until a key fills the cell.
                textView.setText("a");
                textView.setTextSize(40.0f);
                textView.setVisibility(View.GONE);
                // Add the TextView to the Layout
                input_key.addView(textView);
            }
            for (int i = 0; i < input_key.getChildCount(); i++) {
                keyBoxNum[i] = (TextView) input_key.getChildAt(i);
            }
        } else {
            keyBox = new ImageView[keyLen];
            for (int i = 0; i < keyLen; i++) {
                ImageView imgView = new ImageView(this);
                int width = setWidth();
                Log.d(TAG, "w" + width);
                int height = DipToPixels(this, 48);
                imgView.setLayoutParams(new TableRow.LayoutParams(width, height));
                imgView.setPadding(0, 0, 0, 0);
                imgView.setImageResource(R.drawable.ic_pin_grey);
                // Add the ImageView to the Layout
                input_key.addView(imgView);
            }
            for (int i = 0; i < input_key.getChildCount(); i++) {
                keyBox[i] = (ImageView) input_key.getChildAt(i);
            }
        }
    }

    /**
     * Multiplies by screen density and adds 0.5 so the cast rounds to nearest; for example 48 dp
     * at density 1.33 gives 63.84 + 0.5 = 64.34, which becomes 64 pixels.
     */
    protected int DipToPixels(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Returns an equal share of the display width per cell; a 720-pixel-wide display with keyLen 6
     * gives 120 pixels.
     */
    private int setWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int _w = width / keyLen;
        return _w;
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel, and an exception from the listener does not stop the default back
        // handling.
        try {
            listenner.onCancle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    IGetA60PinResultListenner listenner;

    /**
     * length is the count after the key. In visible mode a growing count writes the key's
     * character into cell length - 1 and reveals cells from the old count up to the new one, and a
     * shrinking count hides cells at or beyond the new count. For example, with inputedKey 2 and
     * key 53 at length 3, cell 2 shows "5" and becomes visible.
     */
    public void setKeyInputDisplay(int length, int key) {
        try {
            listenner.onClick(length, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isKeyShow) {
            if (length >= inputedKey) {
                if (key == KEY_STAR) {
                    keyBoxNum[length - 1].setText("*");
                } else if (key == KEY_WELL) {
                    keyBoxNum[length - 1].setText("#");
                } else {
                    // A code that is not a digit, star or hash leaves the cell's existing text as
                    // it was, while the cell is still revealed.
                    switch (key) {
                        case NUM_0:
                            keyBoxNum[length - 1].setText("0");
                            break;
                        case NUM_1:
                            keyBoxNum[length - 1].setText("1");
                            break;
                        case NUM_2:
                            keyBoxNum[length - 1].setText("2");
                            break;
                        case NUM_3:
                            keyBoxNum[length - 1].setText("3");
                            break;
                        case NUM_4:
                            keyBoxNum[length - 1].setText("4");
                            break;
                        case NUM_5:
                            keyBoxNum[length - 1].setText("5");
                            break;
                        case NUM_6:
                            keyBoxNum[length - 1].setText("6");
                            break;
                        case NUM_7:
                            keyBoxNum[length - 1].setText("7");
                            break;
                        case NUM_8:
                            keyBoxNum[length - 1].setText("8");
                            break;
                        case NUM_9:
                            keyBoxNum[length - 1].setText("9");
                            break;
                    }
                }


                for (int i = inputedKey; i < length; i++) {
                    keyBoxNum[i].setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < inputedKey; i++) {
                    if (i >= length) {
                        keyBoxNum[i].setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (length >= inputedKey) {

                for (int i = inputedKey; i < length; i++) {
                    keyBox[i].setImageResource(R.drawable.ic_pin_red);
                }
            } else {
                for (int i = 0; i < inputedKey; i++) {
                    if (i >= length) {
                        keyBox[i].setImageResource(R.drawable.ic_pin_grey);
                    }
                }
            }
        }
        if (length >= 0) {
            inputedKey = length;
        }
    }

    @Override
    public void onKeydown(byte[] key) {
        // Only byte 1 of the event is used; it becomes msg.what, and the Handler, created with the
        // activity on the main thread, processes it there.
        handler.sendEmptyMessage(key[1]);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == KEY_CANCEL) {
                try {
                    listenner.onCancle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if (msg.what == KEY_CONFIRM) {//确认键
                // With pinLimit {0, 4, 5, 6}, five stored keys match 5 and the enter buffer is
                // delivered, while three match nothing and entry continues.
                for (byte enterLen : pinLimit) {
                    if (enterLen == inputedKey) {
                        try {
                            listenner.onEnter(enter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }
            } else if (msg.what == KEY_DELETE) {
                // Delete on an empty entry is ignored; otherwise the last slot is zeroed and the
                // display shrinks by one.
                if (inputedKey > 0) {
                    enter[inputedKey - 1] = 0;
                    setKeyInputDisplay(inputedKey - 1, msg.what);
                }
            } else {
                // Any other code, star and hash included, is stored and counted, up to keyLen
                // keys.
                if (keyLen > inputedKey) {
                    enter[inputedKey] = (byte) msg.what;
                    setKeyInputDisplay(inputedKey + 1, msg.what);
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Count of stored keys; changed only by setKeyInputDisplay.
     */
    int inputedKey = 0;

    @Override
    protected void onDestroy() {
        // Clearing isOn and the listener stops the timer from reporting a timeout after the screen
        // is gone.
        isOn = false;
        listenner = null;
        super.onDestroy();
    }
}
