/*
 * Drives the accept flow end to end under Robolectric, against the backend and helpers inherited
 * from AppTestBase. A driver signs in or goes on duty, the running QuickDriverService shows an
 * order's DeliveryActivity popup, and buttons are clicked. The test then checks the order's status
 * and driver as the backend holds them, the toasts and dialogs shown, the activities started, and
 * the blocked-order list in CurrentInfos. Work happens asynchronously, so each step waits through
 * waitFor or an await helper before asserting.
 */
package com.zenrorix.usavolt_driver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.model.QuickPopupData;
import com.zenrorix.usavolt_driver.activity.DeliveryActivity;
import com.zenrorix.usavolt_driver.activity.DriverOrderActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.service.QuickDriverService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: accept (pre-accept, countdown, final accept), reject, cancel in the window, auto-accept. */
public class AcceptJobsTest extends AppTestBase {

    @Test
    public void acceptPreAcceptsCountsDownThenAcceptsForGood() throws Exception {
        signIn(2);
        QuickDriverService service = startService().get();
        service.showQuickPopupFromUI(quick(1003)); // a waiting list row's tap
        final DeliveryActivity popup = awaitStarted(DeliveryActivity.class);
        popup.findViewById(R.id.btnDeliveryAssigne).performClick();
        final Button cancel = (Button) popup.findViewById(R.id.btnDeliveryCancel);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The countdown on the cancel button reaching 58 shows the accept was answered and
                // the pre-accept window is running.
                return cancel.getText().toString().endsWith("( 58 )");
            }
        });
        // Status 7 is what the backend holds once the pre-accept is taken.
        assertEquals(7, status(1003));
        // The 60 s window, shortened: the screen forces the final accept when it finds the window over.
        service.getQuickAcceptManager().forceNewAccept(popup.getCurrentQuick());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return popup.getCurrentQuick().getStatus() == 10;
            }
        });
        // After the forced accept, 10 shows both in the backend and in the popup's own copy of the
        // order.
        assertEquals(10, status(1003));
        assertTrue(((TextView) popup.findViewById(R.id.txt_quick_status)).getText().toString()
                .startsWith(popup.getString(R.string.status_assigne_fix)));
    }

    @Test
    public void preAcceptExtrasOpenTheDeliveryOnceThoughTheListIsRecreated() throws Exception {
        signIn(2);
        startService();
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), DriverOrderActivity.class)
                .putExtra("new_accept", true).putExtra("quick", quick(1003).toJsonString()).putExtra("user", "{}");
        ActivityController<DriverOrderActivity> orders = Robolectric.buildActivity(DriverOrderActivity.class, extras).setup();
        Intent delivery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeliveryActivity.class.getName(), delivery.getComponent().getClassName());
        // The list screen turns new_accept into a preAccept flag on the delivery screen it starts.
        assertTrue(delivery.getBooleanExtra("preAccept", false));
        orders.recreate(); // e.g. the device is turned
        // getNextStartedActivity removes the intent it returns, so null here means no second
        // DeliveryActivity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void acceptRefusedWhenAnotherDriverHasItOrThePointsAreTooLow() throws Exception {
        signIn(2);
        QuickDriverService service = startService().get();
        service.showQuickPopupFromUI(quick(1004));
        DeliveryActivity popup = awaitStarted(DeliveryActivity.class);
        // The order goes to driver 3 after the popup opened, so driver 2's accept is refused and
        // the popup closes with the failed_aleady_ing toast.
        backend.assignOrder(1004, 3);
        popup.findViewById(R.id.btnDeliveryAssigne).performClick();
        waitForFinish(popup);
        assertEquals(popup.getString(R.string.failed_aleady_ing), toast());

        signIn(5); // 3,000 points
        service.showQuickPopupFromUI(quick(1003));
        popup = awaitStarted(DeliveryActivity.class);
        popup.findViewById(R.id.btnDeliveryAssigne).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogWith(R.string.alert_point_less) != null;
            }
        });
        // The refusal leaves the order untouched at status 0.
        assertEquals(0, status(1003));
        tapInDialog(R.string.alert_point_less, R.id.btn_ok);
        Intent next = awaitIntent();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        // OK on the low-points dialog opens the main menu with move_calculate set.
        assertTrue(next.getBooleanExtra("move_calculate", false));
    }

    @Test
    public void rejectBlocksTheOrderAndATimedOutAdminAssignmentIsDenied() throws Exception {
        QuickDriverService service = goOnDuty(2);
        // Shortens the reply window used below to one second, so the assignment times out within
        // the test.
        CurrentInfos.getInstance().setAssignRejectTime(1);
        service.showQuickPopupFromUI(quick(1003));
        DeliveryActivity popup = awaitStarted(DeliveryActivity.class);
        popup.findViewById(R.id.btn_reject).performClick();
        assertTrue(popup.isFinishing());
        // Rejecting adds the order number to the blocked list, as a Long.
        assertTrue(CurrentInfos.getInstance().getBlockedQuickNumberList().contains(1003L));

        backend.assignOrder(1004, 2); // status 3, answered within 1 s or denied
        assertEquals(1004, awaitStarted(DeliveryActivity.class).getCurrentQuick().getQuickNo());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Nothing answers the 1004 popup, so status 2 shows the assignment was denied when
                // the window ran out.
                return status(1004) == 2;
            }
        });
    }

    @Test
    public void cancelWithinThePreAcceptWindow() throws Exception {
        signIn(2);
        startService().get().showQuickPopupFromUI(quick(1003));
        final DeliveryActivity popup = awaitStarted(DeliveryActivity.class);
        popup.findViewById(R.id.btnDeliveryAssigne).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The cancel button is tapped only once the popup's copy shows the pre-accept,
                // status 7.
                return popup.getCurrentQuick().getStatus() == 7;
            }
        });
        popup.findViewById(R.id.btnDeliveryCancel).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status(1003) == 0 && dialogWith(R.string.cancelComplete) != null;
            }
        });
        tapInDialog(R.string.cancelComplete, R.id.btn_ok);
        assertTrue(popup.isFinishing());
        // A cancelled order is blocked just like a rejected one.
        assertTrue(CurrentInfos.getInstance().getBlockedQuickNumberList().contains(1003L));
    }

    @Test
    public void autoAcceptTakesAPushedOrderWithinTheRangeWithoutATap() throws Exception {
        goOnDuty(2);
        CurrentInfos.getInstance().setLat(37.51);
        CurrentInfos.getInstance().setLon(127.05);
        CurrentInfos.getInstance().setAutoAcceptMode(true);
        // The range works out in metres here. The 37.60 order, 0.09° of latitude or about 10 km
        // away, falls outside 3000, and the 37.515 one, about 0.56 km away, falls inside.
        CurrentInfos.getInstance().setAutoOrderRange(3000);
        long far = addOrder(1, 10000, 37.60); // 10 km away: the usual popup
        Intent popup = awaitIntent();
        assertEquals(far, JacksonUtils.toObject(popup.getStringExtra("quickPopupData"), QuickPopupData.class)
                .getQuick().getQuickNo());
        // The default is true, so a missing extra would fail the check rather than pass it. The
        // near order's check below defaults to false for the same reason.
        assertFalse(popup.getBooleanExtra("auto_accept", true));

        final long near = addOrder(1, 10000, 37.515);
        popup = awaitIntent();
        assertTrue(popup.getBooleanExtra("auto_accept", false));
        // Without a tap, the near order is already pre-accepted (7) and assigned to driver 2.
        assertEquals(7, status(near));
        assertEquals(2, ((Number) backend.getOrder(near).get("driverNo")).intValue());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the order number cast to int.
        assertNotNull(shadowOf(notifications).getNotification((int) near));
        assertEquals(7, JacksonUtils.toObject(popup.getStringExtra("quick"), Quick.class).getStatus());
    }

    static int status(long quickNo) {
        // Read through Number, so an Integer or a Long in the backend's map both work.
        return ((Number) backend.getOrder(quickNo).get("status")).intValue();
    }

    private static void waitForFinish(final DeliveryActivity popup) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return popup.isFinishing();
            }
        });
    }
}
