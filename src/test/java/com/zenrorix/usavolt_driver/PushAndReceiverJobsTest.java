/*
 * Exercises what reaches the app from outside: push commands handled by GcmIntentService, boot,
 * connectivity and location broadcasts, error reports, and crash logs uploaded to the backend. A
 * ProxySelector is swapped in before each test and the previous one is put back after it, and the
 * backend records what is uploaded through it. The work-out command and the crash handler call
 * System.exit, so the test runner rewrites those calls to record the status in a static field that
 * the tests assert on.
 */
package com.zenrorix.usavolt_driver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.zenrorix.usavolt_driver.activity.CloudOrderActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.ExceptionHandler;
import com.zenrorix.usavolt_driver.gcm.GcmIntentService;
import com.zenrorix.usavolt_driver.receiver.ErrorReportReceiver;
import com.zenrorix.usavolt_driver.service.QuickDriverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs: the center's push messages, the system's broadcasts and the crash logs. The app sends crash
 * logs to a fixed upload host: here every HTTP request not for 127.0.0.1 goes through the stand-in
 * backend as its proxy, so nothing leaves this machine.
 */
@RunWith(PushAndReceiverJobsTest.ExitRecordingRunner.class)
public class PushAndReceiverJobsTest extends AppTestBase {

    private final ProxySelector systemProxies = ProxySelector.getDefault();

    @Before
    public void routeUploadsToTheBackend() {
        // Cleared first, so any status seen later was recorded during this test.
        ExitRecordingRunner.exitStatus = null;
        // The proxy is the backend's own port on the loopback address, taken from its base URL.
        final Proxy backendProxy = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress("127.0.0.1", URI.create(backend.baseUrl()).getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                boolean local = "127.0.0.1".equals(uri.getHost()) || !"http".equals(uri.getScheme());
                return Collections.singletonList(local ? Proxy.NO_PROXY : backendProxy);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void restoreProxies() {
        ProxySelector.setDefault(systemProxies);
    }

    @Test
    public void centerStartsAndEndsWorkForTheLoggedInDriverOnly() throws Exception {
        signIn(1);
        // A command for driver 2 reaches the signed-in driver 1 and must change nothing, not even
        // start the service.
        push(2, "workStart");
        assertFalse(CurrentInfos.getInstance().isWorking());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        push(1, "workStart");
        assertTrue(CurrentInfos.getInstance().isWorking());
        // getNextStartedService removes the intent it returns; push() has already taken the one
        // for GcmIntentService, so the next is the driver service's start.
        assertEquals(QuickDriverService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // That start was only recorded, so the service is created here to let it connect.
        startService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.isConnected(1);
            }
        });

        CloudOrderActivity orders = Robolectric.buildActivity(CloudOrderActivity.class).setup().get();
        // The work-out command finishes the open list screen and ends the process with
        // System.exit(0), which the runner records instead.
        push(1, "workOut");
        assertFalse(CurrentInfos.getInstance().isWorking());
        assertTrue(orders.isFinishing());
        assertEquals(Integer.valueOf(0), ExitRecordingRunner.exitStatus);
        // The backend sees the disconnection some time later, so it is polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !backend.isConnected(1);
            }
        });
    }

    @Test
    public void bootAndNetworkChangesRestartTheServiceOnDutyProviderChangesShowAndErrorReportsAreSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Not on duty yet, so booting starts nothing.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        CurrentInfos.getInstance().setWorking(true);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(QuickDriverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A connectivity change restarts the service as two starts, stop and then start, taken
        // here in that order.
        broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals("com.qq.driver.quickservice_stop", shadowOf(app).getNextStartedService().getAction());
        assertEquals("com.qq.driver.quickservice_start", shadowOf(app).getNextStartedService().getAction());

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false); // broadcasts the change
        // Runs the queued broadcast, so the receiver's toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DriverLocation service status : false", toast());

        signIn(2);
        // Written into the app's files directory; the receiver is told its path and name and sends
        // it from there.
        final File report = new File(app.getFilesDir(), "report.log");
        FileWriter writer = new FileWriter(report);
        writer.write("report text");
        writer.close();
        broadcast(new Intent(app, ErrorReportReceiver.class).putExtra("filePath", report.getPath()).putExtra("fileName", "report.log"));
        Map<String, String> sent = awaitUpload(report);
        // The report is sent with the signed-in driver's number and the file's name and text as
        // fields.
        assertEquals("2", sent.get("driverNo"));
        assertEquals("report.log", sent.get("fileName"));
        assertEquals("report text", sent.get("file"));
    }

    @Test
    public void aDyingThreadsCrashLogIsSavedAndSentAtTheNextStart() throws Exception {
        signIn(2);
        Application app = RuntimeEnvironment.getApplication();
        ExceptionHandler.init(app); // as the start does (AppTestBase takes it out again)
        Thread dying = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("test crash");
            }
        });
        dying.start();
        // An uncaught handler runs on the dying thread before that thread ends, so after join the
        // log has been written and exit has been called.
        dying.join();
        // Removed again at once, so the handler takes over no failure elsewhere.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Integer.valueOf(0), ExitRecordingRunner.exitStatus); // the app would end here
        // Exactly one crash log is expected, named with this prefix.
        File[] logs = app.getFilesDir().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("Driver_Crash_Log_");
            }
        });
        assertEquals(1, logs.length);

        app.onCreate(); // the next start: GlobalData has ExceptionHandler send the saved logs
        Thread.setDefaultUncaughtExceptionHandler(null);
        Map<String, String> sent = awaitUpload(logs[0]);
        assertEquals("2", sent.get("driverNo"));
        assertEquals(logs[0].getName(), sent.get("fileName"));
        // The log text holds the exception's message after "Reason: ".
        assertTrue(sent.get("file").contains("Reason: test crash"));
    }

    /** A push from the center as Play services delivers it, and its service intent handled. */
    private static void push(int driverNo, String command) throws Exception {
        // The command goes into the JSON unescaped, so it must be a plain word; the whole JSON is
        // URL-encoded into the "data" extra.
        String data = "{\"target\":\"quickDriver\",\"command\":\"" + command + "\",\"driver\":{\"driverNo\":" + driverNo + "}}";
        // The broadcast carries the receive action and the app's package as category, as a push
        // does, and the receiver answers by starting GcmIntentService.
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zenrorix.usavolt_driver")
                .putExtra("data", URLEncoder.encode(data, "UTF-8")));
        Intent handling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handling.getComponent().getClassName());
        // Runs the intent service on this thread with that intent, so the command has been handled
        // before push returns.
        Robolectric.buildIntentService(GcmIntentService.class, handling).create().handleIntent();
    }

    private static void broadcast(Intent intent) {
        // Robolectric queues the broadcast on the main looper, and idling it delivers the
        // broadcast before this returns.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app has sent the file (and deleted it): what the backend got. */
    private static Map<String, String> awaitUpload(final File file) throws Exception {
        // The upload is taken as done once the app has deleted the file, and the newest log the
        // backend holds is taken as that upload.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !file.exists();
            }
        });
        List<Map<String, String>> logs = backend.crashLogs();
        return logs.get(logs.size() - 1);
    }

    /**
     * The test runner, but System.exit in GcmIntentService and in ExceptionHandler's handler only
     * records its status: the real one would end the test JVM.
     */
    public static class ExitRecordingRunner extends RobolectricTestRunner {
        /**
         * Volatile because exit may run on a thread other than the test's, such as the dying
         * thread in the crash test.
         */
        public static volatile Integer exitStatus;

        public ExitRecordingRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Takes the place of System.exit(int) in the instrumented classes: it records the status
         * and returns, so the caller carries on running.
         */
        public static void exit(int status) {
            exitStatus = status;
        }

        /**
         * Adds the exit interceptor to Robolectric's own interceptors, which all stay in place.
         */
        @Override
        protected Collection<Interceptor> findInterceptors() {
            List<Interceptor> interceptors = new ArrayList<Interceptor>(super.findInterceptors());
            interceptors.add(new ExitInterceptor());
            return interceptors;
        }

        /** Robolectric makes it again inside the sandbox, hence public with no arguments. */
        public static class ExitInterceptor extends Interceptor {
            public ExitInterceptor() {
                // Matches System.exit by class and name, so every method of that name on System is
                // caught.
                super(new MethodRef(System.class, "exit"));
            }

            /**
             * Used when the call is dispatched through this Function: params[0] is the status, and
             * null is the result of a void method.
             */
            public Function<Object, Object> handle(MethodSignature signature) {
                return new Function<Object, Object>() {
                    public Object call(Class<?> theClass, Object value, Object[] params) {
                        exit((Integer) params[0]);
                        return null;
                    }
                };
            }

            /**
             * Used when the call is bound as a method handle: it points straight at the runner's
             * static exit, looked up with the requested type, which must be (int)void.
             */
            public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
                return MethodHandles.lookup().findStatic(ExitRecordingRunner.class, "exit", type);
            }
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Only these two classes have their System.exit calls rewritten, and doNotAcquireClass
            // loads the runner once, outside the sandbox, so the interceptor, the rewritten code
            // and the tests all share one exitStatus.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass("com.zenrorix.usavolt_driver.gcm.GcmIntentService")
                    .addInstrumentedClass("com.zenrorix.usavolt_driver.common.ExceptionHandler$UncaughtHandler")
                    .doNotAcquireClass(ExitRecordingRunner.class)
                    .build();
        }
    }
}
