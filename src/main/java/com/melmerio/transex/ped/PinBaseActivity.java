/*
 * Base for the PIN entry screens: it starts PIN capture, reports the outcome through static fields
 * of PinTools, and handles leaving the screen. getPwd either installs a listener on the supplied
 * keyboard that collects clear digits (offline) or hands the keyboard to a PedApi call chosen by
 * PinTools.getAlgorithmType() (online). Every path writes PIN_STATUS: 1 for PIN ready, 2 for
 * error, 3 for cancelled and 4 for a key press. Final results close the screen through
 * excuMyFinish, whose flag tells onStop that a result is already set. Subclasses supply the
 * layout, the keyboard and getSubmitPin, and can use the digit layout and pixel helpers.
 */
package com.melmerio.transex.ped;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.melmerio.page.widget.body.custom.IKeyBoard;
import com.melmerio.page.widget.body.custom.OnKeyBoardClickListener;
import com.melmerio.trans.api.PedApi;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Random;

public abstract class PinBaseActivity extends Activity {
    /**
     * Copied from PinActivity.pinBlock each time getPwd runs.
     */
    byte[] pinBlock;
    /**
     * Generation mode from the last getPwd call; the same value is passed on to whichever PedApi
     * call is chosen.
     */
    int pinGenerationMode;
    /**
     * Set by excuMyFinish once a result has been written; onStop reads it to tell an orderly close
     * from the screen being left some other way.
     */
    boolean excuflag = false;

    /**
     * Starts PIN capture. pinLimit lists the accepted PIN lengths, and ByteUtils.getMax of it
     * becomes the keyboard's maximum length before any digits arrive. Only the offline path
     * collects digits in clear. Online calls pass wkIndex, cardNo and pinGenerationMode to PedApi,
     * which returns a hex PIN block.
     */
    public void getPwd(final boolean isOnline, final byte[] pinLimit, IKeyBoard keyBoard, final int wkIndex, String cardNo, final int pinGenerationMode) {
        keyBoard.setKeyLen(ByteUtils.getMax(pinLimit));
        this.pinGenerationMode = pinGenerationMode;
        // Both values come from static fields of PinActivity, so those must be filled before this
        // call; IV is used only by algorithm type 3.
        pinBlock = PinActivity.pinBlock;
        IV = PinActivity.IV;
        if (!isOnline) {
            keyBoard.setOnKeyBoardListener(new OnKeyBoardClickListener() {
                @Override
                public void onKeyBoardClick(View view, String key) {

                }

                @Override
                public void onKeyClick(int keyLen) {
                    // KEYLEN tracks the digit count so onEnter can check it; status 4 marks a key
                    // press without closing the screen.
                    PinTools.KEYLEN = keyLen;
                    PinTools.PIN_STATUS = 4;
                }

                @Override
                public void onEnter(String keyvalue) {
                    Log.writeLog("keyValue length: " + (keyvalue == null ? 0 : keyvalue.length()));
                    boolean eqflag = false;
                    // The PIN is accepted only when the current digit count equals one of the
                    // allowed lengths. For example, with limits {0,4,5,6}, 3 digits fail and 4
                    // digits succeed.
                    for (int j = 0; j < pinLimit.length; j++) {
                        if (PinTools.KEYLEN == pinLimit[j]) {
                            eqflag = true;
                            break;
                        }
                    }
                    if (!eqflag) {
                        // A wrong length resets KEYLEN and returns without changing the status,
                        // leaving the pad open for more input.
                        PinTools.KEYLEN = 0;

                        return;
                    }
                    // The clear digits are stored as the string's bytes in the platform default
                    // charset; no PIN block is built on this path.
                    byte[] pin = keyvalue.getBytes();
                    PinTools.PIN_DATA = pin;
                    PinTools.PIN_STATUS = 1;
                    excuMyFinish();


                }

                @Override
                public void onCancel() {
                    PinTools.PIN_STATUS = 3;
                    excuMyFinish();

                }
            });
        } else {
            // The algorithm type picks the PedApi call, and types 0 to 4 each have one. Any other
            // value starts nothing, and this method registers no listener for it.
            if (PinTools.getAlgorithmType() == 0) {
                PedApi.PEDGetPwd_Api(wkIndex, pinLimit, cardNo, pinGenerationMode, keyBoard,
                        new PedApi.OnPedKeyListener() {
                            @Override
                            public void onSuccess(String pinblock) {
                                // The block arrives as a hex string and is decoded to raw bytes
                                // before being published as PIN_DATA.
                                byte[] pinData = CommonConvert.hexStringToByte(pinblock);
                                PinTools.PIN_DATA = pinData;
                                PinTools.PIN_STATUS = 1;
                                excuMyFinish();

                            }

                            @Override
                            public void onError(int errorCode) {
                                // The code is published in PinTools.ERROR together with status 2.
                                PinTools.ERROR = errorCode;
                                PinTools.PIN_STATUS = 2;
                                // error 10 leaves the PIN pad open
                                if(errorCode!=10) {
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
                // Same handling as type 0; only the PedApi entry point differs.
                PedApi.PEDGetPwdDukpt_Api(wkIndex, pinLimit, cardNo, pinGenerationMode, keyBoard,
                        new PedApi.OnPedKeyListener() {
                            @Override
                            public void onSuccess(String pinblock) {
                                byte[] pinData = CommonConvert.hexStringToByte(pinblock);
                                PinTools.PIN_DATA = pinData;
                                PinTools.PIN_STATUS = 1;
                                excuMyFinish();

                            }

                            @Override
                            public void onError(int errorCode) {
                                PinTools.ERROR = errorCode;
                                PinTools.PIN_STATUS = 2;
                                if(errorCode!=10) {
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
                PedApi.PEDGetAesPwd_Api(wkIndex, pinLimit, cardNo, pinGenerationMode, keyBoard,
                        new PedApi.OnPedKeyListener() {
                            @Override
                            public void onSuccess(String pinblock) {
                                byte[] pinData = CommonConvert.hexStringToByte(pinblock);
                                PinTools.PIN_DATA = pinData;
                                PinTools.PIN_STATUS = 1;
                                excuMyFinish();

                            }

                            @Override
                            public void onError(int errorCode) {
                                PinTools.ERROR = errorCode;
                                PinTools.PIN_STATUS = 2;
                                if(errorCode!=10) {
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
                // Only this variant takes the IV copied from PinActivity at the start of getPwd.
                PedApi.PEDGetPwdIV_Api(wkIndex, IV, pinLimit, cardNo, pinGenerationMode, keyBoard,
                        new PedApi.OnPedKeyListener() {
                            @Override
                            public void onSuccess(String pinblock) {
                                byte[] pinData = CommonConvert.hexStringToByte(pinblock);
                                PinTools.PIN_DATA = pinData;
                                PinTools.PIN_STATUS = 1;
                                excuMyFinish();

                            }

                            @Override
                            public void onError(int errorCode) {
                                PinTools.ERROR = errorCode;
                                PinTools.PIN_STATUS = 2;
                                if(errorCode!=10) {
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
                // Same handling as the other online types, through a different PedApi entry point.
                PedApi.pedGetAesINPinBlockEx_(wkIndex, pinLimit, cardNo, pinGenerationMode, keyBoard,
                        new PedApi.OnPedKeyListener() {
                            @Override
                            public void onSuccess(String pinblock) {
                                byte[] pinData = CommonConvert.hexStringToByte(pinblock);
                                PinTools.PIN_DATA = pinData;
                                PinTools.PIN_STATUS = 1;
                                excuMyFinish();

                            }

                            @Override
                            public void onError(int errorCode) {
                                PinTools.ERROR = errorCode;
                                PinTools.PIN_STATUS = 2;
                                if(errorCode!=10) {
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

    /**
     * Returns the digits 0 to 9 in the order they are placed on the keypad. With
     * PinTools.pinStyleFixed it is 1 to 9 followed by 0. Otherwise it is a SecureRandom
     * permutation built by rejection: each slot keeps drawing until it gets a digit not yet
     * placed.
     */
    protected int[] getRandomNum() {
        Random mRandom = new SecureRandom();
        int mRandomSize = 10;
        int mRandomNumArray[] = new int[mRandomSize];
        boolean numZero = true;
        boolean onlyArray = false;
        if (PinTools.pinStyleFixed) {
            // Fixed layout: slots 0 to 8 hold 1 to 9, and slot 9 holds 0.
            for (int i = 0; i < mRandomSize - 1; i++) {
                mRandomNumArray[i] = i + 1;

            }
            mRandomNumArray[9] = 0;
            return mRandomNumArray;
        }
        int value;
        // Trace: slot 0 draws 7, no entry equals 7, so slot 0 becomes 7. Slot 1 then draws 7
        // again, matches slot 0 and redraws.
        for (int i = 0; i < mRandomSize; i++) {
            boolean b = true;
            while (b) {
                value = mRandom.nextInt(10);
                // the first 0 drawn keeps the slot at its default 0
                for (int key : mRandomNumArray) {
                    if (value == 0 && numZero) {
                        b = false;
                        numZero = false;
                    } else if (value == key) {
                        onlyArray = false;
                        break;
                    } else {
                        // onlyArray ends true only when the loop finishes without a match, because
                        // a match sets it false and breaks out.
                        onlyArray = true;
                        continue;
                    }
                }


                if (onlyArray) {
                    mRandomNumArray[i] = value;
                    b = false;
                }


            }
        }


        return mRandomNumArray;
    }

    /**
     * Reads the status bar height through reflection on the platform's internal dimension resource
     * class; any failure is printed and the method returns 0.
     */
    protected static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to nearest. For example, 10 dip at density
     * 2.75 gives 27.5 + 0.5 = 28 pixels.
     */
    protected int DipToPixels(Context context, int dippixels) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dippixels * scale + 0.5f);
    }

    /**
     * Inverse of DipToPixels without rounding; for example, 28 px at density 2.75 gives about
     * 10.18 dip.
     */
    protected float PixelsToDip(Context context, int px) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return px / (dm.density);

    }

    /**
     * Every path that has already written a final PIN_STATUS closes through here, so the flag is
     * set before finish and onStop will not overwrite the status.
     */
    public void excuMyFinish() {
        excuflag = true;
        finish();
    }

    @Override
    public void finish() {
        // Disables the closing animation for every finish, including those from excuMyFinish and
        // onStop.
        overridePendingTransition(0, 0);
        super.finish();
    }

    /**
     * Back counts as a cancel: it sets status 3, closes the screen, then wakes one thread waiting
     * on PinTools.lockObj.
     */
    @Override
    public void onBackPressed() {
        Log.writeLog("===onBackPressed===");
        PinTools.PIN_STATUS = 3;
        excuMyFinish();
        // notify must be called while holding the lock's monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (PinTools.lockObj) {
            try {
                PinTools.lockObj.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // When no result has been written yet, being stopped is reported as a cancel and the
        // screen closes. finish is called directly, so excuflag stays false.
        if (!excuflag) {
            Log.writeApiLog("pin onStop");
            PinTools.PIN_STATUS = 3;
            this.finish();
        }
        super.onStop();
    }

    /**
     * Rejects null or empty text, and any value starting with '#' whose length is not 7 or 9 ('#'
     * plus six or eight characters). Text without a leading '#' is accepted unchecked, and the
     * characters after '#' are never checked.
     */
    protected boolean isLegalColor(String Color) {
        if (Color != null && !Color.isEmpty()) {
            if (Color.charAt(0) == '#') {

                if (Color.length() != 7 && Color.length() != 9) {
                    return false;
                }
            }


        } else {
            return false;
        }

        return true;
    }

    /**
     * Called to submit the entered PIN; each subclass decides how.
     */
    public abstract void getSubmitPin();

    /**
     * Defaults to eight zero bytes and is replaced by PinActivity.IV when getPwd runs.
     */
    public byte[] IV = new byte[8];

}
