/*
 * Shows a PIN entry screen whose ten digit keys are labelled from getRandomNum, passes each press
 * to an OnKeyBoardClickListener, and shows one asterisk per entered digit. onCreate reads colours
 * and captions from PinTools' board settings and transaction values from the intent's "PIN"
 * bundle. It then calls initView to build and style the keys, and initData to create keyLen hidden
 * asterisk boxes and start getPwd with those values. Each click updates the shared fields
 * KEYVALUE, inputCount and key, refreshes the asterisks through setKeyInputDisplay, and ends with
 * onKeyBoardClick. PinTools holds state shared outside this class: this activity registers itself
 * there, confirm checks its KEYLEN, and the back press writes its PIN_STATUS.
 */
package com.melmerio.transex.ped;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

/**
 * 密码键盘界面
 *
 */
public class PinSibsActivity extends PinBaseActivity implements IKeyBoard, View.OnClickListener {
	private GridLayout keyboard;
	private TableRow input_key;
	private TableLayout layout_inputkey;
	private TextView bar_tv;
	private TextView amount_tv1;
	private TextView keyboard_title;
	public static final int CREATE_FINISH = 1;
	public static final int ONNUMCLICK = 2;
	public static final int REFRESH = 3;
	public static final int ONBACKCLICK = 4;
	private static Context context;
	private AnimationDrawable animationDrawable;
	private int backgrondColorNumericButton;//数字键盘背景色
	private int textColorNumericButton;//数字键盘文字颜色

	private int backgroundColorCancelButton;//取消键背景色
	private int textColorCancelButton;//取消键字体颜色

	private int backgroundColorClearButton;//清除键背景色
	private int textColorClearButton;//清除键字体颜色

	private int backgroundColorConfirmButton;//确认键背景色
	private int textColorConfirmButton;//确认键字体颜色

	private String textConfirmButton;//确认键提示文字
	private String textClearButton;//清除键提示文字
	private String textCancelButton;//取消键提示文字


	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, rlBack, rlCancel, rlComfirm;
	private Button blank0;
	private Button blank1;
	/**
	 * Holds the digit buttons in the order btn1 to btn9, then btn0. Slot i is labelled with
	 * randomNum[i], so the digit a button shows and enters depends on randomNum, not on its layout
	 * id.
	 */
	private Button[] btnBox = new Button[10];
	// 存放随机因子
	private int[] randomNum = new int[10];
	// 显示的金额
	private static String amount;
	private static String amountColor = "#231815";
	private static String amountFont = "sans_serif_regular";
	private static float amountSize = 30;
	/**
	 * Digits entered so far, built by appending each pressed key's label. It is passed to onEnter
	 * and emptied on confirm, clear and cancel.
	 */
	private String KEYVALUE = "";
	/**
	 * Count of accepted digit presses, capped at keyLen; it decides how many asterisks are
	 * visible.
	 */
	private int inputCount = 0;
	public int keyLen = 6;//默认最大输入6位密码
	/**
	 * Token of the last handled key ("cancle", "clear", "confirm" or the pressed digit label) that
	 * onClick forwards to onKeyBoardClick. A press ignored at the length cap leaves the previous
	 * token in place.
	 */
	private String key = "";
	public static boolean recieve;
	private String Input = "";
	public int keyButtomNo = 15;
	public float keyboardHeigth;
	public float windowHeigth;
	private boolean isOnline;
	private byte[] pinLimit;
	private String dispMsg;
	public static float windowHeight;
	public static float windowWidth;
	private int timeOut = 60;
	private boolean isBeep = false;
	private String mTitleBackGroundColor = "#B30838";
	private float textSize = 30;
	private String textColor = "#231815";
	private String textFont = "sans_serif_regular";
	private float numSize = 30;
	private String numColor = "#231815";
	private String numFont = "sans_serif_regular";
	/**
	 * Number of asterisk boxes currently visible; setKeyInputDisplay compares the new count with
	 * it to decide which boxes to show or hide.
	 */
	int inputedKey = 0;
	private int wkindex;
	private String CardNo;
	private int pinAlgMode;
	private static int cellWidth;
	private static int cellHeight;

	public boolean isBeep() {
		return isBeep;
	}

	public void setBeep(boolean beep) {
		isBeep = beep;
	}

	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance in PinTools before anything else runs, so shared code can reach
		// the current keyboard.
		PinTools.pinBaseActivity = this;

		// Must run before initView, which reads randomNum to label the keys.
		randomNum = getRandomNum();
		Intent itnt = getIntent();
		setContentView(R.layout.activity_key_board_ums);
		//初始化变量值
		backgrondColorNumericButton = 0xffffffff;//数字键盘背景色
		textColorNumericButton = 0xff000000;//数字键盘文字颜色
		backgroundColorCancelButton = 0xffff0000;//取消键背景色
		textColorCancelButton = 0xffffffff;//取消键字体颜色
		backgroundColorClearButton = 0xffffd300;//清除键背景色
		textColorClearButton = 0xffffffff;//清除键字体颜色
		backgroundColorConfirmButton = 0xff7ed321;//确认键背景色
		textColorConfirmButton = 0xffffffff;//确认键字体颜色
		textConfirmButton = "Enter";//确认键提示文字
		textClearButton = "Clear";//清除键提示文字
		textCancelButton = "Cancel";//取消键提示文字
		// 键盘参数设置
		if (PinTools.getPinBoardSetting() != null) {
			Bundle mPinBoardSetting1 = PinTools.getPinBoardSetting();

			backgrondColorNumericButton = mPinBoardSetting1.getInt("backgrondColorNumericButton", backgrondColorNumericButton);
			textColorNumericButton = mPinBoardSetting1.getInt("textColorNumericButton", textColorNumericButton);

			backgroundColorCancelButton = mPinBoardSetting1.getInt("backgroundColorCancelButton", backgroundColorCancelButton);
			textColorCancelButton = mPinBoardSetting1.getInt("textColorCancelButton", textColorCancelButton);

			backgroundColorClearButton = mPinBoardSetting1.getInt("backgroundColorClearButton", backgroundColorClearButton);
			textColorClearButton = mPinBoardSetting1.getInt("textColorClearButton", textColorClearButton);

			backgroundColorConfirmButton = mPinBoardSetting1.getInt("backgroundColorConfirmButton", backgroundColorConfirmButton);
			textColorConfirmButton = mPinBoardSetting1.getInt("textColorConfirmButton", textColorConfirmButton);

			textConfirmButton = mPinBoardSetting1.getString("textConfirmButton", textConfirmButton);
			textClearButton = mPinBoardSetting1.getString("textClearButton", textClearButton);
			textCancelButton = mPinBoardSetting1.getString("textCancelButton", textCancelButton);
		}
		Bundle param = null;
		if (itnt != null) {
			param = itnt.getBundleExtra("PIN");
			if (param != null) {
				isOnline = param.getBoolean("isOnline", true);
				pinLimit = param.getByteArray("pinLimit");
				dispMsg = param.getString("promptString");
				// No default is given here, so a missing "timeout" yields Bundle's 0 and replaces
				// the field's initial 60.
				timeOut = param.getInt("timeout");
				wkindex = param.getInt("WKINDEX", 0);
				CardNo = param.getString("pan");
				pinAlgMode = param.getInt("pinAlgMode", 0);
				// amount is static, so this value is shared with every other instance of the
				// class.
				amount = param.getString("amount", "");
			}
		}
		// initView must come first, because initData writes into amount_tv1, keyboard_title and
		// input_key, which initView looks up.
		initView();
		initData();
	}

	@Override
	public void setDispAmount(boolean dispAmount) {
	}
	@Override
	public void setDispPwdBox(boolean dispPwdBox) {
	}
	private void initView() {
		tv = new TextView(PinSibsActivity.this);
		bar_tv = (TextView) findViewById(R.id.bar_tv);
		amount_tv1 = (TextView) findViewById(R.id.amount_tv1);
		keyboard_title = (TextView) findViewById(R.id.keyboard_title);
		btn0 = (Button) findViewById(R.id.btn_num0);
		btn1 = (Button) findViewById(R.id.btn_num1);
		btn2 = (Button) findViewById(R.id.btn_num2);
		btn3 = (Button) findViewById(R.id.btn_num3);
		btn4 = (Button) findViewById(R.id.btn_num4);
		btn5 = (Button) findViewById(R.id.btn_num5);
		btn6 = (Button) findViewById(R.id.btn_num6);
		btn7 = (Button) findViewById(R.id.btn_num7);
		btn8 = (Button) findViewById(R.id.btn_num8);
		btn9 = (Button) findViewById(R.id.btn_num9);
		rlBack = (Button) findViewById(R.id.rl_back);
		rlCancel = (Button) findViewById(R.id.rl_cancel);
		rlComfirm = (Button) findViewById(R.id.rl_confirm);
		rlBack.setBackgroundColor(backgroundColorClearButton);
		rlBack.setTextColor(textColorClearButton);
		rlBack.setText(textClearButton);
		rlCancel.setBackgroundColor(backgroundColorCancelButton);
		rlCancel.setTextColor(textColorCancelButton);
		rlCancel.setText(textCancelButton);
		rlComfirm.setBackgroundColor(backgroundColorConfirmButton);
		rlComfirm.setTextColor(textColorConfirmButton);
		rlComfirm.setText(textConfirmButton);
		input_key = (TableRow) findViewById(R.id.input_key);
		blank0 = (Button) findViewById(R.id.bt_blank1);
		blank1 = (Button) findViewById(R.id.bt_blank2);
		layout_inputkey = (TableLayout) findViewById(R.id.layout_inputkey);
		layout_inputkey.setShrinkAllColumns(true);
		layout_inputkey.setStretchAllColumns(true);
		keyboard = (GridLayout) findViewById(R.id.keyboard);
		//用随机因子设置数字键的文字和背景
		btnBox[0] = btn1;
		btnBox[1] = btn2;
		btnBox[2] = btn3;
		btnBox[3] = btn4;
		btnBox[4] = btn5;
		btnBox[5] = btn6;
		btnBox[6] = btn7;
		btnBox[7] = btn8;
		btnBox[8] = btn9;
		btnBox[9] = btn0;
		for (int i = 0; i < 10; i++) {
			btnBox[i].setBackgroundColor(backgrondColorNumericButton);
			btnBox[i].setTextColor(textColorNumericButton);
			btnBox[i].setText(String.valueOf(randomNum[i]));
			btnBox[i].setOnClickListener(this);
		}
		rlCancel.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		rlComfirm.setOnClickListener(this);
	}

	private void initData() {
		amount_tv1.setText(amount);
		// Without a "pinLimit" from the intent, confirm accepts lengths 0, 4, 5 or 6, so a
		// zero-length entry is also confirmed when PinTools.KEYLEN is 0.
		if (pinLimit == null) {
			//默认支持的密码长度
			pinLimit = new byte[]{0, 4, 5, 6};
		}
		getPwd(isOnline, pinLimit, PinSibsActivity.this, wkindex, CardNo, pinAlgMode);
		keyboard_title.setText(dispMsg);

		// Creates one hidden asterisk per allowed digit. The count is fixed here from keyLen's
		// current value, so a later setKeyLen changes the input cap but not the number of boxes.
		for (int i = 0; i < keyLen; i++) {
			TextView tvKeyBoxNo = new TextView(PinSibsActivity.this);
			tvKeyBoxNo.setGravity(Gravity.CENTER);
			tvKeyBoxNo.setTextSize(30);
			tvKeyBoxNo.setTextColor(getResources().getColor(com.melmerio.location.R.color.black));
			tvKeyBoxNo.setText("*");
			tvKeyBoxNo.setWidth(10);
			tvKeyBoxNo.setHeight(50);
			tvKeyBoxNo.setVisibility(View.GONE);
			input_key.addView(tvKeyBoxNo);
		}
		//KeyBox是显示已输入密码位数的textView集合
		keyBox = new TextView[keyLen];
		// keyBox follows input_key's child order, so box i becomes visible once i+1 digits are
		// entered.
		for (int i = 0; i < input_key.getChildCount(); i++) {
			keyBox[i] = (TextView) input_key.getChildAt(i);
		}
		PedApi.PEDDisp_Api(amount);
	}

	public TextView[] keyBox;

	public TextView[] keyBoxTv;

	public ImageView[] keyButtom;

	@Override
	public void onClick(View v) {
		new Message();
		if (v.getId() == R.id.rl_cancel) {
			cancelBtnOnClick();
		} else if (v.getId() == R.id.rl_back) {
			backBtnOnClick();
		} else if (v.getId() == R.id.rl_confirm) {
			confirmOnClick();
		} else {
			numBtnOnClick(v);
		}
		keyBoardClickListener.onKeyBoardClick(v, key);
	}

	/**
	 * Discards the whole entry, hides all asterisks, then reports onCancel.
	 */
	private void cancelBtnOnClick() {
		key = "cancle";
		inputCount = 0;
		int inputcount = inputCount;
		KEYVALUE = "";
		setKeyInputDisplay(keyBox, inputcount);
		keyBoardClickListener.onCancel();
	}

	/**
	 * The trailing-digit trim is followed by a full reset of inputCount and KEYVALUE, so the net
	 * effect clears the whole entry and reports onKeyClick(0).
	 */
	private void backBtnOnClick() {
		key = "clear";
		if (KEYVALUE.length() > 0) {
			inputCount--;
			KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
		}
		inputCount = 0;
		KEYVALUE = "";
		setKeyInputDisplay(keyBox, inputCount);
		keyBoardClickListener.onKeyClick(inputCount);
	}

	/**
	 * Confirms only when PinTools.KEYLEN, not inputCount, equals an entry of pinLimit. With the
	 * default {0,4,5,6}, KEYLEN 4 sends KEYVALUE to onEnter and clears the entry, while KEYLEN 3
	 * leaves everything unchanged. onEnter runs before KEYVALUE is emptied, so the listener
	 * receives the digits.
	 */
	private void confirmOnClick() {
		key = "confirm";
		for (int i = 0; i < pinLimit.length; i++) {
			if (PinTools.KEYLEN == pinLimit[i]) {
				inputCount = 0;
				keyBoardClickListener.onEnter(KEYVALUE);
				KEYVALUE = "";
				setKeyInputDisplay(keyBox, inputCount);
				break;
			}
		}
	}

	/**
	 * Appends the button's displayed label rather than a digit derived from its id. With keyLen 6,
	 * a seventh press adds nothing, but the display refresh and onKeyClick(6) still fire.
	 */
	private void numBtnOnClick(View v) {
		Button key = (Button) v;
		if (inputCount < keyLen) {
			this.key = key.getText().toString();
			KEYVALUE += key.getText().toString();
			inputCount += 1;
		}
		setKeyInputDisplay(keyBox, inputCount);
		keyBoardClickListener.onKeyClick(inputCount);
	}

	@Override
	public void getSubmitPin() {
		submitPin();
	}

	@Override
	public void enter() {
		keyBoardClickListener.onEnter(KEYVALUE);
	}

	@Override
	public void setKeyLen(int length) {
		// Only the input cap in numBtnOnClick follows this value after initData; the number of
		// asterisk boxes stays as created.
		keyLen = length;
	}

	@Override
	public void setDispMsg(String title) {
		// The value is only stored; keyboard_title is set from dispMsg in initData, so calling
		// this later does not change the screen.
		dispMsg = title;
	}

	@Override
	public void setAmount(String amountBox) {
		// amount is static and is shown only in initData (text view and PEDDisp_Api), so calling
		// this later leaves the display unchanged.
		amount = amountBox;
	}

	OnKeyBoardClickListener keyBoardClickListener;

	@Override
	public void setOnKeyBoardListener(OnKeyBoardClickListener keyBoardClickListener) {
		this.keyBoardClickListener = keyBoardClickListener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (!isFinishing()) {
			finish();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Writes status 3 to the shared PinTools.PIN_STATUS before the default back handling runs.
		PinTools.PIN_STATUS = 3;
		super.onBackPressed();
	}

	public void submitPin() {
		PedApi.PedSubmit(this);
	}

	public void setKeyInputDisplay(TextView[] keyBox2, int length) {
		// Shows or hides only the boxes between the previous count inputedKey and the new length.
		// Going from 3 to 5 makes boxes 3 and 4 visible, and going from 4 to 0 hides boxes 0 to 3.
		// A length above input_key's child count is ignored and leaves inputedKey unchanged.
		if (length <= input_key.getChildCount()) {
			if (length >= inputedKey) {//增加密码
				for (int i = inputedKey; i < length; i++) {
					keyBox2[i].setVisibility(View.VISIBLE);
				}
			} else {//清除密码
				for (int i = 0; i < inputedKey; i++) {
					if (i >= length) {
						keyBox2[i].setVisibility(View.GONE);
					}
				}
			}
			inputedKey = length;
		}
	}
}
