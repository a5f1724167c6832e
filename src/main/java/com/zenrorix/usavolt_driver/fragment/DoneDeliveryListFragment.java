/*
 * Lists the current driver's orders from today whose status is canceled or done delivery. Every
 * resume calls refreshDataList, which shows a progress dialog and, 500 ms later, sends the driver
 * number, both statuses and today as start and end date to the driver quicks API. The returned
 * Quick list is sorted with sortQuickList and passed to updateListItem. Tapping an entry opens
 * CloudDeliveryActivity for drivers of the public transport type and DeliveryActivity otherwise,
 * with the order as JSON. getInstance stores the list position in the arguments, and onCreate
 * reads it back.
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
import com.zenrorix.usavolt_driver.activity.CloudDeliveryActivity;
import com.zenrorix.usavolt_driver.activity.DeliveryActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class DoneDeliveryListFragment extends BaseQuickListFragment {
    /**
     * Formats today as yyyy-MM-dd and is used for both startDtm and endDtm of the request.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The position goes into the arguments Bundle, so onCreate can read it into mPosition when the
     * fragment is created.
     */
    public static DoneDeliveryListFragment getInstance(int position) {
        DoneDeliveryListFragment f = new DoneDeliveryListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to -1 when the arguments carry no position.
            mPosition = args.getInt("position", -1);
        }
    }

    @Override
    void onListItemClick( int position, Object item) {
        if (item == null) {
            return;
        }

        if (item instanceof Quick) {
            Quick quick = (Quick) item;

            // Only canceled or delivered orders open a screen; a tap on any other status does
            // nothing.
            if (quick.getStatus() == Common.Status.CANCELED
                    || quick.getStatus() == Common.Status.DONE_DELIVER) {
                Driver driver = CurrentInfos.getInstance().getDriver();
                // Without a current driver the target activity cannot be chosen, so the tap is
                // ignored.
                if (driver == null) {
                    return;
                }

                Intent intent = null;

                if (driver.getTransType() == Common.TransType.PUBLIC) {
                    intent = new Intent(getActivity(), CloudDeliveryActivity.class);
                } else {
                    intent = new Intent(getActivity(), DeliveryActivity.class);
                }

                // The target activity receives index 2, the fromOrderList flag and the order as a
                // JSON string. CLEAR_TOP and NEW_TASK make Android reuse an existing instance of
                // the activity and drop the activities above it.
                intent.putExtra("index", 2);
                intent.putExtra("fromOrderList", true);
                intent.putExtra("quick", quick.toJsonString());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void refreshDataList() {
        super.refreshDataList();
        ((BaseActivity)getActivity()).showProgressDialog(R.string.request_delivery_list, false);

        // The request starts 500 ms after the dialog is shown, and the driver is read from
        // CurrentInfos when the Runnable runs, not when refresh is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestGetDeliveringQuicks(CurrentInfos.getInstance().getDriver());
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshDataList();
    }

    @Override
    public int getListType() {
        return LIST_TYPE_DONE;
    }

    /**
     * With no driver the request is skipped, but the dialog that refreshDataList opened is still
     * hidden.
     */
    private void requestGetDeliveringQuicks(final Driver driver) {
        if (driver == null) {
            if (getActivity() != null) {
                ((BaseActivity)getActivity()).hideProgressDialog();
            }
            return;
        }

        try {
            String strUrl = Common.Api.GET_DRIVER_QUICKS;

            JSONObject params = new JSONObject();
            params.put("driverNo", driver.getDriverNo());
            // The status filter is a JSON array holding both statuses, so one request returns
            // canceled and delivered orders together.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(Common.Status.CANCELED);
            jsonArray.put(Common.Status.DONE_DELIVER);
            params.put("status", jsonArray);
            // The same day is used as start and end, so the request covers today only.
            String today = dateFormat.format(new Date());
            params.put("startDtm", today);
            params.put("endDtm", today);

            CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(strUrl,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");
                            List<Quick> quickList = null;
                            if (success) {
                                String quickString = response.optString("quicks");
                                if (StringUtils.isNotEmpty(quickString)) {
                                    quickList = JacksonUtils.toObject(quickString, new TypeReference<List<Quick>>(){});
                                }

                            } else {
                                ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.failed_get_quick_list, Toast.LENGTH_SHORT);
                            }

                            // Only non-empty lists are sorted; a null list passes straight to
                            // updateListItem.
                            if (quickList != null && quickList.size() > 0) {
                                quickList = sortQuickList(quickList);
                            }

                            // Called whether or not the request succeeded; a failed response
                            // passes null.
                            updateListItem(quickList);

                            if (DoneDeliveryListFragment.this.getActivity() != null) {
                                ((BaseActivity) DoneDeliveryListFragment.this.getActivity()).hideProgressDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null) {
                        ((BaseActivity)getActivity()).hideProgressDialog();
                    }
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);

                    updateListItem(null);
                }
            });
            GlobalData.Instance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideProgressDialog();
            }
            ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);

            updateListItem(null);
        }
    }

    @Override
    int getEmptyDataStringId() {
        return R.string.empty_done_delivery_list;
    }

}
