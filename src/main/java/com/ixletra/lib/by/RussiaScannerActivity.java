/*
 * Runs a full-screen barcode scan screen configured by a Bundle passed under the "param" intent
 * extra. onCreate must call setContentView, then initData, initView and setKeyDownListener in that
 * order, because initView reads the parsed options and onResume uses the listener. initView sizes
 * the crop frame, styles the texts and builds a VsScanTools bound to the preview view chosen by
 * "alogType". VsScanTools reports back through onSuccesResult and onScanTimeOut, which write the
 * outcome into static fields of ScanApi and usually finish the activity. A main-thread Handler
 * swaps the frame between corner markers and a green border to show a hit.
 */
package com.ixletra.lib.by;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletra.lib.ScanApi;
import com.ixletra.lib.tools.VsScanTools;
import com.melmerio.appsdk.api.R;
import com.melmerio.appsdk.api.interfaces.IScanResult;
import com.melmerio.trans.api.SystemApi;

/**
 * Implements VsScanTools.onDecodeResult so the scan engine created in initView can call back with
 * decode success or timeout.
 */
public class RussiaScannerActivity extends Activity implements VsScanTools.onDecodeResult{

    VsScanTools mScanTools;

    private RelativeLayout mCropLayout;
    private ImageView corner1;
    private ImageView corner2;
    private ImageView corner3;
    private ImageView corner4;
    private TextView titleText;
    private ImageView backImage;

    private ScannerPreview mCameraView;
    private LinearLayout mYuyanView;
    private SurfaceView mF10View;

    private TextView toggleText;
    private AutoScaleTextView sumText;
    private TextView warmText;
    private Button backBtn;
    private ImageView iv_camera;

    private boolean oneshot;
    private Context mContext;
    /**
     * Static, so every instance shares it, and initData overwrites it on each creation; read by
     * the worker thread in onSuccesResult.
     */
    private static boolean mMultiTime;
    private static int mTimerInterval;

    /**
     * Public static flag; in this class it is only ever cleared, in onDestroy.
     */
    public static boolean isScanning;
    private boolean bFlash = false;
    private boolean bBeep = false;
    private boolean bVibrate = false;

    private String toggleOn;
    private String warm;
    private String width;
    private String height;
    private String sum;
    private String title;

    private float sumSize;
    private float warmSize;
    private float btnTextSize;
    private float titleSize;

    private int position;

    private int timeout;

    private String titleBarColor;
    private String titleColor;
    private String sumColor;
    private String warmColor;
    private String btnText;
    private String btnTextColor;
    private String btnTextFont;

    private String titleFont;
    private String sumFont;
    private String warmFont;
    private RelativeLayout titleBar;

    private Bundle mbundle;
    private Bundle paramb;

    private boolean btnShow = false;
    /**
     * Static and only ever set to true, so once one instance sees a matching screen height the
     * flag stays set for later instances in the same process.
     */
    private static boolean isA60Pin;

    private String targetActivity = null;
    /**
     * Static, so a callback set through setScanCallback outlives individual activity instances
     * until replaced.
     */
    private static IScanResult mScanCallback;
    private String errs = null;

    private KeyDownListener listener = null;
    private static final int SCAN_CHANGE_COLOR_RED = 0;
    private static final int SCAN_CHANGE_COLOR_GREEN = 1;
    /**
     * Created on the thread that builds the activity, so messages posted from the delay thread in
     * onSuccesResult touch views on the UI thread. RED restores the corner markers and clears the
     * green frame, while GREEN hides the corners and shows the green frame.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SCAN_CHANGE_COLOR_RED:
                    cornerShowOrHide(true);
                    mCropLayout.setBackground(null);
                    break;
                case SCAN_CHANGE_COLOR_GREEN:
                    cornerShowOrHide(false);
                    mCropLayout.setBackground(getResources()
                            .getDrawable(R.drawable.zx_code_kuang_green));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowManager manager = getWindow().getWindowManager();
        Point outSize = new Point();

        Display display = manager.getDefaultDisplay();
        display.getRealSize(outSize);

        int owidth = outSize.x;
        int oheight = outSize.y;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_russia);
        // Publishes this instance in a static field of ScanApi before any views are set up.
        ScanApi.scannerActivity = RussiaScannerActivity.this;
        mContext = this;
        initData();
        initView();
        setKeyDownListener();
    }

    private void initData() {
        // A missing bundle becomes an empty one, so every getter below falls back to its default
        // and the null check that follows always passes.
        paramb = getIntent().getBundleExtra("param");
        if (paramb == null) {
            paramb = new Bundle();
        }
        if (paramb != null) {
            oneshot = paramb.getBoolean("scan_oneshot", true);
            bFlash = paramb.getBoolean("scan_flash", false);
            bBeep = paramb.getBoolean("scan_buzzer", false);
            bVibrate = paramb.getBoolean("scan_vibrate", true);
            position = paramb.getInt("scan_camera_fore", 1);
            toggleOn = paramb.getString("scan_toggle_no");
            width = paramb.getString("scan_width");
            height = paramb.getString("scan_height");
            // Several options arrive as strings and are parsed here; a non-numeric value throws
            // from onCreate.
            timeout = Integer.parseInt(paramb.getString("scan_timeouts","60"));

            titleBarColor = paramb.getString("scan_custom_title_bgcolor","#FFFFFF");
            title = paramb.getString("scan_layout_title","Scan Code");
            titleSize = Float.parseFloat(paramb.getString("scan_custom_title_size", "20"));
            titleColor = paramb.getString("scan_custom_title_color","#231815");
            titleFont = paramb.getString("scan_custom_title_font","sans_serif_regular");

            sum = paramb.getString("scan_custom_sum");
            sumSize = Float.parseFloat(paramb.getString("scan_custom_sum_size", "32"));
            sumColor = paramb.getString("scan_custom_sum_color","#FFFFFF");
            sumFont = paramb.getString("scan_custom_sum_font","sans_serif_medium");

            warm = paramb.getString("scan_subtext");
            warmSize = Float.parseFloat(paramb.getString("scan_custom_warm_size", "16"));
            warmColor = paramb.getString("scan_custom_warm_color","#FFFFFF");
            warmFont = paramb.getString("scan_custom_warm_font","sans_serif_medium");

            btnText = paramb.getString("scan_custom_btntext","Back");
            btnTextSize = Float.parseFloat(paramb.getString("scan_custom_btntext_size","20"));
            btnTextColor = paramb.getString("scan_custom_btntext_color","#FFFFFF");
            btnTextFont = paramb.getString("scan_custom_btntext_font","sans_serif_medium");
            // Boolean.parseBoolean gives false for null or anything but "true" (ignoring case), so
            // the bottom button is hidden unless explicitly enabled.
            btnShow = Boolean.parseBoolean(paramb.getString("scan_custom_button_show"));
            targetActivity = paramb.getString("scan_custom_target_activity");

            mMultiTime = paramb.getBoolean("scan_multime",false);
            // In multi-scan mode this interval is split in two halves by onSuccesResult, e.g. 500
            // gives 250 with the green frame and 250 more paused behind the normal frame.
            mTimerInterval = paramb.getInt("scan_time_interval",500);
        }
    }

    /**
     * Maps the algorithm type to the view handed to VsScanTools: 1 uses the ScannerPreview, 2 and
     * 4 share the LinearLayout, 3 uses the SurfaceView, and any other value yields null. The
     * result is only meaningful after initView has looked up the three views.
     */
    private Object getAlogView(int type) {
        Object view = null;
        switch (type) {
            case 1:
                view = mCameraView;
                break;
            case 2:
            case 4:
                view = mYuyanView;
                break;
            case 3:
                view = mF10View;
                break;
            default:
                break;
        }
        return view;
    }

    private void initView() {
        mCropLayout = (RelativeLayout) this.findViewById(R.id.capture_crop_layout);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int pw = dm.widthPixels;
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mCropLayout.getLayoutParams();
        // Square frame of two thirds of the screen width plus 120 px, computed in integer math,
        // e.g. width 720 gives 480 + 120 = 600.
        linearParams.height = pw * 2/3+120;
        linearParams.width = pw * 2/3+120;// 控件的宽强制设成与高度一样
        WindowManager manager = getWindow().getWindowManager();
        Point outSize = new Point();

        Display display = manager.getDefaultDisplay();
        display.getRealSize(outSize);
        int oheight = outSize.y;
        Log.d("scan","height" + oheight);
        // A real screen height of exactly 960 drops the extra 120 px, so width 720 gives a 480
        // square.
        if (oheight == 960) {
            linearParams.height = pw*2/3;
            linearParams.width = pw*2/3;// 控件的宽强制设成与高度一样
        }
        // These heights mark a small screen; the flag also shrinks the title bar to 50 px further
        // down.
        if (oheight == 854 || oheight == 480 || oheight == 320) {
            isA60Pin = true;
        }
        if (isA60Pin) {
            linearParams.height = pw*2/3;
            linearParams.width = pw*2/3;// 控件的宽强制设成与高度一样
        }
        // Explicit pixel sizes from the options override every computed size above, applied
        // independently per axis.
        if (width != null) {
            linearParams.width = Integer.parseInt(width);
        }
        if (height != null) {
            linearParams.height = Integer.parseInt(height);
        }
        Log.d("scan","height" + linearParams.height + "width" + linearParams.width);
        mCropLayout.setLayoutParams(linearParams);

        // Tapping the crop frame toggles the flash through the scan engine.
        mCropLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mScanTools.switchFlashMode();
            }
        });

        corner1 = (ImageView) findViewById(R.id.corner1);
        corner2 = (ImageView) findViewById(R.id.corner2);
        corner3 = (ImageView) findViewById(R.id.corner3);
        corner4 = (ImageView) findViewById(R.id.corner4);
        cornerShowOrHide(true);

        // This is the same view later stored as mF10View, so algorithm type 3 starts with its view
        // GONE.
        SurfaceView preView = (SurfaceView)findViewById(R.id.capture_preview);
        preView.setVisibility(View.GONE);

        //扫描使用view
        mCameraView = (ScannerPreview) findViewById(R.id.preview);
        mYuyanView  = (LinearLayout) findViewById(R.id.yuyanview);
        mF10View    = (SurfaceView) findViewById(R.id.capture_preview);

        // Defaults to 1, the ScannerPreview path.
        int alogType = paramb.getInt("alogType", 1);
        Log.e("alogType","alogType = " + alogType);
        mScanTools = new VsScanTools(mContext, alogType, paramb, getAlogView(alogType), this);

        toggleText = (TextView) findViewById(R.id.tv_toggle_on);
        toggleText.setText(toggleOn);
        // The toggle hint has no options of its own and reuses the subtext size and colour.
        toggleText.setTextSize(warmSize);
        toggleText.setTextColor(Color.parseColor(warmColor));

        titleBar = (RelativeLayout) findViewById(R.id.two_code_head);

        if (isA60Pin) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            params.height = 50;
            titleBar.setLayoutParams(params);
        }
        // Color.parseColor throws IllegalArgumentException for an unrecognised colour string,
        // which would abort onCreate.
        titleBar.setBackgroundColor(Color.parseColor(titleBarColor));

        titleText = (TextView) findViewById(R.id.loca_show_title);
        titleText.setText(title);
        titleText.setTextSize(titleSize);
        titleText.setTextColor(Color.parseColor(titleColor));
        titleText.setTypeface(getTextFont(titleFont));

        backImage = (ImageView) findViewById(R.id.loca_show_ivback);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDecodeCancle();
            }
        });

        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mScanTools.switchCamera();
            }
        });

        sumText = (AutoScaleTextView) findViewById(R.id.activity_qr_scan_sum);
        sumText.setText(sum);
        // Preferred size is twice the configured value; the height casts before doubling, so 32.5
        // gives 32 * 2 + 4 = 68 px.
        sumText.setPreferredTextSize(sumSize *2);
        sumText.setHeight((int)sumSize *2 + 4);
        sumText.setTextColor(Color.parseColor(sumColor));
        sumText.setTypeface(getTextFont(sumFont));

        warmText = (TextView) findViewById(R.id.activity_qr_scan_warn);
        warmText.setText(warm);
        warmText.setTextSize(warmSize);
        warmText.setTextColor(Color.parseColor(warmColor));
        warmText.setTypeface(getTextFont(warmFont));

        backBtn = (Button) findViewById(R.id.btn_back);
        if (btnShow) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }
        backBtn.setText(btnText);
        backBtn.setTextSize(btnTextSize);
        backBtn.setTextColor(Color.parseColor(btnTextColor));
        backBtn.setTypeface(getTextFont(btnTextFont));
        // Returning false lets the click listener below still fire; the text turns black while
        // pressed and gets the configured colour back on release.
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backBtn.setTextColor(getResources().getColor(com.melmerio.location.R.color.black));
                        break;
                    case MotionEvent.ACTION_UP:
                        backBtn.setTextColor(Color.parseColor(btnTextColor));
                        break;
                }
                return false;
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the scan cancelled, notifies the callback and calls finish, which does not
                // stop this method, so the optional target activity is still started. If the class
                // name cannot be resolved, nothing is started and the activity still closes.
                setDecodeBack();
                if(targetActivity != null && !targetActivity.isEmpty()) {
                    Class mCrlass = null;
                    try {
                        mCrlass = Class.forName(targetActivity);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    Intent intent = new Intent(RussiaScannerActivity.this, mCrlass);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {

        // The key listener and scanning start here and are stopped in onStop and onPause
        // respectively; the corner markers are restored each time the screen returns.
        listener.startListen();
        cornerShowOrHide(true);
        mScanTools.startScanning();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Paired with startScanning in onResume so the camera is not held while the screen is not
        // in the foreground.
        mScanTools.stopScanning();
        super.onPause();
    }

    @Override
    protected void onStop() {
        listener.stopListen();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scan engine last, after the flag is cleared, once the activity is going
        // away for good.
        isScanning = false;
        mScanTools.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode ,KeyEvent event){
        // Records a cancel and finishes, then still passes the key on to the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setDecodeCancle();
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Unlike setDecodeCancle, this path also reports to the static callback, with a fixed message.
     */
    public void setDecodeBack(){
        ScanApi.SCANS_STATUS = ScanApi.SCANS_CANCEL;
        errs = "bottom button click";
        onButtonClick(errs);
        finish();
    }

    public void setDecodeCancle(){
        ScanApi.SCANS_STATUS = ScanApi.SCANS_CANCEL;
        finish();
    }

    @Override
    public void onSuccesResult(String data, String code) {
        // The green frame is posted first, then the result is stored in ScanApi and the engine
        // paused so no second hit arrives while it is shown. Without multi-scan mode the activity
        // simply finishes with the result.
        mHandler.sendEmptyMessage(SCAN_CHANGE_COLOR_GREEN);
        ScanApi.SCANS_STATUS = ScanApi.SCANS_DONE;
        ScanApi.SCANS_DATA = data;
        mScanTools.pauseScanning();
        if (mMultiTime) {
            if (mTimerInterval > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows green for the first half, switches back to the normal frame, then
                        // polls the timer in steps of 10 until the second half elapses before
                        // resuming.
                        SystemApi.Delay_Api(mTimerInterval/2);
                        mHandler.sendEmptyMessage(SCAN_CHANGE_COLOR_RED);
                        int start = SystemApi.TimerSet_Api();
                        while (0 == SystemApi.TimerCheck_Api(start,mTimerInterval/2)) {
                            SystemApi.Delay_Api(10);
                        }
                        mScanTools.resumeScanning();
                    }
                }).start();
            } else {
                // With a zero or negative interval, the frame resets and scanning resumes at once,
                // with no pause.
                mHandler.sendEmptyMessage(SCAN_CHANGE_COLOR_RED);
                mScanTools.resumeScanning();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onScanTimeOut() {
        // A timeout from the engine is recorded as its own status and closes the screen.
        ScanApi.SCANS_STATUS = ScanApi.SCANS_TIMEROUT;
        finish();
    }

    public static void setScanCallback(IScanResult scanCallback) {
        mScanCallback = scanCallback;
    }

    public static IScanResult getScanCallback() {
        return mScanCallback;
    }

    /**
     * Each of these helpers does nothing without a registered callback; a RemoteException from the
     * callback is printed and swallowed. This one sends the given code with the current errs text.
     */
    private void onScanFailed(int code, String msg) {
        if (mScanCallback != null) {
            try {
                mScanCallback.onScanFailed(code, errs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void onScanSuccessed(String data) {
        if (mScanCallback != null) {
            try {
                mScanCallback.onScanSuccessed(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void onButtonClick(String error) {
        if (mScanCallback != null) {
            try {
                mScanCallback.onButtonClick(error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the corners' layout space, so the frame does not shift when
     * they are hidden.
     */
    private void cornerShowOrHide(boolean show){
        if (show) {
            corner1.setVisibility(View.VISIBLE);
            corner2.setVisibility(View.VISIBLE);
            corner3.setVisibility(View.VISIBLE);
            corner4.setVisibility(View.VISIBLE);
        } else {
            corner1.setVisibility(View.INVISIBLE);
            corner2.setVisibility(View.INVISIBLE);
            corner3.setVisibility(View.INVISIBLE);
            corner4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resolves a font name to an asset path: null or empty becomes "sans_serif_medium", then
     * ".ttf" is appended and "fonts/" prefixed, e.g. "sans_serif_regular" loads
     * "fonts/sans_serif_regular.ttf". createFromAsset throws if the file is absent.
     */
    private Typeface getTextFont(String textFont) {
        Typeface typeface = null;
        if (textFont == null || textFont.isEmpty())
            textFont = "sans_serif_medium";
        if (textFont != null && !textFont.isEmpty())
            textFont = textFont + ".ttf";
        textFont = "fonts/"+textFont;
        typeface = Typeface.createFromAsset(getAssets(), textFont);
        return typeface;
    }
    /**
     * Recent-apps, home and long-home presses each cancel the scan and close the screen.
     */
    private void setKeyDownListener() {
        listener = new KeyDownListener(this);
        listener.setInterface(new KeyDownListener.KeyFun() {
            @Override
            public void recent() {
                setDecodeCancle();
            }

            @Override
            public void longHome() {
                setDecodeCancle();
            }

            @Override
            public void home() {
                setDecodeCancle();
            }
        });
    }
}
