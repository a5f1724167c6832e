/*
 * Robolectric tests drive the driver-information screen, its delivery-history list, the notices
 * list and the service-policy page against the `backend` fake inherited from `AppTestBase`. Each
 * test first shapes backend orders or the shared `CurrentInfos` singleton, then signs a driver in
 * by number. It then opens screens through the main menu or `tab`, and polls with `waitFor`,
 * `waitForText` or `waitForVisible`, because screen data arrives after the activity is created. A
 * backend change counts only for requests made after it, so the order of `changeOrderStatus`,
 * `changeOrderInfo` and `signIn` in each test decides what the screens show.
 */
package com.zenrorix.usavolt_driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zenrorix.usavolt_driver.activity.DriverInfoActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.activity.NotisActivity;
import com.zenrorix.usavolt_driver.activity.ServicePolicyActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.widget.NoticeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's information and delivery history, the notices and the service policy. */
public class InfoJobsTest extends AppTestBase {

    @Test
    public void myInfoShowsTheDriverWithPictureAndCallsTheCenter() throws Exception {
        signIn(2);
        // The count of "13" awaited below depends on this change being picked up when the info
        // screen loads the driver.
        backend.changeOrderStatus(1003, 50, 2); // after sign-in: only getdriver brings the 13th delivery
        CurrentInfos.getInstance().setCenterCallNumber("+12025550100"); // as a login stores it
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.layout_menu_my_info).performClick();
        // `startNext` hands back the activity the menu click started; its fields fill in later, so
        // the next step waits for the count before reading the other texts.
        Activity info = startNext(menu, DriverInfoActivity.class);
        waitForText(info, R.id.tvProcessCount, "13");
        assertEquals("Jordan Lee", text(info, R.id.tvName));
        assertEquals("12GA3456", text(info, R.id.tvCarNum));
        final NetworkImageView pic = (NetworkImageView) info.findViewById(R.id.ivProfilePic);
        // The check is `instanceof` first, so a placeholder drawable of another type simply fails
        // the poll instead of throwing on the cast.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pic.getDrawable() instanceof BitmapDrawable // one without a bitmap while Volley loads
                        && ((BitmapDrawable) pic.getDrawable()).getBitmap() != null
                        && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 64; // the backend's picture
            }
        });
        // The picture address is the backend's file base joined with a per-driver file name for
        // driver 2.
        assertEquals(backend.fileBaseUrl() + "/driver_2.png", pic.getImageURL());
        info.findViewById(R.id.btnDoCallQQ).performClick();
        // The call button starts an `ACTION_CALL` intent to the number stored in `CurrentInfos`
        // above; Robolectric records the intent without dialing anything.
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+12025550100", call.getDataString());
    }

    @Test
    public void myDeliveryHistoryListsTheDayChosen() throws Exception {
        // Both orders in this test get the same assign and complete times, so every row checked
        // below has known values.
        Map<String, Object> times = new HashMap<String, Object>();
        times.put("assignTime", "2020-01-01 02:03:04");
        times.put("completeTime", "2020-01-02 03:04:05");
        backend.changeOrderStatus(1003, 50, 2);
        backend.changeOrderInfo(1003, times); // updated: now
        // Sign-in comes after the backend changes so that the history request sees order 1003 as
        // done by driver 2.
        signIn(2);
        Activity info = tab(DriverInfoActivity.class, 1);
        waitForVisible(info, R.id.list_view);
        ListView list = (ListView) info.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount()); // the header and today's delivery
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("성수동", ((TextView) row.findViewById(R.id.tvQuickRowDest)).getText().toString());
        // The assign time supplies the short date and the order time; the complete time supplies
        // the done time, each in hours and minutes.
        assertEquals("200101", ((TextView) row.findViewById(R.id.tvQuickDate)).getText().toString());
        assertEquals("02:03", ((TextView) row.findViewById(R.id.tvQuickOrderTime)).getText().toString());
        assertEquals("03:04", ((TextView) row.findViewById(R.id.tvQuickDoneTime)).getText().toString());
        // `pickDate` with -1 moves the chosen day back one day, and the list gives way to the
        // empty message.
        pickDate(info, -1);
        waitForVisible(info, R.id.txt_empty_msg); // none yesterday

        backend.changeOrderStatus(1001, 50, 1);
        backend.changeOrderInfo(1001, times);
        // Signing in again switches `CurrentInfos` to driver 1, so the new info screen shows that
        // driver's history.
        signIn(1); // a public-transport driver's rows
        Activity cloud = tab(DriverInfoActivity.class, 1);
        waitForVisible(cloud, R.id.list_view);
        ListView cloudList = (ListView) cloud.findViewById(R.id.list_view);
        // Position 0 is read here, unlike the header-first list above; the date column of this row
        // shows the completion time in hours and minutes.
        View cloudRow = cloudList.getAdapter().getView(0, null, cloudList);
        assertEquals("03:04", ((TextView) cloudRow.findViewById(R.id.tvHistoryRowDate)).getText().toString());
    }

    @Test
    public void noticesListOpensTheNoticeTapped() throws Exception {
        signIn(1);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The menu shows a `NoticeDialog` of its own after loading. Waiting for it first means the
        // latest dialog read after the tap is the one the tap opened, not a late automatic pop-up.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NoticeDialog; // the menu's own pop-up first
            }
        });
        menu.findViewById(R.id.layout_menu_notis).performClick();
        NotisActivity notis = startNext(menu, NotisActivity.class);
        // The notices list has no id of its own; it is the first child of the content container in
        // the window's decor view.
        final ListView list = (ListView) ((ViewGroup) notis.getWindow().getDecorView().findViewById(R.id.content_container)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // Position 1 is the second of the two loaded notices.
        shadowOf(list).performItemClick(1);
        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertEquals("Holiday hours", dialogTitle());
        assertEquals("The call center closes at 6 pm on public holidays.",
                ((TextView) notice.findViewById(R.id.txt_message)).getText().toString());
    }

    @Test
    public void servicePolicyShowsTheDriverTermsAndCloses() {
        ServicePolicyActivity policy = Robolectric.buildActivity(ServicePolicyActivity.class).setup().get();
        // This screen needs no signed-in driver; its web view loads the backend's driver-terms
        // address as soon as it is created.
        assertEquals(backend.driverTermsUrl(), shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());
        policy.getWindow().getDecorView().findViewById(R.id.layout_close).performClick();
        assertTrue(policy.isFinishing());
    }
}
