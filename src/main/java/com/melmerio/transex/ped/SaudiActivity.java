/*
 * Shows a PIN-entry keypad whose ten digit keys carry shuffled labels, collects the typed digits
 * in KEYVALUE and reports each press, delete, cancel and confirm to the OnKeyBoardClickListener
 * given through setOnKeyBoardListener. onCreate reads the screen size, the "PIN" intent bundle and
 * the PinTools title texts. It then calls initView to wire and size the buttons, and initData to
 * start the PED request through getPwd and build the row of dot images. Clicks pass through
 * onClick to one handler per button, which updates KEYVALUE, inputCount and the dots before the
 * listener is told. Every handler calls the listener without a null check, so it has to be set
 * before the first click.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class SaudiActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn_place1, btn_place2;
    /**
     * Holds the ten digit buttons in grid order 1 to 9 and then 0; index i shows the label
     * randomNum[i].
     */
    private Button[] btnBox = new Button[10];
    private ImageButton cancel, back, comfirm;
    /**
     * Shuffled digit labels taken from getRandomNum in onCreate; slot i labels btnBox[i].
     */
    private int[] randomNum = new int[10];
    private String mTitleBackGroundColor = "#1e90ff";
    private boolean isOnline;
    private byte[] pinLimit;
    private int wkindex;
    private String CardNo;
    private int pinAlgMode;
    private String amount;
    private int timeOut = 60;
    OnKeyBoardClickListener keyBoardClickListener;
    private int cellWidth;
    private int cellHeight;
    private RelativeLayout keyboard_title;
    private ImageView back_iv;
    private TableLayout layout_inputkey;
    private TableRow input_key;
    public float windowWidth;
    public float windowHeight;
    private TextView title1_tv,title2_tv,text1_tv,text2_tv,text3_tv,text4_tv;
    private static boolean is960 = false; // 是否是960分辨率
    private static boolean is854 = false; // 是否是854分辨率
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private String title1;
    private String title2;
    private String text1;
    private String KEYVALUE = "";//pinKey
    private String text2;
    private String text3;
    private String text4;
    private String title1_color;
    private String title2_color;
    /**
     * Number of digits typed so far; it stays between 0 and keyLen because numBtnOnClick only adds
     * below keyLen and backBtnOnClick only removes when KEYVALUE is non-empty.
     */
    private int inputCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inputCount = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saudi);

        WindowManager windowManager = getWindow().getWindowManager();
        final Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        int realheight = size.y;
        // These static flags are only ever set to true, so once a 960 or 854 high screen has been
        // seen they stay true for later instances in the same process.
        if (realheight == 960) {
            is960 = true;
        } else if (realheight == 854) {
            is854 = true;
        }

        final View decorView = getWindow().getDecorView();
        if (is960 || is854) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
        PinTools.pinBaseActivity = this;
        // The labels are shuffled once per activity, before initView writes them onto the buttons.
        randomNum = getRandomNum();
        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;

        // The keypad height is a fixed 580 dp converted to pixels rather than the real screen
        // height.
        int heightPixels = DipToPixels(this, 580);

        windowHeight = heightPixels;

        //display data
        cellWidth = (int) ((windowWidth / 4.0F) - PixelsToDip(this, 16));

        // 0.4 of the height split over four rows is one tenth of it, so 1160 pixels gives 116
        // before the margin.
        cellHeight = (int) (heightPixels * 0.4 / 4 - PixelsToDip(this, 16));
        Intent intent = getIntent();
        if (intent != null) {
            Bundle pinBundle = intent.getBundleExtra("PIN");
            if (pinBundle != null) {
                // Missing keys fall back to defaults; a missing "timeout" reads as 0 and replaces
                // the 60 default, and a missing "pinLimit" stays null until initData fills it in.
                isOnline = pinBundle.getBoolean("isOnline", true);
                pinLimit = pinBundle.getByteArray("pinLimit");
                wkindex = pinBundle.getInt("WKINDEX", 0);
                CardNo = pinBundle.getString("pan");
                pinAlgMode = pinBundle.getInt("pinAlgMode", 0);
                amount = pinBundle.getString("amount");
                timeOut = pinBundle.getInt("timeout");
            }
        }

        // Track navigation bar visibility and re-apply the window width when it changes
         onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                findViewById(android.R.id.content);
                WindowInsets windowInsets = null;
                // getRootWindowInsets needs API 23, so on older devices the insets stay null and
                // the listener does nothing.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                    windowInsets=decorView.getRootWindowInsets();
                if (windowInsets != null){
                    // A bottom inset of exactly 72 pixels is taken to mean the navigation bar is
                    // showing; any other value counts as hidden.
                    boolean ishowNav = windowInsets.getSystemWindowInsetBottom() == 72;
                    // The window width is re-applied only when the state differs from PinTools, so
                    // repeated layout passes with the same bar state do no work.
                    if (ishowNav && !PinTools.isShowNav()){
                        Log.i("PinKeyBoard", "setShowNav(true)");
                        PinTools.setShowNav(true);
                        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.width = (int)windowWidth;
                        getWindow().setAttributes(params);
                    }else if (!ishowNav && PinTools.isShowNav()){
                        Log.i("PinKeyBoard", "setShowNav(false)");
                        PinTools.setShowNav(false);
                        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.width = (int)windowWidth;
                        getWindow().setAttributes(params);
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        Bundle mPinBoardMsg = PinTools.getPinBoardMsg();
        if (mPinBoardMsg != null) {
            // Every text and colour defaults to an empty string; the empty colours fail
            // isLegalColor later, so those views keep their layout colours.
            title1 = mPinBoardMsg.getString("titleLine1", "");
            title2 = mPinBoardMsg.getString("titleLine2", "");
            text1 = mPinBoardMsg.getString("textLine1", "");
            text2 = mPinBoardMsg.getString("textLine2", "");
            text3 = mPinBoardMsg.getString("textLine3", "");
            text4 = mPinBoardMsg.getString("textLine4", "");
            title1_color = mPinBoardMsg.getString("titleLine1_color", "");
            title2_color = mPinBoardMsg.getString("titleLine2_color", "");
        }

        initView();
        initData();
    }

    private void initView() {
        btn0 = findViewById(R.id.btn_num0);
        btn1 = findViewById(R.id.btn_num1);
        btn2 = findViewById(R.id.btn_num2);
        btn3 = findViewById(R.id.btn_num3);
        btn4 = findViewById(R.id.btn_num4);
        btn5 = findViewById(R.id.btn_num5);
        btn6 = findViewById(R.id.btn_num6);
        btn7 = findViewById(R.id.btn_num7);
        btn8 = findViewById(R.id.btn_num8);
        btn9 = findViewById(R.id.btn_num9);
        btn_place1 = findViewById(R.id.btn_place1);
        btn_place2 = findViewById(R.id.btn_place2);

        back = findViewById(R.id.back);
        cancel = findViewById(R.id.cancel);
        comfirm = findViewById(R.id.confirm);

        // The order here fixes which on-screen slot gets which shuffled label, with 0 placed last.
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
            btnBox[i].setWidth(cellWidth);
            btnBox[i].setHeight(cellHeight);
            btnBox[i].setText(String.valueOf(randomNum[i]));
            // Only the ten digit buttons and the three action buttons use this activity as
            // listener, which lets onClick treat every other id as a digit.
            btnBox[i].setOnClickListener(this);
        }
        btn_place1.setWidth(cellWidth);
        btn_place1.setHeight(cellHeight);

        btn_place2.setWidth(cellWidth);
        btn_place2.setHeight(cellHeight);

        ViewGroup.LayoutParams layoutParams = cancel.getLayoutParams();
        layoutParams.width = cellWidth;
        layoutParams.height = cellHeight;

        cancel.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = back.getLayoutParams();
        layoutParams1.width = cellWidth;
        layoutParams1.height = cellHeight;
        back.setLayoutParams(layoutParams1);
        ViewGroup.LayoutParams layoutParams2 = comfirm.getLayoutParams();
        layoutParams2.width = cellWidth;
        // The confirm key is two cells high, so it spans two keypad rows.
        layoutParams2.height = cellHeight*2;
        comfirm.setLayoutParams(layoutParams2);

        cancel.setOnClickListener(this);
        back.setOnClickListener(this);
        comfirm.setOnClickListener(this);

        keyboard_title = findViewById(R.id.keyboard_title);
        String titleBGC = PinTools.getTitleBackgruondColor();
        // Falls back to the default blue when the configured colour fails isLegalColor, so
        // Color.parseColor is not handed that value.
        if (isLegalColor(titleBGC)) {
            mTitleBackGroundColor = titleBGC;
        }
        keyboard_title.setBackgroundColor(Color.parseColor(mTitleBackGroundColor));

        back_iv = findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back icon clears the typed digits and cancels like the cancel key, but
                // does not set key or notify onKeyBoardClick.
                inputCount = 0;
                KEYVALUE = "";
                keyBoardClickListener.onCancel();
            }
        });
        //显示输入密码
        layout_inputkey = findViewById(R.id.layout_inputkey);
        input_key = findViewById(R.id.input_key);
        layout_inputkey.setShrinkAllColumns(true);

        title1_tv = findViewById(R.id.title1_tv);
        title2_tv = findViewById(R.id.title2_tv);
        text1_tv = findViewById(R.id.text1_tv);
        text2_tv = findViewById(R.id.text2_tv);
        text3_tv = findViewById(R.id.text3_tv);
        text4_tv = findViewById(R.id.text4_tv);

        title1_tv.setText(title1);
        if(isLegalColor(title1_color)) title1_tv.setTextColor(Color.parseColor(title1_color));
        title2_tv.setText(title2);
        if(isLegalColor(title2_color)) title2_tv.setTextColor(Color.parseColor(title2_color));
        text1_tv.setText(text1);
        text2_tv.setText(text2);
        text3_tv.setText(text3);
        text4_tv.setText(text4);
    }

    private void initData() {
        if (pinLimit == null) {
            // Accepted PIN lengths when the caller gave none: 0, 4, 5 or 6 digits.
            pinLimit = new byte[]{(byte) 0, (byte) 4, (byte) 5, (byte) 6};
        }
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
        //add key display
        keyBox = new ImageView[keyLen];
        for (int i = 0; i < keyLen; i++) {
            ImageView imageView = new ImageView(this);
            // 设置widht, height
            int width = DipToPixels(this, 24);
            int height = DipToPixels(this, 24);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(width, height);
            imageView.setLayoutParams(lp);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setImageResource(R.drawable.ic_pin_grey);
            input_key.addView(imageView);
        }


        // Refills keyBox from the row's children, which match the images just added when the row
        // starts empty.
        for (int m = 0; m < input_key.getChildCount(); m++) {
            keyBox[m] = (ImageView) input_key.getChildAt(m);
        }
    }

    private String key = "";

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.cancel) {
            cancelBtnOnClick();
        } else if (v.getId() == R.id.back) {
            backBtnOnClick();
        } else if (v.getId() == R.id.confirm) {
            confirmOnClick();
        } else {
            numBtnOnClick(v);
        }
        // Sent after every handler with the key it chose; when a handler leaves key alone, such as
        // delete on an empty PIN or a digit past keyLen, the previous value is reported again.
        keyBoardClickListener.onKeyBoardClick(v, key);
    }

    /**
     * cancel button click
     */
    private void cancelBtnOnClick() {
        // The literal "cancle" is what the listener receives for a cancel press.
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    /**
     * delete button click
     */
    private void backBtnOnClick() {
        // Delete on an empty PIN changes nothing, yet the dots are redrawn and onKeyClick still
        // reports the unchanged count.
        if (KEYVALUE.length() > 0) {
            key = "clear";
            inputCount = inputCount - 1;

            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);

    }

    /**
     * confirm button click
     */
    private void confirmOnClick() {
        key = "confirm";
        // Submits only when PinTools.KEYLEN equals one of the pinLimit entries; with the default
        // {0,4,5,6}, 4 passes and 3 does nothing. KEYVALUE and inputCount are cleared only on a
        // match.
        for (int len = 0; len < pinLimit.length; len++) {
            if (PinTools.KEYLEN == pinLimit[len]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }
    }

    /**
     * 数字键盘点击事件
     *
     * @param v 数字键盘button
     */
    private void numBtnOnClick(View v) {
        // The digit appended is the button's shown text, so the shuffled label counts and not the
        // button id; presses beyond keyLen are ignored.
        Button btn = (Button) v;
        if (inputCount < keyLen) {
            key = btn.getText().toString();
            KEYVALUE = KEYVALUE + btn.getText().toString();
            inputCount = inputCount + 1;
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
        // Hands over the current digits without the pinLimit check or the reset that
        // confirmOnClick performs.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int count) {
        // Changes only the digit cap; dots already built in initData keep their count.
        this.keyLen = count;
    }

    @Override
    public void setDispAmount(boolean isDisp) {

    }

    @Override
    public void setDispMsg(String msg) {

    }

    @Override
    public void setDispPwdBox(boolean isDisp) {


    }

    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener onKeyBoardListener) {
        this.keyBoardClickListener = onKeyBoardListener;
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
        // Records status 3 in PinTools before the default back handling closes the activity.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        // Passes this activity to PedApi.PedSubmit.
        PedApi.PedSubmit(this);
    }

    public ImageView[] keyBox;
    /**
     * Count of dots currently drawn red; setKeyInputDisplay compares it with the new count to
     * repaint only the dots that change.
     */
    int inputedKey = 0;
    public int keyLen = 6;

    /**
     * Moving up from inputedKey 3 to num 5 turns dots 3 and 4 red; moving down from 5 to 2 turns
     * dots 2, 3 and 4 grey. Equal values repaint nothing.
     */
    public void setKeyInputDisplay(ImageView[] keyBox, int num) {
        if (num >= inputedKey) {
            for (int i = inputedKey; i < num; i++) {
                keyBox[i].setImageResource(R.drawable.ic_pin_red);
            }
        } else {
            for (int i = 0; i < inputedKey; i++) {
                if (i >= num) {
                    keyBox[i].setImageResource(R.drawable.ic_pin_grey);
                }
            }

        }
        // Remembering the drawn count is what makes the next call incremental; without it dots
        // would not be repainted correctly.
        inputedKey = num;

    }
}
