/*
 * Records crashes and uploads earlier crash logs. init installs a process-wide uncaught-exception
 * handler unless a debugger is attached. On a crash, the handler formats the throwable with the
 * app's package and version, stores the text in a file named by the minute in the app's private
 * files folder, finishes the activity stack and kills the process. On a later start,
 * checkErrorLogs lists that folder and passes each file with the crash prefix to ErrorLogRequest,
 * which uploads and deletes it. Every static helper reads sAppContext, so init must run before any
 * of them.
 */
package com.zenrorix.usavolt_driver.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.os.Debug;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenrorix.qq_common.common.FileMultipartRequest;
import com.zenrorix.qq_common.model.Driver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    private final static String CACHE_DIR_NAME = "error_log";
    private static final String START_FILE_NAME = "Driver_Crash_Log_";

    /**
     * Set by the first crash handled. Later handler calls that see it set return at once, which
     * keeps a second failing thread from writing another report.
     */
    private static volatile boolean mCrashing = false;
    private static Context sAppContext;


    /**
     * In logcat, -d dumps the current buffer and exits, -b events selects the events buffer, and
     * -v time prefixes each line with a timestamp.
     */
    private static final String[] EVENT_LOG_CMD = new String[]{
            "logcat", "-d", "-b", "events", "-v", "time"};
    private static final String[] SYSTEM_LOG_CMD = new String[]{
            "logcat", "-d", "-v", "time"};


    private static final String E_MAIL = "bugreport@mail.example";

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field never
        // holds an Activity.
        sAppContext = context.getApplicationContext();

        // disable in debug mode: allow the debugger to catch the exception
        if (!Debug.waitingForDebugger() && !Debug.isDebuggerConnected()) {
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
        }
    }

    /**
     * Renders the top activity's decor view through its drawing cache. Returns null when there is
     * no activity, window or view, or on any failure, such as a null cache bitmap making copy
     * throw.
     */
    public static Bitmap getScreenshot() {
        try {
            Activity activity = ActivityHolder.getTopActivity();
            if (activity == null) return null;
            Window window = activity.getWindow();
            if (window == null) return null;
            View view = window.getDecorView();
            if (view == null) return null;

            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            // The copy is needed because the cache bitmap belongs to the view and may be destroyed
            // just below.
            Bitmap screenshot = bitmap.copy(bitmap.getConfig(), false); // make a copy
            // The cache is torn down only when the view was not already caching on its own, so an
            // enabled cache is left intact.
            if (!view.isDrawingCacheEnabled()) {
                view.destroyDrawingCache();
            }

            return screenshot;
        } catch (Exception e) {
            return null; // ignore all exceptions
        }
    }

    public static String saveScreenShot(Bitmap screenshot) {
        if (screenshot == null) return null;
        OutputStream os = null;
        try {
            // createTempFile picks a unique name in the default temporary directory, so repeated
            // calls do not overwrite each other. The absolute path is returned, or null on an IO
            // failure.
            File file = File.createTempFile("crash-report", ".jpg");
            os = new FileOutputStream(file);
            screenshot.compress(CompressFormat.JPEG, 80, os); // 80% quality
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null; // ignore all exceptions
        } finally {
            if (os != null) try {
                os.close();
                os = null;
            } catch (IOException e) {
                // ignore all exceptions
            }
        }
    }

    public static String saveEventLog() {
        return captureCommand("event-log", EVENT_LOG_CMD);
    }

    public static String saveSystemLog() {
        return captureCommand("system-log", SYSTEM_LOG_CMD);
    }

    /**
     * Runs the command and copies its merged output, line by line, into a new temp file named
     * after the prefix, then returns that path or null on IOException. With -d, logcat exits after
     * dumping, so the read loop ends at end of stream.
     */
    private static String captureCommand(String prefix, String[] cmd) {
        Process process = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File out = File.createTempFile(prefix, ".txt");
            fos = new FileOutputStream(out);

            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.redirectErrorStream(true); // combine output and error streams
            process = pb.start();

            is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos));
            String line;
            while ((line = br.readLine()) != null) {
                writer.append(line).append('\n');
            }
            // The flush is required because only fos is closed in finally, never the writer, so
            // lines still in the writer's buffer would otherwise be lost.
            writer.flush();

            return out.getAbsolutePath();
        } catch (IOException e) {
            return null; // ignore all exceptions
        } finally {
            if (process != null) process.destroy();
            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    // ignore all exceptions
                }
            }
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    // ignore all exceptions
                }
            }
        }
    }

    /**
     * Builds the report text: a header, then package name, version name and version code, then a
     * Reason line only when the message is non-empty, then one line per stack frame of this
     * throwable (causes are not walked). For example, a message-less exception with three frames
     * gives the header, the app block, "Stack Trace:" and three frame lines.
     */
    private static String BuildMessage(Throwable th, String screenshotPath) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        //Get app version
        printWriter.println("CRASH REPORT Quick Driver\n");
        try {
            PackageInfo packInfo = sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);
            printWriter.println("Application:");
            printWriter.printf("Package: %s\nVersion Name:%s\nVersion Code: %d\n", packInfo.packageName, packInfo.versionName, packInfo.versionCode);
            printWriter.println();
        } catch (PackageManager.NameNotFoundException e) {
            // Should Never happen
        }
        if (th.getMessage() != null && th.getMessage().length() != 0) {
            printWriter.printf("Reason: %s\n", th.getMessage());
        }
        StackTraceElement[] stack = th.getStackTrace();
        if (stack.length > 0) {
            printWriter.println("Stack Trace:");
        }
        for (int iii = 0; iii < stack.length; iii++) {
            printWriter.println(stack[iii]);
        }
        printWriter.close();

        return stringWriter.toString();
    }

    /**
     * Uploads the file with android=true and the current driver number, or 0 when there is none,
     * on a queue created just for this call. Success, error and any exception while building all
     * kill the process and exit with status 10. An empty path returns without doing anything.
     */
    private static void sendLog(String path) {
        if (StringUtils.isNotEmpty(path)) {
            try {
                RequestQueue mQueue = Volley.newRequestQueue(sAppContext);
                File mFile = new File(path);

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    }
                };

                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    }
                };

                Map<String, String> params = new HashMap<>();
                params.put("android", "true");
                Driver driver = CurrentInfos.getInstance().getDriver();
                if (driver != null) {
                    params.put("driverNo", String.valueOf(driver.getDriverNo()));
                } else {
                    params.put("driverNo", "0");
                }

                String url = "http://upload.example/files/quickquick/uploadbug.php";
                FileMultipartRequest mFileMultipartRequest = new FileMultipartRequest(url, errorListener, listener, mFile, params);

                mQueue.add(mFileMultipartRequest);
            } catch (Exception e) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        }
    }

    /**
     * Lists the private files folder and uploads only the crash-prefixed files, tagged with the
     * current driver number or 0. This reads CurrentInfos, so that must be set up first.
     */
    public static void checkErrorLogs() {
        File[] mLog = loadDebugLogs();
        if (mLog == null || mLog.length <= 0) {
            return;
        }

        int no = 0;

        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver != null) {
            no = driver.getDriverNo();
        }

        for (int i = 0; i < mLog.length; i++) {
            File mFile = mLog[i];

            // The prefix filter is needed because the files folder also holds the app's other
            // private files, and those are left untouched.
            if (mFile.getName().startsWith(START_FILE_NAME)) {
                new ErrorLogRequest(sAppContext, true, no, mFile.getAbsolutePath(), mFile.getName()).request();
            }
        }
    }

    /**
     * The file name has minute precision, so a second crash within the same minute maps to an
     * existing name and returns null without writing. At most one log per minute is kept, and
     * empty text writes nothing.
     */
    private static File saveDebugLog(String logs) {
        if (StringUtils.isEmpty(logs)) {
            return null;
        }

        final FileOutputStream fos;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
        String fileName = START_FILE_NAME + format.format(new Date()) + ".log";

        File file = new File(sAppContext.getFilesDir(), fileName);
        if (file.exists()) {
            return null;
        }

        try {
            fos = sAppContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            // writeObject stores the String in Java serialization form, not as plain text, so the
            // saved and uploaded file begins with serialization header bytes.
            final ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(logs);
            os.close();
            fos.close();

            // openFileOutput writes into getFilesDir, so this File points at the file just
            // written.
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the folder is missing or listing throws. listFiles itself may also return
     * null, which checkErrorLogs treats as nothing to upload.
     */
    private static File[] loadDebugLogs() {
        File dir = sAppContext.getFilesDir();
        if (!dir.exists()) {
            return null;
        }

        try {
            return dir.listFiles();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the crash text and then ends the process. The finally block repeats the shutdown so
     * that it still happens if saving or finishing the activities throws.
     */
    private static class UncaughtHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                if (mCrashing) return;
                mCrashing = true;

                String message = BuildMessage(ex, null);
                if (StringUtils.isNotEmpty(message)) {
                    saveDebugLog(message);
                }

                if (ActivityHolder.getTopActivity() != null) {
                    // finishAffinity closes the task's activities before the process is killed.
                    ActivityCompat.finishAffinity(ActivityHolder.getTopActivity());
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            } catch (Throwable ignored) {

            } finally {
                if (ActivityHolder.getTopActivity() != null) {
                    ActivityCompat.finishAffinity(ActivityHolder.getTopActivity());
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }

        }
    }

    public static String getEmailAddress() {
        return E_MAIL;
    }

    class LogReportTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private File[] mFiles;

        public LogReportTask(Context context, File[] files) {
            mContext = context;
            mFiles = files;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
