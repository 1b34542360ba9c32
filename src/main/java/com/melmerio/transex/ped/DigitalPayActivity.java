/*
 * Shows a bottom-docked, randomly shuffled PIN keypad and passes key presses to a listener set
 * through setOnKeyBoardListener. onCreate sizes the window from the display width and the device
 * type, reads the transaction parameters from the "PIN" bundle extra, then calls initView and
 * initData. initView links each pad key to the digit, cancel, backspace and confirm handlers.
 * These handlers update the typed PIN text, the masked display and the listener. A global layout
 * listener resizes the window whenever the bottom inset starts or stops matching the
 * navigation-bar test, and PinTools keeps the shared flag for that state.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.trans.api.SystemApi;

public class DigitalPayActivity extends PinBaseActivity implements IKeyBoard {
    private PinKeyBoard pinKeyBoard;    //键盘
    private TextView tip_tv , showpin_tv;      //显示提示语
    /**
     * Maps pad key positions to digits, so key position i enters randomNum[i], not i;
     * getRandomNum() replaces this array in onCreate.
     */
    private int[] randomNum = new int[10];    //随机数字
    /**
     * Replaced by the bundle's "timeout" value, which falls back to 0, not 60, when the key is
     * absent.
     */
    private int timeOut = 60;                 //超时时间
    private String dispMsg = "";                    //提示信息
    private String amount;                 //金额
    public float windowWidth;    //密码键盘的宽度
    public float windowHeight;   //密码键盘的高度
    private boolean mBeep = false;

    /**
     * Holds the typed digits as plain text until confirm passes them to onEnter and clears them,
     * or until cancel clears them.
     */
    private String KEYVALUE = "";     //密码
    private int inputCount = 0;       //输入密码的个数
    public int keyLen = 6;         //输入密码的长度
    private String key = "";          //输入的单个密码

    private boolean isOnline;        //联机标志
    private byte[] pinLimit;         //密码上送限制
    private int wkindex;             //密钥序号
    private String CardNo;           //卡号
    private int pinAlgMode;          //密钥算法模式

    /*屏幕模式*/
    static boolean is854 = false;
    /**
     * Static, so they carry over to later instances; this class only ever sets them to true.
     */
    static boolean is960 = false;


    OnKeyBoardClickListener keyBoardClickListener;

    /**
     * Kept in a field so onDestroy can remove the same instance it registered.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View decorView = this.getWindow().getDecorView();
        setContentView(R.layout.activity_digital_pay);

        // getRootWindowInsets needs API 23, so on older devices insets stays null and the
        // navigation-bar check is skipped.
        WindowInsets insets = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            insets = decorView.getRootWindowInsets();
        }
        if (insets != null) {
            // A bottom system inset of exactly 72 pixels counts as the navigation bar being shown;
            // any other value counts as hidden.
            boolean isShowNav = insets.getSystemWindowInsetBottom() == 72;
            if (isShowNav && !PinTools.isShowNav()) {
                Log.i("PinKeyBoard", "setShowNav(true)");
                PinTools.setShowNav(true);
                pinKeyBoard.requestLayout();
            } else if (!isShowNav && PinTools.isShowNav()) {
                Log.i("PinKeyBoard", "setShowNav(false)");
                PinTools.setShowNav(false);
                pinKeyBoard.requestLayout();
            }
        }

        // Changes the window size only when the inset state differs from PinTools.isShowNav(), so
        // repeated layout passes with no change do not reset the attributes.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int realHeight = getResources().getDisplayMetrics().heightPixels;
                WindowInsets insets = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    insets = decorView.getRootWindowInsets();
                }
                // 计算键盘高度
                if (insets != null) {
                    boolean isShowNav = insets.getSystemWindowInsetBottom() == 72;
                    if (isShowNav && !PinTools.isShowNav()) {
                        Log.i("PinKeyBoard", "setShowNav(true)");
                        PinTools.setShowNav(true);
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.width = (int) windowWidth;
                        // With the bar shown, 72 is added to the usual height, e.g. width 720
                        // gives 720/5*4 + 120 + 72 = 768.
                        params.height = (int) windowWidth / 5 * 4 + 120 + 72;
                        if (SystemApi.getMachineType_Api().equals("A99")){
                            params.height += 90;
                        }
                        else if (is960){
                            params.height -= 30;
                        }
                        params.gravity = Gravity.BOTTOM;
                        getWindow().setAttributes(params);
                    } else if (!isShowNav && PinTools.isShowNav()) {
                        Log.i("PinKeyBoard", "setShowNav(false)");
                        PinTools.setShowNav(false);
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.width = (int) windowWidth;
                        params.height = (int) windowWidth / 5 * 4 + 120;
                        if (SystemApi.getMachineType_Api().equals("A99")){
                            params.height += 90;
                        }
                        else if (is960){
                            params.height -= 30;
                        }else if (is854){
                            params.height -= 0;
                        }
                        params.gravity = Gravity.BOTTOM;
                        getWindow().setAttributes(params);
                    }
                }
            }
        };

        /*
         * 判断硬件型号
         */
        WindowManager wm = getWindow().getWindowManager();
        // getRealSize includes system decorations, so the 960 and 854 tests compare the full panel
        // height, not the usable area.
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        int realHeight = point.y;
        // 960中屏
        if (realHeight == 960) {
            is960 = true;
        }
        // 854小屏
        else if (realHeight == 854) {
            is854 = true;
        }
        // 隐藏导航栏
        if (is960 || is854) {
            // Immersive mode with a hidden navigation bar is only requested on the 960 and 854
            // screen heights.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // Registered before the size is set below, so the first layout pass can already apply the
        // inset adjustment.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        //设置内间距
        final View view = this.getWindow().getDecorView();
        view.setPadding(0, 0, 0, 0);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //键盘宽度
        windowWidth = dm.widthPixels;
        // Stored but not read by this class's own sizing code; the height is derived from the
        // width below.
        windowHeight = dm.heightPixels;
        //设置宽度和高度计算
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) windowWidth;
        // The cast applies before the division, so this is integer arithmetic: width 1080 gives
        // 216*4 + 120 = 984 pixels, then +90 on "A99" or -30 on a 960-high screen.
        params.height = (int) windowWidth / 5 * 4 + 120;
        if (SystemApi.getMachineType_Api().equals("A99")){
            params.height += 90;
        }
        else if (is960){
            params.height -= 30;
        }
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_digital_pay);

        // Publishes this activity through PinTools so that code outside it can reach the running
        // keypad.
        PinTools.pinBaseActivity = this;

        randomNum = getRandomNum();    //随机数字
        Intent intent = getIntent();
        if (intent != null) {
            // Every parameter comes from the nested "PIN" bundle; if that bundle or the intent is
            // missing, the field defaults above are kept.
            Bundle b = intent.getBundleExtra("PIN");
            if (b != null) {
                isOnline = b.getBoolean("isOnline", true);
                pinLimit = b.getByteArray("pinLimit");
                wkindex = b.getInt("WKINDEX", 0);
                CardNo = b.getString("pan");
                pinAlgMode = b.getInt("pinAlgMode", 0);
                amount = b.getString("amount", "");
                timeOut = b.getInt("timeout");
                dispMsg = b.getString("promptString", "");
            }
        }
        Bundle settingBundle = PinTools.getPinBoardSetting();
        if (settingBundle != null) {
            mBeep = settingBundle.getBoolean("isBeep", false);
            settingBundle.getInt("", 0x0FFFFFFF);
        }

        // initView has to run before initData, because the keypad must have its random layout and
        // click listener before getPwd starts the PIN entry.
        initView();
        initData();
    }

    private void initView() {
        tip_tv = (TextView) findViewById(R.id.input_tip_msg);
        showpin_tv = (TextView) findViewById(R.id.txt_password);
        pinKeyBoard = (PinKeyBoard) findViewById(R.id.pinkeyboard);
        // Keeps the layout's default tip unless a non-empty prompt was passed in.
        if (!(dispMsg == null || dispMsg.isEmpty())) {
            tip_tv.setText(dispMsg);
        }
        pinKeyBoard.setRandomNumber(randomNum);
        pinKeyBoard.setOnClickListener(new PinKeyBoard.OnClickListener() {
            @Override
            public void onClick(int keyValue) {
                // The beep sounds for every key code, including cancel, backspace and confirm,
                // before dispatch.
                if (mBeep) {
                    SystemApi.Beep_Api(0);
                    Log.d("DigitalPay", "onClick beep===beep===beep");
                }
                // Codes 0–9 are positions on the pad, 10 is cancel, 11 backspace, 12 confirm; any
                // other code only beeps.
                if (keyValue >= 0 && keyValue <= 9) {    //数字
                    numBtnOnClick(keyValue);
                }
                if (keyValue == 10)   //取消
                    cancelBtnOnClick();

                if (keyValue == 11)   //退格
                    backBtnOnClick();

                if (keyValue == 12)   //确认
                    confirmOnClick();
            }

        });
    }

    private void initData() {
        // Used when the caller sends no limit list; confirmOnClick accepts a PIN only when
        // PinTools.KEYLEN equals one of these entries.
        byte[] pinLimit_Def = new byte[]{0,4,5,6};
        if (pinLimit ==null){
            pinLimit = pinLimit_Def;
        }
        // Sends the amount to the PED display before entry starts, even if it is still the empty
        // default.
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
    }

    /**
     * 取消
     */
    private void cancelBtnOnClick() {
        // Clears the typed digits and the counter before onCancel, so a reused activity starts
        // empty.
        key = "cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }

    /**
     * 退格
     */
    private void backBtnOnClick() {
        key = "clear";
        // The guard keeps inputCount from going below zero when backspace is pressed on an empty
        // entry.
        if (KEYVALUE.length() > 0) {
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
        }

        // Refreshes the mask and notifies the listener even when nothing was removed.
        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    /**
     * 确认
     */
    private void confirmOnClick() {
        key = "confirm";
        // The length checked is PinTools.KEYLEN, not inputCount, so whether onEnter fires depends
        // on what PinTools holds; with no match, confirm does nothing and the digits stay.
        for (int i = 0; i < pinLimit.length; i++) {
            if (PinTools.KEYLEN == pinLimit[i]) {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE = "";
                break;
            }
        }

    }

    private void numBtnOnClick(int value) {
        // Once keyLen digits are stored, further digits are dropped, but the display update and
        // onKeyClick below still run with the unchanged count.
        if (inputCount < keyLen) {
            // Example: if randomNum is {5,2,9,...}, pressing position 1 appends "2".
            key = String.valueOf(randomNum[value]);
            KEYVALUE += String.valueOf(randomNum[value]);
            inputCount += 1;
        }
        setKeyInputDisplay(inputCount);
        keyBoardClickListener.onKeyClick(inputCount);
    }

    /**
     * 确认密码
     */
    @Override
    public void getSubmitPin(){
        submitPin();
    }
    @Override
    public void enter() {

        // Sends the current digits without clearing them or the counter, unlike confirmOnClick.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    /**
     * 密码长度
     */
    @Override
    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    /**
     * 显示信息
     */
    @Override
    public void setDispMsg(String dispMsg) {
        this.dispMsg = dispMsg;
    }

    /**
     * 显示金额
     */
    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * 是否显示金额信息
     */
    @Override
    public void setDispAmount(boolean flag) {

    }

    /**
     * 设置是否显示密码明文
     */
    @Override
    public void setDispPwdBox(boolean flag) {

    }

    /**
     * 监听
     */
    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener clickListener) {
        // Must be set before the first key press, because every handler calls this listener
        // without a null check.
        this.keyBoardClickListener = clickListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removes the layout listener from the decor view it was added to, so the callback no
        // longer runs for a destroyed activity.
        ViewTreeObserver obs = getWindow().getDecorView().getViewTreeObserver();
        obs.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        finish();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Records status 3 in the shared PinTools state before the default back handling closes
        // the activity.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    public void submitPin() {
        PedApi.PedSubmit(this);
    }
    /**
     * 设置输入密码
     */
    public void setKeyInputDisplay(int len) {
        // Builds one asterisk per typed digit, e.g. len 4 shows "****", so the digits themselves
        // never reach the screen.
        String mStr = "";
        for (int i = 0; i < len; i++) {
            mStr = mStr + "*";
        }
        showpin_tv.setText(mStr);
    }

}
