package com.melmerio.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging over android.util.Log. writeLog goes to the system log only; the API log (writeApiLog
 * and WriteApiLog) goes to the system log and to one file a day, LOG_PATH/ApiLog_yyyyMMdd.txt.
 * delApiBeforeLog removes the API log files of earlier days. Needs no Context.
 */
public final class Log {

    /** Folder of the log files. */
    public static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/log";

    private static final String API_LOG_PREFIX = "ApiLog_";

    private static String TAG = "melmerio";

    private Log() {
    }

    /** Sets the tag of writeLog and writeApiLog. */
    public static void setTAG(String tag) {
        TAG = tag;
    }

    public static void writeLog(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void writeLog(Throwable t) {
        android.util.Log.e(TAG, String.valueOf(t), t);
    }

    public static void writeApiLog(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
        writeFile(TAG, msg);
    }

    public static void writeApiLog(Throwable t) {
        android.util.Log.e(TAG, String.valueOf(t), t);
        writeFile(TAG, android.util.Log.getStackTraceString(t));
    }

    /** Removes the API log files of the days before today. */
    public static void delApiBeforeLog() {
        File[] files = new File(LOG_PATH).listFiles();
        if (files == null) {
            return;
        }
        String today = apiLogName();
        for (File f : files) {
            String name = f.getName();
            if (f.isFile() && name.startsWith(API_LOG_PREFIX) && !name.equals(today)) {
                f.delete();
            }
        }
    }

    private static String apiLogName() {
        return API_LOG_PREFIX + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
    }

    private static synchronized void writeFile(String tag, String msg) {
        File dir = new File(LOG_PATH);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        try (FileWriter w = new FileWriter(new File(dir, apiLogName()), true)) {
            w.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            android.util.Log.w(TAG, "API log file not written: " + e);
        }
    }

    /** API log with the caller's tag. */
    public static final class WriteApiLog {

        private WriteApiLog() {
        }

        public static void d(String tag, String msg) {
            android.util.Log.d(tag, String.valueOf(msg));
            writeFile(tag, msg);
        }

        public static void i(String tag, String msg) {
            android.util.Log.i(tag, String.valueOf(msg));
            writeFile(tag, msg);
        }

        public static void e(String tag, String msg) {
            android.util.Log.e(tag, String.valueOf(msg));
            writeFile(tag, msg);
        }
    }
}
