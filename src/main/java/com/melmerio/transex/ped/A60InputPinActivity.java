/*
 * Runs a PIN-entry screen driven by key events from the PedApi pinpad. onKeydown posts the second
 * byte of each event to a Handler, which cancels, confirms, deletes or appends a digit. Appended
 * digits build KEYVALUE and the enter buffer, and setKeyInputDisplay repaints the row of dots and
 * updates inputedKey, the count the handler uses as the current length. Confirm completes only
 * when that count equals an entry of pinLimit, and then passes KEYVALUE to keyBoardClickListener
 * and finishes. onCreate reads the intent bundle before initView and initData, because both size
 * their arrays from pinLimit, and a background timer reports a timeout after timeOut seconds.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.utils.ByteUtils;

public class A60InputPinActivity extends PinBaseActivity implements IKeyBoard, PedApi.PinpadKeyCallback {
    /**
     * Codes 48 to 57 are the ASCII codes of the characters '0' to '9', and the handler treats the
     * range NUM_0..NUM_9 as digit keys.
     */
    public static final int NUM_1 = 49;
    public static final int NUM_2 = 50;
    public static final int NUM_3 = 51;
    public static final int NUM_4 = 52;
    public static final int NUM_5 = 53;
    public static final int NUM_6 = 54;
    public static final int NUM_7 = 55;
    public static final int NUM_8 = 56;
    public static final int NUM_9 = 57;
    private Button[] btnBox = new Button[10];
    private int[] randomNum = new int[10];

    public static final String TAG = "A60pin";
    OnKeyBoardClickListener keyBoardClickListener;
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private ImageView back_iv;

    private RelativeLayout keyboard_title;
    private TableLayout layout_inputkey;
    private TableRow input_key;
    public static final int NUM_0 = 48;
    /**
     * 清除按钮序号
     */
    public static final int KEY_CANCEL = 18;
    /**
     * Key code that removes the last entered digit.
     */
    public static final int KEY_DELETE = 19;
    /**
     * 确定按钮序号
     */
    public static final int KEY_CONFIRM = 17;
    /**
     * Raw key code of each entered digit, one slot per position, allocated in initView with keyLen
     * slots; a deleted position is reset to 0.
     */
    private byte[] enter;
    private TextView title1_tv;
    private TextView title2_tv;
    private TextView text1_tv;
    private TextView text2_tv;
    private TextView text3_tv;
    private TextView text4_tv;
    private String title1;
    private String title2;
    private String text1;
    private String text2;
    private String text3;
    private String text4;

    private String mTitleBackGroundColor = "#1e90ff";
    private String title1_color;
    private String title2_color;

    private int cellWidth; // 录入框宽度
    private int cellHeight;
    private int timeOut = 60;

    private static boolean is854;
    private static boolean is960;
    private String amount;
    private String CardNo;
    private boolean isOnline;
    private int pinAlgMode;
    private byte[] pinLimit;
    private int wkindex;
    /**
     * Digits typed so far as decimal characters; emptied after a successful confirm.
     */
    private String KEYVALUE = "";
    private int inputCount = 0;
    /**
     * initView overwrites this with the largest entry of pinLimit, and enter and keyBox are
     * allocated with that value.
     */
    public int keyLen = 6;

    @Override
    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }
    // 搜索窗口大小
    public float windowWidth;
    public float windowHeight;

    public ImageView[] keyBox;
    private String key="";

    @Override
    public void setDispMsg(String string) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a60_input_pin_activity);
        // The listener is fetched first because the timer thread, the key handler and
        // setKeyInputDisplay all call it.
        listenner = PinTools.getA60Listenner();
        // Registers this activity so pinpad key presses arrive in onKeydown.
        PedApi.setPinpadKeycallback(this);
        PinTools.pinBaseActivity = this;
        Intent intent = getIntent();
        if (null != intent) {
            Bundle mBundle = intent.getBundleExtra("PIN");
            if (null != mBundle) {
                isOnline = mBundle.getBoolean("isOnline", true);
                // May be null; initView then substitutes the default lengths {0, 4, 5, 6}.
                pinLimit = mBundle.getByteArray("pinLimit");
                wkindex = mBundle.getInt("WKINDEX", 0);
                CardNo = mBundle.getString("pan");
                pinAlgMode = mBundle.getInt("pinAlgMode", 0);
                amount = mBundle.getString("amount");
                // A bundle without "timeout" keeps the default timeOut.
                timeOut = mBundle.getInt("timeout", timeOut);
            }
        }
        // Display texts come from PinTools rather than the intent; without that bundle the strings
        // stay null and initView hides the text lines.
        Bundle bundle = PinTools.getPinBoardMsg();
        if(bundle!=null){
            title1 = bundle.getString("titleLine1", ""); // 第1行标题
            title2 = bundle.getString("titleLine2", "");
            text1 = bundle.getString("textLine1", "");
            text2 = bundle.getString("textLine2", "");
            text3 = bundle.getString("textLine3", "");
            text4 = bundle.getString("textLine4", "");//第4行文本
            title1_color = bundle.getString("titleLine1_color", "");
            title2_color = bundle.getString("titleLine2_color", "");
        }
        // After timeOut seconds the timer reports a timeout and finishes, unless the screen is
        // already finishing because a PIN was confirmed or the entry was cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // Sleeps off the main thread; for example a timeout of 60 waits 60000 ms.
                    Thread.sleep(timeOut *1000);
                    if (!isFinishing()) {
                        listenner.onTimerOut();
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).start();
        // initView must run before initData, which relies on keyLen and input_key that initView
        // sets up.
        initView();
        initData();
    }

    @Override
    public void onKeydown(byte[] key) {
        // Only byte 1 of the event is used; it becomes msg.what. The Handler was created with the
        // activity on the main thread, so view updates happen there.
        handler.sendEmptyMessage(key[1]);
    }
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // An exception from the listener is printed and the screen still finishes.
            if (msg.what == KEY_CANCEL) {
                try {
                    listenner.onCancle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if (msg.what == KEY_CONFIRM) {//确认键
                // Confirm is accepted only when the digit count equals one of the allowed lengths.
                // With pinLimit {0, 4, 5, 6}, four digits match 4 and the PIN is delivered, while
                // three digits match nothing and entry continues. The 0 entry lets an empty PIN be
                // confirmed.
                for (byte enterLen : pinLimit) {
                    if (enterLen == inputedKey) {
                        try {
                            inputCount = 0;
                            keyBoardClickListener.onEnter(KEYVALUE);
                            KEYVALUE = "";

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }
            } else if (msg.what == KEY_DELETE) {
                // Delete on an empty entry is ignored; otherwise it drops the last character of
                // KEYVALUE, clears the last slot of enter and shrinks the display by one.
                if (inputedKey > 0) {
                    inputCount--;
                    KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
                    enter[inputedKey - 1] = 0;
                    setKeyInputDisplay(inputedKey - 1, msg.what);
                }
            } else {
                // Once keyLen digits are entered, further keys are ignored until a delete.
                if (keyLen > inputedKey) {
                    // Subtracting 48 turns an ASCII digit code into its value, so code 53 appends
                    // "5". Other keys join neither the PIN nor the count (see setKeyInputDisplay).
                    if (msg.what >= NUM_0 && msg.what <= NUM_9) {
                        KEYVALUE = KEYVALUE + (msg.what - 48);
                        enter[inputedKey] = (byte) msg.what;
                    }
                    setKeyInputDisplay(inputedKey + 1, msg.what);
                }
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Number of digits entered; changed only by setKeyInputDisplay and read by the handler for
     * positions and the confirm check.
     */
    int inputedKey = 0;

    private void initView() {


        keyboard_title = (RelativeLayout) findViewById(R.id.a60input_title);
        // The title bar keeps #1e90ff unless PinTools supplies a color that isLegalColor accepts.
        String mBgColorString = PinTools.getTitleBackgruondColor();
        if(isLegalColor(mBgColorString)){
            mTitleBackGroundColor = mBgColorString;
        }
        keyboard_title.setBackgroundColor(Color.parseColor(mTitleBackGroundColor));


        if(pinLimit==null) {
            pinLimit = new byte[]{0, 4, 5, 6};
        }
        // The dot row is as long as the largest allowed length; for {0, 4, 5, 6} that is 6.
        keyLen = ByteUtils.getMax(pinLimit);
        enter = new byte[keyLen];
        layout_inputkey = (TableLayout) findViewById(R.id.A60layout_inputkey);
        input_key = (TableRow) findViewById(R.id.A60input_key);
        // Lets the columns shrink so every dot fits in the row.
        layout_inputkey.setShrinkAllColumns(true);

        title1_tv = (TextView) findViewById(R.id.a60title1_tv);
        title2_tv = (TextView) findViewById(R.id.a60title2_tv);
        text1_tv = (TextView) findViewById(R.id.A60PmtMsg1);
        text2_tv = (TextView) findViewById(R.id.A60PmtMsg2);
        text3_tv = (TextView) findViewById(R.id.A60PmtMsg3);
        text4_tv = (TextView) findViewById(R.id.A60PmtMsg4);
        title1_tv.setText(title1);
        if(isLegalColor(title1_color)){
            title1_tv.setTextColor(Color.parseColor(title1_color));
        }
        title2_tv.setText(title2);
        if(isLegalColor(title2_color)){
            title2_tv.setTextColor(Color.parseColor(title2_color));
        }
        // Empty or missing text lines are hidden rather than shown blank.
        if(TextUtils.isEmpty(text1)){
            text1_tv.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(text2)){
            text2_tv.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(text3)){
            text3_tv.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(text4)){
            text4_tv.setVisibility(View.GONE);
        }

        text1_tv.setText(text1);
        text2_tv.setText(text2);
        text3_tv.setText(text3);
        text4_tv.setText(text4);
    }

    private void initData() {
        PedApi.PEDDisp_Api(amount);
        keyBox = new ImageView[keyLen];
        for (int i = 0; i < keyLen; i++) {
            ImageView imgView = new ImageView(this);
            int width = DipToPixels(this,24);
            int height = DipToPixels(this,24);
            imgView.setLayoutParams(new TableRow.LayoutParams(width, height));
            imgView.setPadding(0, 0, 0, 0);
            imgView.setImageResource(R.drawable.ic_pin_grey);
            // Add the ImageView to the Layout
            input_key.addView(imgView);
        }
        // Dot i is the i-th child of the row, so positions in enter, keyBox and inputedKey line
        // up.
        for (int i = 0; i < input_key.getChildCount(); i++) {
            keyBox[i] = (ImageView) input_key.getChildAt(i);
        }
        // Called last, once keyBox exists, with the parameters read in onCreate.
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);


    }

    private void cancelBtnOnClick() {
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    IGetA60PinResultListenner listenner;

    /**
     * length is the count after the key, and key is its code. The listener is told about every
     * key, digit or not. When the count grows, dots from the old count up to the new one turn red;
     * when it shrinks, dots at or beyond the new count turn grey. For example, with inputedKey 3
     * and length 2, keyBox[2] goes grey and inputedKey becomes 2.
     */
    public void setKeyInputDisplay(int length, int key) {
        try {
            listenner.onClick(length,key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keys other than digits and delete ('*', '#' and the like) leave the boxes and the count
        // unchanged
        if( key != KEY_DELETE && (key < NUM_0 || key > NUM_9) ){
            return;
        }
        if(length >= inputedKey){

            for(int i = inputedKey; i < length; i++){
                keyBox[i].setImageResource(R.drawable.ic_pin_red);
            }
        }else{
            for(int i = 0; i < inputedKey; i++){
                if(i >= length) {
                    keyBox[i].setImageResource(R.drawable.ic_pin_grey);
                }
            }
        }
        // A negative length repaints nothing and leaves the count as it was.
        if(length >= 0){
            inputedKey = length;
        }
    }


    private void backBtnOnClick() {
        if (!KEYVALUE.isEmpty()) {
            key = "clear";
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }

        keyBoardClickListener.onKeyClick(inputCount);
    }

    private void confirmOnClick() {
        key = "confirm";
        for(int i=0 ; i<pinLimit.length  ; i++){
            if (PinTools.KEYLEN == pinLimit[i]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }
    }

    private void numBtnOnClick(View view) {
        Button btn = (Button) view;
        if (inputCount < keyLen ) {
            key = btn.getText().toString();
            KEYVALUE += btn.getText().toString();
            inputCount++;
        }
    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener onKeyBoardClickListener) {
        // This listener receives KEYVALUE when an allowed length is confirmed.
        this.keyBoardClickListener = onKeyBoardClickListener;
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sets the shared PIN_STATUS to 3 before the default back handling finishes the screen.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        // Hands this activity to PedApi.PedSubmit.
        PedApi.PedSubmit(A60InputPinActivity.this);
    }

    @Override
    public void enter() {
        // Delivers the current KEYVALUE without the pinLimit length check that the confirm key
        // applies.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setDispPwdBox(boolean dispPwdBox) {

    }

    @Override
    public void setDispAmount(boolean is) {

    }

    @Override
    public void setAmount(String amount) {
        // Takes effect on the pinpad only if set before initData passes amount to PEDDisp_Api.
        this.amount = amount;
    }
}
