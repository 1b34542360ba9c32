/*
 * Runs a PIN pad for entry by touch and speech. Ten digit positions show a shuffled digit set.
 * Sliding a finger onto a key arms it with a beep or a spoken name, and a double tap close to the
 * previous tap, within 270 ms, commits the armed key. onTouchEvent sorts each DOWN, MOVE and UP;
 * onEventTouchMove decides which key to arm and whether a row rule bans it; speakHint voices
 * counts and warnings through TextToSpeech. The armed state lives in fields (iLastClickType,
 * viewLastTouchID, viewOldTouchID, isChooseBan, clickcount) that the UI thread and short-lived
 * worker threads all read and write. Entered digits build KEYVALUE from the shuffled values and go
 * to the OnKeyBoardClickListener; onCreate reads the intent and board bundles before initNew and
 * initData build the keys.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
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

/**
 * The activity serves as its own IKeyBoard for the inherited getPwd flow and as its own
 * TextToSpeech init listener. onClick is empty because every key action comes through
 * onTouchEvent.
 */
public class BlindPinTwoActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard, TextToSpeech.OnInitListener {
    /**
     * Time of the latest ACTION_DOWN. The next DOWN counts as the second tap of a double tap when
     * it comes less than iDoubleClickTime ms later.
     */
    private long preclicktime;
    private long preclicktime1;
    /**
     * DownX/DownY hold the current DOWN's view-relative coordinates. The old pair holds the
     * previous DOWN's; it starts at zero, so the first DOWN copies itself in and measures no
     * distance.
     */
    private float DownX;
    private float DownY;
    private float DownXold;
    private float DownYold = 0.0F;
    /**
     * Start point of the three-finger slide. It is taken in the single-pointer DOWN branch,
     * because the first finger's ACTION_DOWN arrives with only one pointer.
     */
    private float TriDownX;
    private float TriDownY = 0.0F;
    private float TriMoveX;
    private float TriMoveY = 0.0F;
    /**
     * downTime is the clock time of the latest DOWN. moveTime is reset to 0 on every DOWN, so the
     * time half of the tap-distance test always passes.
     */
    private long downTime;
    private long downTimeold = 0L;//上一次down时间
    private long moveTime;
    /**
     * Accumulated finger travel. MOVE events add to it and only a DOWN resets it, so a DOWN also
     * sees whatever the last gesture's moves left behind.
     */
    private float moveX, moveY;
    /**
     * Clock time of the latest onEventTouchMove call. Blank-area threads disarm the armed key once
     * more than iDoubleClickTime / 2, that is 135 ms, has passed since then.
     */
    private long lStartTime = 0;//设置开始时间
    /**
     * Travel in pixels on either axis beyond which a MOVE is handled as a slide by
     * onEventTouchMove rather than as a finger held still.
     */
    private int iMoveLength = 25;
    private int iDoubleClickTime = 270;//双击事件检测时间，270=0.27秒
    private final static String TAG = "BlindPinActivity";
    private boolean isOnline;
    /**
     * Allowed PIN lengths. confirmOnClick accepts only when PinTools.KEYLEN equals one of them,
     * and initData puts in a default list when the bundle has none.
     */
    private byte[] pinLimit;
    private int wkindex;
    private String CardNo,MerchantName;//卡号
    private int pinAlgMode;
    private String amount,pin = "";  // 金额
    /**
     * getInt without a default in onCreate gives 0 when the bundle lacks "timeout", replacing this
     * 60.
     */
    private int timeOut = 60;  // 超时时间
    private String dispMsg = "";  // 提示信息
    private TextToSpeech textToSpeech; //TTS对象
    /**
     * Armed by each DOWN when needTri is set and cleared after one toggle, so a single
     * three-finger slide flips number visibility at most once.
     */
    private boolean isFirstTri = false;//是否为第一次滑动
    private boolean isMiddleBlank = false;
    /**
     * Once set during a gesture, further keys reached by sliding are disarmed instead of armed.
     * setisChooseBan only ever sets it, and ACTION_UP is the only place it is cleared.
     */
    private boolean isChooseBan = false;//跳转点击事件
    /**
     * Both flags are read from the board bundle in onCreate as the negation of the stored values,
     * so they default to true. topBan enables the row rules in onEventTouchMove, and
     * horizontalMoveBan decides whether entering ll_blank2 bans further keys.
     */
    private boolean topBan = true;//跳转点击事件标志位
    private boolean horizontalMoveBan = true;//跳转点击事件标志位
    /**
     * True only when both bans hold. It then makes an armed Cancel or OK ban later keys in the
     * gesture, and makes ACTION_UP disarm a key other than the one the gesture started on.
     */
    private boolean OneButtonOnly = true;
    /**
     * Static, so the speech repeat check spans every instance of this activity, not just the
     * current one.
     */
    private static long mLastSpeakTime;//记录上次语音播报的时间
    private static long mLastSpeakID = -1;//记录上次语音播报的msgID
    /**
     * downTouchID is the key the gesture started on, or the key last armed during it.
     * viewOldTouchID is the key armed in the current slide and is used to ignore repeats.
     * viewLastTouchID is the key a double tap will commit.
     */
    private View downTouchID;//记录down时的view
    private View viewOldTouchID;//最初点到的view，用于排除误触效果
    private View viewLastTouchID;//最初点到的可双击的控件生效后清空的备份
    /**
     * Kind of the armed key, matched against the three codes below. 0 means nothing is armed, and
     * a double tap then only repeats a blank-area hint.
     */
    private int iLastClickType = 0;//1.数字2.取消3.确认
    private int iKeyType_num = 1;//1.数字
    private int iKeyType_cancle = 2;//2.取消
    private int iKeyType_ok = 3;//3.确认
    private int iKeyType_blank = 4;
    /**
     * Any value other than 1 selects the Spanish phrases and locale. That includes the -1 default
     * and the 0 that getInt returns when the bundle lacks the key.
     */
    private int BroadcastLanguage_Flag = -1;//选择键盘播报语言 1=english，其他=spanish
    /**
     * Set to 2 by a DOWN that completes a double tap, and reset to 0 by the next DOWN or by a
     * slide. Worker threads read it to skip blank hints and to hold off arming while a double tap
     * is pending.
     */
    private int clickcount; // 点击次数
    private int ioldclickID; // 点击上次控件
    private String key = "";
    /**
     * Number of digits in KEYVALUE, kept in step with it. numBtnOnClick caps it at keyLen, and it
     * drives both the spoken count and the box display.
     */
    private int inputCount = 0;
    /**
     * The digit cap, and also the number of boxes initData creates. Calling setKeyLen after
     * initData changes the cap but not the length of keyBox.
     */
    public int keyLen = 12;
    /**
     * Entered PIN digits, stored as the values shown on the keys rather than their positions. It
     * is cleared after a cancel and after an accepted confirm.
     */
    private String KEYVALUE = "";
    /**
     * Whether speech can be used. speakHint returns at once while it is false, and onInit
     * recomputes it after onCreate's first setting.
     */
    private boolean isSupport = false;//是否支持语音播报
    /**
     * True from a DOWN or MOVE until an UP or any other action. The blank-area speech loops in
     * onEventTouchMove run only while it holds.
     */
    private boolean blDown = false;
    /**
     * Keeps a blank-area speech loop running. Each onEventTouchMove call clears it first, so a
     * loop stops as soon as the finger's next move is handled.
     */
    private boolean blSpeak0 = false;
    /**
     * volatile because the arming thread clears it. While it is true, onEventTouchMove starts no
     * second arming thread for a number key.
     */
    private volatile boolean blThreadEventTouchMove = false;
    /**
     * randomNum[i] is the digit for position i of NumberBox. It is used both for the label and for
     * the value appended to KEYVALUE.
     */
    private int[] randomNum = new int[10];
    /**
     * When true, the keys show no digits. needTri lets a three-finger downward slide flip it.
     */
    private boolean noInfo = false;
    private boolean needTri = false;
    //点击事件
    OnKeyBoardClickListener keyBoardClickListener;

    private LinearLayout ll_blank, ll_blank2, ll_blankRight;
    private TableRow input_key;
    private TableLayout layout_inputkey;
    /**
     * One hidden ImageView per allowed digit, shown in order as digits are entered; inputedKey is
     * how many are shown now.
     */
    public ImageView[] keyBox;
    int inputedKey = 0;

    AppCompatTextView NumberOne;
    AppCompatTextView NumberTwo;
    AppCompatTextView NumberThree;
    AppCompatTextView NumberFour;
    AppCompatTextView NumberFive;
    AppCompatTextView NumberSix;
    AppCompatTextView NumberSeven;
    AppCompatTextView NumberEight;
    AppCompatTextView NumberNine;
    AppCompatTextView NumberZero;
    /**
     * Position i of this array matches index i of randomNum. Positions 0–4 form row 0 and 5–9 form
     * row 1, matching viewID = i / 5 in onEventTouchMove.
     */
    AppCompatTextView[] NumberBox = new AppCompatTextView[10];//声明记录数字的数组
    AppCompatImageView iv_cancel;
    AppCompatImageView iv_Ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onInit arrives later, sets the language again and sets isSupport from the init status and
        // that result, so the setLanguage check below only holds until then.
        textToSpeech = new TextToSpeech(this, this);//语音播报对象初始化
        // Makes the status bar transparent and lets content draw behind it on API 21 and up; on
        // API 20 the status bar is made translucent instead.
        if (Build.VERSION.SDK_INT > 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //设置状态栏颜色透明
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int uiflags = getWindow().getDecorView().getSystemUiVisibility();
                uiflags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(uiflags);
                getWindow().setStatusBarColor(Color.TRANSPARENT);

            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        iLastClickType = 0;
        // 根据你的布局内容组织
        setContentView(R.layout.activity_pin_blind2);
        // Puts this activity in PinTools' static field so code there can reach it while the PIN is
        // being entered.
        PinTools.pinBaseActivity = this;
        // Sets the visibility flags outright rather than OR-ing them in, so after this call only
        // layout-fullscreen and the light status bar remain.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Intent intent = getIntent();
        if (intent != null) {
            // All PIN parameters come from the "PIN" bundle. Without it the fields keep their
            // declared defaults, and pinLimit stays null until initData fills it.
            Bundle bundle = intent.getBundleExtra("PIN");
            if (bundle != null) {
                isOnline = bundle.getBoolean("isOnline", true);
                pinLimit = bundle.getByteArray("pinLimit");
                wkindex = bundle.getInt("WKINDEX", 0);
                CardNo = bundle.getString("pan");
                pinAlgMode = bundle.getInt("pinAlgMode", 0);
                amount = bundle.getString("amount");
                timeOut = bundle.getInt("timeout"); // 超时时间
                dispMsg = bundle.getString("promptString"); // 提示信息

            }
        }

        // Display options are used once: they are read here and then cleared in PinTools, so a
        // later screen starts without them.
        Bundle bun = PinTools.getPinBoardMsg();
        if (null != bun) {
            MerchantName = bun.getString("title", "");//商户名称
            // A title that is empty or only blank falls back to "textLine1".
            if (MerchantName.trim().length() == 0) {
                MerchantName = bun.getString("textLine1", "");
            }
            noInfo = bun.getBoolean("noNumberShow", false);//是否隐藏数字
            needTri = bun.getBoolean("needTri", false);//是否需要滑动切换显示与隐藏
            Log.d(TAG, "noNumberShow " + noInfo);
            topBan = !bun.getBoolean("topBan", false);//上方是否禁用。默认为禁用
            horizontalMoveBan = !bun.getBoolean("horizontalMoveBan", false);//第5个键move屏蔽
            OneButtonOnly = topBan&&horizontalMoveBan;//是否为仅单触档
            BroadcastLanguage_Flag = bun.getInt("BroadcastLanguage_Flag");//播报语言切换标识
        }
        PinTools.setPinBoardMsg(null);//销毁bun

        // Called before onInit has reported, so the result may come from an engine that is not
        // ready yet; onInit repeats this step.
        int result = textToSpeech.setLanguage(BroadcastLanguage_Flag == 1 ? Locale.ENGLISH : new Locale("es"));
        if (result == TextToSpeech.LANG_MISSING_DATA
                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e(TAG, "语言数据丢失或不支持该语言");
            isSupport = false;
        } else {
            isSupport = true;
            Log.e(TAG, "TTS OK");
        }
        //改变说话的音调(1的话为正常音调，大于一的话声音尖锐，小于一的话听上去就是比较的沉闷的声音)
        textToSpeech.setPitch(1.0f);
        //说话时的速度，1.0为正常语速，低于一的话语速较慢，否则语速较快
        textToSpeech.setSpeechRate(1.5f);

        // initNew must run before initData, because initData adds boxes to input_key and works on
        // the number views that initNew looks up.
        initNew();
        // 初始化数据
        initData();
    }

    /**
     * Looks up the key views and fills NumberBox in position order. It then labels the keys with
     * the shuffled digits, or blanks when noInfo is set, and resets the tap-tracking state.
     */
    private void initNew() {
        NumberOne = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberOne);
        NumberTwo = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberTwo);
        NumberThree = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberThree);
        NumberFour = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberFour);
        NumberFive = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberFive);
        NumberSix = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberSix);
        NumberSeven = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberSeven);
        NumberEight = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberEight);
        NumberNine = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberNine);
        NumberZero = (AppCompatTextView) findViewById(R.id.constraintLayoutNumberZero);
        iv_cancel = (AppCompatImageView) findViewById(R.id.iv_cancel);
        iv_Ok = (AppCompatImageView) findViewById(R.id.iv_ok);
        ll_blank = (LinearLayout) findViewById(R.id.ll_blank);
        ll_blank2 = (LinearLayout) findViewById(R.id.ll_blank2);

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
        //随机键盘数字
        randomNum = getRandomNum();
        for (int i = 0; i < 10; i++) {
            if (noInfo) {
                NumberBox[i].setText("");
            } else {
                NumberBox[i].setText(String.valueOf(randomNum[i]));
            }
        }

        // Resets double-tap tracking so the first touch cannot complete a double tap against
        // earlier state.
        clickcount = 0;
        ioldclickID = -1;
        viewOldTouchID = null;
        viewLastTouchID = null;
        iLastClickType = 0;
        preclicktime = 0;
        preclicktime1 = 0;

        input_key = (TableRow) findViewById(R.id.input_key);
    }

    /**
     * Fills in default PIN lengths, sends the amount to the PED display and starts the inherited
     * PIN flow with this activity as keyboard. It then builds the hidden digit boxes and, on a
     * worker thread, sets touch delegates for the number keys.
     */
    private void initData() {

        //如果传进来的pin模式限制为null，则默认支持，0,4,5,6,8,12
        if (pinLimit == null) {
            // Default allowed lengths when the caller passes none.
            pinLimit = new byte[]{0, 4, 5, 6, 8, 12};
        }

        //显示金额
        PedApi.PEDDisp_Api(amount);

        //获取密码
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);

        // keyBox gets exactly keyLen slots, so the copy loop below relies on input_key having no
        // children before these boxes are added.
        keyBox = new ImageView[keyLen];

        for (int i = 0; i < keyLen; i++) {
            ImageView iv = new ImageView(this);
            int rtWidth = DipToPixels(this, 25);
            int rtHeight = DipToPixels(this, 25);
            TableRow.LayoutParams Params = new TableRow.LayoutParams(rtWidth, rtHeight);
            iv.setLayoutParams(Params);
            // Boxes start GONE; setKeyInputDisplay reveals one for each entered digit.
            iv.setPadding(15, 0, 15, 0);
            iv.setVisibility(View.GONE);
            input_key.addView(iv);
        }

        for (int i = 0; i < input_key.getChildCount(); i++) {
            keyBox[i] = (ImageView) input_key.getChildAt(i);
        }

        // Passed as expendSize to each call below. The worker thread first pauses 200 ms so the
        // keys have been laid out and getHitRect returns their real bounds.
        final int iExpendNum = 200;
        //扩展数字按钮的点击范围
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt during this pause ends the worker thread with a
                    // RuntimeException, and then no delegate is set.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                expendTouchArea(NumberOne, iExpendNum);
                expendTouchArea(NumberTwo, iExpendNum);
                expendTouchArea(NumberThree, iExpendNum);

                expendTouchArea(NumberFour, iExpendNum);
                expendTouchArea(NumberFive, iExpendNum);
                expendTouchArea(NumberSix, iExpendNum);

                expendTouchArea(NumberSeven, iExpendNum);
                expendTouchArea(NumberEight, iExpendNum);
                expendTouchArea(NumberNine, iExpendNum);

                expendTouchArea(NumberZero, iExpendNum);

            }
        }).start();

    }

    /**
     * Speaks hint hintId. Values 1–12 are digit counts, 13 is too few digits, 14 OK, 15 cancel, 16
     * over the boundary, 17 hide and 18 show; any other value (0 in practice) says the keyboard is
     * below. English is used when BroadcastLanguage_Flag is 1, Spanish otherwise.
     */
    private void speakHint(int hintId) {
        Log.d(TAG, String.format("speakHint:inputCount=%d, mLastSpeakID=%d", hintId, mLastSpeakID));
        if (!isSupport) {
            Log.d(TAG, "speakHint:isSupport is false");
            return;
        }

        long curtime = System.currentTimeMillis();
        long timeout = 2000;
        // Drops a repeat of the same id within 2000 ms while the engine is still speaking.
        // Example: a loop calling speakHint(16) every 100 ms gets one utterance, and a new one
        // only after that ends or 2 s have passed since the last accepted call.
        if (Math.abs(curtime - mLastSpeakTime) < timeout) { //误差在2秒内
            if (mLastSpeakID == hintId && textToSpeech.isSpeaking()) {
                Log.d(TAG, "speakHint:return");
                return;
            }
        }

        // Recorded only for requests that will be spoken, so suppressed calls do not extend the
        // window.
        mLastSpeakTime = curtime;
        mLastSpeakID = hintId;

        String content = "show";
        if (BroadcastLanguage_Flag == 1) {
            switch (hintId) {//键盘点击数
                case 1:
                    content = "one digit entered";
                    break;
                case 2:
                    content = "two digits entered";
                    break;
                case 3:
                    content = "three digits entered";
                    break;
                case 4:
                    content = "four digits entered";
                    break;
                case 5:
                    content = "five digits entered";
                    break;
                case 6:
                    content = "six digits entered";
                    break;
                case 7:
                    content = "seven digits entered";
                    break;
                case 8:
                    content = "eight digits entered";
                    break;
                case 9:
                    content = "nine digits entered";
                    break;
                case 10:
                    content = "ten digits entered";
                    break;
                case 11:
                    content = "eleven digits entered";
                    break;
                case 12:
                    content = "twelve digits entered";
                    break;
                case 13:
                    content = "missing digits";
                    break;
                case 14:
                    content = "OK";
                    break;
                case 15:
                    content = "Cancel";
                    break;
                case 16:
                    content = "over button boundary";
                    break;
                case 17:
                    content = "hide";
                    break;
                case 18:
                    content = "show";
                    break;
                default:
                    content = "Keyboard is below";
                    break;
            }
        } else {
            switch (hintId) {//键盘点击数
                case 1:
                    content = "un dígito tecleado";
                    break;
                case 2:
                    content = "dos dígitos tecleados";
                    break;
                case 3:
                    content = "tres dígitos tecleados";
                    break;
                case 4:
                    content = "cuatro  dígitos tecleados";
                    break;
                case 5:
                    content = "cinco dígitos tecleados";
                    break;
                case 6:
                    content = "seis dígitos tecleados";
                    break;
                case 7:
                    content = "siete dígitos tecleados";
                    break;
                case 8:
                    content = "ocho dígitos tecleados";
                    break;
                case 9:
                    content = "nueve dígitos tecleados";
                    break;
                case 10:
                    content = "diez dígitos tecleados";
                    break;
                case 11:
                    content = "once dígitos tecleados";
                    break;
                case 12:
                    content = "doce dígitos tecleados";
                    break;
                case 13:
                    content = "faltan dígitos";
                    break;
                case 14:
                    content = "OK";
                    break;
                case 15:
                    content = "cancelar";
                    break;
                case 16:
                    content = "demasiado,  vuelva";
                    break;
                case 17:
                    content = "hide";
                    break;
                case 18:
                    content = "show";
                    break;
                default:
                    content = "teclado más abajo";
                    break;
            }
        }
        Log.d(TAG + 1, "wait");
        // QUEUE_FLUSH drops any current or queued speech, so the newest hint always replaces the
        // one before it.
        textToSpeech.speak(content, TextToSpeech.QUEUE_FLUSH, null, "");//null要填上
    }

    // 取消事件
    private void cancelBtnOnClick() {
        // Clears the entry state before notifying the listener, which must already have been set
        // through setOnKeyBoardListener.
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    //退格重输事件
    private void backBtnOnClick() {
        // Removes the last digit only when there is one. The display and the listener are
        // refreshed either way.
        if (KEYVALUE.length() > 0) {
            key = "clear";
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);//退格
        }
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);

    }

    //确认事件
    private void confirmOnClick() {
        Log.d(TAG, "confirmOnClick into");
        key = "confirm";
        // Accepts only when PinTools.KEYLEN, not inputCount, matches an allowed length. With the
        // default list, 4 or 12 passes, while 7 does nothing and leaves KEYVALUE intact so entry
        // can go on.
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == pinLimit[i]) {//密码规则
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                return;
            }
        }
    }

    //数字输入
    private void numBtnOnClick(View v) {
        Log.d(TAG, "numBtnOnClick into");
        // A null view returns before the display and the listener are updated. This happens when a
        // double tap finds no armed key view.
        if (null == v) {
            Log.d(TAG, "numBtnOnClick view is null");
            return;
        }
        AppCompatTextView tv_num = (AppCompatTextView) v;
        // Once keyLen digits are in, further presses add nothing but still refresh the display and
        // notify the listener.
        if (inputCount < keyLen) {
            // key stores the label text, which is empty when digits are hidden. KEYVALUE gets
            // randomNum for the view's position instead: if position 3 (NumberFour) shows 7,
            // tapping it appends "7".
            key = tv_num.getText().toString();
            int id = v.getId();
            if (id == R.id.constraintLayoutNumberOne) {
                KEYVALUE += randomNum[0];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberTwo) {
                KEYVALUE += randomNum[1];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberThree) {
                KEYVALUE += randomNum[2];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberFour) {
                KEYVALUE += randomNum[3];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberFive) {
                KEYVALUE += randomNum[4];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberSix) {
                KEYVALUE += randomNum[5];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberSeven) {
                KEYVALUE += randomNum[6];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberEight) {
                KEYVALUE += randomNum[7];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberNine) {
                KEYVALUE += randomNum[8];
                inputCount += 1;
            } else if (id == R.id.constraintLayoutNumberZero) {
                KEYVALUE += randomNum[9];
                inputCount += 1;
            }
        }

        Log.d(TAG, "numBtnOnClick KEYVALUE length=" + KEYVALUE.length());
        setKeyInputDisplay(keyBox, inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    //设置密码显示个数，实际也不显示，只是监听个数用
    public void setKeyInputDisplay(ImageView[] views, int input) {
        // Grows or shrinks the visible boxes from inputedKey to input. Example: with inputedKey 3
        // and input 5, boxes 3 and 4 are shown; with inputedKey 5 and input 2, boxes 2, 3 and 4
        // are hidden.
        if (input >= inputedKey) {
            int n = inputedKey;

            while (n < input) {
                views[n].setVisibility(View.VISIBLE);
                views[n].setImageResource(R.drawable.blind_pin);
                n++;
            }
        } else {
            for (int i = 0; i < inputedKey; i++) {
                if (i >= input) {
                    views[i].setVisibility(View.GONE);
                }
            }
        }
        inputedKey = input;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so the DOWN or UP of a second or third finger carries a pointer
        // index and reaches only the default case below.
        final int action = event.getAction();
        int pointerCount = event.getPointerCount();//解决touch事件多触摸问题

        // Three-finger branch. Only MOVE does anything here, because the gesture's start point is
        // recorded in the single-finger DOWN.
        if (needTri && pointerCount == 3) {//滑动需求
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "ACTION_DOWN");

                    isFirstTri = true;
                    TriDownY = event.getRawY();
                    TriDownX = event.getRawX();

                    break;
                case MotionEvent.ACTION_UP:

                    break;
                case MotionEvent.ACTION_MOVE:
                    TriMoveX = event.getRawX();
                    TriMoveY = event.getRawY();
                    float dY = TriMoveY - TriDownY;//dY正数值
                    float dX = Math.abs(TriMoveX - TriDownX);//dX正数值
                    Log.d(TAG, "ACTION_MOVE" + dY);
                    // A toggle needs a downward slide of more than 200 px that is over twice as
                    // long as its sideways drift. Example: dY 300 with dX 140 toggles, dX 160 does
                    // not, and an upward slide never does.
                    if (dY > 200 && dX < dY / 2 && isFirstTri) {//需要向下滑动大于200px
                        Log.d(TAG, "change num show");
                        noInfo = !noInfo;
                        // 重设监听状态
                        isFirstTri = false;
                        // Runs on the UI thread so the labels can change. Each of the ten keys
                        // requests the hide or show hint, and speakHint's repeat check decides
                        // which requests are spoken.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                for (int i = 0; i < 10; i++) {
                                    if (noInfo) {
                                        NumberBox[i].setText("");
                                        speakHint(17);
                                    } else {
                                        NumberBox[i].setText(String.valueOf(randomNum[i]));
                                        speakHint(18);
                                    }
                                }
                            }
                        });
                    }

                    break;
            }
            return super.onTouchEvent(event);
        } else {
            //以下为点选

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "ACTION_DOWN");


                    // The first finger of a three-finger slide arrives here, so the slide's start
                    // point is recorded on every DOWN.
                    if (needTri) {//滑动需求

                        isFirstTri = true;
                        TriDownY = event.getRawY();
                        TriDownX = event.getRawX();
                    }                    //以下为点选
                    Log.d(TAG, "onTouchEvent:getRawX=" + (int) event.getRawX());
                    Log.d(TAG, String.format("onTouchEvent:getRawY=%d", (int) event.getRawY()));
                    // Records the key under the finger as the gesture's start key; Cancel and OK
                    // are checked after the numbers and win where they overlap. When nothing
                    // matches, downTouchID keeps its earlier value unless a blank-area thread
                    // clears it.
                    for (int i = 0; i < 10; i++) {
                        if (isTouchPointInView(NumberBox[i], (int) event.getRawX(), (int) event.getRawY())) {
                            downTouchID = NumberBox[i];
                            Log.d(TAG + 1, String.format("downkey tv_num:i=%d", i));
                            break;
                        }
                    }

                    if (isTouchPointInView(iv_cancel, (int) event.getRawX(), (int) event.getRawY())) {
                        Log.d(TAG + 1, "downkey cancel");
                        downTouchID = iv_cancel;

                    }
                    if (isTouchPointInView(iv_Ok, (int) event.getRawX(), (int) event.getRawY())) {
                        downTouchID = iv_Ok;
                        Log.d(TAG, "downkey ok");
                    }

                    final int downRawX = (int) event.getRawX();
                    final int downRawY = (int) event.getRawY();
                    // Blank-area hints run on a worker so that the wait below does not hold up the
                    // UI thread. ll_blank gives hint 0 and ll_blank2 gives hint 16, but only when
                    // this DOWN did not complete a double tap and the point is not inside a number
                    // key.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //空白区域不可滑动后响应
                            if (isTouchPointInView(ll_blank, downRawX, downRawY)) {
                                downTouchID = null;
                                // With a key armed, waits one double-tap window so the UI thread
                                // can first decide whether this DOWN is the second tap (clickcount
                                // 2).
                                if (iLastClickType != 0) {//不是首点
                                    Log.d(TAG + 1, "wait");
                                    try {
                                        Thread.sleep(iDoubleClickTime);
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                                Log.d(TAG + 1, "blank");
                                boolean blTouchA2A = false;
                                for (int i = 0; i < 10; i++) {
                                    blTouchA2A = isTouchPointInView(NumberBox[i], downRawX, downRawY);
                                    if (blTouchA2A) {
                                        break;
                                    }
                                }

                                // With topBan, a touch in ll_blank bans keys reached by sliding
                                // for the rest of the gesture.
                                if (clickcount != 2 && blTouchA2A == false) {//空白区域拖动且拖动取消后响应
                                    //紧接着播报语音
                                    setisChooseBan(topBan);//topforbid
                                    iLastClickType = 0;
                                    Log.d(TAG, "1=========double click=========");
                                    viewOldTouchID = null;
                                    // Nested thread: disarms the armed key when more than 135 ms
                                    // have passed since the last slide step, then speaks.
                                    new Thread(new Runnable() {
                                        public void run() {

                                            iLastClickType = 0;
                                            Log.d(TAG, "1=========double click=========");
                                            viewOldTouchID = null;

                                            Log.d(TAG, "eventTouchMove viewOldTouchID set null 4");

                                            long lEndTime = System.currentTimeMillis();                       //设置结束时间
                                            lEndTime = lEndTime - lStartTime;    //计算时间差
                                            Log.d(TAG, "eventTouchMove blank lEndTime=" + lEndTime);
                                            if (lEndTime > iDoubleClickTime / 2) {
                                                iLastClickType = 0;
                                                Log.d(TAG, "1=========double click=========");
                                                viewLastTouchID = null;
                                            }
                                            Log.d(TAG, "eventTouchMove blank Thread speakHint0");
                                            speakHint(0);
                                            SystemApi.Delay_Api(100);
                                        }
                                    }).start();
                                }
                            } else {//空白区域可滑动后响应

                                if (isTouchPointInView(ll_blank2, downRawX, downRawY)) {
                                    downTouchID = null;
                                    if (iLastClickType != 0) {//不是首点
                                        Log.d(TAG + 1, "wait");
                                        try {
                                            Thread.sleep(iDoubleClickTime);
                                        } catch (InterruptedException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                    boolean blTouchA2A = false;
                                    for (int i = 0; i < 10; i++) {
                                        blTouchA2A = isTouchPointInView(NumberBox[i], downRawX, downRawY);
                                        if (blTouchA2A == true) {
                                            break;
                                        }
                                    }

                                    // The same check for ll_blank2, banning by horizontalMoveBan
                                    // and speaking hint 16.
                                    if (clickcount != 2 && blTouchA2A == false) {//空白区域拖动且拖动取消后响应
                                        //紧接着播报语音
                                        setisChooseBan(horizontalMoveBan);//topforbid
                                        iLastClickType = 0;
                                        Log.d(TAG, "2=========double click=========");
                                        viewOldTouchID = null;
                                        new Thread(new Runnable() {
                                            public void run() {

                                                iLastClickType = 0;
                                                viewOldTouchID = null;

                                                Log.d(TAG, "eventTouchMove viewOldTouchID set null 4");

                                                long lEndTime = System.currentTimeMillis();                       //设置结束时间
                                                lEndTime = lEndTime - lStartTime;    //计算时间差
                                                Log.d(TAG, "eventTouchMove blank lEndTime=" + lEndTime);
                                                if (lEndTime > iDoubleClickTime / 2) {
                                                    iLastClickType = 0;
                                                    viewLastTouchID = null;
                                                }
                                                Log.d(TAG, "eventTouchMove blank Thread speakHint0");
                                                speakHint(16);
                                                SystemApi.Delay_Api(100);
                                            }
                                        }).start();
                                    }

                                }
                            }
                        }
                    }).start();


                    // The double-tap test below may set it to 2, and the worker threads above read
                    // it after their wait.
                    clickcount = 0;

                    viewOldTouchID = null;
                    Log.d(TAG, "onTouchEvent viewOldTouchID set null 1");
                    downTime = System.currentTimeMillis();//get press time
                    DownX = event.getX();
                    DownY = event.getY();
                    blDown = true;
                    Log.d(TAG, "onTouchEvent ACTION_DOWN blDown=ture");

                    // The first DOWN ever stores its own point and time as the previous values, so
                    // it measures zero distance.
                    if (DownXold == 0) {
                        DownXold = DownX;
                    }
                    if (DownYold == 0) {
                        DownYold = DownY;
                    }
                    if (downTimeold == 0) {//最初状态赋同值
                        downTimeold = downTime;
                    }
                    // With moveTime at 0, the time clause of the test below always holds, leaving
                    // only the distance clauses.
                    moveTime = 0;//保证双击误触
                    Log.d(TAG, String.format("onTouchEvent ACTION_DOWN:moveTime=%d", moveTime));
                    // Adds the distance from the previous DOWN to the travel left over from
                    // earlier MOVE events. Both sums must stay under 50 px for this DOWN to count
                    // as a tap that can pair with the last one.
                    moveX += (Math.abs(event.getRawX() - DownXold));
                    moveY += (Math.abs(event.getRawY() - DownYold));
                    Log.d(TAG, String.format("onTouchEvent ACTION_DOWN:moveX=%f, moveY=%f", moveX, moveY));
                    Log.d(TAG, String.format("onTouchEvent ACTION_DOWN iLastClickType=%d", iLastClickType));
                    // Both branches zero the sums, so the next gesture starts counting afresh.
                    if (!(moveTime < (iDoubleClickTime) && moveX < 50 && moveY < 50)) {
                        Log.d(TAG, "onTouchEvent ACTION_DOWN viewOldTouchID set null 3");
                        moveY = 0;
                        moveX = 0;
                        viewOldTouchID = null;
                    } else {//完美连击
                        moveY = 0;
                        moveX = 0;
                        long curtime = System.currentTimeMillis();
                        Log.d(TAG, "=========curtime - preclicktime=========" + (int) (curtime - preclicktime));
                        Log.d(TAG, String.format("onTouchEvent ACTION_DOWN:curtime=%d, preclicktime=%d, preclicktime1=%d", curtime, preclicktime, preclicktime1));
                        // Two DOWNs less than 270 ms apart make a double tap. Example: a previous
                        // DOWN at t=1000 ms and this one at t=1200 give 200 < 270, so clickcount
                        // becomes 2; at t=1300 the gap is 300 and nothing happens.
                        if ((curtime - preclicktime) < iDoubleClickTime) {
                            clickcount = 2;
                        }

                        if (clickcount == 2) {
                            Log.d(TAG, "=========double click=========" + iLastClickType);
                            Log.d(TAG, String.format("onTouchEvent ACTION_DOWN double iLastClickType=%d", iLastClickType));
                            // The armed key decides the action. It was armed earlier by sliding
                            // onto it, not by this tap.
                            if (iLastClickType == iKeyType_cancle) {
                                iLastClickType = 0;
                                viewLastTouchID = null;
                                speakHint(15);
                                Log.d(TAG, String.format("onTouchEvent ACTION_DOWN1 Beef_Api 3"));
                                // Delay_Api runs here on the UI thread, so the listener is called
                                // 500 ms after the spoken word starts.
                                SystemApi.Delay_Api(500);
                                cancelBtnOnClick();
                            } else if (iLastClickType == iKeyType_ok) {
                                iLastClickType = 0;
                                viewLastTouchID = null;
                                Log.d(TAG, String.format("onTouchEvent ACTION_DOWN1 Beef_Api 3"));
                                // Hint 14 is spoken when at least the smallest allowed length has
                                // been entered, 13 otherwise. confirmOnClick still applies its own
                                // PinTools.KEYLEN check either way.
                                if (inputCount >= ByteUtils.getMin(pinLimit)) {//you can be done
                                    speakHint(14);
                                } else {//need to reenter
                                    speakHint(13);
                                }

                                SystemApi.Delay_Api(500);
                                confirmOnClick();
                            } else if (iLastClickType == iKeyType_num) {
                                //紧接着播报语音
                                Log.d(TAG, String.format("onTouchEvent ACTION_DOWN1 Beef_Api 3"));
                                // Beeps, appends the armed key's digit, then speaks the new count;
                                // for example, a fourth digit gives hint 4.
                                SystemApi.Beef_Api(3, 100);//若存在双击事件，此时响一声警示音
                                numBtnOnClick(viewLastTouchID);
                                iLastClickType = 0;
                                viewLastTouchID = null;
                                speakHint(inputCount);
                            } else {
                                //空白区域不可滑动后响应
                                if (isTouchPointInView(ll_blank, (int) event.getRawX(), (int) event.getRawY())) {
                                    // No key armed: a double tap on a blank region repeats that
                                    // region's hint, 0 for ll_blank and 16 for ll_blank2.
                                    iLastClickType = 0;
                                    Log.d(TAG, String.format("onTouchEvent ACTION_DOWN1 speakHint0"));
                                    speakHint(0);
                                } else if (isTouchPointInView(ll_blank2, (int) event.getRawX(), (int) event.getRawY())) {
                                    iLastClickType = 0;
                                    Log.d(TAG, String.format("onTouchEvent ACTION_DOWN1 speakHint0"));
                                    speakHint(16);
                                }else{
                                    Log.d(TAG, String.format("onTouchEvent ACTION_DOWN1 Beef_Api 2"));
                                }
                            }
                            // Whatever the outcome, a double tap uses up the armed key.
                            iLastClickType = 0;
                            viewLastTouchID = null;
                        }
                        viewOldTouchID = null;
                        Log.d(TAG, "onTouchEvent ACTION_DOWN viewOldTouchID set null 2");
                    }
                    // Saves this DOWN as the reference for the next DOWN's distance and timing.
                    downTimeold = downTime;
                    DownXold = DownX;
                    DownYold = DownY;
                    preclicktime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // With OneButtonOnly, lifting the finger while a key other than the start key
                    // is armed disarms that key.
                    if (viewOldTouchID != null && viewOldTouchID != downTouchID && OneButtonOnly == true) {//保证屏幕只有一个点
                        setisChooseBan(true);
                        Log.d(TAG + 1, "notFirstclick");
                        Log.d(TAG, "5=========double click=========");
                        viewLastTouchID = null;
                        iLastClickType = 0;
                    }
                    // Ends the gesture's state: the ban, the blank flag and the slide key are
                    // reset, and blDown false stops any blank speech loop.
                    blDown = false;
                    isChooseBan = false;
                    isMiddleBlank = false;
                    viewOldTouchID = null;
                    Log.d(TAG, "onTouchEvent ACTION_UP blDown=false");
                    break;
                case MotionEvent.ACTION_MOVE:
                    blDown = true;
                    Log.d(TAG, "onTouchEvent ACTION_MOVE blDown=true");
                    //检测点击抖动
                    moveX += (Math.abs(event.getRawX() - DownX));
                    moveY += (Math.abs(event.getRawY() - DownY));
                    Log.d(TAG, String.format("onTouchEvent ACTION_MOVE:moveX=%f, moveY=%f", moveX, moveY));
                    // A slide clears any pending double tap and lets onEventTouchMove arm keys or
                    // speak blank hints.
                    if (moveX > iMoveLength || moveY > iMoveLength) {
                        clickcount = 0;
                        // MOVE时去点了确认取消，以及十位数字键盘
                        onEventTouchMove(event);
                    } else {//空白区域可滑动后响应

                        // The finger is still near its DOWN point. After 260 ms, a point in a
                        // blank region that is not inside a number key gets hint 0 or 16, unless a
                        // double tap completed in the meantime.
                        final int moveRawX = (int) event.getRawX();
                        final int moveRawY = (int) event.getRawY();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                if (isTouchPointInView(ll_blank, moveRawX, moveRawY)) {
                                    int SPEAK_INTERVAL = iDoubleClickTime - 10;
                                    try {
                                        Thread.sleep(SPEAK_INTERVAL);
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }

                                    boolean blTouchA2A = false;
                                    for (int i = 0; i < 10; i++) {
                                        blTouchA2A = isTouchPointInView(NumberBox[i], moveRawX, moveRawY);
                                        if (blTouchA2A == true) {
                                            break;
                                        }
                                    }

                                    if (clickcount != 2 && blTouchA2A == false) {//空白区域拖动且拖动取消后响应
                                        //紧接着播报语音
                                        iLastClickType = 0;
                                        Log.d(TAG, "3=========double click=========");
                                        viewOldTouchID = null;
                                        new Thread(new Runnable() {
                                            public void run() {

                                                iLastClickType = 0;
                                                viewOldTouchID = null;

                                                Log.d(TAG, "eventTouchMove viewOldTouchID set null 4");

                                                long lEndTime = System.currentTimeMillis();                       //设置结束时间
                                                lEndTime = lEndTime - lStartTime;    //计算时间差
                                                Log.d(TAG, "eventTouchMove blank lEndTime=" + lEndTime);
                                                if (lEndTime > iDoubleClickTime / 2) {
                                                    iLastClickType = 0;
                                                    viewLastTouchID = null;
                                                }
                                                Log.d(TAG, "eventTouchMove blank Thread speakHint0");
                                                speakHint(0);
                                                SystemApi.Delay_Api(100);
                                            }
                                        }).start();
                                    }

                                } else {//空白区域可滑动后响应

                                    if (isTouchPointInView(ll_blank2, moveRawX, moveRawY)) {
                                        int SPEAK_INTERVAL = iDoubleClickTime - 10;
                                        try {
                                            Thread.sleep(SPEAK_INTERVAL);
                                        } catch (InterruptedException e) {
                                            throw new RuntimeException(e);
                                        }

                                        boolean blTouchA2A = false;
                                        for (int i = 0; i < 10; i++) {
                                            blTouchA2A = isTouchPointInView(NumberBox[i], moveRawX, moveRawY);
                                            if (blTouchA2A) {
                                                break;
                                            }
                                        }
                                        if (clickcount != 2 && blTouchA2A == false) {//空白区域拖动且拖动取消后响应
                                            //紧接着播报语音
                                            iLastClickType = 0;
                                            Log.d(TAG, "4=========double click=========");
                                            viewOldTouchID = null;
                                            new Thread(new Runnable() {
                                                public void run() {

                                                    iLastClickType = 0;
                                                    viewOldTouchID = null;

                                                    Log.d(TAG, "eventTouchMove viewOldTouchID set null 4");

                                                    long lEndTime = System.currentTimeMillis();                       //设置结束时间
                                                    lEndTime = lEndTime - lStartTime;    //计算时间差
                                                    Log.d(TAG, "eventTouchMove blank lEndTime=" + lEndTime);
                                                    if (lEndTime > iDoubleClickTime / 2) {
                                                        iLastClickType = 0;
                                                        viewLastTouchID = null;
                                                    }
                                                    Log.d(TAG, "eventTouchMove blank Thread speakHint0");
                                                    speakHint(16);
                                                    SystemApi.Delay_Api(100);
                                                }
                                            }).start();
                                        }

                                    }
                                }
                            }
                        }).start();
                    }
                    break;
                // Covers ACTION_CANCEL and the unmasked actions of extra fingers, and ends any
                // blank speech loop.
                default:
                    blDown = false;
                    Log.d(TAG, "onTouchEvent default blDown=false");
                    break;
            }
            // activity 基本功能处理
            return super.onTouchEvent(event);
        }
    }


    /*****
     * MethodName: onEventTouchMove
     * Description: 取当按键ID和触摸区域
     * Param: [event]
     * Return: void
     *****/
    private void onEventTouchMove(MotionEvent event) {
        // Finds the number key under the finger. viewID is its row, i / 5 (positions 0–4 give 0
        // and 5–9 give 1), or 11 when no key is hit.
        int xAxis = (int) event.getRawX(); // 获取相对屏幕的x坐标
        int yAxis = (int) event.getRawY();  // 获取相对屏幕的y坐标
        int viewID = 11;  //viewID不能初始化0
        AppCompatTextView tv_num = null;
        boolean blTouchA2A = false;
        for (int i = 0; i < 10; i++) {
            blTouchA2A = isTouchPointInView(NumberBox[i], xAxis, yAxis);
            if (blTouchA2A == true) {
                viewID = i / 5;
                tv_num = NumberBox[i];
                Log.d(TAG + 1, String.format("eventTouchMove tv_num:i=%d", i));
                break;
            }
        }

        Log.d(TAG, "eventTouchMove         viewID=" + tv_num);
        Log.d(TAG, "eventTouchMove viewOldTouchID=" + viewOldTouchID);
        Log.d(TAG, "eventTouchMove blThreadEventTouchMove=" + blThreadEventTouchMove);
        // Stops any running blank speech loop and marks the time of this slide step, which those
        // loops and the blank threads compare against.
        blSpeak0 = false;
        lStartTime = System.currentTimeMillis();                       //设置开始时间

        // Number-key path, skipped while an arming thread is still running.
        if (blTouchA2A == true && tv_num != null && blThreadEventTouchMove == false) {//多线程同步标志位
            // With topBan, a row-0 key right after Cancel, or a row-1 key right after OK, is
            // banned. Cancel is grouped with row 0 and OK with row 1, here and in the checks
            // below.
            if (((viewID == 0 && viewOldTouchID == iv_cancel) //第一行左和第二行右  //ban2
                    || (viewID == 1 && viewOldTouchID == iv_Ok))
                    && topBan == true) {
                isChooseBan = true;
                viewOldTouchID = null;
                Log.d(TAG, "6=========double click=========");
                iLastClickType = 0;
                return;
            }

            // The finger is still on the key armed by this slide, so there is nothing to do.
            if (viewOldTouchID == tv_num) {
                Log.d(TAG, "eventTouchMove viewID is viewOldTouchID");
                return;//防止多次点击同一按键的排除条件
            } else {
                //ban2
                if (isChooseBan) {
                    viewOldTouchID = null;
                    viewLastTouchID = null;
                    iLastClickType = 0;
                    Log.d(TAG, "7=========double click=========");
                    return;
                }

                //ban1,ban2
                if (!(downTouchID == tv_num) && topBan == true) {
                    // With topBan, a key in the same row as the gesture's start key is banned.
                    // Example: starting on position 2 and sliding to 3 bans, while sliding to 7
                    // (row 1) arms 7.
                    Log.d(TAG + 1, "downTouchID!=viewID");
                    //在同行的tv_num中也不点按
                    for (int i = viewID * 5; i < ((viewID + 1) * 5); i++) {
                        if (downTouchID == NumberBox[i]) {
                            Log.d(TAG + 1, "eventTouchMove is ban downTouchID" + i);
                            isChooseBan = true;
                            viewOldTouchID = null;
                            viewLastTouchID = null;
                            iLastClickType = 0;
                            Log.d(TAG, "8=========double click=========");
                            return;
                        }
                    }
                }
            }
            final AppCompatTextView finalViewID = tv_num;
            // Set before the thread starts, so a quick following MOVE cannot start a second arming
            // thread.
            blThreadEventTouchMove = true;
            new Thread(new Runnable() {
                public void run() {
                    while (true) {//移动点持续播报
                        // While a double tap is pending, polls every 50 ms and gives up without
                        // arming after 370 ms since lStartTime; otherwise arms at once.
                        // downTouchID is set to this key first, so later row checks measure from
                        // it.
                        long lmyTime = System.currentTimeMillis() - downTime;
                        Log.d(TAG, "eventTouchMove lmyTime=" + lmyTime);
                        Log.d(TAG, "eventTouchMove clickcount=" + clickcount);

                        long lEndTime = System.currentTimeMillis();                       //设置结束时间
                        lEndTime = lEndTime - lStartTime;    //计算时间差
                        Log.d(TAG, "eventTouchMove lEndTime=" + lEndTime);
                        downTouchID = finalViewID;

                        if (clickcount != 0) {//检查是否为双击点，为双击点直接退出
                            if (lEndTime > iDoubleClickTime + 100) {//超时退出
                                blThreadEventTouchMove = false;
                                return;
                            }
                            SystemApi.Delay_Api(50);//检测时间点多线程
                        } else {//检测到可播报状态立刻播报
                            Log.d(TAG, String.format("eventTouchMove tv_num 3 true"));
                            // Cuts off any speech in progress so that the beep marks the new key.
                            if (textToSpeech.isSpeaking()) {//第一按键敲下时检测是否有声音正在播放，若是则先停了他。
                                textToSpeech.stop();
                            }
                            Log.d(TAG, String.format("eventTouchMove Beef_Api 4"));
                            SystemApi.Beef_Api(4, 100);
                            // Arming: the next double tap commits this key.
                            viewOldTouchID = finalViewID;
                            viewLastTouchID = finalViewID;
                            iLastClickType = iKeyType_num;
                            Log.d(TAG, "=========double click=========");
                            blThreadEventTouchMove = false;
                            return;
                        }
                    }
                }
            }).start();
        } else {

            Log.d(TAG, "eventTouchMove tv_num false");
            // Finger over ll_blank: speaks hint 0 every 100 ms until the next slide step or the
            // finger lifts. speakHint's repeat check keeps one utterance going rather than
            // restarting it.
            if (isTouchPointInView(ll_blank, xAxis, yAxis)) {
                viewOldTouchID = null;
                Log.d(TAG, "eventTouchMove viewOldTouchID set null 4");
                blSpeak0 = true;
                iLastClickType = 0; //setisChooseBan会影响到上方向和左方向过桥，强行解开
                setisChooseBan(topBan);
                new Thread(new Runnable() {
                    public void run() {
                        while (blSpeak0 && blDown) {//第一条件为移动点持续播报，第二条件为双点延迟播报
                            Log.d(TAG, "eventTouchMove blank Thread blSpeak0=" + blSpeak0);

                            long lEndTime = System.currentTimeMillis();                       //设置结束时间
                            lEndTime = lEndTime - lStartTime;    //计算时间差
                            Log.d(TAG, "eventTouchMove blank lEndTime=" + lEndTime);
                            // Disarms any key once more than 135 ms have passed since this slide
                            // step, so crossing blank space cancels the armed key.
                            if (lEndTime > iDoubleClickTime / 2) {
                                iLastClickType = 0;
                                viewLastTouchID = null;
                            }
                            Log.d(TAG, "eventTouchMove blank Thread speakHint0");
                            speakHint(0);
                            SystemApi.Delay_Api(100);
                        }
                    }
                }).start();
            } else {//空白区域可滑动,过桥问题
                // The same loop for ll_blank2 with hint 16, banning by horizontalMoveBan instead
                // of topBan.
                if (isTouchPointInView(ll_blank2, xAxis, yAxis)) {
                    viewOldTouchID = null;
                    Log.d(TAG, "eventTouchMove viewOldTouchID set null 5");
                    blSpeak0 = true;
                    iLastClickType = 0; //setisChooseBan会影响到上方向和左方向过桥，强行解开
                    setisChooseBan(horizontalMoveBan);
                    new Thread(new Runnable() {
                        public void run() {
                            while (blSpeak0 && blDown) {//第一条件为移动点持续播报，第二条件为双点延迟播报
                                Log.d(TAG, "eventTouchMove blank Thread blSpeak0=" + blSpeak0);

                                long lEndTime = System.currentTimeMillis();                       //设置结束时间
                                lEndTime = lEndTime - lStartTime;    //计算时间差
                                Log.d(TAG, "eventTouchMove blank lEndTime=" + lEndTime);
                                if (lEndTime > iDoubleClickTime / 2) {
                                    iLastClickType = 0;
                                    viewLastTouchID = null;
                                }
                                Log.d(TAG, "eventTouchMove blank Thread speakHint0");
                                speakHint(16);
                                SystemApi.Delay_Api(100);
                            }
                        }
                    }).start();
                } else {//取消确认的点击
                    //当前手指所在view
                    if (isTouchPointInView(iv_cancel, xAxis, yAxis) && viewOldTouchID != iv_cancel) {

                        //ban2
                        if (isChooseBan) {
                            viewOldTouchID = null;
                            viewLastTouchID = null;
                            iLastClickType = 0;
                            Log.d(TAG, "9=========double click=========");
                            return;
                        } else {
                            // Cancel by sliding: with topBan, a gesture that started on a row-0
                            // key bans instead of arming Cancel.
                            if (topBan == true && !(downTouchID == iv_cancel)) {
                                //在同行的tv_num中也不点按
                                for (int i = 0; i < 5; i++) {
                                    if (downTouchID == NumberBox[i]) {
                                        Log.d(TAG + 1, "eventTouchMove is ban");
                                        isChooseBan = true;
                                        viewOldTouchID = null;
                                        viewLastTouchID = null;
                                        Log.d(TAG, "10=========double click=========");
                                        iLastClickType = 0;

                                        return;
                                    }
                                }
                            }
                        }
                        downTouchID = iv_cancel;

                        Log.d(TAG + 1, "cancel");
                        // With OneButtonOnly, arming Cancel bans every later key in this gesture.
                        setisChooseBan(OneButtonOnly);//topforbid

                        viewLastTouchID = iv_cancel;
                        viewOldTouchID = iv_cancel;
                        iLastClickType = iKeyType_cancle;
                        // Spoken right away, so the user knows a double tap now cancels.
                        speakHint(15);

                    }//手指离开缓冲tv
                    else if (isTouchPointInView(iv_Ok, xAxis, yAxis) && viewOldTouchID != iv_Ok)
                    //反正是两个按键，不精确也不会点错
                    {
                        //ban2
                        if (isChooseBan) {
                            viewOldTouchID = null;
                            viewLastTouchID = null;
                            iLastClickType = 0;
                            return;
                        } else {
                            // OK is checked against row 1 (indices 5–9).
                            if (topBan == true && !(downTouchID == iv_Ok)) {
                                //在同行的tv_num中也不点按
                                for (int i = 5; i < 10; i++) {
                                    Log.d(TAG + 1, "eventTouchMove is ban");
                                    if (downTouchID == NumberBox[i]) {
                                        isChooseBan = true;
                                        viewOldTouchID = null;
                                        viewLastTouchID = null;
                                        Log.d(TAG, "11=========double click=========");
                                        iLastClickType = 0;

                                        return;
                                    }
                                }
                            }
                        }
                        // Arms OK. With OneButtonOnly later keys are banned, and hint 14 tells the
                        // user a double tap now confirms.
                        downTouchID = iv_Ok;

                        Log.d(TAG + 1, "OK");
                        setisChooseBan(OneButtonOnly);//topforbid

                        viewLastTouchID = iv_Ok;
                        viewOldTouchID = iv_Ok;
                        iLastClickType = iKeyType_ok;
                        speakHint(14);


                    }
                }

            }
        }
    }

    /*****
     * MethodName: isTouchPointInView
     * Description: 检查触屏xy是否在目标view内
     * Param: [targetView, xAxis, yAxis]
     * Return: boolean
     *****/
    private boolean isTouchPointInView(View targetView, int xAxis, int yAxis) {
        // A null target counts as a miss.
        if (targetView == null) {
            Log.d(TAG, "isTouchPointInView targetView null");
            return false;
        }
        // An x below 10 is treated as 10, so a touch at the very left edge hits a view only if
        // that view reaches x = 10.
        if (xAxis < 10) {//屏幕边缘是死区
            xAxis = 10;
        }
        int[] location = new int[2];               // 用来保存获取到的控件坐标
        targetView.getLocationOnScreen(location);  // 获取焦点控件在屏幕中的坐标
        int left = location[0];                    // 控件左边，距离屏幕左边位置
        int top = location[1];                     // 控件顶部，距离屏幕顶部位置
        // Uses the measured size and the screen position, with both edges inclusive. Callers
        // therefore pass raw screen coordinates from getRawX/getRawY.
        int right = left + targetView.getMeasuredWidth();    // 控件右边，距离屏幕左边位置
        int bottom = top + targetView.getMeasuredHeight();   // 控件底部，距离屏幕顶部位置
        if (yAxis >= top && yAxis <= bottom && xAxis >= left && xAxis <= right) {
            Log.d(TAG, "isTouchPointInView true xAxis=" + xAxis + ",yAxis=" + yAxis);
            return true;
        } else {
            Log.d(TAG, "isTouchPointInView false xAxis=" + xAxis + ",yAxis=" + yAxis);
            return false;
        }
    }

    // 获取输入
    @Override
    public void getSubmitPin() {
        // Forwards to submitPin.
        submitPin();
    }

    // tts初始化结果，注册初始化监听器
    @Override
    public void onInit(int status) {
        // Repeats the language choice now that the engine is ready. isSupport follows the result,
        // and it stays false if initialisation failed.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(BroadcastLanguage_Flag == 1 ? Locale.ENGLISH : new Locale("es"));
            isSupport = result != TextToSpeech.LANG_MISSING_DATA
                    && result != TextToSpeech.LANG_NOT_SUPPORTED;
            Log.d(TAG, "init success");
        } else {
            isSupport = false;
            Log.d(TAG, "init fail");
        }

    }

    // 确认输入事件
    @Override
    public void enter() {
        // Hands KEYVALUE over as it is, without the length check that confirmOnClick applies.
        Log.d(TAG, "enter KEYVALUE length=" + KEYVALUE.length());
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setDispAmount(boolean amount) {
        // 金额显示控制

    }

    @Override
    public void setDispPwdBox(boolean PwdBox) {
        // 密码显示控制
    }

    //设置输入键位
    @Override
    public void setKeyLen(int len) {
        // Changes the digit cap used by numBtnOnClick; keyBox keeps the size it was built with in
        // initData.
        keyLen = len;
    }

    // 设置显示提示
    @Override
    public void setDispMsg(String Msg) {
        this.dispMsg = Msg;
    }

    // 设置输入金额
    @Override
    public void setAmount(String amount) {
        // The amount was sent to PEDDisp_Api once, in initData; storing a new one here does not
        // resend it.
        this.amount = amount;
    }

    /* 监听事件 */
    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener onLoadListener) {
        // Must be set before the first key action, since every commit path calls this listener
        // without a null check.
        keyBoardClickListener = onLoadListener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d(TAG, "onKeyDown keyCode=" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the TTS engine and sets isSupport to false, so a late speakHint call
        // from a worker thread returns early.
        finish();
        textToSpeech.stop();
        textToSpeech.shutdown();
        isSupport = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Records status 3 in PinTools before the default back handling runs.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    // 密码提交
    public void submitPin() {
        // Hands this activity to PedApi.PedSubmit.
        PedApi.PedSubmit(this);
    }

    /*****
     * MethodName: expendTouchArea
     * Description: 扩展按键地址
     * Param: [view, expendSize]
     * Return: void
     *****/
    public static void expendTouchArea(View view, int expendSize) {
        // Gives the key's parent a TouchDelegate for the view. The rectangle is the view's hit
        // rect with 100 px taken from top and bottom by inset, then another 100 from each, 200 per
        // side in all. A parent holds a single delegate, so for sibling keys that share a parent,
        // only the last call stays in effect.
        if (view != null) {
            View parent = (View) view.getParent();
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            Log.d("", "12345");
            bounds.inset(0, 100);

            bounds.bottom -= 100;
            bounds.top += 100;
            TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
            parent.setTouchDelegate(touchDelegate);
        }
    }

    /*****
     * MethodName: setisChooseBan
     * Description: 如果topBan使能，则只设为true
     * Param: []
     * Return: void
     *****/
    private void setisChooseBan(boolean topBan) {
        // Only ever sets the ban, and only when the passed flag is true; false leaves it
        // unchanged, and clearing happens at ACTION_UP.
        if (topBan)
            isChooseBan = true;
    }
}
