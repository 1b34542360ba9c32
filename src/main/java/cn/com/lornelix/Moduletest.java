package cn.com.lornelix;

import android.content.Context;

/**
 * Handed out by PosManager; nothing in this project calls its device functions yet.
 */
public class Moduletest {

    protected Moduletest(Context context) {
    }
}
