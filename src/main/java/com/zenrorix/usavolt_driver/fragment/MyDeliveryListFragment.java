/*
 * Lists the current driver's deliveries for one chosen day that are canceled or done. On the first
 * resume, onResume adds a date filter set to today. On every resume, and whenever a new date is
 * picked, it calls refreshDataList, which shows a progress dialog and after 100 ms posts a Volley
 * request for that day. The response's "quicks" JSON is parsed into Quick objects and handed to
 * updateListItem, and getListItemView then draws each one. PUBLIC drivers get a detailed row with
 * full addresses, status and quick number, while other drivers get a compact row under a bold
 * column header.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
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
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.ToastUtil;
import com.zenrorix.usavolt_driver.widget.DateFilterView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyDeliveryListFragment extends BaseListFragment {

	/**
	 * Created once in onResume; the delayed request reads its current date, so it must exist
	 * before refreshDataList's runnable runs.
	 */
	DateFilterView mDateFilterView;
	/**
	 * Read only in onCreate, so the header and row layout choice stays fixed for this fragment
	 * instance and recycled row views always carry the same holder type.
	 */
	Driver mDriver;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle!=null){
			// mPosition becomes -1 when the arguments carry no "position".
			mPosition = bundle.getInt("position",-1);
		}
		mDriver = CurrentInfos.getInstance().getDriver();
	}

	@Override
	View getListHeaderView(){

		// The header matches only the compact row layout, so a missing driver or a PUBLIC driver
		// gets no header.
		if(mDriver == null || mDriver.getTransType() == Common.TransType.PUBLIC){
			return null;
		}

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The compact row layout is reused as the header so its columns line up with the rows
		// below; each data field is replaced with a bold label.
		View view = inflater.inflate(R.layout.layout_all_quick_row_item,null);
		View layout_main = view.findViewById(R.id.layout_main);
		// The 10 dp vertical padding and fixed background set the header apart from the data rows.
		int padding = dpToPixel(10);
		int red = 239, green = 239, blue = 239;
		layout_main.setPadding(0,padding,0,padding);
		view.setBackgroundColor(Color.rgb(red, green, blue));
		View top_divider = view.findViewById(R.id.top_divider);
		top_divider.setVisibility(View.VISIBLE);

		TextView tvQuickDate = (TextView) view.findViewById(R.id.tvQuickDate);
		tvQuickDate.setText(R.string.order_date);
		tvQuickDate.setTextSize(16);
		tvQuickDate.setTypeface(null, Typeface.BOLD);

		TextView tvQuickOrderTime = (TextView) view.findViewById(R.id.tvQuickOrderTime);
		// The order-time column is headed with the in-progress status label and the done-time
		// column with the done label.
		tvQuickOrderTime.setText(R.string.status_inProgress);
		tvQuickOrderTime.setTextSize(16);
		tvQuickOrderTime.setTypeface(null, Typeface.BOLD);

		TextView tvQuickRowDepart = (TextView) view.findViewById(R.id.tvQuickRowDepart);
		tvQuickRowDepart.setText(R.string.depart);
		tvQuickRowDepart.setTextSize(18);
		tvQuickRowDepart.setTypeface(null, Typeface.BOLD);

		TextView tvQuickRowDest = (TextView) view.findViewById(R.id.tvQuickRowDest);
		tvQuickRowDest.setText(R.string.dest);
		tvQuickRowDest.setTextSize(18);
		tvQuickRowDest.setTypeface(null, Typeface.BOLD);

		TextView tvQuickDoneTime = (TextView) view.findViewById(R.id.tvQuickDoneTime);
		tvQuickDoneTime.setTextSize(16);
		tvQuickDoneTime.setTypeface(null, Typeface.BOLD);
		tvQuickDoneTime.setText(R.string.status_done);

		return view;
	}

	@Override
	public void refreshDataList(){
		super.refreshDataList();
		((BaseActivity) getActivity()).showProgressDialog(R.string.request_delivery_list, false);
		// The request runs 100 ms later on this thread's looper and reads the driver from
		// CurrentInfos at that moment rather than using mDriver; each path of
		// requestGetDeliveringQuicks hides the dialog shown above.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestGetDeliveringQuicks(CurrentInfos.getInstance().getDriver(),mDateFilterView.getCurrentDate());
			}
		}, 100);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A zero summary count means this is the first resume, so the filter is added only once
		// and a later resume keeps the date the user picked.
		int count = getSummaryViewCount();
		if(count == 0){
			mDateFilterView = new DateFilterView(getActivity());
			mDateFilterView.setDate(dateFormat.format(new Date()));
			addSummaryView(mDateFilterView);
			mDateFilterView.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					// The chosen date is read back from mDateFilterView inside refreshDataList, so
					// the callback's year, month and day arguments are not used.
					refreshDataList();
				}
			});
		}
		refreshDataList();
	}

	@Override
	View getListItemView(int position,View view,Object obj){
		// With no driver, every row view is null.
		if(mDriver==null)
			return null;

		if(mDriver.getTransType() == Common.TransType.PUBLIC){
			return getCloudDriverRowView(position,view,obj);
		}

		return getQuickDriverRowView(position,view,obj);
	}

	private View getQuickDriverRowView(int position,View view,Object obj){
		QuickDriverHolder holder = null;
		// A row view is inflated only when none is recycled; otherwise the holder stored as its
		// tag is reused.
		if (view == null) {
			LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.layout_all_quick_row_item, null);
			holder= new QuickDriverHolder();
			holder.mTvQuickRowDepart = (TextView) view.findViewById(R.id.tvQuickRowDepart);
			holder.mTvQuickRowDest= (TextView) view.findViewById(R.id.tvQuickRowDest);
			holder.mTvQuickDoneTime= (TextView) view.findViewById(R.id.tvQuickDoneTime);
			holder.mTvQuickDate= (TextView) view.findViewById(R.id.tvQuickDate);
			holder.mTvQuickOrderTime= (TextView) view.findViewById(R.id.tvQuickOrderTime);
			view.setTag(holder);
		} else {
			holder = (QuickDriverHolder) view.getTag();
		}
		Quick quick = (Quick)obj;
		if(quick!=null){
			// Only the first address line of each end is shown, passed through
			// CommonUtils.dongFilterAddress.
			holder.mTvQuickRowDepart.setText(CommonUtils.dongFilterAddress(quick.getAddr1Depart()));
			holder.mTvQuickRowDest.setText(CommonUtils.dongFilterAddress(quick.getAddr1Dest()));
			String timeStr = "";
			// 按照状态显示不同的数据
			if(quick.getStatus() == Common.Status.CANCELED){
				//已取消，显示取消。
				timeStr  = getContext().getString(R.string.status_canceled);
			}else{
				// Rows that are not canceled show the complete time, or the updated time when the
				// complete time is empty; a value with no space is shown whole.
				timeStr = quick.getCompleteTime();
				if(StringUtils.isEmpty(timeStr)){
					timeStr = quick.getUpdated();
				}
				if(StringUtils.isNotEmpty(timeStr)){
					// The part of the chosen time after the space is cut at its last colon, so
					// "14:07:33" shows as "14:07".
					String[] dateTimeParts = timeStr.split(" ");
					if(dateTimeParts!=null && dateTimeParts.length>1){
						timeStr = dateTimeParts[1];
						timeStr = timeStr.substring(0,timeStr.lastIndexOf(":"));
					}
				}
			}
			holder.mTvQuickDoneTime.setText(timeStr);

			timeStr = "";
			String timeStrDate = "";
			// The order time prefers the assign time and falls back to the created time. Both the
			// date and time columns are then filled from the chosen time, split at its space.
			timeStr = quick.getAssignTime();
			if(StringUtils.isEmpty(timeStr)){
				timeStr = quick.getCreated();
			}
			if(StringUtils.isNotEmpty(timeStr)){
				String[] dateTimeParts = timeStr.split(" ");
				if(dateTimeParts!=null && dateTimeParts.length>1){
					// The date part loses its dashes and then its first two characters, so
					// "yyyy-MM-dd" becomes "yyyyMMdd" and then "yyMMdd"; strings of three
					// characters or fewer keep their leading characters.
					timeStrDate = dateTimeParts[0];

					if(StringUtils.isNotEmpty(timeStrDate)){
						timeStrDate = timeStrDate.replace("-", "");
						if(timeStrDate.length()>3){
							timeStrDate = timeStrDate.substring(2);
						}
					}
					// The time part is cut at its last colon as in the done column, so "09:30:00"
					// shows as "09:30"; a value with no space leaves the date column empty and the
					// order-time column showing the whole value.
					timeStr = dateTimeParts[1];
					if(StringUtils.isNotEmpty(timeStr))
						timeStr = timeStr.substring(0,timeStr.lastIndexOf(":"));
				}
			}
			holder.mTvQuickDate.setText(timeStrDate);
			holder.mTvQuickOrderTime.setText(timeStr);
			return view;
		}
		// A null item gives a null view.
		return null;
	}

	private View getCloudDriverRowView(int position,View view,Object obj){
		CloudDriverHolder vh;
		if (view == null) {
			LayoutInflater infalInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The history row layout is inflated without attaching it to a parent.
			view = infalInflater.inflate(R.layout.listview_my_page_history_row, null, false);
			vh= new CloudDriverHolder();
			vh.tvHistoryRowDate = (TextView) view.findViewById(R.id.tvHistoryRowDate);
			vh.tvHistoryRowDepart = (TextView) view.findViewById(R.id.tvHistoryRowDepart);
			vh.tvHistoryRowDest= (TextView) view.findViewById(R.id.tvHistoryRowDest);
			vh.tvHistoryRowStatus= (TextView) view.findViewById(R.id.tvHistoryRowStatus);
			vh.mTvHistoryRowQuickNum = (TextView) view.findViewById(R.id.tvHistoryRowQuickNum);

			view.setTag(vh);
		} else {
			vh = (CloudDriverHolder) view.getTag();
		}
		Quick quick = (Quick)obj;
		if(quick!=null){
			String timeStr = "";

			// This column shows only the time of the complete or updated value, cut at its last
			// colon, without the date.
			timeStr = quick.getCompleteTime();
			if(StringUtils.isEmpty(timeStr)){
				timeStr = quick.getUpdated();
			}
			if(StringUtils.isNotEmpty(timeStr)){
				String[] dateTimeParts = timeStr.split(" ");
				if(dateTimeParts!=null && dateTimeParts.length>1){
					timeStr = dateTimeParts[1];
					timeStr = timeStr.substring(0,timeStr.lastIndexOf(":"));
				}
			}
			vh.tvHistoryRowDate.setText(timeStr);

			StringBuilder sb = new StringBuilder();
			if(StringUtils.isNotEmpty(quick.getAddr1Depart()))
				sb.append(quick.getAddr1Depart());
			if(StringUtils.isNotEmpty(quick.getAddr2Depart()))
				sb.append(" ").append(quick.getAddr2Depart());
			vh.tvHistoryRowDepart.setText(sb.toString());
			sb=new StringBuilder();
			if(StringUtils.isNotEmpty(quick.getAddr1Dest()))
				sb.append(quick.getAddr1Dest());
			if(StringUtils.isNotEmpty(quick.getAddr2Dest()))
				sb.append(" ").append(quick.getAddr2Dest());
			vh.tvHistoryRowDest.setText(sb.toString());
			String statusStr = "";
			// The color is set on every bind because the view may be recycled from a row with
			// another status; any status other than DONE_DELIVER or CANCELED gets the in-delivery
			// label.
			if(quick.getStatus() == Common.Status.DONE_DELIVER){
				vh.tvHistoryRowStatus.setTextColor(Color.parseColor("#729ce1"));
				statusStr = GlobalData.getGlobalData().getString(R.string.statusDeliveryDone);
			}else if(quick.getStatus() == Common.Status.CANCELED){
				vh.tvHistoryRowStatus.setTextColor(Color.parseColor("#444444"));
				statusStr = GlobalData.getGlobalData().getString(R.string.statusDeliveryCanceld);
			}else{
				vh.tvHistoryRowStatus.setTextColor(Color.parseColor("#ff3939"));
				statusStr = GlobalData.getGlobalData().getString(R.string.statusDelivery);
			}
			vh.tvHistoryRowStatus.setText(statusStr);
			vh.mTvHistoryRowQuickNum.setText(String.valueOf(quick.getQuickNo()));
		}
		return view;
	}

	/**
	 * Asks the server for this driver's quicks with status CANCELED or DONE_DELIVER. The same date
	 * string is sent as both start and end, so the range covers one day.
	 */
	private void requestGetDeliveringQuicks(final Driver driver,String dateStr) {
		if(driver==null){
			// The dialog shown in refreshDataList is closed here too.
			if(getActivity() != null){
				((BaseActivity) getActivity()).hideProgressDialog();
			}
			return;
		}
		try {
			String url = Common.Api.GET_DRIVER_QUICKS;
			JSONObject params = new JSONObject();
			params.put("driverNo", driver.getDriverNo());
			JSONArray jarray = new JSONArray();
			jarray.put(Common.Status.CANCELED);
			jarray.put(Common.Status.DONE_DELIVER);
			params.put("status", jarray);
			params.put("startDtm", dateStr);
			params.put("endDtm", dateStr);
			CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, params,new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// A missing "success" reads as false, and a missing "quicks" gives an empty
					// string, so in both cases quicks stays null.
					boolean success = response.optBoolean("success");
					List<Quick> quicks = null;
					if(success){
						String quickStr = response.optString("quicks");
						if(StringUtils.isNotEmpty(quickStr)){
							quicks = JacksonUtils.toObject(quickStr,new TypeReference<List<Quick>>() {});
						}
					}else{
						Toast.makeText(ActivityHolder.getApplicationContext(),R.string.failed_get_quick_list ,Toast.LENGTH_SHORT).show();
					}
					// The list is replaced on success and on failure alike, and the dialog is
					// hidden only afterwards.
					updateListItem(quicks);
					if(getActivity() != null){
						((BaseActivity) getActivity()).hideProgressDialog();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error){
					// The fragment may be detached by the time the response arrives, so the
					// activity is checked before hiding the dialog.
					if(getActivity() != null){
						((BaseActivity) getActivity()).hideProgressDialog();
					}

					error.printStackTrace();
					VolleyLog.e("Error: ", error.getMessage());
					ToastUtil.show(ActivityHolder.getApplicationContext(),R.string.error_server_connect,Toast.LENGTH_SHORT);
					updateListItem(null);
				}
			});
			// The response and error listeners run later, once Volley delivers the result.
			GlobalData.Instance().addToRequestQueue(jsonObjReq);
		}catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
			if(getActivity() != null){
				((BaseActivity) getActivity()).hideProgressDialog();
			}
			ToastUtil.show(ActivityHolder.getApplicationContext(),R.string.error_server_connect,Toast.LENGTH_SHORT);
			updateListItem(null);
		}
	}

	@Override
	void onListItemClick(int pos,Object obj){
	}

	@Override
	int getEmptyDataStringId() {
		// Resource id of the message for an empty done-delivery list.
		return R.string.empty_done_delivery_list;
	}

    /**
     * Holds the five TextViews of a compact row so rebinding skips findViewById; it is stored as
     * the row view's tag.
     */
    class QuickDriverHolder {
        TextView mTvQuickRowDepart;
        TextView mTvQuickRowDest;
        TextView mTvQuickDate;
        TextView mTvQuickOrderTime;
        TextView mTvQuickDoneTime;
    }

	/**
	 * Holds the five TextViews of a history row for PUBLIC drivers, stored as the row view's tag.
	 */
	class CloudDriverHolder {
		TextView tvHistoryRowDate;
		TextView tvHistoryRowDepart;
		TextView tvHistoryRowDest;
		TextView tvHistoryRowStatus;
		TextView mTvHistoryRowQuickNum;
	}
}
