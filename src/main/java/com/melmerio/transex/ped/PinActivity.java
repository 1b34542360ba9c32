/*
 * Shows the PIN pad as a full-width window anchored to the bottom of the screen that holds a
 * KeyBoard view, then runs one of two flows chosen by isOnline from the "PIN" bundle. Offline, the
 * keyboard collects the digits and the listener checks their length against pinLimit before
 * storing them as bytes. Online, PinTools.getAlgorithmType() selects one of five PedApi PIN-block
 * calls, and a successful hex result is stored as bytes. Results go to static PinTools fields:
 * PIN_STATUS 1 for a PIN, 2 for an error with ERROR set, 3 for cancel and 4 after each key press,
 * with KEYLEN holding the current length. The KeyBoard is held in a static field so submitPin can
 * reach it, and onDestroy releases it.
 */
package com.melmerio.transex.ped;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melmerio.page.widget.body.custom.KeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

public class PinActivity extends PinBaseActivity {
    /**
     * Static so the static submitPin can reach the current keyboard. Only the activity that owns
     * it clears it, in onDestroy.
     */
    public static KeyBoard keyBoard = null;
    public static byte[] inputData;
    public static Object pinObject = new Object();
    byte[] pinLimit;
    int timeOut = 0;
    private String amount;

    /**
     * Passed to PEDGetPwdIV_Api when the algorithm type is 3.
     */
    public static byte[] IV = new byte[8];

    public static byte[] pinBlock;
    /**
     * Read from the same "pinAlgMode" key as the local pinAlgMode, and used only by the algorithm
     * type 4 call.
     */
    public static int pinGenerationMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs window features requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.writeLog("PinActivity is start");
        PinTools.pinBaseActivity = this;
        // Wakes one thread waiting on PinTools.lockObj. The thread is woken only after
        // pinBaseActivity has been set, so it finds this activity registered.
        synchronized (PinTools.lockObj) {
            PinTools.lockObj.notify();
        }
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // w holds the display height in pixels and ww the width, both used for the window and the
        // keyboard sizes.
        int w = dm.heightPixels;
        int ww = dm.widthPixels;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        int[] ScreenWidth = {0};
        int[] ScreenHeight = {0};
        CommonConvert.GetScreenWidthAndHeight(this, ScreenWidth, ScreenHeight);
        android.util.Log.d("melmerio", "onCreate: ScreenHeight->>" + ScreenHeight[0]);
        // A reported screen height of 854 gives the window four fifths of w, for example 800 gives
        // 640. Any other height gives three fifths, for example 1280 gives 768.
        if (ScreenHeight[0] == 854) {
            params.height = w * 4 / 5;
        } else {
            params.height = w * 3 / 5;
        }

        params.gravity = Gravity.BOTTOM;  //设置显示位置

        getWindow().setAttributes(params);


        int resId = 0;
        Resources res = getResources();
        // The layout and the keyboard view are looked up by name at run time, not through a
        // generated R class.
        resId = res.getIdentifier("activity_pin", "layout", this.getPackageName());
        this.setContentView(resId);
        // Keeps the window open when the user touches outside it, so only the keyboard's own
        // callbacks or back close it.
        this.setFinishOnTouchOutside(false);
        resId = res.getIdentifier("PinBlock", "id", this.getPackageName());
        keyBoard = ((KeyBoard) findViewById(resId));
        keyBoard.setgContext(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyBoard.getLayoutParams();

        layoutParams.width = ww; //设置当前控件布局的宽度
        layoutParams.height = w; //设置当前控件布局的高度
        keyBoard.setLayoutParams(layoutParams); //将设置好的布局参数应用到控件中
        keyBoard.setDispPwdBox(true);
        keyBoard.setDispAmount(false);
        // The fixed style comes from PinTools and is applied as a static KeyBoard setting, so it
        // reaches every KeyBoard instance.
        KeyBoard.setPinBoardFixed(PinTools.pinStyleFixed);
        if (PinTools.getPinBoardStyle() == 9) {
            keyBoard.setEnType(true);
        }
        Bundle pinBundle = this.getIntent().getBundleExtra("PIN");
        boolean isOnline = pinBundle.getBoolean("isOnline", true);
        int pinAlgMode = pinBundle.getInt("pinAlgMode", 0);
        String promptString =pinBundle.getString("promptString");
        // Without a prompt string the keyboard keeps its own message.
        if(promptString!=null)keyBoard.setDispMsg(promptString);
        int wkIndex = pinBundle.getInt("WKINDEX", 0);
        this.pinLimit = pinBundle.getByteArray("pinLimit");
        if (pinLimit == null) {
            pinLimit = new byte[]{0, 4, 5, 6};
        }
        IV = PinActivity.IV;
        String pan = pinBundle.getString("pan");
        timeOut = pinBundle.getInt("timeout");
        amount = pinBundle.getString("amount");
        // Reads the same key as pinAlgMode above and defaults to 0 when absent.
        pinGenerationMode = pinBundle.getInt("pinAlgMode");
        pinBlock = pinBundle.getByteArray("pinBlock");
        PedApi.PEDDisp_Api(amount);
        // Offline flow: the keyboard keeps the digits itself, and this listener checks the length
        // and stores the PIN.
        if (isOnline == false) {
            // The largest allowed length, as computed by ByteUtils.getMax, caps how many digits
            // the keyboard accepts.
            keyBoard.setKeyLen(ByteUtils.getMax(pinLimit));

            keyBoard.setDispAmount(true);
            keyBoard.setAmount(amount);
            keyBoard.setOnKeyBoardListener(new OnKeyBoardClickListener() {
                @Override
                public void onEnter(String pinblockpura) {
                    // An empty entry is accepted only when pinLimit allows length 0, and yields an
                    // empty PIN_DATA.
                    if (pinblockpura.length() == 0) {
                        boolean allowEmpty = false;
                        for (int i = 0; i < pinLimit.length; i++) {
                            if (pinLimit[i] == 0) {
                                allowEmpty = true;
                                break;
                            }
                        }
                        if (allowEmpty == false) {
                            PinTools.KEYLEN = (byte) 0;
                            PinTools.ERROR = 10;
                            PinTools.PIN_STATUS = 2;
                            return;
                        }
                        // Stores the entered digit text as bytes in the platform default charset,
                        // not as a PIN block.
                        PinTools.PIN_DATA = pinblockpura.getBytes();
                        PinTools.PIN_STATUS = 1;
                        excuMyFinish();
                    } else {

                        boolean containDo = false;
                        for (int i = 0; i < pinLimit.length; i++) {
                            // KEYLEN comes from the last onKeyClick. With pinLimit {0,4,5,6}, a
                            // 5-digit entry matches, while 3 digits fall through to the error path
                            // below.
                            if (pinLimit[i] == PinTools.KEYLEN) {
                                containDo = true;
                                break;
                            }
                        }
                        // The error is published without excuMyFinish, so the window stays open
                        // for another attempt and KEYLEN is reset to 0.
                        if (containDo == false) {
                            PinTools.KEYLEN = (byte) 0;
                            PinTools.ERROR = 10;
                            PinTools.PIN_STATUS = 2;
                            return;
                        }
                        PinTools.PIN_DATA = pinblockpura.getBytes();
                        PinTools.PIN_STATUS = 1;
                        excuMyFinish();
                    }
                }

                @Override
                public void onCancel() {
                    PinTools.PIN_STATUS = 3;
                    excuMyFinish();
                }

                @Override
                public void onKeyClick(int keyLen) {
                    // Each press records the current length, which onEnter checks and
                    // KarraboActivity's confirm reads.
                    PinTools.KEYLEN = keyLen;
                    PinTools.PIN_STATUS = 4;
                }

                @Override
                public void onKeyBoardClick(View view, String key) {

                }
            });
        } else {
            // Online flow: the selected PedApi call drives the keyboard and reports back through
            // OnPedKeyListener. For an algorithm type other than 0 to 4, no call is started.
            keyBoard.setKeyLen(ByteUtils.getMax(pinLimit));
            if (PinTools.getAlgorithmType() == 0) {
                PedApi.PEDGetPwd_Api(wkIndex, this.pinLimit, pan, pinAlgMode, keyBoard, new PedApi.OnPedKeyListener() {

                    @Override
                    public void onSuccess(String str) {
                        // The PIN block arrives as a hex string and is stored as raw bytes.
                        PinTools.PIN_DATA = CommonConvert.hexStringToByte(str);
                        PinTools.PIN_STATUS = 1;
                        excuMyFinish();
                    }

                    @Override
                    public void onError(int error) {
                        PinTools.ERROR = error;
                        PinTools.PIN_STATUS = 2;
                        // Of the five online branches, only algorithm types 0 and 3 also set
                        // excuflag on an error.
                        excuflag = true;
                        // Error 10 leaves the window open with status 2 published; any other error
                        // code closes it.
                        if (error == 10) {
                        } else {
                            excuMyFinish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        PinTools.PIN_STATUS = 3;
                        excuMyFinish();
                    }

                    @Override
                    public void onKeyClick(int keyLen) {
                        PinTools.KEYLEN = keyLen;
                        PinTools.PIN_STATUS = 4;
                    }
                });
            } else if (PinTools.getAlgorithmType() == 1) {
                PedApi.PEDGetPwdDukpt_Api(wkIndex, this.pinLimit, pan, pinAlgMode, keyBoard, new PedApi.OnPedKeyListener() {

                    @Override
                    public void onSuccess(String str) {
                        PinTools.PIN_DATA = CommonConvert.hexStringToByte(str);
                        PinTools.PIN_STATUS = 1;
                        excuMyFinish();
                    }

                    @Override
                    public void onError(int error) {
                        PinTools.ERROR = error;
                        PinTools.PIN_STATUS = 2;
                        if (error == 10) {

                        } else {
                            excuMyFinish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        PinTools.PIN_STATUS = 3;
                        excuMyFinish();
                    }

                    @Override
                    public void onKeyClick(int keyLen) {
                        PinTools.KEYLEN = keyLen;
                        PinTools.PIN_STATUS = 4;
                    }
                });
            } else if (PinTools.getAlgorithmType() == 2) {
                PedApi.PEDGetAesPwd_Api(wkIndex, this.pinLimit, pan, pinAlgMode, keyBoard, new PedApi.OnPedKeyListener() {

                    @Override
                    public void onSuccess(String str) {
                        PinTools.PIN_DATA = CommonConvert.hexStringToByte(str);
                        PinTools.PIN_STATUS = 1;
                        excuMyFinish();
                    }

                    @Override
                    public void onError(int error) {
                        PinTools.ERROR = error;
                        PinTools.PIN_STATUS = 2;
                        if (error == 10) {

                        } else {
                            excuMyFinish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        PinTools.PIN_STATUS = 3;
                        excuMyFinish();
                    }

                    @Override
                    public void onKeyClick(int keyLen) {
                        PinTools.KEYLEN = keyLen;
                        PinTools.PIN_STATUS = 4;
                    }
                });
            } else if (PinTools.getAlgorithmType() == 3) {
                // Same flow as type 0, but the static IV is also passed to the PIN device call.
                PedApi.PEDGetPwdIV_Api(wkIndex, PinActivity.IV, this.pinLimit, pan, pinAlgMode, keyBoard, new PedApi.OnPedKeyListener() {

                    @Override
                    public void onSuccess(String str) {
                        PinTools.PIN_DATA = CommonConvert.hexStringToByte(str);
                        PinTools.PIN_STATUS = 1;
                        excuMyFinish();
                    }

                    @Override
                    public void onError(int error) {
                        PinTools.ERROR = error;
                        PinTools.PIN_STATUS = 2;
                        excuflag = true;
                        if (error == 10) {

                        } else {
                            excuMyFinish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        PinTools.PIN_STATUS = 3;
                        excuMyFinish();
                    }

                    @Override
                    public void onKeyClick(int keyLen) {
                        PinTools.KEYLEN = keyLen;
                        PinTools.PIN_STATUS = 4;
                    }
                });
            } else if (PinTools.getAlgorithmType() == 4) {
                // Uses pinGenerationMode instead of the local pinAlgMode. Both hold the bundle's
                // "pinAlgMode" value, but the static one stays readable after onCreate.
                PedApi.pedGetAesINPinBlockEx_(wkIndex, this.pinLimit, pan, pinGenerationMode, keyBoard, new PedApi.OnPedKeyListener() {

                    @Override
                    public void onSuccess(String pinInHex) {
                        PinTools.PIN_DATA = CommonConvert.hexStringToByte(pinInHex);
                        PinTools.PIN_STATUS = 1;
                        excuMyFinish();
                    }

                    @Override
                    public void onError(int error) {
                        PinTools.ERROR = error;
                        PinTools.PIN_STATUS = 2;
                        if (error == 10) {

                        } else {
                            excuMyFinish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        PinTools.PIN_STATUS = 3;
                        excuMyFinish();
                    }

                    @Override
                    public void onKeyClick(int keyLen) {
                        PinTools.KEYLEN = keyLen;
                        PinTools.PIN_STATUS = 4;
                    }
                });
            }

        }
    }

    @Override
    public void getSubmitPin() {
        submitPin();
    }

    /**
     * Has no effect until onCreate has assigned keyBoard, and again once onDestroy has cleared it.
     */
    public static void submitPin() {
        if (keyBoard != null) {
            PedApi.PedSubmit(keyBoard);
        }
    }

    @Override
    protected void onDestroy() {
        if (keyBoard != null) {
            keyBoard.setIsIn(true);
        }
        // The reference is cleared only when the keyboard belongs to this activity, so a newer
        // PinActivity that has already replaced the static field keeps its own keyboard.
        if (keyBoard != null && keyBoard.getContext() == this) {
            keyBoard = null;
        }
        super.onDestroy();
    }
}
