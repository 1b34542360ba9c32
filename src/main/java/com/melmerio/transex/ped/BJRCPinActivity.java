/*
 * Shows a PIN keypad as a bottom-anchored window whose height follows the screen size and whether
 * the navigation bar is shown, then starts PIN entry with parameters read from the "PIN" bundle
 * extra. onCreate sizes the window and keypad cells, initView lays out and labels the buttons, and
 * initData shows the amount through PedApi and calls the inherited getPwd. Each click updates the
 * typed digits and count and is then forwarded to the OnKeyBoardClickListener, which must be
 * registered through setOnKeyBoardListener before any click arrives. Confirm hands the digits to
 * onEnter only when PinTools.KEYLEN matches an entry of pinLimit.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.trans.api.SystemApi;

public class BJRCPinActivity extends PinBaseActivity implements View.OnClickListener,IKeyBoard{

    private byte[] pinLimit;
    private boolean isOnline;
    private String CardNo;
    private String amount;
    private int wkindex;
    private int pinAlgMode;
    /**
     * Static, so the screen-height flags are shared by every instance of this activity; the code
     * only ever sets them to true.
     */
    private static boolean is960 = false;
    private static boolean is854=false;
    private Button[] btnBox = new Button[10];
    private int[] randomNum = new int[10];
    private Button btn0,btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9;
    private RelativeLayout rlCancel,rlBack,rlComfirm;
    private int cellWidth, cellHeight;
    public float windowWidth;
    public float windowHeight;
    /**
     * Digits typed so far; inputCount tracks its length and both are reset together on cancel and
     * accepted confirm.
     */
    private String KEYVALUE = "";
    private int inputCount = 0;
    public int keyLen = 6;
    private String key="";
    OnKeyBoardClickListener keyBoardClickListener;
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The keypad grid is sized from the width minus 300 pixels, e.g. a 720-pixel screen gives
        // windowWidth 420.
        windowWidth=metrics.widthPixels- 300;
        windowHeight= metrics.heightPixels;
        WindowManager.LayoutParams p =getWindow().getAttributes();
        //设置高度
        p.width=ViewGroup.LayoutParams.MATCH_PARENT;
        // Window height is 40% of the screen, plus 90 pixels on an "A99" machine, e.g. 1280 tall
        // gives 512, or 602 on "A99".
        if (SystemApi.getMachineType_Api().equals("A99"))
        {
            p.height=(int) (windowHeight * 0.4)+90;
        }
        else
        {
            p.height=(int) (windowHeight * 0.4);
        }
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
        WindowManager wm2 = getWindow().getWindowManager();
        Point displayRealSize = new Point();
        wm2.getDefaultDisplay().getRealSize(displayRealSize);
        if(displayRealSize.y==960)
            is960=true;
        else if(displayRealSize.y==854)
            is854=true;
        setContentView(R.layout.activity_bjrc_pin);
        final View decorView = getWindow().getDecorView();

        // Immersive navigation-bar hiding is applied only on screens exactly 960 or 854 pixels
        // tall.
        if(is960||is854)
        {
            // hide the navigation bar in immersive mode
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        if(Build.VERSION.SDK_INT>=23) {
            // The root insets are null until the decor view is attached, so this first check may
            // be skipped and the layout listener below covers later passes.
            WindowInsets insets = decorView.getRootWindowInsets();

            if(insets!=null)
            {
                boolean isShowNav;
                // On 854-tall screens the bar is counted as shown whatever the inset; elsewhere
                // only a bottom inset of exactly 72 counts.
                if(!is854)
                {
                    isShowNav=insets.getSystemWindowInsetBottom()==72 ?true:false;
                }
                else
                {
                    isShowNav=is854;
                }
                // PinTools is updated only when its stored state differs, so repeated checks do
                // not log or set again.
                if(isShowNav&&!PinTools.isShowNav())
                {
                    Log.i("PinKeyBoard","setShowNav(true)");
                    PinTools.setShowNav(true);
                }
                else if(!isShowNav&&PinTools.isShowNav())
                {
                    Log.i("PinKeyBoard","setShowNav(false)");
                    PinTools.setShowNav(false);
                }
            }

        }
        // Runs on every layout pass and resizes the window only when the navigation-bar state
        // flips, keeping the window height consistent with the current bar.
        onGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int i = getResources().getDisplayMetrics().heightPixels;
                WindowInsets insets = null;
                if(Build.VERSION.SDK_INT>=23) {
                    insets = decorView.getRootWindowInsets();
                }

                if(insets!=null)
                {
                    boolean isShowNav=insets.getSystemWindowInsetBottom()==72 ?true:false;
                    if(isShowNav&&!PinTools.isShowNav())
                    {
                        Log.i("PinKeyBoard","setShowNav(true)");
                        PinTools.setShowNav(true);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        windowWidth=metrics.widthPixels- 300;
                        windowHeight= metrics.heightPixels;
                        WindowManager.LayoutParams p =getWindow().getAttributes();
                        //设置高度
                        p.width=ViewGroup.LayoutParams.MATCH_PARENT;
                        if (SystemApi.getMachineType_Api().equals("A99"))
                        {
                            p.height=(int) (windowHeight * 0.4)+90;
                        }
                        else
                        {
                            // With the bar shown, non-"A99" machines get 72 extra pixels, e.g.
                            // 1280 tall gives 512 + 72 = 584; the hidden branch below drops it
                            // back to 512.
                            p.height=(int) (windowHeight * 0.4)+72;
                        }
                        p.gravity = Gravity.BOTTOM;
                        getWindow().setAttributes(p);
                    }
                    else if(!isShowNav&&PinTools.isShowNav())
                    {
                        Log.i("PinKeyBoard","setShowNav(false)");
                        PinTools.setShowNav(false);
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        windowWidth=metrics.widthPixels- 300;
                        windowHeight= metrics.heightPixels;
                        WindowManager.LayoutParams p =getWindow().getAttributes();
                        //设置高度
                        p.width=ViewGroup.LayoutParams.MATCH_PARENT;
                        if (SystemApi.getMachineType_Api().equals("A99"))
                        {
                            p.height=(int) (windowHeight * 0.4)+90;
                        }
                        else
                        {
                            p.height=(int) (windowHeight * 0.4);
                        }
                        p.gravity = Gravity.BOTTOM;
                        getWindow().setAttributes(p);
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener( onGlobalLayoutListener);
        // Publishes this activity through a static field of PinTools.
        PinTools.pinBaseActivity=this;
        randomNum=getRandomNum();
        // Cell sizes must be computed before initView, which applies them to every button.
        cellWidth = (int) (windowWidth/4 - PixelsToDip(this,8));
        cellHeight = (int) (windowHeight*0.4/4 - PixelsToDip(this,8));
        Intent intent=getIntent();
        // Missing keys fall back to online, key index 0 and algorithm mode 0; with no bundle at
        // all, pinLimit, pan and amount stay null.
        if (intent != null) {
            Bundle bundle=intent.getBundleExtra("PIN");
            if (bundle!=null) {
                isOnline = bundle.getBoolean("isOnline", true);
                pinLimit = bundle.getByteArray("pinLimit");
                wkindex=bundle.getInt("WKINDEX",0);
                CardNo = bundle.getString("pan");
                pinAlgMode= bundle.getInt("pinAlgMode", 0);
                amount=bundle.getString("amount");
            }
        }
        initView();
        initData();

    }
    private void initView()
    {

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


        rlBack = findViewById(R.id.rl_back);
        rlCancel = findViewById(R.id.rl_cancel);
        rlComfirm = findViewById(R.id.rl_confirm);
        btnBox[0] = btn1;
        btnBox[1] = btn2;
        btnBox[2] = btn3;
        btnBox[3] = btn4;
        btnBox[4] = btn5;
        btnBox[5] = btn6;
        btnBox[6] = btn7;
        btnBox[7] = btn8;
        btnBox[8] = btn9;
        // btn0 is placed last so the ten buttons fill btnBox in keypad order 1 to 9, then 0; each
        // button's label comes from randomNum at the same index.
        btnBox[9] = btn0;
        for(int i = 0; i < 10; i++)
        {
            if (i == 0)
            {
                btnBox[i].setWidth(cellWidth);
                btnBox[i].setHeight(cellHeight);
            }
            else
            {
                btnBox[i].setWidth(cellWidth);
                btnBox[i].setHeight(cellHeight);
            }
            // On 854-tall screens each digit button is widened to three cells.
            if(is854)
            {
                btnBox[i].getLayoutParams().width=cellWidth*3;
            }
            // The label, not the view id, is what numBtnOnClick appends, so a button enters
            // whatever digit it shows.
            btnBox[i].setText(String.valueOf(randomNum[i]));
            btnBox[i].setOnClickListener(this);
        }
        // Cancel, back and confirm take 2.5 cells on 960-tall screens, 3 on 854-tall ones and 1.75
        // otherwise; back alone is two cells high and confirm keeps its layout height.
        ViewGroup.LayoutParams cp = rlCancel.getLayoutParams();
        if(is960)
            cp.width=(int) (cellWidth*2.5);
        else if(is854)
            cp.width=cellWidth*3;
        else
            cp.width= (int) (cellWidth*1.75);
        cp.height=cellHeight;
        rlCancel.setLayoutParams(cp);

        ViewGroup.LayoutParams bp=rlBack.getLayoutParams();
        if(is960)
            bp.width=(int) (cellWidth*2.5);
        else if(is854)
            bp.width=cellWidth*3;
        else
            bp.width=(int) (cellWidth*1.75);
        bp.height=cellHeight*2;
        rlBack.setLayoutParams(bp);
        ViewGroup.LayoutParams cfp=rlComfirm.getLayoutParams();
        if(is960)
            cfp.width=(int) (cellWidth*2.5);
        else if(is854)
            cfp.width=cellWidth*3;
        else
            cfp.width=(int) (cellWidth*1.75);
        rlComfirm.setLayoutParams(cfp);



        rlCancel.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        rlComfirm.setOnClickListener(this);


    }
    private void initData()
    {

        // Without a supplied limit, confirm is accepted only when PinTools.KEYLEN is 0, 4, 5 or 6.
        if(pinLimit==null)
            pinLimit=new byte[]{0x00,0x04,0x05,0x06};
        PedApi.PEDDisp_Api(amount);
        // Runs after the bundle is read, so the amount shown and the PIN parameters are those from
        // the intent.
        getPwd(isOnline, pinLimit,this,wkindex, CardNo, pinAlgMode);

    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.rl_cancel)
        {
            cancelBtnOnClick();
        }else if(v.getId()==R.id.rl_back)
        {
            backBtnOnClick();
        }
        else if(v.getId()==R.id.rl_confirm)
        {
            confirmOnClick();
        }
        else{
            numBtnOnClick(v);
        }
        // Fires after every handler, with key still holding the previous value when a digit is
        // ignored or confirm is rejected.
        keyBoardClickListener.onKeyBoardClick(v,key);

    }

    private void cancelBtnOnClick() {
        // Clears the input before onCancel, so the listener sees an empty state.
        key="cancle";
        inputCount = 0;
        KEYVALUE = "";
        keyBoardClickListener.onCancel();
    }
    private void backBtnOnClick() {

        key="clear";
        // On empty input nothing is removed, but the unchanged count is still reported.
        if(KEYVALUE.length()>0){
            inputCount--;
            KEYVALUE = KEYVALUE.substring(0,KEYVALUE.length()-1);
        }
        keyBoardClickListener.onKeyClick(inputCount);
    }

    private void confirmOnClick() {

        key="confirm";
        // If PinTools.KEYLEN is 3 and pinLimit is the default, no entry matches and the typed
        // digits are kept; a match of 4 sends them to onEnter and clears them.
        for (int i = 0; i <pinLimit.length ; i++) {
            if(PinTools.KEYLEN==pinLimit[i])
            {
                inputCount = 0;
                keyBoardClickListener.onEnter(KEYVALUE);
                KEYVALUE="";
                break;
            }
        }
    }

    private void numBtnOnClick(View v) {
        Button btn=(Button)v;
        // Once inputCount reaches keyLen (6 by default), further digits are dropped but the count
        // is still reported.
        if (inputCount < keyLen){
            key=btn.getText().toString();
            KEYVALUE += btn.getText().toString();
            ++inputCount;
        }
        keyBoardClickListener.onKeyClick(inputCount);
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    public void enter() {
        // Sends the current digits without the pinLimit check or the reset that confirmOnClick
        // performs.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int lenkey) {
        // Lowering the length below inputCount blocks new digits until enough are deleted.
        keyLen=lenkey;
    }

    @Override
    public void setDispMsg(String msg) {

    }

    @Override
    public void setAmount(String amount) {
        // initData reads amount, so this affects the display only when called before initData
        // runs.
        this.amount=amount;
    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener model) {
        keyBoardClickListener= model;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Ensures the activity is finishing whenever it is destroyed.
        if(!isFinishing())
            this.finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Records status 3 in PinTools before the default back handling closes the activity.
        PinTools.PIN_STATUS=3;
        super.onBackPressed();
    }

    @Override
    public void setDispAmount(boolean disp) {

    }

    @Override
    public void setDispPwdBox(boolean disp) {

    }
    public void submitPin()
    {

            PedApi.PedSubmit(this);
    }

}
