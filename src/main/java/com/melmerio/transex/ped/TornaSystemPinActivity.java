/*
 * Shows a PIN entry screen whose ten digit keys carry shuffled labels, and hands every key press
 * to an OnKeyBoardClickListener. onCreate reads the transaction settings from the "PIN" intent
 * bundle, then initNew wires the views and initData creates the row of hidden mask icons and calls
 * getPwd. The click handlers share KEYVALUE, inputCount and inputedKey: each press updates the
 * entered text and count, and setKeyInputDisplay shows or hides masks to match.
 * setOnKeyBoardListener must be called before the first click, because onClick and every handler
 * call keyBoardClickListener without a null check.
 */
package com.melmerio.transex.ped;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.utils.ByteUtils;

/**
 * 系统pin
 */
public class TornaSystemPinActivity extends PinBaseActivity implements View.OnClickListener, IKeyBoard {

	/**
	 * 0-9数字键
	 */
	public TextView[] NumberBox = new TextView[10];
	/**
	 * Per-digit views, copied into NumberBox in the order one to nine, then zero; the label each
	 * one shows comes from randomNum.
	 */
	public TextView NumberOne;
	public TextView NumberTwo;
	public TextView NumberThree;
	public TextView NumberFour;
	public TextView NumberFive;
	public TextView NumberSix;
	public TextView NumberSeven;
	public TextView NumberEight;
	public TextView NumberNine;
	public TextView NumberZero;
	public TableRow input_key;
	public TableLayout layout_inputkey;
	public ImageView[] keyBox;// 显示输入的key
	public ImageView Next;
	public ImageView BackSpace;
	public ImageView imageViewBack;
	public TextView textViewEnterPin;
	public TextView textViewEnteredAmount;
	/**
	 * Static, so the value read from the bundle's "timeout" key is shared by every instance;
	 * getInt yields 0 when the key is absent.
	 */
	private static int timeOut = 60;
	/**
	 * 密码限制
	 */
	private byte[] pinLimit;
	/**
	 * 是否联机
	 */
	private boolean isOnline;
	/**
	 * 工作密钥索引
	 */
	private int wkindex;
	/**
	 * 卡号
	 */
	private String CardNo;
	/**
	 * pin算法类型
	 */
	private int pinAlgMode;
	/**
	 * 交易金额
	 */
	private String amount;
	private String dispMsg = "";
	String pin = "";
	private String key = "";
	/**
	 * Count of digits entered so far, kept between 0 and keyLen by numBtnOnClick and
	 * backBtnOnClick.
	 */
	private int inputCount = 0;// 输入密码的个数
	/**
	 * initData sizes keyBox from this value, so the value at that moment fixes how many mask views
	 * exist.
	 */
	public int keyLen = 6;// 密码长度
	/**
	 * Built from the label text of each pressed key, so it holds the shuffled digit the user saw;
	 * cleared on cancel and on an accepted confirm.
	 */
	private String KEYVALUE = "";

	/**
	 * 系统PIN随机数 0-9
	 */
	private int[] randomNum = new int[10];

	public boolean isMaskback = false;
	/**
	 * 是854 的屏
	 */
	boolean is854 = false;
	private static String textFont = "";
	private static String amountFont = "";
	private static String numFont = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the outer test is > KITKAT and the inner test is >= LOLLIPOP, the else branch
		// covers API level 20 alone.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int uiOptions = getWindow().getDecorView().getSystemUiVisibility()
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				getWindow().getDecorView().setSystemUiVisibility(uiOptions);
				getWindow().setStatusBarColor(Color.TRANSPARENT);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
		setContentView(R.layout.activity_torna_pin);
		// Stores this activity in a static PinTools field, which other PinTools code can then
		// read.
		PinTools.pinBaseActivity = this;
		WindowManager wm = getWindow().getWindowManager();
		Point outSize = new Point();
		wm.getDefaultDisplay().getRealSize(outSize);
		is854 = false;
		// Only an exact real display height of 854 px gives the equal layout weights set in
		// initNew.
		if (outSize.y == 854) {
			is854 = true;
		}
		// 布局延伸到状态栏下
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// 初始化0-9数字随机
		randomNum = getRandomNum();

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("PIN");
			if (bundle != null) {
				// Missing keys give isOnline true and wkindex and pinAlgMode 0; pinLimit, pan,
				// amount and promptString come back null.
				this.isOnline = bundle.getBoolean("isOnline", true);
				this.pinLimit = bundle.getByteArray("pinLimit");
				this.wkindex = bundle.getInt("WKINDEX", 0);
				this.CardNo = bundle.getString("pan");
				this.pinAlgMode = bundle.getInt("pinAlgMode", 0);
				this.amount = bundle.getString("amount");
				//密码超时时间
				timeOut = bundle.getInt("timeout");
				this.dispMsg = bundle.getString("promptString");

			}
		}
		Bundle bundle = PinTools.getPinBoardSetting();
		if (bundle != null) {
			isMaskback = bundle.getBoolean("back");
		}
		// initNew must come first, because initData adds the mask views to input_key, which
		// initNew looks up.
		initNew();
		initData();
	}

	LinearLayout down, up;

	/**
	 * 初始化界面控件
	 */
	private void initNew() {
		up = findViewById(R.id.linear_pin);
		down = findViewById(R.id.payment_ll_keyboard);
		if (is854) {
			LinearLayout.LayoutParams paramsup = (LinearLayout.LayoutParams) up.getLayoutParams();
			paramsup.weight = 5;
			up.setLayoutParams(paramsup);
			LinearLayout.LayoutParams paramsdown = (LinearLayout.LayoutParams) down.getLayoutParams();
			paramsdown.weight = 5;
			down.setLayoutParams(paramsdown);
		}
		textViewEnterPin = (TextView) this.findViewById(R.id.tv_pin_msg);
		textViewEnteredAmount = (TextView) this.findViewById(R.id.tv_pin_amount);
		NumberOne = (TextView) this.findViewById(R.id.tv_pin_number_one);
		NumberTwo = (TextView) this.findViewById(R.id.tv_pin_number_two);
		NumberThree = (TextView) this.findViewById(R.id.tv_pin_number_three);
		NumberFour = (TextView) this.findViewById(R.id.tv_pin_number_four);
		NumberFive = (TextView) this.findViewById(R.id.tv_pin_number_five);
		NumberSix = (TextView) this.findViewById(R.id.tv_pin_number_six);
		NumberSeven = (TextView) this.findViewById(R.id.tv_pin_number_seven);
		NumberEight = (TextView) this.findViewById(R.id.tv_pin_number_eight);
		NumberNine = (TextView) this.findViewById(R.id.tv_pin_number_nine);
		NumberZero = (TextView) this.findViewById(R.id.tv_pin_number_zero);
		Next = (ImageView) this.findViewById(R.id.Torna_iv_confirm);
		BackSpace = (ImageView) this.findViewById(R.id.Torna_iv_cancel);
		imageViewBack = (ImageView) this.findViewById(R.id.Torna_iv_back);
		// Index 0 holds key one and index 9 holds key zero, so the key at position j shows
		// randomNum[j].
		int i = 0;
		this.NumberBox[i] = NumberOne;
		i++;
		this.NumberBox[i] = NumberTwo;
		i++;
		this.NumberBox[i] = NumberThree;
		i++;
		this.NumberBox[i] = NumberFour;
		i++;
		this.NumberBox[i] = NumberFive;
		i++;
		this.NumberBox[i] = NumberSix;
		i++;
		this.NumberBox[i] = NumberSeven;
		i++;
		this.NumberBox[i] = NumberEight;
		i++;
		this.NumberBox[i] = NumberNine;
		i++;
		this.NumberBox[i] = NumberZero;
		// 数字键变成随机数
		for (int j = 0; j < 10; j++) {
			NumberBox[j].setText(String.valueOf(randomNum[j]));
			NumberBox[j].setOnClickListener(this);
		}
		BackSpace.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		Next.setOnClickListener(this);

		textFont = PinTools.getTextFont();
		amountFont = PinTools.getAmountFont();
		numFont = PinTools.getNumFont();
		// "sans_serif_regular" counts as not customised here, so amount and number text fall back
		// to the general text font.
		if (amountFont.equals("sans_serif_regular")) {
			amountFont = textFont;
		}
		if (numFont.equals("sans_serif_regular")) {
			numFont = textFont;
		}
		for (int j = 0; j < 10; j++) {
			NumberBox[j].setTypeface(getTextFont(numFont));
		}
		textViewEnteredAmount.setTypeface(getTextFont(amountFont));
		textViewEnterPin.setTypeface(getTextFont(textFont));
		input_key = (TableRow) this.findViewById(R.id.input_key);
		textViewEnteredAmount.setText("" + amount);
		textViewEnterPin.setText("" + dispMsg);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (this.pinLimit == null) {
			// Fallback list of accepted PIN lengths, checked against PinTools.KEYLEN in
			// confirmOnClick.
			this.pinLimit = new byte[]{0x00, 0x04, 0x05, 0x06};
		}

		PedApi.PEDDisp_Api(amount);

		//获取密码
		getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
		// Mask icon size in dp: with the default limit {0,4,5,6} the maximum is 6, so x stays 35;
		// a maximum above 8 shrinks it to 23 so that more icons fit.
		int x = 35;
		if (ByteUtils.getMax(pinLimit) > 8) {
			x = 23;
		}

		// Each mask view starts GONE and appears only once setKeyInputDisplay reaches its index.
		keyBox = new ImageView[keyLen];
		for (int i = 0; i < keyLen; i++) {
			ImageView img = new ImageView(this);
			int width = DipToPixels(this, x);
			int higth = DipToPixels(this, x);
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width, higth);
			img.setLayoutParams(layoutParams);
			img.setPadding(0, 0, 0, 0);
			img.setVisibility(View.GONE);
			input_key.addView(img);
		}
		for (int i = 0; i < input_key.getChildCount(); i++) {
			keyBox[i] = (ImageView) input_key.getChildAt(i);
		}

	}


	@Override
	public void onClick(View v) {

		// Any view other than the three control buttons counts as a digit key and is cast to
		// TextView.
		if (v.getId() == R.id.Torna_iv_cancel) {
			cancelBtnOnClick();
		} else if (v.getId() == R.id.Torna_iv_back) {
			backBtnOnClick();
		} else if (v.getId() == R.id.Torna_iv_confirm) {
			confirmOnClick();
		} else {
			numBtnOnClick(v);
		}
		// Runs after every action and passes the last key value: "cancle", "clear", "confirm" or a
		// digit label. A backspace on empty input leaves the previous value in place.
		keyBoardClickListener.onKeyBoardClick(v, key);
	}

	/**
	 * 退出按钮
	 */
	private void cancelBtnOnClick() {
		key = "cancle";
		inputCount = 0;
		KEYVALUE = "";
		keyBoardClickListener.onCancel();
	}


	/**
	 * 退格按钮，删除最后一位
	 */
	private void backBtnOnClick() {

		// On empty input the count and text stay unchanged, but the display refresh and count
		// callback still run.
		if (KEYVALUE.length() > 0) {
			key = "clear";
			inputCount--;
			KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
		}
		setKeyInputDisplay(keyBox, inputCount);
		keyBoardClickListener.onKeyClick(inputCount);
	}

	/**
	 * 提交按钮
	 */
	private void confirmOnClick() {
		key = "confirm";
		// Confirm goes through only when PinTools.KEYLEN matches an entry in pinLimit. For
		// example, 4 with the default limit calls onEnter and clears the text; 3 leaves KEYVALUE
		// as it is.
		for (int i = 0; i < pinLimit.length; i++) {
			if (PinTools.KEYLEN == pinLimit[i]) {
				inputCount = 0;
				keyBoardClickListener.onEnter(KEYVALUE);
				KEYVALUE = "";
				break;
			}
		}

	}

	/**
	 * 数字键
	 *
	 * @param v
	 */
	private void numBtnOnClick(View v) {
		TextView tView = (TextView) v;
		// Presses beyond keyLen are dropped, yet they still refresh the display and report the
		// unchanged count.
		if (inputCount < keyLen) {
			key = tView.getText().toString();
			KEYVALUE += tView.getText().toString();
			inputCount++;
		}
		setKeyInputDisplay(keyBox, inputCount);
		keyBoardClickListener.onKeyClick(inputCount);
	}

	/**
	 * Number of mask views currently shown, remembered so that setKeyInputDisplay only touches the
	 * indices that changed.
	 */
	int inputedKey = 0;

	// 设置输入的密码显示,多个
	public void setKeyInputDisplay(ImageView key[], int keylen) {
		// Growing from 2 to 4 shows indices 2 and 3; shrinking from 3 to 2 hides index 2 only.
		if (keylen >= inputedKey) {
			for (int i = inputedKey; i < keylen; i++) {
				key[i].setVisibility(View.VISIBLE);
				key[i].setImageResource(R.drawable.ic_pin_grey_torna);
			}
		} else {
			for (int i = 0; i < inputedKey; i++) {
				if (i >= keylen) {
					key[i].setVisibility(View.GONE);
				}
			}
		}
		inputedKey = keylen;
	}

	@Override
	public void getSubmitPin() {
		submitPin();
	}

	/******************************************
	 /** 接口实现
	 *******************************************/

	OnKeyBoardClickListener keyBoardClickListener;

	@Override
	public void setDispAmount(boolean isdispAmout) {

	}

	@Override
	public void enter() {
		// Sends the current text without the pinLimit check and without clearing it.
		keyBoardClickListener.onEnter(KEYVALUE);
	}

	@Override
	public void setKeyLen(int keylen) {
		keyLen = keylen;
	}

	@Override
	public void setDispPwdBox(boolean dispPwdBox) {

	}

	@Override
	public void setDispMsg(String msg) {
		// Only the field changes; the text view was filled in initNew, so later calls do not
		// update the screen.
		dispMsg = msg;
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
		// When the board setting "back" is true, the hardware back key is consumed and never
		// reaches onBackPressed.
		if (isMaskback && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		finish();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Records status 3 in PinTools before the default back handling closes the activity.
		PinTools.PIN_STATUS = 3;
		super.onBackPressed();
	}

	public void submitPin() {
		PedApi.PedSubmit(this);
	}

	/**
	 * Null or empty names fall back to "sans_serif_regular"; the font is loaded from
	 * assets/fonts/<name>.ttf, and createFromAsset throws a RuntimeException when that asset is
	 * missing.
	 */
	private Typeface getTextFont(String font) {
		if (font == null || font.isEmpty()) {
			font = "sans_serif_regular";
		}
		font = "fonts/" + font + ".ttf";
		Typeface mtf = Typeface.createFromAsset(getAssets(), font);
		return mtf;
	}

}
