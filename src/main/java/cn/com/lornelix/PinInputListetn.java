package cn.com.lornelix;

/**
 * Results of {@link Pinpad#startPinInput}.
 */
public interface PinInputListetn {

    /** count digits entered so far, out of max. */
    void onInput(int count, int max);

    /** The PIN block; empty is true when no digit was entered. */
    void onConfirm(byte[] pinBlock, boolean empty);

    void onError(int code);

    void onCancel();
}
