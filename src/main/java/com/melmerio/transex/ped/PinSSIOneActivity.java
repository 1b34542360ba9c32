/*
 * Shows a PIN-entry keypad in a window pinned to the bottom of the screen, with its height derived
 * from the display size, and digit keys labelled from getRandomNum. onCreate reads the "PIN"
 * bundle, then initView binds the key views and initData calls getPwd and builds one hidden "*"
 * cell per allowed digit. Each click goes to a cancel, delete, confirm or digit handler that
 * updates KEYVALUE and inputCount, refreshes the mask through setKeyInputDisplay, and then reports
 * to the OnKeyBoardClickListener. That listener has to be set through setOnKeyBoardListener before
 * the first click. Several views and flags are static and shared between instances.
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
import android.view.ViewGroup;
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

public class PinSSIOneActivity extends PinBaseActivity implements IKeyBoard,View.OnClickListener {
    private static TextView tv;
    private AnimationDrawable animationDrawable;
    private TextView bar_tv;
    private TextView blank0;
    private TextView blank1;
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
    private Button[] btnBox = new Button[10];
    private String CardNo;
    private boolean isOnline;
    private TextView keyboard_title;
    OnKeyBoardClickListener keyBoardClickListener;
    public TextView[] keyBox;
    public TextView[] keyBoxTv;
    public ImageView[] keyButtom;
    public float keyboardHeigth;
    private TableLayout layout_inputkey;
    private ImageView rlBack;
    private ImageView rlCancel;
    private ImageView rlComfirm;
    /**
     * Digit labels for the keys; index i labels keyBoxTv[i]. onCreate replaces this array before
     * initView reads it.
     */
    private int[] randomNum = new int[10];
    /**
     * Digits entered so far. Each digit key appends to it, delete trims it, and both cancel and an
     * accepted confirm clear it, so its length follows inputCount.
     */
    private String KEYVALUE = "";
    private int inputCount = 0;
    /**
     * Upper bound on the number of digits and the number of mask cells. The cell count is fixed
     * when initData runs, but numBtnOnClick reads the current value.
     */
    public int keyLen = 6;
    /**
     * Token for the last key pressed ("cancle", "clear", "confirm" or the digit label), which
     * onClick passes to onKeyBoardClick.
     */
    private String key = "";
    private String Input = "";
    /**
     * Number of mask cells currently visible, so setKeyInputDisplay only has to change the
     * difference.
     */
    int inputedKey = 0;
    public int keyButtomNo = 15;
    /**
     * PIN lengths that confirm accepts; initData fills in {0, 4, 5, 6} when the bundle gives none.
     */
    private byte[] pinLimit;
    private String dispMsg;
    private int timeOut = 60;
    private boolean isBeep = false;


    public boolean isBeep() {
        return isBeep;
    }

    public void setBeep(boolean beep) {
        isBeep = beep;
    }

    private int wkindex;
    private int pinAlgMode;


    private static  String amount;
    private static String amountFont = "sans_serif_regular";
    private static float amountSize =30;
    private static String amountColor = "#231815";
    private static Context context;
    /**
     * Set in onCreate when the real display height is exactly 960 or 854 px. is854 shrinks keys
     * and rows in initView, and is960 adds 60 px to the window height.
     */
    private static boolean is854 = false;
    private static boolean is960 = false;
    private static int cellWidth;
    private static int cellHeight;
    public float windowHeigth;
    public static float windowHeight;
    public static float windowWidth;
    private static TextView amount_tv1;
    public static final int CREATE_FINISH = 1;
    public static final int ONNUMCLICK = 2;
    public static final int REFRESH = 3;
    public static final int ONBACKCLICK = 4;
    public static boolean recieve = false;

    private static  TableRow input_key = null;
    private static  GridLayout keyboard = null;
    private String mTitleBackGroundColor = "#B30838";

    private float textSize = 30;
    private String textColor = "#231815";
    private String textFont = "sans_serif_regular";

    private float numSize = 30;
    private String numColor = "#231815";
    private String pinNum = "Enter pin";
    private String numFont = "sans_serif_regular";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager wm = this.getWindow().getWindowManager();

        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes system decorations, whereas the metrics read below exclude them.
        display.getRealSize(point);
        if(point.y==960) {
            is960 = true;
        }
        else if(point.y==854) {
            is854 = true;
        }
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: metrics height 1920 on a device that is not "A99" and not 960 tall gives
        // (int)(1920*0.54) = 1036 px. A 960-pixel-tall screen with height 960 gives 518+60 = 578,
        // and "A99" adds 90 instead.
        PinSSIOneActivity.windowWidth = dm.widthPixels-300;
        PinSSIOneActivity.windowHeight = dm.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if(com.melmerio.trans.api.SystemApi.getMachineType_Api().equals("A99")){
            p.height =(int) (PinSSIOneActivity.windowHeight * 0.54)+90;
        }
        else if(PinSSIOneActivity.is960==true){
            p.height =(int) (PinSSIOneActivity.windowHeight * 0.54) +60;
        }
        else {
            p.height = (int) (PinSSIOneActivity.windowHeight * 0.54);
        }
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);

        // Publishes this instance through the static PinTools.pinBaseActivity field.
        PinTools.pinBaseActivity = this;

        // The labels are drawn here, before initView writes them onto the keys.
        randomNum = getRandomNum();
        Intent intent = getIntent();
        setContentView(R.layout.activity_pin_ssi1);
        // Without the extra or its "PIN" bundle these fields keep their initial values, and
        // pinLimit stays null until initData fills in the default.
        if (intent != null) {
            Bundle bun = intent.getBundleExtra("PIN");
            if (bun != null) {
                // isOnline defaults to true, WKINDEX and pinAlgMode default to 0, and amount
                // defaults to "".
                isOnline = bun.getBoolean("isOnline", true);
                pinLimit = bun.getByteArray("pinLimit");
                dispMsg = bun.getString("promptString");
                timeOut = bun.getInt("timeout");
                wkindex = bun.getInt("WKINDEX", 0);
                CardNo = bun.getString("pan");
                pinAlgMode = bun.getInt("pinAlgMode", 0);
                amount = bun.getString("amount", "");
            }
        }
        Bundle bund = PinTools.getPinBoardMsg();
        if (bund != null) {
            // Replaces the "Enter pin" prompt only when the board message contains "enterPin".
            pinNum = bund.getString("enterPin", pinNum);
            Log.d("pinNum","enterPin "+pinNum);
        }
        // initView must come first, because initData uses input_key and keyboard_title, which
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {

        tv = new TextView(this);
        input_key = findViewById(R.id.dsp_pwd);
        keyboard_title = findViewById(R.id.textView_nouse2);
        blank0 = findViewById(R.id.enter_pin_text_view);

        blank0.setText(pinNum);

        this.btn0 = findViewById(R.id.tv0);
        this.btn1 = findViewById(R.id.tv1);
        this.btn2 = findViewById(R.id.tv2);
        this.btn3 = findViewById(R.id.tv3);
        this.btn4 = findViewById(R.id.tv4);
        this.btn5 = findViewById(R.id.tv5);
        this.btn6 = findViewById(R.id.tv6);
        this.btn7 = findViewById(R.id.tv7);
        this.btn8 = findViewById(R.id.tv8);
        this.btn9 = findViewById(R.id.tv9);

        rlBack = findViewById(R.id.keyboard_btn_delete);
        rlCancel = findViewById(R.id.keyboard_btn_cancel);
        rlComfirm = findViewById(R.id.keyboard_btn_confirm);

        // btn1..btn9 fill indices 0–8 and btn0 fills index 9, so randomNum[9] labels the tv0 view.
        this.keyBoxTv = new TextView[10];
        keyBoxTv[0] = this.btn1;
        keyBoxTv[1] = this.btn2;
        keyBoxTv[2] = this.btn3;
        keyBoxTv[3] = this.btn4;

        keyBoxTv[4] = this.btn5;
        keyBoxTv[5] = this.btn6;
        keyBoxTv[6] = this.btn7;
        keyBoxTv[7] = this.btn8;

        keyBoxTv[8] = this.btn9;
        keyBoxTv[9] = this.btn0;
        for (int i = 0; i < 10; i++) {
            if(is854){
                keyBoxTv[i].setHeight(44);
                keyBoxTv[i].setTextSize(24);
            }
            // The digit entered is this label text, not the view's id; numBtnOnClick reads
            // getText.
            keyBoxTv[i].setText(String.valueOf(randomNum[i]));
            keyBoxTv[i].setOnClickListener(this);
        }

        rlCancel.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        rlComfirm.setOnClickListener(this);

        // Compact layout for 854-pixel screens: the container is set to 450 px and rows 1–3 get a
        // 10 dp top padding converted by density (density 1.5 gives 15 px). Row 0 keeps its
        // padding.
        if(is854){
            LinearLayout constraintLayout = findViewById(R.id.constraintLayout);
            LinearLayout.LayoutParams constraintParams = (LinearLayout.LayoutParams) constraintLayout.getLayoutParams();
            constraintParams.height = 450;
            constraintLayout.setLayoutParams(constraintParams);

            TableRow row  = findViewById(R.id.Keybord_count_0);
            TableRow row1 = findViewById(R.id.Keybord_count_1);
            TableRow row2 = findViewById(R.id.Keybord_count_2);
            TableRow row3 = findViewById(R.id.Keybord_count_3);

            int paddingLeft = row1.getPaddingLeft();
            int paddingTop = (int) (10 * this.getResources().getDisplayMetrics().density);
            int paddingRight = row1.getPaddingRight();
            int paddingBottom = row1.getPaddingBottom();

            row1.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            row2.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            row3.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private void initData() {
        if (pinLimit == null) {
            pinLimit = new byte[]{0, 4, 5, 6};
        }
        // Starts the PIN session with the limits, key index, card number and algorithm mode read
        // in onCreate.
        getPwd(isOnline, pinLimit, this, wkindex, CardNo,pinAlgMode);
        keyboard_title.setText(dispMsg);
        // One hidden "*" cell per allowed digit; setKeyInputDisplay reveals them as digits are
        // typed.
        for (int i = 0; i < keyLen; i++) {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(30);
            textView.setTextColor(getResources().getColor(com.melmerio.location.R.color.black));
            textView.setText("*");
            textView.setPadding(10, 0, 10, 0);
            textView.setWidth(60);
            textView.setHeight(50);
            textView.setVisibility(View.GONE);
            input_key.addView(textView);
        }
        Log.d("aaa","count"+input_key.getWidth());
        keyBox = new TextView[keyLen];
        // keyBox is indexed by child position, so the row's children are expected to be exactly
        // the keyLen cells added above.
        for (int i = 0; i < input_key.getChildCount(); i++) {
            keyBox[i] = (TextView) input_key.getChildAt(i);
        }
        PedApi.PEDDisp_Api(amount);
    }


    @Override
    public void onClick(View view) {
        Message msg = new Message();
        if (view.getId() == R.id.keyboard_btn_cancel) {
            cancelBtnOnClick();
        } else if (view.getId() == R.id.keyboard_btn_delete) {
            backBtnOnClick();
        } else if (view.getId() == R.id.keyboard_btn_confirm) {
            confirmOnClick();
        } else {
            numBtnOnClick(view);
        }
        // Runs after the specific handler, so on cancel the listener gets onCancel first and then
        // onKeyBoardClick with the "cancle" token.
        keyBoardClickListener.onKeyBoardClick(view, key);
    }

    private void cancelBtnOnClick() {
        key = "cancle";
        // Resets the count before refreshing, so every visible mask cell is hidden.
        inputCount = 0;
        KEYVALUE = "";
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onCancel();
    }

    private void backBtnOnClick() {
        key = "clear";
        // On empty input the count is left unchanged, but the listener is still told the current
        // count.
        if (KEYVALUE.length() > 0) {
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    private void confirmOnClick() {
        key = "confirm";
        // The check uses PinTools.KEYLEN, not inputCount. With {0, 4, 5, 6}, a KEYLEN of 3 leaves
        // everything as it is, while 4 submits.
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == pinLimit[i]) {
                inputCount = 0;
                // The listener receives the digits before KEYVALUE is cleared.
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                setKeyInputDisplay(keyBox, inputCount);
                return;
            }
        }
    }

    private void numBtnOnClick(View view) {
        TextView keyValue = (TextView) view;
        // Hides the prompt at the first digit; neither delete nor cancel shows it again.
        blank0.setVisibility(View.GONE);
        // Once keyLen digits are in, further digits are ignored, key keeps its previous token, and
        // onKeyClick reports the unchanged count.
        if (inputCount < keyLen) {
            key = keyValue.getText().toString();
            KEYVALUE += keyValue.getText().toString();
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
        // Sends the current digits without checking them against pinLimit.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int len) {
        this.keyLen = len;
    }

    @Override
    public void setDispMsg(String msg) {
        this.dispMsg = msg;
    }

    @Override
    public void setAmount(String amount) {
        // Writes the shared static amount; onCreate overwrites it when its bundle is present.
        PinSSIOneActivity.amount = amount;
    }
    @Override
    public void setDispAmount(boolean isDisp) {

    }

    @Override
    public void setDispPwdBox(boolean isDisp) {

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
        // Clears a static view only if this instance created it, so views belonging to a newer
        // instance are kept.
        if (tv != null && tv.getContext() == this) {
            tv = null;
        }
        if (input_key != null && input_key.getContext() == this) {
            input_key = null;
        }
        // Ensures the activity is marked finishing even when the system destroys it.
        if (!this.isFinishing()) {
            this.finish();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sets PinTools.PIN_STATUS to 3 before the default back handling runs.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        // Hands this activity to PedApi.PedSubmit; getSubmitPin goes through here.
        PedApi.PedSubmit(this);
    }

    /**
     * Shows or hides only the cells that changed. Example: with inputedKey 2, a count of 4 shows
     * cells 2 and 3, and a count of 1 hides cell 1. A count above the number of children changes
     * nothing, not even inputedKey.
     */
    public void setKeyInputDisplay(TextView[] textView, int keyInputNum) {

        if (keyInputNum <= input_key.getChildCount()) {
            if (keyInputNum >= inputedKey) {
                for (int i = inputedKey; i < keyInputNum; i++) {
                    textView[i].setVisibility(View.VISIBLE);
                }
            } else {
                // The loop starts at 0, but only cells at keyInputNum or beyond are hidden.
                for (int i = 0; i < inputedKey; i++) {
                    if (i >= keyInputNum)
                        textView[i].setVisibility(View.GONE);
                }
            }
            inputedKey = keyInputNum;
        }
    }

}
