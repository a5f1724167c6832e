/*
 * Robolectric tests drive the money side of the app: the calculation screen's day totals, a
 * deposit that issues a virtual account, withdrawals checked on the screen and by the backend, a
 * payout-account change and the bank log's date range. They also exercise the older bank screen
 * and `RechargeDialog`. Each test signs a driver in, opens `DriverCalculateActivity` on a tab by
 * index, and waits for backend values, which are shown with thousands separators. The helpers
 * `select`, `enterWithdrawAmount` and `withdraw` fill and confirm the pop-ups in the order the
 * screen needs. `withdraw` returns only once the outcome dialog has replaced the confirmation.
 */
package com.zenrorix.usavolt_driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.activity.BankAccountActivity;
import com.zenrorix.usavolt_driver.activity.DriverCalculateActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.widget.CustomDialog;
import com.zenrorix.usavolt_driver.widget.RechargeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day's calculation, deposit, withdraw, the payout account and the bank log. */
public class MoneyJobsTest extends AppTestBase {

    @Test
    public void calculationOpensFromMenuAndLowPointsAndShowsTheDay() throws Exception {
        backend.changeOrderStatus(1003, 50, 2); // a cash order of 11,000 done today
        signIn(2);
        // The `move_calculate` extra makes the menu open the calculation screen by itself on
        // creation. After that, the menu's own button is checked to open it again.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent().putExtra("move_calculate", true)).setup().get();
        startNext(menu, DriverCalculateActivity.class);
        menu.findViewById(R.id.layout_menu_calculate).performClick();
        Activity calc = startNext(menu, DriverCalculateActivity.class);
        // One cash order counted, its 11,000 added to the cash total, and 80,000 shown as the
        // driver's current account.
        waitForText(calc, R.id.tvCashCountValue, "1");
        assertEquals("11,000", text(calc, R.id.tvCashValue));
        assertEquals("80,000", text(calc, R.id.tvCurrentAccountValue));
    }

    @Test
    public void depositOfExactly1000GetsAVirtualAccount() throws Exception {
        signIn(1);
        Activity calc = tab(DriverCalculateActivity.class, 1);
        // Driver 1 starts with a balance of 50,000 on the backend.
        waitForText(calc, R.id.tv_current_balance, "50,000");
        calc.findViewById(R.id.btnDeposit).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        select(popup, 1);
        ((EditText) popup.findViewById(R.id.etPaidMoney)).setText("1000");
        popup.findViewById(R.id.btn_ok).performClick();
        waitForText(calc, R.id.tv_vbank_name, "First National");
        // Once a virtual account exists, the deposit notice is shown and the deposit button is
        // hidden.
        assertEquals(View.VISIBLE, calc.findViewById(R.id.layoutDoDepositMsg).getVisibility());
        assertEquals(View.GONE, calc.findViewById(R.id.btnDeposit).getVisibility());
    }

    @Test
    public void withdrawAboveTheBalanceIsRefusedWithTheReason() throws Exception {
        signIn(3);
        Activity calc = tab(DriverCalculateActivity.class, 1);
        // Driver 3 has 120,000; 120,000 − 30,000 kept = 90,000, the largest amount the screen
        // allows.
        waitForText(calc, R.id.tv_current_balance, "120,000");
        enterWithdrawAmount(calc, "90001"); // more than the balance less the 30,000 kept
        assertEquals(calc.getString(R.string.errorWithdrawPossibleValue), toast());
        // 90,000 passes the screen's check and the backend accepts it.
        withdraw(calc, "90000");
        assertEquals(calc.getString(R.string.completeWithdrawRequestTitle), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The screen still holds the balance it loaded; the backend now has 30,000.
        withdraw(calc, "90000");
        // This time the backend refuses, since 120,000 − 90,000 = 30,000 is left. Its reason comes
        // back as the dialog message, and the stored balance is unchanged.
        assertEquals(calc.getString(R.string.failedWithdrawRequestTitle), dialogTitle());
        assertEquals("The amount is more than your balance.", dialogMessage());
        assertEquals(30000L, backend.getDriver(3).get("paidMoney"));
    }

    @Test
    public void payoutAccountChangeUpdatesTheStoredDriver() throws Exception {
        signIn(1);
        Activity calc = tab(DriverCalculateActivity.class, 1);
        waitForText(calc, R.id.tv_current_balance, "50,000");
        calc.findViewById(R.id.btnAccountChange).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Spinner position 3 is sent to the backend as bank code 003 in this test.
        select(dialog, 3);
        ((EditText) dialog.findViewById(R.id.etAccountNum)).setText("330999888777");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitForText(calc, R.id.tvBankAccountNum, "330999888777");
        assertEquals("003", backend.getDriver(1).get("bankCode"));
        // The new account number is written both to the backend and to the driver held in
        // `CurrentInfos`.
        assertEquals("330999888777", CurrentInfos.getInstance().getDriver().getBankAccount());
    }

    @Test
    public void bankLogShowsTheRangeChosen() throws Exception {
        signIn(2);
        // Tab 2 is the bank log, which starts on today's date and finds no entries for driver 2.
        Activity calc = tab(DriverCalculateActivity.class, 2);
        waitForVisible(calc, R.id.txt_empty_msg); // nothing today
        // Moving the start back four days takes in the withdrawal two days ago but not the deposit
        // six days ago.
        pickDate(calc, -4);
        waitForVisible(calc, R.id.list_view);
        ListView list = (ListView) calc.findViewById(R.id.list_view);
        // The header and the withdrawal of 2 days ago; the deposit of 6 days ago is before the range.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // A withdrawal is shown as a negative amount with a thousands separator.
        assertEquals("-20,000", ((TextView) row.findViewById(R.id.tvBankPrice)).getText().toString());
    }

    @Test
    public void bankLogOpenedBeforeTheDriverIsKnownLoadsOnTheNextResume() throws Exception {
        // The screen is created and its bank-log tab opened while no driver is signed in, so there
        // is nothing to load yet.
        ActivityController<DriverCalculateActivity> controller = Robolectric.buildActivity(DriverCalculateActivity.class).setup();
        Activity calc = controller.get();
        calc.findViewById(R.id.tab_layout).findViewWithTag(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        signIn(2);
        // Resuming after sign-in loads the log for the now-known driver, and the range then works
        // as above.
        controller.pause().resume();
        pickDate(calc, -4);
        waitForVisible(calc, R.id.list_view);
        assertEquals(2, ((ListView) calc.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void oldBankScreenAndRechargeDialogDoWhatTheirCodeDoes() throws Exception {
        signIn(1);
        Activity bank = Robolectric.buildActivity(BankAccountActivity.class).setup().get();
        // This screen shows the balance without a thousands separator, followed by the currency
        // string.
        assertEquals("50000" + bank.getString(R.string.won), text(bank, R.id.txt_balance));
        assertEquals("110234567890", text(bank, R.id.tvDepositAccount));
        bank.findViewById(R.id.btnCharge).performClick();
        assertEquals(bank.getString(R.string.onDeveloping), toast());

        // A one-element array serves as a flag the anonymous listener can set.
        final boolean[] issued = {false};
        RechargeDialog recharge = new RechargeDialog(bank);
        recharge.showWithdrawDialog(R.string.depositTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                issued[0] = true;
            }
        }, null, CurrentInfos.getInstance().getDriver());
        // With no bank chosen, OK neither closes the dialog nor calls the listener.
        recharge.findViewById(R.id.btn_ok).performClick(); // no bank chosen
        assertTrue(recharge.isShowing() && !issued[0]);
        select(recharge, 2);
        recharge.findViewById(R.id.btn_ok).performClick();
        assertTrue(issued[0]);
        // After a bank is chosen, OK calls the listener and stores the bank code for position 2 in
        // the default shared preferences.
        assertEquals("002", PreferenceManager.getDefaultSharedPreferences(bank).getString(Common.Pref.VIRTUAL_BANK_CODE, null));

        bank.findViewById(R.id.btnBack).performClick();
        assertTrue(bank.isFinishing());
    }

    /**
     * Picks a position in the dialog's bank spinner; the caller's dialog must contain `spiBank`.
     */
    private static void select(Dialog dialog, int bank) {
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spiBank);
        spinner.setSelection(bank);
        shadowOf(Looper.getMainLooper()).idle(); // the selection reaches its listener on layout
    }

    private static void enterWithdrawAmount(Activity calc, String amount) {
        // Tapping the amount field opens an input dialog, and its OK passes the typed value to the
        // screen's own checks.
        calc.findViewById(R.id.tvWithDrawAmmount).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_message)).setText(amount);
        input.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Enters the amount, taps withdraw, confirms, then blocks until the result dialog appears.
     */
    private static void withdraw(Activity calc, final String amount) throws Exception {
        enterWithdrawAmount(calc, amount);
        calc.findViewById(R.id.btnWithDraw).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The outcome is a new `CustomDialog` that is not the confirmation, so a
                // confirmation that is itself a `CustomDialog` does not end the wait early.
                return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof CustomDialog;
            }
        });
    }

    private static String dialogMessage() {
        // Non-breaking spaces in the message become plain spaces, so it can be compared with an
        // ordinary string.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message)).getText().toString().replace('\u00A0', ' ');
    }
}
