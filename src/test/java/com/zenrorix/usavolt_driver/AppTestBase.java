/*
 * Gives Robolectric tests one shared backend and helpers that act as a user or the system would.
 * Before each test it starts the backend if no earlier test has, points Common's URLs at it,
 * resets the backend's data and rebuilds CurrentInfos. After each test it closes the screens
 * awaitStarted opened, stops the accept manager's timer, the driver's work and both Volley queues,
 * and nulls statics by reflection so the next test builds them anew. Replies arrive on other
 * threads, so helpers wait by stepping the main looper until a condition holds. Other helpers sign
 * a driver in, start the service, add orders and read views, toasts and dialogs.
 */
package com.zenrorix.usavolt_driver;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.activity.SplashActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.common.QuickAcceptManager;
import com.zenrorix.usavolt_driver.common.VolleySingleton;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LocalInfoDBProvider;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend once per test JVM (Robolectric keeps one class loader per SDK),
 * points the app at it before Common.Api is first used, and resets its data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so one server serves every test in the class loader; it stays null until the first
     * startBackend.
     */
    protected static Backend backend;

    /** The screens awaitStarted opened: their countdowns run on timers. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    /**
     * Runs before every test, but the URLs are assigned only on the first run, because the static
     * Common fields keep their values afterwards.
     */
    @Before
    public void startBackend() throws Exception {
        // GlobalData.onCreate installs ExceptionHandler, whose handler would System.exit the JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (backend == null) {
            // The data file path is relative, so it is resolved against the test's working
            // directory.
            backend = Backend.start(0, new File("stubs/backend/data.json"));
            // From here on, API calls, files, the socket, coordinate conversion and the terms page
            // all go to the backend instead of their usual hosts.
            Common.API_BASE_URL = backend.apiBaseUrl();
            Common.FILE_BASE_URL = backend.fileBaseUrl();
            Common.WEB_SOCKET_URL = backend.webSocketUrl();
            Common.DAUM_API_TRANS_COORD = backend.transCoordUrl();
            Common.DRIVER_AGREEMENT_URL = backend.driverTermsUrl();
        }
        // Reset on every run, so an order status one test changed with changeOrderStatus does not
        // carry into the next test.
        backend.reset();
        // CurrentInfos is dropped and initialised again on the application, so a driver that
        // signIn set in an earlier test is gone.
        resetSingleton(CurrentInfos.class, "mInstance");
        CurrentInfos.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * The app's singletons outlive a test (one class loader per SDK): close the screens and stop what
     * a test started, and drop the statics the next test must make anew.
     */
    @After
    public void stopApp() throws Exception {
        // Each screen goes through pause, stop and destroy in the order the lifecycle requires,
        // which lets it cancel its own timers.
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
        // Cleared so the next test does not try to destroy screens that are already destroyed.
        opened.clear();
        // Runs before the service is stopped, so the countdown cannot fire into a half-torn-down
        // service.
        releaseAcceptManager();
        QuickDriverService service = QuickDriverService.getService();
        // The service is null when a test never created it, and stopWorking runs only when the
        // driver actually went on duty.
        if (service != null && CurrentInfos.getInstance().isWorking()) {
            service.stopWorking();
        }
        resetSingleton(QuickDriverService.class, "mService");
        QuickDriverService.webClient = null; // a static: this test's socket
        resetSingleton(LocalInfoDBProvider.class, "mDbManager"); // the next start opens its own database
        ActivityHolder.setTopActivity(null);
        ActivityHolder.setIsShownOrderPopup(false);
        // Stopped so that no late reply from this test is delivered to the next test's looper.
        GlobalData.Instance().getRequestQueue().stop();
        stopImageQueue();
    }

    /**
     * The image loader is a static too: a picture still loading when the test's looper is reset
     * would never answer, and the next request for it would join that one.
     */
    private static void stopImageQueue() throws Exception {
        // A renamed field makes getDeclaredField throw, so teardown fails loudly instead of
        // leaking the queue.
        Field field = VolleySingleton.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        // Nothing is stopped when no image was ever requested and the singleton was never made.
        if (field.get(null) != null) {
            Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(field.get(null))).stop();
            // Nulling the instance keeps the next test from being handed the stopped queue.
            field.set(null, null);
        }
    }

    /**
     * Works only on static fields: set is called with a null target, which throws for an instance
     * field.
     */
    private static void resetSingleton(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The accept manager is a static of the service: stop this test's countdown. */
    private static void releaseAcceptManager() throws Exception {
        Field field = QuickDriverService.class.getDeclaredField("mQuickAcceptManager");
        field.setAccessible(true);
        if (field.get(null) != null) {
            // Called through reflection because the test cannot reach releaseTimer directly.
            Method release = QuickAcceptManager.class.getDeclaredMethod("releaseTimer");
            release.setAccessible(true);
            release.invoke(field.get(null));
            field.set(null, null);
        }
    }

    /** Stores the backend's driver as a logged-in, assigned driver, as a successful login does. */
    protected static Driver signIn(int driverNo) throws Exception {
        // Round-trips the backend's record through JSON: Jackson writes the map and JacksonUtils
        // reads it back as the app's Driver, the same mapping a server reply goes through.
        Driver driver = JacksonUtils.toObject(new ObjectMapper().writeValueAsString(backend.getDriver(driverNo)), Driver.class);
        Context context = RuntimeEnvironment.getApplication();
        // Leaves the same state in memory and in preferences (the driver as JSON, plus the login
        // flag) that the app reads after a restart.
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
        // The limit is ten seconds of wall time, while each step advances the looper clock by 100
        // ms. With a 20 ms sleep per step there are at most about 500 steps, so up to roughly 50 s
        // of posted delays can run before the timeout.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor runs every task due within the next 100 ms of looper time, including results
            // that Volley threads posted to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that turns true right at the deadline
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives the background threads time to work, because moving the looper
            // clock does not move them.
            Thread.sleep(20);
        }
    }

    /** The next activity that the app started, created and resumed as the system would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call sees the start after this
        // one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        // The actual class name is the message, so a failure shows which screen was started
        // instead.
        assertTrue(next.getComponent().getClassName(), type.getName().equals(next.getComponent().getClassName()));
        // setup runs create, start and resume. Screens built here are not added to opened, so
        // stopApp does not close them.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The next activity that from starts, once the app has started it. */
    protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place for startNext to take.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return startNext(from, type);
    }

    /** Waits for the next activity the app starts (from any of its parts). */
    protected static Intent awaitIntent() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the application's shadow and only peeks, so the intent is still there for
                // getNextStartedActivity below.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts and builds it (closed after the test). */
    protected static <T extends Activity> T awaitStarted(Class<T> type) throws Exception {
        Intent next = awaitIntent();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        // Recorded so that stopApp destroys the screen after the test.
        opened.add(screen);
        return screen.get();
    }

    /** Launches the app as the launcher does, with the permissions the splash screen asks for granted. */
    protected static SplashActivity launch() {
        // Granted before the activity is built, so its permission checks already pass during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Starts QuickDriverService as the splash screen does, with location on. */
    protected static ServiceController<QuickDriverService> startService() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled, so the service sees location switched on whichever provider
        // it checks.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // startCommand takes flags 0 and start id 1, as a first start delivers them.
        return Robolectric.buildService(QuickDriverService.class).create().startCommand(0, 1);
    }

    /** The driver signed in and on duty (what the main menu's confirm does), connected to the backend. */
    protected static QuickDriverService goOnDuty(final int driverNo) throws Exception {
        signIn(driverNo);
        QuickDriverService service = startService().get();
        service.startWorking();
        // Returns only after the backend reports this driver connected, so later steps do not race
        // the connection.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.isConnected(driverNo);
            }
        });
        return service;
    }

    /** A customer's order: its number. */
    protected static long addOrder(int transType, int fare, double latDepart) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("transType", transType);
        fields.put("fare", fare);
        fields.put("latDepart", latDepart);
        // The longitude is fixed, so orders made here differ in their departure point only by
        // latDepart.
        fields.put("lonDepart", 127.05);
        // quickNo may come back as any Number width from JSON, so it is widened through Number
        // rather than cast to Long.
        return ((Number) backend.addOrder(fields).get("quickNo")).longValue();
    }

    /** The backend's order as the app reads it. */
    protected static Quick quick(long quickNo) throws Exception {
        return JacksonUtils.toObject(new ObjectMapper().writeValueAsString(backend.getOrder(quickNo)), Quick.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Throws if the id is absent (NullPointerException) or the view is not a TextView
     * (ClassCastException).
     */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast (ToastUtil's own view). */
    protected static String toast() {
        // Reads R.id.text inside the toast's own view, so it works only for toasts built with that
        // custom view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Waits for a toast, then gives its text. */
    protected static String waitForToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any toast shown so far in the test ends the wait, including one from an earlier
                // step.
                return ShadowToast.getLatestToast() != null;
            }
        });
        return toast();
    }

    /** The shown dialog with this message (CustomDialog shows its spaces as no-break ones), or null. */
    protected static Dialog dialogWith(String message) {
        // getShownDialogs also lists dialogs that have since been dismissed, which is why
        // isShowing is checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView shown = (TextView) dialog.findViewById(R.id.txt_message);
            // Turning U+00A0 back into plain spaces lets a resource string with ordinary spaces
            // match the shown text.
            if (dialog.isShowing() && shown != null && message.equals(shown.getText().toString().replace('\u00A0', ' '))) {
                return dialog;
            }
        }
        return null;
    }

    protected static Dialog dialogWith(int message) {
        return dialogWith(RuntimeEnvironment.getApplication().getString(message));
    }

    /** Taps a view of the shown dialog with this message, waiting for the dialog if it is not shown yet. */
    protected static void tapInDialog(int message, int view) throws Exception {
        final String text = RuntimeEnvironment.getApplication().getString(message);
        // Checks first so that an already visible dialog is tapped without advancing the looper
        // clock.
        if (dialogWith(text) == null) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return dialogWith(text) != null;
                }
            });
        }
        // Looked up again because the wait only observed the dialog; its view is found here.
        dialogWith(text).findViewById(view).performClick();
    }

    /** The title of the latest dialog. */
    protected static String dialogTitle() {
        // The latest dialog is returned even if it has already been dismissed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString();
    }

    /** The tab screen of the signed-in driver, on the tab the driver taps. */
    protected static Activity tab(Class<? extends Activity> type, int index) {
        // Built without intent extras and not added to opened, so stopApp leaves it as it is.
        Activity screen = Robolectric.buildActivity(type).setup().get();
        // findViewWithTag compares with equals and index is boxed to an Integer, so the tabs must
        // carry Integer tags.
        screen.findViewById(R.id.tab_layout).findViewWithTag(index).performClick();
        return screen;
    }

    /** Picks the day so many days from today in the screen's DateFilterView. */
    protected static void pickDate(Activity activity, int days) {
        activity.findViewById(R.id.txt_date_field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year, so -1 on the first of a month gives the last day
        // of the previous month.
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the picked date to the filter's listener and closes the
        // picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static void waitForVisible(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The view may not exist yet, so its absence keeps the wait going instead of
                // throwing.
                return activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    protected static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An exact match, so expected must not be null and the text must match completely,
                // spacing included.
                return expected.equals(text(activity, id));
            }
        });
    }

    /** The screen's list, once it shows. */
    protected static ListView shownList(Activity screen) throws Exception {
        // Looked up once; only its visibility is polled, so the list must already be inflated when
        // this is called.
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        return list;
    }

    /**
     * Stands in for the system's media provider, which Android 11+ asks to scan a file:// capture
     * output of an app targeting an older SDK: the file keeps its own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The arg is taken as a file path, and every method answers with that file's own Uri.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            // Returning true lets Robolectric register the provider when a test sets it up.
            return true;
        }

        /**
         * The remaining operations do nothing; only call is used.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
