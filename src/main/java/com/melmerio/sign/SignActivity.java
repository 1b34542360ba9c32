/*
 * Shows a signing screen, turns the drawn signature into black-and-white BMP, scaled BMP and then
 * JBIG-encoded bytes, and reports the outcome through static SignTools fields: SIGN_STATUS 1 with
 * SIGN_DATA on success, 2 with ERROR_NO and ERROR_CODE on failure, 3 on cancel, 4 on timeout. A
 * background thread polls the shared static InactivityTimer and posts the remaining time to a
 * Handler that updates the countdown text. Too-large or too-small encodings clear the pad and
 * count a re-sign, and canSign ends the screen once the allowed count is reached.
 */
package com.melmerio.sign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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

public class SignActivity extends BaseSignActivity{
	
	/**
	 * Set in onCreate when the real display height is 480 or 320 pixels, and read in initView to
	 * shrink the layout.
	 */
	private static boolean isA60Pin = false;  
	
    TextView text_mpos = null;
    SignView signView;
    Button  aginBtn = null,cancelBtn = null,confirmBtn = null;
    ProgressDialog dialog = null;
    int touchNUm = 0;
    TextView timer;
    boolean isThirdPayFlag=false;//是否第三方支付
    boolean isErrorPageFlag=false; //是否错误信息显示页面
    private int timeout= 60; //不进行任何操作，界面自动退出的时间,传入参数60为默认值
    /**
     * Overwritten in initView from the "resignCount" extra, defaulting to -1; any value of zero or
     * below means no limit in canSign.
     */
    private int canResignCuont = 0; // 签名次数,传入参数,0为不限制
    private int hasResignCuont = 0; //已重签次数
    
    /**BMP文件*/
    public static final int FMT_BMP = 0x01;
    /**点阵格式*/
    public static final int FMT_PRT = 0x02;
    public static final int DTYPE_FILE = 0x10;
    public static final int DTYPE_CDAT = 0x20;
    public static final int DTYPE_MDAT = 0x30;
    
    /**
     * Static so the countdown thread and getInActivityTimer read the same instance; onDestroy sets
     * it to null, which ends the thread's loop.
     */
    public static InactivityTimer inactivityTimer;
    
    private ImageView imageView_logo;
    
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        WindowManager wm = getWindow().getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        int org_w = size.x;
        int org_h = size.y;
        if(org_h==480 || org_h==320){
        	isA60Pin = true;
        }
        
        System.out.println("##############  签名页面 create begin");
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_sign);
        
        // Must run before initView so SignTools can reach this activity while the screen is live.
        SignTools.signActivity = this;
        initView();
    }

    Intent intentFileter;
    private void initView(){
    	
    	getIntent().getStringExtra("jinger");
    	intentFileter=getIntent();
		intentFileter.getStringExtra("title_name");
    	
    	signView = (SignView) findViewById(R.id.MyView);
        timer = (TextView) findViewById(R.id.timer_tv);
    	// Required so the confirm listener can read the pad through getDrawingCache.
    	signView.setDrawingCacheEnabled(true);
        
    	if(isA60Pin){
    		
    		 View side_view = findViewById(R.id.side_view);
    		 ViewGroup.LayoutParams layout_p =	side_view.getLayoutParams();  
    		 layout_p.height = 212;
    		 side_view.setLayoutParams(layout_p);
    		 
    		 ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) side_view.getLayoutParams();
    		 rlp.rightMargin = 44;
    		 rlp.leftMargin = 44;
    		 side_view.setLayoutParams(rlp);
    		 
    		 ViewGroup.LayoutParams params=signView.getLayoutParams();
    		 params.height=210;
    		 signView.setLayoutParams(params);
    	}
        
        // The button with id buttonCancer gets the listener that calls cancel(), while
        // buttontiaoguo gets the listener that clears the pad; onKeyDown relies on aginBtn to
        // cancel.
        aginBtn = (Button) findViewById(R.id.buttonCancer);
        aginBtn.setOnClickListener(listener_buttontiaoguo);
        aginBtn.setFocusable(false);
        
        cancelBtn = (Button) findViewById(R.id.buttontiaoguo);
        cancelBtn.setOnClickListener(listener_buttonCancer);
        
        confirmBtn = (Button) findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(listener_confirm);
        
        Intent in = getIntent();
        timeout= in.getIntExtra("TIMEOUT",60);
        canResignCuont = in.getIntExtra("resignCount",-1);
        // A negative TIMEOUT extra creates no InactivityTimer and never starts mTimer, so the
        // countdown text stays empty.
        if(timeout>=0 ){
        	 inactivityTimer = new InactivityTimer(this,timeout);
        	 mTimer.start();
        }else{
        	timer.setText("");
        }
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}

	private void cancel(){
		SignTools.SIGN_STATUS = 3;
        SignTools.SIGN_DATA = null;
        // Passes 123 to KeyApi before finishing; the value is used as given.
        KeyApi.SetKey_Api(123);
        hasResignCuont = 0 ;
        if(inactivityTimer!=null) inactivityTimer.shutdown();
        finish();
	}
    
    @Override
	protected void onPause() {
		super.onPause();
	}

	/** 按钮监听事件，点击按钮清除签名并重新签名 */
    private View.OnClickListener listener_buttonCancer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
				// Clears the pad and counts one re-sign; with resignCount 2, the second clear
				// makes canSign finish with ERROR_NO 4.
				signView.initBiamap();
				hasResignCuont++;
		    	System.gc();
            	if(!canSign(canResignCuont,hasResignCuont)) return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /** 按钮监听事件，点击按钮确认签名 */
    private View.OnClickListener listener_confirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	 try {
            if(!signView.isTouched()){
            	Toast.makeText(SignActivity.this, getResources().getString(R.string.disp_sign_please), Toast.LENGTH_SHORT).show();//请签名
            	return;
            }
				bitmap = signView.getDrawingCache();
				SignTools.SaveBmp(SignTools.convertToBlackWhite(bitmap));//保存黑白签名图片
				
				// A nonzero return from scaling sign.bmp into sign2.bmp is treated as failure with
				// ERROR_NO 2.
				int errCode = BmpOper.BmpTurn240To80("/sdcard/sign.bmp\0".getBytes(), "/sdcard/sign2.bmp\0".getBytes());// 缩放
				
				if(errCode!=0){
					Toast.makeText(SignActivity.this, getResources().getString(R.string.disp_sign_fail), Toast.LENGTH_SHORT).show();//缩放失败
					SignTools.SIGN_STATUS = 2;
					SignTools.ERROR_NO = 2;
					SignTools.ERROR_CODE = "缩放签名图片失败";
					SignTools.SIGN_DATA = null;
					return;
				}

				FileInputStream fis = new FileInputStream(new File("/sdcard/sign2.bmp"));
				byte[] data = new byte[1024*4];
				// Only the bytes returned by this single read are kept, at most 4096; an empty
				// file gives -1, so the array allocation throws and the catch below reports
				// ERROR_NO 1.
				int len = fis.read(data);
				fis.close();
				
				byte[] bmp = new byte[len];
				System.arraycopy(data, 0, bmp, 0, len);
				
				byte[] sign = new byte[1024*4];
				byte[] signLen = new byte[4];
				// Encodes into a 4096-byte buffer and writes the encoded length into signLen,
				// which bytesToInt decodes next.
				int ret = JBigEnc.JBIGEncode_Api(bmp, 49, sign, signLen);
				if(ret != 0){
					Toast.makeText(SignActivity.this, getResources().getString(R.string.disp_sign_fail), Toast.LENGTH_SHORT).show();//压缩失败
					Log.writeApiLog("===签名失败===" + "ret = " + ret);
					SignTools.SIGN_STATUS = 2;
					SignTools.ERROR_NO = 3;
					SignTools.ERROR_CODE = "压缩签名图片失败";
					SignTools.SIGN_DATA = null;
					return;
				}
				
				int length = CommonConvert.bytesToInt(signLen);
				byte[] signData = new byte[length];

				System.arraycopy(sign, 0, signData, 0, length);
				// Accepted length range: with a non-empty SIGN_CODE, 500 bytes passes and 200 is
				// too small; with no SIGN_CODE, 130 to 799 bytes passes.
				int limitLen = 260;// 签名数据的最小长度
				if (SignTools.SIGN_CODE == null || SignTools.SIGN_CODE.length() == 0) {
					limitLen = 130;
				}
				if(signData.length>=800){
					signView.initBiamap();
					hasResignCuont++;
					// canSign is checked before the toast, so once the limit is hit the screen
					// finishes without the too-large hint.
					if(!canSign(canResignCuont,hasResignCuont)) return;
			    	System.gc();
					Toast.makeText(SignActivity.this, getResources().getString(R.string.disp_sign_data_large), Toast.LENGTH_SHORT).show();
				}
				else if(signData.length<limitLen){
					signView.initBiamap();
					hasResignCuont++;
					if(!canSign(canResignCuont,hasResignCuont)) return;
			    	System.gc();
					Toast.makeText(SignActivity.this, getResources().getString(R.string.disp_sign_data_small), Toast.LENGTH_SHORT).show();
				}
				else{
					// Success path: publishes the data, resets the re-sign count and stops the
					// timer before finishing.
					SignTools.SIGN_DATA = signData;
					SignTools.SIGN_STATUS = 1;
					hasResignCuont = 0 ;
					if(inactivityTimer!=null) inactivityTimer.shutdown();
					Toast.makeText(SignActivity.this, getResources().getString(R.string.disp_sign_success), Toast.LENGTH_SHORT).show();
					finish();
				}
				return;
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SignActivity.this, getResources().getString(R.string.disp_sign_fail), Toast.LENGTH_SHORT).show();
				SignTools.ERROR_NO = 1;
				SignTools.ERROR_CODE = "签名失败";
				SignTools.SIGN_DATA = null;
				SignTools.SIGN_STATUS = 2;
			}
        }
    };
    /** 按钮监听事件，点击按钮取消签名 */
    private View.OnClickListener listener_buttontiaoguo = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
            	cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void DisplayToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Shows the toast near the top of the screen, 220 pixels down.
        toast.setGravity(Gravity.TOP, 0, 220);
        toast.show();

    }

    /** Bitmap图 */
    Bitmap bitmap;
    
	Thread mTimer = new Thread(new Runnable() {
		@Override
		public void run() {
			while(true){
				// Copies the static field into a local so that onDestroy setting it to null
				// between the check and getOutTime cannot cause a null dereference.
				InactivityTimer current = inactivityTimer;
				if(current==null){
					break;
				}
				long outTime = current.getOutTime();
				Message message =mHandler.obtainMessage();
				message.what=0x01;
				message.arg1=(int)outTime;
				// On expiry no final tick is posted; status becomes 4 only if the user has not
				// already confirmed (1) or cancelled (3).
				if(outTime<=0){
					if(SignTools.SIGN_STATUS != 1 && SignTools.SIGN_STATUS!=3){
						SignTools.SIGN_STATUS=4;
						hasResignCuont = 0 ;
					}
					break;
				}
				mHandler.sendMessage(message);
				// Passes 200 to SystemApi.Delay_Api between polls, so the countdown is refreshed
				// several times a second.
				SystemApi.Delay_Api(200);
			}
		}
	});

    
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * can update the TextView.
     */
    Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what==0x01){
    			int timeout = msg.arg1;
				timer.setText(getResources().getString(R.string.disp_countdown)+timeout+getResources().getString(R.string.disp_second));
    		}
    	}
    };

	private boolean canSign(int canResignCuont, int hasResignCuont) {
		// Only a positive limit is enforced; for example, with a limit of 3 the third re-sign
		// gives 3 >= 3 and ends the screen with ERROR_NO 4.
		if(canResignCuont>0 && hasResignCuont>=canResignCuont){
			Toast.makeText(this, getResources().getString(R.string.disp_sign_more_count), Toast.LENGTH_SHORT).show();//重签次数太多，返回失败，退出
			SignTools.SIGN_STATUS = 2;
			SignTools.ERROR_NO = 4;
			SignTools.ERROR_CODE = "电子签名超过设定次数";
			SignTools.SIGN_DATA = null;
			if (inactivityTimer != null)
				inactivityTimer.shutdown();
			finish();
			return false;
		}
		return true;
	}

	@Override
	public BaseSignActivity getSignActivity() {

		return this;
	}

	@Override
	public InactivityTimer getInActivityTimer() {
		return inactivityTimer;
	}
	
	
	@Override
	protected void onDestroy() {
		if(inactivityTimer!=null){
			inactivityTimer.shutdown();
		}
		// The thread is not interrupted; it stops when its next poll reads the nulled
		// inactivityTimer.
		mTimer = null;
		inactivityTimer = null;
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("按下了back键   onKeyDown()");
			try {
				// Back triggers aginBtn's cancel path, which sets status 3 and finishes, and then
				// super also handles the key.
				aginBtn.performClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);	
    }
    
}
