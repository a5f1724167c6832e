/*
 * Robolectric tests of what happens when the app starts, run against the backend and the
 * CurrentInfos and PreferenceUtil singletons that AppTestBase provides. Each test first sets the
 * stored driver, login flag, checked date or backend order that the start-up reads. It then calls
 * launch() and follows next() to the screen it expects, and checks what the start-up wrote back.
 * Work that finishes later, such as fetching the terms or re-login, is waited for with waitFor
 * instead of asserted at once.
 */
package com.zenrorix.usavolt_driver;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.model.User;
import com.zenrorix.usavolt_driver.activity.CloudDeliveryActivity;
import com.zenrorix.usavolt_driver.activity.CloudOrderActivity;
import com.zenrorix.usavolt_driver.activity.LoginActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.activity.Signup4Activity;
import com.zenrorix.usavolt_driver.activity.SplashActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the start-up with or without a stored driver, push registration, the daily terms. */
public class StartupTest extends AppTestBase {

    @Test
    public void firstStartWithoutDriverOpensLoginAfterPushRegistrationAndTheDaysTerms() throws Exception {
        SplashActivity splash = launch();
        // With no stored driver, the splash screen must lead to the login screen.
        next(splash, LoginActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // A non-empty registration id in CurrentInfos shows that push registration ran during
        // start-up.
        assertTrue(StringUtils.isNotEmpty(CurrentInfos.getInstance().getRedId()));
        // The stored app version must equal the installed package's versionCode.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
                PreferenceUtil.instance(app).appVersion());
        // The terms check is recorded as today's month and day in MMdd form, which the twice-a-day
        // test below relies on.
        assertEquals(new SimpleDateFormat("MMdd").format(new Date()), CurrentInfos.getInstance().getAppVersionCheckedDate());
        // The terms text arrives later than the login screen opens, so it is polled for.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StringUtils.isNotEmpty(CurrentInfos.getInstance().getTerm());
            }
        });
    }

    @Test
    public void nonReleaseStartWritesTheVersionToTheLogFile() throws Exception {
        // IS_RELEASE is a shared static; the finally block restores it even if onCreate throws, so
        // other tests still see a release build.
        Common.IS_RELEASE = false;
        try {
            // Calling the application's onCreate again reruns the start-up code with the flag off.
            RuntimeEnvironment.getApplication().onCreate();
        } finally {
            Common.IS_RELEASE = true;
        }
        // The non-release start-up appends its version line to this file under external storage.
        File log = new File(Environment.getExternalStorageDirectory(), "Quick/QQDriver0.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("QuickDriver version code : "));
    }

    @Test
    public void loggedInDriverIsLoggedInAgainAndGoesBackToTheDeliveryInProgress() throws Exception {
        signIn(1);
        CurrentInfos.getInstance().setGpsAccuracyMode(1); // the backend answers mode 2
        // Backend.changeOrderStatus names driver 1 on order 1001, stamps its assign and delivering
        // times and tells driver 1 over the socket, so the start-up finds a delivery in progress.
        backend.changeOrderStatus(1001, 40, 1);
        MainMenuActivity menu = next(launch(), MainMenuActivity.class);
        // The order list opens the delivery screen by itself; that intent is inspected instead of
        // being built.
        CloudOrderActivity orders = startNext(menu, CloudOrderActivity.class);
        Intent delivery = shadowOf(orders).getNextStartedActivity();
        assertEquals(CloudDeliveryActivity.class.getName(), delivery.getComponent().getClassName());
        assertEquals(1001, JacksonUtils.toObject(delivery.getStringExtra("quick"), Quick.class).getQuickNo());
        // The delivery screen also receives the order's customer as JSON under "user".
        assertNotNull(JacksonUtils.toObject(delivery.getStringExtra("user"), User.class)); // its customer
        // The auth key is stored only once re-login answers, and the GPS mode is checked after it,
        // since the login answer is what changes it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StringUtils.isNotEmpty(PreferenceUtil.instance(RuntimeEnvironment.getApplication()).getAuthKey());
            }
        });
        assertEquals(2, CurrentInfos.getInstance().getGpsAccuracyMode());
    }

    @Test
    public void storedDriverWhoseLoginIsRefusedLandsOnLoginWithoutTermsFetchedTwiceADay() throws Exception {
        Driver driver = signIn(1);
        // A wrong password in the stored driver makes the automatic login fail.
        driver.setPass("000000");
        CurrentInfos.getInstance().setDriver(driver);
        PreferenceUtil.instance(RuntimeEnvironment.getApplication()).setIsLogin(false);
        // Marking the terms as already checked today means this launch must not fetch them, so the
        // terms stay empty.
        CurrentInfos.getInstance().setAppVersionCheckedDate(new SimpleDateFormat("MMdd").format(new Date()));
        next(launch(), LoginActivity.class);
        assertTrue(StringUtils.isEmpty(CurrentInfos.getInstance().getTerm()));
    }

    @Test
    public void driverNotYetAcceptedWaitsAndCanCallTheServiceCenter() throws Exception {
        // Driver 4 is signed in but not yet approved, so the launch stops at the waiting screen.
        signIn(4);
        Signup4Activity waiting = next(launch(), Signup4Activity.class);
        waiting.findViewById(R.id.txt_service_center_call).performClick();
        Intent call = shadowOf(waiting).getNextStartedActivity();
        // The service-center link must start a direct call intent with a tel: URI, not open a
        // dialer screen.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+12025550100", call.getDataString());
    }
}
