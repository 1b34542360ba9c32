/*
 * Shows a half-screen PIN entry window anchored to the bottom of the display, with a digit keypad
 * whose labels come from getRandomNum(). onCreate sizes the window, keeps the navigation-bar flag
 * in PinTools in step with the bottom inset, registers this instance in PinTools, reads the PIN
 * request and text style bundles, then runs initView and initData; initData shows the amount,
 * calls getPwd with this as the keyboard, and builds the dot indicators. Each button click updates
 * KEYVALUE and inputCount, redraws the dots and notifies keyBoardClickListener, which must be set
 * through setOnKeyBoardListener before the first click.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class SaudiHalfActivity extends PinBaseActivity implements
        View.OnClickListener, IKeyBoard
{

    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
            btn_place1,btn_place2;
    private ImageButton back, cancel,comfirm;
    /**
     * Slot i holds the button for digit key i+1, and slot 9 holds btn0; each slot is labelled with
     * randomNum[i], so a button's label, not its id, decides what digit it enters.
     */
    private Button[] btnBox = new Button[10];
    private int[] randomNum = new int[10];
    /**
     * Kept only when no PIN bundle arrives; a bundle without "timeout" sets it to 0,
     * Bundle.getInt's default.
     */
    private int timeOut = 60;
    private String amount;
    /**
     * Allowed PIN lengths checked against PinTools.KEYLEN on confirm; initData puts in {0,4,5,6}
     * when the bundle gives none.
     */
    private byte[] pinLimit;
    private String CardNo;
    private int pinAlgMode;
    private TableLayout layout_inputkey;
    private TableRow  input_key;//密码框布局
    private int cellWidth,cellHeight;
    /**
     * Labels of the pressed digit buttons in order; its length moves in step with inputCount.
     */
    private String KEYVALUE = "";
    private int inputCount = 0;
    /**
     * Caps how many digits are accepted and sets how many dot images initData creates; keyBox is
     * sized from it only once, in initData.
     */
    public int keyLen = 6;
    public ImageView[] keyBox;
    /**
     * Last action sent to onKeyBoardClick: a digit label, "clear", "cancle" or "confirm".
     */
    private String key = "";
    /**
     * Static and only ever set to true, so once set they stay set for later instances in the same
     * process.
     */
    private static boolean is960 = false, is854 = false;
    private String text1, text2, text3,text4;
    private TextView text1_tv,text2_tv,text3_tv,text4_tv;
    private String text1_color, text2_color, text3_color,text4_color;
    public float windowHeight,windowWidth;
    private boolean isOnline;
    private int wkindex;
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    OnKeyBoardClickListener keyBoardClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setPadding(0,0,0,0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = (int)windowWidth;
        // The window is as wide as the screen and 36 pixels taller than that width; e.g. a
        // 480-pixel-wide screen gives a 480×516 window at the bottom.
        params.height = (int)windowWidth + 36;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_saudi_half);

        WindowManager windowManager = this.getWindow().getWindowManager();
        Point point = new Point();
        // getRealSize includes the system bars, so the 960 and 854 checks compare the full panel
        // height rather than dm.heightPixels.
        windowManager.getDefaultDisplay().getRealSize(point);
        int screenHeight = point.y;
        if(screenHeight == 960)
        {
            is960 = true;
        }
        else if(screenHeight == 854)
        {
            is854 = true;
        }
        View decorView = getWindow().getDecorView();
        // Only on those two heights is the navigation bar hidden in immersive mode.
        if(is960||is854) {
            int option = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(option);
        }

        // getRootWindowInsets exists only from API 23 and returns null before the view is
        // attached, so this early check can be skipped and the layout listener then does the
        // syncing.
        WindowInsets windowInsets = null ;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            windowInsets = decorView.getRootWindowInsets();
        }
        if(windowInsets!=null) {
            // A bottom inset of exactly 72 pixels is taken to mean the navigation bar is showing;
            // PinTools is written only when its flag disagrees.
            boolean showNav = windowInsets.getSystemWindowInsetBottom()==72;
            if(showNav&&!PinTools.isShowNav()){
                Log.i("PinKeyBoard", "setShowNav(true)");
                PinTools.setShowNav(true);
            }else if(!showNav&&PinTools.isShowNav()){
                Log.i("PinKeyBoard", "setShowNav(false)");
                PinTools.setShowNav(false);
            }
        }
        // Re-runs on every layout pass; on a change in the 72-pixel inset it flips the PinTools
        // flag and resizes the window, e.g. width 480 gives height 588 with the bar and 516
        // without.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenHeight = dm.heightPixels;
                View decorview = findViewById(android.R.id.content);
                WindowInsets windowInsets = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    windowInsets = decorView.getRootWindowInsets();
                }
                if (windowInsets != null) {
                    boolean showNav = windowInsets.getSystemWindowInsetBottom() == 72;
                    if (showNav && !PinTools.isShowNav()) {
                        Log.i("PinKeyBoard", "setShowNav(true)");
                        PinTools.setShowNav(true);
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.width = (int) windowWidth;
                        params.height = (int) windowWidth + 36 + 72;
                        params.gravity = Gravity.BOTTOM;
                        getWindow().setAttributes(params);
                    } else if (!showNav && PinTools.isShowNav()) {
                        Log.i("PinKeyBoard", "setShowNav(false)");
                        PinTools.setShowNav(false);
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.width = (int) windowWidth;
                        params.height = (int) windowWidth + 36;
                        params.gravity = Gravity.BOTTOM;
                        getWindow().setAttributes(params);
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Lets PinTools reach the current keypad activity.
        PinTools.pinBaseActivity = SaudiHalfActivity.this;

        //生成随机数
        randomNum = getRandomNum();

        // On 854-high screens cell size, keyboard height and indicator row height are fixed pixel
        // values, not derived from the width.
        if(is854) {
            cellWidth = (int) (45);
            cellHeight = (int) (22);
            GridLayout keyBoardGl = findViewById(R.id.keyboard_gl);
            ViewGroup.LayoutParams keyboardParams = keyBoardGl.getLayoutParams();
            keyboardParams.height = 300;
            keyBoardGl.setLayoutParams(keyboardParams);

            TableLayout layout_inputkey = findViewById(R.id.layout_inputkey);
            ViewGroup.LayoutParams params_layout = layout_inputkey.getLayoutParams();
            params_layout.height = 30;
            layout_inputkey.setLayoutParams(params_layout);
        }else {
            // Otherwise a cell is a quarter of the window width, and its height an eighth, each
            // less PixelsToDip(this,36).
            cellWidth = (int) (windowWidth / 4 - PixelsToDip(this,36));
            cellHeight = (int) ((windowWidth*0.5) / 4 - (double) PixelsToDip(this,36));
        }
        Log.d("aaabbb", cellHeight + "");
        Intent intent = getIntent();
        // Without the "PIN" bundle, isOnline stays false, pinLimit null, and the other request
        // fields keep their defaults.
        if(intent!=null){
            Bundle bundle = intent.getBundleExtra("PIN");
            if(bundle!=null){
                isOnline = bundle.getBoolean("isOnline", true);
                pinLimit = bundle.getByteArray("pinLimit");
                wkindex = bundle.getInt("WKINDEX", 0);
                CardNo = bundle.getString("pan");
                pinAlgMode = bundle.getInt("pinAlgMode", 0);
                amount = bundle.getString("amount");
                timeOut = bundle.getInt("timeout");
            }
        }
        // Without the style bundle the four texts and colours stay null; isLegalColor in initView
        // guards each colour.
        Bundle styleBoard = PinTools.getPinBoardMsg();
        if(styleBoard!=null){
            text1 = styleBoard.getString("textLine1","");
            text2 = styleBoard.getString("textLine2","");
            text3 = styleBoard.getString("textLine3","");
            text4 = styleBoard.getString("textLine4","");
            text1_color = styleBoard.getString("textLine1_color","#000000");
            text2_color = styleBoard.getString("textLine2_color","#000000");
            text3_color = styleBoard.getString("textLine3_color","#000000");
            text4_color = styleBoard.getString("textLine4_color","#000000");
        }
        // initData needs input_key, which initView looks up, so the order matters.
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
        back = (ImageButton)findViewById(R.id.back);
        cancel = (ImageButton)findViewById(R.id.cancel);
        comfirm = (ImageButton)findViewById(R.id.confirm);
        btnBox[0] =btn1;
        btnBox[1] =btn2;
        btnBox[2] =btn3;
        btnBox[3] =btn4;
        btnBox[4] =btn5;
        btnBox[5] =btn6;
        btnBox[6] =btn7;
        btnBox[7] =btn8;
        btnBox[8] =btn9;
        btnBox[9] =btn0;

        for(int i=0;i<10;i++){
            btnBox[i].setWidth(cellWidth);
            btnBox[i].setHeight(cellHeight);
            if(is854){
                ViewGroup.LayoutParams normalbtnParams = btnBox[i].getLayoutParams();
                // On 854 screens each digit button is 2.45 cells wide: 45 × 2.45 = 110.25,
                // truncated to 110.
                normalbtnParams.width = (int)(cellWidth*2.45);
            }
            btnBox[i].setText(String.valueOf(randomNum[i]));
            btnBox[i].setOnClickListener(this);
        }
        btn_place1.setWidth(cellWidth);
        btn_place1.setHeight(cellHeight);
        btn_place2.setWidth(cellWidth);
        btn_place2.setHeight(cellHeight);

        if(is854){
            ViewGroup.LayoutParams normalbtnParams = btn_place1.getLayoutParams();
            normalbtnParams.width = (int)(cellWidth*2.45);
            normalbtnParams = btn_place2.getLayoutParams();
            normalbtnParams.width = (int)(cellWidth*2.45);
        }

        ViewGroup.LayoutParams params = cancel.getLayoutParams();
        params.width = cellWidth;
        params.height = cellHeight;
        if(is854){
            params.width = (int)(cellWidth*2.45);
            // 22 × 2.5 = 55 pixels high on 854 screens, the same for cancel, back and confirm.
            params.height = (int)(cellHeight*2.5);
        }
        cancel.setLayoutParams(params);

        params = back.getLayoutParams();
        params.width = cellWidth;
        params.height = cellHeight;
        if(is854){
            params.width = (int)(cellWidth*2.45);
            params.height = (int)(cellHeight*2.5);
        }
        back.setLayoutParams(params);

        params = comfirm.getLayoutParams();
        params.width = cellWidth;
        // In the normal layout confirm spans two cell heights, while back and cancel take one.
        params.height = cellHeight*2;
        if(is854){
            params.width = (int)(cellWidth*2.45);
            params.height = (int)(cellHeight*2.5);
        }
        comfirm.setLayoutParams(params);
        cancel.setOnClickListener(this);
        back.setOnClickListener(this);
        comfirm.setOnClickListener(this);
        //密码布局
        layout_inputkey = findViewById(R.id.layout_inputkey);
        input_key = (TableRow) findViewById(R.id.input_key);

        // Lets the dot columns shrink so all keyLen dots fit in the row.
        layout_inputkey.setShrinkAllColumns(true);
        //屏幕上文字
        text1_tv = (TextView) findViewById(R.id.text1_tv);
        text2_tv = (TextView) findViewById(R.id.text2_tv);
        text3_tv = (TextView) findViewById(R.id.text3_tv);
        text4_tv = (TextView) findViewById(R.id.text4_tv);
        text1_tv.setText(text1);
        // Color.parseColor throws IllegalArgumentException on a string it can't parse, so it only
        // runs after isLegalColor accepts the value.
        if(isLegalColor(text1_color)){
            text1_tv.setTextColor(Color.parseColor(text1_color));
        }
        text2_tv.setText(text2);
        if(isLegalColor(text2_color)){
            text2_tv.setTextColor(Color.parseColor(text2_color));
        }
        text3_tv.setText(text3);
        if(isLegalColor(text3_color)){
            text3_tv.setTextColor(Color.parseColor(text3_color));
        }
        text4_tv.setText(text4);
        if(isLegalColor(text4_color)){
            text4_tv.setTextColor(Color.parseColor(text4_color));
        }
    }

    private void initData() {
        if(pinLimit==null){
            pinLimit = new byte[]{0,4,5,6};
        }
        // The amount is passed to the PED display before the PIN request starts.
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline,pinLimit,this,wkindex,CardNo,pinAlgMode);
        //动态添加圆圈显示布局
        keyBox= new ImageView[keyLen];
        // Each dot is 24 dp square and starts hidden; setKeyInputDisplay shows it once its digit
        // is typed.
        for(int i=0; i<keyLen; i++){
            ImageView img = new ImageView(this);
            // Add image_layout_params dynamically in the tableRow.
            int widthInDP = DipToPixels(this,24);
            int heightInDP = DipToPixels(this,24);
            TableRow.LayoutParams image_layout_params = new TableRow.LayoutParams( widthInDP , heightInDP );
            img.setLayoutParams( image_layout_params );
            img.setPadding( 0, 0, 0, 0);
            //图片隐藏
            img.setVisibility(View.GONE);
            //添加到父级布局
            input_key.addView(img);
        }
        // keyBox is filled from every child of input_key, so the row has to hold no children other
        // than these keyLen images.
        for (int i=0; i<input_key.getChildCount(); i++){
            keyBox[i] = (ImageView) input_key.getChildAt(i);
        }
    }
    //按键监听
    @Override
    public void onClick(View v)
    {
        // Any view that isn't cancel, back or confirm is treated as a digit Button and cast as
        // one.
        if(v.getId() ==R.id.cancel) {
            cancelBtnOnClick();
        }else if(v.getId() ==R.id.back) {
            backBtnOnClick();
        }else if (v.getId() ==R.id.confirm) {
            confirmOnClick();
        }else{
            numBtnOnClick(v);
        }
        // Runs after every button, including cancel and a refused confirm. keyBoardClickListener
        // must be set before the first click. A digit past keyLen resends the previous key value.
        keyBoardClickListener.onKeyBoardClick(v,key);
    }

    /**
     * Clears the typed digits and count and reports onCancel; the dot images are not redrawn here.
     */
    private void cancelBtnOnClick() {
        //取消键
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }
    /**
     * Drops the last digit, e.g. KEYVALUE "1234" becomes "123" and inputCount 3, so the fourth dot
     * is hidden; with nothing typed the count stays 0.
     */
    private void backBtnOnClick() {
        //清除键
        key = "clear";
        if(KEYVALUE.length()>0) {
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);//返回前几位(不包括最后一位)
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    /*  确认键
    enters the PIN only if PinTools.KEYLEN is one of the allowed lengths in pinLimit */
    private void confirmOnClick(){
        key = "confirm";
        // pinLimit is non-null here because initData fills it; e.g. with {0,4,5,6} a KEYLEN of 4
        // matches and the PIN goes to onEnter, while a KEYLEN of 3 matches nothing and KEYVALUE is
        // kept for more input.
        for (int i=0; i< pinLimit.length; i++){
            if(PinTools.KEYLEN == pinLimit[i]){
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE ="";
                break;
            }
        }
    }

    //数字按键监听
    private void numBtnOnClick(View v) {
        Button numBtn = (Button)v;
        // Presses past keyLen are ignored: KEYVALUE, inputCount and key stay the same, but the
        // listener is still called.
        if(inputCount<keyLen){
            key = numBtn.getText().toString();
            KEYVALUE += numBtn.getText().toString();
            inputCount++;
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }


    @Override
    public void getSubmitPin(){
        // Passes straight to submitPin, which hands this activity to PedApi.PedSubmit.
        submitPin();
    }

    @Override
    public void enter(){
        // Sends KEYVALUE as is: unlike confirmOnClick it neither checks the length against
        // pinLimit nor clears the input.
        keyBoardClickListener.onEnter(KEYVALUE);
    }


    @Override
    public void setKeyLen(int keyLen){
        // Changes the digit cap straight away, but the dot count set in initData stays the same.
        this.keyLen = keyLen;
    }
    /**
     * The display switches and message from IKeyBoard are accepted but have no effect on this
     * layout.
     */
    @Override
    public void setDispAmount(boolean isDisp){}
    @Override
    public void setDispMsg(String msg){}
    @Override
    public void setDispPwdBox(boolean isDisp){}
    @Override
    public void setAmount(String amount){
        this.amount = amount;
    }
    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener onKeyBoardListener) {
        this.keyBoardClickListener = onKeyBoardListener;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Records PIN_STATUS 3 in PinTools before the default back handling closes the activity.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    //pin Submit
    public void submitPin() {
        PedApi.PedSubmit(this);
    }

    /**
     * 修改键盘状态显示
     */
    public void setKeyInputDisplay(ImageView[] keyBox, int inputCount) {
        // Redraws only what changed since the last call, tracked by inputedKey. Going from 2 to 4
        // digits shows dots 2 and 3 in red; going from 4 to 3 hides dot 3. inputCount has to stay
        // within keyBox's length.
        int disCount;

        if(inputCount>=inputedKey){
            input_key.setVisibility(View.VISIBLE);
            disCount = inputedKey;
            while (disCount<inputCount){
                keyBox[disCount].setVisibility(View.VISIBLE);
                keyBox[disCount].setImageResource(R.drawable.ic_pin_red);
                disCount++;
            }
        }else{
            //清除

            disCount=0;
            while (disCount < inputedKey) {
                if(disCount>=inputCount){
                    keyBox[disCount].setVisibility(View.GONE);
                }
                disCount ++;
            }
        }
        inputedKey = inputCount;
    }

    /**
     * Number of dots shown by the last setKeyInputDisplay call; it starts at 0 to match the hidden
     * images made in initData.
     */
    int inputedKey = 0;

}
