/*
 * Robolectric tests run the phone login: `LoginActivity` takes a phone and password and moves to
 * `SignupActivity`, which requests an SMS code, accepts it typed or read from a retrieved SMS, and
 * on success opens the main menu. `loginWith` builds a fresh login screen and taps login.
 * `codeRequested` builds on it by requesting the code and closing the "sent" notice, so every test
 * begins from a new screen. The fake backend records each code it sends, so tests read it back
 * with `lastSmsCode` and never hard-code one. Login state lives in `PreferenceUtil` and
 * `CurrentInfos`, which the assertions inspect directly.
 */
package com.zenrorix.usavolt_driver;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zenrorix.usavolt_driver.activity.AgreementActivity;
import com.zenrorix.usavolt_driver.activity.LoginActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.activity.SignupActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: log in with the password and the texted code, the code read from the SMS, the country. */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void driverLogsInWithPasswordAndTheTextedCode() throws Exception {
        SignupActivity signup = codeRequested("2025550101", "900101");
        // The code typed is exactly the one the backend recorded for this phone, so the only
        // variable left is the screen's own handling.
        type(signup, R.id.etSignupAuthNumber, backend.lastSmsCode("2025550101"));
        signup.getNextButton().performClick();
        next(signup, MainMenuActivity.class);
        // A successful code sets the stored login flag and fills `CurrentInfos` from the login
        // answer.
        assertTrue(PreferenceUtil.instance(signup).getIsLogin());
        assertEquals("1", CurrentInfos.getInstance().getNewTermVersion()); // the login answer's term version
        // The map API keys are filled in after the menu opens, by a later asynchronous request, so
        // they are polled for rather than asserted at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StringUtils.isNotEmpty(CurrentInfos.getInstance().getDaumApiKeys());
            }
        });
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        SignupActivity signup = codeRequested("2025550101", "900101");
        String code = backend.lastSmsCode("2025550101");
        // Only the first digit changes, so the code keeps its length and fails just on its value.
        // For example, a code starting with 1 gets a leading 2, and a code starting with any other
        // digit gets a leading 1.
        type(signup, R.id.etSignupAuthNumber, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        signup.getNextButton().performClick();
        assertEquals("The verification code is not correct.", waitForToast());
        // A refused code starts no activity and leaves the login flag false.
        assertNull(shadowOf(signup).getNextStartedActivity());
        assertFalse(PreferenceUtil.instance(signup).getIsLogin());
    }

    @Test
    public void unknownPhoneIsOfferedTheSignup() throws Exception {
        LoginActivity login = loginWith("2025550199", "123456");
        // An unknown phone still reaches the code screen; the refusal comes only when a code is
        // requested.
        SignupActivity signup = startNext(login, SignupActivity.class);
        signup.findViewById(R.id.btnSignupRequestAuthNum).performClick();
        // The signup offer's OK returns to a login screen, and that screen goes straight on to the
        // agreement screen.
        tapInDialog(R.string.alert_no_exist_phone_signup, R.id.btn_ok);
        LoginActivity again = startNext(signup, LoginActivity.class);
        startNext(again, AgreementActivity.class);
    }

    @Test
    public void missingOrShortPasswordIsAskedFor() throws Exception {
        // A fresh login screen is built for each value. An empty password and a five-character one
        // get the same toast, while the six-character passwords used elsewhere pass.
        for (String pass : new String[]{"", "12345"}) {
            LoginActivity login = loginWith("2025550101", pass);
            assertEquals(login.getString(R.string.alert_enter_pass), toast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void retrievedSmsFillsTheCode() throws Exception {
        SignupActivity signup = codeRequested("2025550101", "900101");
        String code = backend.lastSmsCode("2025550101");
        // The broadcast imitates the SMS Retriever's success result, with the code embedded in a
        // longer message text.
        signup.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your verification code is " + code + "."));
        // The receiver runs on the main looper, so the looper is idled before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, ((EditText) signup.findViewById(R.id.etSignupAuthNumber)).getText().toString());
        // Filling the code this way also enables the next button, just as typing would.
        assertTrue(signup.getNextButton().isEnabled());
    }

    @Test
    public void chosenCountryAppliesAndIsStored() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The country button is found by its visible text through `withText`.
        withText((ViewGroup) login.getWindow().getDecorView(), login.getString(R.string.selectCountryMsg)).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1, the second entry, is the one that must store Japan as the selected country.
        shadowOf(choice).clickOnItem(1);
        assertEquals(login.getString(R.string.country_japan), CurrentInfos.getInstance().getSelectCountry());
        // Choosing a country finishes this login screen and starts a new one, which comes up with
        // the Japanese locale.
        assertTrue(login.isFinishing());
        LoginActivity again = startNext(login, LoginActivity.class);
        assertEquals("ja", again.getResources().getConfiguration().locale.getLanguage());
    }

    /** The login screen with the phone and password typed and the login button tapped. */
    private static LoginActivity loginWith(String phone, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginPhone, phone);
        type(login, R.id.etLoginPass, pass);
        login.findViewById(R.id.btnLoginLogin).performClick();
        return login;
    }

    /** The code screen of a login, its code requested and the "sent" notice closed. */
    private static SignupActivity codeRequested(String phone, String pass) throws Exception {
        SignupActivity signup = startNext(loginWith(phone, pass), SignupActivity.class);
        signup.findViewById(R.id.btnSignupRequestAuthNum).performClick();
        tapInDialog(R.string.sms_send_complete_des, R.id.btn_ok);
        return signup;
    }

    /**
     * Depth-first search for a `Button` whose text equals `text` exactly. Groups are searched in
     * child order and the first match wins; other view types with the same text are ignored, and
     * null means no match anywhere below `group`.
     */
    private static View withText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof ViewGroup ? withText((ViewGroup) child, text)
                    : child instanceof Button && text.equals(((Button) child).getText().toString()) ? child : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
