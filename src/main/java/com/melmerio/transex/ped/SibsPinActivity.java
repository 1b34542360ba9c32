/*
 * Shows a PIN-entry screen whose ten digit keys carry labels from getRandomNum, and reports each
 * key press to an OnKeyBoardClickListener while keeping the typed digits in KEYVALUE. onCreate
 * sets default colours and labels, reads the transaction details from the "PIN" bundle extra, and
 * then lets PinTools.getPinBoardSetting override the styling. It then builds the views and starts
 * PIN capture through getPwd, with this activity as the IKeyBoard. Every click runs one handler
 * that updates KEYVALUE, inputCount and key, then forwards key to onKeyBoardClick, so the listener
 * must be set through setOnKeyBoardListener before the first click.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class SibsPinActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {
    private boolean isOnline;// 是否在线
    private byte[] pinLimit; // 密码限制长度
    private int wkindex;// 工作密钥索引
    private String CardNo;// 卡号
    private int pinAlgMode;// 算法模式
    private String amount;// 金额
    private TextView amount_tv, tip_tv, showpin_tv;

    private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0;
    private Button enter, delete, cancel, clear;
    private Button[] btnBox = new Button[10];
    /**
     * Holds the digit shown on each entry of btnBox, index for index; getRandomNum fills it in
     * onCreate.
     */
    private int[] randomNum = new int[10];
    private int timeOut = 60;// 获取密码超时时间
    /**
     * Holds the digits typed so far, in order; it grows and shrinks in step with inputCount.
     */
    private String KEYVALUE = "";// 数字键盘上面的数字键输入
    private int inputCount = 0;// 记录输入键盘个数
    /**
     * Sets the upper bound on typed digits; numBtnOnClick ignores further digits once inputCount
     * reaches it.
     */
    public int keyLen = 6;// 键盘可输入最大值
    /**
     * Holds the last action or digit passed to onKeyBoardClick; it keeps its old value when a
     * click changes nothing, such as Clear on empty input.
     */
    private String key = "";// 记录那个键盘接入点被点击
    private String dispMsg = "";// 显示密码提示内容

    OnKeyBoardClickListener keyBoardClickListener;

    // 数字键盘背景
    private int backgrondColorNumericButton;
    // 数字键盘文字颜色
    private int textColorNumericButton;

    // 取消键背景颜色
    private int backgroundColorCancelButton;
    // 取消键文字颜色
    private int textColorCancelButton;

    // 清除键背景
    private int backgroundColorClearButton;
    // 清除键文字颜色
    private int textColorClearButton;

    // 确认键背景
    private int backgroundColorConfirmButton;
    // 确认键文字颜色
    private int textColorConfirmButton;
    private String textConfirmButton;
    private String textClearButton;
    private String textCancelButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sibs_pin);
        // 数字键盘设置
        backgrondColorNumericButton=Color.WHITE;
        textColorNumericButton=Color.BLACK;
        backgroundColorCancelButton=0xff776655;
        textColorCancelButton=Color.WHITE;
        backgroundColorClearButton=0xff564321;
        textColorClearButton=Color.WHITE;
        backgroundColorConfirmButton=0xff121212;
        textColorConfirmButton=Color.WHITE;

        textConfirmButton="Enter";
        textClearButton="Clear";
        textCancelButton="Cancel";

        // Registers this screen in PinTools before capture starts in initData.
        PinTools.pinBaseActivity = SibsPinActivity.this;
        this.randomNum = getRandomNum();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getBundleExtra("PIN");
            if (b != null) {
                isOnline = b.getBoolean("isOnline", true);
                this.pinLimit = b.getByteArray("pinLimit");
                this.wkindex = b.getInt("WKINDEX", 0);
                this.CardNo = b.getString("pan");
                this.pinAlgMode = b.getInt("pinAlgMode", 0);
                this.amount= b.getString("amount", "");
                // There is no default here, so a bundle without "timeout" gives 0 rather than the
                // field's 60.
                this.timeOut = b.getInt("timeout");
                this.dispMsg = b.getString("promptString", "");
            }
        }
        if (PinTools.getPinBoardSetting() != null) {
            Bundle b = PinTools.getPinBoardSetting();
            backgrondColorNumericButton=b.getInt("backgrondColorNumericButton",backgrondColorNumericButton);
            textColorNumericButton=b.getInt("textColorNumericButton",textColorNumericButton);

            backgroundColorCancelButton=b.getInt("backgroundColorCancelButton",backgroundColorCancelButton);
            textColorCancelButton=b.getInt("textColorCancelButton",textColorCancelButton);

            backgroundColorClearButton=b.getInt("backgroundColorClearButton",backgroundColorClearButton);
            textColorClearButton=b.getInt("textColorClearButton",textColorClearButton);

            backgroundColorConfirmButton=b.getInt("backgroundColorConfirmButton",backgroundColorConfirmButton);
            textColorConfirmButton=b.getInt("textColorConfirmButton",textColorConfirmButton);

            textConfirmButton=b.getString("textConfirmButton",textConfirmButton);
            textClearButton=b.getString("textClearButton",textClearButton);
            textCancelButton=b.getString("textCancelButton",textCancelButton);
        }
        // Views are built with the final colours and labels before initData starts capture.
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

        // The field delete is bound to btn_cancel and hidden, while the visible Cancel action is
        // the btn_delete view, which onClick routes to cancelBtnOnClick.
        delete = (Button) findViewById(R.id.btn_cancel);
        delete.setVisibility(View.INVISIBLE);
        cancel = (Button) findViewById(R.id.btn_delete);
        enter = (Button) findViewById(R.id.btn_enter);

        clear.setBackgroundColor(backgroundColorClearButton);
        clear.setTextColor(textColorClearButton);
        delete.setBackgroundColor(backgroundColorConfirmButton);
        delete.setTextColor(textColorConfirmButton);
        enter.setBackgroundColor(backgroundColorConfirmButton);
        enter.setTextColor(textColorConfirmButton);

        cancel.setBackgroundColor(backgroundColorCancelButton);
        cancel.setTextColor(textColorCancelButton);
        enter.setText(textConfirmButton);
        clear.setText(textClearButton);
        cancel.setText(textCancelButton);
        
        // btn1 to btn9 take indices 0 to 8 and btn0 takes 9, so each key shows randomNum at its
        // index, not the digit in its view name.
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
        for (int i = 0; i < 10; i++) {
            btnBox[i].setText(String.valueOf(randomNum[i]));
            btnBox[i].setBackgroundColor(backgrondColorNumericButton);
            btnBox[i].setTextColor(textColorNumericButton);
            btnBox[i].setOnClickListener(this);
        }
        clear.setOnClickListener(this);
        cancel.setOnClickListener(this);
        enter.setOnClickListener(this);

        showpin_tv= (TextView) findViewById(R.id.show_pin);
        amount_tv = (TextView) findViewById(R.id.show_amount);
        tip_tv = (TextView) findViewById(R.id.show_card);

        // Amount and prompt are copied to the views once here; later setAmount or setDispMsg calls
        // only change the fields.
        amount_tv.setText(amount);
        tip_tv.setText(dispMsg);

    }

    private void initData() {
        // Without a pinLimit extra, the accepted lengths default to 0, 4, 5 and 6, which
        // confirmOnClick checks against.
        if (this.pinLimit == null) {
            this.pinLimit = new byte[] { 0, 4, 5, 6 };
        }
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clear) {// 清除一个
            backBtnOnClick();
        } else if (v.getId() == R.id.btn_delete) {// 取消
            cancelBtnOnClick();
        } else if (v.getId() == R.id.btn_enter) {// 确认
            confirmOnClick();
        } else {
            numBtnOnClick(v);
        }
        // Runs after every branch and passes key as the handler left it, e.g. "confirm", "cancle",
        // "clear" or a digit's label.
        keyBoardClickListener.onKeyBoardClick(v, key);
    }
    /**
     * Empties the input, redraws zero asterisks and reports a count of 0 to the listener.
     */
    private void clearBtnOnClick() {
        key = "clearall";// 清空当前
        inputCount = 0;// 记录输入键盘个数
        this.KEYVALUE = "";
        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    /**
     * Drops the typed digits without redrawing the asterisks, then leaves the outcome to the
     * listener's onCancel.
     */
    private void cancelBtnOnClick() {
        key = "cancle";
        inputCount = 0;// 记录输入键盘个数
        this.KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    private void backBtnOnClick() {// 清除一个
        // On empty input nothing changes, yet the display refresh and onKeyClick below still run
        // with the same count.
        if (this.KEYVALUE.length() > 0) {
            key = "clear";
            inputCount = (inputCount - 1);// 记录输入键盘个数
            this.KEYVALUE = this.KEYVALUE.substring(0, this.KEYVALUE.length() - 1);
        }

        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    private void confirmOnClick() {// 确认
        key = "confirm";
        // Enter reaches onEnter only when PinTools.KEYLEN equals one of pinLimit's bytes; with the
        // default {0,4,5,6}, KEYLEN 4 passes and 3 does nothing. The break keeps onEnter to one
        // call even if pinLimit lists a length twice.
        for (int i = 0; i < this.pinLimit.length; i++) {
            if (PinTools.KEYLEN == this.pinLimit[i]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(this.KEYVALUE);
                this.KEYVALUE = "";
                break;
            }
        }
    }

    private void numBtnOnClick(View v) {
        Button btn = (Button) v;
        // Once inputCount reaches keyLen (6 by default), further digits are dropped, but the
        // display refresh and onKeyClick still run.
        if (inputCount < keyLen) {
            // The appended digit is the button's label, i.e. its randomNum value, so a key's
            // position does not fix its digit.
            key = btn.getText().toString();
            this.KEYVALUE += btn.getText().toString();
            inputCount = (inputCount + 1);
        }

        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    @Override
    public void setDispPwdBox(boolean isDispPwdBox) {

    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
        // Passes the typed digits to onEnter without the pinLimit check that confirmOnClick
        // applies and without clearing them.
        keyBoardClickListener.onEnter(this.KEYVALUE);
    }


    @Override
    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    @Override
    public void setDispMsg(String dispMsg) {
        this.dispMsg = dispMsg;
    }

    @Override
    public void setAmount(String amount) {
        this.amount = amount;

    }

    @Override
    public void setDispAmount(boolean isDispAmount) {
    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener l) {
        this.keyBoardClickListener = l;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        this.finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sets PinTools.PIN_STATUS to 3 before the default back handling finishes the activity.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        // Hands this activity to PedApi.PedSubmit; the IKeyBoard call getSubmitPin reaches it.
        PedApi.PedSubmit(this);
    }
    public void setKeyInputDisplay(int inputedKey) {

        String keyValue="";
        // Shows one asterisk per typed digit, e.g. 3 gives "***", so the digits themselves are
        // never displayed.
        for(int i=0;i<inputedKey;i++){
            keyValue=keyValue+"*";
        }

        showpin_tv.setText(keyValue);
    }
}
