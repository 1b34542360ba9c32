/*
 * Shows a full-screen PIN pad, reads the PIN request from the "PIN" bundle, and hands itself as
 * the IKeyBoard to getPwd so the PIN device flow drives it. The ten digit buttons are labelled
 * from getRandomNum(). Digit, delete, clear, cancel and enter presses update KEYVALUE and
 * inputCount, show the entry as asterisks, and report each change to the OnKeyBoardClickListener
 * installed through setOnKeyBoardListener. Every click ends in a listener call, so a listener must
 * be installed before the first press. Submitting goes through PedApi.PedSubmit with this
 * activity.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class KarraboActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, clear, delete, cancel, enter;
    private TextView showpin_tv, amount_tv, tip_tv;
    /**
     * Positions 0 to 8 hold btn1 to btn9 and position 9 holds btn0, so randomNum[i] labels
     * position i and not the digit in the button's id.
     */
    private Button[] btnBox = new Button[10];
    private int[] randomNum = new int[10];
    private String CardNo;
    private int pinAlgMode;
    private int timeOut = 60;
    private boolean isOnline;
    private int wkindex = 0;
    private byte[] pinLimit;
    private String amount;
    private boolean is854 = false;
    private String KEYVALUE = "";  // 用户输入的密码
    /**
     * Tracks the length of KEYVALUE and stays within 0 to keyLen, because numBtnOnClick ignores
     * digits past keyLen.
     */
    private int inputCount = 0;
    OnKeyBoardClickListener keyBoardClickListener;
    public int keyLen = 6;
    /**
     * The last action reported to onKeyBoardClick: a digit label or one of "clearall", "cancle",
     * "clear" and "confirm". A delete on empty input leaves the previous value in place.
     */
    private String key = "";
    private String dispMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karrabo);
        // Registered before initData starts getPwd, so PinTools already refers to this activity
        // while the PIN flow runs.
        PinTools.pinBaseActivity = this;
        // Must be filled before initView, which copies these values onto the digit buttons.
        randomNum = getRandomNum();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("PIN");
            if (bundle != null) {
                isOnline = bundle.getBoolean("isOnline", true);
                pinLimit = bundle.getByteArray("pinLimit");
                wkindex = bundle.getInt("WKINDEX", 0);
                CardNo = bundle.getString("pan");
                pinAlgMode = bundle.getInt("pinAlgMode", 0);
                amount = bundle.getString("amount", "");
                // This key has no default here, so a missing timeout reads as 0.
                timeOut = bundle.getInt("timeout");
                dispMsg = bundle.getString("promptString", "");
            }
        }
        initView();
        initData();
    }

    private void initView() {
        btn0 = (Button) findViewById(R.id.btn0);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);
        clear = (Button) findViewById(R.id.btn_clear);
        delete = (Button) findViewById(R.id.btn_delete);
        cancel = (Button) findViewById(R.id.btn_cancel);
        enter = (Button) findViewById(R.id.btn_enter);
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
        // Each button shows randomNum[i], and numBtnOnClick appends that shown label to KEYVALUE.
        for(int i = 0; i < 10; i++){
            btnBox[i].setText(String.valueOf(randomNum[i]));
            btnBox[i].setOnClickListener(this);
        }
        clear.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
        enter.setOnClickListener(this);
        showpin_tv = (TextView) findViewById(R.id.show_pin);
        amount_tv = (TextView) findViewById(R.id.show_amount);
        tip_tv = findViewById(R.id.card_input_tip);

        amount_tv.setText(amount);
        tip_tv.setText(dispMsg);
        WindowManager wm = this.getWindow().getWindowManager();
        //获取屏幕分辨率
        Point outSize = new Point();
        wm.getDefaultDisplay().getRealSize(outSize);
        // getRealSize includes the system bars, and only an exact real height of 854 switches to
        // the compact sizes below.
        if (outSize.y == 854) {
            is854 = true;
        }
        if (is854) {
            TextView amount_tip_tv = findViewById(R.id.amount_input_tip);
            tip_tv.setTextSize(20);
            amount_tip_tv.setTextSize(20);
            amount_tv.setTextSize(20);
            TextView show_card = findViewById(R.id.show_card);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) show_card.getLayoutParams();
            // LayoutParams sizes are in pixels, so this is 33 px whatever the screen density.
            layoutParams1.height = 33;
            show_card.setTextSize(20);
            show_card.setLayoutParams(layoutParams1);
            LinearLayout linearLayout = findViewById(R.id.linearLayout);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams3.bottomMargin = 0;
            linearLayout.setLayoutParams(layoutParams3);
        }
    }

    private void initData() {
        if (pinLimit == null) {
            // pinLimit lists the accepted PIN lengths, where 0 allows an empty PIN, as the checks
            // in PinActivity treat it.
            pinLimit = new byte[]{0, 4, 5, 6};
        }
        PedApi.PEDDisp_Api(amount);
        // Passes this activity as the keyboard, so later PIN device callbacks act on these buttons
        // and fields.
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_clear) {
            clearBtnOnClick();
        } else if(v.getId() == R.id.btn_delete) {
            backBtnOnClick();
        }
        else if(v.getId() == R.id.btn_cancel) {
            cancelBtnOnClick();
        }
        else if(v.getId() == R.id.btn_enter) {
            confirmOnClick();
        }else {
            numBtnOnClick(v);
        }
        // Runs after every handler and receives the key value that handler set.
        keyBoardClickListener.onKeyBoardClick(v, key); //按键事件回调，用户主要更新tip
    }

    // 清除全部
    private void clearBtnOnClick() {
        key = "clearall"; //清除所有
        inputCount = 0;
        KEYVALUE = "";
        // Redraws the mask at length 0, which clears the shown asterisks.
        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);  //按键事件回调，更新用户输入长度
    }

    // cancel
    private void cancelBtnOnClick() {
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel(); //点击事件，主动关闭键盘
    }

    // 删除最后数字
    private void backBtnOnClick() {
        if(KEYVALUE.length() > 0) {
            key = "clear";
            // The decrement sits inside the length check, so inputCount never goes below 0.
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }
        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);  //按键事件回调，更新用户输入长度
    }

    // 确认
    private void confirmOnClick() {
        key = "confirm";
        // Compares PinTools.KEYLEN, which PinActivity's onKeyClick sets from the length reported
        // here. With pinLimit {0,4,5,6}, KEYLEN 4 sends the entry to onEnter and resets it, while
        // KEYLEN 3 does nothing and the entry stays.
        for(int i = 0; i < pinLimit.length; i++) {
            if(PinTools.KEYLEN == pinLimit[i]){
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }
    }

    // 输入密码
    private void numBtnOnClick(View v) {
        Button btn = (Button) v;
        // With keyLen 6, a seventh digit changes neither key nor KEYVALUE, but the mask is redrawn
        // and onKeyClick is still called with 6.
        if (inputCount < keyLen){
            key = btn.getText().toString();
            KEYVALUE = KEYVALUE + btn.getText().toString();
            inputCount++;
        }

        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);  //按键事件回调，更新用户输入长度
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
        // Unlike confirmOnClick, this hands over KEYVALUE without checking its length against
        // pinLimit.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int keyLen) {
        // Applies from the next digit press; digits already entered are kept even when they exceed
        // the new limit.
        this.keyLen = keyLen;
    }

    @Override
    public void setDispPwdBox(boolean dispPwdBox) {

    }

    @Override
    public void setDispMsg(String msg) {
        // Only updates the field; tip_tv was filled once in initView, so calls made after onCreate
        // do not change the screen.
        this.dispMsg = msg;
    }

    @Override
    public void setDispAmount(boolean dispAmount) {

    }

    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener listener) {
        this.keyBoardClickListener = listener;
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

    @Override
    public void onBackPressed() {
        // Publishes status 3, the same value the cancel callbacks in PinActivity set, before the
        // activity closes.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        PedApi.PedSubmit(this);
    }

    /**
     * For inputCount 3 the loop builds "***"; for 0 it shows an empty string.
     */
    public void setKeyInputDisplay(int inputCount) {
        String disStr = "";
        for (int j = 0; j < inputCount; j++) {
            disStr = disStr + "*";
        }
        showpin_tv.setText(disStr);
    }
}
