/*
 * Shows delivery orders as rows in a list view, and which extra field a row shows depends on the
 * list type fixed when the adapter is made. The order list comes from a constructor or from
 * setDatas. getCount and getItem handle a null list, but getView and getQuickInfo index the list
 * directly. getView inflates a row once, keeps its TextViews in a Holder stored as the view's tag,
 * and shows the type-specific field only at that moment. Each call then fills the addresses, the
 * item and transport types, the field for the list type, and the fare.
 */
package com.zenrorix.usavolt_driver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.qq_common.util.GeoUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QuickListAdapter extends BaseAdapter{
	
	private Context mContext;
	public List<Quick> mItems;
	private int mCount = 0;
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("hh:mm");
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy.MM.dd");

	/**
	 * Holds one of the four LIST_TYPE constants and has no setter, so every row of one adapter
	 * uses the same layout; any other value shows no extra field.
	 */
	private int mListType = LIST_TYPE_ALL;
	
	public static final int LIST_TYPE_ORDER =0;
	public static final int LIST_TYPE_DELIVERY =1;
	public static final int LIST_TYPE_DONE =2;
	public static final int LIST_TYPE_ALL =3;
	/**
	 * Keeps the row's TextViews so findViewById runs only when a row is first inflated, not each
	 * time it is reused.
	 */
	class Holder {
		TextView mTvQuickRowDepart;
		TextView mTvQuickRowDest;
		TextView mTvQuickItemType;
		TextView mTvDistance;
		TextView mTvQuickRowFare;
		TextView mTvQuickTransType;
		TextView mTvQuickStatus;
		TextView mTvQuickDoneTime;
		TextView mTvQuickDate;
	}
	
	public QuickListAdapter(Context context, int type) {
		this.mContext = context;
		this.mListType  = type;
	}
	
	public QuickListAdapter(Context context, List<Quick> list, int type) {
		this.mContext = context;
		this.mItems = list;
		this.mListType  = type;
	}
	
	/**
	 * Keeps the caller's list object itself and tells the attached list to redraw, so later
	 * changes to that list appear after the next notify.
	 */
	public void setDatas(List<Quick> list) {
		mItems = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mItems == null)
		{
			return 0;
		}
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (mItems == null)
		{
			return null;
		}
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.activity_quick_row_new, null);
		
			holder = new Holder();

			holder.mTvQuickRowDepart = (TextView) v.findViewById(R.id.tvQuickRowDepart);
			holder.mTvQuickRowDest = (TextView) v.findViewById(R.id.tvQuickRowDest);
			holder.mTvQuickItemType = (TextView) v.findViewById(R.id.tvQuickItemType);
			holder.mTvDistance = (TextView) v.findViewById(R.id.tvQuickRowKm);
			holder.mTvQuickRowFare = (TextView) v.findViewById(R.id.tvQuickRowFare);
			holder.mTvQuickTransType = (TextView) v.findViewById(R.id.tvQuickTransType);
			holder.mTvQuickStatus = (TextView) v.findViewById(R.id.tvQuickStatus);
			holder.mTvQuickDoneTime = (TextView) v.findViewById(R.id.tvQuickDoneTime);
			holder.mTvQuickDate = (TextView) v.findViewById(R.id.tvQuickDate);
			
			
			// Runs only for newly inflated rows; a recycled row keeps the visibility it got here,
			// which is correct only because mListType never changes.
			switch (mListType) {
			case LIST_TYPE_ORDER:
				holder.mTvDistance.setVisibility(View.VISIBLE);			
				break;
			case LIST_TYPE_DELIVERY:
				holder.mTvQuickStatus.setVisibility(View.VISIBLE);
				break;
			case LIST_TYPE_DONE:
				holder.mTvQuickDoneTime.setVisibility(View.VISIBLE);
				break;
			case LIST_TYPE_ALL:
				holder.mTvQuickDoneTime.setVisibility(View.VISIBLE);
				holder.mTvQuickDate.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			v.setTag(holder);
		}
		else{
			
			holder = (Holder) v.getTag();
			
		}
	
		Quick quick = mItems.get(position);
		
		if (quick != null)
		{
			holder.mTvQuickRowDepart.setText(CommonUtils.dongFilterAddress(quick.getAddr1Depart()));
			holder.mTvQuickRowDest.setText(CommonUtils.dongFilterAddress(quick.getAddr1Dest()));
			holder.mTvQuickItemType.setText(Utils.getItemTypeToString(mContext, quick.getItems()));
			holder.mTvQuickTransType.setText(Utils.getTransTypeToShortString(mContext, quick.getTransType()));
			
			switch (mListType) {
			case LIST_TYPE_ORDER:
							
				// Distance from the driver's current position, read from CurrentInfos, to the
				// pickup point, shown with one decimal, for example 3.46 km becomes "3.5".
				double dist = GeoUtils.distanceKm(CurrentInfos.getInstance().getLat(), CurrentInfos.getInstance().getLon(), quick.getLatDepart(), quick.getLonDepart());
				holder.mTvDistance.setText(String.format("%.1f", dist));
				break;
			case LIST_TYPE_DELIVERY:
				String strStatus = null;
				// status codes: 0, 7, 10 = ready, 5 = canceled, 50 = done
				if(quick.getStatus() == Common.Status.ORDER_COMPLETE || quick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER || quick.getStatus() == Common.Status.ASSIGNED_DRIVER) {
					// Statuses that have no driver at work yet all show as ready, in blue.
					holder.mTvQuickStatus.setTextColor(Color.parseColor("#729ce1"));
					strStatus = getString(R.string.statusReady);
				}else if(quick.getStatus() == Common.Status.CANCELED) {
					holder.mTvQuickStatus.setTextColor(Color.parseColor("#444444"));
					strStatus = getString(R.string.statusDeliveryCanceld);
				}else if(quick.getStatus() == Common.Status.DONE_DELIVER) {
					holder.mTvQuickStatus.setTextColor(Color.parseColor("#222222"));
					strStatus = getString(R.string.statusDeliveryDone);
				}else{
					// Any status not matched above counts as in delivery and is shown in red.
					holder.mTvQuickStatus.setTextColor(Color.parseColor("#ff3939"));
					strStatus = getString(R.string.statusDelivery);
				}

				holder.mTvQuickStatus.setText(strStatus);
				break;
			case LIST_TYPE_DONE:
				String timeStr = "";
				if(StringUtils.isNotEmpty(quick.getUpdated())) {
					// Expects a date, a space, then a time such as 14:05:33, which splits into two
					// parts, and cutting at the last colon gives "14:05"; the time part must
					// contain a colon.
					String[] timeList = quick.getUpdated().split(" ");
					if(timeList != null && timeList.length > 1) {
						timeStr = timeList[1];
						timeStr = timeStr.substring(0, timeStr.lastIndexOf(":"));
					}

				}

				// Stays empty when the updated value is empty or has no space.
				holder.mTvQuickDoneTime.setText(timeStr);
				break;
			case LIST_TYPE_ALL:
				break;

			default:
				break;
			}
	
			// Canceled orders show a gray dash in place of a fare, whatever the list type.
			if(quick.getStatus() == Common.Status.CANCELED) {
				String strFare =	"-";	
				holder.mTvQuickRowFare.setText(strFare);
				holder.mTvQuickRowFare.setTextColor(Color.GRAY);
			}else{
				// The fare is divided by 1000 before it is shown, so it is displayed in thousands.
				String strFare =	String.valueOf(quick.getDriverFare()/1000);
				holder.mTvQuickRowFare.setText(strFare);
				holder.mTvQuickRowFare.setTextColor(Color.parseColor("#CE4F4F"));
			}
		

		}
		else{
			v = null;
		}

		return v;
	}
	
	/**
	 * Unlike getItem, this has no null check, so it needs the list to be set and the position to
	 * be in range.
	 */
	public Quick getQuickInfo(int position){
		return mItems.get(position);
	}
	
	/**
	 * Looks up a string resource through the adapter's context.
	 */
	private String getString(int p_id) {
		return mContext.getResources().getString(p_id);
	}

}
