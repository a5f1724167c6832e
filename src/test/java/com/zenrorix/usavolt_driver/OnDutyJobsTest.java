/*
 * Drives the on-duty path against the backend held by AppTestBase: signing in, starting
 * QuickDriverService, confirming the start on the main menu, then following the orders it lists or
 * pushes into the order screens. The service, the screens and the backend share state through the
 * CurrentInfos singleton, so each test puts its position and filters there before going on duty.
 * The service works on its own threads, so results are polled with waitFor rather than asserted at
 * once. Checks that depend on time move the JVM's time zone, and they reach the service's private
 * check method, timer and sound pool through reflection.
 */
package com.zenrorix.usavolt_driver;

import android.app.AlarmManager;
import android.content.Context;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.activity.CloudDeliveryActivity;
import com.zenrorix.usavolt_driver.activity.CloudOrderActivity;
import com.zenrorix.usavolt_driver.activity.DriverOrderActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.fragment.CloudWaitQuickListFragment;
import com.zenrorix.usavolt_driver.service.QuickDriverService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: go on duty, the waiting list, the order check, the driver's position. */
public class OnDutyJobsTest extends AppTestBase {

    /**
     * Driver 1 is expected to land on the public-transport list (CloudOrderActivity), and the row
     * texts come from the backend's orders as the row view formats them.
     */
    @Test
    public void goingOnDutyConnectsListsWaitingOrdersWithTheDriversFareAndKeepsAlive() throws Exception {
        signIn(1);
        CurrentInfos.getInstance().setLat(37.49);
        CurrentInfos.getInstance().setLon(127.03);
        ServiceController<QuickDriverService> controller = startService();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.layout_menu_wait_order).performClick();
        tapInDialog(R.string.alert_confirm_start_order, R.id.btn_ok);
        // The connection is what the backend sees once the service has done its own work, so it is
        // polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.isConnected(1);
            }
        });
        // A foreground notification shows the service was put in the foreground, which keeps it
        // running while the driver is on duty.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        CloudOrderActivity orders = startNext(menu, CloudOrderActivity.class);
        assertTrue(orders.getCurrentFragment() instanceof CloudWaitQuickListFragment);
        ListView list = shownList(orders);
        assertEquals(2, list.getAdapter().getCount());
        // Passing null as the convert view makes the adapter build a fresh row, so the texts
        // checked are the ones bound for row 0 and not left over from another row.
        View row = list.getAdapter().getView(0, null, list);
        // The fare is grouped by thousands and followed by its unit, and the distance is shown in
        // km with two decimals.
        assertEquals("9,600 USD", ((TextView) row.findViewById(R.id.tvQuickRowFare)).getText().toString());
        assertEquals("1.25 km", ((TextView) row.findViewById(R.id.tvQuickRowKm)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals(1001, awaitStarted(CloudDeliveryActivity.class).getCurrentQuick().getQuickNo());

        // The keep-alive alarm, 30 s on: it sends the stored position.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The gap is measured after the screens above have run, so some time is already gone:
        // anything from 20 to 30 s passes. For example, 30000 ms scheduled with 2500 ms of test
        // work before this line leaves 27500.
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(String.valueOf(in), in > 20000 && in <= 30000);
        // Hands the alarm's saved intent to the running service as a further start command, as the
        // alarm would on firing; startId 2 follows the service's first start.
        controller.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.lastPosition(1) != null;
            }
        });
        // A delta of 0 demands exactly the doubles set above, so the position must reach the
        // backend with no rounding.
        assertEquals(37.49, backend.lastPosition(1)[0], 0);
        assertEquals(127.03, backend.lastPosition(1)[1], 0);
    }

    @Test
    public void aBikeDriverOnDutySeesOnlyTheOrdersHisFiltersLetThrough() throws Exception {
        // Driver 2 gets the bike list (DriverOrderActivity), and the fare filter set below in
        // CurrentInfos applies to its waiting orders.
        signIn(2);
        CurrentInfos.getInstance().setLat(37.52);
        CurrentInfos.getInstance().setLon(127.03);
        CurrentInfos.getInstance().setUseFilterList(true);
        CurrentInfos.getInstance().setPriceOrderRange(10000);
        startService();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.layout_menu_wait_order).performClick();
        tapInDialog(R.string.alert_confirm_start_order, R.id.btn_ok);
        ListView list = shownList(startNext(menu, DriverOrderActivity.class));
        // bike orders 1003 (8,800) and 1004 (12,000): the fare filter leaves 1004
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        assertEquals(1004, ((Quick) list.getItemAtPosition(list.getHeaderViewsCount())).getQuickNo());
    }

    @Test
    public void aPushedOrderPopsUpWithItsSoundUnlessFilteredOutOrPopupsAreOff() throws Exception {
        QuickDriverService service = goOnDuty(1);
        CurrentInfos.getInstance().setShowOrderPopup(false); // the order screen's popup switch
        addOrder(4, 12000, 37.5); // 1007: dropped
        backend.changeOrderStatus(1001, 10, 1); // a marker: its popup comes after 1007 is handled
        // The marker's popup intent can only arrive after the order pushed before it has been
        // handled, so switching popups back on cannot reach 1007.
        awaitIntent();
        CurrentInfos.getInstance().setShowOrderPopup(true);
        CurrentInfos.getInstance().setPriceOrderRange(10000);
        CurrentInfos.getInstance().addBlockedQuickNumber(1009);
        // The count covers the whole life of the service's sound pool, so only its growth from
        // here is checked.
        int sounds = soundsPlayed(service);
        addOrder(4, 9000, 37.5); // 1008: under the driver's price
        addOrder(4, 12000, 37.5); // 1009: blocked
        long shown = addOrder(4, 12000, 37.5);
        // The first delivery screen to start must be the last order's: 1008 is under the 10000
        // minimum and 1009 is blocked, so neither starts one, and exactly one sound goes with the
        // order shown.
        assertEquals(shown, awaitStarted(CloudDeliveryActivity.class).getCurrentQuick().getQuickNo());
        assertEquals(sounds + 1, soundsPlayed(service));
    }

    /** The service's 60 s check of a public-transport driver: it rings while an unexpired order waits. */
    @Test
    public void theOrderCheckRingsForAnOrderUpdatedAtTwelveFiftyUntilItExpires() throws Exception {
        // The JVM's default zone is changed below and restored in finally, so later tests keep
        // their own local time.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT")); // so that every offset below stays within 13 hours
            setLocalTime(12, 50);
            backend.reset(); // the orders are updated now, 12:50
            signIn(1);
            // Goes on duty directly through the service rather than through the menu's dialog.
            final QuickDriverService service = startService().get();
            service.startWorking();
            setLocalTime(13, 10); // the backend's serverTime: 20 of the 30 valid minutes gone
            // The 60 s check is called through reflection instead of waiting for its timer, so
            // each check runs at the local time just set.
            final Method check = QuickDriverService.class.getDeclaredMethod("requestGetAvailableQuicks");
            check.setAccessible(true);
            check.invoke(service);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return soundsPlayed(service) == 1;
                }
            });
            setLocalTime(13, 30); // expired: no sound, and the check stops
            check.invoke(service);
            // The check stopping shows as the service clearing this private field, and the field
            // is polled because the check's answer is handled later.
            final Field timer = QuickDriverService.class.getDeclaredField("mOrderCheckTimer");
            timer.setAccessible(true);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return timer.get(service) == null;
                }
            });
            // Still 1: the expired order must not ring again.
            assertEquals(1, soundsPlayed(service));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Moves the JVM's time zone so that local time is now hh:mm, the one nearest the present local time, so
     * that the later times stay on the first one's day (the app and the backend use local time).
     */
    private static void setLocalTime(int hour, int minute) {
        // Works in whole minutes: now is minutes since the epoch and zone is the present offset in
        // minutes, so (now + zone) % 1440 is the present local minute of the day.
        long now = System.currentTimeMillis() / 60000, zone = TimeZone.getDefault().getOffset(now * 60000) / 60000;
        // Adding 720, taking floorMod 1440 and subtracting 720 turns target minus present into the
        // signed shift in [-720, 720) that reaches hh:mm by the shortest way. In GMT at 03:00 with
        // target 12:50: 770 - 180 + 720 = 1310, less 720 gives 590, an offset of +09:50. At 20:00:
        // 770 - 1200 + 720 = 290, less 720 gives -430, that is -07:10.
        long offset = zone + Math.floorMod(hour * 60 + minute - (now + zone) % 1440 + 720, 1440L) - 720;
        // The sign is written apart and the absolute value is split into hours and minutes, so
        // -430 becomes GMT-07:10 and 0 becomes GMT+00:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** How often the service played the order sound. */
    static int soundsPlayed(QuickDriverService service) throws Exception {
        // The pool is private to the service, so it is read by reflection; Robolectric's shadow
        // records every playback of that sound since the pool was made.
        Field pool = QuickDriverService.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(service)).getResourcePlaybacks(R.raw.quickquick_sound_03).size();
    }
}
