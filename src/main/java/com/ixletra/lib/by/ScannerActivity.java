/*
 * Runs a camera barcode-scan screen configured from the launching intent's "param" bundle, and
 * reports the outcome through static ScanApi fields (SCANS_STATUS, SCANS_DATA) instead of an
 * activity result. onCreate reads labels, crop-frame size, manual-entry and multi-scan options and
 * the algorithm type, then builds a VsScanTools around the matching preview view with this
 * activity as its result callback. Scanning starts in onResume and stops in onPause, and onDestroy
 * releases the tools and clears ScanApi.scannerActivity. The cancel button, back key and
 * manual-entry dialog each set a status before calling finish. In multi-scan mode a success only
 * pauses decoding, and it is resumed at once or after a timed wait.
 */
package com.ixletra.lib.by;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletra.lib.ScanApi;
import com.ixletra.lib.tools.VsScanTools;
import com.melmerio.appsdk.api.R;
import com.melmerio.trans.api.SystemApi;

/**
 * Scanner activity，實現一個簡單的攝像頭掃碼功能
 * 
 */
public class ScannerActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
		VsScanTools.onDecodeResult {

	private int timeout;
	private int timeid;
	private boolean oneshot;
	private Bundle mbundle;
	/**
	 * Static, set from "scan_multime"; when true a successful decode keeps the activity open and
	 * decoding is resumed instead of finishing.
	 */
	private static boolean mMultiTime = false;
	/**
	 * Wait passed to SystemApi.TimerCheck_Api before decoding resumes in multi-scan mode; zero or
	 * less resumes immediately.
	 */
	private static int mTimerInterval = 0;

	/*
	 * 內部定義常量
	 * 
	 * MSG_RESULT: 掃碼結果返回
	 */
	private static final int MSG_RESULT = 1;

	/*
	 * 控制開關
	 */
	public static boolean isScanning = false;
	
	/*
	 * 掃碼方案選擇
	 */
	private final static int MSG_SCENE = 4;

	private int mSceneMode = 1;

	private boolean bBeep = true; 
	private boolean bVibrate = false; 
	private boolean backOut = false;
		
	/**
	 * Only 0 or 1 is kept; onCreate forces any other value to 1.
	 */
	private int position;
	/**
	 * Kept as a field so the manual-entry click handler can reset and cancel the scan-line
	 * animation.
	 */
	private TranslateAnimation mAnimation = null;

	
	private ImageView forntcamera;

	private TextView mResult;

	/**
	 * 掃碼framework類
	 */
	private ScannerPreview mCameraView;
	
	private LinearLayout mYuyanView;
	private SurfaceView mF10View;
	VsScanTools mScanTools;
	private RelativeLayout mCropLayout = null;
	private ImageView iv_camera; // 摄像头切换
	private static boolean mSwitchIconVisible = true; // 摄像头切换图标显示与否
	
	private TextView inputData_tv; // 手工输入值显示
	/**
	 * Read from "can_input_barcode"; when false the input label is hidden and its click handler
	 * returns early.
	 */
	private boolean canInputBarcode = false; // 手工输入功能开关
	private InputBarcodeDialog editDialog;

	private String dialogTitle = "";
	
	private static int angle = 90;
	
	
	/**
	 * 取得資源字符串
	 * 
	 * @param id
	 *            資源ID
	 * @return 返回資源字符串
	 */
	private String getResourceString(int id) {
		return this.getResources().getString(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager windowManager = getWindow().getWindowManager();
		Point point = new Point();
		windowManager.getDefaultDisplay().getRealSize(point);
		int screenWidth = point.x;
		int screenHeight = point.y;
	
		setContentView(R.layout.activity_scanner);
		ScanApi.scannerActivity = this;
		
		// A missing bundle is replaced by an empty one, so every lookup below falls back to its
		// default.
		Bundle bundle = getIntent().getBundleExtra("param");

		
		if(bundle==null)
			bundle = new Bundle();
		position = bundle.getInt("scan_camera_fore", 1);
		if (position!=0&&position!=1) {
			position = 1;
		}
		oneshot = false;
		// The timeout arrives as a string; a non-numeric value makes parseInt throw
		// NumberFormatException here.
		timeout = Integer.parseInt(bundle.getString("scan_timeouts", "60"));
		inputData_tv = (TextView) findViewById(R.id.input_barcode_data);
		canInputBarcode = bundle.getBoolean("can_input_barcode", false);
		if (canInputBarcode == false) {
			inputData_tv.setVisibility(View.GONE);
		} else {
			inputData_tv.setVisibility(View.VISIBLE);
			dialogTitle = bundle.getString("title_text", "请输入一维码");
		}
		mMultiTime = bundle.getBoolean("scan_multime", false);
		mTimerInterval = bundle.getInt("scan_time_interval", 0);

		TextView title = (TextView) findViewById(R.id.loca_show_title);
		String str = bundle.getString("scan_layout_title");
		// Each text is overridden only when its key is present; otherwise the layout's own text
		// stays.
		if (str != null)
			title.setText(str);
		TextView cancle = (TextView) findViewById(R.id.loca_show_btncancle);
		str = bundle.getString("scan_layout_escbtn_text");
		if (str != null)
			cancle.setText(str);
		cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is set to cancel before finishing, so a caller polling ScanApi sees
				// CANCEL rather than an older value.
				setDecodeCancle();
				finish();
			}
		});
		
		TextView warn = (TextView) findViewById(R.id.activity_qr_scan_warn);
		str = bundle.getString("scan_subtext");
		if (str != null)
			warn.setText(str);
		
		mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// The default crop frame is square: two thirds of the screen width plus 120 px, e.g. 720
		// px wide gives 480 + 120 = 600 px per side.
		int w = widthPixels * 2 / 3 + 120;
		int h = widthPixels * 2 / 3 + 120;
				
		 int w1 , h1 ;
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) mCropLayout
				.getLayoutParams();
		l.width = w;
		l.height = h;
		// "scan_width" and "scan_height" override each side independently, in pixels; either may
		// be absent.
		str = bundle.getString("scan_width");
		if (str != null){
			
			w1 = Integer.parseInt(str);
			l.width = w1;
		}
				
		str = bundle.getString("scan_height");
		if (str != null){
			h1 = Integer.parseInt(str);
			l.height = h1;
		}
		
		mCropLayout.setLayoutParams(l);
		
		mCropLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the crop frame toggles the flash through mScanTools.
				mScanTools.switchFlashMode();
			}
		});

		mCameraView = (ScannerPreview) findViewById(R.id.preview);
		mYuyanView = (LinearLayout) findViewById(R.id.yuyanview);
		mF10View = (SurfaceView) findViewById(R.id.capture_preview);
		
		int alogType = bundle.getInt("alogType", 1);
		Log.e("alogType", "alogType = " + alogType);
		// Must run after the three preview views are found, because getAlogView returns those
		// fields.
		mScanTools = new VsScanTools(this, alogType, bundle, getAlogView(alogType), this);
		
		final ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		
		// The scan line moves from the top to 90% of the parent's height, one second each way,
		// reversing forever.
		mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.90f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		scanLine.setAnimation(mAnimation);
		
		inputData_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (canInputBarcode == false)
					return;
				// Decoding and the scan-line animation are stopped before the dialog opens, so no
				// scan result can arrive while the user types.
				isScanning = false;
				mScanTools.stopScanning();
				if(mAnimation!=null){
					mAnimation.reset();
					mAnimation.cancel();
				}
				editDialog = new InputBarcodeDialog(ScannerActivity.this);
				editDialog.setTitle(dialogTitle);
				editDialog.setYesOnclickListener(getResourceString(R.string.disp_confirm),
						new InputBarcodeDialog.onYesOnclickListener() {
							
							@Override
							public void onYesClick(String barcodeModify) {
								// Empty input only sets SCANS_ERROR; the dialog and activity stay
								// open for another try.
								if (barcodeModify == null
										|| barcodeModify.equals("")) {
									ScanApi.SCANS_STATUS = ScanApi.SCANS_ERROR;
								} else {
									// Typed text goes through onSuccesResult so it is stored like
									// a decoded code, with an empty picture path. finish is then
									// called directly, so the screen also closes in multi-scan
									// mode.
									onSuccesResult(barcodeModify, "");
									editDialog.dismiss();
									finish();
								}
							}
						});
				editDialog.setNoOnclickListener(getResourceString(R.string.disp_cancle),
						new InputBarcodeDialog.onNoOnclickListener() {
							
							@Override
							public void onNoClick() {
								setDecodeCancle();
								editDialog.dismiss();
								finish();
							}
						});
				editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					
					@Override
					public void onShow(DialogInterface dialog) {
						// Once the dialog is visible, the soft keyboard is requested for its
						// barcodeNo field.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                    // 自动弹出键盘
						imm.showSoftInput(editDialog.barcodeNo, 0);
					}
				});
				editDialog.show();
			}
		});
		
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		iv_camera.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mScanTools.switchCamera();
			}
		});
		mSwitchIconVisible = bundle.getBoolean("scan_switchicon_visible", true);
		// The switch icon is hidden when the device cannot switch cameras or the bundle disables
		// it; INVISIBLE keeps its layout space.
		if (!VsScanTools.supportCameraSwitch(this) || mSwitchIconVisible == false)
			iv_camera.setVisibility(View.INVISIBLE);
	}

	// 按算法類型選擇預覽視圖：1 為 ScannerPreview，2、4 為 LinearLayout，3 為 SurfaceView
	private Object getAlogView(int alogType) {
		// Any other type yields null, which is handed to VsScanTools as is.
		Object obj = null;
		if (alogType == 1) {
			obj = mCameraView;
		} else if (alogType == 2 || alogType == 4) {
			obj = mYuyanView;
		}else if (alogType == 3) {
			obj = mF10View;
		}
		return obj;		
	}

	@Override
	protected void onResume() {
		isScanning = true;
		mScanTools.startScanning();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Scanning stops whenever the screen leaves the foreground; onResume starts it again.
		mScanTools.stopScanning();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The manual-entry dialog is dismissed so it does not outlive the activity's window.
		if(editDialog!=null){
			editDialog.dismiss();
			editDialog=null;
		}
		// Clears the static back-reference so ScanApi no longer points at a destroyed activity.
		ScanApi.scannerActivity = null;
		mScanTools.release();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records a cancel and closes any open dialog before finishing; the event is still
		// passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			isScanning =false;
			setDecodeCancle();
			if(editDialog!=null){
			editDialog.dismiss();
			}			
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setDecodeCancle() {
		ScanApi.SCANS_STATUS = ScanApi.SCANS_CANCEL;
		// Clearing the data stops a code from an earlier scan being read as this scan's result.
		ScanApi.SCANS_DATA = null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		int sp = preferences.getInt(key, 1);
		if (key.equals("scenemode")) {
		}
	}

	
	@Override
	public void onSuccesResult(String result, String filePicPath) {
		ScanApi.SCANS_STATUS = ScanApi.SCANS_DONE;
		ScanApi.SCANS_DATA = result;
		// Decoding is paused first, so no second result arrives while the mode is decided.
		mScanTools.pauseScanning();
		if (!mMultiTime)
			finish();
		else {
			if (mTimerInterval > 0) {
				// On a background thread it polls the SystemApi timer, sleeping via Delay_Api(10)
				// between checks until TimerCheck_Api returns non-zero, then resumes decoding
				// without blocking the UI thread.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						int handle = SystemApi.TimerSet_Api();
						while (SystemApi.TimerCheck_Api(handle, mTimerInterval) == 0) {
							SystemApi.Delay_Api(10);
						}
						mScanTools.resumeScanning();
					}
				});
				th.start();
			} else
				mScanTools.resumeScanning();
		}
	}

	@Override
	public void onScanTimeOut() {
		// Timeout clears SCANS_DATA and closes the screen.
		ScanApi.SCANS_STATUS = ScanApi.SCANS_TIMEROUT;
		ScanApi.SCANS_DATA = null;
		finish();
	}

}
