package cn.com.lornelix;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * PIN entry dialog. On creation it starts PIN input on the pinpad and shows itself; the pinpad's
 * key events (byte 1 = key code) show one '*' per digit and are reported to the listener until
 * confirm or cancel ends the input. isNoError is false and ret holds the device code when the
 * input could not start.
 */
public class PasswordView extends Dialog {

    private static final int KEY_CONFIRM = 17;
    private static final int KEY_CANCEL = 18;
    private static final int KEY_DELETE = 19;
    /** initError type: the pinpad did not start PIN input. */
    private static final int ERROR_START_INPUT = 1;

    public interface OnPasswordInputFinish {
        /** count digits entered so far. */
        void keys(int count);

        void confirm();

        /** A digit was cleared; count digits are left. */
        void cancel(int count);

        /** The user left with the cancel key. */
        void exit();

        void timeout();

        void endInputFail();

        void initError(int type, int code);

        void interceptEvent();

        void loseFouce();

        void seError();
    }

    public boolean isNoError = true;
    public int ret = PosManager.API_SUCCESS;

    private final PosManager mPosManager = PosManager.create();
    private final Pinpad mPinpad = mPosManager.pinpad();
    private final Pinpad.PinpadKeyCallback mOldKeyCallback = mPinpad.keyCallback;
    private final OnPasswordInputFinish mListener;
    private final int mMaxPinLen;
    private final TextView mPinText;
    private int mCount;
    private boolean mEnded;

    public PasswordView(Context context, int maxPinLen, OnPasswordInputFinish listener, String title) {
        super(context);
        mListener = listener;
        mMaxPinLen = maxPinLen;
        setTitle(title);
        setCancelable(false);
        mPinText = new TextView(context);
        mPinText.setGravity(Gravity.CENTER);
        mPinText.setTextSize(32);
        setContentView(mPinText);

        ret = mPosManager.pinpadStartInput(0, new byte[16]);
        if (ret != PosManager.API_SUCCESS) {
            isNoError = false;
            mEnded = true;
            listener.initError(ERROR_START_INPUT, ret);
            return;
        }
        mPinpad.setPinpadKeyCallback(this::onKeydown);
        mPosManager.pinpadTimeoutCallback = new PosManager.PinpadTimeoutCallback() {
            @Override
            public void spaceTimeout() {
                if (end()) {
                    mListener.timeout();
                }
            }

            @Override
            public void allTimeout() {
                if (end()) {
                    mListener.timeout();
                }
            }
        };
        show();
    }

    private void onKeydown(byte[] key) {
        if (key.length < 2) {
            return;
        }
        int code = key[1];
        if (code == KEY_CONFIRM) {
            if (end()) {
                mListener.confirm();
            }
        } else if (code == KEY_CANCEL) {
            if (end()) {
                mListener.exit();
            }
        } else if (code == KEY_DELETE) {
            if (mCount > 0) {
                mCount--;
            }
            showCount();
            mListener.cancel(mCount);
        } else if (code >= '0' && code <= '9' && (mMaxPinLen == 0 || mCount < mMaxPinLen)) {
            mCount++;
            showCount();
            mListener.keys(mCount);
        }
    }

    private void showCount() {
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < mCount; i++) {
            stars.append('*');
        }
        mPinText.setText(stars);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus && end()) {
            mListener.loseFouce();
        }
    }

    @Override
    public void cancel() {
        end();
        super.cancel();
    }

    /**
     * Ends the input on the pinpad, gives the key events back and closes the dialog. Only the
     * first call does this and returns true.
     */
    private boolean end() {
        if (mEnded) {
            return false;
        }
        mEnded = true;
        mPinpad.setPinpadKeyCallback(mOldKeyCallback);
        mPosManager.pinpadTimeoutCallback = null;
        if (mPosManager.pinpadEndInput() != PosManager.API_SUCCESS) {
            mListener.endInputFail();
        }
        dismiss();
        return true;
    }
}
