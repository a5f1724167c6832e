/*
 * Robolectric tests that drive the driver sign-up screens the way a user would and then check what
 * the backend stored. Each test builds or starts an activity, clicks its views, and moves on to
 * the activity it started through next(). Finally it reads the driver back with backend.getDriver.
 * Later sign-up screens receive the driver being built as JSON in the "driver" extra, which
 * start() reproduces. topDialogWith and tapInTopDialog poll for the newest showing dialog that
 * holds a view. addDocument walks one photo through Signup3Activity and feeds its result back to
 * the screen that asked for it.
 */
package com.zenrorix.usavolt_driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.activity.AcceptedDriverActivity;
import com.zenrorix.usavolt_driver.activity.AccountActivity;
import com.zenrorix.usavolt_driver.activity.AgreementActivity;
import com.zenrorix.usavolt_driver.activity.DriverOrderActivity;
import com.zenrorix.usavolt_driver.activity.LoginActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.activity.PersonalDataActivity;
import com.zenrorix.usavolt_driver.activity.Signup2Activity;
import com.zenrorix.usavolt_driver.activity.Signup3Activity;
import com.zenrorix.usavolt_driver.activity.Signup4Activity;
import com.zenrorix.usavolt_driver.activity.SignupActivity;
import com.zenrorix.usavolt_driver.activity.TransActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignupJobsTest extends AppTestBase {

    @Test
    public void truckDriverSignsUpAndAfterApprovalStartsAtTheMainMenu() throws Exception {
        // setup() runs the activity through create, start and resume, so its layout exists before
        // any view is clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLoginSingup).performClick();
        AgreementActivity agreement = next(login, AgreementActivity.class);
        WebView terms = (WebView) agreement.findViewById(R.id.web_view);
        // Robolectric's WebView loads no page, so the client's finish callback is fired by hand
        // with the terms URL, as a real load would do.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, Common.DRIVER_AGREEMENT_URL);
        agreement.findViewById(R.id.agreement_combo_box_2).performClick();
        tapInTopDialog(R.id.btn_ok); // the safe-goods notice

        SignupActivity signup = next(agreement, SignupActivity.class);
        // The ten digits typed here are expected back below with a +1 prefix, so the app or
        // backend adds the country code on the way.
        type(signup, R.id.etSignupPhone, "2025550177");
        signup.findViewById(R.id.btnSignupRequestAuthNum).performClick();
        tapInTopDialog(R.id.btn_ok); // "code sent"
        // The code is looked up under the same unprefixed digits the screen sent, so the key must
        // match what was typed, not the stored +1 form.
        type(signup, R.id.etSignupAuthNumber, backend.lastSmsCode("2025550177"));
        signup.getNextButton().performClick();

        TransActivity trans = next(signup, TransActivity.class);
        trans.findViewById(R.id.BoxTruck).performClick();
        // Picking the box truck opens a dialog; a size is chosen in it and confirmed before Next
        // is pressed.
        tapInTopDialog(R.id.radio_truck_2_5t);
        tapInTopDialog(R.id.btn_ok);
        trans.getNextButton().performClick();

        PersonalDataActivity personal = next(trans, PersonalDataActivity.class);
        type(personal, R.id.etName, "Sam Rivera");
        type(personal, R.id.etBirth, "880808");
        type(personal, R.id.etBirthReInput, "880808");
        type(personal, R.id.etCarNum, "77GA1234");
        type(personal, R.id.etInsuranceInfo, "Harbor 12");
        personal.getNextButton().performClick();

        final AccountActivity account = next(personal, AccountActivity.class);
        ((Spinner) account.findViewById(R.id.spiBank)).setSelection(2);
        type(account, R.id.etAccountNum, "5550001234");
        // chkBank does not turn checked at once after the account number is entered, so Next is
        // pressed only once polling sees it checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((CheckBox) account.findViewById(R.id.chkBank)).isChecked();
            }
        });
        account.getNextButton().performClick();
        Signup4Activity waiting = next(account, Signup4Activity.class);
        // The waiting screen's first message must contain the name typed on the personal-data
        // screen.
        assertTrue(((TextView) waiting.findViewById(R.id.tvMsgSignup1)).getText().toString().contains("Sam Rivera"));

        // Reads back driver number 6, the number the test expects this sign-up to have been given;
        // the map is a copy, so reading it changes nothing.
        Map<String, Object> driver = backend.getDriver(6);
        assertEquals("+12025550177", driver.get("phone"));
        assertEquals(7, driver.get("transType"));
        // The bank account holder is expected to equal the personal name, though the account
        // screen never asked for one.
        assertEquals("Sam Rivera", driver.get("bankAccountName"));
        // A fresh sign-up stays unapproved until approveDriver sets accept to true.
        assertEquals(false, driver.get("accept"));

        backend.approveDriver(6);
        // Only after approval does a new launch route to AcceptedDriverActivity.
        AcceptedDriverActivity accepted = next(launch(), AcceptedDriverActivity.class);
        accepted.findViewById(R.id.btn_start).performClick();
        // The start button is checked by the class of the intent it started, not by building
        // MainMenuActivity.
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredPhoneIsRefusedWithTheBackendsReason() throws Exception {
        Driver driver = new Driver();
        driver.setPhone("+12025550102");
        // The phone is one the backend already holds, so the do-later submit is refused.
        AccountActivity account = start(AccountActivity.class, driver);
        account.findViewById(R.id.btnDoLater).performClick();
        // The toast must be the app's own alert_already_phone text, and no next screen may open.
        assertEquals(account.getString(R.string.alert_already_phone), waitForToast());
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void doLaterWithoutADriverSendsNothing() throws Exception {
        // Built without a "driver" extra, so the screen has no driver to send; pressing do-later
        // must start nothing.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.btnDoLater).performClick();
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void publicTransportDriverWithOwnCarChecksDisplayNumberAndAddsDocuments() throws Exception {
        Driver driver = new Driver();
        driver.setPhone("+12025550188");
        TransActivity trans = start(TransActivity.class, driver);
        // Choosing BoxCloud and pressing Next asks about an own car before the personal-data
        // screen.
        trans.findViewById(R.id.BoxCloud).performClick();
        trans.getNextButton().performClick();
        tapInTopDialog(R.id.btn_cancel); // "yes", an own car

        final PersonalDataActivity personal = next(trans, PersonalDataActivity.class);
        type(personal, R.id.etName, "Dana Cho");
        type(personal, R.id.etBirth, "910909");
        type(personal, R.id.etBirthReInput, "910909");
        type(personal, R.id.etDisplayDriverNo, "P101"); // driver 1's
        personal.findViewById(R.id.txt_check_dis_no).performClick();
        // The dialog shows its message with ordinary spaces turned into non-breaking ones
        // (U+00A0), so the expected resource text is converted the same way before comparing.
        assertEquals(personal.getString(R.string.error_display_no).replace(" ", "\u00A0"),
                ((TextView) topDialogWith(R.id.txt_message).findViewById(R.id.txt_message)).getText().toString());
        tapInTopDialog(R.id.btn_ok);
        type(personal, R.id.etDisplayDriverNo, "P188");
        personal.findViewById(R.id.txt_check_dis_no).performClick();
        // A display number not yet taken makes the check tick chkDisplayDriverNo, which is awaited
        // because it is not set at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((CheckBox) personal.findViewById(R.id.chkDisplayDriverNo)).isChecked();
            }
        });
        personal.getNextButton().performClick();
        // With no documents yet, Next only shows a toast beginning with the car_pic text and stays
        // on this screen.
        assertTrue(toast().startsWith(personal.getString(R.string.car_pic)));
        assertNull(shadowOf(personal).getNextStartedActivity());

        // Both document areas must be filled, each through a full Signup3Activity round trip,
        // before Next moves on.
        addDocument(personal, R.id.layoutPublicIdCardAdd);
        addDocument(personal, R.id.layoutCarPicAdd);
        personal.getNextButton().performClick();
        AccountActivity account = next(personal, AccountActivity.class);
        // Do-later skips the bank details, and the sign-up still reaches the waiting screen.
        account.findViewById(R.id.btnDoLater).performClick();
        next(account, Signup4Activity.class);

        Map<String, Object> signedUp = backend.getDriver(6);
        assertEquals(4, signedUp.get("transType"));
        assertEquals(true, signedUp.get("owncar"));
        assertEquals("P188", signedUp.get("displayNo"));
        // Both uploaded names start with idcard_, including registrationImgUrl, which came from
        // the car-picture area.
        assertTrue(((String) signedUp.get("idcardPic")).startsWith("idcard_"));
        assertTrue(((String) signedUp.get("registrationImgUrl")).startsWith("idcard_"));
    }

    @Test
    public void galleryPictureWithoutAFileOrACopyIsNotCropped() throws Exception {
        Signup3Activity documents = start(Signup3Activity.class, new Driver());
        Intent picked = new Intent().setData(Uri.parse("content://gallery/images/1"));
        // Request code 303 is delivered twice with the same picked URI, first before and then
        // after a provider answers for the gallery authority.
        shadowOf(documents).callOnActivityResult(303, Activity.RESULT_OK, picked); // no row for it
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(documents).callOnActivityResult(303, Activity.RESULT_OK, picked); // its copy can't be written
        // Checked only after both deliveries, so neither attempt may start a crop or any other
        // activity.
        assertNull(shadowOf(documents).getNextStartedActivity());
    }

    @Test
    public void driverWithoutTransportTypeChoosesOneFromTheOrderScreen() throws Exception {
        Driver driver = signIn(3);
        // The signed-in driver's transport type is cleared and put into CurrentInfos, so the order
        // screen starts with a driver that has none.
        driver.setTransType(0);
        CurrentInfos.getInstance().setDriver(driver);
        DriverOrderActivity orders = Robolectric.buildActivity(DriverOrderActivity.class).setup().get();
        // The order screen itself must open TransActivity for this driver.
        final TransActivity trans = next(orders, TransActivity.class);
        trans.findViewById(R.id.BoxBike).performClick();
        trans.getNextButton().performClick();
        // The type change goes to the backend first, and the screen finishes only after it, so the
        // test polls for finishing before it reads either store.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return trans.isFinishing();
            }
        });
        assertEquals(1, backend.getDriver(3).get("transType"));
        // CurrentInfos must hold the new type as well, not only the backend.
        assertEquals(1, CurrentInfos.getInstance().getDriver().getTransType());
    }

    /** SignupTermsActivity and AddBankAccountActivity only open: ScreensOpenTest opens them. */
    @Test
    public void signup2HandsNameAndPasswordOnToSignup3() throws Exception {
        Driver driver = new Driver();
        driver.setPhone("+12025550199");
        Signup2Activity signup2 = start(Signup2Activity.class, driver);
        type(signup2, R.id.etSignup2Name, "Lee Moss");
        type(signup2, R.id.etSignup2Pass, "abc123");
        type(signup2, R.id.etSignup2Pass2, "abc123");
        signup2.getNextButton().performClick();
        Signup3Activity documents = next(signup2, Signup3Activity.class);
        // Signup3Activity receives the driver as JSON in its "driver" extra, now carrying the name
        // and password from this screen.
        Driver handedOn = JacksonUtils.toObject(documents.getIntent().getStringExtra("driver"), Driver.class);
        assertEquals("Lee Moss", handedOn.getName());
        assertEquals("abc123", handedOn.getPass());
        // Giving RESULT_OK back from Signup3Activity must make Signup2Activity pass RESULT_OK on
        // and finish.
        shadowOf(signup2).receiveResult(documents.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(signup2).getResultCode());
        assertTrue(signup2.isFinishing());
    }

    /** Taps a document area; Signup3Activity takes the photo with the camera, uploads it and answers. */
    private static void addDocument(PersonalDataActivity personal, int area) throws Exception {
        // A MediaScanner provider is registered under the media authority before the photo step,
        // which uses it.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        personal.findViewById(area).performClick();
        final Signup3Activity documents = next(personal, Signup3Activity.class);
        documents.findViewById(R.id.btnSignup3Camera).performClick();
        Intent camera = shadowOf(documents).getNextStartedActivity();
        // The camera intent names where the photo must go in EXTRA_OUTPUT; the launcher icon is
        // copied there so a real image exists when the result arrives.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(photo.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The camera result makes Signup3Activity start a crop activity, whose result the next
        // line returns.
        shadowOf(documents).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivity(), Activity.RESULT_OK, null); // crop
        documents.getNextButton().performClick();
        // Upload and reply are not immediate, so the test waits until the documents screen
        // finishes.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return documents.isFinishing();
            }
        });
        // Hands Signup3Activity's result back to the personal-data screen as the framework would,
        // matched by the intent that started it.
        shadowOf(personal).receiveResult(documents.getIntent(), shadowOf(documents).getResultCode(),
                shadowOf(documents).getResultIntent());
    }

    /** A gallery whose pictures are the launcher icon. */
    public static class Gallery extends MediaScanner {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One row whose single value is the icon's absolute path, whatever columns were asked
            // for.
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(new Object[] {new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath()});
            return row;
        }
    }

    private static <T extends Activity> T start(Class<T> type, Driver driver) {
        // The driver goes in as JSON under "driver", the same form in which the sign-up screens
        // pass it on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("driver", driver.toJsonString());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dialog on top, once one that has this view shows. */
    private static Dialog topDialogWith(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent dialog counts, so a view in an older dialog left open
                // underneath is never found.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void tapInTopDialog(int id) throws Exception {
        // Polls through topDialogWith, so it also waits for the dialog to appear before clicking.
        topDialogWith(id).findViewById(id).performClick();
    }
}
