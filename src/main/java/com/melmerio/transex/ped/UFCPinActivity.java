/*
 * Runs a PIN entry screen whose ten digit keys carry labels taken from getRandomNum, collecting
 * digits and handing them to a listener. onCreate reads the screen size, the "PIN" intent bundle
 * and the PinTools board message, builds the views, then initData shows the amount through PedApi
 * and calls getPwd with this activity as the IKeyBoard. Key taps keep three pieces of entry state
 * in step (the clear digits, a masked string and a counter) and report each change to the
 * OnKeyBoardClickListener. That listener has to be set through setOnKeyBoardListener before any
 * tap, because onClick calls it on every click. PinTools holds shared static state: this activity
 * registers itself there and mirrors navigation-bar visibility into it.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class UFCPinActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {
    private TextView text1_tv, text2_tv, text3_tv, text4_tv;

    private String title1, title1_color;

    private String title2, title2_color;

    private String text1, text2, text3, text4;

    private String mTitleBackGroundColor = "#1e90ff";

    private String CardNo;

    private int wkindex;

    private byte[] pinLimit;

    private int pinAlgMode;

    private boolean isOnline;

    private int cellWidth, cellHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pin);
        pin = "";
        WindowManager wManager = this.getWindow().getWindowManager();
        Point outPoint = new Point();
        wManager.getDefaultDisplay().getRealSize(outPoint);
        // Only an exact real height of 960 or 854 pixels turns on immersive mode; any other screen
        // keeps the navigation bar.
        if (outPoint.y == 960) {
            is960 = true;
        } else if (outPoint.y == 854) {
            is854 = true;
        }
        View decorView = getWindow().getDecorView();
        if (is960 || is854) {
            //隐藏导航栏
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Publishes this instance to PinTools before initData calls getPwd.
        PinTools.pinBaseActivity = this;
        // Replaces the default array; initView shows randomNum[i] on label i, so the digit layout
        // follows the order getRandomNum returns.
        randomNum = getRandomNum();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowHeight = DipToPixels(this, 580);
        // Each cell gets a quarter of the screen width, and a quarter of 40 percent of the 580-dip
        // window height, each less a 16-unit margin converted by PixelsToDip.
        cellWidth = (int) ((float) windowWidth / 4 - PixelsToDip(this, 16));
        cellHeight = (int) ((double) windowHeight * 0.4 / 4 - PixelsToDip(this, 16));

        Intent Intent = this.getIntent();
        if (Intent != null) {
            Bundle mBundle = Intent.getBundleExtra("PIN");
            if (mBundle != null) {
                isOnline = mBundle.getBoolean("isOnline", true);
                pinLimit = mBundle.getByteArray("pinLimit");
                wkindex = mBundle.getInt("WKINDEX", 0);
                CardNo = mBundle.getString("pan");
                pinAlgMode = mBundle.getInt("pinAlgMode", 0);
                amount = mBundle.getString("amount");
                // Bundle.getInt without a default yields 0 when "timeout" is absent, so a bundle
                // that lacks it overrides the initial 60.
                timeOut = mBundle.getInt("timeout");
                dispMsg = mBundle.getString("promptString");
            }
        }

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                View root = findViewById(android.R.id.content);
                WindowInsets rootWindowInsets = null;
                // getRootWindowInsets exists only from API 23; below that the listener does
                // nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    rootWindowInsets = decorView.getRootWindowInsets();
                }
                if (rootWindowInsets != null) {
                    // A bottom inset of exactly 72 pixels is taken to mean the navigation bar is
                    // showing.
                    boolean canScrollVertically = rootWindowInsets.getSystemWindowInsetBottom() == 72;
                    // Acting only when this differs from the PinTools flag means the window
                    // attributes are reset only when the state flips, not on every layout pass.
                    if (canScrollVertically && !PinTools.isShowNav()) {
                        Log.i("PinKeyBoard", "setShowNav(true)");
                        PinTools.setShowNav(true);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.width = (int) (windowWidth);
                        getWindow().setAttributes(lp);
                    } else if (!canScrollVertically && PinTools.isShowNav()) {
                        Log.i("PinKeyBoard", "setShowNav(false)");
                        PinTools.setShowNav(false);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.width = (int) (windowWidth);
                        getWindow().setAttributes(lp);
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        final Bundle extras = PinTools.getPinBoardMsg();
        if (extras != null) {
            title1 = extras.getString("titleLine1", "");
            title2 = extras.getString("titleLine2", "");
            text1 = extras.getString("textLine1", "");
            text2 = extras.getString("textLine2", "");
            text3 = extras.getString("textLine3", "");
            text4 = extras.getString("textLine4", "");
            title1_color = extras.getString("titleLine1_color", "");
            title2_color = extras.getString("titleLine2_color", "");
        }
        // initView fills amt_tv from amount, so amount must already have been read from the bundle
        // above.
        initView();
        initData();
    }

    private CardView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, back, comfirm, delete;

    private Button cancel;

    private TextView title_tv, amt_tv;

    private ImageView back_iv;

    public ImageView[] keyBox;

    private TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;

    private CardView[] btnBox = new CardView[10];

    private TextView[] tvBox = new TextView[10];

    private int[] randomNum = new int[10];

    private int timeOut = 60;

    private String dispMsg = "";

    /**
     * Static and only ever set to true, so once a 960 or 854 screen is seen, every later instance
     * in the process also hides the navigation bar.
     */
    private static boolean is854 = false;

    private static boolean is960 = false;

    private FrameLayout processing;

    private EditText pinBox;

    private void initView() {

        btn0 = findViewById(R.id.zero);
        btn1 = findViewById(R.id.one);
        btn2 = findViewById(R.id.two);
        btn3 = findViewById(R.id.three);
        btn4 = findViewById(R.id.four);
        btn5 = findViewById(R.id.five);
        btn6 = findViewById(R.id.six);
        btn7 = findViewById(R.id.seven);
        btn8 = findViewById(R.id.eight);
        btn9 = findViewById(R.id.nine);
        back = findViewById(R.id.delete);
        comfirm = findViewById(R.id.accept);
        pinBox = findViewById(R.id.pin_pad);
        title_tv = findViewById(R.id.pin_title);
        amt_tv = findViewById(R.id.pin_amt);
        processing = findViewById(R.id.progressOverlay);
        processing.setVisibility(View.GONE);
        amt_tv.setText(amount);
        title_tv.setText(dispMsg);
        // btnBox runs 1 to 9 then 0 while tvBox runs 0 to 9; the two are not paired by index,
        // because numBtnOnClick finds the label through the view tree instead.
        btnBox[0] = btn1;
        btnBox[1] = btn2;
        btnBox[2] = btn3;
        btnBox[3] = btn4;
        btnBox[4] = btn5;
        btnBox[5] = btn6;
        btnBox[6] = btn7;
        btnBox[7] = btn8;
        btnBox[8] = btn9;
        btnBox[9] = btn0;

        tv0 = findViewById(R.id.tv_0);
        tv1 = findViewById(R.id.tv_1);
        tv2 = findViewById(R.id.tv_2);
        tv3 = findViewById(R.id.tv_3);
        tv4 = findViewById(R.id.tv_4);
        tv5 = findViewById(R.id.tv_5);
        tv6 = findViewById(R.id.tv_6);
        tv7 = findViewById(R.id.tv_7);
        tv8 = findViewById(R.id.tv_8);
        tv9 = findViewById(R.id.tv_9);

        tvBox[0] = tv0;
        tvBox[1] = tv1;
        tvBox[2] = tv2;
        tvBox[3] = tv3;
        tvBox[4] = tv4;
        tvBox[5] = tv5;
        tvBox[6] = tv6;
        tvBox[7] = tv7;
        tvBox[8] = tv8;
        tvBox[9] = tv9;

        // Shows randomNum[i] on label i and routes all ten digit cards to onClick.
        for (int i = 0; i < 10; i++) {
            tvBox[i].setText(String.valueOf(randomNum[i]));
            btnBox[i].setOnClickListener(this);
        }
        back.setOnClickListener(this);
        comfirm.setOnClickListener(this);
    }

    private void initData() {

        // Without a bundle value the accepted lengths default to 0, 4, 5 and 6; confirmOnClick
        // compares PinTools.KEYLEN against these entries.
        if (pinLimit == null) {
            pinLimit = new byte[4];
            pinLimit[0] = 0;
            pinLimit[1] = 4;
            pinLimit[2] = 5;
            pinLimit[3] = 6;
        }

        PedApi.PEDDisp_Api(amount);
        // Passes this activity as the IKeyBoard, along with the card number, key index and
        // algorithm mode read in onCreate.
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {
            backBtnOnClick();
        } else if (v.getId() == R.id.accept) {
            confirmOnClick();
        } else {
            numBtnOnClick(v);
        }
        // keyBoardClickListener must be set before the first click. key is not reset, so a digit
        // past keyLen passes on the previous key.
        keyBoardClickListener.onKeyBoardClick(v, key);
    }

    /**
     * Last key reported to onKeyBoardClick: a digit string, "clear", "confirm" or, from
     * cancelBtnOnClick, "cancle".
     */
    private String key = "";

    /**
     * Resets the count and the clear digits, then tells the listener the entry was cancelled; the
     * masked pin text is left as it is.
     */
    private void cancelBtnOnClick() {
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    private void backBtnOnClick() {
        key = "clear";
        // On an empty entry nothing is removed, but the listener still gets the current
        // inputCount.
        if (KEYVALUE.length() > 0) {
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
            // pin is trimmed together with KEYVALUE so the asterisks stay one per digit held.
            pin = pin.substring(0, pin.length() - 1);
            pinBox.setText(pin);
        }
        keyBoardClickListener.onKeyClick(inputCount);
    }

    private void confirmOnClick() {
        key = "confirm";
        // Submits only when PinTools.KEYLEN equals one of the allowed lengths. With the default
        // limits, a KEYLEN of 4 matches the second entry, while 3 matches none and the tap does
        // nothing beyond onKeyBoardClick.
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == pinLimit[i]) {
                inputCount = 0;
                processing.setVisibility(View.VISIBLE);
                keyBoardClickListener.onEnter(KEYVALUE);
                // Entry state is cleared after onEnter has received the digits, and the processing
                // overlay stays visible.
                KEYVALUE = "";
                pin = "";
                pinBox.setText(pin);
                break;
            }
        }

    }

    private void numBtnOnClick(View view) {
        TextView btnNum = findNumText(view);
        // Taps past keyLen add no digit: with keyLen 6, a seventh tap leaves KEYVALUE at six
        // digits but still reports 6 to onKeyClick.
        if (inputCount < keyLen) {
            key = btnNum.getText().toString();
            KEYVALUE += btnNum.getText().toString();
            inputCount++;
            pin += "*";
            pinBox.setText(pin);
        }
        keyBoardClickListener.onKeyClick(inputCount);
    }

    /**
     * Walks each label's ancestors until it reaches the tapped card, so the digit comes from
     * whichever label sits inside that card in the layout; returns null when no label does.
     */
    private TextView findNumText(View card) {
        for (TextView tv : tvBox) {
            for (ViewParent p = tv.getParent(); p != null; p = p.getParent()) {
                if (p == card) {
                    return tv;
                }
            }
        }
        return null;
    }

    /**
     * Upper bound on the digits numBtnOnClick accepts; public and settable through setKeyLen.
     */
    public int keyLen = 6;

    private String amount;

    private String pin = "";

    OnKeyBoardClickListener keyBoardClickListener;

    /**
     * Clear digits entered so far, passed to onEnter; pin holds one asterisk per digit for pinBox.
     */
    private String KEYVALUE = "";

    private int inputCount = 0;

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
        // Unlike confirmOnClick, this hands over KEYVALUE without checking it against pinLimit or
        // clearing it.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void setDispAmount(boolean dispAmount) {

    }

    @Override
    public void setDispPwdBox(boolean dispPwdBox) {

    }

    @Override
    public void setDispMsg(String dispMsg) {

    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener keyBoardClickListener) {
        this.keyBoardClickListener = keyBoardClickListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    public float windowHeight, windowWidth;

    /**
     * Number of indicator images currently shown as entered, updated by setKeyInputDisplay.
     */
    int inputedKey = 0;

    @Override
    public void onBackPressed() {
        // The status is recorded in PinTools before the default back handling runs.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    /**
     * getSubmitPin delegates here, and PedApi.PedSubmit receives this activity.
     */
    public void submitPin() {
        PedApi.PedSubmit(this);
    }

    /**
     * Moves the indicator row from inputedKey to MaxCount entered images: going from 2 to 4 paints
     * images 2 and 3 red, and going from 4 to 1 greys images 1 to 3. Equal counts paint nothing.
     */
    public void setKeyInputDisplay(ImageView[] keyBox, int MaxCount) {
        if (MaxCount >= inputedKey) {
            int keyIndex = inputedKey;
            for (int i = keyIndex; i < MaxCount; i++) {
                keyBox[i].setImageResource(R.drawable.ic_pin_red);
            }
        } else if (MaxCount < inputedKey) {
            for (int i = 0; i < inputedKey; i++) {
                if (i >= MaxCount) {
                    keyBox[i].setImageResource(R.drawable.ic_pin_grey);
                }
            }
        }
        inputedKey = MaxCount;

    }
}
