/*
 * Runs a PIN pad screen. The ten digit keys are labelled from getRandomNum, settings come from the
 * "PIN" bundle of the launching intent, and the merchant line comes from PinTools.getPinBoardMsg;
 * initData then starts entry through getPwd. Taps reach onClick, which hands them to the cancel,
 * backspace, confirm or digit handler; these share KEYVALUE and inputCount and redraw one dot per
 * digit through setKeyInputDisplay. Every tap ends in a call on the OnKeyBoardClickListener given
 * to setOnKeyBoardListener, so that listener must be set before the first tap.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class PinBijlipayFourActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {

    /**
     * Digit keys in layout order. Key i shows randomNum[i], and a tap appends whatever text the
     * key shows, so the digit entered depends on the shuffled label, not on the key's position.
     */
    TextView[] NumberBox = new TextView[10];
    ImageView Next, im_back;
    ConstraintLayout BackSpace;
    TextView textViewEnterPin;
    TextView textViewEnteredAmount;
    TextView NumberOne, NumberTwo, NumberThree, NumberFour, NumberFive, NumberSix, NumberSeven, NumberEight, NumberNine, NumberZero;
    ImageView imageViewClose;
    TextView textViewMerchantName;
    private String amount;
    private String MerchantName;

    private TableLayout layout_inputkey;// 输入密码显示的容器
    private byte[] pinLimit;// 密码长度限制
    private String CardNo;

    private boolean isOnline;
    private int wkindex;
    private int pinAlgMode;
    private int[] randomNum=new int[10];
    private TableRow input_key;

    /**
     * Only a fallback: when a "PIN" bundle is present but has no "timeout", getInt returns 0 and
     * replaces the 60.
     */
    private int timeOut = 60;
    private String dispMsg="";// 密码框提示
    /**
     * Last key pressed: a digit, "clear", "confirm" or "cancle". onClick passes it on after every
     * tap, so a backspace on an empty entry or a digit past keyLen reports the previous value.
     */
    private String key = "";

    /**
     * inputCount always equals KEYVALUE.length(), because each handler changes both together or
     * leaves both alone.
     */
    private int inputCount = 0;// 已输入的密码位数
    public int keyLen=6;// 输入密码按钮数量
    private String KEYVALUE = "";// 输入密码

    OnKeyBoardClickListener keyBoardClickListener;

    /**
     * 存放输入密码的显示框，默认为6个
     */
    public ImageView[] keyBox;// 输入密码框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 20 passes this test but fails the LOLLIPOP (21) check, so it gets a translucent
        // status bar; only 21 and up get a transparent bar drawn behind the content.
        if (Build.VERSION.SDK_INT > 19) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // Clear the translucent status bar
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Lay the content out behind the status bar
                View decorView = getWindow().getDecorView();
                int uiOptions = decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }

        setContentView(R.layout.activity_bijli_four_pin);
        // Stores this activity in a static PinTools field, where the rest of the PIN flow can
        // reach the screen that is showing.
        PinTools.pinBaseActivity = this;

        // Must be filled before initNew, which copies these ten values onto the keys.
        randomNum=getRandomNum();

        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getBundleExtra("PIN");
            if(bundle != null)
            {
                // Absent keys fall back to online entry, key index 0 and mode 0. pinLimit may stay
                // null; initData then gives it a default.
                isOnline = bundle.getBoolean("isOnline",true);
                pinLimit = bundle.getByteArray("pinLimit");
                wkindex = bundle.getInt("WKINDEX",0);
                CardNo = bundle.getString("pan");
                pinAlgMode = bundle.getInt("pinAlgMode",0);
                amount = bundle.getString("amount");
                timeOut = bundle.getInt("timeout");
                dispMsg = bundle.getString("promptString");
            }
        }
        Bundle bundleTemp = PinTools.getPinBoardMsg();
        if(bundleTemp !=null){
            MerchantName = bundleTemp.getString("title","");
            // Fall back to the first text line when no title is given
            if(MerchantName.trim().length()==0) {
                MerchantName = bundleTemp.getString("textLine1", "");
            }}
        // initNew must run first, because it finds input_key, to which initData adds the PIN dots.
        initNew();
        initData();
    }


    private void initNew(){
        textViewEnterPin = findViewById(R.id.textViewEnterPin);
        textViewEnteredAmount = findViewById(R.id.textViewEnteredAmount);
        textViewMerchantName = findViewById(R.id.tv_merchant_name);
        NumberOne= findViewById(R.id.constraintLayoutNumberOne);
        NumberTwo = findViewById(R.id.constraintLayoutNumberTwo);
        NumberThree = findViewById(R.id.constraintLayoutNumberThree);
        NumberFour = findViewById(R.id.constraintLayoutNumberFour);
        NumberFive = findViewById(R.id.constraintLayoutNumberFive);
        NumberSix = findViewById(R.id.constraintLayoutNumberSix);
        NumberSeven = findViewById(R.id.constraintLayoutNumberSeven);
        NumberEight = findViewById(R.id.constraintLayoutNumberEight);
        NumberNine = findViewById(R.id.constraintLayoutNumberNine);
        NumberZero = findViewById(R.id.constraintLayoutNumberZero);
        Next = findViewById(R.id.constraintLayoutDone);
        im_back = findViewById(R.id.imageViewBackspace);
        imageViewClose = findViewById(R.id.imageViewCLose);
        NumberBox[0] = NumberOne;
        NumberBox[1] = NumberTwo;
        NumberBox[2] = NumberThree;
        NumberBox[3] = NumberFour;
        NumberBox[4] = NumberFive;
        NumberBox[5] = NumberSix;
        NumberBox[6] = NumberSeven;
        NumberBox[7] = NumberEight;
        NumberBox[8] = NumberNine;
        NumberBox[9] = NumberZero;
        // Randomised digit layout for the keypad
        for (int i = 0; i < 10; i++) {
            NumberBox[i].setText(String.valueOf(randomNum[i]));
            NumberBox[i].setOnClickListener(this);
        }
        im_back.setOnClickListener(this);
        imageViewClose.setOnClickListener(this);
        Next.setOnClickListener(this);

        input_key = findViewById(R.id.input_key);
        textViewMerchantName.setText(""+MerchantName);
        textViewEnteredAmount.setText("  "+amount);
        textViewEnterPin.setText(""+dispMsg);
    }




    String pin = "";

    /**
     * Defaults the allowed lengths, passes the amount to PedApi, starts PIN entry through getPwd
     * with the bundle values, then builds keyLen hidden 28dp dots in input_key.
     */
    private void initData() {
        if(pinLimit==null)
        {
            // With no list from the caller, confirm accepts a PinTools.KEYLEN of 0, 4, 5 or 6.
            pinLimit = new byte[]
                    { (byte) 0, // 0：代表从0位数开始输入，默认
                            (byte) 4, // 固定输入
                            (byte) 5, // 固定输入
                            (byte) 6 // 固定输入
                    };
        }
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline,pinLimit,this,wkindex,CardNo,pinAlgMode);
        keyBox = new ImageView[keyLen];
        for (int j = 0; j < keyLen; j++) {
            ImageView img = new ImageView(this);
            int img_width = DipToPixels(this, 28);
            int img_height = DipToPixels(this, 28);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(img_width, img_height);
            img.setLayoutParams(layoutParams);
            img.setPadding(15,0,15,0);
            img.setVisibility(View.GONE);
            input_key.addView(img);
        }
        // Reads the dots back from the row, so keyBox[i] is the i-th dot, the one shown for the
        // (i+1)-th digit.
        for (int j = 0; j < input_key.getChildCount(); j++) {
            keyBox[j] = (ImageView) input_key.getChildAt(j);
        }
    }

    /**
     * Drops all digits and tells the listener to cancel; the dots are not redrawn here.
     */
    private void   cancelBtnOnClick(){
        key = "cancle";
        inputCount=0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }
    /**
     * Example: with "123" entered, a tap leaves "12" and inputCount 2 and hides the third dot.
     * With nothing entered, only the redraw and onKeyClick(0) run.
     */
    private void backBtnOnClick(){
        if (KEYVALUE.length() > 0) {
            key = "clear";
            inputCount = inputCount-1;
            KEYVALUE = KEYVALUE.substring(0,KEYVALUE.length()-1);
        }
        setKeyInputDisplay(keyBox,inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }
    /**
     * Submits only when PinTools.KEYLEN equals one of the allowed lengths; otherwise nothing but
     * key changes. The listener gets the digits before KEYVALUE is cleared.
     */
    private void  confirmOnClick(){
        key = "confirm";
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == pinLimit[i]) {
                inputCount=0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }
    }
    /**
     * Digits beyond keyLen are ignored, though the redraw and onKeyClick still run with the
     * unchanged count.
     */
    private  void numBtnOnClick(View v){

        TextView ims = (TextView) v;
        if (inputCount < keyLen) {
            key = ims.getText().toString();
            KEYVALUE = KEYVALUE + ims.getText().toString();
            inputCount++;
        }
        setKeyInputDisplay(keyBox,inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }
    /**
     * Any view other than close, backspace and done is taken for a digit key and cast to TextView.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imageViewCLose){
            cancelBtnOnClick();
        }else if(v.getId()==R.id.imageViewBackspace){
            backBtnOnClick();

        }else if(v.getId()==R.id.constraintLayoutDone){
            confirmOnClick();
        }else{
            numBtnOnClick(v);
        }
        keyBoardClickListener.onKeyBoardClick(v,key);
    }




    int inputedKey=0;
    /**
     * Shows or hides only the dots between the previous count, inputedKey, and the new one.
     * Example: going from 2 to 4 makes dots 2 and 3 visible; going from 4 to 1 hides dots 1 to 3.
     */
    public void setKeyInputDisplay(ImageView[] keyBox, int inputCount)
    {
        if(inputCount>=inputedKey)
        {
            for(int i=inputedKey;i<inputCount;i++)
            {
                keyBox[i].setVisibility(View.VISIBLE);
                keyBox[i].setImageResource(R.drawable.ic_circle_blue);
            }
        }
        else
        {
            for (int i=0;i<inputedKey;i++)
            {
                if(i>=inputCount)
                    keyBox[i].setVisibility(View.GONE);
            }
        }
        inputedKey = inputCount;
    }

    @Override
    public void setDispPwdBox(boolean visible) {
    }

    @Override
    public void setDispAmount(boolean visible) {
    }

    /**
     * Reached through IKeyBoard; hands this activity to PedApi.PedSubmit by way of submitPin.
     */
    @Override
    public void getSubmitPin() {
        submitPin();
    }

    /**
     * Unlike confirmOnClick, sends the current digits without checking their length and without
     * clearing them.
     */
    @Override
    public void enter() {
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int keyLen) {
        this.keyLen=keyLen;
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

    @Override
    public void onBackPressed() {
        // Sets PIN_STATUS to 3 before the default back handling finishes the screen.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        PedApi.PedSubmit(this);
    }



}
