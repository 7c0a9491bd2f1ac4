/*
 * Logging helpers that wrap android.util.Log behind the DEBUG_STATE switch and an optional tag
 * filter, log where an exception arose, and append timestamped lines to a file on external
 * storage. Each level method returns without logging when DEBUG_STATE is false, or when CHECK_TAG
 * is non-empty and does not contain the tag. writerFile keeps its folder and file in static fields
 * that are created on first use and reused after that.
 */
package com.obrito.sipapp.ui.sip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 封装Log
 */
public class LogUtils {
    public static boolean DEBUG_STATE = true;
    private static String logContentFilter = "LogUtils";

    public static final int LOG_LEVEL = 5;

    public static final String SHIELD_TAG = "";
    public static final String CHECK_TAG = ""; //查看的TAG

    public static void i(String tag, String msg) {
        if (DEBUG_STATE) {
            // The filter is a substring test. For example, with CHECK_TAG "SipCall,Main", the tag
            // "Main" passes but "Home" is dropped. An empty CHECK_TAG turns the filter off.
            if (!TextUtils.isEmpty(CHECK_TAG) && !CHECK_TAG.contains(tag)) {
                return;
            }

            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_STATE) {
            if (!TextUtils.isEmpty(CHECK_TAG) && !CHECK_TAG.contains(tag)) {
                return;
            }

            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_STATE) {
            if (!TextUtils.isEmpty(CHECK_TAG) && !CHECK_TAG.contains(tag)) {
                return;
            }

            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_STATE) {
            if (!TextUtils.isEmpty(CHECK_TAG) && !CHECK_TAG.contains(tag)) {
                return;
            }

            Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG_STATE) {
            if (!TextUtils.isEmpty(CHECK_TAG) && !CHECK_TAG.contains(tag)) {
                return;
            }

            Log.v(tag, msg);
        }
    }

    //只是获取 异常发生的 类名和方法行号
    public static void logWithMethod(Exception e) {
        String tag = "error";
        StackTraceElement[] traceElements = e.getStackTrace();
        // Guards against exceptions that have no recorded stack trace; the failure is logged under
        // the tag "error" instead.
        if (traceElements == null || traceElements.length == 0) {
            i(tag, "log: get trace info failed");
            return;
        }

        // Index 0 is the innermost frame, which is where the exception was created.
        String className = traceElements[0].getClassName();
        String methodName = traceElements[0].getMethodName();
        int lineNumber = traceElements[0].getLineNumber();

        String simpleClassName = getSimpleClassName(className);
        // Logs at info level under the short class name, prefixed by logContentFilter, for example
        // "LogUtils: onCreate:42". The output goes through i(), so DEBUG_STATE and CHECK_TAG still
        // apply.
        i(simpleClassName, logContentFilter + ": " + methodName + ":" + lineNumber);
    }

    //只是获取 异常发生的 类名和方法行号,附加自定义的message
    public static void logWithMethod(Exception e, String msg) {
        String tag = "error";
        StackTraceElement[] traceElements = e.getStackTrace();
        if (traceElements == null || traceElements.length == 0) {
            i(tag, "log: get trace info failed");
            return;
        }

        String className = traceElements[0].getClassName();
        String methodName = traceElements[0].getMethodName();
        int lineNumber = traceElements[0].getLineNumber();

        String simpleClassName = getSimpleClassName(className);
        i(simpleClassName, logContentFilter + ": " + methodName + ":" + lineNumber + ": " + msg);
    }

    public static String getSimpleClassName(String fullClassName) {
        // Keeps the last dot-separated token: com.obrito.sipapp.ui.sip.MainActivity gives
        // MainActivity. A name with no dots is returned whole.
        StringTokenizer st = new StringTokenizer(fullClassName, ".");
        String simpleName = "";

        while (st.hasMoreTokens()) {
            simpleName = st.nextToken();
        }

        return simpleName;
    }

    public static final String TAG = "LogUtils";
    private static LogUtils instance;
    private static File dir;
    private static File mFile;

    public static void init(Context mContext) {

    }

    // 将日志数据保存到SD卡中的文件中
    public static void writerFile(String content) {
        try {
            if (dir == null) {
                // Resolved only once; if the folder is deleted later, the exists check below
                // creates it again.
                dir = new File(Environment.getExternalStorageDirectory() + "/SIPlog/");  //文件夹
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (mFile == null) {
                mFile = new File(dir, "log.TXT");
            }
            // Mode "rw" creates the file if it is missing. Seeking to the current length makes
            // each call append rather than overwrite.
            RandomAccessFile raf = new RandomAccessFile(mFile, "rw");
            // 文件长度，字节数
            long fileLength = mFile.length();
            // 将写文件指针移到文件尾
            raf.seek(fileLength);
            //写前加取时间
            raf.write(getTime().getBytes());
            // The timestamp and the content are written with no separator between them, and each
            // entry ends with CRLF. getBytes uses the platform default charset.
            raf.write(content.getBytes());
            raf.write("\r\n".getBytes());
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is only logged and is never thrown to the caller.
            Log.e(TAG, "an error occured while writing file...", e);
        }
    }

    public static String getTime() {
        Date date = new Date();
        // A new formatter is made on each call, so a SimpleDateFormat, which is not thread-safe,
        // is never shared between callers.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat time_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //规范时间格式
        return time_format.format(date);
    }
}
