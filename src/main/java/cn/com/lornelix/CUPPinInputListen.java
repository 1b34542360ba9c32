package cn.com.lornelix;

/**
 * Results of {@link Pinpad#calcPinBlock}.
 */
public interface CUPPinInputListen {

    /** count digits entered so far. */
    void keys(int count);

    /** ret is the device result of the PIN block calculation (1 = success). */
    void confirm(int ret, byte[] block);

    /** A digit was cleared; count digits are left. */
    void cancel(int count);

    void exit();
}
