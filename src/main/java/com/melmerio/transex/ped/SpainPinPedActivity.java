/*
 * Shows a PIN-entry screen with digit keys labelled from getRandomNum and a row of indicator
 * icons, one per typed digit, and reports each press to an OnKeyBoardClickListener. onCreate sets
 * up the status bar, reads transaction details from the "PIN" bundle extra and reads display
 * options from PinTools.getPinBoardMsg. initNew then binds and fills the views, and initData
 * starts capture through getPwd and builds keyLen hidden indicators. Each click runs one handler
 * that updates KEYVALUE, inputCount and key, redraws the indicators through setKeyInputDisplay and
 * forwards key to onKeyBoardClick, so the listener must be set before the first click.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class SpainPinPedActivity extends PinBaseActivity implements IKeyBoard,
        View.OnClickListener {

    private TextView textTitle;
    private TextView txtTitleAmount;
    private TextView txtNumberAmount;
    private TextView txtApp;
    private Button NumberZero;
    private Button NumberNine;
    private Button NumberEight;
    private Button NumberSeven;
    private Button NumberSix;
    private Button NumberFive;
    private Button NumberFour;
    private Button NumberThree;
    private Button NumberTwo;
    private Button NumberOne;
    private ImageButton button_accept;
    private ImageButton button_cancel;
    private ImageButton button_delete;
    private LinearLayout ll_move;
    private LinearLayout ll_status;

    private TableRow input_key;

    private boolean isOnline;// 是否在线
    private byte[] pinLimit; // 密码限制长度
    private int wkindex;// 工作密钥索引
    private String CardNo;// 卡号
    private int pinAlgMode;// 算法模式
    private String amount;// 金额
    private Button[] btnBox = new Button[10];
    /**
     * Holds the digit shown on each entry of btnBox, index for index.
     */
    private int[] randomNum = new int[10];
    private int timeOut = 60;// 获取密码超时时间
    private String dispMsg = "";// 显示密码提示内容
    private String key = "";// 记录那个键盘接入点被点击
    private int inputCount = 0;// 记录输入键盘个数
    public int keyLen = 6;// 键盘可输入最大值

    /**
     * Holds the digits typed so far; its length moves with inputCount, which keyLen caps.
     */
    private String KEYVALUE = "";// 数字键盘上面的数字键输入

    /**
     * Set from "pinlocation"; only the value 100 makes ll_move visible.
     */
    private int PinLocation_type = 0;

    private String MerchantName;

    private String StatusBarColor;
    private String SpainTxtApp;

    /**
     * Sets the indicator edge in dp; PWTipsSize replaces it when it lies between 1 and 59.
     */
    private int Size = 25;
    private int PWTipsSize = 0;
    //键盘样式
    public ImageView[] keyBox;
    //记录键盘输入个数
    int inputedKey = 0;
    OnKeyBoardClickListener keyBoardClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 21 and later get a transparent status bar with the layout extending under it, API 20
        // only gets the translucent flag, and API 19 or lower keeps the default. All of this runs
        // before setContentView.
        if (Build.VERSION.SDK_INT > 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                int vis = getWindow().getDecorView().getSystemUiVisibility();
                vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(vis);

                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        setContentView(R.layout.activity_pin_ped);

        PinTools.pinBaseActivity = SpainPinPedActivity.this;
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
                // amount and promptString have no default here, so a missing key leaves them null;
                // initNew shows dispMsg only when it is non-empty.
                this.amount = b.getString("amount");
                // A missing "timeout" reads as 0, since getInt without a default returns 0.
                this.timeOut = b.getInt("timeout");
                this.dispMsg = b.getString("promptString");
            }
        }

        // When this bundle is null, every display option keeps its initial value; a missing
        // pinlocation or PWTipsSize reads as 0.
        Bundle b = PinTools.getPinBoardMsg();
        if (b != null) {
            MerchantName = b.getString("title", "");
            PinLocation_type = b.getInt("pinlocation");
            SpainTxtApp = b.getString("txtApp", "");
            PWTipsSize = b.getInt("PWTipsSize");
            StatusBarColor = b.getString("StatusBarColor", "");
        }

        initNew();
        initData();
    }

    private void initNew() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        txtTitleAmount = (TextView) findViewById(R.id.txtTitleAmount);
        txtNumberAmount = (TextView) findViewById(R.id.txtNumberAmount);

        txtApp = (TextView) findViewById(R.id.txtApp);

        NumberOne = (Button) findViewById(R.id.button_1);
        NumberTwo = (Button) findViewById(R.id.button_2);
        NumberThree = (Button) findViewById(R.id.button_3);
        NumberFour = (Button) findViewById(R.id.button_4);
        NumberFive = (Button) findViewById(R.id.button_5);
        NumberSix = (Button) findViewById(R.id.button_6);
        NumberSeven = (Button) findViewById(R.id.button_7);
        NumberEight = (Button) findViewById(R.id.button_8);
        NumberNine = (Button) findViewById(R.id.button_9);
        NumberZero = (Button) findViewById(R.id.button_0);
        button_accept = (ImageButton) findViewById(R.id.button_accept);
        button_cancel = (ImageButton) findViewById(R.id.button_cancel);
        button_delete = (ImageButton) findViewById(R.id.button_delete);

        ll_move = (LinearLayout) findViewById(R.id.ll_move);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);

        if (PinLocation_type == 100) {
            ll_move.setVisibility(View.VISIBLE);
        }
        // NumberOne to NumberNine take indices 0 to 8 and NumberZero takes 9, so each key shows
        // randomNum at its index.
        btnBox[0] = NumberOne;
        btnBox[1] = NumberTwo;
        btnBox[2] = NumberThree;
        btnBox[3] = NumberFour;
        btnBox[4] = NumberFive;
        btnBox[5] = NumberSix;
        btnBox[6] = NumberSeven;
        btnBox[7] = NumberEight;
        btnBox[8] = NumberNine;
        btnBox[9] = NumberZero;

        for (int i = 0; i < 10; i++) {
            btnBox[i].setText(String.valueOf(randomNum[i]));
            btnBox[i].setOnClickListener(this);
        }

        button_accept.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        button_delete.setOnClickListener(this);

        input_key = (TableRow) findViewById(R.id.input_key);
        // The amount is shown after a space and followed by the euro sign, e.g. "12.50" shows as "
        // 12.50€".
        txtNumberAmount.setText(" " + amount + "€");

        // Title, app text and merchant name replace the layout's text only when non-empty.
        if (this.dispMsg != null && this.dispMsg.length() > 0) {
            textTitle.setText(dispMsg);

        }
        if (this.SpainTxtApp != null && this.SpainTxtApp.length() > 0) {
            txtApp.setText(SpainTxtApp);
        }
        if (MerchantName != null && MerchantName.length() != 0) {
            txtTitleAmount.setText(MerchantName + "");
        }
        // isLegalColor is checked first because Color.parseColor throws IllegalArgumentException
        // on a string it cannot parse.
        if (StatusBarColor != null && StatusBarColor.length() > 0
                && isLegalColor(StatusBarColor)) {
            ll_status.setBackgroundColor(Color.parseColor(StatusBarColor));
        }

    }

    private void initData() {

        // Without a pinLimit extra, the accepted lengths default to 0, 4, 5 and 6 for
        // confirmOnClick.
        if (this.pinLimit == null) {
            this.pinLimit = new byte[]{0, 4, 5, 6};
        }
        PedApi.PEDDisp_Api(amount);

        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);

        // Indicators are built from keyLen as it stands at this point. Each is a square of Size
        // dp, e.g. PWTipsSize 30 gives 30 dp while 0 or 60 keeps 25, and each starts GONE until
        // setKeyInputDisplay shows it.
        keyBox=new ImageView[keyLen];
        for (int i = 0; i < keyLen; i++) {
            ImageView img = new ImageView(this);
            if (PWTipsSize > 0 && PWTipsSize < 60) {
                Size = PWTipsSize;
            }
            int Width = DipToPixels(this, Size);
            int Heigth = DipToPixels(this, Size);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(Width, Heigth);
            img.setLayoutParams(lp);
            img.setPadding(0, 0, 0, 0);
            img.setVisibility(View.GONE);
            input_key.addView(img);
        }
        //将输入提示图标塞入数组里
        for (int i = 0; i < input_key.getChildCount(); i++) {
            keyBox[i] = (ImageView) input_key.getChildAt(i);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.button_cancel)// 取消
        {
            cancelBtnOnClick();
        } else if (v.getId() == R.id.button_accept)// 确认
        {
            confirmOnClick();
        } else if (v.getId() == R.id.button_delete)// 清除
        {
            backBtnOnClick();
        } else// 数字按钮（得到值）
        {
            numBtnOnClick(v);
        }
        // Runs after every branch and passes key as the handler left it, e.g. "confirm", "cancle",
        // "clear" or a digit's label.
        keyBoardClickListener.onKeyBoardClick(v, key);
    }

    /**
     * 取消点击事件
     */

    private void cancelBtnOnClick() {
        // Cancel empties the typed digits but leaves the visible indicators as they are.
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    /**
     * 删除一个点击事件
     */

    private void backBtnOnClick() {
        // On empty input nothing changes, but the indicators are still redrawn and onKeyClick
        // still reports the same count.
        if (KEYVALUE.length() > 0) {
            key = "clear";
            inputCount = (inputCount - 1);// 记录输入键盘个数
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    /**
     * 确认点击事件
     */

    private void confirmOnClick() {
        key = "confirm";
        // onEnter is called only when PinTools.KEYLEN matches a byte of pinLimit, e.g. KEYLEN 5
        // passes with the default {0,4,5,6}; the break limits it to one call.
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == this.pinLimit[i]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }
    }

    /**
     * 数字按钮点击事件
     */

    private void numBtnOnClick(View v) {

        Button btn = (Button) v;

        // Digits past keyLen are dropped, but the redraw and onKeyClick still run.
        if (inputCount < keyLen) {
            // The digit recorded is the button's label, which comes from randomNum rather than the
            // key's position.
            key = btn.getText().toString();
            KEYVALUE += btn.getText().toString();
            inputCount = (inputCount + 1);
        }
        setKeyInputDisplay(keyBox, inputCount);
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
        // Sends the typed digits to onEnter without checking pinLimit and without clearing them.
        keyBoardClickListener.onEnter(KEYVALUE);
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
        PedApi.PedSubmit(this);
    }
    //刷新输入个数样式
    public void setKeyInputDisplay(ImageView[] ivs, int inputedKey) {
        // this.inputedKey holds the count from the previous call. Going up shows the indices from
        // the old count to the new one, e.g. 2 to 4 shows 2 and 3. Going down hides every index at
        // or above the new count, e.g. 4 to 3 hides 3, and an equal count changes nothing.
        if (inputedKey >= this.inputedKey) {
            for (int i = this.inputedKey; i < inputedKey; i++) {
                ivs[i].setVisibility(View.VISIBLE);
                ivs[i].setImageResource(R.drawable.ic_pin_grey_spain);
            }
        } else {
            for (int i = 0; i < this.inputedKey; i++) {
                if (i >= inputedKey) {
                    ivs[i].setVisibility(View.GONE);
                }
            }
        }
        // Stores the new count so the next call redraws only the difference.
        this.inputedKey = inputedKey;
    }
}
