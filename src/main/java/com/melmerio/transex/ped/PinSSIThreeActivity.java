/*
 * Shows a PIN pad as a window anchored to the bottom of the screen, with digit keys labelled from
 * getRandomNum. onCreate sizes the window from the display and the machine type, reads the PIN
 * parameters from the intent's "PIN" bundle, then initView binds and labels the keys and initData
 * passes the parameters to getPwd and builds one hidden "*" view per PIN digit. Each tap goes
 * through onClick to a handler that updates KEYVALUE and inputCount, redraws the stars with
 * setKeyInputDisplay and reports to the OnKeyBoardClickListener. Several views, sizes and flags
 * are static, so every instance shares them.
 */
package com.melmerio.transex.ped;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.trans.api.SystemApi;

/**
 * Serves as both the PIN activity and the IKeyBoard that callers configure through the setters and
 * listener below.
 */
public class PinSSIThreeActivity extends PinBaseActivity implements IKeyBoard, View.OnClickListener {

	//-----------type select----------------
	public static final int CREATE_FINISH = 0x01;//create finish
	public static final int ONNUMCLICK = 0x02;//num touch
	public static final int REFRESH = 0x03;
	public static final int ONBACKCLICK = 0x04;


	//-----------Relevant parameters for input pin-----------
	private boolean isOnline ;
	private int wkindex;
	private String CardNo;
	private String dispMsg;
	private int pinAlgMode;
	private byte[]pinLimit ;
	/**
	 * onCreate overwrites this with bundle.getInt("timeout"), which gives 0 when the key is
	 * missing, so 60 holds only when no PIN bundle arrives.
	 */
	private int timeOut = 60;//The timeout on the keyboard has not been processed
	private boolean isBeep = false;//Whether the keyboard has sound default false, no sound

	private static Context context;
	// ----------------  Title bar -----------------------
	private String mTitleBackGroundColor = "#B30838";

	// --------------- Input box ---------------------
	private float textSize = 30;
	private String textColor = "#231815";
	private String textFont = "sans_serif_regular";


	// ------------------Numeric keypad----------------
	private float numSize = 30;
	private String numColor = "#231815";
	private String pinNum = "Enter pin";
	private String numFont = "sans_serif_regular";
	private TextView bar_tv;
	private static String amount;
	private static String amountFont = "sans_serif_regular";
	private static String amountColor = "#231815";
	private static float amountSize = 30;
	private static TextView amount_tv1;
	//-------------- Graphical touch keyboard ----------
	public ImageView[] keyButtom;// The location of the keyboard
	/**
	 * Set in onCreate when the real display height is exactly 960 or 854 pixels; being static and
	 * never reset to false here, a true value carries into later instances.
	 */
	private static boolean is960,is854;
	public int keyButtomNo = 15;

	// total keyboard height
	public float keyboardHeigth;

	public float windowHeigth;


	public static float windowWidth;
	public static float windowHeight;

	private Button[] btnBox = new Button[10];
	private int[] randomNum = new int[10];
	/**
	 * Digits typed so far; cleared on cancel and on an accepted confirm.
	 */
	private String KEYVALUE = "";
	private int inputCount = 0;//Count of entered password digits
	/**
	 * initData reads this to create the star views and numBtnOnClick uses it to cap input, so a
	 * change after initData leaves the number of stars as it was.
	 */
	public int keyLen = 6;// Password length default 6 digits
	/**
	 * Last key value handed to the listener in onClick: a digit, "cancle", "clear" or "confirm".
	 */
	private String key = "";
	private String Input = "";
	// ---------------- Graphic touch keyboard position end ---------------
	private TextView btn0;
	private TextView btn1;
	private TextView btn2;
	private TextView btn3;
	private TextView btn4;
	private TextView btn5;
	private TextView btn6;
	private TextView btn7;
	private TextView btn8;
	private TextView btn9;

	private ImageView rlCancel;
	private ImageView rlBack;
	private ImageView rlComfirm;
	private TextView blank0;//"Enter pin" prompt, hidden once a digit is typed
	private TextView blank1;


	// 存放数字按钮的数组
	public TextView[] keyBoxTv;
	// Array that holds the dots
	public TextView[] keyBox ;

	//---------------- information box ------------------------------
	private static TextView tv;
	private TableLayout layout_inputkey;
	private static GridLayout keyboard;
	private static TableRow input_key;
	private TextView keyboard_title;
	private static int cellWidth=0;
	private static int cellHeight=0;

	//-----------------other-------------------
	private AnimationDrawable animationDrawable;
	public static boolean recieve = false;



	//Get whether to sound status
	public boolean isBeep() {
		return isBeep;
	}

	//set whether to sound
	public void setBeep(boolean isBeep) {
		this.isBeep = isBeep;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager wmPro = getWindow().getWindowManager();

		Point p = new Point();
		// getRealSize includes system bars, unlike getMetrics below, so the 960 and 854 checks use
		// the full panel height.
		wmPro.getDefaultDisplay().getRealSize(p);
		int h = p.y; //The height is now available;
		if(h == 960){
			is960 = true;
		}else if(h == 854){
			is854 = true;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().getDecorView().setPadding(0, 0, 0, 0);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		windowWidth = dm.widthPixels-300;
		windowHeight = dm.heightPixels;

		WindowManager.LayoutParams p2 = getWindow().getAttributes(); //Get the current interface parameters
		p2.width=WindowManager.LayoutParams.MATCH_PARENT;   //width full screen
		// Takes 54% of the usable height, plus 90 px on "A99" or 60 px on 960-high panels; e.g.
		// 1280 px high on "A99" gives (int)691.2 + 90 = 781.
		if(SystemApi.getMachineType_Api().equals("A99")){
			p2.height = (int) (windowHeight * 0.54) + 90; //height
		}else if(is960){
			p2.height = (int) (windowHeight * 0.54) + 60; //height
		}else{
			p2.height = (int) (windowHeight * 0.54); //height
		}
		p2.gravity= Gravity.BOTTOM; //Show the keyboard window at the bottom of the screen
		getWindow().setAttributes(p2);

		PinTools.pinBaseActivity = this;
		// Must run before initView, which labels the keys from randomNum.
		randomNum = getRandomNum();
		Intent intent = getIntent();
		// Must come before initView, whose findViewById calls need this layout.
		setContentView(R.layout.activity_pin_ssi3);
		if(intent!=null){
			Bundle bundle = intent.getBundleExtra("PIN");
			if(bundle!= null){
				// Missing keys fall back to online true and index and mode 0; pinLimit may stay
				// null and is defaulted in initData.
				isOnline = bundle.getBoolean("isOnline", true);
				pinLimit = bundle.getByteArray("pinLimit");
				dispMsg = bundle.getString("promptString");
				timeOut = bundle.getInt("timeout");
				wkindex = bundle.getInt("WKINDEX", 0);
				CardNo = bundle.getString("pan");
				pinAlgMode = bundle.getInt("pinAlgMode", 0);
				amount = bundle.getString("amount", "");//Set amount
			}
		}

		// A board bundle from PinTools can replace the prompt text; otherwise "Enter pin" stays.
		Bundle board = PinTools.getPinBoardMsg();
		if(board!= null){
			pinNum = board.getString("enterPin", pinNum);
		}


		// initView must run first because initData uses keyboard_title and input_key.
		initView();
		initData();
	}

	// initialization control
	private void initView() {
		tv = new TextView(this);
		input_key = (TableRow) findViewById(R.id.dsp_pwd);
		keyboard_title = (TextView) findViewById(R.id.textView_nouse2);
		blank0 = (TextView) findViewById(R.id.enter_pin_text_view);
		blank0.setText(pinNum);
		btn0 = (TextView) findViewById(R.id.tv0);
		btn1 = (TextView) findViewById(R.id.tv1);
		btn2 = (TextView) findViewById(R.id.tv2);
		btn3 = (TextView) findViewById(R.id.tv3);
		btn4 = (TextView) findViewById(R.id.tv4);
		btn5 = (TextView) findViewById(R.id.tv5);
		btn6 = (TextView) findViewById(R.id.tv6);
		btn7 = (TextView) findViewById(R.id.tv7);
		btn8 = (TextView) findViewById(R.id.tv8);
		btn9 = (TextView) findViewById(R.id.tv9);


		rlBack = (ImageView) findViewById(R.id.keyboard_btn_delete);
		rlCancel = (ImageView) findViewById(R.id.keyboard_btn_cancel);
		rlComfirm = (ImageView) findViewById(R.id.keyboard_btn_confirm);

		// Slots 0 to 8 hold tv1 to tv9 and slot 9 holds tv0; each slot's label is randomNum[i],
		// not the digit in the view's id.
		keyBoxTv = new TextView[10];
		keyBoxTv[0] = btn1;
		keyBoxTv[1] = btn2;
		keyBoxTv[2] = btn3;
		keyBoxTv[3] = btn4;
		keyBoxTv[4] = btn5;
		keyBoxTv[5] = btn6;
		keyBoxTv[6] = btn7;
		keyBoxTv[7] = btn8;
		keyBoxTv[8] = btn9;
		keyBoxTv[9] = btn0;


		for (int i = 0; i < 10; i++) {
			if(is854){
				keyBoxTv[i].setHeight(44);
				keyBoxTv[i].setTextSize(24);
			}
			keyBoxTv[i].setText(String.valueOf(randomNum[i]));
			keyBoxTv[i].setOnClickListener(this);
		}
		if(is854){
			rlCancel.setMaxHeight(44);
			rlBack.setMaxHeight(44);
			rlComfirm.setMaxHeight(44);
		}
		rlCancel.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		rlComfirm.setOnClickListener(this);
		// On 854-high panels the keypad container is fixed at 450 px and each key row gets a 10 dp
		// top padding, e.g. 15 px at density 1.5.
		if(is854) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.constraintLayout);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
			lp.height = 450;
			layout.setLayoutParams(lp);

			TableRow row1 = (TableRow) findViewById(R.id.ssi3_Key_count_1);
			TableRow row2 = (TableRow) findViewById(R.id.ssi3_Key_count_2);
			TableRow row3 = (TableRow) findViewById(R.id.ssi3_Key_count_3);
			int paddingLeft = row1.getPaddingLeft();
			float density = getResources().getDisplayMetrics().density;
			int paddingTopPixels = (int) (10 * density);
			int paddingRight = row1.getPaddingRight();
			int paddingBottom = row1.getPaddingBottom();
			row1.setPadding(paddingLeft, paddingTopPixels, paddingRight, paddingBottom);
			row2.setPadding(paddingLeft, paddingTopPixels, paddingRight, paddingBottom);
			row3.setPadding(paddingLeft, paddingTopPixels, paddingRight, paddingBottom);
		}


	}

	// initialize data
	private void initData() {
		if (pinLimit == null) {
			// Lengths confirmOnClick accepts when the caller gives none.
			pinLimit = new byte[]{0, 4, 5, 6};
		}
		getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
		keyboard_title.setText(dispMsg);
		// Add a hidden "*" view for each PIN digit
		for (int i = 0; i < keyLen; i++) {
			TextView text = new TextView(this);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(30);
			text.setTextColor(getResources().getColor(com.melmerio.location.R.color.black));
			text.setText("*");
			text.setPadding(10, 0, 10, 0);
			text.setWidth(60);
			text.setHeight(50);
			text.setVisibility(View.GONE);

			input_key.addView(text);
		}
		Log.d("aaa","count"+input_key.getWidth());



		keyBox = new TextView[keyLen];
		// Relies on input_key holding only the star views just added, so child i is star i.
		for (int i = 0; i < input_key.getChildCount(); i++) {
			keyBox[i] = (TextView) input_key.getChildAt(i);
		}
		// amount is static; with no PIN bundle it keeps whatever setAmount or an earlier instance
		// stored.
		PedApi.PEDDisp_Api(amount);

	}





	@Override
	public void onClick(View v) {
		Message msg = new Message();
		if(v.getId() == R.id.keyboard_btn_cancel){
			cancelBtnOnClick();
		}else if(v.getId()==R.id.keyboard_btn_delete){
			backBtnOnClick();
		}else if(v.getId() == R.id.keyboard_btn_confirm) {
			confirmOnClick();
		}else{

			numBtnOnClick(v);
		}
		// The listener must be set before any click. It runs after every press with the last key
		// value, so a digit past keyLen repeats the previous key.
		keyBoardClickListener.onKeyBoardClick(v, key);

	}

	private void cancelBtnOnClick(){
		// "cancle" is the value the listener gets in onClick right after onCancel.
		key ="cancle";
		inputCount = 0;
		KEYVALUE = "";
		setKeyInputDisplay(keyBox, inputCount );
		keyBoardClickListener.onCancel();
	}
	private void backBtnOnClick(){
		key = "clear";
		// Backspace on an empty entry leaves the count at 0 but still reports it.
		if(KEYVALUE.length()>0) {
			inputCount--;
			KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
		}
		setKeyInputDisplay(keyBox, inputCount );
		keyBoardClickListener.onKeyClick(inputCount);
	}
	private void confirmOnClick(){
		key = "confirm";
		// Accepts only when PinTools.KEYLEN equals one of the pinLimit entries; e.g. with the
		// default {0, 4, 5, 6}, 4 is accepted and 3 is ignored, leaving the entry untouched while
		// the listener still gets "confirm".
		for (int i = 0; i < pinLimit.length; i++) {
			if (PinTools.KEYLEN == pinLimit[i]) {
				inputCount = 0;
				// The listener receives the PIN before KEYVALUE is cleared.
				keyBoardClickListener.onEnter(KEYVALUE);
				KEYVALUE = "";
				setKeyInputDisplay(keyBox, inputCount );
				break;
			}
		}
	}
	private void numBtnOnClick(View v) {
		// Hides the prompt on the first digit; nothing here shows it again after cancel or
		// backspace.
		blank0.setVisibility(View.GONE);
		TextView tv = (TextView)v;
		// Digits beyond keyLen are dropped, yet the display refresh and onKeyClick still run with
		// the unchanged count.
		if (inputCount < keyLen) {
			key = tv.getText().toString();
			KEYVALUE += tv.getText().toString();
			inputCount++;// Enter the number +1
		}
		setKeyInputDisplay(keyBox, inputCount );
		keyBoardClickListener.onKeyClick(inputCount);
	}


	@Override
	public void setDispAmount(boolean isShow) {
	}


	@Override
	public void setDispPwdBox(boolean isShow) {
	}


	@Override
	public void getSubmitPin() {
		submitPin();
	}

	@Override
	public void enter() {
		// Reports the current entry without clearing it, unlike confirmOnClick.
		keyBoardClickListener.onEnter(KEYVALUE);
	}


	@Override
	public void setKeyLen(int strlen) {
		keyLen = strlen;
	}


	@Override
	public void setDispMsg(String dispmessage) {
		this.dispMsg = dispmessage;
	}


	@Override
	public void setAmount(String mount) {
		// Static and shared; onCreate overwrites it whenever the intent carries a PIN bundle.
		PinSSIThreeActivity.amount=mount;
	}


	/**
	 * Never null-checked, so it must be set before the first tap or any handler call.
	 */
	OnKeyBoardClickListener keyBoardClickListener;

	@Override
	public void setOnKeyBoardListener(OnKeyBoardClickListener listener) {
		keyBoardClickListener = listener;

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Drops static view references that point into this instance so they do not hold a
		// destroyed activity.
		if(tv != null && tv.getContext() == this){
			tv = null;
		}
		if(input_key != null && input_key.getContext() == this){
			input_key = null;
		}
		// Makes sure a destroy that did not come from finish still marks the activity finished.
		if(!this.isFinishing()){
			this.finish();
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Records the back press in PinTools before the default handling closes the activity.
		PinTools.PIN_STATUS = 3;
		super.onBackPressed();
	}



	public void submitPin() {
		PedApi.PedSubmit(this);

	}



	/**
	 * Number of stars currently visible; setKeyInputDisplay changes only the difference from this.
	 */
	int inputedKey=0;
	/**
	 * Shows stars from inputedKey up to count or hides those from count upward, e.g. 2 to 3 shows
	 * star 2 and 3 to 1 hides stars 1 and 2; a count above the number of stars is ignored and
	 * inputedKey stays unchanged.
	 */
	public void setKeyInputDisplay(TextView[] key_input,int count){
		if(count<=input_key.getChildCount()){
			// Increase
			if(count >=inputedKey){
				for(int i=inputedKey; i<count;i++){
					key_input[i].setVisibility(View.VISIBLE);
				}
			}//else decrease
			else{
				for(int i=0;i<inputedKey;i++){
					if(i>=count){
						key_input[i].setVisibility(View.GONE);
					}
				}
			}
			inputedKey=count;
		}
	}



}
