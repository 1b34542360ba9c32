/*
 * Shows a full-screen PIN pad as a 15-cell GridView: cells 0 to 8 and cell 10 show the digits from
 * getRandomNum(), cells 12 to 14 are cancel, clear and confirm, and cells 9 and 11 are blank.
 * onCreate reads the "PIN" intent bundle, initView sets up the grid's click handling, and initData
 * binds MyAdapter, starts the PED session through PEDDisp_Api and getPwd, and builds one hidden
 * '*' view per allowed digit. Each click updates KEYVALUE and inputCount, shows or hides stars
 * through setKeyInputDisplay, and reports to the OnKeyBoardClickListener.
 */
package com.melmerio.transex.ped;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.trans.api.SystemApi;

public class PinganPinActivity extends PinBaseActivity implements  IKeyBoard{

    private TextView keyboard_hint;
    private TableRow input_key;
    private TableLayout layout_inputkey;
    private TextView amount_tv;
    private GridView keyboard;
    private String dispMsg;
    private String amount;
    private byte[] pinLimit;//密码长度
    private int wkindex;//主密主索引
    private String CardNo;//卡号
    private int pinAlgMode;

    public int keyLen = 6;
    /**
     * Number of grid cells; MyAdapter.getCount returns it and the click handler's positions 0 to
     * 14 depend on it.
     */
    public int keyButtomNo = 15;
    private int[] randomNum = new int[10];

    private int timeOut = 60;

    private boolean isOnline;

    /**
     * Digits typed so far, built from randomNum values; cleared by cancel and by confirm.
     */
    private String KEYVALUE = "";
    private int inputCount = 0;
    private boolean isBeep=false;

    public boolean isBeep() {
        return isBeep;
    }

    public void setBeep(boolean beep) {
        isBeep = beep;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //去掉标题 去掉状态栏需要调用此
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content is set.
        setContentView(R.layout.activity_pingan_pin);

        // Publishes this activity through PinTools so code outside the activity can reach the
        // current pad.
        PinTools.pinBaseActivity = this;

        //设置密码键盘数字
        randomNum = getRandomNum();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels, later used by MyAdapter to size each cell.
        windowHeigth = dm.heightPixels;//手机高度(px)
        windowWidth = dm.widthPixels;//手机宽度(px)
        Intent intent = getIntent();
        // All parameters come from the "PIN" bundle; a missing "timeout" gives 0 and a missing
        // "WKINDEX" gives 0.
        Bundle inputParam = intent.getBundleExtra("PIN");
        //是否联机
        isOnline = inputParam.getBoolean("isOnline",true);
        //获取密码算法
        pinAlgMode = inputParam.getInt("pinAlgMode",0);

        //提示信息
        dispMsg = inputParam.getString("promptString");
        //pin密码长度
        pinLimit = inputParam.getByteArray("pinLimit");
        //卡号
        CardNo = inputParam.getString("pan");
        //超时（暂无）
        timeOut = inputParam.getInt("timeout");
        //wkindex 默认为0
        wkindex = inputParam.getInt("WKINDEX",0);
        //金额
        amount = inputParam.getString("amount");

        initView();
        initData();
    }

    private void initView() {

        keyboard_hint = (TextView) findViewById(R.id.keyboard_displayHint_pingan);
        amount_tv = (TextView) findViewById(R.id.amount_tv_pingan);
        input_key = (TableRow) findViewById(R.id.input_key_pingan);
        keyboard = (GridView) findViewById(R.id.keyboard_pingan);
        layout_inputkey = (TableLayout) findViewById(R.id.layout_inputkey_pingan);
        layout_inputkey.setShrinkAllColumns(true);
        layout_inputkey.setStretchAllColumns(true);

        keyButtom = new ImageView[keyButtomNo];

        keyboard.setSelector(new ColorDrawable(Color.TRANSPARENT));
        keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Each tap, including taps on blank cells, starts a timer through SystemApi and
                // stores its id in PinTools.Timeid.
                PinTools.Timeid = SystemApi.TimerSet_Api();//调用定时器
                String key = "";
                // Positions 0 to 8 map straight onto randomNum[0..8]; position 10 is the only cell
                // for randomNum[9].
                if (position >= 0 && position <= 8) {
                    if (inputCount < keyLen) {
                        key = randomNum[position] + "";
                        KEYVALUE = KEYVALUE + randomNum[position];
                        inputCount++;
                    }
                    keyBoardClickListener.onKeyClick(inputCount);
                }else if (position == 10 ) {
                    if (inputCount < keyLen) {
                        key = randomNum[9] + "";
                        KEYVALUE = KEYVALUE + randomNum[9];
                        inputCount++;
                    }
                    keyBoardClickListener.onKeyClick(inputCount);
                }else if (position == 12 ){//取消
                    key = "cancle";
                    inputCount = 0;
                    KEYVALUE = "";
                    keyBoardClickListener.onCancel();
                }else if (position == 13 ) {//清除
                    // On empty input nothing is removed and onKeyClick reports 0.
                    key = "clear";
                    if (KEYVALUE.length() > 0) {
                        inputCount--;
                        KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
                    }
                    keyBoardClickListener.onKeyClick(inputCount);
                }else if (position == 14 ){//确认PIN
                    //根据PIN长度判断是否需要提交
                    for (int i = 0; i < pinLimit.length; i++) {
                        // excuMyFinish runs once for each pinLimit entry equal to the typed count;
                        // with an empty pinLimit it never runs.
                        if (pinLimit[i] == inputCount){
                            excuMyFinish();
                        }
                    }
                    // Whatever the length check decided, the count, the stars and KEYVALUE are
                    // reset and the digits go to onEnter.
                    inputCount = 0;
                    setKeyInputDisplay(keyBox,inputCount);
                    keyBoardClickListener.onEnter(KEYVALUE);
                    KEYVALUE = "";

                    // Returning here means a confirm is not reported through onKeyBoardClick.
                    return;
                }
                // Reached by digits, cancel, clear and the blank cells 9 and 11; a blank cell
                // reports an empty key and changes no state.
                setKeyInputDisplay(keyBox,inputCount);
                keyBoardClickListener.onKeyBoardClick(keyboard,key);
            }
        });
    }

    public void setKeyInputDisplay(TextView[] keyBox, int inputedKey) {
        // Shows or hides stars by comparing with the previous count: going from 1 to 4 shows
        // indexes 1 to 3, going from 4 to 2 hides indexes 2 and 3.
        if (inputedKey >= this.inputedKey) {
            for (int i = this.inputedKey; i < inputedKey; i++) {
                keyBox[i].setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < this.inputedKey; i++) {
                if (i >= inputedKey) {
                    keyBox[i].setVisibility(View.GONE);
                }
            }
        }
        // Remembers the count so the next call touches only the stars that changed.
        this.inputedKey = inputedKey;
    }

    int inputedKey = 0;

    private void initData() {

        // The adapter reads randomNum, windowWidth and windowHeigth, all set in onCreate before
        // initData runs.
        keyboard.setAdapter(new MyAdapter(this));

        if (dispMsg != null) {
            keyboard_hint.setText(dispMsg);
        }else {
            keyboard_hint.setText("");
        }
        // An empty limit means the confirm branch never calls excuMyFinish.
        if (pinLimit == null) {
            pinLimit = new byte[0];
        }
        PedApi.PEDDisp_Api(amount);

        // Starts the PIN request with this activity as the IKeyBoard, before the star row below
        // exists.
        getPwd(isOnline, pinLimit, this ,wkindex,CardNo,pinAlgMode);


        amount_tv.setText(amount);
        // The star row is sized from keyLen at this point; a later setKeyLen changes the input cap
        // but not the number of star views.
        keyBox = new TextView[keyLen];
        for (int i = 0; i < keyLen; i++) {
            TextView btn = new TextView(this);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(30);
            btn.setTextColor(this.getResources().getColor(com.melmerio.location.R.color.white));
            btn.setText("*");
            btn.setWidth(10);
            btn.setHeight(50);
            btn.setVisibility(View.GONE);
            input_key.addView(btn);
        }
        // keyBox is filled from input_key's children, so it relies on input_key holding only the
        // views added above.
        for (int i = 0; i < input_key.getChildCount(); i++) {
            keyBox[i] = (TextView) input_key.getChildAt(i);
        }
    }
    /**
     * Array of keyButtomNo slots created in initView.
     */
    public ImageView keyButtom[];
    /**
     * Builds the grid cells as plain TextViews labelled by position, with digits drawn from
     * randomNum.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        MyAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return keyButtomNo;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may come from another position, so its label and colour are set
            // again on every call.
            TextView btn = (TextView) convertView;
            if (btn == null) {
                btn = new TextView(context);
                // Width is a third of the screen minus a converted margin of 1; for example a 720
                // px wide screen gives 240 before the margin.
                btn.setWidth((int) (windowWidth / 3.0f - PixelsToDip(context, 1)));
                // Height is 58% of the screen split over five rows; for example 1280 px gives
                // 742.4 / 5 = 148.48 before the margin.
                btn.setHeight((int) (windowHeigth*0.58 / 5.0 - PixelsToDip(context, 1)));
                btn.setGravity(Gravity.CENTER);
            }
            btn.setTextSize(30);
            btn.setBackgroundColor(Color.parseColor("#404040"));
            btn.setTextColor(getResources().getColor(com.melmerio.location.R.color.white));
            btn.setText("");
            // Positions 9 and 11 match no branch and keep the empty label and grey background set
            // above.
            if (position < 9){
                btn.setText(randomNum[position] + "");
            //10号位是第10个数字
            }else if (position == 10){
                btn.setText(randomNum[9] + "");
            //取消键
            }else if (position == 12){
                btn.setTextSize(25);
                btn.setBackgroundColor(Color.parseColor("#EB452D"));
                btn.setText("取消");
            //清除键
            }else if (position == 13){
                btn.setTextSize(25);
                btn.setBackgroundColor(Color.parseColor("#FEBA01"));
                btn.setText("清除");
            //确认键
            }else if (position == 14){
                btn.setTextSize(25);
                btn.setBackgroundColor(Color.parseColor("#37BF31"));
                btn.setText("确认");
            }
            return btn;
        }
    }

    @Override
    public void enter() {
        // Sends the current digits without clearing them, unlike the confirm cell.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setKeyLen(int keyLen) {
        // Only limits how many digits the click handler accepts; the star row keeps the size it
        // got in initData.
        this.keyLen = keyLen;
    }

    @Override
    public void setDispAmount(boolean show) {

    }

    @Override
    public void setDispMsg(String dispMsg) {
        // Only stored; the hint text is set from dispMsg once, in initData.
        this.dispMsg = dispMsg;
    }

    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }
    @Override
    public void setDispPwdBox(boolean show) {

    }
    OnKeyBoardClickListener keyBoardClickListener;
    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener keyBoardClickListener) {
        this.keyBoardClickListener = keyBoardClickListener;
    }
    @Override
    public void getSubmitPin() {
        submitPin();
    }

    @Override
    protected void onDestroy() {
        // Calls finish() before the base onDestroy.
        finish();
        super.onDestroy();
    }

    /**
     * PED 密码键盘提交
     */
    public void submitPin() {
        // Called through getSubmitPin to hand the entry to the PED.
        PedApi.PedSubmit(this);
    }

    public TextView[] keyBox;
    /**
     * 屏幕宽度
     */
    public float windowWidth;
    /**
     * 屏幕高度
     */
    public float windowHeigth;
    /**
     * 键盘显示高度
     */
    public float keyboardHeigth;

}
