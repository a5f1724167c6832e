/*
 * Reuses the parent's row rendering for the driver's canceled and completed deliveries from the
 * current day. The parent's onResume calls the refreshDataList override here. It hides the list,
 * shows the dialog and, after 500 ms, requests only CANCELED and DONE_DELIVER quicks with both
 * date bounds set to today. A tap opens a detail screen, which depends on the driver's transport
 * type.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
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

public class CloudDoneDeliveryListFragment extends CloudDeliveryListFragment
{
	/**
	 * The pattern gives day-only strings in the device's default time zone and locale. The same
	 * string is sent as both startDtm and endDtm, so the query covers a single calendar day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void refreshDataList()
	{
		// This override does not call the parent or base refresh, so the order-popup check is
		// skipped and the fetch always runs.
		mListView.setVisibility(View.GONE);

		((BaseActivity)getActivity()).showProgressDialog(R.string.request_delivery_list, false);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// This call reaches this class's private requestGetDeliveringQuicks, not the
				// parent's, because a private method is not overridden.
				requestGetDeliveringQuicks(CurrentInfos.getInstance().getDriver());
			}
		}, 500);
	}

	@Override
	void onListItemClick(int position, Object dataObject)
	{
		if(dataObject == null)
			return;

		if(dataObject instanceof Quick)
		{
			Quick quick = (Quick)dataObject;

			// Only finished or canceled rows open a screen. Taps on any other status are ignored,
			// as are taps made while no driver is stored.
			if(quick.getStatus() == Common.Status.CANCELED || quick.getStatus() == Common.Status.DONE_DELIVER)
			{
				Driver driver = CurrentInfos.getInstance().getDriver();
				if(driver == null)
				{
					return;
				}
				Intent intent;
				// PUBLIC drivers get CloudDeliveryActivity and all others get DeliveryActivity.
				// Index 2 identifies the done list, as opposed to the parent's 1.
				if(driver.getTransType() == Common.TransType.PUBLIC)
				{
					intent = new Intent(getActivity(), CloudDeliveryActivity.class);
				}
				else
				{
					intent = new Intent(getActivity(), DeliveryActivity.class);
				}
				intent.putExtra("fromOrderList", true);
				intent.putExtra("index", 2);
				intent.putExtra("quick", quick.toJsonString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

	}

	private void requestGetDeliveringQuicks(Driver driver)
	{
		if (driver == null)
		{
			// The dialog shown in refreshDataList is closed here too.
			if(getActivity() != null)
			{
				((BaseActivity) getActivity()).hideProgressDialog();
			}
			return;
		}

		try
		{
			String api = Common.Api.GET_DRIVER_QUICKS;
			JSONObject postObject = new JSONObject();
			postObject.put("driverNo", driver.getDriverNo());

			JSONArray status = new JSONArray();
			status.put(Common.Status.CANCELED);
			status.put(Common.Status.DONE_DELIVER);
			postObject.put("status", status);

			String today = dateFormat.format(new Date());
			postObject.put("startDtm", today);
			postObject.put("endDtm", today);

			CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(api, postObject, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					// quicks stays null on a failed reply, a missing field or a null parse result.
					// Each of these reaches updateListItem(null) below, and only a failed reply
					// shows a toast.
					List<Quick> quicks = null;
					if(response.optBoolean("success"))
					{
						String quickString = response.optString("quicks");
						if (StringUtils.isNotEmpty(quickString))
						{
							quicks = JacksonUtils.toObject(quickString, new TypeReference<List<Quick>>(){});
						}

					}
					else
					{
						ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.failed_get_quick_list, Toast.LENGTH_SHORT);
					}

					if (quicks != null && quicks.size() > 0)
					{
						quicks = sortQuickList(quicks);
					}
					updateListItem(quicks);

					if(getActivity() != null)
					{
						((BaseActivity)getActivity()).hideProgressDialog();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error)
				{
					if(getActivity() != null)
					{
						((BaseActivity)getActivity()).hideProgressDialog();
					}

					error.printStackTrace();
					VolleyLog.e("Error: ", error.getMessage());
					ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);

					updateListItem(null);
				}
			});

			GlobalData.Instance().addToRequestQueue(jsonObjReq);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			if(getActivity() != null)
			{
				((BaseActivity)getActivity()).hideProgressDialog();
			}

			ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);
			updateListItem(null);
		}
	}
}
