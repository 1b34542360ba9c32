/*
 * Runs a PIN entry screen whose ten digit keys carry shuffled labels. It collects presses into a
 * local buffer and reports each press, cancel and confirm to an OnKeyBoardClickListener, which
 * must be registered before the first key press. onCreate reads the card, amount, timeout and PIN
 * length limits from the "PIN" bundle. initNew then binds the views and starts a one-second
 * countdown, and initData passes the parameters to the base class getPwd and builds one hidden dot
 * per allowed digit. The countdown value, its timer and its text views are static, so they are
 * shared with any other instance of this screen.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the visible Activity and as the IKeyBoard that the PIN flow drives through the
 * setters, setOnKeyBoardListener, enter and getSubmitPin.
 */
public class PinBijlipayThreeActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {

    /**
     * pinLimit, isOnline, wkindex, CardNo and pinAlgMode come from the launching bundle and go
     * unchanged to getPwd; confirmOnClick also scans pinLimit.
     */
    private byte[] pinLimit;
    private boolean isOnline;
    private String CardNo;
    private String amount;
    private int pinAlgMode;


    /**
     * These statics are shared by all instances, so a newer one replaces the views and timer an
     * older one set. Each instance keeps its own timer in ownTimer.
     */
    private static Timer timer;
    private Timer ownTimer;
    /**
     * Seconds left on the countdown. Because it is static, a screen opened without the bundle
     * starts from whatever value the previous screen left.
     */
    private static int timeOut = 60;

    private int wkindex;
    private static AppCompatTextView textViewEnteredAmount;
    private static AppCompatTextView textViewEnterPin;
    private static AppCompatTextView textViewTimeCounter;
    private String MerchantName;
    private static AppCompatTextView textViewMerchantName;
    /**
     * The timer thread never touches views; it posts an empty message here. handleMessage then
     * sets the text, skipping the update once onDestroy has cleared the counter view.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (timeOut >= 0 && textViewTimeCounter != null) {
                textViewTimeCounter.setText(timeOut + "s");
            }
        }
    };

    AppCompatImageView BackSpace, imageViewBack, Next;

    AppCompatTextView NumberOne, NumberTwo, NumberThree, NumberFour, NumberFive, NumberSix, NumberSeven, NumberEight, NumberNine, NumberZero;

    /**
     * Keeps the key views in on-screen order, so index i is labelled with randomNum[i]. The digit
     * entered comes from that label, not from the key's position.
     */
    AppCompatTextView[] NumberBox = new AppCompatTextView[10];

    private int[] randomNum = new int[10];

    private TableRow input_key;
    private TableLayout layout_inputkey;
    String pin = "";
    private String dispMsg = "";
    private String key = "";
    private int inputCount = 0;//当前输入的密码长度
    public int keyLen = 6;
    private String KEYVALUE = "";//存放键值
    OnKeyBoardClickListener keyBoardClickListener;
    public ImageView[] keyBox;//装载输入框控件

    int inputedKey = 0; //表示已经输入的值
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // API 21 and above get a transparent status bar drawn behind the layout, API 20 gets only
        // the translucent flag, and 19 and below keep the default.
        if (Build.VERSION.SDK_INT > 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int option = getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                getWindow().getDecorView().setSystemUiVisibility(option);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        setContentView(R.layout.activity_pin_entry_screentwo);
        PinTools.pinBaseActivity = this;
        // Replaces rather than adds to the flags set above, so LAYOUT_STABLE is dropped here.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        randomNum = getRandomNum();

        Intent intent = getIntent();
        if (intent != null) {

            Bundle bundle = intent.getBundleExtra("PIN");

            if (bundle != null) {

                isOnline = bundle.getBoolean("isOnline", true);

                pinLimit = bundle.getByteArray("pinLimit");

                wkindex = bundle.getInt("WKINDEX", 0);

                CardNo = bundle.getString("pan");

                pinAlgMode = bundle.getInt("pinAlgMode", 0);

                amount = bundle.getString("amount");
                // getInt yields 0 when "timeout" is missing, and at 0 the timer task never
                // decrements, so the display stays at "0s".
                timeOut = bundle.getInt("timeout");

                dispMsg = bundle.getString("promptString");


            }

        }

        // The merchant line uses "title", falling back to "textLine1" when the title is blank.
        Bundle bundle = PinTools.getPinBoardMsg();
        if (bundle != null) {

            MerchantName = bundle.getString("title", "");
            if (MerchantName.trim().length() == 0)

                MerchantName = bundle.getString("textLine1", "");
        }
        // initNew must run first, because initData adds the dots into the input_key row that
        // initNew looks up.
        initNew();
        initData();

    }

  /**
     * 初始化pin组件
     */
    private void initNew() {
        textViewEnterPin=(AppCompatTextView) findViewById(R.id.textViewEnterPin);
        textViewEnteredAmount=(AppCompatTextView) findViewById(R.id.textViewEnteredAmount);
        textViewMerchantName=(AppCompatTextView) findViewById(R.id.textViewMerchantName);
        NumberOne=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberOne);
        NumberTwo=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberTwo);
        NumberThree=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberThree);
        NumberFour=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberFour);
        NumberFive=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberFive);
        NumberSix=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberSix);
        NumberSeven=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberSeven);
        NumberEight=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberEight);
        NumberNine=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberNine);
        NumberZero=(AppCompatTextView) findViewById(R.id.constraintLayoutNumberZero);
        Next=(AppCompatImageView) findViewById(R.id.constraintLayoutNext);
        BackSpace=(AppCompatImageView) findViewById(R.id.constraintLayoutBackSpace);
        textViewTimeCounter=(AppCompatTextView) findViewById(R.id.textViewTimeCounter);
        imageViewBack=(AppCompatImageView) findViewById(R.id.imageViewBack);

        NumberBox[0]=NumberOne;
        NumberBox[1]=NumberTwo;
        NumberBox[2]=NumberThree;
        NumberBox[3]=NumberFour;
        NumberBox[4]=NumberFive;
        NumberBox[5]=NumberSix;
        NumberBox[6]=NumberSeven;
        NumberBox[7]=NumberEight;
        NumberBox[8]=NumberNine;
        NumberBox[9]=NumberZero;

        // Each key reports to this activity; onClick treats any id other than the three control
        // buttons as a digit.
        for (int i=0;i<10;i++)
        {
            NumberBox[i].setText(String.valueOf(randomNum[i]));
            NumberBox[i].setOnClickListener(this);
        }
        BackSpace.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        Next.setOnClickListener(this);

        input_key=(TableRow) findViewById(R.id.input_key);

        textViewMerchantName.setText(""+MerchantName);
        textViewEnteredAmount.setText(""+amount);
        textViewEnterPin.setText(""+dispMsg);
        textViewTimeCounter.setText(timeOut + "s");

        // initCountDownTimer overwrites the static timer, so ownTimer keeps this screen's own
        // timer for onDestroy.
        initCountDownTimer();
        ownTimer = timer;
    }



    /**
     * Fires at once and then every 1000 ms. With a timeout of 30 the view shows "30s" and then
     * immediately "29s". Once timeOut reaches 0 the task keeps firing but changes nothing.
     */
    private static void initCountDownTimer() {

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (timeOut > 0) {
                    --timeOut;
                    handler.sendEmptyMessage(0);

                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    private void initData() {

        // Supplies a default list when the bundle has none, so confirmOnClick always has entries
        // to scan.
        if (pinLimit == null) {
            pinLimit = new byte[]{0, 4, 5, 6};
        }

        PedApi.PEDDisp_Api(amount);

        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);

        // Builds one hidden dot per allowed digit, then fills keyBox from the row's children by
        // position, so the row must hold no more than keyLen children.
        keyBox = new ImageView[keyLen];
        for (int i = 0; i < keyLen; i++) {
            ImageView imageView = new ImageView(this);
            int ww = DipToPixels(this, 22);
            int hh = DipToPixels(this, 22);
            imageView.setLayoutParams(new TableRow.LayoutParams(ww, hh));
            imageView.setPadding(10, 0, 10, 0);
            imageView.setVisibility(View.GONE);
            input_key.addView(imageView);
        }
        for (int j = 0; j < input_key.getChildCount(); j++) {

            keyBox[j] = (ImageView) input_key.getChildAt(j);

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.imageViewBack) {
            cancelBtnOnClick();
        }
        else if (v.getId()==R.id.constraintLayoutBackSpace) {
            backBtnOnClick();
        }
        else if (v.getId()==R.id.constraintLayoutNext) {
            confirmOnClick();
        }

        else {
            numBtnOnClick(v);
        }

        // This runs after every press, so the listener must be set first. key keeps its old value
        // when a digit past keyLen is dropped.
        keyBoardClickListener.onKeyBoardClick(v, key);
    }
    /**
     * Empties the buffer and count before notifying the listener; onClick then also reports key
     * "cancle".
     */
    private void  cancelBtnOnClick() {
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }
    /**
     * The length guard keeps inputCount from dropping below 0: with 0 digits entered, a press
     * leaves the count at 0 and changes no dot.
     */
    private void  backBtnOnClick() {
        key = "clear";
        if (KEYVALUE.length() > 0) {
            inputCount = inputCount - 1;
            KEYVALUE = KEYVALUE.substring(0,KEYVALUE.length()-1);
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }
    /**
     * Submits only when PinTools.KEYLEN equals some pinLimit entry. With the default list a KEYLEN
     * of 4 matches, while 3 matches nothing and leaves the buffer untouched.
     */
    private void  confirmOnClick() {
        key = "confirm";
        for (int i=0;i<pinLimit.length;i++) {
            if ( PinTools.KEYLEN== pinLimit[ i ]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }

    }
    /**
     * Once inputCount reaches keyLen, further digits are dropped, but the dots and onKeyClick are
     * still refreshed with the unchanged count.
     */
    private void  numBtnOnClick(View view ) {
        AppCompatTextView ib = (AppCompatTextView )view;

        if (inputCount < keyLen)
        {
            key = ((AppCompatTextView) ib).getText().toString();
            KEYVALUE = KEYVALUE + ((AppCompatTextView) ib).getText().toString();
            inputCount = inputCount + 1;

        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }


    /**
     * Changes only the dots that differ from inputedKey, the count shown last. Going from 2 to 3
     * reveals index 2, and going from 3 to 1 hides indices 1 and 2.
     */
    public void setKeyInputDisplay(ImageView[] keyBox, int codLength) {

        if (codLength >= inputedKey) {

            for (int i = inputedKey; i < codLength; i++) {
                keyBox[i].setVisibility(View.VISIBLE);
                keyBox[i].setImageResource(R.drawable.ic_circle_gray);
            }

        } else {

            for (int i = 0; i < inputedKey; i++) {
                if (i >= codLength) {

                    keyBox[i].setVisibility(View.GONE);
                }

            }
        }

        inputedKey = codLength;

    }


    @Override
    public void setDispAmount(boolean visible) {
    }

    @Override
    public void setDispPwdBox(boolean visible) {
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    /**
     * Hands over the current buffer without the pinLimit check that the confirm key applies.
     */
    @Override
    public void enter() {
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int len) {
        keyLen=len;
    }

    @Override
    public void setDispMsg(String msg) {
        dispMsg = msg;
    }

    @Override
    public void setAmount(String am) {
        amount = am;
    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener listener) {
        this.keyBoardClickListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always cancels this screen's own timer, but clears the shared statics only if no newer
     * screen has replaced the timer, so a newer screen keeps its countdown.
     */
    @Override
    protected void onDestroy() {
            ownTimer.cancel();
            if (timer == ownTimer) {
                timer = null;
                textViewEnterPin = null;
                textViewEnteredAmount = null;
                textViewMerchantName = null;
                textViewTimeCounter = null;
            }
            finish();
            super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Stores status 3 in PinTools before the default back handling runs.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    /**
     * getSubmitPin reaches this same call into PedApi.PedSubmit.
     */
    public void submitPin() {
        PedApi.PedSubmit(this);
    }
}
