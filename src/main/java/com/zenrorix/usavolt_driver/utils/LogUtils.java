/*
 * Writes each message to Logcat under one fixed tag and, after a successful init, also to rotating
 * text files on external storage. init builds a java.util.logging FileHandler with a one-line
 * formatter and attaches it to a private Logger. i, d, e and w each format a line with a level
 * letter, the caller's tag and Binder.getCallingPid(), then pass it to that logger. All output
 * requires Common.IS_RELEASE to be false. File output also requires isSaveLog and logger to be
 * set, so calls made before init reach Logcat only.
 */
package com.zenrorix.usavolt_driver.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Environment;
import android.util.Log;

import com.zenrorix.qq_common.common.Common;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogUtils {
    private static final String TAG = "QuickDriver";
    /**
     * Set to true only at the end of the FileHandler setup, so it stays false if init throws
     * before that point.
     */
    private static boolean isSaveLog; // 是否保存日志

    private static Logger logger;
    private static FileHandler fileHandler; // 文件记录方式
    /**
     * Each file is capped at 1,048,576 bytes and up to 10 files rotate, so the logs use at most
     * about 10 MiB on disk.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 1024 * 1024 * 1;
    private static final int LOG_FILE_MAX_COUNT = 10;
    // 文件名格式，%g 表示要序列化的ID号 如：QQDriver0.txt,QQDriver1.txt
    private static final String LOG_FILE_NAME = "QQDriver%g.txt";

    /**
     * The pattern ends in a colon and space so the message follows the timestamp directly. The
     * file formatter reuses it and the single Date below for every record.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ",
            Locale.getDefault());
    private static final Date date = new Date();

    /**
     * Creates the Quick folder with mkdir, so its parent must already exist, and opens the handler
     * in append mode. It then writes a start banner with the app's version code and name. An
     * IOException leaves file logging off. A NameNotFoundException only prints its stack trace,
     * and file logging is already on by then.
     */
    public static void init(Context context) {

        try {
            String homeFolder = Environment.getExternalStorageDirectory()
                    + File.separator + "Quick";
            File dir = new File(homeFolder);
            if (!dir.exists())
                dir.mkdir();

            // 可以多个进程同时访问Log文件,并将日志附加到文件尾部
            fileHandler = new FileHandler(homeFolder
                    + File.separator + LOG_FILE_NAME,
                    LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);

            // Outputs only the timestamp and the message, with no level or logger name. The level
            // letter and trailing newline are already part of the message built by i, d, e and w.
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    date.setTime(System.currentTimeMillis());
                    final StringBuilder sb = new StringBuilder(80)
                            .append(formatter.format(date))
                            .append(record.getMessage());
                    return sb.toString();
                }
            });

            logger = Logger.getLogger(LogUtils.class.getName());
            logger.addHandler(fileHandler);
            logger.setLevel(Level.ALL);
            logger.setUseParentHandlers(false); // 略过父组件，不打印到控制台
            isSaveLog = true;

            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // log基本信息
            d("", "\n\n"); // 换行空格
            d(TAG, "------------------------" + TAG + " New Start "
                    + "-----------------------");
            d(TAG, TAG + " version code : " + packageInfo.versionCode);
            d(TAG, TAG + " version name : " + packageInfo.versionName);
            Log.d(TAG, "init success");
        } catch (IOException e) {
            Log.d(TAG, "init failure");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every level is sent to the file at Level.INFO, so the level shows only as the leading
     * letter. Binder.getCallingPid() gives this process's own pid unless the thread is handling a
     * binder call.
     */
    public static void i(String tag, String msg) {
        if (!Common.IS_RELEASE && isSaveLog && logger != null) {
            final String info = String.format("I/%s(%d): %s\n", tag, Binder.getCallingPid(), msg);
            logger.log(Level.INFO, info);
        }
        if (!Common.IS_RELEASE) {
            Log.i(TAG, "[" + tag + "]  " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (!Common.IS_RELEASE && isSaveLog && logger != null) {
            // E.g. d("Net", "ok") with pid 1234 writes "D/Net(1234): ok" followed by a newline.
            final String info = String.format("D/%s(%d): %s\n", tag, Binder.getCallingPid(), msg);
            logger.log(Level.INFO, info);
        }
        if (!Common.IS_RELEASE) {
            // All Logcat lines use the fixed TAG, with the caller's tag shown in brackets inside
            // the message.
            Log.d(TAG, "[" + tag + "]  " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!Common.IS_RELEASE && isSaveLog && logger != null) {
            final String info = String.format("E/%s(%d): %s\n", tag, Binder.getCallingPid(), msg);
            logger.log(Level.INFO, info);
        }
        if (!Common.IS_RELEASE) {
            Log.e(TAG, "[" + tag + "]  " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (!Common.IS_RELEASE && isSaveLog && logger != null) {
            final String info = String.format("W/%s(%d): %s\n", tag, Binder.getCallingPid(), msg);
            logger.log(Level.INFO, info);
        }
        if (!Common.IS_RELEASE) {
            Log.w(TAG, "[" + tag + "]  " + msg);
        }
    }
}
