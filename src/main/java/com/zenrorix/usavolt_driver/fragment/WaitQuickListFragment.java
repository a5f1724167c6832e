/*
 * Lists the orders this driver can take. If order popups are off, refreshDataList clears the list
 * and stops. Otherwise, after 500 ms, it sends the driver number, location, today's date range,
 * allowed vehicle types and optional distance and fare limits through the shared Volley queue. The
 * parsed response can pass through two AsyncTasks in sequence. OrderFilterAsync applies the local
 * departure and destination area filters and, for PUBLIC drivers, drops orders whose validity
 * window has passed at server time. FilterBlockedListQuick then removes blocked order numbers,
 * updates the list and closes the progress dialog.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BaseActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class WaitQuickListFragment extends BaseQuickListFragment {

    private static final String LOG_TAG = "WaitQuickListFragment";
    /**
     * Formats today's date in the device's default time zone; the single result is sent as both
     * startDtm and endDtm.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Used by stringTimeToLongTime from OrderFilterAsync.doInBackground, so this formatter is read
     * on a background thread. It parses in the device's default time zone.
     */
    SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static WaitQuickListFragment getInstance(int position){
        WaitQuickListFragment f = new WaitQuickListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            mPosition = args.getInt("position", -1);
        }
    }

    @Override
    int getEmptyDataStringId() {
        // Resource shown when the available-order list is empty.
        return R.string.empty_order_list;
    }

    @Override
    public int getListType() {
        return LIST_TYPE_WAIT_ORDER;
    }

    @Override
    void onListItemClick(int position, Object object) {
        if(object == null)
            return;
        if(!(object instanceof Quick))
            return;
        Quick quick = (Quick) object;

        // When the service is not running, getService returns null and the tap does nothing.
        if(QuickDriverService.getService() != null) {
            QuickDriverService.getService().showQuickPopupFromUI(quick);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void refreshDataList(){
        super.refreshDataList();
        // With popups turned off, no request is made and no dialog is shown, so there is nothing
        // to hide later.
        if(!CurrentInfos.getInstance().isShowOrderPopup()) {
            updateListItem(null);
            return;
        }
        if(getActivity() != null) {
            ((BaseActivity)getActivity()).showProgressDialog(R.string.request_quick_list, false);
        }
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                requestGetAvailableQuicks();
            }
        };

        // The request reads driver, location and filter settings from CurrentInfos when the
        // runnable fires, not when refreshDataList was called.
        handler.postDelayed(runnable, 500);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataList();
    }

    /**
     * Maps the driver's vehicle type to the list of types whose orders it may receive. Each listed
     * type gets itself plus the types written before it in its own group. For example, DAMAS gives
     * {BIKE, DAMAS} and TRUCK_2_5T gives {TRUCK_1T, TRUCK_1_4T, TRUCK_2_5T}. PUBLIC returns only
     * itself, and any type without a case falls to {BIKE}. The driver must be non-null; the only
     * caller here passes a driver it has already checked.
     */
    public int[] getAvailableTransType(Driver currentIndivDriver){
        if(currentIndivDriver.getTransType() == Common.TransType.PUBLIC)
            return new int[]{currentIndivDriver.getTransType()};
        int[] transList = null;
        switch(currentIndivDriver.getTransType()) {
            case Common.TransType.LABO:
                transList = new int[]{Common.TransType.BIKE, Common.TransType.DAMAS, Common.TransType.LABO};
                break;
            case Common.TransType.DAMAS:
                transList = new int[]{Common.TransType.BIKE, Common.TransType.DAMAS};
                break;
            case Common.TransType.TRUCK_1T:
                transList = new int[]{Common.TransType.TRUCK_1T};
                break;
            case Common.TransType.TRUCK_1_4T:
                transList = new int[]{Common.TransType.TRUCK_1T, Common.TransType.TRUCK_1_4T};
                break;
            case Common.TransType.TRUCK_2_5T:
                transList = new int[]{Common.TransType.TRUCK_1T, Common.TransType.TRUCK_1_4T, Common.TransType.TRUCK_2_5T};
                break;
            case Common.TransType.TRUCK_3_5T:
                transList = new int[]{Common.TransType.TRUCK_1T, Common.TransType.TRUCK_1_4T, Common.TransType.TRUCK_2_5T, Common.TransType.TRUCK_3_5T};
                break;
            case Common.TransType.TRUCK_5T:
                transList = new int[]{Common.TransType.TRUCK_1T, Common.TransType.TRUCK_1_4T, Common.TransType.TRUCK_2_5T, Common.TransType.TRUCK_3_5T, Common.TransType.TRUCK_5T};
                break;
            default:
                transList = new int[] {Common.TransType.BIKE};
                break;
        }
        return transList;
    }
    /**
     * Runs on the main thread from the handler posted in refreshDataList. It expects the list view
     * to exist, because it hides that view before building the request.
     */
    protected void requestGetAvailableQuicks() {
        Driver currentIndivDriver = CurrentInfos.getInstance().getDriver();
        if(currentIndivDriver == null) {
            // The dialog shown in refreshDataList is closed here too.
            if(getActivity() != null) {
                ((BaseActivity)getActivity()).hideProgressDialog();
            }
            return;
        }

        getListView().setVisibility(View.GONE);
        try {
            String url = Common.Api.GET_AVAILABLE_QUICKS;
            JSONObject wrap = new JSONObject();
            wrap.put("driverNo", currentIndivDriver.getDriverNo());
            double driverLat = CurrentInfos.getInstance().getLat();
            double driverLon = CurrentInfos.getInstance().getLon();
            wrap.put("lat", driverLat);
            wrap.put("lon", driverLon);
            // Both ends of the date range are the same day, so the server is asked only for
            // today's orders.
            String today = this.dateFormat.format(new Date());
            wrap.put("startDtm", today);
            wrap.put("endDtm", today);
            // Distance and fare limits are added only for non-PUBLIC drivers who have filtering
            // enabled; otherwise the server applies none.
            if(currentIndivDriver.getTransType() != Common.TransType.PUBLIC && CurrentInfos.getInstance().isUseFilterList()) {
                int maxKmValue = CurrentInfos.getInstance().getAvailableOrderRange();
                // maxKm is the stored range divided by 1000 with integer division, so 2500 sends
                // 2. Values below 1000 send no distance limit.
                if (maxKmValue >= 1000) {
                    wrap.put("maxKm", maxKmValue / 1000);
                }
                if (CurrentInfos.getInstance().getIsUsedManualPrice()) {//manual price the driver set up for price filter
                    int minFare = getCurrentInfos().getManualMinPriceOrderRange();
                    int maxFare = getCurrentInfos().getManualMaxPriceOrderRange();
                    // Both manual bounds must be at least 1000 or neither is sent; for example,
                    // min 500 with max 20000 sends no fare filter at all.
                    if (minFare >= 1000 && maxFare >= 1000) {
                        wrap.put("minFare", minFare);
                        wrap.put("maxFare", maxFare);
                    }
                } else {
                    int priceValue = getCurrentInfos().getPriceOrderRange();
                    // A price value of zero or less means no minimum fare is sent.
                    if (priceValue > 0) {
                        wrap.put("minFare", priceValue);
                    }
                }
            }
            JSONArray transArr = new JSONArray();
            int[] availableTransList = getAvailableTransType(currentIndivDriver);
            for(int i = 0; i < availableTransList.length; i++) {
                // NONE entries are dropped here, so NONE never reaches the server's transType
                // array.
                if(availableTransList[i] != Common.TransType.NONE) {
                    transArr.put(availableTransList[i]);
                }

            }
            wrap.put("transType", transArr);

            CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(
                    url, wrap, new Response.Listener<JSONObject>() {

                public void onResponse(JSONObject response) {
                    List<Quick> quickList = null;
                    boolean successResult = response.optBoolean("success");
                    if(successResult) {
                        String quicksString = response.optString("quicks");
                        if(StringUtils.isNotEmpty(quicksString)) {
                            quickList = JacksonUtils.toObject(quicksString, new TypeReference<List<Quick>>() {});
                        }
                    } else {
                        ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.failed_get_quick_list, Toast.LENGTH_SHORT);
                    }
                    // The driver is read again because it can change while the request is pending;
                    // with no driver the response is dropped and the dialog closed.
                    Driver currentIndivDriver = getCurrentInfos().getDriver();
                    if (currentIndivDriver == null) {
                        if(getActivity() != null) {
                            ((BaseActivity)getActivity()).hideProgressDialog();
                        }
                        return;
                    }

                    // OrderFilterAsync is skipped for a null or empty list, and for a non-PUBLIC
                    // driver with filtering off. A PUBLIC driver with a non-empty list always goes
                    // through it, even with filtering off, so the expiry check can run.
                    if ((!getCurrentInfos().isUseFilterList() && currentIndivDriver.getTransType() != Common.TransType.PUBLIC)
                            || quickList == null || quickList.isEmpty()) {
                        FilterBlockedListQuick filterBlockedListQuick = new FilterBlockedListQuick();
                        filterBlockedListQuick.execute(quickList);
                    } else {
                        // For non-PUBLIC drivers these stay empty and zero, which makes
                        // OrderFilterAsync skip the expiry check.
                        String serverTime = "";
                        int validTime = 0;
                        if (currentIndivDriver.getTransType() == Common.TransType.PUBLIC) {
                            try {
                                serverTime = response.optString("serverTime");
                                validTime = response.optInt("validTime");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // validTime is treated as seconds and converted to milliseconds, so 300
                        // becomes 300000 and is compared against epoch-millisecond timestamps.
                        OrderFilterAsync orderFilterAsync = new OrderFilterAsync(currentIndivDriver, serverTime, validTime * 1000, getCurrentInfos().isUseFilterList());
                        orderFilterAsync.execute(quickList);
                    }
                }
            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                    if(getActivity() != null) {
                        ((BaseActivity)getActivity()).hideProgressDialog();
                    }
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);
                    // Clears the list so that orders from a previous load are not shown after the
                    // request fails.
                    updateListItem(null);
                }
            });

            GlobalData.getInstance().addToRequestQueue(jsonObjectRequest);
        } catch(Exception e) {
            e.printStackTrace();
            if(getActivity() != null) {
                ((BaseActivity)getActivity()).hideProgressDialog();
            }
            ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);
            updateListItem(null);
        }
    }

    /**
     * Returns whether one side of the order (departure or destination) passes the area filter. The
     * first pass rule: any of the three slots that is marked all-checked and in use lets every
     * address through. A second pass rule: an empty combined filter string also passes. Otherwise
     * the order's address, reduced by CommonUtils.dongFilterAddress, must occur as a substring of
     * the combined filter string, and an empty reduced address fails. Because this is a substring
     * test, a reduced address that appears inside a longer filter entry also passes.
     */
    private boolean checkDongFilter(Quick quick, boolean isDeparture) {
        if (getCurrentInfos().isAllCheckedLocalFristFilter(isDeparture)) {
            if (getCurrentInfos().isUsedFirstFilterAddress(isDeparture)) {
                return true;
            }
        }
        if (getCurrentInfos().isAllCheckedLocalSecondFilter(isDeparture)) {
            if (getCurrentInfos().isUsedSecondFilterAddress(isDeparture)) {
                return true;
            }
        }
        if (getCurrentInfos().isAllCheckedLocalThirdFilter(isDeparture)) {
            if (getCurrentInfos().isUsedThirdFilterAddress(isDeparture)) {
                return true;
            }
        }
        String filterAddress = getCurrentInfos().getAllFilterAddress(isDeparture);
        if (StringUtils.isEmpty(filterAddress))
            return true;
        boolean isContains = false;
        String quickDongString = isDeparture ? CommonUtils.dongFilterAddress(quick.getAddr1Depart()) : CommonUtils.dongFilterAddress(quick.getAddr1Dest());
        if (StringUtils.isNotEmpty(quickDongString)) {
            if (filterAddress.contains(quickDongString))
                isContains = true;
            else
                isContains = false;
        } else
            isContains = false;
        return isContains;
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds. An empty or unparsable string
     * returns 0.
     */
    private long stringTimeToLongTime(String dateString) {
        if(StringUtils.isEmpty(dateString))
            return 0;
        try {
            Date parsedDate = fullTimeFormat.parse(dateString);
            return parsedDate.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
    /**
     * Captures the driver, server time, validity window and filter flag when constructed, so later
     * changes in CurrentInfos do not affect a run already under way.
     */
    class OrderFilterAsync extends AsyncTask<List<Quick>, View, List<Quick>> {

        private Driver driver;
        private boolean useFilter;
        private String serverTime;
        private int validTime;
        public OrderFilterAsync(Driver driver, String serverTime, int validTime, boolean useFilter) {
            super();
            this.driver = driver;
            this.serverTime = serverTime;
            this.validTime = validTime;
            this.useFilter = useFilter;
        }

        @Override
        protected List<Quick> doInBackground(List<Quick>... params) {
            // A null or empty params array, or a null first list, yields null, which the next task
            // treats as an empty result.
            if(params == null)
                return null;
            if(params.length < 1)
                return null;
            List<Quick> quickList = params[0];
            List<Quick> filterQuickList = null;
            if(quickList == null)
                return null;
            if(this.useFilter) {
                filterQuickList = new ArrayList<Quick>();
                if (quickList != null && !quickList.isEmpty()) {
                    for (int i = 0; i < quickList.size(); i++) {
                        Quick quickItem = quickList.get(i);
                        //check local filter
                        boolean isContainsDepart = checkDongFilter(quickItem, true);
                        boolean isContainsDest = checkDongFilter(quickItem, false);

                        // An order is kept only when both its departure and its destination pass
                        // the area filter.
                        if (!isContainsDepart || !isContainsDest)
                            continue;

                        filterQuickList.add(quickItem);
                    }//for loop
                }
            } else {
                // Copies the list so that removals in the expiry loop below do not change the list
                // parsed from the response.
                filterQuickList = new ArrayList<Quick>(quickList);
            }
            // The expiry check needs a PUBLIC driver, a non-empty server time and a positive
            // window; otherwise the list is returned as filtered so far.
            if(this.driver.getTransType() == Common.TransType.PUBLIC && StringUtils.isNotEmpty(this.serverTime) && this.validTime > 0) {
                long serverTime = stringTimeToLongTime(this.serverTime);
                // drop orders whose validity window has already passed at server time
                for(int i = 0; i < filterQuickList.size();) {
                    Quick quick = filterQuickList.get(i);
                    long orderTime = stringTimeToLongTime(quick.getUpdated());
                    boolean isValidQuick = false;
                    // Example: an order updated at 12:00:00 with a 300000 ms window stays valid
                    // while server time is before 12:05:00, and is dropped at exactly 12:05:00. An
                    // unparsable server time becomes 0, which keeps every order. An unparsable
                    // order time becomes 0, which drops that order once server time exceeds the
                    // window.
                    if(serverTime < orderTime + this.validTime)
                        isValidQuick = true;
                    else
                        isValidQuick = false;

                    LogUtils.i(LOG_TAG, "quickNo : " + quick.getQuickNo() + ",  serverTime : " + serverTime + ", orderTime : " + orderTime + ", valid : " + isValidQuick);

                    // The index advances only when the order is kept, because remove shifts the
                    // next element into the current slot.
                    if(isValidQuick)
                        i++;
                    else
                        filterQuickList.remove(i);
                }
            }
            return filterQuickList;
        }

        @Override
        protected void onPostExecute(List<Quick> quickList) {
            super.onPostExecute(quickList);
            // Always chains to the blocked-order filter; that task is the one that updates the
            // list and closes the dialog.
            FilterBlockedListQuick filterBlockedListQuick = new FilterBlockedListQuick();
            filterBlockedListQuick.execute(quickList);
        }
    }

    /**
     * The final step for both response paths. It removes orders whose number is in the driver's
     * blocked list, then shows the result on the main thread.
     */
    class FilterBlockedListQuick extends AsyncTask<List<Quick>, Void, List<Quick>> {
        @Override
        protected List<Quick> doInBackground(List<Quick>... params) {
            if(params == null)
                return null;
            if(params.length < 1)
                return null;
            List<Quick> quickList = params[0];
            List<Quick> filterQuickList = null;
            // A null or empty input returns null, so the list is updated with null and shows as
            // empty.
            if(quickList == null ||  quickList.isEmpty())
                return null;
            List<Long> blockedQuickNoList = CurrentInfos.getInstance().getBlockedQuickNumberList();

            // With nothing blocked, the input list itself is returned without copying.
            if(blockedQuickNoList == null || blockedQuickNoList.isEmpty()) {
                return quickList;
            }

            filterQuickList = new ArrayList<Quick>();

            for(Quick currentQuickItem : quickList){
                if(!blockedQuickNoList.contains(currentQuickItem.getQuickNo())){
                    filterQuickList.add(currentQuickItem);
                }
            }

            return filterQuickList;
        }

        @Override
        protected void onPostExecute(List<Quick> quickList) {
            super.onPostExecute(quickList);
            // onPostExecute runs on the main thread, so the list and dialog can be updated
            // directly here.
            updateListItem(quickList);
            if(getActivity() != null) {
                ((BaseActivity)getActivity()).hideProgressDialog();
            }
        }
    }
}
