/*
 * Captures a handwritten signature on a portrait screen and hands the result to the rest of the
 * program through static fields of SignTools. On confirm, the drawing goes through four steps: it
 * is converted to black and white, saved, scaled by BmpOper, and JBIG-encoded. It is then accepted
 * only if the encoded size falls within a range. A background thread polls the InactivityTimer and
 * posts the remaining seconds to a main-thread Handler. SIGN_STATUS ends as 1 on success, 2 on
 * failure, 3 on cancel and 4 on timeout. hasResignCuont counts re-signs against the limit checked
 * by canSign.
 */
package com.melmerio.sign;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerio.appsdk.api.R;
import com.melmerio.trans.api.BmpOper;
import com.melmerio.trans.api.JBigEnc;
import com.melmerio.trans.api.KeyApi;
import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

import java.io.File;
import java.io.FileInputStream;

public class VerticalSignActivity extends BaseSignActivity{

	public static final int DTYPE_CDAT = 32;
	public static final int DTYPE_FILE = 16;
	public static final int DTYPE_MDAT = 48;
	public static final int FMT_BMP = 1;
	public static final int FMT_PRT = 2;

	SignView mv;
	ImageView cancleBack;
	Button clear;
	Button confirm;
	Bitmap bitmap;
	RelativeLayout titleBar;
	TextView title,outtime;
	/**
	 * Static and only ever set to true in onCreate, so it shapes the layout of this and later
	 * instances in the process.
	 */
	private static boolean isA60Pin = false; // true：A60迷你屏幕
	
	/**
	 * Incremented by each clear, each rejected size and each resign from the dialog; reset to 0 on
	 * success, cancel, destroy and timeout.
	 */
	private int hasResignCuont = 0;
	// 不允许再签名标记
	private volatile boolean timerIsStop = false;
	// 倒计时时间
	private int timeout = 60;
	// 倒计时类
	private InactivityTimer inactivityTimer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 获取屏幕尺寸，判断是否迷你屏
		WindowManager wm = getWindow().getWindowManager();  
		Point point = new Point();
		Display defaultDisplay = wm.getDefaultDisplay();
		// getRealSize includes system bars, so the check sees the full panel height: a 480 or 320
		// pixel tall panel enables the mini layout.
		defaultDisplay.getRealSize(point);
        int width = point.x;
        int height = point.y;
        if(height==480||height==320){
        	isA60Pin = true;
        }
		System.out.println("##############  签名页面 create begin");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vertical_sign);
		// Registers this instance with SignTools before the views are wired.
		SignTools.signActivity = this;
		initView();
	}
	private void initView(){
		titleBar = (RelativeLayout) findViewById(R.id.titlelayout);
		title = (TextView) findViewById(R.id.sign_title_tv);
		outtime = (TextView) findViewById(R.id.sign_outtime_tv);
		
		mv = (SignView)findViewById(R.id.signview_vertical);
		
		// 迷你屏
		if(isA60Pin){
			// On the mini screen the pad is forced to 200 and the title bar to 40 (layout pixel
			// values) so the buttons still fit.
			android.view.ViewGroup.LayoutParams param = mv.getLayoutParams();
			param.height = 200;
			mv.setLayoutParams(param);
			
			param = titleBar.getLayoutParams();
			param.height = 40;
			titleBar.setLayoutParams(param);
		}
		
		// Needed so listener_confirm can read the drawn strokes through getDrawingCache.
		mv.setDrawingCacheEnabled(true);
		cancleBack = (ImageView) findViewById(R.id.sign_cancle_iv);
		cancleBack.setFocusable(false);
		cancleBack.setOnClickListener(listener_cancle);
		clear = (Button) findViewById(R.id.sign_clean_btn);
		clear.setOnClickListener(listener_clear);
		confirm = (Button) findViewById(R.id.sign_confirm_btn);
		
		if(isA60Pin){
			ViewGroup.MarginLayoutParams para2;
			para2 = (ViewGroup.MarginLayoutParams) confirm.getLayoutParams();
			para2.topMargin = 10;
			confirm.setLayoutParams(para2);
			
			para2 = (ViewGroup.MarginLayoutParams) clear.getLayoutParams();
			para2.topMargin = 10;
			clear.setLayoutParams(para2);
		}
		
		confirm.setOnClickListener(listener_confirm);
		Intent intent = getIntent();
		// A negative TIMEOUT skips the timer and thread entirely; resignCount defaults to -1,
		// which canSign treats as unlimited.
		timeout = intent.getIntExtra("TIMEOUT", 60);
		canResignCuont = intent.getIntExtra("resignCount", -1);
		
		if(timeout>=0){
			inactivityTimer = new InactivityTimer(VerticalSignActivity.this,timeout);
			// mTimer is built as a field, so it exists before this start; it is started only here,
			// once per instance.
			mTimer.start();
		}else{
			outtime.setText("");
		}
		
	}
	// 退出该界面
	private void cancel() {
		// Set before shutdown and finish so the polling thread stops and cannot overwrite status 3
		// with 4.
		timerIsStop = true;
		SignTools.SIGN_STATUS = 3;
		SignTools.SIGN_DATA = null;
		KeyApi.SetKey_Api(123);
		hasResignCuont = 0;
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		finish();
	}
	/* 清除按钮监听事件 */
	private OnClickListener listener_clear = new OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				// Clearing an untouched pad does nothing and is not counted as a re-sign.
				if (!mv.isTouched())
				{
					return;
				}
				mv.initBiamap();
				
				// A clear counts as a re-sign; for example, with resignCount 3 the third clear
				// makes canSign finish the activity with ERROR_NO 4.
				hasResignCuont++;
				// gc回收资源
				System.gc();
				// 判断是否允许再次签名操作
				if(!canSign(canResignCuont, hasResignCuont)){
					return;
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/* 确认按钮监听事件 */
	private OnClickListener listener_confirm = new OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				if (!mv.isTouched())
				{
					Toast.makeText(VerticalSignActivity.this, getResources().getString(R.string.disp_sign_please), Toast.LENGTH_SHORT).show();
					return;
				}
				bitmap = mv.getDrawingCache();

				Bitmap zipBmp = SignTools.convertToBlackWhite(bitmap);
				// BmpTurn240To80 reads /sdcard/sign.bmp and writes /sdcard/sign2.bmp; each path
				// gets a trailing zero byte before conversion to bytes.
				SignTools.SaveBmp(zipBmp);
				String i1 = "/sdcard/sign.bmp"+'\0';
				String i2 = "/sdcard/sign2.bmp"+'\0';
				int iret = BmpOper.BmpTurn240To80(i1.getBytes(), i2.getBytes());
				if(iret!=0){
	    			Toast.makeText(VerticalSignActivity.this, getResources().getString(R.string.disp_sign_fail), Toast.LENGTH_SHORT).show();
					SignTools.SIGN_STATUS = 2;
					SignTools.ERROR_NO = 2;
					SignTools.ERROR_CODE = "缩放签名图片失败";
					SignTools.SIGN_DATA = null;
				}else{
					// The scaled BMP is read with one read of at most 4096 bytes, then trimmed to
					// the count actually read.
					File in = new File("/sdcard/sign2.bmp");
					FileInputStream fin = new FileInputStream(in);
					byte[] buffer = new byte[4096];
					int readcount = fin.read(buffer);
					fin.close();
					byte[] buffer0 = new byte[readcount];
					System.arraycopy(buffer, 0, buffer0, 0, readcount);
					byte[] compressed = new byte[4096];
					byte[] compressed_size = new byte[4];
					// The encoder fills compressed and writes the encoded length as four bytes
					// into compressed_size, decoded below with CommonConvert.bytesToInt.
					int ret = JBigEnc.JBIGEncode_Api(buffer0, 0x31, compressed, compressed_size);
					if(ret!=0){
						Toast.makeText(VerticalSignActivity.this, getResources().getString(R.string.disp_sign_fail), Toast.LENGTH_SHORT).show();
						Log.writeApiLog("===签名失败===ret = "+ret);
						SignTools.SIGN_STATUS = 2;
						SignTools.ERROR_NO = 3;
						SignTools.ERROR_CODE = "压缩签名图片失败";
						SignTools.SIGN_DATA = null;
					}else{
						
						int compressLength = CommonConvert.bytesToInt(compressed_size);
						byte[] signBuffer = new byte[compressLength];
						System.arraycopy(compressed, 0, signBuffer, 0, compressLength);
						// Accepted sizes are min up to 799 bytes. min is 130 with no SIGN_CODE and
						// 260 otherwise, so a 200-byte result passes only when SIGN_CODE is null
						// or empty.
						int min = SignTools.SIGN_CODE==null|| SignTools.SIGN_CODE.length()==0?130:260;
						// Too-large and too-small results both reset the pad and count as a
						// re-sign; the toast shows only if the limit is not yet reached.
						if(signBuffer.length >= 800){
							mv.initBiamap();
							System.gc();
							// 重签
							hasResignCuont++;
							if(!canSign(canResignCuont, hasResignCuont)){
								return;
							}
							Toast.makeText(VerticalSignActivity.this, getResources().getString(R.string.disp_sign_data_large), Toast.LENGTH_SHORT).show();
						}
						else if(signBuffer.length < min){
							mv.initBiamap();
							System.gc();
							hasResignCuont++;
							if(!canSign(canResignCuont, hasResignCuont)){
								return;
							}
							Toast.makeText(VerticalSignActivity.this, getResources().getString(R.string.disp_sign_data_small), Toast.LENGTH_SHORT).show();
						}else{
							// Only a signature within the size range reaches the preview or
							// immediate acceptance.
							showDialog(signBuffer);
						}
					}
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(VerticalSignActivity.this, getResources().getString(R.string.disp_sign_fail), Toast.LENGTH_SHORT).show();
				SignTools.ERROR_NO = 1;
				SignTools.ERROR_CODE = "签名失败";
				SignTools.SIGN_DATA = null;
				SignTools.SIGN_STATUS = 2;
			}
		}
	};
	// 签名界面取消签名
	private OnClickListener listener_cancle = new OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				cancel();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	// 界面back键返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {  
			 System.out.println("按下了back键   onKeyDown()");
			 try {
				// Back goes through the same cancel path as the cancel icon, setting status 3.
				cancleBack.performClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }  
		 return super.onKeyDown(keyCode, event);
	}
	@Override
    protected void onDestroy() {
		// Stops the polling loop and timer, and dismisses any open preview dialog so it is not
		// left attached to a finished activity.
		timerIsStop = true;
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		hasResignCuont = 0;
		
		if(mDialog!=null){
			mDialog.dismiss();
		}
		mTimer = null;
		inactivityTimer = null;
    	super.onDestroy();
    }
	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations removes the exit transition.
		overridePendingTransition(0, 0);
	}
	@Override
    public InactivityTimer getInActivityTimer(){
    	return inactivityTimer;
    }

	
	/**
	 * 定义一个handler更新倒计时textview显示
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				int ret = msg.arg1;
				outtime.setText(getResources().getString(R.string.disp_countdown)+ret+getResources().getString(R.string.disp_second));
			}
		}
	};
	
	/**
	 * 线程，时刻检测是否超时
	 */
	Thread mTimer = new Thread(new Runnable() {
		public void run() {
			while (!timerIsStop) {
				// Read into a local once per pass so onDestroy nulling the field cannot break the
				// check-then-use below.
				InactivityTimer timer = inactivityTimer;
				if (timer == null) {
					break;
				}
				long ret = timer.getOutTime();
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = (int) ret;
				if(ret>0){
					mHandler.sendMessage(msg);
					// While time remains, the loop posts an update and waits with Delay_Api(200)
					// before polling again.
					SystemApi.Delay_Api(200);
				}else{
					// On expiry, status 4 is written only if no final status (1, 2 or 3) was set
					// first.
					if (SignTools.SIGN_STATUS!=1
						&& SignTools.SIGN_STATUS!=3
						&& SignTools.SIGN_STATUS != 2){
						SignTools.SIGN_STATUS = 4;
						hasResignCuont = 0;
					}
					break;
				}
			}
		}
	});
	/**
	 * Maximum re-signs from the resignCount extra; 0 or less means no limit.
	 */
	private int canResignCuont;
	
	/**
	 * 是否允许再次签名
	 * @param canResignCuont 配置的可再次签名次数
	 * @param hasResignCuont 已经重签次数
	 * @return 是否允许 true：允许 false：不允许
	 */
	private boolean canSign(int canResignCuont, int hasResignCuont) {
		// 如果配置了可再次签名次数
			if (canResignCuont > 0 && hasResignCuont >= canResignCuont) {
				// 停止检测计时器标记
				timerIsStop = true;
				Toast.makeText(VerticalSignActivity.this,
						getResources().getString(R.string.disp_sign_more_count),
						Toast.LENGTH_SHORT).show();
				SignTools.SIGN_STATUS = 2;
				SignTools.ERROR_NO = 4;
				SignTools.ERROR_CODE = "电子签名超过设定次数";
				SignTools.SIGN_DATA = null;
				if (inactivityTimer != null) {
					inactivityTimer.shutdown();
				}
				finish();
				return false;
			}else{
				return true;
			}
	}
	
	private Button dl_confirm,dl_resign;
	private ImageView dl_showSign;
	private AlertDialog mDialog;
	/**
	 * 确认签名dialog
	 */
	private void showDialog(final byte[] signdata){
		// When getToastConfirm is false, the signature is accepted at once without a preview.
		if(!SignTools.getToastConfirm()){
			timerIsStop = true;
			SignTools.SIGN_DATA = signdata;
			SignTools.SIGN_STATUS = 1;
			hasResignCuont = 0;
			
			if (inactivityTimer != null) {
				inactivityTimer.shutdown();
			}
			// gc回收资源
			System.gc();
			Toast.makeText(VerticalSignActivity.this, getResources().getString(R.string.disp_sign_success), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(VerticalSignActivity.this);
		View view = inflater.inflate(R.layout.dialog_pingan_sign, null);
		
		dl_confirm = (Button)view.findViewById(R.id.sign_confirm_pingan_dl);
		dl_resign = (Button)view.findViewById(R.id.sign_resign_pingan_dl);
		dl_showSign = (ImageView)view.findViewById(R.id.sign_showImg_pingan_dl);
		if(signdata!=null){
			// The preview is rebuilt from the encoded bytes by SignTools.getBitMap, so the user
			// sees the data that will be returned.
			Bitmap bitMap = SignTools.getBitMap(signdata);
			dl_showSign.setImageBitmap(bitMap);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(VerticalSignActivity.this,R.style.dialogCustom));
        mDialog = builder.create();
        mDialog.setView(view);
        // Not cancelable, so the dialog closes only through its confirm or resign buttons.
        mDialog.setCancelable(false);
        mDialog.show();
		
		dl_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 停止检测计时器标记
				timerIsStop = true;
				// Same success path as the no-preview branch: store data, status 1, stop the
				// timer, then finish.
				SignTools.SIGN_DATA = signdata;
				SignTools.SIGN_STATUS = 1;
				hasResignCuont = 0;
				// 关闭倒计时界面并停止计时
				if (inactivityTimer != null) {
					inactivityTimer.shutdown();
				}
				mDialog.dismiss();
				// gc回收资源
				System.gc();
				Toast.makeText(VerticalSignActivity.this, getResources().getString(R.string.disp_sign_success), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		dl_resign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Resigning from the preview resets the pad and counts against the limit like a
				// clear.
				mv.initBiamap();
				hasResignCuont++;
				// gc回收资源
				System.gc();
				// 判断是否允许再次签名操作
				if(!canSign(canResignCuont, hasResignCuont)){
					return;
				}
			}
		});
	}
	@Override
	public BaseSignActivity getSignActivity() {
		return this;
	}
}
