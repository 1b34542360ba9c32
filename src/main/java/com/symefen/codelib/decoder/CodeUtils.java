package com.symefen.codelib.decoder;

import android.content.Context;

import com.symefen.codelib.utils.Logger;

/**
 * Set-up entry of the decoder library: licence file location, debug output, activation state and
 * the code formats (FormatStore ids 0 to 51) the decoder looks for.
 */
public class CodeUtils {
    private final Context context;

    public CodeUtils(Context context) {
        this.context = context;
    }

    /**
     * dir must end with a separator; the licence file is dir + name.
     */
    public static void setLicPathName(String dir, String name) {
        Logger.setLicensePath(dir, name);
    }

    public static void enableDebug(boolean enable) {
        Logger.setDebug(enable);
    }

    public boolean isBarcodeActivated() {
        return Decoder2.getInstance(context).checkActiveState();
    }

    public boolean enableAllFormats(boolean enable) {
        return FormatStore.getInstance(context).setAllCodes(enable);
    }

    public boolean enableCodeFormat(int id) {
        return FormatStore.getInstance(context).enableCode(id);
    }
}
