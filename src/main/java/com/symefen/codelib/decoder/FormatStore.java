package com.symefen.codelib.decoder;

import android.content.Context;
import android.content.SharedPreferences;

import com.symefen.codelib.utils.Logger;

/**
 * Holds one flag byte per code id from 0 to 51. They are saved as a slash-separated list of
 * enabled ids under "codeformat" in the "database" preferences.
 */
public class FormatStore {
    /**
     * Enables ids 0 to 19 when nothing has been saved yet.
     */
    public static final String FORMAT_DEFAULT_VALUE = "0/1/2/3/4/5/6/7/8/9/10/11/12/13/14/15/16/17/18/19";
    private static FormatStore instance = null;
    private static Context appContext;
    private byte[] format;

    FormatStore(Context ctx) {
        storeContext(ctx);
        loadFormat(ctx);
    }

    /**
     * Not synchronized. The context from the first call is kept and later arguments are ignored.
     */
    public static FormatStore getInstance(Context context) {
        if (instance == null)
            instance = new FormatStore(context);
        return instance;
    }

    /**
     * Writes each id whose flag is 1, followed by "/". Flags at 0 and 2 give "0/2/", and
     * parseFormat skips the trailing empty piece.
     */
    private String toFormatString(byte[] f) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < f.length; i++) {
            if (f[i] == 1) {
                sb.append(i);
                sb.append("/");
            }
        }
        return sb.toString();
    }

    /**
     * store context info
     *
     * @param ctx context info
     */
    private void storeContext(Context ctx) {
        appContext = ctx;
    }

    /**
     * Parse the save format data to byte array
     *
     * @param f save format data
     * @return format byte array
     */
    private byte[] parseFormat(String f) {
        // An empty string gives one empty piece, which is skipped, so every code ends up disabled.
        String[] formatArray = f.split("/");
        byte[] formatb = new byte[52];
        if (formatArray != null) {
            for (int i = 0; i < formatArray.length; i++) {
                if (formatArray[i].equals(""))
                    continue;
                // Ids of 52 and above are dropped. A non-numeric piece throws
                // NumberFormatException.
                int index = Integer.valueOf(formatArray[i]);
                if (index < formatb.length)
                    formatb[index] = 1;
            }
        }
        return formatb;
    }

    /**
     * init format info
     *
     * @param ctx context info
     */
    private void loadFormat(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("database", ctx.MODE_MULTI_PROCESS);
            String f = sp.getString("codeformat", FORMAT_DEFAULT_VALUE);
            // If parsing throws, the exception is caught and format keeps its previous value.
            this.format = parseFormat(f);
            Logger.debug("init format to " + f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * save format info
     *
     * @param ctx context info
     */
    private void saveFormat(Context ctx) {
        try {
            String f = toFormatString(this.format);
            Logger.debug("update format to " + f);
            SharedPreferences sp = ctx.getSharedPreferences("database", ctx.MODE_MULTI_PROCESS);
            SharedPreferences.Editor e = sp.edit();
            e.putString("codeformat", f);
            // commit writes synchronously, so every change blocks until it is stored.
            e.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set decoder format info
     *
     * @param f decoder format info
     */
    public void setFormat(String f) {
        // A parse error propagates to the caller before anything is saved.
        this.format = parseFormat(f);
        saveFormat(appContext);
    }

    /***
     * enable a code by field id
     *
     * @param id code field id:0~51
     * @return true or false
     */
    public boolean enableCode(int id) {
        // Each change is saved at once through the context stored when the store was created.
        if (id < 52) {
            format[id] = 1;
            saveFormat(appContext);
            return true;
        } else {
            Logger.debug("Out of limit");
            return false;
        }
    }

    /***
     * disable a code by field id
     *
     * @param id code field id:0~51
     * @return true or false
     */
    public boolean disableCode(int id) {
        if (id < 52) {
            format[id] = 0;
            saveFormat(appContext);
            return true;
        } else {
            Logger.info("Out of limit");
            return false;
        }
    }

    /***
     * enable all codes
     *
     * @return true or false
     */
    public boolean enableAll() {
        try {
            for (int i = 0; i < 52; i++)
                format[i] = 1;
            saveFormat(appContext);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     * set all codes enable/disable status by flag
     *
     * @param flag enable or disable
     * @return true or false
     */
    public boolean setAllCodes(boolean flag) {
        try {
            for (int i = 0; i < 52; i++)
                format[i] = (byte) (flag ? 1 : 0);
            saveFormat(appContext);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     * get store byte array format
     *
     * @return byte array
     */
    public byte[] getFormat() {
        // Returns the live array. Decoder2 passes it to the native decoder on every decode, so
        // changes apply to the next decode.
        return this.format;
    }
}
