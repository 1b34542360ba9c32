/*
 * Shows a PIN keypad whose ten digit buttons are labelled in the order returned by getRandomNum,
 * collects presses into a digit string and reports each event to the OnKeyBoardClickListener
 * installed through setOnKeyBoardListener. onCreate registers the activity with PinTools and reads
 * the "PIN" bundle extra. It then labels and wires the buttons in initView, and initData hands the
 * settings to the inherited getPwd. Each press runs one of four handlers and then onKeyBoardClick
 * with the key code last stored in key. Confirm passes the digits to onEnter only when
 * PinTools.KEYLEN equals one of the pinLimit lengths.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class PinEntryScreenActivity extends PinBaseActivity implements View.OnClickListener , IKeyBoard {

    private int wkindex;
    private String CardNo;
    private int pinAlgMode;
    private byte[] pinLimit;
    private String amount;
    private boolean isOnline;
    /**
     * btnBox[i] shows randomNum[i], and index 9 is the zero button, so where a digit appears on
     * screen depends on the order getRandomNum returns.
     */
    private Button[] btnBox = new Button[10];
    private int[] randomNum = new int[10];
    private int timeOut = 60;
    OnKeyBoardClickListener keyBoardClickListener;
    /**
     * Entered digits in press order. inputCount tracks their count, and cancel and a successful
     * confirm both reset the pair.
     */
    private String KEYVALUE = "";
    private int inputCount = 0;
    private Button buttonZero,buttonOne,buttonTwo,buttonThree,buttonFour,buttonFive,buttonSix,buttonSeven,buttonEight,buttonNine;
    private TextView cancelPin,confirmPin;
    private ImageButton clearNumbers;
    /**
     * Upper bound on inputCount, changeable through setKeyLen. Digits pressed once it is reached
     * are dropped.
     */
    public int keyLen =6;
    private TextView textViewPinEnter;
    /**
     * Last key code given to onKeyBoardClick: a digit, "cancle", "clear" or "confirm". It is left
     * unchanged when a press is ignored, so that call then repeats the previous code.
     */
    private String key ="";
    /**
     * Static and only ever set to true, so once an 854-pixel-tall display is seen, every later
     * instance in the process keeps the shifted keypad.
     */
    private static boolean is854 = false;
    private String dispMsg = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_entry_screen);
        // Registered first so PinTools can reach this screen while the PIN session runs.
        PinTools.pinBaseActivity = this;
        randomNum = getRandomNum();
        WindowManager windowManager = getWindow().getWindowManager();
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(outSize);
        if(outSize.y == 854)
            is854 = true;
        Intent intent = getIntent();
        if (null != intent)
        {
            Bundle bundle = intent.getBundleExtra("PIN");
            if (bundle != null) {
                isOnline = bundle.getBoolean("isOnline",true);
                pinLimit = bundle.getByteArray("pinLimit");
                // Online requests from PinGetPwd put no "WKINDEX", so they reach here as 0.
                wkindex = bundle.getInt("WKINDEX" ,0);
                CardNo = bundle.getString("pan");
                pinAlgMode = bundle.getInt("pinAlgMode" , 0);
                amount = bundle.getString("amount");
                // getInt returns 0 when "timeout" is absent, so a bundle without it replaces the
                // 60 default with 0.
                timeOut =bundle.getInt("timeout");
                dispMsg= bundle.getString("promptString");
            }
        }
        initView();
        initData();
    }

    private void initView(){
        buttonOne = (Button)findViewById(R.id.buttonOne);
        buttonTwo = (Button)findViewById(R.id.buttonTwo);
        buttonThree = (Button)findViewById(R.id.buttonThree);
        buttonFour = (Button)findViewById(R.id.buttonFour);
        buttonFive = (Button)findViewById(R.id.buttonFive);
        buttonSix = (Button)findViewById(R.id.buttonSix);
        buttonSeven = (Button)findViewById(R.id.buttonSeven);
        buttonEight = (Button)findViewById(R.id.buttonEight);
        buttonNine = (Button)findViewById(R.id.buttonNine);
        buttonZero = (Button)findViewById(R.id.buttonZero);
        cancelPin = (TextView)findViewById(R.id.cancelPin);
        confirmPin = (TextView)findViewById(R.id.confirmPin);
        clearNumbers = (ImageButton)findViewById(R.id.clearNumbers);
        btnBox[0] = buttonOne;
        btnBox[1] = buttonTwo;
        btnBox[2] = buttonThree;
        btnBox[3] = buttonFour;
        btnBox[4] = buttonFive;
        btnBox[5] = buttonSix;
        btnBox[6] = buttonSeven;
        btnBox[7] = buttonEight;
        btnBox[8] = buttonNine;
        btnBox[9] = buttonZero;
        for (int i = 0; i < 10 ; i ++ ){
            // If getRandomNum returned 3 first, the buttonOne slot shows 3 and pressing it appends
            // "3".
            btnBox[i].setText(String.valueOf(randomNum[i]));
            btnBox[i].setOnClickListener(this);
        }
        cancelPin.setOnClickListener(this);
        confirmPin.setOnClickListener(this);
        clearNumbers.setOnClickListener(this);
        textViewPinEnter = (TextView)findViewById(R.id.textViewPinEnter);
        if(is854){
            LinearLayout YDPASSWordInputK = (LinearLayout)findViewById(R.id.YDPASSWordInputK);
            // Moves the keypad layout up 8 pixels on the 854-tall screen.
            YDPASSWordInputK.setTranslationY(-8);
        }

    }

    private void initData() {

        // Default limits when the caller gave none. Confirm compares PinTools.KEYLEN against these
        // entries, so lengths 0, 4, 5 and 6 are accepted.
        if (pinLimit == null)
            pinLimit = new byte[]{0, 4, 5, 6};
        // The amount goes to PedApi for display before getPwd starts the session with the card
        // number, key index and algorithm mode read in onCreate.
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancelPin){
            cancelBtnOnClick();
        }else if(v.getId() == R.id.clearNumbers){
            backBtnOnClick();
        }else if(v.getId() == R.id.confirmPin){
            confirmOnClick();
        }else {
            numBtnOnClick(v);
        }
        // Runs after every handler, cancel included, so listeners get both the specific callback
        // and this generic one. keyBoardClickListener must be set before the first press.
        keyBoardClickListener.onKeyBoardClick(v,key);
    }
    private void cancelBtnOnClick(){
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }
    private void backBtnOnClick(){
        // On an empty buffer nothing is removed and key keeps its old value, but the mask and
        // onKeyClick still refresh with the current count.
        if (KEYVALUE.length() > 0) {
            key = "clear";
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }
        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }
    private void confirmOnClick( ){
        key = "confirm";
        // Example: with pinLimit {0,4,5,6} and KEYLEN 5, the third entry matches, onEnter gets the
        // digits and the buffer clears. With KEYLEN 3, nothing changes except key becoming
        // "confirm".
        for(int i=0;i<pinLimit.length;i++) {
            if(PinTools.KEYLEN == pinLimit[i]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE );
                KEYVALUE = "";
                break;
            }
        }
    }
    private void numBtnOnClick(View v){
        Button btn = (Button) v;
        // With keyLen 6, a seventh press is ignored but still refreshes the mask and calls
        // onKeyClick with 6.
        if (inputCount < keyLen) {
            key = btn.getText().toString();
            KEYVALUE += btn.getText().toString();//文字拼接
            inputCount++;
        }
        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
        // Sends the buffer without the pinLimit check that confirm makes, and leaves the buffer as
        // it is.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int len) {
        keyLen = len;
    }

    @Override
    public void setDispAmount(boolean isVisble) {

    }

    @Override
    public void setDispPwdBox(boolean isVisble) {

    }

    @Override
    public void setDispMsg(String msg) {
        dispMsg = msg;
    }

    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener listener) {
        keyBoardClickListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode,event );
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Marks PinTools.PIN_STATUS as 3 before the default back handling closes the screen.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin(){
        PedApi.PedSubmit(this);
    }

    /**
     * Shows one asterisk per entered digit, so 4 gives "****". The digits themselves never reach
     * the text view.
     */
    public void setKeyInputDisplay(int Num){
        String password = "";
        for(int i=0; i <Num; i++)
        {
            password += "*";
        }
        textViewPinEnter.setText(password);
    }
}
