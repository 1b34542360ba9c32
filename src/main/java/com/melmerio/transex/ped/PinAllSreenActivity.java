/*
 * Shows a full-screen PIN pad and reports each key event to an OnKeyBoardClickListener. The ten
 * digit keys are labelled from randomNum, which getRandomNum() fills. onCreate reads the "PIN"
 * bundle and the PinTools style settings. initView then finds the views, applies the styles and
 * wires the key handler, and initData fills the grid through MyAdapter, starts the PED request
 * with getPwd and builds the PIN boxes. Each tap changes KEYVALUE and inputCount, and the boxes
 * are then redrawn from inputCount by setInputKeyAnimation for styles 2 and 3 or by
 * setKeyInputDisplay for style 6.
 */
package com.melmerio.transex.ped;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melmerio.appsdk.api.R;
import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;

/**
 * Implements IKeyBoard so the caller can set the key length, prompt, amount and listener, and can
 * trigger enter or submit.
 */
public class PinAllSreenActivity extends PinBaseActivity implements IKeyBoard {
	/**
	 * Caps inputCount in the click handler and sizes the box arrays built in initData.
	 */
	public int keyLen = 6;
	/**
	 * Cell count returned by MyAdapter.getCount, covering positions 0–14; each cell is sized as a
	 * third of the screen width and a fifth of keyboardHeigth.
	 */
	public int keyButtomNo = 15;
	/**
	 * Indices 0–8 label grid positions 0–8 and index 9 labels position 10.
	 */
	private int[] randomNum = new int[10];
	private int timeOut = 60;

	private Activity mActivity;

	private String KEYVALUE = "";// 输入密码初始化
	/**
	 * Prompt for the title bar; a null value shows empty text.
	 */
	private String dispMsg;
	/**
	 * PAN from the bundle, passed to getPwd.
	 */
	private String CardNo;

	/**
	 * Algorithm mode and key index from the bundle, passed unchanged to getPwd.
	 */
	private int pinAlgMode;
	private int wkindex;
	/**
	 * Allowed PIN lengths checked by the confirm key; initData sets {0,4,5,6} when the bundle has
	 * none.
	 */
	private byte[] pinLimit;
	
	/**
	 * Passed to getPwd; defaults to true when the bundle lacks "isOnline".
	 */
	private boolean isOnline;
	private boolean isBeep = false;

	public boolean isBeep() {
		return isBeep;
	}

	public void setBeep(boolean isBeep) {
		this.isBeep = isBeep;
	}

	/**
	 * Screen size in pixels, used for key cell sizes and keyboardHeigth.
	 */
	public float windowHeigth;
	public float windowWidth;

	/** 之前密码框闭合状态动画 */
	private AnimationDrawable animationDrawable;

	/** 内容标题console */
	private TextView keyboard_title;

	/** 金额显示console */
	private TextView amount_tv;
	/**
	 * Amount text from the bundle, shown in amount_tv and sent to the PED display.
	 */
	private String amount;

	/** 密码框 */
	private TableRow input_key;

	/** 密码框符号集合(一般默认六个) */
	public ImageView[] keyBox;

	/** 密码点集合 */
	public ImageView[] keyButtom;

	/** 密码框点集合(一般默认六个) */
	public TextView[] keyBoxTv;

	/** 键盘布局 */
	private GridView keyboard;

	/** 密码框布局 */
	private TableLayout layout_inputkey;
	/**
	 * Colored strip drawn in place of the status bar by setStatusbarColor.
	 */
	private LinearLayout ll_statusbar;
	/**
	 * Made visible at status-bar height when the bar is hidden.
	 */
	private LinearLayout ll_placeholder;

	/** 键盘布局的高度 */
	public float keyboardHeigth;

	/**
	 * Digits typed so far, kept between 0 and keyLen by the click handler.
	 */
	private int inputCount = 0;

	/** 背景颜色 */
	private String mTitleBackGroundColor = "#B30838";
	/** 消息文本大小 */
	private float textSize = 30.0F;
	/** 消息文本颜色 */
	private String textColor = "#231815";
	/** 消息文本字体风格 */
	private String textFont = "sans_serif_regular";

	/** 金额文本大小 */
	private static float amountSize = 30.0F;

	/** 金额文本颜色 */
	private static String amountColor = "#231815";

	/** 金额文本字体风格 */
	private static String amountFont = "sans_serif_regular";

	/** 键盘文本大小 */
	private float numSize = 30.0F;

	/** 键盘文本颜色 */
	private String numColor = "#231815";

	/** 键盘文本字体风格 */
	private String numFont = "sans_serif_regular";

	/** 状态栏是否隐藏 */
	private boolean mStatusbarHide = false;

	/**
	 * Must be set through setOnKeyBoardListener before the first tap, because every tap ends in
	 * onKeyBoardClick on it.
	 */
	OnKeyBoardClickListener keyBoardClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the full-screen choice is
		// applied first.
		boolean statusbarHide = PinTools.getStatusbarHide();
		setStatusbarHide(statusbarHide);
		setContentView(R.layout.activity_key_board_russia);
		// mActivity must be set before setStatusbarColor below, which reaches the window through
		// it.
		mActivity = this;
		PinTools.pinBaseActivity = this;
		// Filled once here, so the key labels and the digits appended on click match for the life
		// of the screen.
		randomNum = getRandomNum();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowHeigth = dm.heightPixels;
		windowWidth = dm.widthPixels;

		// 初始化数据
		Bundle bundle = getIntent().getBundleExtra("PIN");
		// Missing entries fall back to defaults: online true, mode 0, key index 0, and getInt
		// gives 0 for an absent timeout.
		isOnline = bundle.getBoolean("isOnline", true);
		pinAlgMode = bundle.getInt("pinAlgMode", 0);
		dispMsg = bundle.getString("promptString");
		pinLimit = bundle.getByteArray("pinLimit");
		CardNo = bundle.getString("pan");
		timeOut = bundle.getInt("timeout");
		wkindex = bundle.getInt("WKINDEX", 0);
		amount = bundle.getString("amount");

		ll_statusbar = (LinearLayout) findViewById(R.id.ll_statusbar);
		ll_placeholder = (LinearLayout) findViewById(R.id.ll_placeholder);
		if (mStatusbarHide) {
			setLinearLayoutHeight(ll_placeholder);
			ll_placeholder.setVisibility(View.VISIBLE);
		}

		String statusbarColor = PinTools.getStatusbarColor();
		// Colors are used only when isLegalColor accepts them, otherwise the field defaults stay;
		// sizes and fonts are taken as given.
		if (isLegalColor(statusbarColor)) {
			setStatusbarColor(Color.parseColor(statusbarColor));
		}

		String titleBackgruondColor = PinTools.getTitleBackgruondColor();
		if (isLegalColor(titleBackgruondColor)) {
			mTitleBackGroundColor = titleBackgruondColor;
		}

		textSize = PinTools.getTextSize();

		String textColor = PinTools.getTextColor();
		if (isLegalColor(textColor)) {
			this.textColor = textColor;
		}

		textFont = PinTools.getTextFont();

		amountSize = PinTools.getAmountSize();

		String amountColor = PinTools.getAmountColor();
		if (isLegalColor(amountColor)) {
			// The amount style fields are static, so every instance shares them and a rejected
			// color keeps the value left by an earlier screen.
			PinAllSreenActivity.amountColor = amountColor;
		}

		amountFont = PinTools.getAmountFont();

		numSize = PinTools.getNumSize();

		String numColor = PinTools.getNumColor();
		if (isLegalColor(numColor)) {
			this.numColor = numColor;
		}

		numFont = PinTools.getNumFont();

		// initView must run first, because initData uses the views it finds.
		initView();

		initData();
	}

	/**
	 * Boxes are built only for styles 2, 3 and 6; any other style leaves input_key empty.
	 */
	private void initData() {
		// 显示键盘数字布局
		keyboard.setAdapter(new MyAdapter(this));
		// 显示提示msg
		if (null != dispMsg) {
			keyboard_title.setText(dispMsg);
		} else {
			keyboard_title.setText("");
		}
		// Without a bundle value, PIN lengths 0, 4, 5 and 6 are accepted.
		if(pinLimit==null)
        {
        	pinLimit=new byte[]{0,4,5,6};
        }
		// Sends the amount to the PED display before the PIN request starts.
		PedApi.PEDDisp_Api(amount);
		// 获取密码
		getPwd(isOnline, pinLimit, this, wkindex, CardNo, pinAlgMode);
		amount_tv.setText(amount);

		keyBox = new ImageView[keyLen];
		keyBoxTv = new TextView[keyLen];

		// Box 0 gets the frame_anim background animation and the rest get the pount4 image; keyBox
		// keeps them in order for setInputKeyAnimation.
		if (PinTools.getPinBoardStyle() == 2 || PinTools.getPinBoardStyle() == 3) {
			for (int m = 0; m < keyLen; m++) {
				if (m == 0) {
					// 构造密码框
					ImageView imgView = new ImageView(this);
					imgView.setPadding(1, 1, 1, 1);
					imgView.setBackgroundResource(R.drawable.frame_anim);
					animationDrawable = (AnimationDrawable) imgView.getBackground();// 动画
					animationDrawable.start();// 开始动画
					input_key.addView(imgView);
				} else {
					// 构造密码框
					ImageView imgView = new ImageView(this);
					imgView.setImageResource(R.drawable.pount4);
					imgView.setPadding(1, 1, 1, 1);
					input_key.addView(imgView);
				}
			}
			// 密码框数组赋值
			for (int n = 0; n < input_key.getChildCount(); n++) {
				keyBox[n] = (ImageView) input_key.getChildAt(n);
			}
		} else if (PinTools.getPinBoardStyle() == 6) {
			// Every dot starts GONE; setKeyInputDisplay shows the first inputCount of them.
			for (int m = 0; m < keyLen; m++) {
				TextView textView = new TextView(this);
				textView.setPadding(1, 1, 1, 5);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setTextSize(30);
				textView.setTextColor(getResources().getColor(com.melmerio.location.R.color.black));
				textView.setText("●");
				textView.setVisibility(View.GONE);
				input_key.addView(textView);
			}
			// 密码框数组赋值
			for (int n = 0; n < input_key.getChildCount(); n++) {
				keyBoxTv[n] = (TextView) input_key.getChildAt(n);
			}
		}
	}

	private void initView() {
		keyboard_title = (TextView) findViewById(R.id.keyboard_title);
		keyboard_title.setBackgroundColor(Color.parseColor(mTitleBackGroundColor));
		keyboard_title.setTextSize(textSize);
		keyboard_title.setTextColor(Color.parseColor(textColor));
		keyboard_title.setTypeface(getTextFont(textFont));

		amount_tv = (TextView) findViewById(R.id.amount_tv);
		amount_tv.setTextSize(amountSize);
		amount_tv.setTextColor(Color.parseColor(amountColor));
		amount_tv.setTypeface(getTextFont(amountFont));

		input_key = (TableRow) findViewById(R.id.input_key);
		keyboard = (GridView) findViewById(R.id.keyboard);
		// 设置键盘button监听器
		keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// mString tells onKeyBoardClick what happened: the digit, "cancle", "clear" or
				// "confirm", or empty for positions 9 and 11, dropped digits and a delete on an
				// empty PIN.
				String mString = "";
				// For example, if randomNum[2] is 7, tapping position 2 appends "7"; taps past
				// keyLen are dropped but still reported with the unchanged count.
				if (position >= 0 && position <= 8) {
					if (inputCount < keyLen) {
						mString = mString + randomNum[position];
						KEYVALUE = KEYVALUE + randomNum[position];
						inputCount++;
					}
					keyBoardClickListener.onKeyClick(inputCount);
				}
				// 第十个数字键
				if (position == 10) {
					// Position 10 is the only other digit key and carries randomNum[9].
					if (inputCount < keyLen) {
						mString = mString + randomNum[9];
						KEYVALUE = KEYVALUE + randomNum[9];
						inputCount++;
					}
					keyBoardClickListener.onKeyClick(inputCount);
				}
				// 取消输入
				if (position == 12) {
					// After the reset, the redraw below returns the boxes to their empty state.
					inputCount = 0;
					KEYVALUE = "";
					keyBoardClickListener.onCancel();
					mString = "cancle";
				}
				// 删除一位
				if (position == 13) {
					// A delete on an empty PIN changes nothing, so inputCount never drops below 0.
					if (KEYVALUE.length() > 0) {
						inputCount--;
						KEYVALUE = KEYVALUE.substring(0, KEYVALUE.length() - 1);
						mString = "clear";
					}
					keyBoardClickListener.onKeyClick(inputCount);
				}
				// 确认输入
				if (position == 14) {
					// Confirm goes through only when PinTools.KEYLEN equals an entry of pinLimit;
					// with {0,4,5,6}, a KEYLEN of 4 submits and clears, while 3 leaves the digits
					// and count in place.
					for (int i = 0; i < pinLimit.length; i++) {
						if (PinTools.KEYLEN == pinLimit[i]) {
							inputCount = 0;
							keyBoardClickListener.onEnter(KEYVALUE);
							KEYVALUE = "";
							break;
						}
					}
					mString = "confirm";
				}
				// The box display is redrawn after every tap with the renderer that matches the
				// boxes built in initData.
				if (PinTools.getPinBoardStyle() == 2 || PinTools.getPinBoardStyle() == 3)
					setInputKeyAnimation(keyBox, inputCount);// 数字动画
				else if (PinTools.getPinBoardStyle() == 6)
					setKeyInputDisplay(keyBoxTv, inputCount);// 数字动画
				keyBoardClickListener.onKeyBoardClick(keyboard, mString);
			}
		});
		// 禁止点光标
		keyboard.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 构造密码框
		layout_inputkey = (TableLayout) findViewById(R.id.layout_inputkey);
		// Columns shrink and stretch together, so the boxes share the row width evenly.
		layout_inputkey.setShrinkAllColumns(true);
		layout_inputkey.setStretchAllColumns(true);
		keyButtom = new ImageView[keyButtomNo];

		// Leaves the screen height minus DipToPixels(this, 210) and the status bar; for example
		// 1280 − 420 − 50 gives 810 px, so each of five key rows is 162 px high.
		keyboardHeigth = (float) (windowHeigth - DipToPixels(this, 210) - getStatusBarHeight(this));
	}

	/**
	 * Dots currently visible, kept so setKeyInputDisplay touches only the boxes that changed.
	 */
	int inputedKey = 0;

	/**
	 * 带字符样式动画的实现
	 *
	 * @param keyBoxTv
	 * @param currentKey
	 */
	public void setKeyInputDisplay(TextView[] keyBoxTv, int currentKey) {
		// Growing shows boxes from the old count up to the new one; shrinking hides boxes from the
		// new count up to the old one, so going from 3 to 1 hides boxes 1 and 2.
		if (currentKey >= inputedKey) {
			for (int i = inputedKey; i < currentKey; i++) {
				keyBoxTv[i].setVisibility(View.VISIBLE);
			}
		} else {
			for (int i = 0; i < inputedKey; i++) {
				if (i >= currentKey)
					keyBoxTv[i].setVisibility(View.GONE);
			}
		}
		inputedKey = currentKey;
	}

	/**
	 * 纯色样式动画的实现
	 *
	 * @param keyBox
	 * @param currentKey
	 */
	private void setInputKeyAnimation(ImageView[] keyBox, int currentKey) {
		// The whole row is redrawn from currentKey each time: 0 resets it, 1 to the length fills
		// it, and a larger count stops the animation.
		for (int j = 0; j < keyBox.length; j++) {
			// With nothing typed, box 0 loses its image and animates while the others show pount4.
			if (currentKey <= 0) {
				// 设置密码框初始状态
				if (j > 0) {
					keyBox[j].setBackground(null);
					keyBox[j].setImageResource(R.drawable.pount4);
				} else {
					keyBox[j].setImageDrawable(null);
				}
				// 第一个开启动画
				keyBox[currentKey].setBackgroundResource(R.drawable.frame_anim);
				animationDrawable = (AnimationDrawable) keyBox[currentKey].getBackground();// 动画
				animationDrawable.start();// 开始动画
			} else if (currentKey > 0 && currentKey <= keyBox.length) {
				// With six boxes and currentKey 2, boxes 0 and 1 show pount1, box 2 animates and
				// boxes 3–5 show pount4; at currentKey 6 no box animates and all show pount1.
				if (j < currentKey) {
					keyBox[j].setImageResource(R.drawable.pount1);
					keyBox[j].setBackground(null);
				} else if (j == currentKey) {
					// Only one box animates at a time, so the previous animation stops before this
					// box starts.
					if (animationDrawable != null) {
						animationDrawable.stop();// 停止动画
					}
					keyBox[j].setImageDrawable(null);
					keyBox[j].setBackgroundResource(R.drawable.frame_anim);
					animationDrawable = (AnimationDrawable) keyBox[j].getBackground();// 动画
					animationDrawable.start();// 开始动画
				} else if (j > currentKey) {
					keyBox[j].setImageResource(R.drawable.pount4);
					keyBox[j].setBackground(null);
				}
			} else if (currentKey > keyBox.length) {
				if (animationDrawable != null) {
					animationDrawable.stop();// 停止动画
				}
				animationDrawable = null;// 停止动画
			}
		}
	}

	public void submitPin() {
		// Hands this activity to PedApi.PedSubmit; getSubmitPin reaches it.
		PedApi.PedSubmit(this);
	}

	@Override
	public void enter() {
		// Unlike the confirm key, this skips the pinLimit check and leaves KEYVALUE uncleared.
		keyBoardClickListener.onEnter(KEYVALUE);
	}

	@Override
	public void setKeyLen(int len) {
		// Box arrays are sized in initData, so a new length reaches the boxes only if it is set
		// before that call.
		this.keyLen = len;
	}

	@Override
	public void setDispMsg(String msg) {
		this.dispMsg = msg;
	}

	@Override
	public void setAmount(String amount) {
		this.amount = amount;
	}

	@Override
	public void setDispAmount(boolean isDisp) {

	}

	@Override
	public void setDispPwdBox(boolean isDisp) {

	}

	@Override
	public void setOnKeyBoardListener(OnKeyBoardClickListener listener) {
		keyBoardClickListener = listener;
	}

	// 键盘按键适配器
	class MyAdapter extends BaseAdapter {
		/**
		 * Positions below 12 are text keys, and positions 12–14 are icon keys.
		 */
		private Context context;

		MyAdapter(Context mContext) {
			this.context = mContext;
		}

		@Override
		public int getCount() {
			return keyButtomNo;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View v, ViewGroup parent) {
			// Icons are indexed by position − 12 (cancel, clear, confirm): the cn set for style 2
			// and the other set for styles 3 and 6, while other styles get no icon.
			int pinCancelIconCn[] = { R.drawable.pincanclecn, R.drawable.pinclearcn, R.drawable.pinconfirmcn };
			int pinCancelIcon[] = { R.drawable.pincancle, R.drawable.pinclear, R.drawable.pinconfirm };
			// A recycled view of the right type has its label or icon set again for this
			// position. randomNum is set once in onCreate, so labels do not change.
			if (position < 12) {
				if (!(v instanceof TextView)) {
					TextView tv = new TextView(context);
					// Each cell is a third of the screen wide and a fifth of keyboardHeigth high,
					// less a margin from PixelsToDip.
					tv.setWidth((int) ((windowWidth / 3) - PixelsToDip(context, 2)));
					tv.setHeight((int) ((float) ((keyboardHeigth / 5)) - PixelsToDip(context, 4)));
					tv.setGravity(Gravity.CENTER);
					tv.setBackgroundResource(R.drawable.bg_white_to_grey);
					tv.setTextSize(numSize);
					tv.setTextColor(Color.parseColor(numColor));
					tv.setTypeface(getTextFont(numFont));
					tv.setPadding(1, 1, 1, 1);
					// Only positions 0–8 and 10 carry digits, matching the click handler; 9 and 11
					// stay blank.
					if (position < 9) {
						tv.setText("" + randomNum[position]);
					}
					if (position == 10) {
						tv.setText("" + randomNum[9]);
					}
					return tv;
				} else {
					TextView tv = (TextView) v;
					tv.setText(position < 9 ? "" + randomNum[position] : (position == 10 ? "" + randomNum[9] : ""));
					return tv;
				}
			} else {
				if (!(v instanceof ImageView)) {
					ImageView im = new ImageView(context);
					im.setMaxWidth((int) ((windowWidth / 3) - PixelsToDip(context, 2)));
					im.setMinimumWidth((int) ((windowWidth / 3) - PixelsToDip(context, 2)));
					im.setMinimumHeight((int) ((float) ((keyboardHeigth / 5)) - PixelsToDip(context, 4)));
					im.setMaxHeight((int) ((float) ((keyboardHeigth / 5)) - PixelsToDip(context, 4)));
					im.setAdjustViewBounds(true);
					im.setPadding(1, 1, 1, 1);
					// 12（取消） 13（清楚） 14 （确认）
					if (PinTools.getPinBoardStyle() == 2) {// 中文版
						im.setImageResource(pinCancelIconCn[position - 12]);
					} else if (PinTools.getPinBoardStyle() == 3 || PinTools.getPinBoardStyle() == 6) {
						im.setImageResource(pinCancelIcon[position - 12]);
					}
					return im;
				} else {
					ImageView im = (ImageView) v;
					if (PinTools.getPinBoardStyle() == 2) {
						im.setImageResource(pinCancelIconCn[position - 12]);
					} else if (PinTools.getPinBoardStyle() == 3 || PinTools.getPinBoardStyle() == 6) {
						im.setImageResource(pinCancelIcon[position - 12]);
					}
					return im;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// Stops the running box animation and calls PinTools.initStyle() as the screen goes away.
		if (animationDrawable != null) {
			animationDrawable.stop();// 停止动画
		}
		animationDrawable = null;// 停止动画
		PinTools.initStyle();
		this.finish();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Sets PIN_STATUS to 3 before the default back handling finishes the activity.
		PinTools.PIN_STATUS = 3;
		super.onBackPressed();
	}

	@Override
	public void getSubmitPin() {
		submitPin();
	}

	// 获取样式

	/**
	 * 根据字符串获取字体样式
	 *
	 * @param fontName
	 * @return
	 */
	private Typeface getTextFont(String fontName) {
		// A missing name falls back to sans_serif_medium; "sans_serif_regular" loads
		// fonts/sans_serif_regular.ttf from the assets.
		if (fontName == null || fontName.isEmpty())
			fontName = "sans_serif_medium";
		String font = "fonts/" + fontName + ".ttf";
		Typeface typeface = Typeface.createFromAsset(getAssets(), font);
		return typeface;
	}

	/**
	 * 设置整个屏幕布局时状态栏隐藏
	 *
	 * @param statusbarHide
	 */
	private void setStatusbarHide(boolean statusbarHide) {
		this.mStatusbarHide = statusbarHide;
		// requestWindowFeature works only before content is set, so onCreate calls this ahead of
		// setContentView.
		if (mStatusbarHide) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * 设置布局高度为状态栏高度
	 *
	 * @param lnhPlaceholder
	 */
	private void setLinearLayoutHeight(LinearLayout lnhPlaceholder) {
		ViewGroup.LayoutParams layoutParams = lnhPlaceholder.getLayoutParams();
		// The strip is given the system status bar height so it covers exactly the bar's area.
		layoutParams.height = getStatusbarHeight();
		lnhPlaceholder.setLayoutParams(layoutParams);
	}

	/**
	 * 设置状态栏颜色
	 * 4.4使用半透明状态栏
	 *
	 * @param color
	 */
	private void setStatusbarColor(int color) {
		// Skipped when the bar is hidden. From API 21 content is drawn under a transparent bar,
		// and on API 19–20 the bar is flagged translucent; then ll_statusbar, sized to the bar,
		// supplies the color.
		if (mStatusbarHide) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 21) {
			mActivity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams localLayoutParams = mActivity
					.getWindow().getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
		setLinearLayoutHeight(ll_statusbar);
		ll_statusbar.setVisibility(View.VISIBLE);
		ll_statusbar.setBackgroundColor(color);
	}

	/**
	 * 获取状态栏的高度
	 * @return
	 */
	private int getStatusbarHeight() {
		Resources resources = mActivity.getResources();
		// Reads the platform dimension "status_bar_height" from the android package.
		return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
	}
}
