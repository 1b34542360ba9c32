/*
 * Shows a PIN-entry screen with a 12-cell grid: ten digits in the order returned by getRandomNum,
 * a delete cell at position 3 and a confirm cell at position 11. onCreate reads the request from
 * the "PIN" bundle extra. initView then wires the back image and grid clicks, and initData builds
 * the adapter, defaults the allowed PIN lengths, calls getPwd and creates one masked dot per PIN
 * digit. Each tap updates KEYVALUE and inputCount, shows or hides dots through setKeyInputDisplay,
 * and reports to the OnKeyBoardClickListener from setOnKeyBoardListener, which must be set before
 * any tap. On 960-pixel-tall screens, a global layout listener switches key height between 114 and
 * 139 as the bottom inset changes.
 */
package com.melmerio.transex.ped;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

public class HuifuPinActivity  extends PinBaseActivity implements IKeyBoard {

    private GridView keyboard;
    /**标题*/
    private TextView keyboard_title;
    private RelativeLayout amount_layout;
    /**金额*/
    private TextView amount_tv;

    private TextView cardNoDisplay;
    /**返回按钮*/
    private  ImageView back_img;
    private Resources resource;
    Drawable drawable;
    /**
     * Dot views, one per allowed digit, filled in initData from the children of input_key; box i
     * is visible once at least i+1 digits are typed.
     */
    public ImageView[] keyBox;
    /**输入框所在的行布局*/
    private  TableRow input_key;
    /**
     * Most digits accepted; further digit taps are ignored but still reported. initData sizes
     * keyBox from this value after getPwd runs, so setKeyLen must be called before then.
     */
    public int keyLen = 6;
    public ImageView[] keyButtom;
    /**
     * Cell count returned by getCount; the click handler assumes positions 0 through 11.
     */
    public int keyButtomNo = 12;
    /**键盘的表格布局*/
    private TableLayout layout_inputkey;

    // 密码键盘随机数
    private int[] randomNum = new int[10];
    private int timeOut = 60;
    /**
     * Typed digits as a string; cleared on enter and on the back image.
     */
    private String KEYVALUE="";
    private String CardNo;
    private String dispMsg;
    private int wkindex;
    private String amount;
    /**
     * Number of typed digits, kept equal to KEYVALUE's length by the click handler.
     */
    private int inputCount = 0;
    /**
     * Allowed PIN lengths checked on enter; initData uses {0,4,5,6} when the bundle has none.
     */
    private byte[] pinLimit;

    private OnKeyBoardClickListener keyBoardClickListener;

    private boolean isOnline;

    private int pinAlgMode;
    private boolean isBeep = false;//蜂鸣


    public boolean isBeep() {
        return isBeep;
    }

    public void setBeep(boolean beep) {
        isBeep = beep;
    }

    /**
     * Static, so once a 960-pixel screen is seen it stays true for later instances; nothing in
     * this class sets it back to false.
     */
    private static boolean is960 =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huifu_pin);
        PinTools.pinBaseActivity = this;
        randomNum = getRandomNum();
        resource = getBaseContext().getResources();
        drawable = resource.getDrawable(R.drawable.yuan);
        WindowManager wm = getWindow().getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        // getRealSize includes system bars, so this compares the full physical height.
        if (point.y == 960){
            is960 = true;
        }
        View decorView = getWindow().getDecorView();
        if(is960){
            int uiOpt = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOpt);
        }
        // A bottom inset of exactly 72 is read as the navigation bar showing, and the shared
        // PinTools flag is brought in line with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null){
                boolean showing = rootWindowInsets.getSystemWindowInsetBottom() == 72;
                if (showing && !PinTools.isShowNav()) {
                    Log.i("PinKeyBoard1", "setShowNav(true)");
                    PinTools.setShowNav(true);
                    myAdapter.notifyDataSetChanged();
                    keyboard.requestLayout();
                } else if (!showing && PinTools.isShowNav()) {
                    Log.i("PinKeyBoard1", "setShowNav(false)");
                    PinTools.setShowNav(false);
                    myAdapter.notifyDataSetChanged();
                    keyboard.requestLayout();
                }
            }
        }

        // Runs after each layout pass. Only on 960 screens, it flips the PinTools flag when the
        // inset changes and sets key height 114 (inset 72) or 139 (otherwise), then rebinds cells
        // so getView applies the new height.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int height = getResources().getDisplayMetrics().heightPixels;
                WindowInsets rootWindowInsets = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rootWindowInsets = decorView.getRootWindowInsets();
                }
                if (rootWindowInsets != null) {
                    boolean isnavigationBarShowing = rootWindowInsets.getSystemWindowInsetBottom() == 72;
                    if (isnavigationBarShowing && !PinTools.isShowNav() && is960) {
                        Log.i("PinKeyBoard", "setShowNav(true)");
                        PinTools.setShowNav(true);
                        myAdapter.setHeight(114);
                        myAdapter.notifyDataSetChanged();
                        keyboard.requestLayout();
                    } else if (!isnavigationBarShowing && PinTools.isShowNav() && is960) {
                        Log.i("PinKeyBoard", "setShowNav(false)");
                        PinTools.setShowNav(false);
                        myAdapter.setHeight(139);
                        myAdapter.notifyDataSetChanged();
                        keyboard.requestLayout();
                    }
                }
            }
        };
        // Removed again in onDestroy so the decor view stops calling into this activity.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // The "PIN" extra must be present. Missing keys fall back to isOnline true, pinAlgMode 0,
        // WKINDEX 0 and timeout 0.
        Bundle pinBundle = getIntent().getBundleExtra("PIN");
        isOnline = pinBundle.getBoolean("isOnline", true);
        pinAlgMode = pinBundle.getInt("pinAlgMode", 0);
        dispMsg = pinBundle.getString("promptString");
        pinLimit = pinBundle.getByteArray("pinLimit");
        CardNo = pinBundle.getString("pan");
        timeOut = pinBundle.getInt("timeout");
        wkindex = pinBundle.getInt("WKINDEX",0);
        amount = pinBundle.getString("amount");
        // initView must run first: initData writes to the views it looks up.
        initView();
        initData();


    }

    private void initView(){
        this.back_img = (ImageView) findViewById(R.id.back_img);
        this.keyboard_title = (TextView) findViewById(R.id.keyboard_title_hf);
        this.amount_tv = (TextView) findViewById(R.id.amount_tv_hf);
        this.cardNoDisplay = (TextView) findViewById(R.id.tv_show_cardNo_hf);
        this.input_key = (TableRow) findViewById(R.id.input_key_hf);
        this.keyboard = (GridView) findViewById(R.id.keyboard_hf);
        Log.d("pinpin","height "+ this.keyboard.getVerticalSpacing());
        this.keyboard.setSelector(new ColorDrawable(0));
        this.amount_layout = (RelativeLayout) findViewById(R.id.amount_show_layout);
        this.layout_inputkey = (TableLayout) findViewById(R.id.layout_inputkey_hf);
        this.layout_inputkey.setShrinkAllColumns(true);
        this.layout_inputkey.setStretchAllColumns(true);
        keyButtom = new ImageView[keyButtomNo];

        // Resets typed state, then fires onCancel followed by onKeyBoardClick with the value
        // "cancle".
        back_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                inputCount = 0;
                KEYVALUE = "";
                HuifuPinActivity.this.keyBoardClickListener.onCancel();
                HuifuPinActivity.this.keyBoardClickListener.onKeyBoardClick(keyboard,"cancle");
            }
        });


        // Records the grid's measured height before each draw; returning true lets the draw go
        // ahead.
        this.keyboard.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                keyboardHeight = keyboard.getMeasuredHeight();
                keyboard.refreshDrawableState();
                return true;
            }
        });

        // Maps a cell position to an action. The value reported to onKeyBoardClick is the digit,
        // "clear" for a delete, or "" when the tap was ignored.
        this.keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                String keyValue = "";


    /*显示数字*/
                if(position >= 0 && position <= 2){
                    // Positions 0 to 2 read randomNum directly, for example position 2 shows
                    // randomNum[2].
                    int number =  randomNum[position];
                    if(inputCount < keyLen){
                        keyValue = "" + number;
                        KEYVALUE = KEYVALUE + number;
                        inputCount += 1;
                    }
                    HuifuPinActivity.this.keyBoardClickListener.onKeyClick(inputCount);
                }

                // Positions 4 to 10 skip the delete cell, so position 4 reads randomNum[3] and
                // position 10 reads randomNum[9].
                if(position > 3 && position < 11){
                    int number =  randomNum[position-1];
                    if(inputCount < keyLen){
                        keyValue = "" + number;
                        KEYVALUE = KEYVALUE + randomNum[position-1];
                        inputCount += 1;
                    }
                    HuifuPinActivity.this.keyBoardClickListener.onKeyClick(inputCount);
                }
    /*backKey*/
                if(position == 3){
                    // Delete on empty input leaves the count at 0 and still reports it with
                    // keyValue "".
                    if(KEYVALUE.length() > 0){
                        keyValue = "clear";
                        inputCount += -1;
                        KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() -1);
                    }
                    HuifuPinActivity.this.keyBoardClickListener.onKeyClick(inputCount);
                }
    /*enterKey*/
                if(position == 11){
                    // excuMyFinish runs once for each pinLimit entry equal to the count; with
                    // {0,4,5,6}, 5 digits match once and 3 digits match none. The dots are then
                    // cleared and onEnter receives KEYVALUE before it is emptied. The return skips
                    // the onKeyBoardClick call below.
                    for (int i = 0; i < pinLimit.length; i++) {
                        if(pinLimit[i] == inputCount){
                            excuMyFinish();
                        }
                    }
                    inputCount = 0;
                    setKeyInputDisplay(keyBox,inputCount);
                    HuifuPinActivity.this.keyBoardClickListener.onEnter(KEYVALUE);
                    KEYVALUE = "";
                    return;
                }
                // Only digit and delete taps reach this point, so the dots follow inputCount.
                setKeyInputDisplay(keyBox,inputCount);

                HuifuPinActivity.this.keyBoardClickListener.onKeyBoardClick(keyboard, keyValue);
            }
        });
    }

    private void initData(){
        cardNoDisplay.setText(CardNo );
        myAdapter = new MyAdapter(this);
        // On 960 screens keys start at 139 instead of the adapter's default 185.
        if (is960) {
            myAdapter.setHeight(139);
        }
        keyboard.setAdapter(myAdapter);
        if(dispMsg != null){
            keyboard_title.setText(dispMsg);
        }else{
            keyboard_title.setText("");
        }
        if(pinLimit == null){
            pinLimit = new byte[] {0,4,5,6};
        }
        // Hides the amount row for a null or empty amount, but the value is still passed on below.
        if(amount == null || amount.equals("")){
            amount_layout.setVisibility(View.INVISIBLE);
        }
        PedApi.PEDDisp_Api(amount);
        // The pan extra must be present because it is trimmed here.
        getPwd(isOnline,pinLimit,this,wkindex, CardNo.trim(), pinAlgMode);
        amount_tv.setText(amount);
        keyBox = new ImageView[keyLen];
        // Dots start invisible and are added to input_key, then read back by child index. This
        // assumes input_key had no children, so that index i holds the i-th dot within keyBox's
        // keyLen slots.
        for (int i = 0; i < keyLen; i++) {
            ImageView iv=new ImageView(this);
            iv.setPadding(1, 1, 1, 1);
            iv.setImageDrawable(drawable);
            iv.setVisibility(View.INVISIBLE);
            input_key.addView(iv);
        }
        for (int i = 0; i < input_key.getChildCount(); i++) {
            ImageView ress = (ImageView) input_key.getChildAt(i);
            keyBox[i] = ress;
        }
    }
    /**
     * Builds grid cells with a fixed width of 160 and a height of 185, unless setHeight or the 960
     * rule in getView changes it.
     */
    class MyAdapter extends BaseAdapter {
        ColorStateList csl_numtext = resource.getColorStateList(R.color.textcolor_selector_black_to_white);
        private Context context;
        int width = 160;
        int height = 185;
        public void setHeight(int height) {
            this.height = height;
        }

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
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            return position == 3 ? 1 : 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the display on each call; on 960 screens the PinTools flag overrides any value
            // given to setHeight.
            WindowManager wm = getWindow().getWindowManager();
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            if (point.y == 960){
                height = PinTools.isShowNav() ? 114 : 139;
            }
            Log.d("pinpin","abcd"+height);

            if (position != 3) {

                TextView keyButton = null;
                if (convertView == null) {
                    keyButton = new TextView(context);
                    keyButton.setWidth(width);
                    keyButton.setGravity(Gravity.CENTER);
                    keyButton.setTextColor(csl_numtext);
                    ColorStateList csltext = keyButton.getTextColors();
                    System.out.println(csltext.toString());
                    keyButton.setBackgroundResource(R.drawable.bule_button_bg);
                    keyButton.setPadding(1, 1, 1, 1);
                } else {
                    keyButton = (TextView) convertView;
                }
                // Applied to new and recycled text cells alike, so a height change shows on
                // rebind.
                keyButton.setHeight(height);
                    if(position < 3 && position >= 0){
                        keyButton.setTextSize(30);
                        keyButton.setText("" + randomNum[position]);
                    }else if (position > 3 && position < 11){
                        keyButton.setTextSize(30);
                        keyButton.setText("" + randomNum[position-1]);
                    }else{
                        keyButton.setTextSize(25);
                        keyButton.setText("确定");
                    }
                return keyButton;
            } else {
                RelativeLayout rl_del = null;
                if (convertView == null) {
                    rl_del = new RelativeLayout(context);
                    rl_del.setLayoutParams(new RelativeLayout.LayoutParams(width,
                            height));
                    rl_del.setBackgroundColor(Color.parseColor("#ffffff"));
                    rl_del.setGravity(Gravity.CENTER);
                    rl_del.setBackgroundResource(R.drawable.bule_button_bg);
                    ImageView deleteImage = new ImageView(context);
                    deleteImage.setImageResource(R.drawable.del);
                    rl_del.setPadding(1, 1, 1, 1);
                    rl_del.addView(deleteImage);

                } else {
                    // The recycled delete cell gets fresh layout params so it picks up the current
                    // height.
                    rl_del = (RelativeLayout) convertView;
                    rl_del.setLayoutParams(new RelativeLayout.LayoutParams(width,
                            height));
                }
                return rl_del;
            }
        }
    }
    MyAdapter myAdapter;

    /**
     * Reveals boxes 0 to len-1 when the count grew, and hides boxes len up to the previous count
     * when it shrank. Example: previous count 4, len 3 hides box[3] only. inputedKey then records
     * len for the next call.
     */
    public void setKeyInputDisplay(ImageView[] box,int len){

        int a = len;
        if(a >= inputedKey ){
            for (int i = 0; i < a; i++) {
                box[i].setVisibility(View.VISIBLE);
            }
        }else{
            for (int i = 0; i < inputedKey; i++) {
                if (i < a)
                    continue;
                box[i].setVisibility(View.INVISIBLE);
            }
        }
        inputedKey = a;
    }

    int keyboardHeight = 0;
    /**
     * Number of dots currently shown; compared by setKeyInputDisplay to decide between showing and
     * hiding.
     */
    int inputedKey = 0;

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;



    //get密码结束回调
    @Override
    public void getSubmitPin() {
        // Hands this activity to PedApi.PedSubmit once PIN input is done.
        PedApi.PedSubmit(this);
    }

    //enter按键响应
    @Override
    public void enter() {
        // Reports the typed value without clearing it, unlike the grid's confirm key.
        keyBoardClickListener.onEnter(KEYVALUE);
    }

    @Override
    public void setDispPwdBox(boolean toDisp) {

    }

    @Override
    public void setDispAmount(boolean toDisp) {

    }


    @Override
    public void setKeyLen(int len) {
               // Only affects keyBox if called before initData creates the dots.
               keyLen = len;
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
    protected void onDestroy() {
        finish();
        Window window = getWindow();
        View decorView = window.getDecorView();

        // Detaches the layout listener added in onCreate before the activity is torn down.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);

        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key is consumed; onBackPressed is also empty, so only the back
            // image cancels.
            case KeyEvent.KEYCODE_BACK:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        /*1.表示Activity2进入的动画，2.代表Activity1退出的动画*/
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
    }
}
