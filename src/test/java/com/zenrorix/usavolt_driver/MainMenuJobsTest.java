/*
 * Robolectric tests cover what `MainMenuActivity` does as it is created and resumed: notice
 * pop-ups tracked by a per-notice "seen" date in `CurrentInfos`, the app version check against a
 * version the fake backend publishes, the safe-goods and changed-terms prompts, and the
 * location-off guide. They also cover the home button on another screen and both exits of the
 * get-off dialog. Several tests call `pause().resume()` on the same controller to rerun the
 * resume-time checks without a stop. The test and the app share state through `CurrentInfos` and
 * `PreferenceUtil`, which the assertions read directly.
 */
package com.zenrorix.usavolt_driver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.activity.AgreementActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.activity.NotisActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.dialog.GetOffDialog;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.widget.NoticeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the main menu's notices, version check, reminders, terms, home button and getting off. */
public class MainMenuJobsTest extends AppTestBase {

    @Test
    public void aNoticeSeenTodayIsSkippedAndTheNextIsMarkedSeen() throws Exception {
        signIn(1);
        // The same `yyyy-MM-dd` form the assertion below expects, so notice 1 counts as already
        // seen today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        CurrentInfos.getInstance().setNoticeDate(1, today);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NoticeDialog;
            }
        });
        Dialog notice = ShadowDialog.getLatestDialog();
        // With notice 1 skipped, the dialog shown is the next notice.
        assertEquals("Holiday hours", dialogTitle());
        notice.findViewById(R.id.btn_close).performClick();
        // Closing a notice stamps today against its number, which is what makes it skipped on a
        // later open.
        assertEquals(today, CurrentInfos.getInstance().getNoticeDate(2));
    }

    @Test
    public void versionCheckOffersAMinorUpdateAndForcesAMajorOne() throws Exception {
        signIn(1);
        // Version 2 counts as a minor update; cancelling it still records 2 as the checked
        // version, so the same offer is not repeated.
        backend.publishAppVersion(2);
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        tapInDialog(R.string.alert_new_minor_version, R.id.btn_cancel);
        assertEquals(2, PreferenceUtil.instance(controller.get()).getCheckedVersion());

        // Version 1001 counts as a major update.
        backend.publishAppVersion(1001);
        PreferenceUtil.instance(controller.get()).setVersionCheckTime(0); // twelve hours on
        // Resuming reruns the version check, now that the stored check time has been reset.
        controller.pause().resume();
        final String major = controller.get().getString(R.string.alert_new_major_version);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogWith(major) != null;
            }
        });
        // The major-update dialog cannot be cancelled, and its OK both opens the store page for
        // this package and finishes the menu.
        assertFalse(shadowOf(dialogWith(major)).isCancelable());
        dialogWith(major).findViewById(R.id.btn_ok).performClick();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=" + controller.get().getPackageName(), store.getDataString());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void safeGoodsReminderShowsUntilAgreed() throws Exception {
        signIn(1);
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Agreeing records the answer, so the reminder is absent after the next resume.
        tapInDialog(R.string.alert_agree_safe_goods, R.id.btn_ok);
        controller.pause().resume();
        assertNull(dialogWith(controller.get().getString(R.string.alert_agree_safe_goods)));
    }

    @Test
    public void locationTurnedOffAfterADialogPausedTheMenuAsksToTurnItOn() throws Exception {
        goOnDuty(1);
        Robolectric.buildActivity(MainMenuActivity.class).setup().pause().resume(); // a dialog over it, no stop
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off, so no location source is left when the change arrives.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false); // broadcasts the change
        // The provider broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialogWith(R.string.gps_on_guide));
    }

    @Test
    public void changedTermsAreAgreedAgain() throws Exception {
        signIn(1);
        // A stored term version lower than the new one from the login answer makes the menu ask
        // for agreement again.
        CurrentInfos.getInstance().setTermVersion("1");
        CurrentInfos.getInstance().setNewTermVersion("2"); // as a login answer stores it
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        tapInDialog(R.string.noti_changed_terms, R.id.btn_ok);
        AgreementActivity agreement = startNext(menu, AgreementActivity.class);
        WebView terms = (WebView) agreement.findViewById(R.id.web_view);
        // The test web view loads no page, so the screen's own page-finished callback is called
        // directly with the agreement address, as a loaded page would trigger it.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, Common.DRIVER_AGREEMENT_URL);
        agreement.findViewById(R.id.agreement_combo_box_2).performClick();
        // Checking the box stores the new term version and closes the agreement screen.
        assertEquals("2", CurrentInfos.getInstance().getTermVersion());
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void homeButtonReturnsToTheMenu() throws Exception {
        signIn(1);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.layout_menu_notis).performClick();
        NotisActivity notices = startNext(menu, NotisActivity.class);
        View home = notices.getWindow().getDecorView().findViewById(R.id.img_home);
        assertTrue(home.isShown());
        home.performClick();
        Intent menuAgain = shadowOf(notices).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menuAgain.getComponent().getClassName());
        // `FLAG_ACTIVITY_CLEAR_TASK` means the menu starts in a fresh task, with the notices
        // screen and everything under it cleared.
        assertTrue((menuAgain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void getOffEitherStopsWorkAndClosesOrOnlyCloses() throws Exception {
        signIn(1);
        // The same service instance is kept for both get-off choices, so its working state carries
        // from the first to the second.
        QuickDriverService service = startService().get();
        service.startWorking();
        // The exit-app choice only closes the menu and leaves the driver working.
        MainMenuActivity menu = getOff(R.id.btnExitApp);
        assertTrue(menu.isFinishing());
        assertTrue(service.isWorking());
        // The leave-work choice stops work as well as closing the menu.
        menu = getOff(R.id.btnLeaveWork);
        assertTrue(menu.isFinishing());
        assertFalse(service.isWorking());
    }

    /** A main menu whose get-off button is tapped, then this button of the get-off dialog. */
    private static MainMenuActivity getOff(int button) {
        // A new menu is built on each call, so every choice starts from an unfinished activity.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.layout_menu_get_off).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GetOffDialog);
        dialog.findViewById(button).performClick();
        return menu;
    }
}
