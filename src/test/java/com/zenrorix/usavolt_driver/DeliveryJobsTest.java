/*
 * Robolectric tests of the delivery flow against the backend. Each test signs in a driver, sets an
 * order's status and driver directly on the backend, starts the service and opens a screen with
 * the order passed as JSON, the way the in-progress list does. It then taps views, steps the
 * looper with waitFor until replies land, and checks both the screen and the backend's copy of the
 * order. Failures are produced by changing the order on the backend between steps, by turning the
 * pictures folder into a file, by routing uploads through a socket that closes every connection,
 * and by pointing coordinate conversion at a page that is not JSON.
 */
package com.zenrorix.usavolt_driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.activity.CameraActivity;
import com.zenrorix.usavolt_driver.activity.CloudDeliveryActivity;
import com.zenrorix.usavolt_driver.activity.CloudOrderActivity;
import com.zenrorix.usavolt_driver.activity.DeliveryActivity;
import com.zenrorix.usavolt_driver.activity.DriverOrderActivity;
import com.zenrorix.usavolt_driver.activity.FindRouteActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.activity.SignatureActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.MapServiceApiKeyManager;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.widget.DoneDeliveryPopup;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivering an order, the delivery lists, routes, calls and the camera photo. */
public class DeliveryJobsTest extends AppTestBase {

    @Test
    public void startDeliveryMovesTheAcceptedOrderTo40() throws Exception {
        // The order starts at status 10 for driver 1, and the start tap should move it to 40.
        final CloudDeliveryActivity delivery = openDelivery(CloudDeliveryActivity.class, 1, 1001, 10);
        delivery.findViewById(R.id.btnDeliveryStart).performClick();
        // Waits on the screen's own copy first, because the reply reaches the screen only through
        // the looper.
        waitForStatus(delivery, 40);
        assertEquals(40, backend.getOrder(1001).get("status"));
        // Status 40 shows as the two status strings joined by a slash and a space.
        assertEquals(delivery.getString(R.string.status_pickup) + "/ " + delivery.getString(R.string.status_delivery),
                ((TextView) delivery.findViewById(R.id.txt_quick_status)).getText().toString());
    }

    @Test
    public void doneDeliveryUploadsTheSignatureAndKeepsThePassword() throws Exception {
        final SignatureActivity signature = signDelivery();
        signature.findViewById(R.id.btnSignatureConfirm).performClick();
        // The done popup appears last, so once it shows, the upload, the status change and the
        // driver refresh have all returned.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof DoneDeliveryPopup && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(50, backend.getOrder(1001).get("status"));
        // The file name carries a varying number, so only its form is checked.
        assertTrue(String.valueOf(backend.getOrder(1001).get("pic")).matches("photo_\\d+\\.jpg"));
        Dialog popup = ShadowDialog.getLatestDialog();
        // getdriver's refresh: today's count includes this delivery
        assertEquals(signature.getString(R.string.today_complete_count, "1"),
                ((TextView) popup.findViewById(R.id.tvCompleteCnt)).getText().toString());
        popup.findViewById(R.id.layoutClose).performClick();
        // Runs the work the close tap posted before reading which activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(signature).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("move_waitorder", false));
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        // The refreshed driver is stored with the password, so the next start can log in by itself.
        String stored = PreferenceUtil.instance(RuntimeEnvironment.getApplication()).getDriver();
        assertEquals("900101", JacksonUtils.toObject(stored, Driver.class).getPass());
        // A picture served over https is loaded from its own address.
        CurrentInfos.getInstance().getDriver().setPic("https://127.0.0.1/files/service/driver_1.png");
        NetworkImageView pic = (NetworkImageView) new DoneDeliveryPopup(signature).findViewById(R.id.ivProfilePic);
        assertEquals("https://127.0.0.1/files/service/driver_1.png", pic.getImageURL());
    }

    @Test
    public void refusedOrCancelledDoneShowsNoDonePopup() throws Exception {
        final SignatureActivity signature = signDelivery();
        backend.changeOrderStatus(1001, 40, 2); // meanwhile the admin gives the order to another driver
        signature.findViewById(R.id.btnSignatureConfirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for that exact refusal text, not for just any toast.
                return ShadowToast.getLatestToast() != null && "This order is not yours.".equals(toast());
            }
        });
        // The status stays at 40, no done popup appears and the signature screen stays open, so
        // the driver can confirm again.
        assertEquals(40, backend.getOrder(1001).get("status"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DoneDeliveryPopup);
        assertFalse(signature.isFinishing());

        backend.changeOrderStatus(1001, 5, 1); // then the admin cancels it: the reply carries the cancelled order
        signature.findViewById(R.id.btnSignatureConfirm).performClick();
        // Captured right after the tap, so the later check is made on this confirm's own progress
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String quick = signature.getIntent().getStringExtra("quick");
                // The reply's order replaces the screen's "quick" extra; the wait ends once that
                // extra holds status 5.
                return quick != null && JacksonUtils.toObject(quick, Quick.class).getStatus() == 5;
            }
        });
        assertFalse(progress.isShowing()); // no driver refresh, so no done popup after it
        assertEquals(5, backend.getOrder(1001).get("status"));
    }

    @Test
    public void aSignatureThatCannotBeSavedOrSentCanBeConfirmedAgain() throws Exception {
        final SignatureActivity signature = signDelivery();
        File pictures = signature.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The pictures folder is moved aside and an empty file is left under its name, so saving
        // the signature cannot make its folder; && skips createNewFile if the rename fails.
        File kept = new File(pictures.getPath() + ".kept");
        assertTrue(pictures.renameTo(kept) && pictures.createNewFile()); // the photo folder can't be made
        signature.findViewById(R.id.btnSignatureConfirm).performClick();
        // Saving fails before anything is sent, and the spinner must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The real folder is restored before the next step, so only the upload can fail there.
        assertTrue(pictures.delete() && kept.renameTo(pictures));

        // The network drops the upload's connection.
        final ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepts and closes each connection until the socket is closed, when accept throws and
        // ends the loop.
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        dropping.accept().close();
                    }
                } catch (IOException closed) {
                }
            }
        }.start();
        final Proxy dropped = new Proxy(Proxy.Type.HTTP, dropping.getLocalSocketAddress());
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Only paths containing /upload go through the dropping proxy; every other request
                // still reaches the backend directly.
                return Collections.singletonList(uri.getPath().contains("/upload") ? dropped : Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            signature.findViewById(R.id.btnSignatureConfirm).performClick();
            final String error = signature.getString(R.string.error_server_connect);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null && error.equals(toast());
                }
            });
        } finally {
            // Restores the default selector and closes the socket even if the wait times out,
            // which also ends the accepting thread.
            ProxySelector.setDefault(system);
            dropping.close();
        }
        // After the dropped upload the spinner is gone and the order is still at 40, so confirm
        // can be tapped again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(40, backend.getOrder(1001).get("status"));
    }

    @Test
    public void inProgressListShowsTheDriversOpenOrdersAndARowOpensItsDelivery() throws Exception {
        signIn(2);
        // Driver 2 gets order 1003 at status 10 and 1004 at 50; tab index 1 must list only 1003,
        // which openRow checks.
        backend.changeOrderStatus(1003, 10, 2);
        backend.changeOrderStatus(1004, 50, 2);
        startService();
        DriverOrderActivity orders = Robolectric.buildActivity(DriverOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverOrderActivity.class).putExtra("index", 1)).setup().get();
        DeliveryActivity delivery = openRow(orders, DeliveryActivity.class);
        assertEquals(1003, delivery.getCurrentQuick().getQuickNo());
    }

    @Test
    public void orderListsWithoutADriverCloseTheirSpinner() throws Exception {
        // No driver is signed in here, because startBackend rebuilt CurrentInfos empty.
        Robolectric.buildActivity(CloudOrderActivity.class, new Intent().putExtra("index", 1)).setup(); // in progress
        Robolectric.buildActivity(DriverOrderActivity.class, new Intent().putExtra("index", 0)).setup(); // waiting
        // One second of looper time runs the lists' delayed loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the lists' delay
        assertTrue(dialogWith(R.string.errorRequestDriverInfo) != null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every shown progress dialog must be closed once the error dialog is up.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void doneListShowsTodaysDoneOrdersAndARowOpensItsDelivery() throws Exception {
        signIn(1);
        // Order 1001 is at 50 and 1002 at 40; tab index 2 must list only 1001.
        backend.changeOrderStatus(1001, 50, 1);
        backend.changeOrderStatus(1002, 40, 1);
        startService();
        CloudOrderActivity orders = Robolectric.buildActivity(CloudOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudOrderActivity.class).putExtra("index", 2)).setup().get();
        CloudDeliveryActivity delivery = openRow(orders, CloudDeliveryActivity.class);
        assertEquals(1001, delivery.getCurrentQuick().getQuickNo());
        assertEquals(50, delivery.getCurrentQuick().getStatus());
    }

    @Test
    public void doneListShowsTheTimeTheOrderWasDone() throws Exception {
        signIn(2);
        backend.changeOrderStatus(1003, 50, 2);
        // The row should show only the hours and minutes of completeTime.
        backend.changeOrderInfo(1003, Collections.<String, Object>singletonMap("completeTime", "2020-01-02 03:04:05"));
        startService();
        DriverOrderActivity orders = Robolectric.buildActivity(DriverOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverOrderActivity.class).putExtra("index", 2)).setup().get();
        ListView list = shownList(orders);
        // The row is built straight from the adapter, so its text can be read without laying out
        // the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("03:04", ((TextView) row.findViewById(R.id.tvQuickDoneTime)).getText().toString());
    }

    @Test
    public void publicTransportRouteIsTheDaumRoutePage() throws Exception {
        final CloudDeliveryActivity delivery = openDelivery(CloudDeliveryActivity.class, 1, 1001, 10);
        // The current location is set before the tap, because the route page begins there.
        CurrentInfos.getInstance().setLat(37.5665);
        CurrentInfos.getInstance().setLon(126.9780);
        delivery.findViewById(R.id.layoutDeliveryDepartNav).performClick();
        ActivityController<FindRouteActivity> route = Robolectric.buildActivity(FindRouteActivity.class,
                shadowOf(delivery).getNextStartedActivity()).setup();
        final WebView web = (WebView) route.get().findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // Before a map key exists, the coordinates go into the page unconverted as decimals, which
        // the character class allows including minus signs and exponents.
        assertTrue(page, page.matches("http://map\\.daum\\.net/\\?.*&sX=[-.\\dE]+&sY=[-.\\dE]+&eX=[-.\\dE]+&eY=[-.\\dE]+"
                + "&sName=Current\\+location&eName=" + Pattern.quote(encodedAddress(1001, "addr1Depart")) + "#"));

        // A new intent converts both points through the transcoord API with the Daum key a login fetches.
        MapServiceApiKeyManager.getInstance().requestMapServiceApiKey(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MapServiceApiKeyManager.getInstance().getDaumServiceApiKey().isEmpty();
            }
        });
        delivery.findViewById(R.id.layoutDeliveryDestNav).performClick();
        // newIntent reuses the open route screen; the converted coordinates are whole numbers,
        // hence \d+.
        route.newIntent(shadowOf(delivery).getNextStartedActivity());
        final String destination = Pattern.quote(encodedAddress(1001, "addr1Dest"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl().matches(".*&sX=\\d+&sY=\\d+&eX=\\d+&eY=\\d+"
                        + "&sName=Current\\+location&eName=" + destination + "#");
            }
        });

        // A conversion reply that is not JSON ends in the conversion error, not in a lasting spinner.
        String transCoord = Common.DAUM_API_TRANS_COORD;
        // The format takes the key, y and x in that order; the terms page answers with something
        // that is not JSON.
        Common.DAUM_API_TRANS_COORD = backend.driverTermsUrl() + "?apikey=%s&y=%s&x=%s";
        try {
            delivery.findViewById(R.id.layoutDeliveryDepartNav).performClick();
            route.newIntent(shadowOf(delivery).getNextStartedActivity());
            // Confirming the conversion error dialog should finish the route screen.
            tapInDialog(R.string.error_convert_point, R.id.btn_ok);
        } finally {
            // Restored in finally so a failure cannot leave later tests converting through the
            // terms page.
            Common.DAUM_API_TRANS_COORD = transCoord;
        }
        assertTrue(route.get().isFinishing());
    }

    @Test
    public void otherDriversNavigateWithTmapOllehOrKimGiSa() throws Exception {
        DeliveryActivity delivery = openDelivery(DeliveryActivity.class, 2, 1003, 10);
        // Each navigation intent's data must contain the destination longitude exactly as this
        // text.
        String destinationLon = String.valueOf(backend.getOrder(1003).get("lonDest"));
        String[] packages = {"com.skt.tmap.ku", "kt.navi", "com.locnall.KimGiSa"};
        for (int i = 0; i < packages.length; i++) {
            delivery.findViewById(R.id.layoutDeliveryDestNav).performClick();
            // Each tap opens a new chooser, so the latest alert dialog is the one just shown; item
            // i must launch packages[i].
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            Intent navigation = shadowOf(delivery).getNextStartedActivity();
            assertEquals(packages[i], navigation.getPackage());
            assertTrue(navigation.getDataString(), navigation.getDataString().contains(destinationLon));
        }
    }

    @Test
    public void callsFromTheDeliveryScreen() throws Exception {
        CloudDeliveryActivity delivery = openDelivery(CloudDeliveryActivity.class, 1, 1001, 10);
        // true marks buttons that first show a confirmation dialog; the client and center buttons
        // call directly.
        assertEquals("tel:12025550201", call(delivery, delivery.findViewById(R.id.layoutDepartCall), true));
        assertEquals("tel:12025550301", call(delivery, delivery.findViewById(R.id.layoutDestCall), true));
        assertEquals("tel:+12025550201", call(delivery, delivery.findViewById(R.id.layout_client_call), false));
        assertEquals("tel:" + delivery.getString(R.string.q1833_8282),
                call(delivery, delivery.getWindow().getDecorView().findViewById(R.id.layoutCenterCall), false));
    }

    @Test
    public void cameraPhotoIsUploadedAndItsUrlReturned() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the media authority, so a scan request for the capture file
        // is answered with its own Uri.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.btnCameraTakePicture).performClick();
        // The camera is asked for through startActivityForResult, which is why the for-result
        // record is read.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its picture where it was asked to
        FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Delivers RESULT_OK to the camera screen as if the camera app had returned.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        camera.findViewById(R.id.btnCameraConfirm).performClick();
        // The screen finishes only after the upload returns, so finishing marks the end of the
        // upload.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String url = shadowOf(camera).getResultIntent().getStringExtra("url");
        assertTrue(url, url.matches("photo_\\d+\\.jpg"));
    }

    private static String encodedAddress(long quickNo, String field) throws Exception {
        // Form encoding turns spaces into "+", the same form as "Current+location"; callers quote
        // the result because "+" and "%" are regex characters.
        return URLEncoder.encode((String) backend.getOrder(quickNo).get(field), "utf-8");
    }

    /** The order, given to the signed-in driver at this status, opened as the in-progress list opens it. */
    private static <T extends CloudDeliveryActivity> T openDelivery(Class<T> type, int driverNo, long quickNo, int status)
            throws Exception {
        // The order's status and driver are set on the backend before the service starts and the
        // screen opens.
        signIn(driverNo);
        backend.changeOrderStatus(quickNo, status, driverNo);
        startService();
        // Carries the backend's order as JSON with fromOrderList and index 1, the extras the
        // in-progress list passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("fromOrderList", true).putExtra("index", 1)
                .putExtra("quick", new ObjectMapper().writeValueAsString(backend.getOrder(quickNo)));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void waitForStatus(final CloudDeliveryActivity delivery, final int status) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the screen's own copy of the order, not the backend's.
                return delivery.getCurrentQuick().getStatus() == status;
            }
        });
    }

    /** Order 1001 being delivered by driver 1: done, and a signature drawn on the pad. */
    private static SignatureActivity signDelivery() throws Exception {
        // External storage is marked mounted before the screens open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CloudDeliveryActivity delivery = openDelivery(CloudDeliveryActivity.class, 1, 1001, 40);
        delivery.findViewById(R.id.btnDeliveryDone).performClick();
        SignatureActivity signature = startNext(delivery, SignatureActivity.class);
        // The drawing pad is the first child of layoutSignatureWrite.
        View pad = ((ViewGroup) signature.findViewById(R.id.layoutSignatureWrite)).getChildAt(0);
        // Down at (20, 20), a move to (90, 60) at 10 ms and up at 20 ms make one stroke, so the
        // pad holds a signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 60, 0));
        return signature;
    }

    /** Waits for the list's one row, taps it and returns the delivery screen it opens. */
    private static <T extends Activity> T openRow(Activity orders, Class<T> type) throws Exception {
        ListView list = shownList(orders);
        // Header rows are not counted; exactly one order row must be shown.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        // The position is offset by the header count, so this taps the first order row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        return startNext(orders, type);
    }

    /** Taps a call button (and OK in its confirmation) and returns the number called. */
    private static String call(Activity delivery, View button, boolean confirm) {
        button.performClick();
        if (confirm) {
            // Taps OK in the latest dialog, the confirmation the button just opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        Intent call = shadowOf(delivery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data string is the tel: URI that ACTION_CALL dials.
        return call.getDataString();
    }
}
