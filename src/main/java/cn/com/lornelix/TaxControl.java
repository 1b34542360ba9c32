package cn.com.lornelix;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Tax control module. Thin wrapper over PosManager: 1 is success for open and close, and the
 * exchange returns the device result unchanged. Null buffers return -101.
 */
public class TaxControl {

    private static final String TAG = "TaxControl";

    private PosManager mPosManager = PosManager.create();

    protected TaxControl(Context context) {
    }

    public int TaxControlOpendev() {
        return mPosManager.taxControlOpen();
    }

    public int TaxControlClosedev() {
        return mPosManager.taxControlClose();
    }

    /**
     * Sends the whole of send and receives the answer into recv.
     */
    public int TaxControlSenddev(byte[] send, byte[] recv) {
        if (send == null || recv == null) {
            return -101;
        }
        return mPosManager.taxControlSend(send, recv, send.length);
    }

    /**
     * Same exchange, waiting at most timeoutMs for the answer. The device call has no timeout of
     * its own, so it runs on a worker thread; when the time is up RECEIVE_HEAD_TIMEOUT is
     * returned (the call itself goes on and may still write into recv).
     */
    public int TaxControlSenddevWithTimeOut(byte[] send, byte[] recv, int timeoutMs) {
        if (send == null || recv == null) {
            return -101;
        }
        FutureTask<Integer> task = new FutureTask<>(() -> TaxControlSenddev(send, recv));
        new Thread(task, TAG).start();
        try {
            return task.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            return PosManager.RECEIVE_HEAD_TIMEOUT;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return PosManager.RECEIVE_HEAD_TIMEOUT;
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
