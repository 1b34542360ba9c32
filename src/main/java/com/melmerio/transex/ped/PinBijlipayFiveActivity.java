/*
 * Full-screen PIN pad that shows the amount, a merchant line, a prompt and a countdown, with its
 * ten digit keys labelled from getRandomNum. onCreate reads the request from the intent's "PIN"
 * bundle and builds the views. initData then calls getPwd with this activity as the IKeyBoard,
 * which sets keyLen and the listener that all key handlers report to. Digits are kept in KEYVALUE
 * and shown only as asterisks. The countdown lives in static fields shared by every instance, and
 * ownTimer lets onDestroy clear only what this instance started.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

import java.util.Timer;
import java.util.TimerTask;

public class PinBijlipayFiveActivity extends PinBaseActivity implements
        View.OnClickListener, IKeyBoard {

    ImageButton Next, BackSpace;
    private boolean isOnline;
    /**
     * Holds the ten digit buttons in layout order; the digit each one sends is its label from
     * randomNum, not its position.
     */
    Button[] NumberBox = new Button[10];
    Button NumberOne, NumberTwo, NumberThree, NumberFour, NumberFive,
            NumberSix, NumberSeven, NumberEight, NumberNine, NumberZero;
    private int[] randomNum = new int[10];
    String pin = "";
    private byte[] pinLimit;
    private int wkindex;
    private int pinAlgMode;
    private String CardNo;
    private String amount;
    private String dispMsg = "";
    /**
     * Twelve input slots; initData hides the slots from keyLen upward.
     */
    View[] views = new View[12];
    TextView[] textViews = new TextView[12];
    /**
     * Label of the last key handled, passed to onKeyBoardClick after every click.
     */
    private String key = "";
    /**
     * Number of digits entered; it always equals KEYVALUE's length, because every handler changes
     * both together.
     */
    private int inputCount = 0;
    private TableLayout layout_inputkey;
    /**
     * Maximum number of digits; it is 6 until getPwd sets it to the largest allowed PIN length.
     */
    public int keyLen = 6;
    private String KEYVALUE = "";
    OnKeyBoardClickListener keyBoardClickListener;
    private String MerchantName;
    /**
     * These views are static so the static handler can reach them; onDestroy nulls them only when
     * this instance's timer is still the current one.
     */
    private static TextView textViewEnterPin;
    private static TextView textViewEnteredAmount;
    private static TextView textViewMerchantName;
    private static TextView textViewTimeCounter;
    /**
     * Seconds left, shared by all instances and decremented by the timer thread; each onCreate
     * with a PIN bundle overwrites it.
     */
    private static int timeOut = 60;
    private static Timer timer;
    /**
     * This instance's own timer, kept because the static timer may already point to a newer
     * instance's.
     */
    private Timer ownTimer;
    ImageView imageViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > 19) {
            if (Build.VERSION.SDK_INT >= 21) {     // 5.0及以上
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int option = getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {      // 4.4
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }
        setContentView(R.layout.activity_bijli_five_pin);
        PinTools.pinBaseActivity = this;
        // This call replaces the whole system UI flag set, so the LAYOUT_STABLE bit chosen above
        // is dropped; the light status bar flag gives dark status icons.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The key order must exist before initNew labels the buttons.
        randomNum = getRandomNum();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("PIN");
            if (bundle != null) {
                // Missing keys fall back to online mode, work key index 0 and algorithm mode 0. A
                // missing timeout yields 0, so the counter shows 0s and never counts down.
                isOnline = bundle.getBoolean("isOnline", true);
                pinLimit = bundle.getByteArray("pinLimit");
                wkindex = bundle.getInt("WKINDEX", 0);
                CardNo = bundle.getString("pan");
                pinAlgMode = bundle.getInt("pinAlgMode", 0);
                amount = bundle.getString("amount");
                timeOut = bundle.getInt("timeout");
                dispMsg = bundle.getString("promptString");
            }
        }

        Bundle pinBoardMsg = PinTools.getPinBoardMsg();
        if (pinBoardMsg != null) {
            // The merchant line uses the title, falling back to textLine1 when the title is blank.
            MerchantName = pinBoardMsg.getString("title", "");
            if (MerchantName.trim().length() == 0) {
                MerchantName = pinBoardMsg.getString("textLine1", "");
            }
        }

        // initNew must run first, because initData hides entries of views and textViews, which
        // initNew fills.
        initNew();
        initData();

    }

    private void initNew() {
        textViewEnterPin = (TextView) findViewById(R.id.tvEnterPin);
        textViewEnteredAmount = (TextView) findViewById(R.id.tvAmount);
        textViewMerchantName = (TextView) findViewById(R.id.tvPayingLabel);

        NumberOne = (Button) findViewById(R.id.no_one);
        NumberTwo = (Button) findViewById(R.id.no_two);
        NumberThree = (Button) findViewById(R.id.no_three);
        NumberFour = (Button) findViewById(R.id.no_four);
        NumberFive = (Button) findViewById(R.id.no_five);
        NumberSix = (Button) findViewById(R.id.no_six);
        NumberSeven = (Button) findViewById(R.id.no_seven);
        NumberEight = (Button) findViewById(R.id.no_eight);
        NumberNine = (Button) findViewById(R.id.no_nine);
        NumberZero = (Button) findViewById(R.id.no_zero);

        views[0] = findViewById(R.id.digit_line_1);
        views[1] = findViewById(R.id.digit_line_2);
        views[2] = findViewById(R.id.digit_line_3);
        views[3] = findViewById(R.id.digit_line_4);
        views[4] = findViewById(R.id.digit_line_5);
        views[5] = findViewById(R.id.digit_line_6);
        views[6] = findViewById(R.id.digit_line_7);
        views[7] = findViewById(R.id.digit_line_8);
        views[8] = findViewById(R.id.digit_line_9);
        views[9] = findViewById(R.id.digit_line_10);
        views[10] = findViewById(R.id.digit_line_11);
        views[11] = findViewById(R.id.digit_line_12);

        textViews[0] = findViewById(R.id.digit_text_1);
        textViews[1] = findViewById(R.id.digit_text_2);
        textViews[2] = findViewById(R.id.digit_text_3);
        textViews[3] = findViewById(R.id.digit_text_4);
        textViews[4] = findViewById(R.id.digit_text_5);
        textViews[5] = findViewById(R.id.digit_text_6);
        textViews[6] = findViewById(R.id.digit_text_7);
        textViews[7] = findViewById(R.id.digit_text_8);
        textViews[8] = findViewById(R.id.digit_text_9);
        textViews[9] = findViewById(R.id.digit_text_10);
        textViews[10] = findViewById(R.id.digit_text_11);
        textViews[11] = findViewById(R.id.digit_text_12);


        Next = (ImageButton) findViewById(R.id.btn_enter);
        BackSpace = (ImageButton) findViewById(R.id.btn_clear);
        textViewTimeCounter = (TextView) findViewById(R.id.textViewTimer);
        imageViewBack = findViewById(R.id.imgClose);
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

        for (int i = 0; i < 10; i++) {
            // NumberBox[i] shows randomNum[i]; for example, with the fixed style the no_zero
            // button at index 9 shows 0.
            NumberBox[i].setText(String.valueOf(randomNum[i]));
            NumberBox[i].setOnClickListener(this);
        }


        BackSpace.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        Next.setOnClickListener(this);

        textViewMerchantName.setText("" + MerchantName);
        textViewEnteredAmount.setText("" + amount);
        textViewEnterPin.setText("" + dispMsg);

        // Above 60 seconds the time is shown as minutes:seconds without zero padding, so 125 gives
        // 2:5s; 60 and below show plain seconds.
        if (timeOut > 60) {
            int minutes = timeOut / 60;
            int seconds = timeOut % 60;
            textViewTimeCounter.setText(minutes + ":" + seconds + "s");
        } else {
            textViewTimeCounter.setText(timeOut + "s");

        }
        initCountDownTimer();
        ownTimer = timer;

    }

    /**
     * Starts a timer that fires at once and then every second, so 60 drops to 59 immediately. The
     * timer thread only changes timeOut and posts a message, leaving the text update to handler.
     * Each call replaces the static timer without cancelling the old one, which is why each
     * instance keeps its own in ownTimer.
     */
    private static void initCountDownTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (timeOut > 0) {
                    timeOut--;
                    handler.sendEmptyMessage(0);
                }
            }
        }, 0, 1000);
    }

    /**
     * Redraws the counter from timeOut in the same format as initNew, and does nothing once
     * onDestroy has cleared the text view.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (timeOut >= 0 && textViewTimeCounter != null) {

                if (timeOut > 60) {
                    int minutes = timeOut / 60;
                    int seconds = timeOut % 60;
                    textViewTimeCounter.setText(minutes + ":" + seconds + "s");
                } else {
                    textViewTimeCounter.setText(timeOut + "s");
                }
            }


        }
    };

    private void initData() {
        if (pinLimit == null) {
            // Without limits from the caller, PINs of 0, 4, 5 or 6 digits are accepted.
            pinLimit = new byte[]{0, 4, 5, 6};
        }
        PedApi.PEDDisp_Api(amount);
        // getPwd calls setKeyLen with the largest limit before the loop below reads keyLen. For
        // example, limits {0,4,5,6} leave slots 0 to 5 visible and hide slots 6 to 11.
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
        for (int i = keyLen; i < 12; i++) {
            views[i].setVisibility(View.GONE);
            textViews[i].setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Any view other than close, clear and enter is treated as a digit button. After handling,
        // onKeyBoardClick gets the key label, so keyBoardClickListener must already be set through
        // setOnKeyBoardListener.
        if (view.getId() == R.id.imgClose) {
            cancelBtnOnClick();
        } else if (view.getId() == R.id.btn_clear) {
            backBtnOnClick();
        } else if (view.getId() == R.id.btn_enter) {
            confirmOnClick();

        } else {
            numBtnOnClick(view);
        }

        keyBoardClickListener.onKeyBoardClick(view, key);
    }

    private void cancelBtnOnClick() {
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    private void backBtnOnClick() {

        key = "clear";
        // Clear on an empty entry changes nothing, but still refreshes the display and reports the
        // count.
        if (KEYVALUE.length() > 0) {
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }
        setKeyInputDisplay(textViews, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    private void confirmOnClick() {
        key = "confirm";
        // Confirm acts only when PinTools.KEYLEN, which the onKeyClick handlers in getPwd set from
        // the count, matches an allowed length; otherwise the tap is ignored. With the default
        // limits, 0 is allowed, so confirming with no digits sends an empty string.
        for (int j = 0; j < pinLimit.length; j++) {
            if (PinTools.KEYLEN == pinLimit[j]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }
    }

    private void numBtnOnClick(View view) {

        Button bt = (Button) view;
        // Taps beyond keyLen are ignored, but still refresh the display and report the count; key
        // then keeps its previous label.
        if (inputCount < keyLen) {
            key = bt.getText().toString();
            KEYVALUE += bt.getText().toString();
            inputCount++;
        }
        setKeyInputDisplay(textViews, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    public void setKeyInputDisplay(TextView[] inputTextViews, int currentNum) {
        // Updates only the slots that changed, using inputedKey as the count shown last: growing
        // from 2 to 3 stars slot 2, and shrinking from 3 to 2 blanks slot 2.
        if (currentNum >= inputedKey) {
            for (int i = inputedKey; i < currentNum; i++) {
                inputTextViews[i].setText("*");

            }
        } else {
            for (int i = 0; i < inputedKey; i++) {
                if (i >= currentNum) {
                    inputTextViews[i].setText("");
                }
            }
        }
        inputedKey = currentNum;
    }

    /**
     * Count of slots currently showing an asterisk; only setKeyInputDisplay changes it.
     */
    int inputedKey = 0;

    @Override
    public void setDispAmount(boolean isDispAmount) {

    }

    @Override
    public void setDispPwdBox(boolean isDispPwdBox) {

    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
        // Sends the current digits without the length check that confirmOnClick applies.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    @Override
    public void setDispMsg(String keyMsg) {
        this.dispMsg = keyMsg;
    }

    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener listener) {
        this.keyBoardClickListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // This screen's timer must be cancelled here or it keeps ticking after the screen
        // is gone.
        ownTimer.cancel();
        // The statics are cleared only if no newer instance has installed its own timer, so a
        // replacement screen keeps its counter.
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
        // Sets the cancel status before the base version runs; that version sets it again, closes
        // the screen and wakes a thread waiting on PinTools.lockObj.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        // getSubmitPin routes here, handing this activity to PedApi.PedSubmit.
        PedApi.PedSubmit(this);
    }
}
