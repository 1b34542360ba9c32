package cn.com.lornelix;

/**
 * The terminal's buzzer. Thin wrapper over PosManager; results come from the device unchanged
 * (1 is success). Times are in milliseconds.
 */
public class Buzzer {

    private PosManager mPosManager = PosManager.create();

    protected Buzzer() {
    }

    public int open() {
        return mPosManager.buzzerOpen();
    }

    public int close() {
        return mPosManager.buzzerClose();
    }

    /** Sounds onTime, stays silent offTime, and repeats until stopBeep; offTime 0 sounds once. */
    public int startBeep(int onTime, int offTime) {
        return mPosManager.buzzerStartBeep(onTime, offTime);
    }

    public int stopBeep() {
        return mPosManager.buzzerStopBeep();
    }
}
