/*
 * Runs another camera scan screen. It reads options from the "param" bundle when one is present,
 * sizes the crop frame and builds VsScanTools around the preview view chosen by alogType. It
 * reports through static ScanApi fields: success, timeout and cancel all set a status and finish
 * at once. Scanning follows onResume and onPause, and onDestroy releases the tools. A static
 * IScanResult callback can be set and read through the static accessors, and the private helpers
 * forward to it when it is set.
 */
package com.ixletra.lib.by;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletra.lib.ScanApi;
import com.ixletra.lib.tools.VsScanTools;
import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.interfaces.IScanResult;

/**
 * Scanner activity，實現一個簡单的攝像頭掃碼功能
 * 
 */
public class UMScannerActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
		VsScanTools.onDecodeResult{

	
	private int timeout;
	private boolean oneshot;
	private Bundle paramb;

	/*
	 * 控制開關
	 */
	private boolean bFlash = false;
	private boolean bBeep = false; 
	private boolean bVibrate = false; 
	private String toggleText = null;
	private boolean backOut = false;
		
	private int position;

	
	private TextView tv_toggle_on;
	private ImageView iv_toggle_on;
	private ImageView iv_camera;
	private RelativeLayout rl_back_view;
	private RelativeLayout rl_front_view;
	/**
	 * 掃碼framework類
	 */
	private ScannerPreview mCameraView;
	
	private LinearLayout mYuyanView;
	private SurfaceView mF10View;
	VsScanTools mScanTools;
	private RelativeLayout mCropLayout = null;
	private String errs = null;

	/**
	 * Public static flag; true from onResume, false on destroy or the back key.
	 */
	public static boolean isScanning = false;
	private String height;
	private String width;
	private Context mContext;
	/**
	 * Static, so it is shared by every instance and persists between screens until replaced.
	 */
	private static IScanResult mScanCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WindowManager windowManager = getWindow().getWindowManager();
		Point point = new Point();
		windowManager.getDefaultDisplay().getRealSize(point);
		int screenWidth = point.x;
		int screenHeight = point.y;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_umscanner);
		ScanApi.scannerActivity = this;
		mContext = this;
		rl_back_view = (RelativeLayout) findViewById(R.id.rl_back_view);
		rl_front_view = (RelativeLayout) findViewById(R.id.rl_front_view);
		paramb = getIntent().getBundleExtra("param");
		// With no bundle, all these options keep their field defaults and width and height stay
		// null.
		if (paramb != null) {
			oneshot = paramb.getBoolean("scan_oneshot", true);
			// A non-numeric "scan_timeouts" string makes parseInt throw.
			timeout = Integer.parseInt(paramb.getString("scan_timeouts", "60"));
			bFlash = paramb.getBoolean("scan_flash", false);
			bBeep = paramb.getBoolean("scan_buzzer", false);
			bVibrate = paramb.getBoolean("scan_vibrate", true);
			position = paramb.getInt("scan_camera_fore", 1);
			// The toggle label defaults to the toggle_on resource string.
			toggleText = paramb.getString("scan_toggle_no", getResources().getString(R.string.toggle_on));
			width = paramb.getString("scan_width");
			height = paramb.getString("scan_height");
		}
		ImageView cancle = (ImageView) findViewById(R.id.loca_show_btncancle);
	
		cancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDecodeCancle();
				finish();
			}
		});		
		TextView warn = (TextView) findViewById(R.id.activity_qr_scan_warn);
		
		mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		tv_toggle_on = (TextView) findViewById(R.id.tv_toggle_on);
		iv_toggle_on = (ImageView) findViewById(R.id.iv_toggle_on);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		iv_camera.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mScanTools.switchCamera();
			}
		});		
		
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// Same default as the other scan screen: a square of two thirds of the screen width plus
		// 120 px, which "scan_width" and "scan_height" can override.
		int w = widthPixels * 2 / 3 + 120;
		int h = widthPixels * 2 / 3 + 120;
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) mCropLayout
				.getLayoutParams();
		l.width = w;
		l.height = h;
		if (width != null)
			l.width = Integer.parseInt(width);
		if (height != null)
			l.height = Integer.parseInt(height);
		mCropLayout.setLayoutParams(l);
		
		iv_toggle_on.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flash icon toggles the flash through mScanTools.
				mScanTools.switchFlashMode();
			}
		});
		
		SurfaceView holder = (SurfaceView) findViewById(R.id.capture_preview);
		// Hidden at start; the same view id is fetched again below as mF10View for alogType 3.
		holder.setVisibility(View.GONE);
		
		mCameraView = (ScannerPreview) findViewById(R.id.preview);
		mYuyanView = (LinearLayout) findViewById(R.id.yuyanview);
		mF10View = (SurfaceView) findViewById(R.id.capture_preview);
		
		// A missing bundle selects type 1, and null is still passed to VsScanTools as its
		// parameters.
		int alogType = paramb != null ? paramb.getInt("alogType", 1) : 1;
		Log.e("alogType", "alogType = " + alogType);
		mScanTools = new VsScanTools(this, alogType, paramb, getAlogView(alogType), this);
		
		final ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		
		// The scan line moves from the top to 90% of the parent's height, one second each way,
		// reversing forever.
		TranslateAnimation mAnimation = new TranslateAnimation(Animation.ABSOLUTE,
				0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.90f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		scanLine.setAnimation(mAnimation);
	}

	// 按算法類型選擇預覽視圖：1 為 ScannerPreview，2、4 為 LinearLayout，3 為 SurfaceView
	private Object getAlogView(int alogType) {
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
		mScanTools.stopScanning();
		super.onPause();
	}

	@Override
	protected void onDestroy() {	
		// Clears the flag and the static activity reference before releasing the scan tools.
		isScanning=false;
		ScanApi.scannerActivity=null;
		mScanTools.release();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

		int sp = preferences.getInt(key, 1);
		if (key.equals("scenemode")) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records a cancel and finishes; the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			isScanning =false;
			setDecodeCancle();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setDecodeCancle() {
		// Here the cancel also finishes the activity itself, and SCANS_DATA is left as it was.
		ScanApi.SCANS_STATUS = ScanApi.SCANS_CANCEL;
		finish();
	}

	@Override
	public void onSuccesResult(String result, String filePicPath) {
		// Each success closes the screen; there is no multi-scan mode in this activity.
		ScanApi.SCANS_STATUS = ScanApi.SCANS_DONE;
		ScanApi.SCANS_DATA = result;
		finish();
	}

	@Override
	public void onScanTimeOut() {
		// Timeout sets only the status and leaves SCANS_DATA unchanged.
		ScanApi.SCANS_STATUS = ScanApi.SCANS_TIMEROUT;
		finish();
	}

    public static void setScanCallback(IScanResult callback) {
        mScanCallback = callback;
    }
    
    public static IScanResult getScanCallback(){
    	return mScanCallback;
    }

    private void onScanFailed(int err,String errMsg) {
        // The static callback is read once into a local, so a null set between the check and the
        // call cannot break it; a RemoteException is only printed.
        IScanResult callback = mScanCallback;
        if (callback != null) {
            try {
				callback.onScanFailed(err,errs);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
    }
    private void onScanSuccessed(String result) {
        // Same pattern as onScanFailed: the callback is read once, called if present, and a
        // RemoteException is printed.
        IScanResult callback = mScanCallback;
        if (callback != null) {
            try {
				callback.onScanSuccessed(result);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
    }

}
