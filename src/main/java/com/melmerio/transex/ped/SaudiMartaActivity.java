/*
 * Shows a PIN keypad whose digit buttons are labelled from getRandomNum(), hides each typed digit
 * behind an asterisk image, and reports presses to an OnKeyBoardClickListener. onCreate reads the
 * transaction parameters from the "PIN" bundle and registers itself with PinTools. On API 23 and
 * later it also watches the bottom window inset to keep PinTools' navigation-bar flag and the
 * window width in step. It then builds the view in initView and calls getPwd in initData. The
 * listener must be set through setOnKeyBoardListener before any key is pressed, because every
 * click handler calls it directly.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class SaudiMartaActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {

    /**
     * Set from the real display height in onCreate and only ever set to true, so being static it
     * stays true for later instances in the same process; it shrinks key text and row heights.
     */
    private static boolean is854 = false;

    private boolean isOnline;
    private byte[] pinLimit;
    private int wkindex;
    private String CardNo;
    private int pinAlgMode;
    private String amount;

    OnKeyBoardClickListener keyBoardClickListener;
    public ImageView[] keyBox;
    private ImageButton back, comfirm;
    private ImageView back_iv;
    /**
     * Holds btn1..btn9 then btn0, so index i is labelled with randomNum[i]; the digit typed is the
     * button's label, not its position.
     */
    private Button[] btnBox = new Button[10];
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private int[] randomNum = new int[10];
    private TextView title_tv, text1_tv, text2_tv, text3_tv, text4_tv;

    private TableLayout layout_inputkey;
    private TableRow input_key;
    private RelativeLayout keyboard_title;

    private String text1, text2, text3, text4;

    private static boolean is960 = false;

    /**
     * 默认标题栏背景颜色
     */
    private String mTitleBackGroundColor = "#ffffff";

    private int timeOut = 60;// 60s 
    /**
     * Kept in step with inputCount by numBtnOnClick and backBtnOnClick; confirm and back_iv clear
     * both together.
     */
    private String KEYVALUE = "";// 已输入的密码字符

    private int inputCount = 0;// 已输入密码的个数
    /**
     * Read in initData to size keyBox and the mask row, and in numBtnOnClick as the cap on typed
     * digits.
     */
    public int keyLen = 6;// 确定暗码个数（默认6个）
    /**
     * Label of the last action passed to onKeyBoardClick: the digit text, "clear" or "confirm".
     */
    private String key = "";
    private String dispMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saudi_marta);
        WindowManager wManager = getWindow().getWindowManager();
        Point point = new Point();
        // getRealSize includes the navigation bar area, so the exact height checks below see the
        // full panel height.
        wManager.getDefaultDisplay().getRealSize(point);
        int height = point.y;
        if (height == 960) {
            is960 = true;
        } else if (height == 854) {
            is854 = true;
        }

        View decorView = getWindow().getDecorView();

        // Only on these two heights is the navigation bar hidden with immersive mode.
        if (is960 || is854) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // PinTools keeps this static reference to the active keypad.
        PinTools.pinBaseActivity = this;
        // 获取随机数
        randomNum = getRandomNum();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getBundleExtra("PIN");
            if (b != null) {
                // isOnline defaults to true, and pinLimit may stay null here; initData substitutes
                // a default list.
                this.isOnline = b.getBoolean("isOnline", true);
                this.pinLimit = b.getByteArray("pinLimit");
                this.wkindex = b.getInt("WKINDEX", 0);
                this.CardNo = b.getString("pan");
                this.pinAlgMode = b.getInt("pinAlgMode", 0);
                this.amount = b.getString("amount");
                // If a PIN bundle is present but lacks "timeout", getInt returns 0, replacing the
                // 60 default.
                this.timeOut = b.getInt("timeout");
                this.dispMsg = b.getString("promptString", "");
            }
        }
        // Acts only when the inset state differs from PinTools.isShowNav(). The flag flips and the
        // window width is reset once per change rather than on every layout pass. dm holds the
        // metrics read in onCreate.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                final View activityRootView = findViewById(android.R.id.content);
                //当two_point的值等于72时，说明显示了虚拟按键；否则为隐藏
                int two_point = 0;
                WindowInsets rootWindowInsets = null;

                // getRootWindowInsets exists from API 23, so on older releases the insets stay
                // null and the listener does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rootWindowInsets = decorView.getRootWindowInsets();
                }
                if (rootWindowInsets != null) {
                    two_point = rootWindowInsets.getSystemWindowInsetBottom();
                    boolean isShow = two_point == 72 ? true : false;

                    if (isShow) {
                        if (!PinTools.isShowNav()) {
                            Log.i("PinKeyBoard", "setShowNav(true)");
                            PinTools.setShowNav(true);
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.width = dm.widthPixels;
                            SaudiMartaActivity.this.getWindow().setAttributes(lp);
                        }
                    } else {
                        if (PinTools.isShowNav()) {
                            Log.i("PinKeyBoard", "setShowNav(false)");
                            PinTools.setShowNav(false);
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.width = dm.widthPixels;
                            SaudiMartaActivity.this.getWindow().setAttributes(lp);
                        }
                    }
                }
            }
        };

        // Registered on the decor view, so it runs on every layout pass of the whole window.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Each line defaults to empty when its key is missing; if PinTools has no message bundle,
        // the four texts stay null.
        Bundle bundlePinMsg = PinTools.getPinBoardMsg();
        if (bundlePinMsg != null) {
            text1 = bundlePinMsg.getString("textLine1", "");
            text2 = bundlePinMsg.getString("textLine2", "");
            text3 = bundlePinMsg.getString("textLine3", "");
            text4 = bundlePinMsg.getString("textLine4", "");
        }
        // initView must run first, since initData adds the mask views to the input_key row that
        // initView looks up.
        initView();
        initData();
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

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
        back = (ImageButton) findViewById(R.id.btnBackspace);
        comfirm = (ImageButton) findViewById(R.id.btnConfirm);
        text1_tv = (TextView) findViewById(R.id.text1_tv);
        text2_tv = (TextView) findViewById(R.id.text2_tv);
        text3_tv = (TextView) findViewById(R.id.text3_tv);
        text4_tv = (TextView) findViewById(R.id.text4_tv);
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

        // Pairs btnBox[i] with randomNum[i] for i 0..9, so randomNum must hold at least ten
        // entries.
        for (int i = 0; i < 10; i++) {
            btnBox[i].setText(String.valueOf(randomNum[i]));

            btnBox[i].setOnClickListener(this);

            // 小分辨率下缩小按键字号
            if (is854){
                btnBox[i].setTextSize(15);
            }
        }
        back.setOnClickListener(this);
        comfirm.setOnClickListener(this);

        keyboard_title = (RelativeLayout) findViewById(R.id.keyboard_title);

        String colorBack = PinTools.getTitleBackgruondColor();
        // Keeps the white default when PinTools supplies a color that isLegalColor rejects, so
        // Color.parseColor only receives a checked or default value.
        if (isLegalColor(colorBack)) {
            mTitleBackGroundColor = colorBack;
        }
        keyboard_title.setBackgroundColor(Color.parseColor(mTitleBackGroundColor));

        back_iv = (ImageView) findViewById(R.id.back_iv);
        // Clears the typed digits and calls onCancel without hiding the mask views or resetting
        // inputedKey.
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputCount = 0;
                KEYVALUE = "";

                keyBoardClickListener.onCancel();
            }
        });

        layout_inputkey = (TableLayout) findViewById(R.id.layout_inputkey);
        input_key = (TableRow) findViewById(R.id.input_key);

        layout_inputkey.setShrinkAllColumns(true);
        //判断标题是否为空
        if (dispMsg.trim().equals("") && 0 == dispMsg.length()) {
            Bundle bundlePinMsg = PinTools.getPinBoardMsg();
            if (bundlePinMsg != null) {
                dispMsg = bundlePinMsg.getString("title", "");
                //标题不为空 显示标题栏 ，否则不显示
                if (dispMsg.trim().equals("") || 0 == dispMsg.length()) {
                    keyboard_title.setVisibility(View.GONE);
                } else {
                    keyboard_title.setVisibility(View.VISIBLE);
                }
            }
        } else {
            keyboard_title.setVisibility(View.VISIBLE);
        }

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(dispMsg);
        text1_tv.setText(text1);
        text2_tv.setText(text2);
        text3_tv.setText(text3);
        text4_tv.setText(text4);

        LinearLayout keyboard = (LinearLayout) findViewById(R.id.pinlock);

        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) keyboard.getLayoutParams();
        // bottomMargin is cleared on every screen; the fixed 340 px height applies only to the 854
        // panel.
        margin.bottomMargin = 0;
        if (is854){
            margin.height=340;
        }
        keyboard.setLayoutParams(margin);

        // Compacts the layout for the 854 panel: bottom margins are cleared and each of the four
        // key rows is set to 70 px.
        if (is854){
            ViewGroup.MarginLayoutParams margin1 = (ViewGroup.MarginLayoutParams) input_key.getLayoutParams();

            margin1.bottomMargin = 0;
            input_key.setLayoutParams(margin1);
            ViewGroup.MarginLayoutParams margin2 = (ViewGroup.MarginLayoutParams) layout_inputkey.getLayoutParams();
            margin2.bottomMargin = 0;
            layout_inputkey.setLayoutParams(margin2);

            LinearLayout saudi_marta_Key3Linear = (LinearLayout) findViewById(R.id.saudi_marta_Key3Linear);
            LinearLayout saudi_marta_Key2Linear = (LinearLayout) findViewById(R.id.saudi_marta_Key2Linear);
            LinearLayout saudi_marta_Key1Linear = (LinearLayout) findViewById(R.id.saudi_marta_Key1Linear);
            LinearLayout saudi_marta_Key0Linear = (LinearLayout) findViewById(R.id.saudi_marta_Key0Linear);

            ViewGroup.LayoutParams margin3 = saudi_marta_Key3Linear.getLayoutParams();
            margin3.height = 70;
            saudi_marta_Key3Linear.setLayoutParams(margin3);
            ViewGroup.LayoutParams margin4 = saudi_marta_Key2Linear.getLayoutParams();
            margin4.height = 70;
            saudi_marta_Key2Linear.setLayoutParams(margin4);
            ViewGroup.LayoutParams margin5 = saudi_marta_Key1Linear.getLayoutParams();
            margin5.height = 70;
            saudi_marta_Key1Linear.setLayoutParams(margin5);
            ViewGroup.LayoutParams margin6 = saudi_marta_Key0Linear.getLayoutParams();
            margin6.height = 70;
            saudi_marta_Key0Linear.setLayoutParams(margin6);
        }


    }

    private void initData() {
        if (pinLimit == null) {
            // Accepted PIN lengths checked by confirmOnClick; with {0, 4, 5, 6}, confirm goes
            // ahead when PinTools.KEYLEN is 0, 4, 5 or 6.
            pinLimit = new byte[]{0, 4, 5, 6};
        }
        // amount goes to PEDDisp_Api before getPwd is called with the bundle parameters.
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);

        keyBox = new ImageView[keyLen];

        for (int i = 0; i < this.keyLen; i++) {
            // Each mask is a 40 dp square, hidden until setKeyInputDisplay reveals it.
            ImageView imgAstrics = new ImageView(this);
            int imgWidth = DipToPixels(this, 40);
            int imgHeight = DipToPixels(this, 40);
            TableRow.LayoutParams tableParams = new TableRow.LayoutParams(imgWidth, imgHeight);
            imgAstrics.setLayoutParams(tableParams);
            imgAstrics.setVisibility(View.GONE);
            input_key.addView(imgAstrics);
        }

        // 填充密码框
        for (int i = 0; i < input_key.getChildCount(); i++) {
            keyBox[i] = (ImageView) input_key.getChildAt(i);
        }

    }

    @Override
    public void onClick(View view) {
        // Any view that is neither backspace nor confirm is cast to a digit Button, so only digit
        // Buttons may use this listener besides those two.
        if (view.getId() == R.id.btnBackspace) {
            // 退格
            backBtnOnClick();
        } else if (view.getId() == R.id.btnConfirm) {
            confirmOnClick();
        } else {
            numBtnOnClick(view);
        }

        // Called after every click with the last value of key. A digit beyond keyLen leaves key
        // unchanged, so the earlier label is reported again.
        keyBoardClickListener.onKeyBoardClick(view, key);
    }

    /**
     * 点击取消
     */
    private void cancelBtnOnClick() {
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";

        keyBoardClickListener.onCancel();
    }

    /**
     * 退格删除
     */
    private void backBtnOnClick() {
        key = "clear";
        // Backspace on an empty entry leaves inputCount at 0 but still refreshes the masks and
        // reports the click.
        if (KEYVALUE.length() > 0) {

            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }
        // 根据输入个数显示密码掩码
        setKeyInputDisplay(keyBox, inputCount);

        keyBoardClickListener.onKeyClick(inputCount);
    }

    /**
     * 点击确认
     */
    private void confirmOnClick() {
        key = "confirm";
        // Accepts only when PinTools.KEYLEN equals an entry of pinLimit. Otherwise nothing is
        // reset and onEnter is not called, though onClick still reports "confirm". Example: with
        // {0, 4, 5, 6}, KEYLEN 3 is ignored and KEYLEN 4 submits.
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == pinLimit[i]) {
                inputCount = 0;

                keyBoardClickListener.onEnter(KEYVALUE);

                KEYVALUE = "";
                return;
            }
        }
    }

    /**
     * 数字键输入
     */
    private void numBtnOnClick(View view) {
        Button btn = (Button) view;
        // Presses beyond keyLen are dropped, but still refresh the masks and call onKeyClick with
        // the unchanged count. Example: with keyLen 6 and six digits typed, a seventh press leaves
        // inputCount at 6.
        if (inputCount < keyLen) {
            key = btn.getText().toString();
            KEYVALUE += btn.getText().toString();
            inputCount++;
        }
        // 根据输入个数显示密码掩码
        setKeyInputDisplay(keyBox, inputCount);

        keyBoardClickListener.onKeyClick(inputCount);
    }

    @Override
    public void setDispAmount(boolean isDispAmount) {

    }

    @Override
    public void setDispPwdBox(boolean isDispBox) {

    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
        // Unlike confirmOnClick, this passes KEYVALUE without checking pinLimit and without
        // clearing it.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    @Override
    public void setDispMsg(String dispMsg) {
        // dispMsg is shown only by initView, so a call after onCreate doesn't change the visible
        // title.
        this.dispMsg = dispMsg;
    }

    @Override
    public void setAmount(String amount) {
        // amount is read only in initData, so a call after onCreate is not sent to PEDDisp_Api.
        this.amount = amount;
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
        this.finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // PIN_STATUS is set before super.onBackPressed finishes the activity.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        PedApi.PedSubmit(this);
    }

    /**
     * Number of masks currently visible; setKeyInputDisplay compares against it so it touches only
     * the slots that changed.
     */
    int inputedKey=0;
    public void setKeyInputDisplay( ImageView[] keyBox, int nInputlenth) {
        // When growing, shows slots inputedKey..n-1, e.g. 2 → 4 shows indices 2 and 3. When
        // shrinking, hides slots from n up to inputedKey-1, e.g. 3 → 2 hides index 2. nInputlenth
        // must not exceed keyBox.length.
        if (nInputlenth >= inputedKey){
            for(int i = inputedKey; i < nInputlenth; i++)
            {
                keyBox[i].setVisibility(View.VISIBLE);
                keyBox[i].setImageResource(R.drawable.ic_astrics);
            }
        }else {
            for (int i = 0 ; i <inputedKey ; i++){
                if (i>=nInputlenth)
                    keyBox[i].setVisibility(View.GONE);
            }
        }
        inputedKey=nInputlenth;
    }
}
