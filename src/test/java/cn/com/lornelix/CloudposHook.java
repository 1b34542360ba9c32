package cn.com.lornelix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Test side of the "cloudpos" stand-in (stubs/native/cloudpos.c), which looks this class up by name
 * when it loads. Before a native of PosManager or JFun answers, the library calls invoke(); the
 * natives below are served by the library.
 */
public final class CloudposHook {

    static {
        System.loadLibrary("cloudpos");
    }

    /**
     * Scripted answers by native method name. The function gets the call's arguments (primitives
     * boxed; arrays and Integer/Byte out-parameters by reference, so it can fill them) and returns
     * the result (a Number or Boolean for primitive results), or null to keep the default.
     */
    public static final Map<String, Function<Object[], Object>> ANSWERS = new ConcurrentHashMap<>();

    static Object invoke(Object thiz, String name, Object[] args) {
        Function<Object[], Object> answer = ANSWERS.get(name);
        return answer == null ? null : answer.apply(args);
    }

    /** An answer for a text getter: writes text into the first argument and returns its length. */
    public static Function<Object[], Object> text(String text) {
        return args -> {
            byte[] b = text.getBytes();
            System.arraycopy(b, 0, args[0], 0, b.length);
            return b.length;
        };
    }

    /** Sends an event the way the terminal does, through PosManager.postEventFromNative. */
    public static native void fireEvent(int what, int arg1, int arg2, Object obj);

    /** Writes an Integer out-parameter in place. */
    public static native void setBoxedInt(Integer box, int value);

    /** Writes a Byte out-parameter in place. */
    public static native void setBoxedByte(Byte box, byte value);
}
