/*
 * Static logging helper that writes each message to Android logcat at error level and, when saving
 * is switched on, also appends it with a timestamp to a file in a configurable directory. All
 * settings are static fields shared by every caller, so each setter changes behaviour for all
 * later log calls. The file name is fixed once when the class loads unless a non-empty name is
 * passed to setSaveLog.
 */
package com.pelrerex.sdk.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SdkLog {

    private static String TAG = "PelrerexSdk";
    /**
     * Resolved once at class load; setLogDir replaces it only for later writes.
     */
    private static String LOG_DIR = Environment.getExternalStorageDirectory() + "/medica/PelrerexSDKLog";
    private static boolean logEnable = true;
    private static boolean saveLog = false;
    private static String logFileName = StringUtil.SIMPLE_DATE_FORMAT.format(new Date()) + ".log";

    public static void setLogEnable(boolean log) {
        logEnable = log;
    }

    public static void setLogTag(String tag) {
        TAG = tag;
    }

    public static void setSaveLog(boolean save) {
        setSaveLog(save, null);
    }

    public static void setSaveLog(boolean save, String fileName) {
        saveLog = save;
        // A null or empty name keeps the current file name, so setSaveLog(true) goes on writing to
        // the load-time file.
        if (!TextUtils.isEmpty(fileName))
            logFileName = fileName;
    }

    public static void setLogDir(String path){
        LOG_DIR=path;
    }

    public static void log(Object msg) {
        log(TAG, msg);
    }

    public static void log(String tag, Object msg) {
        if(!logEnable)return;
        // msg must not be null, since calling toString on null throws NullPointerException.
        String message = msg.toString();
        Log.e(tag, message);
        if(saveLog) {
            saveLog(logFileName, message);
        }
    }

    // Appends a timestamped line to the given file in LOG_DIR
    private static boolean saveLog(String fileName, String message) {
        if(!logEnable)return false;
        try {
            File dir = new File(LOG_DIR);
            if (!dir.exists()) {
                boolean mkOk = dir.mkdirs();
                if (!mkOk) {
                    return false;
                }
            }
            File file = new File(dir, fileName);
            // Opened in append mode, so repeated calls add lines to the file instead of
            // overwriting it.
            FileOutputStream fos = new FileOutputStream(file, true);
            String time = StringUtil.DATE_FORMAT.format(new Date());
            // A call with "started" writes "<time> | started" followed by CRLF, encoded with the
            // platform default charset.
            fos.write((time + " | " + message).getBytes());
            fos.write("\r\n".getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static String getCaller(){
        StringBuilder builder=new StringBuilder();
        // The first frame is getCaller itself, then its caller and so on upward; each frame
        // becomes one "Class.method:line" line.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                builder.append(elements[i].getClassName()+".");
                builder.append(elements[i].getMethodName()+":");
                builder.append(elements[i].getLineNumber()+"\n");
            }
        }
        return builder.toString();
    }
}
