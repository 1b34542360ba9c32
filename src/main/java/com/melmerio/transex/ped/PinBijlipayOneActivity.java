/*
 * Shows a PIN pad built from AppCompat views, with its ten digit keys labelled from getRandomNum.
 * onCreate reads the "PIN" bundle of the launching intent and the merchant text from
 * PinTools.getPinBoardMsg, then initNew wires the views and initData starts entry through getPwd.
 * imageViewBack cancels, constraintLayoutBackSpace deletes a digit and constraintLayoutNext
 * confirms; every other tapped view counts as a digit. The handlers share KEYVALUE and inputCount,
 * redraw dots through setKeyInputDisplay, and report to the listener from setOnKeyBoardListener,
 * which must be set before any tap.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class PinBijlipayOneActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {

    ConstraintLayout BackSpace, Next;
    AppCompatImageView imageViewBack;
    /**
     * Digit keys in layout order. Key i is labelled randomNum[i], and numBtnOnClick appends the
     * key's text, so the shuffled label, not the position, decides the digit.
     */
    AppCompatTextView[] NumberBox = new AppCompatTextView[10];
    AppCompatTextView textViewEnterPin;
    AppCompatTextView textViewEnteredAmount;
    AppCompatTextView NumberOne, NumberTwo, NumberThree, NumberFour, NumberFive, NumberSix, NumberSeven, NumberEight, NumberNine, NumberZero;
    AppCompatTextView textViewMerchantName;
    private String amount;//交易金额,由外部调用时传递
    private String MerchantName;//商户名称
    private TableLayout layout_inputkey;// 输入密码显示的容器
    private byte[] pinLimit;// 密码长度限制
    private String CardNo;

    private boolean isOnline;
    private int wkindex;
    private int pinAlgMode;
    private int[] randomNum=new int[10];
    private TableRow input_key;

    /**
     * Holds 60 only when no "PIN" bundle arrives; a bundle without "timeout" sets it to 0, since
     * getInt without a default returns 0.
     */
    private int timeOut = 60;
    private String dispMsg="";// 密码框提示
    /**
     * Holds a digit, "clear", "confirm" or "cancle". A backspace with nothing entered, or a digit
     * past keyLen, leaves it unchanged, so onKeyBoardClick then sees the previous key.
     */
    private String key = "";//记录点击的按键

    /**
     * Kept equal to KEYVALUE.length(): every handler moves both together or neither.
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

        // API 20 passes this test but not the LOLLIPOP (21) check and gets only a translucent
        // status bar; 21 and up draw a transparent bar over the content.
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

        setContentView(R.layout.activity_pin_entry_screens);
        // Static handle through which the rest of the PIN flow reaches the screen now showing.
        PinTools.pinBaseActivity = this;

        // Needed before initNew, which writes these values onto the keys.
        randomNum=getRandomNum();

        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getBundleExtra("PIN");
            if(bundle != null)
            {
                // Defaults when keys are missing: online entry, key index 0 and mode 0. A missing
                // pinLimit stays null until initData replaces it.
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
        // Order matters: initData adds its dots to input_key, which initNew looks up.
        initNew();
        initData();
    }


    private void initNew(){
        textViewEnterPin = findViewById(R.id.textViewEnterPin);
        textViewEnteredAmount = findViewById(R.id.textViewEnteredAmount);
        textViewMerchantName = findViewById(R.id.textViewMerchantName);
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
        Next = findViewById(R.id.constraintLayoutNext);
        BackSpace = findViewById(R.id.constraintLayoutBackSpace);
        imageViewBack = findViewById(R.id.imageViewBack);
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
        // The full-size backspace area and the back icon reach onClick like the digits and are
        // told apart by view id.
        BackSpace.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        Next.setOnClickListener(this);

        input_key = findViewById(R.id.input_key);
        textViewMerchantName.setText(""+MerchantName);
        textViewEnteredAmount.setText("  "+amount);
        textViewEnterPin.setText(""+dispMsg);
    }




    String pin = "";

    /**
     * Fills in default lengths, shows the amount through PedApi, starts entry through getPwd, then
     * adds keyLen hidden 28dp dots to input_key.
     */
    private void initData() {
        if(pinLimit==null)
        {
            // Default list: confirm goes ahead when PinTools.KEYLEN is 0, 4, 5 or 6.
            pinLimit = new byte[]
                        { (byte) 0, // 0：代表从0位数开始输入，默认
                                (byte) 4, // 固定输入
                                (byte) 5, // 固定输入
                                (byte) 6 // 固定输入
                        };
        }
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline,pinLimit,this,wkindex,CardNo,pinAlgMode);
        // keyLen is read once here, so the dot count stays as it is when initData runs.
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
        // Copies the row's children back so that keyBox[j] is the dot for the (j+1)-th digit.
        for (int j = 0; j < input_key.getChildCount(); j++) {
            keyBox[j] = (ImageView) input_key.getChildAt(j);
        }
    }

    /**
     * Clears the digits and the count, then calls onCancel; the dots are left as they are.
     */
    private void   cancelBtnOnClick(){
        key = "cancle";
        inputCount=0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }
    /**
     * Example: "4821" becomes "482" with inputCount 3, and the fourth dot is hidden. With an empty
     * entry only the redraw and onKeyClick(0) happen.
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
     * Loops over the allowed lengths and stops at the first one equal to PinTools.KEYLEN. Only
     * then does onEnter receive KEYVALUE, before KEYVALUE and the count are reset; with no match,
     * only key changes.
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
     * Once keyLen digits are in, further taps add nothing but still redraw and report the same
     * count.
     */
    private  void numBtnOnClick(View v){

        AppCompatTextView ims = (AppCompatTextView) v;
        if (inputCount < keyLen) {
            key = ims.getText().toString();
            KEYVALUE = KEYVALUE + ims.getText().toString();
            inputCount++;
        }
        setKeyInputDisplay(keyBox,inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }
    /**
     * Dispatches by view id; the final else casts every other view to AppCompatTextView as a digit
     * key.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imageViewBack){
            cancelBtnOnClick();
        }else if(v.getId()==R.id.constraintLayoutBackSpace){
            backBtnOnClick();

        }else if(v.getId()==R.id.constraintLayoutNext){
            confirmOnClick();
        }else{
            numBtnOnClick(v);
        }
        keyBoardClickListener.onKeyBoardClick(v,key);
    }




    int inputedKey=0;
    /**
     * Changes only the dots between the old count, inputedKey, and the new count. Example: from 3
     * to 5, dots 3 and 4 turn visible with the blue circle; from 5 to 2, dots 2 to 4 are hidden.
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
     * IKeyBoard entry point that forwards to submitPin and so to PedApi.PedSubmit with this
     * activity.
     */
    @Override
    public void getSubmitPin() {
        submitPin();
    }

    /**
     * Passes the digits entered so far to onEnter with no length check and without resetting
     * KEYVALUE or inputCount.
     */
    @Override
    public void enter() {
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int keyLen) {
        // Changes the digit cap that numBtnOnClick checks; the dots already built stay as they
        // are.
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
        // Records status 3 in PinTools before the default back handling finishes the activity.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        PedApi.PedSubmit(this);
    }



}
