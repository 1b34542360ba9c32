/*
 * Runs a PIN keypad meant to be worked by touch gestures, with spoken feedback in Spanish from
 * Android's TextToSpeech. Each digit key is labelled from getRandomNum, and labels can be hidden.
 * onTouchEvent sorts each press into a single tap, double tap or triple tap by its timing and
 * distance. A single tap or a drag calls onEventTouchMove, which finds the key or area under the
 * finger and records it as the current target, sometimes from a short-lived worker thread. A later
 * double or triple tap acts on that target: it adds a digit, cancels or confirms. Entered digits
 * build up in KEYVALUE, show as masked ImageViews and are reported to keyBoardClickListener, which
 * must be set before the first key action.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.ByteUtils;

import java.util.Locale;

public class BlindPinActivity extends PinBaseActivity implements View.OnClickListener,
        IKeyBoard, TextToSpeech.OnInitListener {


    private static final String TAG = "BlindPinActivity";
    private static final String TAG1 = "BlindPinActivity1";
    private static final String TAG3 = "BlindPinActivity3";
    private static final String TAG4 = "BlindPinActivity4";
    /**
     * Index i holds the key found under id NumberOne…NumberNine for i = 0…8 and NumberZero for i =
     * 9; onEventTouchMove and numBtnOnClick both depend on this order.
     */
    AppCompatTextView[] NumberBox = new AppCompatTextView[10];
    /**
     * randomNum[i] is both the label shown on NumberBox[i] and the digit that box appends, so the
     * entered digit always matches the shown label.
     */
    private int[] randomNum = new int[10];// 注意是10个数，代表0-9，这样才方便获取数字的位置
    String pin = "";    // 密码
    private int timeOut = 60;//超时时间
    private String dispMsg = "";// 密码框标题
    /**
     * Holds a label for the last key action; the shown code only writes it.
     */
    private String key = "";
    /**
     * Number of digits held in KEYVALUE; it is capped at keyLen and drives both the masked boxes
     * and the spoken count.
     */
    private int inputCount = 0;
    /**
     * Caps inputCount and sets how many masked boxes initData creates.
     */
    public int keyLen = 12;
    /**
     * The target onEventTouchMove last chose; it stops the same key being announced or selected
     * again while the finger stays on it, and each new down clears it.
     */
    private AppCompatTextView viewOldTouchID;//上次点击按钮的对应TextView
    /**
     * The target that the next double tap acts on; it is cleared once that tap has been handled.
     */
    private AppCompatTextView viewLastTouchID;//上次点击按钮的对应TextView
    private String KEYVALUE = "";
    private boolean isSupport = false;
    private long downTime;
    private int clickcount;
    /**
     * 0 means no target; otherwise it holds one of the three constants below, telling the
     * double-tap handler whether to add a digit, cancel or confirm.
     */
    private int iLastClickType = 0;
    private int iKeyType_num = 1;
    private int iKeyType_cancle = 2;
    private int iKeyType_ok = 3;
    private boolean blDown = false;
    private boolean blBlank = false;
    private boolean blSpeak0 = false;
    AppCompatTextView NumberOne, NumberTwo, NumberThree, NumberFour, NumberFive, NumberSix, NumberSeven, NumberEight, NumberNine, NumberZero;
    AppCompatTextView tv_cancel, tv_Ok;
    private LinearLayout ll_blank;
    /**
     * Set while a digit watcher thread runs, so that at most one is started from onEventTouchMove;
     * it is written from both the UI thread and that thread.
     */
    private volatile boolean blThreadEventTouchMove = false;
    private boolean noInfo = false;
    int inputedKey = 0;
    /**
     * True while the last hit test found a digit key; the digit watcher thread loops only while it
     * stays true, and the cancel, OK and blank branches clear it to stop that loop.
     */
    private boolean blnum = false;

    /**
     * Movement accumulators in pixels, compared against iMoveLength and reset to 0 after each
     * classified down event.
     */
    private float DownX, DownY, moveX, moveY;
    /**
     * Position and time of the previous down; a zero value means unset, and the first down fills
     * it with its own values.
     */
    private float DownXold, DownYold;
    private boolean isOnline;
    OnKeyBoardClickListener keyBoardClickListener;

    private String amount, CardNo, MerchantName;
    private TextToSpeech textToSpeech;
    private TableLayout layout_inputkey;
    private TableRow input_key;
    public ImageView[] keyBox;
    private int wkindex;
    /**
     * List of allowed PIN lengths; confirmOnClick only submits when PinTools.KEYLEN equals one of
     * its entries.
     */
    private byte[] pinLimit;
    private int pinAlgMode;
    private long moveTime, downTimeold;
    /**
     * Time of the latest down, used by both worker threads to time how long the finger has been
     * held.
     */
    private long lStartTime = 0;
    /**
     * Static, so the speech debounce in speakHint carries over between instances of this activity.
     */
    private static long mLastSpeakTime = 0;
    private static long mLastSpeakID = -1;
    /**
     * Times of the last two downs, used to spot double taps (within 270 ms) and triple taps (the
     * earlier one within 540 ms).
     */
    private long preclicktime = 0;
    private long preclicktime1 = 0;
    private int iMoveLength = 40;//触摸屏滑动距离有效值
    private int iDoubleClickTime = 270;//触摸屏点击在这个时间内识别为双击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Engine creation is asynchronous; onInit later sets isSupport again once the engine
        // reports its status.
        textToSpeech = new TextToSpeech(this, this);

        /* 5.0 以上 沉浸式 开关 */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // ORs layout flags into the current visibility, so content is laid out under the
                // transparent status bar.
                int flags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        setContentView(R.layout.activity_pin_blind);
        // Stores this activity in a static field of PinTools.
        PinTools.pinBaseActivity = this;

        // 浅色状态栏 + 全屏布局
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Must run before initNew, which copies these values onto the key labels.
        randomNum = getRandomNum();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("PIN");
            if (bundle != null) {
                // Bundle getters return the given default, or 0, false or null, when a key is
                // missing, so a bundle without "timeout" sets timeOut to 0 instead of keeping 60.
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

        Bundle pbundle = PinTools.getPinBoardMsg();
        if (pbundle != null) {
            MerchantName = pbundle.getString("title", "");
            noInfo = pbundle.getBoolean("noNumberShow", false);
            // getString with a default never returns null here, so trim() is called on a real
            // string; an empty or blank title falls back to textLine1.
            if (MerchantName.trim().length() == 0) {
                MerchantName = pbundle.getString("textLine1", "");
            }
        }
        //设置语言
        int result = textToSpeech.setLanguage(new Locale("es"));
        //判断语言支持是否可用
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e(TAG, "语言数据丢失或不支持该语言");
            isSupport = false;
        } else {
            isSupport = true;
            Log.e(TAG, "TTS OK");
        }
        textToSpeech.setPitch(1.0f);//音调
        textToSpeech.setSpeechRate(1.5f);//语速

        // initNew must come first, because initData adds the masked boxes to input_key, which
        // initNew looks up.
        initNew();
        initData();
    }

    private void initNew() {
        NumberOne = findViewById(R.id.constraintLayoutNumberOne);
        NumberTwo = findViewById(R.id.constraintLayoutNumberTwo);
        NumberThree = findViewById(R.id.constraintLayoutNumberThree);
        NumberFour = findViewById(R.id.constraintLayoutNumberFour);
        NumberFive = findViewById(R.id.constraintLayoutNumberFive);
        NumberSix = findViewById(R.id.constraintLayoutNumberSix);
        NumberSeven = findViewById(R.id.constraintLayoutNumberSeven);
        NumberEight = findViewById(R.id.constraintLayoutNumberEight);
        NumberNine = findViewById(R.id.constraintLayoutNumberNine);
        NumberZero = findViewById(R.id.constraintLayoutNumberZero);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_Ok = findViewById(R.id.tv_Ok);
        ll_blank = findViewById(R.id.ll_blank);
        // Links each layout key to a fixed index; the labels below then come from randomNum in
        // that same order.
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
            NumberBox[i].setText(String.valueOf(randomNum[i]));
            // With noInfo the labels are blanked, but each key still enters randomNum[i], so it
            // can only be found by its position and the spoken feedback.
            if (noInfo) {
                NumberBox[i].setText("");
            }
        }

        // Clears all gesture state, so the first touch starts with no target.
        clickcount = 0;
        viewOldTouchID = null;
        Log.d(TAG, "initNew viewOldTouchID set null 0");
        viewLastTouchID = null;
        iLastClickType = 0;
        preclicktime = 0;
        preclicktime1 = 0;

        input_key = (TableRow) findViewById(R.id.input_key);
    }

    private void initData() {

        // Used when the caller passes no limits; confirmOnClick then accepts a PinTools.KEYLEN of
        // 0, 4, 5, 6, 8 or 12.
        if (pinLimit == null) {
            pinLimit = new byte[6];
            pinLimit[0] = (byte) 0;
            pinLimit[1] = (byte) 4;
            pinLimit[2] = (byte) 5;
            pinLimit[3] = (byte) 6;
            pinLimit[4] = (byte) 8;
            pinLimit[5] = (byte) 12;
        }

        PedApi.PEDDisp_Api(amount);

        // Passes this activity as the keyboard, so any setKeyLen call made during getPwd decides
        // how many masked boxes are built next.
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);

        // The boxes start hidden; setKeyInputDisplay shows the first inputCount of them.
        keyBox = new ImageView[keyLen];
        for (int i = 0; i < keyLen; i++) {
            ImageView btn = new ImageView(this);
            int wd = DipToPixels(this, 30);
            int ht = DipToPixels(this, 30);
            TableRow.LayoutParams pram = new TableRow.LayoutParams(wd, ht);
            btn.setLayoutParams(pram);
            btn.setPadding(15, 0, 15, 0);
            btn.setVisibility(View.GONE);
            input_key.addView(btn);
        }

        // Copies every child of input_key into keyBox by index, so input_key must hold no children
        // other than the keyLen just added, or keyBox would overflow.
        for (int i = 0; i < input_key.getChildCount(); i++) {
            ImageView button = (ImageView) input_key.getChildAt(i);
            keyBox[i] = button;

        }
    }


    /**
     * Speaks feedback for a code: 1 to 12 give the digit count, 0 the blank-area hint, 13 too few
     * digits, 14 OK and 15 cancel. Any other code falls back to the blank-area text. It returns at
     * once when the language check failed, and it can be called from the worker threads.
     */
    private void speakHint(int ikey) {
        Log.d(TAG, String.format("speakHint:inputCount=%d, mLastSpeakID=%d", ikey, mLastSpeakID));

        if (!isSupport) {
            Log.d(TAG, "speakHint:isSupport is false");
            return;
        }
        //防止多次重复快速点击
        long curTime = System.currentTimeMillis();
        // Skips a repeat only when all three hold: the same code, less than 2000 ms since the last
        // speech, and the engine still talking. For example, code 3 sent twice 500 ms apart during
        // speech is spoken once.
        if ((Math.abs(curTime - mLastSpeakTime) < 2000)&&(mLastSpeakID == ikey)&&(textToSpeech.isSpeaking())) {
            Log.d(TAG, "speakHint:return");
            return;
        }
        mLastSpeakTime = curTime;
        mLastSpeakID = ikey;
        // QUEUE_FLUSH below cuts off any speech in progress, so the newest hint always wins.
        String text = "teclado más abajo";
        switch (ikey){
            case 1:
                text="un dígito tecleado";
                break;
            case 2:
                text="dos dígitos tecleados";
                break;
            case 3:
                text="tres dígitos tecleados";
                break;
            case 4:
                text="cuatro  dígitos tecleados";
                break;
            case 5:
                text="cinco dígitos tecleados";
                break;
            case 6:
                text="seis dígitos tecleados";
                break;
            case 7:
                text="siete dígitos tecleados";
                break;
            case 8:
                text="ocho dígitos tecleados";
                break;
            case 9:
                text="nueve dígitos tecleados";
                break;
            case 10:
                text="diez dígitos tecleados";
                break;
            case 11:
                text="once dígitos tecleados";
                break;
            case 12:
                text="doce dígitos tecleados";
                break;
            case 0:
                text="teclado más abajo";
                break;
            case 13:
            {
                text="faltan dígitos";
                break;
            }
            case 14:
            {
                text="OK";
                break;
            }
            case 15:
            {
                text="cancelar";
                break;
            }
        }
        //播放
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "");
    }

    /**
     * Clears the entry and tells the listener, which decides what happens after a cancel.
     */
    private void cancelBtnOnClick() {
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    /**
     * Removes only the last digit, and only when there is one; the display and listener are
     * updated even when nothing was removed.
     */
    private void backBtnOnClick() {
        if (KEYVALUE.length() > 0) {
            key = "clear";
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0,KEYVALUE.length()-1);
        }
        setKeyInputDisplay(keyBox,inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    /**
     * Submits only when PinTools.KEYLEN matches an entry of pinLimit; otherwise KEYVALUE and
     * inputCount stay as they are and nothing is sent.
     */
    private void confirmOnClick() {
        Log.d(TAG, "confirmOnClick into");
        key = "confirm";
        for (int i = 0; i < pinLimit.length; i++) {
            // For example, with the default limits a KEYLEN of 4 matches entry 1 and submits,
            // while 7 matches nothing.
            if (PinTools.KEYLEN == pinLimit[i]){
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }
    }

    /**
     * Adds the digit of the given key, updates the masked boxes and reports the new count. v must
     * be an AppCompatTextView, or the cast throws.
     */
    private void numBtnOnClick(View v) {
        Log.d(TAG, "numBtnOnClick into");
        if(v == null){
            Log.d(TAG, "numBtnOnClick view is null");
            return;
        }
        AppCompatTextView tvar=(AppCompatTextView)v;
        // Once keyLen digits are held, further presses change nothing, but the display and
        // listener are still refreshed below.
        if (inputCount < keyLen){
            key = tvar.getText().toString();

            int id = v.getId();
            // The trailing numbers are indexes into randomNum. For example, if randomNum[3] is 7,
            // the key constraintLayoutNumberFour appends "7".
            if (id == R.id.constraintLayoutNumberOne) {//0
                KEYVALUE += randomNum[0];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberTwo) {//1
                KEYVALUE += randomNum[1];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberThree) {//2
                KEYVALUE += randomNum[2];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberFour) {//3
                KEYVALUE += randomNum[3];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberFive) {//4
                KEYVALUE += randomNum[4];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberSix) {//5
                KEYVALUE += randomNum[5];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberSeven) {//6
                KEYVALUE += randomNum[6];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberEight) {//7
                KEYVALUE += randomNum[7];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberNine) {//8
                KEYVALUE += randomNum[8];
                inputCount++;
            } else if (id == R.id.constraintLayoutNumberZero) {//9
                KEYVALUE += randomNum[9];
                inputCount++;
            }
        }
        Log.d(TAG, "numBtnOnClick KEYVALUE length=" + KEYVALUE.length());

        // Called on every press, even when no digit was added, so the listener always hears the
        // current count.
        setKeyInputDisplay(keyBox,inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    // 输完密码后循环显示
    public void setKeyInputDisplay(ImageView[] Views, int end) {
        // Compares end with the count shown last time, inputedKey. When it grows, boxes inputedKey
        // to end-1 are shown with the mask image; when it shrinks, boxes end to inputedKey-1 are
        // hidden. For example, going from 4 to 2 hides boxes 2 and 3. end must not exceed
        // Views.length.
        if (end >= inputedKey) {
            // 比上次多
            for (int i = inputedKey; i < end; i++) {// 就增加
                Views[i].setVisibility(View.VISIBLE);
                int rd_id = R.drawable.blind_pin;
                Views[i].setImageResource(rd_id);
            }
        } else {
            // 比上次少
            for (int i = 0; i < inputedKey; i++) {
                // Boxes below the new count stay visible as they are.
                if (i < end) {// 保持原来的状态

                } else {
                    Views[i].setVisibility(View.GONE);
                }
            }
        }
        // Remembers the shown count, so the next call only touches the boxes that differ.
        inputedKey = end;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Recognises gestures without any click listeners: a drag or slow single tap selects and
     * announces a target, and a double or triple tap then acts on the selected target.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        Log.d(TAG,String.format("onTouchEvent:action=%d",action));
        switch (action){
            case MotionEvent.ACTION_MOVE:
            {
                blDown = true;
                Log.d(TAG1,String.format("onTouchEvent ACTION_MOVE blDown=true"));
                // Adds the full offset from the down point on every move event, so the total grows
                // quickly. For example, three events each 15 px away give 15, 30 and 45, and the
                // third passes iMoveLength.
                moveX += Math.abs(event.getRawX() - DownX);
                moveY += Math.abs(event.getRawY() - DownY);
                // A real drag cancels any tap count and checks the key now under the finger.
                if(moveX>iMoveLength||moveY>iMoveLength){
                    clickcount=0;
                    Log.d(TAG1,String.format("onTouchEvent ACTION_MOVE:moveX=%f, moveY=%f",moveX,moveY));
                    onEventTouchMove(event);
                }

                break;
            }
            case MotionEvent.ACTION_DOWN:
            {
                // A new down clears the tap count and the announced target before this press is
                // sorted.
                clickcount=0;
                viewOldTouchID = null;
                Log.d(TAG,"onTouchEvent viewOldTouchID set null 1");
                downTime = System.currentTimeMillis();
                DownX = event.getX();
                DownY = event.getY();
                blDown = true;
                blBlank = false;
                lStartTime = System.currentTimeMillis();
                Log.d(TAG,"onTouchEvent ACTION_DOWN blDown=ture");
                // The zero checks set the previous down values on the very first touch, so it
                // measures as 0 ms and 0 px from itself.
                if(DownXold==0){
                    DownXold = DownX;
                }
                if(DownYold==0){
                    DownYold = DownY;
                }
                if(downTimeold==0){
                    downTimeold = downTime;
                }
                // Time since the previous down; under iDoubleClickTime it can count as a repeated
                // tap.
                moveTime = System.currentTimeMillis()-downTimeold;
                Log.d(TAG,String.format("onTouchEvent ACTION_DOWN:moveTime=%d",moveTime));

                // Distance from the previous down point; a fast second tap far away is treated as
                // a new press, not a double tap.
                moveX += Math.abs(event.getRawX() - DownXold);
                moveY += Math.abs(event.getRawY() - DownYold);
                Log.d(TAG,String.format("onTouchEvent ACTION_DOWN:moveX=%f, moveY=%f",moveX,moveY));
                Log.d(TAG,String.format("onTouchEvent ACTION_DOWN iLastClickType=%d",iLastClickType));

                //滑动过程判定为非双击
                if(moveTime<iDoubleClickTime&&(moveX<iMoveLength&&moveY<iMoveLength)){
                    moveX = 0;
                    moveY = 0;
                    //双击，只有连续双击才有效
                    long curtime = System.currentTimeMillis();
                    Log.d(TAG,String.format("onTouchEvent ACTION_DOWN:curtime=%d, preclicktime=%d, preclicktime1=%d",curtime,preclicktime,preclicktime1));
                    // Triple tap: the previous down was under 270 ms ago and the one before under
                    // 540 ms. Double tap: only the previous down was under 270 ms ago. Both count
                    // as a double tap below.
                    if(curtime-preclicktime < iDoubleClickTime && curtime - preclicktime1 < 2*iDoubleClickTime){
                        clickcount=3;
                        Log.d(TAG,String.format("onTouchEvent:three click"));
                    }else if(curtime-preclicktime < iDoubleClickTime){
                        clickcount=2;
                        Log.d(TAG,String.format("onTouchEvent ACTION_DOWN:double click"));
                    }else{
                        Log.d(TAG,String.format("onTouchEvent ACTION_DOWN:single click"));
                        // A single tap selects and announces the target under the finger, just
                        // like a drag.
                        onEventTouchMove(event);
                    }
                    // A double tap performs the action selected earlier, then the target is
                    // cleared whatever happened.
                    if(clickcount>=2)
                    {
                        Log.d(TAG,String.format("onTouchEvent ACTION_DOWN double iLastClickType=%d",iLastClickType));
                        if(iLastClickType==iKeyType_cancle){
                            iLastClickType = 0;
                            viewLastTouchID = null;
                            speakHint(15);
                            // Delay_Api sits between starting the spoken word and running the
                            // action, and it blocks the UI thread.
                            SystemApi.Delay_Api(500);
                            cancelBtnOnClick();
                        }else if(iLastClickType==iKeyType_ok){
                            iLastClickType = 0;
                            viewLastTouchID = null;
                            // The spoken word depends on whether inputCount reaches
                            // ByteUtils.getMin(pinLimit), but confirmOnClick makes its own
                            // pinLimit check.
                            if(inputCount>=ByteUtils.getMin(pinLimit))
                            {
                                speakHint(14);
                            }else {
                                speakHint(13);
                            }
                            SystemApi.Delay_Api(500);
                            confirmOnClick();
                        }else if(iLastClickType==iKeyType_num){
                            Log.d(TAG3,String.format("onTouchEvent ACTION_DOWN Beef_Api 3"));
                            SystemApi.Beef_Api(3, 100);
                            // Adds the digit of the selected key, then speaks the new count.
                            numBtnOnClick(viewLastTouchID);
                            iLastClickType = 0;
                            viewLastTouchID = null;
                            speakHint(inputCount);
                        }else{
                            // With no target, a double tap inside the blank area repeats the hint.
                            if(isTouchPointInView(ll_blank, (int) event.getRawX(), (int) event.getRawY()))
                            {
                                Log.d(TAG,String.format("onTouchEvent ACTION_DOWN speakHint0"));
                                speakHint(0);
                            }
                        }
                        iLastClickType = 0;
                        viewLastTouchID = null;
                    }
                    viewOldTouchID = null;
                    Log.d(TAG,"onTouchEvent ACTION_DOWN viewOldTouchID set null 2");
                }else{
                    Log.d(TAG1,"onTouchEvent ACTION_DOWN viewOldTouchID set null 3");
                    // A slow or distant press is a fresh selection: the key under it is checked
                    // and movement is reset.
                    onEventTouchMove(event);
                    moveX =0 ;
                    moveY = 0;
                    viewOldTouchID = null;
                }
                // Saves this down as the previous one for the next timing and distance checks.
                downTimeold = downTime;
                DownXold = DownX;
                DownYold = DownY;
                // Moves the last tap time back one place, so a triple tap can be spotted.
                preclicktime1 = preclicktime;
                preclicktime = System.currentTimeMillis();
                break;
            }
            default:
            {
                // Every other action only ends the pressed state; no key is acted on.
                blDown = false;
                Log.d(TAG,"onTouchEvent default blDown=false");
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                blDown = false;
                blBlank = false;
                Log.d(TAG,"onTouchEvent ACTION_UP blDown=false");
                break;
            }
        }
        // The result of the superclass decides whether the event counts as consumed.
        return super.onTouchEvent(event);
    }

    /**
     * Hit-tests the raw screen point against the digit keys, then the blank area, then cancel and
     * OK. A digit starts a timed selection thread, the blank area starts a repeating hint thread,
     * and cancel or OK is selected at once with speech.
     */
    private void onEventTouchMove(MotionEvent event){
        int iRawX = (int) event.getRawX();
        int iRawY = (int) event.getRawY();
        Log.d(TAG,String.format("onTouchEvent :X=%f, Y=%f",event.getX(),event.getY()));
        AppCompatTextView viewID = null;
        for(int i = 0;i<10;i++)
        {
            // blnum keeps the result of the last box tested, so it ends false when no digit is
            // hit.
            blnum = isTouchPointInView(NumberBox[i], iRawX, iRawY);
            if(blnum)
            {
                viewID = NumberBox[i];
                Log.d(TAG3,String.format("eventTouchMove tv_num:i=%d",i));
                break;
            }
        }
        Log.d(TAG,"eventTouchMove  viewID="+viewID);

        Log.d(TAG,"eventTouchMove viewOldTouchID="+viewOldTouchID);
        Log.d(TAG,"eventTouchMove blThreadEventTouchMove="+blThreadEventTouchMove);
        blSpeak0 = false;
        blBlank = false;
        if(viewID==null){
            Log.d(TAG3,"not null");
        }

        // A new digit watcher starts only when no other watcher is running.
        if(blnum && viewID != null &&!blThreadEventTouchMove)
        {
            // Staying on the already selected key starts nothing.
            if(viewOldTouchID==viewID)
            {
                Log.d(TAG,"eventTouchMove viewID is viewOldTouchID");
                return;
            }

            Log.d(TAG3,String.format("isClick"));
            final AppCompatTextView finalViewID = viewID;
            blThreadEventTouchMove = true;
            // Polls every 50 ms; it ends when blnum turns false, when a selection is made, or
            // after 370 ms from the down if no selection is possible.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    blThreadEventTouchMove = true;
                    while (blnum)
                    {
                        final long lmyTime = System.currentTimeMillis() - downTime;
                        Log.d(TAG,"eventTouchMove lmyTime="+lmyTime);
                        Log.d(TAG,"eventTouchMove clickcount="+clickcount);
                        Log.d(TAG1,"eventTouchMove  viewID="+finalViewID);
                        final long lEndTime = System.currentTimeMillis() - lStartTime;
                        Log.d(TAG,"eventTouchMove lEndTime="+lEndTime);
                        // Selects a digit once the finger has been down more than 270 ms with no
                        // tap count. A watcher started at 100 ms selects near 300 ms; one started
                        // at 400 ms selects on its first pass, since this check comes before the
                        // time limit.
                        if (lmyTime > iDoubleClickTime) {
                            if(clickcount==0){
                                Log.d(TAG,"eventTouchMove tv_num 3 true");
                                if (textToSpeech.isSpeaking()) {
                                    textToSpeech.stop();
                                }
                                Log.d(TAG3,String.format("eventTouchMove Beef_Api 4"));
                                SystemApi.Beef_Api(4,100);
                                viewOldTouchID = finalViewID;
                                viewLastTouchID = finalViewID;
                                iLastClickType = iKeyType_num;
                                blThreadEventTouchMove = false;
                                break;
                            }

                        }
                        // 370 ms after the down the watcher gives up; this matters only when
                        // clickcount is non-zero.
                        if(lEndTime>iDoubleClickTime+100){
                            blThreadEventTouchMove = false;
                            break;
                        }
                        SystemApi.Delay_Api(50);
                    }
                    blThreadEventTouchMove = false;
                }

            }).start();


        }else{
            Log.d(TAG,"eventTouchMove tv_num false");
            // The blank area clears any digit selection and starts the hint thread.
            boolean blNewBlank = isTouchPointInView(ll_blank, iRawX, iRawY);
            if(blNewBlank) {
                blnum = false;
                blBlank = true;
                viewOldTouchID = null;
                Log.d(TAG,"eventTouchMove viewOldTouchID set null 4");
                blSpeak0 = true;
                Log.d(TAG1,"eventTouchMove blank Thread clickcount="+clickcount);
                // Polls every 100 ms until a double tap. It speaks the hint once at least 135 ms
                // have passed since the down, then keeps speaking only while blBlank stays true,
                // which lasts until the next up, down or hit test. speakHint's own check holds
                // back repeats while speech is playing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean b0 = false;
                        while (clickcount<2) {
                            Log.d(TAG,"eventTouchMove blank Thread blSpeak0="+blSpeak0);
                            final long lEndTime = System.currentTimeMillis() - lStartTime;
                            Log.d(TAG,"eventTouchMove blank lEndTime="+lEndTime);
                            if(blBlank||!b0){
                                if(!blnum){
                                    // iDoubleClickTime/2 is integer division: 270/2 = 135 ms.
                                    if( lEndTime > iDoubleClickTime/2){
                                        iLastClickType = 0;
                                        viewLastTouchID = null;
                                        Log.d(TAG,"eventTouchMove blank Thread speakHint0");
                                        speakHint(0);
                                        b0 = true;
                                    }
                                }else{
                                    break;
                                }
                            }else {
                                break;
                            }
                            SystemApi.Delay_Api(100);
                        }
                    }
                }
                ).start();
            }else
            {
                // Cancel and OK are selected and spoken at once, but only when they are not
                // already selected; the return stops the OK check from running after a cancel hit.
                if(isTouchPointInView(tv_cancel, iRawX, iRawY)){
                    if (viewOldTouchID != tv_cancel) {
                        blnum = false;
                        viewOldTouchID = tv_cancel;
                        viewLastTouchID = tv_cancel;
                        iLastClickType = iKeyType_cancle;
                        speakHint(15);
                        return;
                    }
                }
                if(isTouchPointInView(tv_Ok, iRawX, iRawY)){
                    if (viewOldTouchID != tv_Ok) {
                        blnum = false;
                        viewOldTouchID = tv_Ok;
                        viewLastTouchID = tv_Ok;
                        iLastClickType = iKeyType_ok;
                        speakHint(14);
                    }
                }
            }
        }
    }


    /**
     * 返回true ：触摸点在View区域内
     * @param targetView 为传入的View
     * @param x     为拦截的触摸点x坐标
     * @param y     为拦截的触摸点y坐标
     * @return
     */
    private boolean isTouchPointInView(View targetView, int x, int y) {
        // Tests a raw screen point against the view's on-screen rectangle, built from
        // getLocationOnScreen and its measured size. Edges count as inside: a view at left 100 and
        // 50 px wide contains x from 100 to 150. A null view always gives false.
        if(targetView==null)
        {
            Log.d(TAG,"isTouchPointInView targetView null");
            return false;
        }
        int[] location = new int[2];
        //获取在当前窗口内的绝对坐标，也可以通过getRawX,getRawY获得。
        targetView.getLocationOnScreen(location);
        int left = location[0];//最小的X轴坐标的点
        int top = location[1];//最小的Y轴坐标的点
        int right = left + targetView.getMeasuredWidth();//最大的X轴坐标
        int bottom = top + targetView.getMeasuredHeight();//最大的Y轴坐标

        Log.d(TAG4, "" + left + right + top + bottom);

        return y >= top && y <= bottom && x >= left
                && x <= right;
    }


    /**
     * Submits through PedApi.PedSubmit with this activity.
     */
    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void onInit(int status) {
        // Runs when the engine is ready and sets isSupport again from the real language check,
        // since the check in onCreate may run before the engine is up.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(new Locale("es"));
            isSupport = !(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED);
            Log.d(TAG, "init success");
        } else {
            isSupport = false;
            Log.d(TAG, "init fail");
        }
    }


    /**
     * Sends KEYVALUE as it is, with no pinLimit check and without clearing it, unlike
     * confirmOnClick.
     */
    @Override
    public void enter() {
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    /**
     * keyBox is sized once in initData, so after that a value larger than keyBox.length would let
     * setKeyInputDisplay index past its end.
     */
    @Override
    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    @Override
    public void setDispMsg(String dispMsg) {
        this.dispMsg = dispMsg;
    }

    @Override
    public void setDispAmount(boolean isUseAmount) {
    }

    @Override
    public void setDispPwdBox(boolean isUsePwdbox) {
    }
    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Must be set before any key action, because every action calls this listener without a null
     * check.
     */
    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener onKeyBoardClickListener) {
        this.keyBoardClickListener = onKeyBoardClickListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown keyCode="+keyCode);

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clearing isSupport makes any speakHint call from a worker thread still running return before
     * it can use the shut-down engine.
     */
    @Override
    protected void onDestroy() {
        finish();
        textToSpeech.stop();
        textToSpeech.shutdown();
        isSupport = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Records a status code in PinTools before the default back handling runs.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    /**
     * Hands this activity to PedApi.PedSubmit.
     */
    public void submitPin() {
        PedApi.PedSubmit(this);
    }

}
