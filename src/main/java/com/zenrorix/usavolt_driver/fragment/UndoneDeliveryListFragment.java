/*
 * Shows the driver's deliveries that are still in progress. Each resume shows a progress dialog,
 * waits 500 ms, then sends the driver number and a fixed set of active statuses to the
 * driver-quicks endpoint through the shared Volley queue. The response's "quicks" JSON string is
 * parsed into Quick objects, reordered by sortQuickList when non-empty, and passed to
 * updateListItem. Every exit path closes the dialog: no driver, a server refusal, a network error
 * or a thrown exception. The error paths pass null to the list. Tapping an entry opens
 * DeliveryActivity with that order serialized as JSON.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BaseActivity;
import com.zenrorix.usavolt_driver.activity.DeliveryActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class UndoneDeliveryListFragment extends BaseQuickListFragment{

    /**
     * Stores the tab position in the arguments bundle so that it survives fragment recreation;
     * onCreate reads it back into mPosition.
     */
    public static UndoneDeliveryListFragment getInstance(int position){
        UndoneDeliveryListFragment f = new UndoneDeliveryListFragment();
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
            // -1 stands for a bundle that has no position entry.
            mPosition = args.getInt("position", -1);
        }
    }

    @Override
    int getEmptyDataStringId() {
        return R.string.empty_delivery_list;
    }

    @Override
    public int getListType() {
        return LIST_TYPE_DELIVERY;
    }

    @Override
    void onListItemClick(int position, Object object) {
        if(object == null)
            return;
        if(object instanceof Quick) {
            Quick quick = (Quick) object;
            Intent intent = new Intent(getActivity(), DeliveryActivity.class);
            intent.putExtra("quick", quick.toJsonString());
            intent.putExtra("fromOrderList", true);
            // preAccept is true only while the order's status is PRE_ASSIGNED_DRIVER, so
            // DeliveryActivity can tell a pre-assigned order from one already accepted.
            intent.putExtra("preAccept", quick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER);
            intent.putExtra("index", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void refreshDataList(){
        super.refreshDataList();
        ((BaseActivity)getActivity()).showProgressDialog(R.string.request_delivery_list, false);
        // The Handler is bound to the calling thread's looper, so the request is built on the main
        // thread 500 ms after the dialog is shown.
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                requestGetDeliveringQuicks(CurrentInfos.getInstance().getDriver());
            }
        };

        handler.postDelayed(runnable, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means the list reflects status changes made in
        // DeliveryActivity once the user returns.
        refreshDataList();
    }

    private void  requestGetDeliveringQuicks(Driver currentIndivDriver) {
        if (currentIndivDriver == null) {
            // The dialog shown in refreshDataList is closed here too.
            if (getActivity() != null) {
                ((BaseActivity)getActivity()).hideProgressDialog();
            }
            return;
        }

        try {
            String url = Common.Api.GET_DRIVER_QUICKS;

            JSONObject wrap = new JSONObject();
            wrap.put("driverNo", currentIndivDriver.getDriverNo());
            JSONArray statusArr = new JSONArray();

            // These six statuses are the only ones requested, so orders in any other status never
            // appear in this list.
            statusArr.put(Common.Status.ADMIN_ASSIGNE);
            statusArr.put(Common.Status.PRE_ASSIGNED_DRIVER);
            statusArr.put(Common.Status.ASSIGNED_DRIVER);
            statusArr.put(Common.Status.GOING_PICK_UP);
            statusArr.put(Common.Status.BEFORE_ARRIVE_5MIN);
            statusArr.put(Common.Status.DELIVERING);
            wrap.put("status", statusArr);

            CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(
                    url, wrap, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    List<Quick> quickList = null;
                    // optBoolean yields false when "success" is missing, so a malformed response
                    // takes the failure path and leaves the list null.
                    boolean successResult = response.optBoolean("success");
                    if(successResult) {
                        String quicksString = response.optString("quicks");
                        // A missing or empty "quicks" string leaves quickList null, which
                        // updateListItem receives and shows as an empty list.
                        if(StringUtils.isNotEmpty(quicksString)) {
                            quickList = JacksonUtils.toObject(quicksString, new TypeReference<List<Quick>>() {});
                        }
                    } else {
                        ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.failed_get_quick_list, Toast.LENGTH_SHORT);
                    }
                    if(quickList != null && quickList.size() > 0) {
                        // Sorting is skipped for null or empty lists, which go to updateListItem
                        // unchanged.
                        quickList = sortQuickList(quickList);
                    }
                    updateListItem(quickList);
                    if(getActivity() != null) {
                        ((BaseActivity)getActivity()).hideProgressDialog();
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
                    // Passing null clears the list, so entries from an earlier load are not left
                    // on screen after a failed request.
                    updateListItem(null);
                }
            });

            GlobalData.Instance().addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
            if(getActivity() != null) {
                ((BaseActivity)getActivity()).hideProgressDialog();
            }
            ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);
            updateListItem(null);
        }

    }
    private List<Quick> sortQuick(List<Quick> quickList){
        if(quickList == null  || quickList.size() < 2)
            return quickList;

        List<Quick> tempList = new ArrayList<Quick>();
        for(int i = 0; i < quickList.size(); i++) {
            tempList.add(quickList.get(i));
        }
        Comparator comp = new Comparator<Quick>() {
            private final Collator collator = Collator.getInstance();
            public int compare(Quick obj1, Quick obj2) {
                int div = collator.compare(obj1.getCreated(), obj1.getCreated());
                return div;
            }

        };

        return quickList;
    }
}
