package com.zenrorix.usavolt_driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.content.Context;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.service.QuickDriverService;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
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
        resetSingleton(CurrentInfos.class, "mInstance");
        CurrentInfos.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** The app's singletons outlive a test (one class loader per SDK): stop what a test started. */
    @After
    public void stopApp() throws Exception {
        QuickDriverService service = QuickDriverService.getService();
        if (service != null && CurrentInfos.getInstance().isWorking()) {
            service.stopWorking();
        }
        resetSingleton(QuickDriverService.class, "mService");
        ActivityHolder.setTopActivity(null);
        ActivityHolder.setIsShownOrderPopup(false);
        GlobalData.Instance().getRequestQueue().stop();
    }

    private static void resetSingleton(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Stores the backend's driver as a logged-in, assigned driver, as a successful login does. */
    protected static Driver signIn(int driverNo) throws Exception {
        Driver driver = JacksonUtils.toObject(new ObjectMapper().writeValueAsString(backend.getDriver(driverNo)), Driver.class);
        Context context = RuntimeEnvironment.getApplication();
        CurrentInfos.getInstance().setDriver(driver);
        PreferenceUtil.instance(context).putDriver(driver.toJsonString());
        PreferenceUtil.instance(context).setIsLogin(true);
        CurrentInfos.getInstance().setAssignedDriver(true);
        return driver;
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
