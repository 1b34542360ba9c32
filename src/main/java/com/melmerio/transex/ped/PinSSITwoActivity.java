/*
 * Shows a numeric PIN pad docked to the bottom of the screen, puts digit values from getRandomNum
 * on the ten keys, and reports each press to an OnKeyBoardClickListener. onCreate sizes the window
 * from the display and reads PIN request options from the "PIN" bundle extra. It then calls
 * initView to bind the keys, and initData to call getPwd, build one hidden star box per allowed
 * digit and send the amount to PedApi.PEDDisp_Api. Digits collect in KEYVALUE while inputCount and
 * setKeyInputDisplay keep the visible stars in step. The activity registers itself in
 * PinTools.pinBaseActivity and clears that and its own static view references in onDestroy.
 */
package com.melmerio.transex.ped;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.trans.api.SystemApi;

/**
 * Callers use it as an IKeyBoard: they must give it a listener through setOnKeyBoardListener, and
 * can change the length, message and amount through the setters.
 */
public class PinSSITwoActivity extends PinBaseActivity implements IKeyBoard, View.OnClickListener {
    private Button[] btnBox = new Button[10];
    private int[] randomNum = new int[10];
    public static float windowHeight;
    public static float windowWidth;
    public float windowHeigth;
    public float keyboardHeigth;
    /**
     * Digits entered so far, in press order; emptied on cancel and after a confirm that
     * confirmOnClick accepts.
     */
    private String KEYVALUE = "";
    /**
     * Count of entered digits, kept equal to KEYVALUE.length() by the click handlers and capped at
     * keyLen.
     */
    private int inputCount = 0;
    /**
     * Digit cap; initData reads it once to create that many star boxes, so a later change only
     * moves the cap in numBtnOnClick.
     */
    public int keyLen = 6;
    /**
     * Last action passed to onKeyBoardClick: a digit, "clear", "cancle" or "confirm".
     */
    private String key = "";
    private String Input = "";
    private String CardNo;
    public int keyButtomNo = 15;
    private int timeOut = 60;
    private boolean isOnline;
    /**
     * Lengths that confirmOnClick accepts; initData sets {0, 4, 5, 6} when the bundle gives none.
     */
    private byte[] pinLimit;
    private String dispMsg;
    private int pinAlgMode;
    private int wkindex;
    private boolean isBeep = false;
    private String mTitleBackGroundColor = "#B30838";
    private float textSize = 30;
    private String textColor = "#231815";
    private String textFont = "sans_serif_regular";
    private float numSize = 30;
    private String numColor = "#231815";
    private String pinNum = "Enter pin";
    private String numFont = "sans_serif_regular";


    private static float amountSize = 30;
    private static String amountColor = "#231815";
    private static String amountFont = "sans_serif_regular";

    public boolean isBeep() {
        return isBeep;
    }

    public void setBeep(boolean beep) {
        isBeep = beep;
    }

    OnKeyBoardClickListener keyBoardClickListener;
    public ImageView[] keyButtom;
    public TextView[] keyBox;
    public TextView[] keyBoxTv;
    private ImageView rlBack;
    private ImageView rlComfirm, rlCancel;
    private static TableRow input_key;
    private static TextView tv;
    private TextView keyboard_title;
    private static TextView amount_tv1;
    public static final int CREATE_FINISH = 1;
    public static final int ONNUMCLICK = 2;
    public static final int REFRESH = 3;
    public static final int ONBACKCLICK = 4;
    private static int cellHeight;
    private static int cellWidth;
    private static GridLayout keyboard;
    private static Context context;
    public static boolean recieve;
    private static String amount;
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
    private TextView bar_tv;
    private TextView blank0, blank1;
    private TableLayout layout_inputkey;
    private AnimationDrawable animationDrawable;
    /**
     * Set from the real display height in onCreate; these are static and only ever set to true, so
     * a value set by one instance stays for later instances in the process.
     */
    private static boolean is960 = false;
    private static boolean is854 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getRealSize gives the full screen height including system bars, which is matched exactly
        // against 960 and 854 pixels.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int device_height = size.y;
        if (device_height == 960) {
            is960 = true;
        } else if (device_height == 854) {
            is854 = true;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowWidth = windowWidth - 300;
        windowHeight = dm.heightPixels;
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Height is 54% of the reported display height plus a per-device extra: for example, 960
        // pixels on a non-A99 machine gives (int) 518.4 + 60 = 578.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (SystemApi.getMachineType_Api().equals("A99")) {
            lp.height = (int) (windowHeight * 0.54) + 90;
        } else {
            if (is960) {
                lp.height = (int) (windowHeight * 0.54) + 60;
            } else {
                lp.height = (int) (windowHeight * 0.54);
            }
        }
        // Full width docked at BOTTOM, so the upper part of the screen lies outside this window.
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        // Registered before any input so PinTools can reach this instance; onDestroy clears it
        // only if it still points here.
        PinTools.pinBaseActivity = this;
        // Must run before initView, which writes randomNum[i] onto the i-th key.
        randomNum = getRandomNum();
        Intent intent = getIntent();
        // 设置contentView
        setContentView(R.layout.activity_pin_ssi2);
        // Missing keys fall back: isOnline to true, timeout, WKINDEX and pinAlgMode to 0, amount
        // to empty; pinLimit and the prompt stay null.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("PIN");
            if (bundle != null) {
                isOnline = bundle.getBoolean("isOnline", true);
                pinLimit = bundle.getByteArray("pinLimit");
                dispMsg = bundle.getString("promptString");
                timeOut = bundle.getInt("timeout");
                wkindex = bundle.getInt("WKINDEX", 0);
                CardNo = bundle.getString("pan");
                pinAlgMode = bundle.getInt("pinAlgMode", 0);
                amount = bundle.getString("amount", "");
            }
        }

        // A pin board message can replace the default "Enter pin" prompt shown in blank0.
        Bundle pinBoardBundle = PinTools.getPinBoardMsg();
        if (pinBoardBundle != null) {
            pinNum = pinBoardBundle.getString("enterPin", pinNum);
        }


        initView();
        initData();
    }

    private void initView() {
        tv = new TextView(this);


        input_key = (TableRow) findViewById(R.id.dsp_pwd);
        keyboard_title = findViewById(R.id.textView_nouse2);
        blank0 = (TextView) findViewById(R.id.enter_pin_text_view);
        blank0.setText(pinNum);
        btn0 = (TextView) findViewById(R.id.tv0);
        btn1 = (TextView) findViewById(R.id.tv1);
        btn2 = (TextView) findViewById(R.id.tv2);
        btn3 = (TextView) findViewById(R.id.tv3);
        btn4 = (TextView) findViewById(R.id.tv4);
        btn5 = (TextView) findViewById(R.id.tv5);
        btn6 = (TextView) findViewById(R.id.tv6);
        btn7 = (TextView) findViewById(R.id.tv7);
        btn8 = (TextView) findViewById(R.id.tv8);
        btn9 = (TextView) findViewById(R.id.tv9);
        rlBack = (ImageView) findViewById(R.id.keyboard_btn_delete);
        rlCancel = (ImageView) findViewById(R.id.keyboard_btn_cancel);
        rlComfirm = (ImageView) findViewById(R.id.keyboard_btn_confirm);
        // Array order is keys 1 to 9 then 0, so randomNum[9] goes on the key with id tv0.
        keyBoxTv = new TextView[10];
        keyBoxTv[0] = btn1;
        keyBoxTv[1] = btn2;
        keyBoxTv[2] = btn3;
        keyBoxTv[3] = btn4;
        keyBoxTv[4] = btn5;
        keyBoxTv[5] = btn6;
        keyBoxTv[6] = btn7;
        keyBoxTv[7] = btn8;
        keyBoxTv[8] = btn9;
        keyBoxTv[9] = btn0;

        for (int i = 0; i < 10; i++) {
            // On 854-pixel screens each key shrinks to 44 pixels high with text size 24.
            if (is854) {
                keyBoxTv[i].setHeight(44);
                keyBoxTv[i].setTextSize(24);
            }
            keyBoxTv[i].setText(String.valueOf(randomNum[i]));
            keyBoxTv[i].setOnClickListener(this);
        }
        rlCancel.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        rlComfirm.setOnClickListener(this);

        if (is854) {
            LinearLayout layoutK = (LinearLayout) findViewById(R.id.constraintLayout);
            LinearLayout.LayoutParams layoutParamsK = (LinearLayout.LayoutParams) layoutK.getLayoutParams();
            layoutParamsK.height = 450;
            layoutK.setLayoutParams(layoutParamsK);

            TableRow line1 = (TableRow) findViewById(R.id.ssi2_Key_count_1);
            TableRow line2 = (TableRow) findViewById(R.id.ssi2_Key_count_2);
            TableRow line3 = (TableRow) findViewById(R.id.ssi2_Key_count_3);
            // 三行都使用第一行的左、右、下边距
            int left = line1.getPaddingLeft();
            // 10 dp converted to pixels, for example 15 at density 1.5.
            int padingtop = (int) (getResources().getDisplayMetrics().density * 10);
            int right = line1.getPaddingRight();
            int bottom = line1.getPaddingBottom();
            line1.setPadding(left, padingtop, right, bottom);
            line2.setPadding(left, padingtop, right, bottom);
            line3.setPadding(left, padingtop, right, bottom);
        }
    }

    private void initData() {
        if (pinLimit == null) {
            pinLimit = new byte[]{0, 4, 5, 6};
        }
        // Hands the request options to getPwd in the base class before the star boxes are built.
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
        keyboard_title.setText(dispMsg);
        // One star box per allowed digit, all GONE until setKeyInputDisplay reveals them.
        for (int i = 0; i < keyLen; i++) {
            TextView kWgt1 = new TextView(this);
            kWgt1.setGravity(Gravity.CENTER);
            kWgt1.setTextSize(30);
            kWgt1.setTextColor(getResources().getColor(com.melmerio.location.R.color.black));
            kWgt1.setText("*");
            kWgt1.setPadding(10, 0, 10, 0);
            kWgt1.setWidth(60);
            kWgt1.setHeight(50);
            kWgt1.setVisibility(View.GONE);
            input_key.addView(kWgt1);
        }
        Log.d("aaa", "count" + input_key.getWidth());

        // keyBox matches input_key's children by index, so setKeyInputDisplay can toggle box j for
        // the j-th digit.
        keyBox = new TextView[keyLen];
        for (int i = 0; i < input_key.getChildCount(); i++) {
            keyBox[i] = (TextView) input_key.getChildAt(i);
        }
        // Sends the amount, which may be empty, to the PED display.
        PedApi.PEDDisp_Api(amount);

    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        /* 判断是哪个按钮 */
        if (v.getId() == R.id.keyboard_btn_cancel) { // 取消
            cancelBtnOnClick();
        } else if (v.getId() == R.id.keyboard_btn_delete) { // 删除
            backBtnOnClick();
        } else if (v.getId() == R.id.keyboard_btn_confirm) { // 确认
            confirmOnClick();
        } else {
            numBtnOnClick(v);
        }
        // Runs after every click, so keyBoardClickListener must be set through
        // setOnKeyBoardListener before the first click. key keeps its last value when a click does
        // not change it, for example a digit on a full entry.
        keyBoardClickListener.onKeyBoardClick(v, key);
    }

    private void cancelBtnOnClick() {
        // Resets the count and digits and hides every star before telling the listener; onClick
        // then also reports "cancle".
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onCancel();
    }

    private void backBtnOnClick() {
        key = "clear";
        // On an empty entry nothing is removed, but the display refresh and onKeyClick still run
        // with the unchanged count.
        if (KEYVALUE.length() > 0) {
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    private void confirmOnClick() {
        key = "confirm";
        // Acceptance depends on PinTools.KEYLEN, not on inputCount here: with the default limits a
        // KEYLEN of 0, 4, 5 or 6 submits, while 3 leaves the entry as it is. The listener gets the
        // digits before KEYVALUE is cleared, and break stops at the first match.
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == pinLimit[i]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                setKeyInputDisplay(keyBox, inputCount);
                break;
            }

        }
    }

    private void numBtnOnClick(View v) {
        // Any digit press hides the prompt text, and this class never shows it again.
        blank0.setVisibility(View.GONE);
        TextView btn = (TextView) v;
        // Presses past keyLen do not change the value but still refresh the display and notify
        // with the same count.
        if (inputCount < keyLen) {
            key = btn.getText().toString();
            KEYVALUE += btn.getText().toString();
            inputCount++;
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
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
        // Only initData sends the amount to the PED, so setting it later does not update that
        // display.
        PinSSITwoActivity.amount = amount;
    }

    @Override
    public void setDispAmount(boolean dispAmount) {

    }

    @Override
    public void setDispPwdBox(boolean dispPwdBox) {

    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener onKeyBoardClickListener) {
        this.keyBoardClickListener = onKeyBoardClickListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // If destruction did not start from finish, finish is called so the activity is marked
        // finishing.
        if (!isFinishing()) {
            finish();
        }
        // These static references are cleared only when they belong to this instance, so a newer
        // instance's registration and views stay in place.
        if (PinTools.pinBaseActivity == this) {
            PinTools.pinBaseActivity = null;
        }
        if (input_key != null && input_key.getContext() == this) {
            input_key = null;
        }
        if (tv != null && tv.getContext() == this) {
            tv = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // PIN_STATUS is set to 3 before the default back handling finishes the activity.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        // Passes this activity to PedApi.PedSubmit; getSubmitPin reaches the same call.
        PedApi.PedSubmit(this);
    }

    /**
     * Number of star boxes now visible; setKeyInputDisplay compares it with the new count and
     * changes only the difference.
     */
    int inputedKey = 0;

    /**
     * 密码输入框显示对应的*号
     */
    public void setKeyInputDisplay(TextView[] keyBox, int num) {
        // A count above the box count is ignored entirely, including the inputedKey update. Going
        // from 2 to 3 shows box 2 only; going from 3 to 1 hides boxes 1 and 2.
        if (num <= input_key.getChildCount()) {
            if (num >= inputedKey) {
                for (int j = inputedKey; j < num; j++) {
                    keyBox[j].setVisibility(View.VISIBLE);
                }
            } else {
                for (int j = 0; j < inputedKey; j++) {
                    if (j >= num) {
                        keyBox[j].setVisibility(View.GONE);
                    }
                }
            }
            inputedKey = num;
        }
    }
}
