package cn.com.lornelix;

/**
 * Status LEDs: 1 red, 2 blue, 3 green, 4 yellow. Thin wrapper over PosManager; an LED must be
 * opened before it is switched. Results come from the device unchanged (1 is success).
 */
public class Led {

    private PosManager mPosManager = PosManager.create();

    protected Led() {
    }

    public int open(int id) {
        return mPosManager.ledOpen(id);
    }

    public int close(int id) {
        return mPosManager.ledClose(id);
    }

    public int on(int id) {
        return mPosManager.ledOn(id);
    }

    public int off(int id) {
        return mPosManager.ledOff(id);
    }

    /**
     * True only when the device reports the LED lit (1); off and errors give false.
     */
    public boolean getStatus(int id) {
        return mPosManager.ledGetStatus(id) == PosManager.API_SUCCESS;
    }
}
