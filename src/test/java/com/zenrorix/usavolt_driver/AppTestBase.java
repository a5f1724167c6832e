package com.zenrorix.usavolt_driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenrorix.qq_common.common.Common;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend once per test JVM (Robolectric keeps one class loader per SDK),
 * points the app at it before Common.Api is first used, and resets its data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static Backend backend;

    @Before
    public void startBackend() throws Exception {
        // GlobalData.onCreate installs ExceptionHandler, whose handler would System.exit the JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (backend == null) {
            backend = Backend.start(0, new File("stubs/backend/data.json"));
            Common.API_BASE_URL = backend.apiBaseUrl();
            Common.FILE_BASE_URL = backend.fileBaseUrl();
            Common.WEB_SOCKET_URL = backend.webSocketUrl();
            Common.DAUM_API_TRANS_COORD = backend.transCoordUrl();
            Common.DRIVER_AGREEMENT_URL = backend.driverTermsUrl();
        }
        backend.reset();
    }

    /**
     * Runs the main looper, its clock 100 ms a step, until the condition holds (Volley answers on
     * its own threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next activity that the app started, created and resumed as the system would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        assertTrue(next.getComponent().getClassName(), type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
