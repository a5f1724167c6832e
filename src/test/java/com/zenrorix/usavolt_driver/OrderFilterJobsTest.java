/*
 * Covers the order filters a driver sets on OrderSettingActivity: departure and destination area
 * lists that are downloaded and kept in a local SQLite database through LocalInfoDBProvider, and
 * distance, auto-accept and price ranges chosen from preset grids or typed bounds. Applied values
 * land in the CurrentInfos singleton, which the service and the list screens read: a pushed order
 * that fails a filter raises no popup, and the waiting list leaves it out. Other tests reach the
 * settings from the bike and public-transport footers and work on the area table directly,
 * including one area name shared by two districts.
 */
package com.zenrorix.usavolt_driver;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.DongData;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.activity.CloudOrderActivity;
import com.zenrorix.usavolt_driver.activity.DeliveryActivity;
import com.zenrorix.usavolt_driver.activity.DriverOrderActivity;
import com.zenrorix.usavolt_driver.activity.OrderSettingActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.utils.LocalInfoDBProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the order filters (areas, distance and price) and where they apply. */
public class OrderFilterJobsTest extends AppTestBase {

    @Test
    public void areaListIsDownloadedAndAChosenAreaIsAppliedOrSavedOnLeaving() throws Exception {
        // Driver 2 reaches the settings from the bike list (DriverOrderActivity).
        signIn(2);
        OrderSettingActivity settings = openDepartAreas();
        ListView groups = (ListView) settings.findViewById(R.id.list_view_left);
        CurrentInfos infos = CurrentInfos.getInstance();
        // The downloaded list has 7 district groups and 10 areas in all, stored with version 1 for
        // the departure side.
        assertEquals(7, groups.getAdapter().getCount());
        assertEquals(10, infos.getOrderLocalInfo(true).getDongList().size());
        assertEquals(1, infos.getDongDataVersion(true));
        assertEquals(new SimpleDateFormat("MMdd").format(new Date()), infos.getCheckLocalInfoDate(true)); // not again today

        // Slot 1: the first group (its three areas), switched on, applied.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.layout_checkbox).performClick();
        settings.findViewById(R.id.swtich1).performClick();
        settings.findViewById(R.id.btn_apply).performClick();
        // The chosen names are stored as one comma-joined string, in the group's order.
        assertEquals("역삼동,삼성동,논현동", infos.getAllFilterAddress(true));
        assertTrue(infos.isUsedFirstFilterAddress(true));
        // Applying also sends a broadcast, and the last one the application recorded must be the
        // settings-changed action.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.qq.driver.settings_changed", sent.get(sent.size() - 1).getAction());
        // Each save ends with a success dialog, which is dismissed before the next step opens one
        // of its own.
        tapInDialog(R.string.save_success, R.id.btn_ok);

        // Select all, then back: asked whether to save, saved, and the screen closes.
        settings.findViewById(R.id.btn_select_all).performClick();
        // Leaving with unsaved changes asks first; confirming saves, shows the usual success
        // dialog and then closes the screen.
        settings.onBackPressed();
        tapInDialog(R.string.confirm_save_setting, R.id.btn_ok);
        tapInDialog(R.string.save_success, R.id.btn_ok);
        assertTrue(settings.isFinishing());
        assertTrue(infos.isAllCheckedLocalFristFilter(true));
        // Select all covers every downloaded area, so the string now splits into the 10 names.
        assertEquals(10, infos.getAllFilterAddress(true).split(",").length);
    }

    @Test
    public void aCheckedAreaIsAddedBesideALongerNameThatHoldsIt() throws Exception {
        signIn(2);
        CurrentInfos.getInstance().setFirstFilterAddress("성수동1가", true); // slot 1 as saved from an earlier area list
        OrderSettingActivity settings = openDepartAreas();
        ListView groups = (ListView) settings.findViewById(R.id.list_view_left);
        // Row 5 fills the right-hand list with its group's areas.
        groups.getAdapter().getView(5, null, groups).performClick(); // 성동구
        ListView dongs = (ListView) settings.findViewById(R.id.list_view_right);
        dongs.getAdapter().getView(0, null, dongs).performClick(); // 성수동
        // The new name is added after the saved one even though 성수동1가 begins with it, so areas are
        // matched by whole name, not by containment.
        assertEquals("성수동1가,성수동", text(settings, R.id.txt_dong1));
    }

    @Test
    public void distanceAndPricePresetsAndAManualRangeAreStoredAndShownInTheFooter() throws Exception {
        signIn(2);
        // The controller is kept so that the list screen can later be paused and resumed, which
        // refreshes its footer.
        ActivityController<DriverOrderActivity> controller = Robolectric.buildActivity(DriverOrderActivity.class).setup();
        DriverOrderActivity orders = controller.get();
        orders.findViewById(R.id.txt_distance).performClick();
        OrderSettingActivity settings = startNext(orders, OrderSettingActivity.class);
        GridView prices = (GridView) settings.findViewById(R.id.price_gridview);
        // Row 1's view is passed back as the convert view for row 2, as a GridView does on
        // scrolling, and the reused cell must then show item 2's text, not row 1's.
        View cell = prices.getAdapter().getView(2, prices.getAdapter().getView(1, null, prices), prices); // a cell reused on scrolling
        assertEquals(prices.getAdapter().getItem(2), ((TextView) ((ViewGroup) cell).getChildAt(0)).getText().toString());
        ((GridView) settings.findViewById(R.id.price_gridview)).performItemClick(null, 2, 2);
        settings.findViewById(R.id.btnDistanceApply).performClick();
        tapInDialog(R.string.save_success, R.id.btn_ok);
        assertEquals(5000, CurrentInfos.getInstance().getAutoOrderRange()); // untouched, the default stays
        ((GridView) settings.findViewById(R.id.distance_gridview)).performItemClick(null, 3, 3);
        ((GridView) settings.findViewById(R.id.auto_accept_gridview)).performItemClick(null, 3, 3);
        ((GridView) settings.findViewById(R.id.price_gridview)).performItemClick(null, 2, 2);
        settings.findViewById(R.id.btnDistanceApply).performClick();
        tapInDialog(R.string.save_success, R.id.btn_ok);
        CurrentInfos infos = CurrentInfos.getInstance();
        // After this apply, index 3 of the distance grid is stored as 5000 m, index 3 of the
        // auto-accept grid as 1500 m and index 2 of the price grid as 10000.
        assertEquals(5000, infos.getAvailableOrderRange());
        assertEquals(1500, infos.getAutoOrderRange());
        assertEquals(10000, infos.getPriceOrderRange());

        // A manual minimum above the maximum is refused; a proper range is stored.
        ((EditText) settings.findViewById(R.id.et_price_1)).setText("20000");
        ((EditText) settings.findViewById(R.id.et_price_2)).setText("10000");
        settings.findViewById(R.id.btnDistanceApply).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The refusal is only a toast made of three strings; nothing is stored, so the manual
        // price stays off.
        assertEquals(app.getString(R.string.setting_price) + app.getString(R.string.space) + app.getString(R.string.alertCheckItem),
                toast());
        assertFalse(infos.getIsUsedManualPrice());
        ((EditText) settings.findViewById(R.id.et_price_2)).setText("30000");
        settings.findViewById(R.id.btnDistanceApply).performClick();
        // With 20000 to 30000 the bounds are in order, so both are stored and the manual range is
        // switched on.
        assertTrue(infos.getIsUsedManualPrice());
        assertEquals(20000, infos.getManualMinPriceOrderRange());
        assertEquals(30000, infos.getManualMaxPriceOrderRange());

        settings.finish();
        // The footer is read again when the list screen comes back to the front, which the pause
        // and resume bring about here.
        controller.pause().resume();
        // Ranges are shown in km: 5000 m as "5" with no decimals and 1500 m as "1.5"; a manual
        // price shows the manual label instead of an amount.
        assertEquals("5", ((TextView) orders.findViewById(R.id.txt_distance)).getText().toString());
        assertEquals("1.5", ((TextView) orders.findViewById(R.id.txt_auto_distance)).getText().toString());
        assertEquals(app.getString(R.string.manual), ((TextView) orders.findViewById(R.id.txt_price)).getText().toString());
        // The reset button opens the settings with no index extra, unlike the public-transport
        // footer in the next test, which passes index 1.
        orders.findViewById(R.id.btn_resetting).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderSettingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("index"));
    }

    @Test
    public void publicTransportDriversReachTheirFiltersFromTheFooter() throws Exception {
        signIn(1);
        // Driver 1's list is CloudOrderActivity, and its destination footer is the one tapped.
        CloudOrderActivity orders = Robolectric.buildActivity(CloudOrderActivity.class).setup().get();
        orders.findViewById(R.id.txt_dest).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index", -1));
    }

    /**
     * Destination area 성수동, 5 km at most, 8000 at least: pushed orders outside the area or under the
     * price never pop up, and the waiting list keeps only the orders that pass all three (1003 and
     * the new one).
     */
    @Test
    public void filtersApplyToPushedOrdersAndTheWaitingList() throws Exception {
        // Position, 5 km range, 8000 minimum and destination area all go into CurrentInfos before
        // the service starts, so they are in place for the first pushed order.
        signIn(2);
        CurrentInfos infos = CurrentInfos.getInstance();
        infos.setLat(37.5);
        infos.setLon(127.0365);
        infos.setAvailableOrderRange(5000);
        infos.setPriceOrderRange(8000);
        infos.setAllFilterAddress("성수동", false);
        // The driver is marked on duty here and the service is started directly, without the menu.
        infos.setWorking(true);
        startService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.isConnected(2);
            }
        });
        // Of the four orders pushed, only the third passes: the first goes somewhere other than
        // 성수동, the second pays 5000, under the 8000 minimum, and the fourth departs too far away.
        addOrder("역삼동", "청진동", 37.5, 127.0365, 15000);
        addOrder("역삼동", "성수동", 37.5, 127.0365, 5000);
        long passing = addOrder("역삼동", "성수동", 37.5, 127.0365, 15000);
        addOrder("이태원동", "성수동", 37.5345, 126.9946, 15000); // 5.3 km away
        // The first popup intent is for the third order, so the two orders pushed before it raised
        // none.
        Intent popup = awaitIntent();
        assertEquals(DeliveryActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue(popup.getStringExtra("quickPopupData").contains("\"quickNo\":" + passing));

        DriverOrderActivity orders = Robolectric.buildActivity(DriverOrderActivity.class).setup().get();
        ListView list = shownList(orders);
        List<Long> shown = new ArrayList<Long>();
        // The adapter mixes other rows with the orders, so only Quick items are collected, and
        // sorting removes any dependence on list order; 1003 is an order the backend already
        // holds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Quick) {
                shown.add(((Quick) list.getAdapter().getItem(i)).getQuickNo());
            }
        }
        Collections.sort(shown);
        assertEquals(Arrays.asList(1003L, passing), shown);
    }

    @Test
    public void startOpensTheLocalAreaTables() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the application's start, which creates the area database.
        app.onCreate();
        // The start installs the app's uncaught-exception handler as the JVM default, as
        // ExceptionHandler.init does in the crash test; clearing it keeps that handler out of
        // later failures.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Opened read-only, so this check cannot create the file or the tables itself.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("order_local_info.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // In LIKE an underscore matches any single character, so the pattern also admits other
        // characters there; exactly two matching tables are expected.
        Cursor tables = db.rawQuery("select name from sqlite_master where name like 'ORDER_LOCAL_INFO_%'", null);
        assertEquals(2, tables.getCount());
        tables.close();
        db.close();
    }

    /** 신사동 lies in 강남구 and in 관악구: choosing the one, also after a trip through JSON, leaves the other. */
    @Test
    public void aChosenAreaKeepsItsFlagAndLeavesItsNamesakeInAnotherDistrict() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalInfoDBProvider db = LocalInfoDBProvider.getInstance();
        String table = LocalInfoDBProvider.TABLE_LOCAL_INFO_DEPART;
        DongData gangnam = dong("강남구");
        DongData gwanak = dong("관악구");
        // The two rows share city and area name and differ only in district.
        db.insertData(app, table, gangnam);
        db.insertData(app, table, gwanak);
        gangnam.setFristChecked(true);
        // The update is given a copy that went through JSON, so the flag must survive
        // serialization, and the row must be found by its field values, district included.
        db.updateData(app, table, JacksonUtils.toObject(JacksonUtils.toJsonString(gangnam), DongData.class));
        assertTrue(db.queryData(app, table, gangnam).isFirstChecked());
        // The namesake in the other district must come back unflagged.
        assertFalse(db.queryData(app, table, gwanak).isFirstChecked());
    }

    private static DongData dong(String gu) {
        // Only city, district and area name are set; they are all the test uses to tell the rows
        // apart.
        DongData dong = new DongData();
        dong.setSiName("서울특별시");
        dong.setGuName(gu);
        dong.setDongName("신사동");
        return dong;
    }

    /** The departure area settings, from the order list, once the area list is in. */
    private static OrderSettingActivity openDepartAreas() throws Exception {
        // Reached through the departure footer of the bike list.
        DriverOrderActivity orders = Robolectric.buildActivity(DriverOrderActivity.class).setup().get();
        orders.findViewById(R.id.txt_depart).performClick();
        OrderSettingActivity settings = startNext(orders, OrderSettingActivity.class);
        final ListView groups = (ListView) settings.findViewById(R.id.list_view_left);
        // The area list is downloaded in the background, so the left list is polled until it has
        // groups.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getCount() > 0;
            }
        });
        return settings;
    }

    /** A customer's bike order in Seoul, from one area to another, pushed to the drivers on duty. */
    private static long addOrder(String depart, String dest, double lat, double lon, int fare) {
        // transType 1 makes it a bike order, and only the departure point is given coordinates.
        Map<String, Object> order = new HashMap<String, Object>();
        order.put("transType", 1);
        // Both addresses get the city name as a prefix, while the filters are set with area names
        // alone.
        order.put("addr1Depart", "서울특별시 " + depart);
        order.put("addr1Dest", "서울특별시 " + dest);
        order.put("latDepart", lat);
        order.put("lonDepart", lon);
        order.put("fare", fare);
        // The backend answers with the created order, whose number must come back as a Long; any
        // other type fails the cast.
        return (Long) backend.addOrder(order).get("quickNo");
    }
}
