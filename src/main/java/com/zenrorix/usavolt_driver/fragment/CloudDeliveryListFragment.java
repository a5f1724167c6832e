/*
 * Shows the driver's active cloud deliveries as a list of Quick rows. Each refresh that passes the
 * order-popup check shows a progress dialog, waits 500 ms, then posts the driver number and six
 * active status codes to the driver-quicks API. The JSON reply is parsed into Quick objects,
 * sorted and handed to updateListItem. Every outcome of the request closes the dialog. Tapping a
 * row opens CloudDeliveryActivity with the Quick serialized as JSON.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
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
import com.zenrorix.usavolt_driver.activity.CloudDeliveryActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.ToastUtil;
import com.zenrorix.usavolt_driver.utils.Utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDeliveryListFragment extends BaseListFragment
{
	@Override
	View getListItemView(int position, View convertView, Object dataObject)
	{
		Holder holder;
		// Rows are recycled, so the row layout is inflated and its views looked up only once, then
		// kept in a Holder on the view's tag. Every bind below must reset each styled property,
		// because a reused view still carries the previous row's state.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) ActivityHolder.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fragment_cloud_delivery_list_row, null);

			holder = new Holder();
			holder.tvHistoryRowDate = (TextView) convertView.findViewById(R.id.tvHistoryRowDate);
			holder.tvHistoryRowDepart = (TextView) convertView.findViewById(R.id.tvHistoryRowDepart);
			holder.tvHistoryRowDest = (TextView) convertView.findViewById(R.id.tvHistoryRowDest);
			holder.tvHistoryRowStatus = (TextView) convertView.findViewById(R.id.tvHistoryRowStatus);
			holder.mTvHistoryItemType = (TextView) convertView.findViewById(R.id.tvHistoryItemType);
			holder.mTvHistoryRowQuickNum = (TextView) convertView.findViewById(R.id.tvSettingQuickNum);

			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		Quick quick = (Quick) dataObject;

		if (quick != null)
		{
			int textColor = ContextCompat.getColor(getContext(), R.color.text_enable_color);
			// Premium takes precedence over item type and is the only case that changes the
			// address text colour. Each branch sets a background so that a recycled row never
			// keeps another row's selector.
			if(quick.isPremium())
			{
				convertView.setBackgroundResource(R.drawable.premium_list_selector);
				textColor = ContextCompat.getColor(getContext(), R.color.red_quick_popup);
			}
			else if(quick.getItemType() == Common.DeliveryType.ROUND_TRIP) //round trip
			{
				convertView.setBackgroundResource(R.drawable.round_trip_list_selector);
			}
			else if(quick.getItemType() == Common.DeliveryType.PASS_POINT) //pass point
			{
				convertView.setBackgroundResource(R.drawable.pass_point_list_selector);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.common_list_selector);
			}

			holder.tvHistoryRowDepart.setTextColor(textColor);
			holder.tvHistoryRowDest.setTextColor(textColor);

			holder.tvHistoryRowDate.setVisibility(View.GONE);

			// The address is built as an option line, then addr1, then a space and addr2. For
			// option "A", addr1 "B" and addr2 "C" the result is "A\nB C". With addr1 empty it
			// becomes "A\n C", and with all three empty it is an empty string.
			StringBuilder departAddress = new StringBuilder();
			if(StringUtils.isNotEmpty(quick.getOptionDepart()))
			{
				departAddress.append(quick.getOptionDepart()).append("\n");
			}

			if(StringUtils.isNotEmpty(quick.getAddr1Depart()))
			{
				departAddress.append(quick.getAddr1Depart());
			}

			if(StringUtils.isNotEmpty(quick.getAddr2Depart()))
			{
				departAddress.append(" ").append(quick.getAddr2Depart());
			}

			holder.tvHistoryRowDepart.setText(CommonUtils.getNoBreakSpace(departAddress.toString()));

			StringBuilder destAddress = new StringBuilder();
			if(StringUtils.isNotEmpty(quick.getOptionDest()))
			{
				destAddress.append(quick.getOptionDest()).append("\n");
			}

			if(StringUtils.isNotEmpty(quick.getAddr1Dest()))
			{
				destAddress.append(quick.getAddr1Dest());
			}

			if(StringUtils.isNotEmpty(quick.getAddr2Dest()))
			{
				destAddress.append(" ").append(quick.getAddr2Dest());
			}

			holder.tvHistoryRowDest.setText(CommonUtils.getNoBreakSpace(destAddress.toString()));

			String statusString;
			// Completed, pre-assigned and assigned orders all get the blue statusReady label.
			// Canceled is grey and done is dark. Every other status, such as an admin assignment
			// or delivering, falls through to the red statusDelivery label.
			if ((quick.getStatus() == Common.Status.ORDER_COMPLETE) || (quick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER) || (quick.getStatus() == Common.Status.ASSIGNED_DRIVER))
			{
				holder.tvHistoryRowStatus.setTextColor(Color.parseColor("#729ce1"));
				statusString = getString(R.string.statusReady);
			}
			else if(quick.getStatus() == Common.Status.CANCELED)
			{
				holder.tvHistoryRowStatus.setTextColor(Color.parseColor("#888888"));
				statusString = getString(R.string.statusDeliveryCanceld);
			}
			else if(quick.getStatus() == Common.Status.DONE_DELIVER)
			{
				holder.tvHistoryRowStatus.setTextColor(Color.parseColor("#222222"));
				statusString = getString(R.string.statusDeliveryDone);
			}
			else
			{
				holder.tvHistoryRowStatus.setTextColor(Color.parseColor("#ff3939"));
				statusString = getString(R.string.statusDelivery);
			}

			// The size is set on every bind rather than in the layout, so recycled rows always
			// show the status at 20sp.
			holder.tvHistoryRowStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

			holder.mTvHistoryRowQuickNum.setText(String.valueOf(quick.getQuickNo()));
			holder.tvHistoryRowStatus.setText(statusString);
			holder.mTvHistoryItemType.setText(Utils.getItemTypeToString(ActivityHolder.getApplicationContext(), quick.getItems()));
		}

		return convertView;
	}

	@Override
	public void refreshDataList()
	{
		// The base refresh always runs, but the network fetch and its dialog happen only while
		// CurrentInfos reports that the order popup is enabled. Otherwise this method returns with
		// no dialog shown.
		super.refreshDataList();

		if(!CurrentInfos.getInstance().isShowOrderPopup())
			return;

		if(getActivity() != null)
		{
			((BaseActivity) getActivity()).showProgressDialog(R.string.request_delivery_list, false);
		}

		// The Handler posts to the calling thread's looper. The driver is read when the runnable
		// runs, 500 ms later, not when it is posted.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				requestGetDeliveringQuicks(CurrentInfos.getInstance().getDriver());
			}
		}, 500);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The list is refetched every time the fragment resumes. In a subclass, this call reaches
		// the subclass's refreshDataList override.
		refreshDataList();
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

			// Only quicks in these six in-progress states are requested. Canceled and done orders
			// are left out here.
			JSONArray status = new JSONArray();
			status.put(Common.Status.ADMIN_ASSIGNE);
			status.put(Common.Status.PRE_ASSIGNED_DRIVER);
			status.put(Common.Status.ASSIGNED_DRIVER);
			status.put(Common.Status.GOING_PICK_UP);
			status.put(Common.Status.BEFORE_ARRIVE_5MIN);
			status.put(Common.Status.DELIVERING);
			postObject.put("status", status);

			CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(api, postObject, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					// The quicks field carries the list as a JSON string. optString yields an
					// empty string when the field is missing, which clears the list instead of
					// failing.
					if(response.optBoolean("success"))
					{
						String quickString = response.optString("quicks");
						if (StringUtils.isNotEmpty(quickString))
						{
							List<Quick> quicks = JacksonUtils.toObject(quickString, new TypeReference<List<Quick>>(){});
							// A parse result of null is passed through to updateListItem
							// unchanged. Only a non-empty list is sorted.
							if (quicks != null && quicks.size() > 0)
							{
								quicks = sortQuickList(quicks);
							}
							updateListItem(quicks);
						}
						else
						{
							updateListItem(null);
						}
					}
					else
					{
						updateListItem(null);
						Toast.makeText(ActivityHolder.getApplicationContext(), R.string.failed_get_quick_list, Toast.LENGTH_SHORT).show();
					}

					// getActivity returns null once the fragment is detached, so the dialog is
					// closed only while an activity is still attached.
					if(getActivity() != null)
					{
						((BaseActivity) getActivity()).hideProgressDialog();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error)
				{
					if(getActivity() != null)
					{
						((BaseActivity) getActivity()).hideProgressDialog();
					}

					error.printStackTrace();
					VolleyLog.e("Error: ", error.getMessage());
					ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);

					updateListItem(null);
				}
			});

			// The request is only queued here. The listeners above run later, after this method
			// has returned.
			GlobalData.Instance().addToRequestQueue(jsonObjReq);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			e.printStackTrace();

			if(getActivity() != null)
			{
				((BaseActivity) getActivity()).hideProgressDialog();
			}

			ToastUtil.show(ActivityHolder.getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_SHORT);
			updateListItem(null);
		}
	}

	@Override
	void onListItemClick(int position, Object dataObject)
	{
		// The instanceof test also filters out a null item.
		if (dataObject instanceof Quick)
		{
			Quick quick = (Quick) dataObject;

			Intent intent = new Intent(getActivity(), CloudDeliveryActivity.class);
			// preAccept is true only for a PRE_ASSIGNED_DRIVER quick, and index 1 identifies the
			// active list to the opened activity.
			intent.putExtra("quick", quick.toJsonString());
			intent.putExtra("fromOrderList", true);
			intent.putExtra("preAccept", quick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER);
			intent.putExtra("index", 1);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	int getEmptyDataStringId()
	{
		return R.string.empty_delivery_list;
	}

	@Override
	View getListHeaderView()
	{
		// Returning null means the list has no header.
		return null;
	}

	class Holder
	{
		TextView tvHistoryRowDate;
		TextView tvHistoryRowDepart;
		TextView tvHistoryRowDest;
		TextView tvHistoryRowStatus;
		TextView mTvHistoryItemType;
		TextView mTvHistoryRowQuickNum;
	}
}
