/*
 * Shows a PIN pad whose ten digit keys are labelled from getRandomNum(), and reports each key
 * press to an OnKeyBoardClickListener. onCreate reads the "PIN" intent bundle and the PinTools
 * board messages, sizes the window, then initView wires the buttons and initData starts the PED
 * session through PedApi.PEDDisp_Api and getPwd, passing this activity as the IKeyBoard. Clicks go
 * through onClick to the cancel, clear, confirm or digit handler. These handlers keep KEYVALUE
 * (the typed digits), pin (one '*' per digit) and inputCount in step. Each handler then calls the
 * listener registered through setOnKeyBoardListener.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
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

public class PinTranstracPinActivity extends PinBaseActivity implements View.OnClickListener ,IKeyBoard {

    private boolean isOnline;
    private ImageView back;
    private EditText pinBox;
    private TextView title_tv,amt_tv;
    private TextView btn0;
    private TextView btn1;
    private TextView btn2;
    private TextView btn3;
    private TextView btn4;
    private TextView btn5;
    private TextView btn6;
    private TextView btn7;
    private TextView btn8;
    private TextView btn9;
    private TextView text1_tv;
    private TextView text2_tv;
    private TextView text3_tv;
    private TextView text4_tv;
    private ImageView back_iv;
    private TextView comfirm;
    /**
     * Holds the digit keys in label order: indexes 0 to 8 are btn_1 to btn_9 and index 9 is btn_0,
     * matching randomNum index by index.
     */
    private TextView[] btnBox = new TextView[10];
    private int[] randomNum = new int[10];
    /**
     * Lengths that confirmOnClick accepts; initData substitutes {0, 4, 5, 6} when the caller
     * passes none.
     */
    private byte[] pinLimit;//密码长度
    private int wkindex;//主密主索引
    private String CardNo;//卡号
    private int pinAlgMode;
    private String amount;
    private Button cancel;
    private FrameLayout processing;

    private String title1, title2, text1, text2, text3, text4, title1_color, title2_color;
    private int cellWidth;
    private int cellHeight;

    private String mTitleBackGroundColor = "#1e90ff";

    private int timeOut = 60;
    private String dispMsg = "";
    /**
     * Digits typed so far, as the labels of the pressed keys; cleared by cancel and by a
     * successful confirm.
     */
    private String KEYVALUE = "";
    private int inputCount = 0;
    /**
     * Upper bound on digits in numBtnOnClick; setKeyLen can change it after creation.
     */
    public int keyLen = 6;
    /**
     * Static and only ever set to true here, so once one instance has matched a height, later
     * instances keep hiding the navigation bar.
     */
    private static boolean is960 = false, is854 = false;

    /**
     * Last key reported through onKeyBoardClick: a digit label, or "cancle", "clear" or "confirm".
     */
    private String key = "";

    /**
     * Masked echo shown in pinBox; its length always equals KEYVALUE's, which lets backBtnOnClick
     * trim both together.
     */
    private String pin = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_transtrac_pin);

        pin = "";

        //适配配置
        WindowManager windowManager = getWindow().getWindowManager();//得到窗体管理器
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);//获取设备真实尺寸
        int heightPixels = point.y;//真实高度(px)
        // Only a real screen height of exactly 960 or 854 pixels turns on the immersive,
        // hidden-navigation mode below.
        if (heightPixels == 960) {
            is960 = true;
        } else if (heightPixels == 854) {
            is854 = true;
        }
        View decorView = getWindow().getDecorView();
        if (is960||is854) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Publishes this activity through PinTools so code outside the activity can reach the
        // current pad.
        PinTools.pinBaseActivity = this;

        randomNum = getRandomNum();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        windowWidth = metric.widthPixels;  // 宽度（PX）
        windowHeight = DipToPixels(this, 580);
        // Four cells per row, each reduced by a margin converted from 16; for example a 720 px
        // wide screen gives 180 before the margin is taken off.
        cellWidth = (int)(windowWidth / 4.0f - PixelsToDip(this, 4 * 4));
        // Uses 40% of a 580-unit keyboard height split over four rows, minus the same converted
        // margin.
        cellHeight = (int)(windowHeight * 0.4 / 4.0 - PixelsToDip(this, 4 * 4));

        Intent intent = getIntent();
        if (intent != null) {
            Bundle inputParam = intent.getBundleExtra("PIN");
            if (inputParam != null) {
                isOnline = inputParam.getBoolean("isOnline", true);
                pinLimit = inputParam.getByteArray("pinLimit");
                wkindex = inputParam.getInt("WKINDEX", 0);
                CardNo = inputParam.getString("pan");
                pinAlgMode = inputParam.getInt("pinAlgMode", 0);
                amount = inputParam.getString("amount");
                // No default here, so a bundle without "timeout" sets timeOut to 0 rather than
                // keeping 60.
                timeOut = inputParam.getInt("timeout");
                dispMsg = inputParam.getString("promptString");
            }
        }

        // Reacts to every layout pass and touches the window only when the navigation state
        // differs from PinTools.isShowNav(), so repeated passes do not keep resetting the
        // attributes.
        onGlobalLayoutListener = new

                ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int screenHeight = getResources().getDisplayMetrics().heightPixels;
                        View rootView = findViewById(android.R.id.content);
                        WindowInsets insets = null;
                        // getRootWindowInsets exists only from API 23; on older releases insets
                        // stay null and the listener does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            insets = decorView.getRootWindowInsets();
                        }
                        if (insets != null) {
                            // hasNavBar is true only when the bottom system inset equals 72; any
                            // other value counts as no bar.
                            boolean hasNavBar = (insets.getSystemWindowInsetBottom() == 72);
                            if (hasNavBar && !PinTools.isShowNav()) {
                                Log.i("PinKeyBoard", "setShowNav(true)");
                                PinTools.setShowNav(true);
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                // Reapplies the full screen width captured in onCreate whenever
                                // the recorded navigation state flips.
                                params.width = (int) windowWidth;
                                getWindow().setAttributes(params);
                            } else if (!hasNavBar && PinTools.isShowNav()) {
                                Log.i("PinKeyBoard", "setShowNav(false)");
                                PinTools.setShowNav(false);
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.width = (int) windowWidth;
                                getWindow().setAttributes(params);
                            }
                        }
                    }
                };
        decorView.getViewTreeObserver().

                addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Board text and colours come from PinTools, not from the intent; when no message bundle
        // is set all these fields stay null.
        Bundle msg = PinTools.getPinBoardMsg();
        if (msg != null) {
            title1 = msg.getString("titleLine1", "");
            title2 = msg.getString("titleLine2", "");
            text1 = msg.getString("textLine1", "");
            text2 = msg.getString("textLine2", "");
            text3 = msg.getString("textLine3", "");
            text4 = msg.getString("textLine4", "");
            title1_color = msg.getString("titleLine1_color", "");
            title2_color = msg.getString("titleLine2_color", "");
        }
        // initView must run before initData, because it binds the views and labels that the PED
        // session and the click handlers use.
        initView();

        initData();
    }

    private void initView() {

        btn0 = (TextView) findViewById(R.id.btn_0);
        btn1 = (TextView) findViewById(R.id.btn_1);
        btn2 = (TextView) findViewById(R.id.btn_2);
        btn3 = (TextView) findViewById(R.id.btn_3);
        btn4 = (TextView) findViewById(R.id.btn_4);
        btn5 = (TextView) findViewById(R.id.btn_5);
        btn6 = (TextView) findViewById(R.id.btn_6);
        btn7 = (TextView) findViewById(R.id.btn_7);
        btn8 = (TextView) findViewById(R.id.btn_8);
        btn9 = (TextView) findViewById(R.id.btn_9);
        back = (ImageView) findViewById(R.id.btn_delete);
        cancel = (Button) findViewById(R.id.btn_cancel);
        comfirm = (TextView) findViewById(R.id.btn_ok);
        pinBox = (EditText) findViewById(R.id.pin_pad);
        title_tv = (TextView) findViewById(R.id.pin_title);
        amt_tv = (TextView) findViewById(R.id.pin_amt);
        processing = (FrameLayout) findViewById(R.id.progressOverlay);

        processing.setVisibility(View.GONE);

        amt_tv.setText(amount);
        title_tv.setText(dispMsg);
        /**
         * 按键编号
         */
        btnBox[0] = (TextView) btn1;
        btnBox[1] = (TextView) btn2;
        btnBox[2] = (TextView) btn3;
        btnBox[3] = (TextView) btn4;
        btnBox[4] = (TextView) btn5;
        btnBox[5] = (TextView) btn6;
        btnBox[6] = (TextView) btn7;
        btnBox[7] = (TextView) btn8;
        btnBox[8] = (TextView) btn9;
        btnBox[9] = (TextView) btn0;
        // Labels each key with its randomNum value; numBtnOnClick later reads the label back, so
        // the typed digit is the shown one, not the key's position.
        for (int i = 0; i < 10; i++) {
            btnBox[i].setText(String.valueOf(randomNum[i]));
            btnBox[i].setOnClickListener(this);
        }

        cancel.setOnClickListener(this);
        back.setOnClickListener(this);
        comfirm.setOnClickListener(this);

    }

    private void initData() {
        if (pinLimit == null) {
            pinLimit = new byte[]{(byte) 0, (byte) 4, (byte) 5, (byte) 6};
        }
        // Sends the amount to the PED display before getPwd starts the PIN request with the
        // intent's parameters.
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {//取消
            cancelBtnOnClick();
        } else if (v.getId() == R.id.btn_delete) {//清除
            backBtnOnClick();
        } else if (v.getId() == R.id.btn_ok) {//确定
            confirmOnClick();
        } else {//数字
            numBtnOnClick(v);
        }
        // Called after every click, including cancel and confirm. When a digit is ignored because
        // input is full, key keeps its previous value.
        keyBoardClickListener.onKeyBoardClick(v, key);
    }

    /**
     * 取消按键处理
     */
    private void cancelBtnOnClick() {
        // Resets the count and digits but leaves the pinBox text as it is; the listener's onCancel
        // handles the rest.
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    /**
     * 清除按键处理
     */
    private void backBtnOnClick() {
        key = "clear";
        // On empty input nothing is removed, and onKeyClick still reports 0.
        if (KEYVALUE.length() > 0) {
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
            // For example KEYVALUE "123" with pin "***" becomes "12" and "**", and inputCount
            // drops from 3 to 2.
            pin = pin.substring(0, pin.length() - 1);
            pinBox.setText(pin);

        }
        keyBoardClickListener.onKeyClick(inputCount);
    }

    /**
     * 确认按键处理
     */
    private void confirmOnClick() {
        key = "confirm";
        boolean contains = false;
        // Checks PinTools.KEYLEN, not this activity's inputCount, against every allowed length;
        // with the default limit {0, 4, 5, 6}, a KEYLEN of 4 passes and 3 does not.
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == (int) pinLimit[i]) {
                contains = true;
                break;
            }
        }
        // When no length matches, nothing is sent or cleared and the typed digits stay for more
        // input.
        if (contains) {
            inputCount = 0;
            //展示轮询中
            processing.setVisibility(View.VISIBLE);

            // The digits are passed on before KEYVALUE and the masked box are cleared, and the
            // progress overlay stays visible afterwards.
            keyBoardClickListener.onEnter(KEYVALUE);
            KEYVALUE = "";
            pin = "";
            pinBox.setText(pin);
        }

    }

    /**
     * 数字按键点击事件处理
     *
     * @param v
     */
    private void numBtnOnClick(View v) {
        TextView v1 = (TextView) v;
        // With keyLen 6, a seventh press adds nothing, yet onKeyClick is still called and reports
        // 6.
        if (inputCount < keyLen) {
            key = v1.getText().toString();
            KEYVALUE = KEYVALUE + v1.getText().toString();
            inputCount++;
            pin = pin + "*";
            pinBox.setText(pin);
        }
        keyBoardClickListener.onKeyClick(inputCount);
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
        // Sends the current digits without clearing them, unlike confirmOnClick.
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
    public void setDispMsg(String dispMsg) {

    }

    @Override
    public void setDispPwdBox(boolean show) {

    }

    @Override
    public void setDispAmount(boolean show) {

    }
    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener keyBoardClickListener) {
        this.keyBoardClickListener = keyBoardClickListener;
    }

    /**
     * Receives every key event from the handlers above; it is set through setOnKeyBoardListener.
     */
    OnKeyBoardClickListener keyBoardClickListener;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        // The switch has only a default branch, so every key goes to the base handling.
        switch (event.getKeyCode()) {
            default:
                bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    @Override
    protected void onDestroy() {
        // Calls finish() before the base onDestroy.
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Records status 0x03 in PinTools before the default back handling closes the activity.
        PinTools.PIN_STATUS = 0x03;
        super.onBackPressed();
    }

    /**
     * PED 密码键盘提交
     */
    public void submitPin() {
        // Called through getSubmitPin to hand the entry to the PED.
        PedApi.PedSubmit(this);
    }

    public void setKeyInputDisplay(ImageView keyBox[], int inputedKey) {
        // Grows or shrinks the indicator row by comparing with the previous count: going from 2 to
        // 5 turns indexes 2 to 4 red, going from 5 to 3 turns indexes 3 and 4 grey; keyBox needs
        // at least as many entries as the largest count.
        if (inputedKey >= this.inputedKey) {
            for (int i = this.inputedKey; i < inputedKey; i++) {
                keyBox[i].setImageResource(R.drawable.ic_pin_red);
            }
        } else {
            for (int i = 0; i < this.inputedKey; i++) {
                if (i >= inputedKey) {
                    keyBox[i].setImageResource(R.drawable.ic_pin_grey);
                }
            }
        }
        // Remembers the count so the next call repaints only the indicators that changed.
        this.inputedKey = inputedKey;
    }

    public ImageView[] keyBox;
    /**
     * 屏幕宽度
     */
    public float windowWidth;
    /**
     * 键盘窗口高度
     */
    public float windowHeight;
    /**
     * Number of indicators currently drawn red by setKeyInputDisplay.
     */
    int inputedKey = 0;

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

}
