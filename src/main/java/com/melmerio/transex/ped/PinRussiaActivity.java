/*
 * Shows a PIN entry screen for a card transaction: an amount, a prompt, a row of masking dots and
 * an 18-cell grid whose ten digit keys follow the order held in randomNum. onCreate reads the
 * transaction parameters from the "PIN" bundle and the styling from PinTools. initView then wires
 * the views and the grid's click handler, and initData fills the grid, shows the amount and starts
 * entry through getPwd. Each tap updates the typed digits in KEYVALUE and inputCount, repaints the
 * dots through setKeyInputDisplay and reports to the OnKeyBoardClickListener set through
 * setOnKeyBoardListener.
 */
package com.melmerio.transex.ped;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixletra.lib.by.AutoScaleTextView;
import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.utils.CommonConvert;

/**
 * Implements IKeyBoard so that callers can set the length, prompt, amount and listener, and can
 * trigger enter or submit on this screen.
 */
public class PinRussiaActivity  extends PinBaseActivity implements IKeyBoard {

    /**
     * Sets how many dot boxes initData creates and caps inputCount; changing it through setKeyLen
     * after initData does not resize keyBox.
     */
    public int keyLen = 6;//密码最大长度
    /**
     * Cell count the adapter reports: 12 digit or blank cells, 3 action keys and 3 bottom labels.
     */
    public int keyButtomNo = 18;//按键个数
    /**
     * Filled from getRandomNum in onCreate. Indexes 0–8 label grid cells 0–8 and index 9 labels
     * cell 10, both in getView and in the click handler, so the digit typed is the one shown.
     */
    private int randomNum[] = new int[10];//随机生成数字最大个数
    private GridView keyboard;
    private RelativeLayout keyboard_title;
    private TableLayout layout_inputkey;
    private TableRow input_key;
    public float windowHeigth;//屏幕高度
    public float windowWidth;//屏幕宽度
    private AutoScaleTextView amount_tv;//金额
    private ImageView back_iv;//左上角返回按钮
    public float bottomBtnHeight;//底部按钮高度
    public float keyboardHeight;//键盘高度

    private int wkindex;//密码密钥工作索引
    private String amount;//显示交易金额
    private boolean isOnline;//是否联机输入
    private String CardNo;//cardNo
    private int pinAlgMode;//algarithem mode
    private byte[] pinLimit;//pin长度限制在此数组中，示例：new byte[]{0, 4, 5, 6}
    private int timeOut = 60;//等待持卡人密码输入的最大时间

    /**
     * KEYVALUE and inputCount change together: each digit appends one character and increments the
     * count, backspace removes one and decrements it, and cancel or a successful confirm resets
     * both.
     */
    private String KEYVALUE = "";  //用户输入的密码明文
    private int inputCount = 0;     //用户输入密码长度
    private boolean isBeep = false;

    private Activity mActivity;
    private String mTitleBackGroundColor = "#ffffff";

    private String[] btntextArray = null;//底部按钮文字
    private float textSize = 30f;
    private String textColor = "#231815";
    private String textFont = "sans_serif_regular";
    private float numSize = 30f;
    private String numColor = "#231815";
    private String numFont = "sans_serif_regular";
    private float bottomSize = 16f;
    private String bottomColor = "#231815";
    private String bottomFont = "sans_serif_medium";
    /**
     * Static, so these amount styles are shared by every instance; onCreate overwrites them from
     * PinTools each time.
     */
    private static float amountSize = 30f;
    private static String amountColor = "#231815";
    private static String amountFont = "sans_serif_regular";
    private String dispMsg;
    private boolean mStatusbarHide = false;
    /**
     * Number of dots currently painted red; setKeyInputDisplay compares the new count against it
     * so only the changed boxes are repainted.
     */
    int inputedKey = 0;

    public boolean isBeep() {
        return isBeep;
    }

    public void setBeep(boolean beep) {
        isBeep = beep;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature is rejected once content
        // has been set.
        setStatusbarHide(PinTools.getStatusbarHide());
        setContentView(R.layout.activity_key_board_russia2);
        mActivity = this;
        // Publishes this instance through PinTools' static pinBaseActivity field.
        PinTools.pinBaseActivity = this;

        randomNum = getRandomNum();
        //得到屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        // The width measured here later gives each key a third of the screen.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowHeigth = dm.heightPixels;
        windowWidth = dm.widthPixels;

        Intent intent = getIntent();
        if (intent != null) {

            Bundle bundle = intent.getBundleExtra("PIN");
            if(bundle != null){

                // isOnline defaults to true, and pinAlgMode and WKINDEX default to 0 when absent;
                // timeout has no explicit default, so a missing key sets timeOut to 0 instead of
                // keeping 60.
                isOnline = bundle.getBoolean("isOnline", true);
                pinAlgMode = bundle.getInt("pinAlgMode", 0);
                dispMsg = bundle.getString("promptString");
                pinLimit = bundle.getByteArray("pinLimit");
                CardNo = bundle.getString("pan");
                timeOut = bundle.getInt("timeout");
                wkindex = bundle.getInt("WKINDEX", 0);
                amount = bundle.getString("amount");

            }

        }
        ll_statusbar = (LinearLayout) findViewById(R.id.ll_statusbar);
        ll_placeholder = (LinearLayout)findViewById(R.id.ll_placeholder);
        // With the status bar hidden in full screen, the placeholder takes the status bar's
        // height, so the content sits where it would below a visible bar.
        if(mStatusbarHide){
            setLinearLayoutHeight(ll_placeholder);
            ll_placeholder.setVisibility(View.VISIBLE);
        }
        // Each colour from PinTools replaces its default only when isLegalColor accepts it; sizes
        // and font names are taken as given.
        String mColor = PinTools.getStatusbarColor();
        if(isLegalColor(mColor)){
            setStatusbarColor(Color.parseColor(mColor));
        }
        mColor = PinTools.getTitleBackgruondColor();
        if(isLegalColor(mColor)){
            mTitleBackGroundColor = mColor;
        }
        amountSize = PinTools.getAmountSize();
        mColor = PinTools.getAmountColor();
        if(isLegalColor(mColor)){
            amountColor = mColor;
        }
        amountFont = PinTools.getAmountFont();
        textSize = PinTools.getTextSize();
        mColor = PinTools.getTextColor();
        if(isLegalColor(mColor)){
            textColor = mColor;
        }
        textFont = PinTools.getTextFont();
        numSize = PinTools.getNumSize();
        mColor = PinTools.getNumColor();
        if(isLegalColor(mColor)){
            numColor = mColor;
        }
        numFont = PinTools.getNumFont();
        bottomSize = PinTools.getBottomTextSize();
        mColor = PinTools.getBottomTextColor();
        if(isLegalColor(mColor)){
            bottomColor = mColor;
        }
        bottomFont = PinTools.getBottomFont();
        btntextArray = PinTools.getBtnTextArray();

        // initView has to come before initData, which uses keyboard, text_tv, amount_tv and
        // input_key as initView looked them up.
        initView();
        initData();
    }

    private void initData() {

        //数字键盘填充数据
        keyboard.setAdapter(new MyAdapter(this));
        if (dispMsg != null)
            text_tv.setText(dispMsg);
        else
            text_tv.setText("");

        // A bundle without pinLimit gets this default array; the confirm key compares
        // PinTools.KEYLEN against its entries.
        if(pinLimit == null){
            pinLimit = new byte[]{0, 4, 5, 6};
        }

        // Shows the amount through PedApi, then starts entry via getPwd with the online flag,
        // limits, this keyboard, key index, card number and algorithm mode.
        PedApi.PEDDisp_Api(amount);
        getPwd(isOnline,pinLimit,this,wkindex,CardNo,pinAlgMode);
        amount_tv.setText(amount);

        // Creates keyLen grey 48×48 dp boxes in the input row. The second loop reads them back
        // from input_key, so the row is expected to hold only these children, since keyBox has
        // exactly keyLen slots.
        keyBox = new ImageView[keyLen];
        for (int i = 0; i < keyLen; i++) {
            ImageView imageView = new ImageView(this);
            int width = 48;
            int width1 = DipToPixels(this, width);
            // 宽高
            int height = 48;
            int height1 = DipToPixels(this, height);
            TableRow.LayoutParams para = new TableRow.LayoutParams(width1, height1);

            imageView.setLayoutParams(para);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setImageResource(R.drawable.ic_pin_grey);
            input_key.addView(imageView);
        }
        for (int i = 0; i < input_key.getChildCount(); i++) {
            keyBox[i] = (ImageView) input_key.getChildAt(i);
        }
    }
    private TextView text_tv;

    private void initView() {

        keyboard_title = (RelativeLayout) findViewById(R.id.keyboard_title);
        keyboard_title.setBackgroundColor(Color.parseColor(mTitleBackGroundColor));
        back_iv = (ImageView) findViewById(R.id.back_iv);
        text_tv = (TextView)findViewById(R.id.text_tv);
        text_tv.setTextSize(textSize);
        text_tv.setTextColor(Color.parseColor(textColor));
        text_tv.setTypeface(getTextFont(textFont));
        // Clears the typed digits and reports cancel, like grid cell 12, but does not repaint the
        // dots or send an onKeyBoardClick event.
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCount = 0;
                KEYVALUE = "";
                keyBoardClickListener.onCancel();
            }
        });

        amount_tv = (AutoScaleTextView) findViewById(R.id.amount_tv);
        // The preferred size is double the configured amount size.
        amount_tv.setPreferredTextSize(amountSize*2);
        amount_tv.setTextColor(Color.parseColor(amountColor));
        amount_tv.setTypeface(getTextFont(amountFont));
        input_key = (TableRow) findViewById(R.id.input_key);
        keyboard = (GridView) findViewById(R.id.keyboard);
        keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Stays empty when a digit is ignored at full length, and for blank cells 9 and 11
                // and labels 15–17; every tap still reaches onKeyBoardClick below.
                String event="";

                // At full length the digit is dropped, but onKeyClick still gets the unchanged
                // count. Example: with keyLen 6 and inputCount 6, a tap leaves KEYVALUE at six
                // characters and reports 6.
                if (position >= 0 && position <= 8) {

                    if (inputCount < keyLen) {
                        event=randomNum[position]+"";
                        KEYVALUE = KEYVALUE + randomNum[position];
                        inputCount++;
                    }
                    keyBoardClickListener.onKeyClick(inputCount);
                }
                // Cell 10 is the bottom-middle digit, labelled randomNum[9]; cells 9 and 11 beside
                // it are blank.
                if (position == 10) {

                    if (inputCount < keyLen) {
                        event=randomNum[9]+"";
                        KEYVALUE = KEYVALUE + randomNum[9];
                        inputCount++;
                    }
                    keyBoardClickListener.onKeyClick(inputCount);
                }

                // Listeners receive the event string exactly as spelled here.
                if (position == 12) {

                    inputCount = 0;
                    KEYVALUE = "";
                    keyBoardClickListener.onCancel();
                    event="cancle";
                }
                // Backspace only changes state when something was typed, so inputCount never drops
                // below 0; onKeyClick is called either way.
                if (position == 13) {
                    if (KEYVALUE.length() > 0) {
                        inputCount--;
                        KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
                        event="clear";
                    }
                    keyBoardClickListener.onKeyClick(inputCount);
                }

                // Submits only if PinTools.KEYLEN equals an entry of pinLimit; with the default
                // {0,4,5,6}, a KEYLEN of 4 passes and 3 does not. On refusal KEYVALUE and
                // inputCount are kept and the event is still "confirm". On success inputCount is
                // zeroed before onEnter and KEYVALUE is cleared after it, so onEnter still
                // receives the digits.
                if (position == 14) {
                    boolean canSubmit = false;
                    for(int i=0;i<pinLimit.length;i++){
                        if (PinTools.KEYLEN == pinLimit[i]) {
                            canSubmit=true;
                        }
                    }

                    if (canSubmit) {
                        inputCount = 0;
                        keyBoardClickListener.onEnter(KEYVALUE);
                        KEYVALUE = "";
                    }
                    event="confirm";
                }
                // Runs after every tap so the red dots track inputCount before the listener hears
                // the event.
                setKeyInputDisplay(keyBox,inputCount);
                keyBoardClickListener.onKeyBoardClick(keyboard,event);

            }
        });
        
        // A transparent selector removes the grid's pressed highlight.
        keyboard.setSelector(new ColorDrawable(0));
        int[] screenWidth = new int[1];
        int[] screenHeigth = new int[1];
        CommonConvert.GetScreenWidthAndHeight(this, screenWidth, screenHeigth);
        Log.d("melmerio", "onCreate: ScreenHeight->>" + screenHeigth[0]);
        // On a screen whose reported height is 854 px, the keyboard's bottom margin is set to 0
        // dp.
        if (screenHeigth[0] == 854) {
            ViewGroup.MarginLayoutParams mMarginParams = (ViewGroup.MarginLayoutParams) keyboard.getLayoutParams();
            mMarginParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
            keyboard.setLayoutParams(mMarginParams);
        }
        layout_inputkey = (TableLayout) findViewById(R.id.layout_inputkey);
        layout_inputkey.setShrinkAllColumns(true);

        // getFontHeight returns pixels for bottomSize, and DipToPixels then scales that value as
        // dp. keyboardHeight is 300 dp minus this label height, and getView splits it into five
        // rows.
        bottomBtnHeight = DipToPixels(this, getFontHeight(bottomSize));
        keyboardHeight = DipToPixels(this, 300) - bottomBtnHeight;

    }
    //密码框数组
    public ImageView[] keyBox;


    /**
     * Repaints only the boxes between the old and new count, then stores the new count. Example:
     * going from 2 to 4 turns boxes 2 and 3 red; going from 4 to 1 turns boxes 1, 2 and 3 grey.
     * The count must not exceed keyBox.length.
     */
    public void setKeyInputDisplay(ImageView[] keyBox,int inputedKey){

        if(inputedKey>=this.inputedKey){
            for(int i=this.inputedKey;i<inputedKey;i++){
                keyBox[i].setImageResource(R.drawable.ic_pin_red);
            }
        }else{
            for(int i=0;i<this.inputedKey;i++){
                if(i>=inputedKey)
                    keyBox[i].setImageResource(R.drawable.ic_pin_grey);
            }
        }
        this.inputedKey=inputedKey;
    }
    /**
     * Hands this activity to PedApi.PedSubmit.
     */
    public void submitPin(){
        PedApi.PedSubmit(this);
    }


    /**
     * Sends KEYVALUE to onEnter directly, without the pinLimit check of the confirm key and
     * without clearing the digits.
     */
    @Override
    public void enter() {
        keyBoardClickListener.onEnter(KEYVALUE);

    }

    @Override
    public void setKeyLen(int len) {
        keyLen = len;
    }

    /**
     * Only stores the text; text_tv reads dispMsg once, in initData.
     */
    @Override
    public void setDispMsg(String msg) {
        dispMsg = msg;
    }

    /**
     * Only stores the value; initData reads amount once for PedApi and amount_tv.
     */
    @Override
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void setDispAmount(boolean flag) {

    }

    @Override
    public void setDispPwdBox(boolean isDisp) {

    }

    @Override
    public void setOnKeyBoardListener(OnKeyBoardClickListener onKeyBoardListener) {
        keyBoardClickListener = onKeyBoardListener;
    }
    /**
     * Every key handler calls through this listener, so it must be set before the first tap.
     */
    OnKeyBoardClickListener keyBoardClickListener;
    /**
     * Builds grid cells by position: 0–11 are digit or blank cells, 12–14 icon keys and 15–17 text
     * labels, each a third of the screen wide.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;
        //图片数组
        int id[] = new int[]{R.drawable.ic_pin_cancel, R.drawable.ic_pin_clear, R.drawable.ic_pin_ok};
        //圆形键位背景资源文件
        int round[] = new int[]{R.drawable.layout_round_bg_cancel, R.drawable.layout_round_bg_yellow, R.drawable.layout_round_bg_kiwi};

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


            // Cells 9 and 11 get neither background nor text, leaving gaps beside the digit in
            // cell 10.
            if (position < 12) {
                TextView keyText = null;
                // A recycled view has its text set again for this position. randomNum stays fixed
                // for the life of the activity.
                if (convertView == null) {
                    keyText = new TextView(context);
                    keyText.setWidth((int) (windowWidth / 3));
                    keyText.setHeight((int) (keyboardHeight / 5));
                    keyText.setGravity(Gravity.CENTER);
                    keyText.setTextSize(numSize);
                    keyText.setTextColor(Color.parseColor(numColor));
                    keyText.setTypeface(getTextFont(numFont));
                    keyText.setPadding(1, 1, 1, 1);
                    if (position < 9) {
                        keyText.setBackgroundResource(R.drawable.btn_digit_bg);
                        keyText.setText(randomNum[position] + "");
                    }
                    if (position == 10) {
                        keyText.setBackgroundResource(R.drawable.btn_digit_bg);
                        keyText.setText(randomNum[9] + "");
                    }

                } else {
                    keyText = (TextView) convertView;
                    keyText.setText(position < 9 ? randomNum[position] + "" : (position == 10 ? randomNum[9] + "" : ""));
                }
                return keyText;
            } else if (12 <= position && position < 15) {
                TextView keyText = null;
                if (convertView == null) {
                    keyText = new TextView(context);
                    keyText.setWidth((int) (windowWidth / 3));
                    keyText.setHeight((int) (keyboardHeight / 5));
                    keyText.setGravity(Gravity.CENTER);
                    keyText.setBackgroundResource(round[position - 12]);
                    Drawable idrawable = getResources().getDrawable(id[position - 12]);// 得到drawable对象，即所要插入的图片
                    idrawable.setBounds(0, 0, idrawable.getMinimumWidth(), idrawable.getMinimumHeight());
                    keyText.setCompoundDrawables(null, idrawable, null, null);// 把图片填充到TextView控件
                    // The icon is the top compound drawable; the top padding is half a row minus
                    // 36 px. Example: a keyboardHeight of 800 gives 160 px rows and a padding of
                    // 160/2 − 36 = 44 px.
                    keyText.setPadding(0, (int) (keyboardHeight / 5) / 2 - 36, 0, 0);
                } else {
                    keyText = (TextView) convertView;
                }
                return keyText;

            } else if (15 <= position && position < 18) {
                TextView keyText = null;
                if (convertView == null) {
                    keyText = new TextView(context);
                    keyText.setWidth((int) (windowWidth / 3));
                    keyText.setHeight((int) bottomBtnHeight);
                    keyText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    // btntextArray must hold at least three entries for labels 15–17.
                    keyText.setText(btntextArray[position-15]);
                    keyText.setTextSize(bottomSize);
                    keyText.setTextColor(Color.parseColor(bottomColor));
                    keyText.setTypeface(getTextFont(bottomFont));
                    keyText.setPadding(0, 0, 0, 0);
                } else {
                    keyText = (TextView) convertView;
                }
                return keyText;
            }
            // Positions past 17 are not requested while getCount returns 18.
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // PinTools.initStyle runs on stop as well as on destroy, so it runs whenever the screen
        // leaves view.
        PinTools.initStyle();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PinTools.initStyle();
    }

    @Override
    public void onBackPressed() {
        // Records status 3 in PinTools before the default back handling finishes the activity.
        PinTools.PIN_STATUS = 3;
        super.onBackPressed();
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    /**
     * Loads fonts/<name>.ttf from the assets, and a null or empty name falls back to
     * sans_serif_medium. Example: "sans_serif_regular" becomes fonts/sans_serif_regular.ttf.
     */
    private Typeface getTextFont(String font){
        String url = "fonts/";
        if(font == null||font.isEmpty()){

            url += "sans_serif_medium";
        }else{
            url += font;
        }
        url += ".ttf";
        return Typeface.createFromAsset(getAssets(),url);
    }

    /**
     * Height of one text line: descent minus the negative ascent, rounded up to whole pixels.
     */
    public int getFontHeight(float fontSize)
    {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    private void setStatusbarHide(boolean hide){
        mStatusbarHide = hide;
        if(mStatusbarHide) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    private void setLinearLayoutHeight(LinearLayout mLayout){
        ViewGroup.LayoutParams mParam = mLayout.getLayoutParams();
        mParam.height = getStatusbarHeight();
        mLayout.setLayoutParams(mParam);
    }

    /**
     * Returns at once when the status bar is hidden. On 5.0+ the content is laid out behind a
     * transparent system bar; on 4.4 the bar is made translucent. Then ll_statusbar is sized to
     * the system status-bar height, filled with bgColor and shown in the bar's place.
     */
    private void setStatusbarColor(int bgColor){
        if(mStatusbarHide){
            return;
        }
        // 只有在Android 5.0及以上版本才有用。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 适用于Android 4.4到Android5.0.
            WindowManager.LayoutParams localLayoutParams = mActivity.getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        setLinearLayoutHeight(ll_statusbar);
        ll_statusbar.setVisibility(View.VISIBLE);
        ll_statusbar.setBackgroundColor(bgColor);
    }
    private int getStatusbarHeight() {
        int status_height = 0;
        Resources res = mActivity.getResources();
        // Reads the platform dimension status_bar_height in pixels.
        int resource_id = res.getIdentifier("status_bar_height", "dimen", "android");
        status_height = res.getDimensionPixelSize(resource_id);
        return status_height;
    }
    private LinearLayout ll_statusbar;//状态栏布局
    private LinearLayout ll_placeholder;
}
