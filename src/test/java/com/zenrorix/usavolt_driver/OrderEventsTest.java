/*
 * Has the backend raise the events a customer or an admin would cause (assignment, status or
 * detail changes, cancellation) while driver 1 is on duty, and checks which popup, dialog, screen
 * or notification the app answers with. Whether the order is open on the delivery screen decides
 * between a dialog on that screen and a separate popup activity. awaitIntent and awaitNotification
 * take the app's reactions one at a time, so each test consumes them in the order they happen.
 */
package com.zenrorix.usavolt_driver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.activity.BackgroundPopupActivity;
import com.zenrorix.usavolt_driver.activity.CloudDeliveryActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.activity.SignatureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the events from others (customer, admin) and the notifications' taps. */
public class OrderEventsTest extends AppTestBase {

    @Test
    public void adminAssignsThenChangesTheDetailsAndTheStatusOfTheOpenOrder() throws Exception {
        goOnDuty(1);
        backend.changeOrderStatus(1001, 10, 1);
        // No order screen is open yet, so the assignment arrives as a popup activity.
        BackgroundPopupActivity assigned = awaitStarted(BackgroundPopupActivity.class);
        assertEquals(assigned.getString(R.string.auto_accepted_from_admin),
                ((TextView) assigned.findViewById(R.id.txt_message)).getText().toString());
        // Confirming the popup opens the assigned order on the delivery screen.
        assigned.findViewById(R.id.btn_ok).performClick();
        final CloudDeliveryActivity screen = awaitStarted(CloudDeliveryActivity.class);

        backend.changeOrderStatus(1001, 50, 0); // done: the signature screen
        backend.changeOrderStatus(1001, 50, 0); // the same status again: nothing
        backend.changeOrderInfo(1001, Collections.<String, Object>singletonMap("adminMemo", "Gate 2"));
        // The memo change reaches the open screen later, so its text is polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Gate 2".equals(((TextView) screen.findViewById(R.id.txt_memo)).getText().toString());
            }
        });
        assertTrue(dialogWith(R.string.changed_quick_info) != null);
        // Status 50 leads to the signature screen, and the check below finds nothing more started,
        // so repeating the status started no second screen.
        assertEquals(SignatureActivity.class.getName(), awaitIntent().getComponent().getClassName());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void customerCancelsAnOrderInTheBackgroundOrOnTheOpenScreen() throws Exception {
        goOnDuty(1);
        backend.changeOrderStatus(1001, 10, 1);
        // 1001 is opened and stays in front, so its cancellation goes to its screen, while 1002's
        // goes to a popup.
        awaitStarted(BackgroundPopupActivity.class).findViewById(R.id.btn_ok).performClick();
        CloudDeliveryActivity screen = awaitStarted(CloudDeliveryActivity.class);
        backend.changeOrderStatus(1002, 10, 1);
        awaitIntent(); // its "assigned by the admin" popup

        // 1002 is not the open order, so its cancellation comes as a popup activity titled with
        // the cancel text.
        backend.cancelOrder(1002);
        Intent popup = awaitIntent();
        assertEquals(BackgroundPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(screen.getString(R.string.cancelOrder), popup.getStringExtra("title"));

        backend.cancelOrder(1001);
        // The open order's cancellation shows as a dialog on the delivery screen, and it is raised
        // later, so it is polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogWith(R.string.cancelOrderNoti) != null;
            }
        });
        tapInDialog(R.string.cancelOrderNoti, R.id.btn_ok);
        // Confirming sends the driver back to the main menu, with an extra that asks it to move on
        // to the waiting orders.
        Intent menu = awaitIntent();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("move_waitorder", false));
    }

    @Test
    public void tappingTheCancelOrNewOrderNotificationOpensTheOrderOrTheList() throws Exception {
        goOnDuty(1);
        backend.changeOrderStatus(1002, 10, 1);
        awaitIntent(); // the popups: assigned, then cancelled
        backend.cancelOrder(1002);
        awaitIntent();
        backend.changeOrderStatus(1001, 10, 1); // a second cancelled order: the first notification still opens its own
        awaitIntent();
        backend.cancelOrder(1001);
        awaitIntent();
        // Notification ids are the order numbers; both are posted before 1002's is tapped, so the
        // later one for 1001 must leave the earlier one's intent pointing at 1002.
        awaitNotification(1001);
        awaitNotification(1002).contentIntent.send();
        Intent order = awaitIntent();
        assertEquals(CloudDeliveryActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getBooleanExtra("notification", false));
        assertEquals(1002, JacksonUtils.toObject(order.getStringExtra("quick"), Quick.class).getQuickNo());
        // The order rides in the intent as JSON under "quick", with its number and a status of 5.
        assertEquals(5, JacksonUtils.toObject(order.getStringExtra("quick"), Quick.class).getStatus());

        addOrder(4, 10000, 37.5);
        awaitIntent(); // its popup, and with the app not in front a notification
        // A new order's notification uses id 0, and tapping it leads to the main menu's waiting
        // list rather than to one order.
        awaitNotification(0).contentIntent.send();
        Intent list = awaitIntent();
        assertEquals(MainMenuActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("move_waitorder", false));
    }

    /**
     * Polls the shadow notification manager until a notification with this id is posted, then
     * returns it so the caller can send its content intent.
     */
    private static Notification awaitNotification(final int id) throws Exception {
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications).getNotification(id) != null;
            }
        });
        return shadowOf(notifications).getNotification(id);
    }
}
