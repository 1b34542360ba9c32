/*
 * Keeps static settings for PIN entry screens (style values, board type, message and setting
 * bundles), opens the PIN activity that matches the board type, and relays the outcome to a
 * listener. The public static fields PIN_STATUS, ERROR, KEYLEN and PIN_DATA are shared state.
 * startPin starts a thread that polls them every 100 ms and calls finish() once a result or a
 * timeout appears. finish() closes the activity and dispatches exactly one listener callback for
 * the status it reads. The expected order is init(), then setIListenner() and the style and board
 * setters, then startPin(), because init() clears the listener. startA60Pin is a separate path
 * that only stores its own listener and opens the screen, with no polling thread.
 */
package com.melmerio.transex.ped;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;

import com.melmerio.trans.api.SystemApi;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

public class PinTools
{
	/**
	 * Listener for the startPin flow; init() sets it to null, so it has to be registered after
	 * init() for callbacks to arrive.
	 */
	private static IGetPinResultListenner mListenner;

	/**
	 * Style values the PIN screens read through the getters; initStyle() puts back the same
	 * defaults given here, except that the status bar colour defaults to null.
	 */
	private static boolean mStatusbarHide;
	private static String mStatusbarColor;
	private static String mTitleBackGroundColor = "";

	private static float mAmountSize = 30;
	private static String mAmountColor = "#231815";
	private static String mAmountFont = "sans_serif_regular";
	private static float mTextSize = 30;
	private static String mTextColor = "#231815";
	private static String mTextFont = "sans_serif_regular";
	private static float mNumSize = 30;
	private static String mNumColor = "#231815";
	private static String mNumFont = "sans_serif_regular";
	private static float	mBottomTextSize = 16;
	private static String	mBottomTextColor = "#231815";
	private static String	mBottomFont = "sans_serif_medium";
	/**
	 * Reset to 0 by finish(), so it must be set again before each PIN entry.
	 */
	private static int algorithmType;
	/**
	 * Board type that setToClass() maps to an activity; finish() resets it to 0, which falls to
	 * the default PinActivity unless it is set again.
	 */
	private static int PINBOARD_TYPE;
	private static Class<?> whichClass;
	public static boolean pinStyleFixed;
	private static String	mCardNo="";
	/**
	 * Three null slots by default; the setter stores the caller's array reference as it is.
	 */
	private static String[] mBtnTextArray = new String[3];
	private static Bundle boardMsg = new Bundle();
	private static Bundle boardSetting = new Bundle();
	/**
	 * Result codes held in PIN_STATUS, where 0 means no result yet; the polling thread and
	 * finish() branch on these values.
	 */
	public static final int PIN_ONSUCCESS = 0x01;
	public static final int PIN_ONERROR = 0x02;
	public static final int PIN_ONCANCEL = 0x03;
	public static final int PIN_ONKEYCLICK = 0x04;
	public static final int PIN_TIMEOUT = 0x05;
	/**
	 * Volatile because the polling thread reads it while other threads write it.
	 */
	public static volatile int PIN_STATUS;
	public static byte[] PIN_DATA;
	public static byte[] PINLEN;
	public static int ERROR;
	public static int KEYLEN;
	/**
	 * Timer handle taken when the polling thread starts and compared against the timeout on each
	 * pass.
	 */
	public static int Timeid;
	public static PinBaseActivity pinBaseActivity;
	private static IGetA60PinResultListenner listenner;
	/**
	 * stopPin() waits on this monitor for at most one second before cancelling, so a notify on it
	 * shortens that wait.
	 */
	public static Object lockObj = new Object ();
    /**
     * Loop condition of the polling thread: init() sets it true and finish() sets it false, which
     * ends the loop on its next check.
     */
    private static volatile boolean pinInputFlag;
    /**
     * Set true only when the polling loop exits without an exception.
     */
    public static boolean mThreadFlag;
	private static String mCardDisplay = "卡号";
	public static int getAlgorithmType() {
		return algorithmType;
	}

	public static void setStatusbarHide(boolean value) {
		mStatusbarHide = value;
	}

	public static boolean getStatusbarHide() {
		return mStatusbarHide;
	}

	public static void setStatusbarColor(String value) {
		mStatusbarColor = value;
	}

	public static String getStatusbarColor() {
		return mStatusbarColor;
	}

	public static void setTitleBackGroundColor(String value) {
		mTitleBackGroundColor = value;
	}

	public static String getTitleBackgruondColor() {
		return mTitleBackGroundColor;
	}

	public static void setAmountSize(float value) {
		mAmountSize = value;
	}

	public static float getAmountSize() {
		return mAmountSize;
	}

	public static void setAmountColor(String value) {
		mAmountColor = value;
	}

	public static String getAmountColor() {
		return mAmountColor;
	}

	public static void setAmountFont(String value) {
		mAmountFont = value;
	}

	public static String getAmountFont() {
		return mAmountFont;
	}

	public static void setTextSize(float value) {
		mTextSize = value;
	}

	public static float getTextSize() {
		return mTextSize;
	}

	public static void setTextColor(String value) {
		mTextColor = value;
	}

	public static String getTextColor() {
		return mTextColor;
	}

	public static void setTextFont(String value) {
		mTextFont = value;
	}

	public static String getTextFont() {
		return mTextFont;
	}

	public static void setNumSize(float value) {
		mNumSize = value;
	}

	public static float getNumSize() {
		return mNumSize;
	}

	public static void setNumColor(String value) {
		mNumColor = value;
	}

	public static String getNumColor() {
		return mNumColor;
	}

	public static void setNumFont(String value) {
		mNumFont = value;
	}

	public static String getNumFont() {
		return mNumFont;
	}

	public static void setBottomTextSize(float value) {
		mBottomTextSize = value;
	}

	public static float getBottomTextSize() {
		return mBottomTextSize;
	}

	public static void setBottomTextColor(String value) {
		mBottomTextColor = value;
	}

	public static String getBottomTextColor() {
		return mBottomTextColor;
	}

	public static void setBottomFont(String value) {
		mBottomFont = value;
	}

	public static String getBottomFont() {
		return mBottomFont;
	}

	public static void setAlgorithmType(int AlogritmType) {
		PinTools.algorithmType = AlogritmType;
	}

	public static int getPinBoardStyle() {
		return PINBOARD_TYPE;
	}

	public static void setPinBoardStyle(int Type) {
		PINBOARD_TYPE = Type;
	}

	public static void setPinBoardFixed(boolean isfixed) {
		PinTools.pinStyleFixed = isfixed;
	}

	public static void setBtnTextArray(String[] array) {
		mBtnTextArray = array;
	}

	public static String[] getBtnTextArray() {
		return mBtnTextArray;
	}

	public static void setPinBoardMsg(Bundle msg) {
		boardMsg = msg;
	}

	public static Bundle getPinBoardMsg() {
		return boardMsg;
	}

	public static void setPinBoardSetting(Bundle setting) {
		boardSetting = setting;
	}

	public static Bundle getPinBoardSetting() {
		return boardSetting;
	}

	/**
	 * Maps PINBOARD_TYPE to an activity class, for example 3 or 6 gives PinAllSreenActivity as 2
	 * does, while 0, 9, 15 or any unlisted value gives PinActivity.
	 */
	private static void setToClass() {
		switch (PinTools.PINBOARD_TYPE) {
		case 2:
			PinTools.whichClass = PinAllSreenActivity.class;
			break;

		case 3:
		case 6:
			PinTools.whichClass = PinAllSreenActivity.class;
			break;

		case 4:
			PinTools.whichClass = HuifuPinActivity.class;
			break;

		case 5:
			PinTools.whichClass = PinganPinActivity.class;
			break;

		case 7:
			PinTools.whichClass = PinRussiaActivity.class;
			break;

		case 8:
			PinTools.whichClass = BJRCPinActivity.class;
			break;

		case 10:
			PinTools.whichClass = SaudiActivity.class;
			break;
		case 11:
			PinTools.whichClass = SaudiMartaActivity.class;
			break;
		case 12:
			PinTools.whichClass = KarraboActivity.class;
			break;
		case 13:
			PinTools.whichClass = DigitalPayActivity.class;
			break;
		case 14:
			PinTools.whichClass = SaudiHalfActivity.class;
			break;
		case 16:
			PinTools.whichClass = PinEntryScreenActivity.class;
			break;
		case 17:
			PinTools.whichClass = PinBijlipayOneActivity.class;
			break;
		case 18:
			PinTools.whichClass = SpainPinPedActivity.class;
			break;
		case 19:
			PinTools.whichClass = PinBijlipayTwoActivity.class;
			break;
		case 20:
			PinTools.whichClass = PinBijlipayThreeActivity.class;
			break;
		case 21:
			PinTools.whichClass = TornaSystemPinActivity.class;
			break;
		case 22:
			PinTools.whichClass = BlindPinActivity.class;
			break;
		case 23:
			PinTools.whichClass = PinSSIOneActivity.class;
			break;
		case 24:
			PinTools.whichClass = PinSSITwoActivity.class;
			break;
		case 25:
			PinTools.whichClass = PinSSIThreeActivity.class;
			break;
		case 26:
			PinTools.whichClass = BlindPinTwoActivity.class;
			break;
		case 27:
			PinTools.whichClass = PinSibsActivity.class;
			break;
        case 28:
            PinTools.whichClass = PinTranstracPinActivity.class;
            break;
		case 29:
            PinTools.whichClass = PinBijlipayFourActivity.class;
			break;
		case 30:
			PinTools.whichClass = PinBijlipayFiveActivity.class;
			break;
		default:
            PinTools.whichClass = PinActivity.class;
			break;
		}

	}
	/**
	 * Clears the result fields and the listener and re-arms the polling loop; call it before each
	 * startPin.
	 */
	public static void init(){
		PinTools.PIN_STATUS = 0;
		PinTools.PIN_DATA = null;
		PinTools.ERROR=0;
		PinTools.KEYLEN=0;
		pinBaseActivity = null;
        mListenner = null;
        pinInputFlag = true;
	}


	/**
	 * Restores every style field to its declared default and replaces the button text array with a
	 * new empty one.
	 */
	public static void initStyle(){
		PinTools.mStatusbarHide=false;
		PinTools.mStatusbarColor=null;
		PinTools.mTitleBackGroundColor="";
		PinTools.mAmountSize =30;
		PinTools.mAmountColor = "#231815";
		PinTools.mAmountFont = "sans_serif_regular";
		PinTools.mTextSize = 30;
		PinTools.mTextColor = "#231815";
		PinTools.mTextFont = "sans_serif_regular";
		PinTools.mNumSize = 30;
		PinTools.mNumColor = "#231815";
		PinTools.mNumFont = "sans_serif_regular";
		PinTools.mBottomTextSize = 16;
		PinTools.mBottomTextColor = "#231815";
        PinTools.mBottomFont = "sans_serif_medium";
		PinTools.mBtnTextArray = new String[3];
	}
	public static void setIListenner(IGetPinResultListenner listenner) {
		PinTools.mListenner = listenner;
	}
	/**
	 * Stores the listener in a field separate from mListenner, where the screen can fetch it
	 * through getA60Listenner(), and passes the inputs inside a Bundle under the "PIN" extra;
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
	 */
	public static void startA60Pin(
			Context context,
			String title,
			String amount,
			byte[] pinLimit,
			int isKeyShowWhenInput,
			int timeout,
			IGetA60PinResultListenner Listener) {
		listenner = Listener;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("amount", amount);
		bundle.putString("promptString", title);
		bundle.putByteArray("pinLimit", pinLimit);
		bundle.putInt("timeout", timeout);
		intent.putExtra("PIN", bundle);
		// "isKeyShow" is added only when the flag is exactly 1; any other value leaves the key
		// absent.
		if (isKeyShowWhenInput == 1) {
			bundle.putBoolean("isKeyShow", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, A60PinActivity.class);
		context.startActivity(intent);
	}

	public static IGetA60PinResultListenner getA60Listenner() {
		return listenner;
	}

	/**
	 * Adds "WKINDEX" to the caller's bundle, so that bundle is changed by the call; the screen is
	 * chosen from the current board type before launch.
	 */
	public static void startPin(
            int wkIndex,
			Context context,
			Bundle bundle
			) {
		int []width = new int[1];
		int[]height = new int[1];
		// One-element arrays act as out parameters for the screen size in pixels.
		CommonConvert.GetScreenWidthAndHeight(context, width,height);
		Log.writeLog("width"+width[0]);
        Log.writeLog("height"+height[0]);
		PinTools.setToClass();

		// Model A11 or a 320x480 screen in either orientation overrides the board type and always
		// uses A60PinOneActivity.
		if(Build.MODEL.equals("A11")||(width[0] == 320&&height[0] == 480)||(width[0] == 480&&height[0] == 320)){
			PinTools.whichClass =  A60PinOneActivity.class;
		}
		Log.writeLog("====startPin=====");
		Intent intent = new Intent();
		bundle.putInt("WKINDEX",wkIndex);
		intent.putExtra("PIN", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, PinTools.whichClass);
		context.startActivity(intent);
		// Bundle.getInt gives 0 when "timeout" is missing; -1 turns the timeout check off.
		final int timeOut = bundle.getInt("timeout");
		Log.writeLog("===startPin time="+timeOut);
		bundle.getByteArray("pinLimit");
        new Thread(){
            @Override
            public void run() {
                Timeid = SystemApi.TimerSet_Api();
                try {
                    while (pinInputFlag){
                        // Only ERROR 10 is handled here: the listener gets onError and the status
                        // goes back to 0, so input continues; any other error code leaves
                        // PIN_ONERROR set and the check below ends input through finish().
                        if (PIN_STATUS == PIN_ONERROR) {
                            // a pin length error is reported without ending the input
                            if (PinTools.ERROR == 10) {
                                if (mListenner != null) {
                                    String errMsg;
                                    switch (ERROR) {
                                        case 0:
                                            errMsg = "other error";
                                            break;

                                        case 1:
                                            errMsg = "user cancle";
                                            break;
                                        case 2:
                                            errMsg = "user cancle";
                                            break;
                                        case 3:
                                            errMsg = "time out";
                                            break;
                                        case 4:
                                            errMsg = "mode is error";
                                            break;
                                        case 5:
                                            errMsg = "Id is wrong";
                                            break;
                                        case 6:
                                            errMsg = "encrype error";
                                            break;

                                        case 10:
                                            errMsg = "pin length is error";
                                            break;
                                        default:
                                            errMsg = "other error";
                                    }

                                    mListenner.onError(ERROR, errMsg);
                                }
                                PIN_STATUS = 0;
                            }


                        } else if (PIN_STATUS == PIN_ONKEYCLICK) {
                            // Cleared before the callback so the nonzero check below does not
                            // treat a key press as a final result; KEYLEN is passed as the current
                            // key count.
                            PIN_STATUS = 0;
                            if (mListenner != null) {
                                mListenner.onClick(KEYLEN);
                            }

                        }
                        // Any status still set here (success, cancel, error other than 10, or
                        // timeout) ends input, and finish() reports it.
                        if (PIN_STATUS != 0) {
                            finish();
                            break;
                        }
                        // TimerCheck_Api is given milliseconds, e.g. timeout 30 checks against
                        // 30000 ms since the timer started; a timeout of -1 never ends input here.
                        if(SystemApi.TimerCheck_Api(Timeid,timeOut*1000)!=0&&timeOut!=-1){
                            Log.writeLog("===timeout===");
                            PIN_STATUS = PIN_TIMEOUT;
                            finish();
                            break;
                        }
                        // Poll interval: results and key presses are picked up at most about 100
                        // ms after they are set.
                        SystemApi.Delay_Api(100);
                    }
                    mThreadFlag = true;
                }catch (Exception e){
                    Log.writeLog(e);
                    // On an exception, finish() still closes the screen and reports whatever
                    // status is set at that moment.
                    finish();
                }
            }
        }.start();

	}

	/**
	 * Waits up to one second on lockObj, calls onCancle directly, then calls finish(), which also
	 * dispatches any status still held, so a listener can get onCancle and then a second callback.
	 */
	public static void stopPin() {
        synchronized (PinTools.lockObj) {
            try {
                PinTools.lockObj.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
		Log.writeLog("=====stopPin=====");
		if (mListenner != null)
			try {
				mListenner.onCancle();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		finish();
	}

	/**
	 * Relies on pinBaseActivity having been set after init(), which leaves it null.
	 */
	public static void submitPin(){
		Log.writeLog("====submitPin====");
		pinBaseActivity.getSubmitPin();
	}

	/**
	 * Called from both the polling thread and stopPin(); it resets the board type and algorithm,
	 * stops the loop and closes the activity before the listener is told the result.
	 */
	public static void finish(){
		Log.writeLog("====finsh====");
		try{
			PINBOARD_TYPE=0;
			algorithmType=0;
			pinInputFlag = false;

			PinTools.finishActivity(pinBaseActivity);
			int status;
			// Reading and clearing under the class lock means that when two callers race, only one
			// of them sees the nonzero status and sends its callback.
			synchronized (PinTools.class) {
				status = PIN_STATUS;
				PIN_STATUS = 0;
			}
			if (status == PIN_ONSUCCESS) {
				if (mListenner != null) {
					// On success the listener receives PIN_DATA as it stands in the shared field.
					mListenner.onEnter(PIN_DATA);
				}
			} else if (status == PIN_ONERROR) {
				if (mListenner != null) {
					String errMsg;
					switch (ERROR) {
						case 0:
							errMsg = "other error";
							break;
						case 1:
							errMsg = "user cancle";
							break;
						case 2:
							errMsg = "user cancle";
							break;
						case 3:
							errMsg = "time out";
							break;
						case 4:
							errMsg = "mode is error";
							break;
						case 5:
							errMsg = "Id is wrong";
							break;
						case 6:
							errMsg = "encrypt error";
							break;

						case 10:
							errMsg = "pin length is error";
							break;
						default:
							errMsg = "other error";
					}

					mListenner.onError(ERROR, errMsg);

				}
			} else if (status == PIN_ONCANCEL) {
				if (mListenner != null)
					mListenner.onCancle();
			} else if (status == PIN_TIMEOUT) {
				if (mListenner != null)
					mListenner.onTimerOut();
			}
			PIN_STATUS = 0;
		} catch (Exception e){
			Log.writeApiLog(e);
		}
	}
	/**
	 * Asks the activity to close through excuMyFinish() unless it is already finishing, then spins
	 * until it is destroyed, calling finish() on it after 2000 ms, and finally pauses 100 ms; a
	 * null or already destroyed activity returns at once.
	 */
	private static void finishActivity(PinBaseActivity a) {
		if (a != null) {
			if (a.isDestroyed()) return;
			if(!a.isFinishing()){
				a.excuMyFinish();
			}
			long currentTime = System.currentTimeMillis();
			while(true){
				if(System.currentTimeMillis()-currentTime > 2000){
					a.finish();
					break;
				}
				if(a.isDestroyed()){
					break;
				}
			}
			SystemApi.Delay_Api(100);
			Log.writeLog("===finish=stopPin====");
		}
	}
	/**
	 * Treated as showing when the global setting "navigationbar_is_min" is 0 or absent, since the
	 * lookup default is 0.
	 */
	public static boolean isNavigationBarShowing(Context context) {
		boolean show;
		boolean navMin = Settings.Global.getInt(context.getContentResolver(),"navigationbar_is_min", 0) == 0;
		if(navMin){
			show = true;
		}else{
			show = false;
		}
		return show;
	}
	/**
	 * Returns the system navigation bar height in pixels only when that dimen resource exists and
	 * the bar counts as showing; otherwise 0.
	 */
	public static int getNavHeight(Context context){
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0 && PinTools.isNavigationBarShowing(context)) {
			return res.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * Defaults to true; this class only stores and returns it.
	 */
	private static boolean showNav = true;
	public static void setShowNav(boolean b){
		showNav = b;
	}
	public static boolean isShowNav(){
		return showNav;
	}
}
