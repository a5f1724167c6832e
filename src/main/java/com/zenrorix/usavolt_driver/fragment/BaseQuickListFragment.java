/*
 * Renders Quick orders as list rows for three list variants, chosen by the subclass through
 * getListType. Waiting orders show the distance from the driver's current position, in-delivery
 * orders show a status, and finished orders show a completion time. The header reuses the row
 * layout with titles in place of values and the variant's extra column made visible, so header and
 * rows line up. getListItemView inflates a row once and caches its views in a Holder stored as the
 * view's tag. On every call it refills the holder from the Quick: background and text colour,
 * departure and destination, item and transport type, the variant column and the fare.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.qq_common.util.GeoUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.utils.Utils;
import com.zenrorix.usavolt_driver.widget.AutoResizeTextView;

import org.apache.commons.lang3.StringUtils;

abstract public class BaseQuickListFragment extends BaseListFragment {
	public static final int LIST_TYPE_WAIT_ORDER = 0;
	public static final int LIST_TYPE_DELIVERY = 1;
	public static final int LIST_TYPE_DONE = 2;

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	class Holder {
		TextView mTvQuickItemType;
		TextView mTvQuickTransType;
		TextView mTvDistance;
		AutoResizeTextView mTvQuickRowDepart;
		AutoResizeTextView mTvQuickRowDest;
		AutoResizeTextView mTvQuickStatus;
		TextView mTvQuickDoneTime;
		TextView mTvQuickRowFare;
		TextView mTvQuickDate;
	}

	abstract public int getListType();

	@Override
	View getListHeaderView() {
		Context context = getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.activity_quick_row_new, null);

		// Converts 7 dp for the screen density and applies it to the top and bottom only.
		int paddingValue = dpToPixel(7);
		headerView.setPadding(0, paddingValue, 0, paddingValue);
		headerView.setBackgroundColor(0xffefefef);

		// Only the column for this list type is made visible; the other two keep the visibility
		// set in the layout.
		int listType = getListType();

		// create status cell
		switch (listType) {
			case LIST_TYPE_WAIT_ORDER: {
				TextView txtList = (TextView) headerView.findViewById(R.id.tvQuickRowKm);
				txtList.setVisibility(View.VISIBLE);
				txtList.setText(R.string.distance);
				break;
			}
			case LIST_TYPE_DELIVERY: {
				TextView txtList = (TextView) headerView.findViewById(R.id.tvQuickStatus);
				txtList.setVisibility(View.VISIBLE);
				txtList.setText(R.string.status);
				break;
			}
			case LIST_TYPE_DONE: {
				TextView txtList = (TextView) headerView.findViewById(R.id.tvQuickDoneTime);
				txtList.setVisibility(View.VISIBLE);
				txtList.setText(R.string.quick_done_time);
				txtList.setTextSize(16);
				break;
			}
		}

		((TextView) headerView.findViewById(R.id.tvQuickRowDepart)).setText(R.string.depart);
		((TextView) headerView.findViewById(R.id.tvQuickRowDest)).setText(R.string.dest);
		((TextView) headerView.findViewById(R.id.tvQuickTransType)).setText(R.string.trans_type_short);
		((TextView) headerView.findViewById(R.id.tvQuickTransType)).setTextSize(16);
		((TextView) headerView.findViewById(R.id.tvQuickRowFare)).setTextSize(16);
        ((TextView) headerView.findViewById(R.id.tvQuickRowFare)).setText(R.string.price);
		return headerView;
	}

	@Override
	View getListItemView(int position, View convertView, Object item) {
		View view = convertView;
		Holder holder;

		if (view == null) {
			Context context = getContext();
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflate.inflate(R.layout.activity_quick_row_new, null);

			holder = new Holder();
			holder.mTvQuickRowDepart = (AutoResizeTextView) view.findViewById(R.id.tvQuickRowDepart);
			holder.mTvQuickRowDest = (AutoResizeTextView) view.findViewById(R.id.tvQuickRowDest);
			holder.mTvQuickItemType = (TextView) view.findViewById(R.id.tvQuickItemType);
			holder.mTvDistance = (TextView) view.findViewById(R.id.tvQuickRowKm);
			holder.mTvQuickRowFare = (TextView) view.findViewById(R.id.tvQuickRowFare);
			holder.mTvQuickTransType = (TextView) view.findViewById(R.id.tvQuickTransType);
			holder.mTvQuickStatus = (AutoResizeTextView) view.findViewById(R.id.tvQuickStatus);
			holder.mTvQuickDoneTime = (TextView) view.findViewById(R.id.tvQuickDoneTime);
			holder.mTvQuickDate = (TextView) view.findViewById(R.id.tvQuickDate);

			// Visibility is set only when a row is first inflated. Recycled rows are still correct
			// because they come from this same method, provided getListType returns the same value
			// on every call.
			int listType = getListType();

			switch (listType) {
				case LIST_TYPE_WAIT_ORDER:
					holder.mTvDistance.setVisibility(View.VISIBLE);
					break;
				case LIST_TYPE_DELIVERY:
					holder.mTvQuickStatus.setVisibility(View.VISIBLE);
					break;
				case LIST_TYPE_DONE:
					holder.mTvQuickDoneTime.setVisibility(View.VISIBLE);
					break;
			}

			view.setTag(holder);

		} else {
			holder = (Holder) view.getTag();
		}
		Quick quick = (Quick) item;

		if (quick != null) {
			// Starts with the default colour. Premium rows switch to the red colour and the
			// premium selector, which takes precedence over the item-type backgrounds below.
			int fontColor = ContextCompat.getColor(getContext(), R.color.text_enable_color);
			if (quick.isPremium()) {
				view.setBackgroundResource(R.drawable.premium_list_selector);
				fontColor = ContextCompat.getColor(getContext(), R.color.red_quick_popup);
			} else {
				if (quick.getItemType() == Common.DeliveryType.ROUND_TRIP) {
					view.setBackgroundResource(R.drawable.round_trip_list_selector);
				} else if (quick.getItemType() == Common.DeliveryType.PASS_POINT) {
					view.setBackgroundResource(R.drawable.pass_point_list_selector);
				} else {
					view.setBackgroundResource(R.drawable.common_list_selector);
				}
			}

			holder.mTvQuickRowDepart.setTextColor(fontColor);
			holder.mTvQuickRowDest.setTextColor(fontColor);
			holder.mTvQuickTransType.setTextColor(fontColor);

			// An optional detail is put before the address with a comma: option "Gate 2" and
			// address "X" give "Gate 2, X". With no option, only the address shows.
			String optionStr = "";
			if (StringUtils.isNotEmpty(quick.getOptionDepart())) {
				optionStr = quick.getOptionDepart() + ", ";
			}
			String deptAddress = CommonUtils.dongFilterAddress(quick.getAddr1Depart());
			String depart = optionStr + deptAddress;
			//출발지
			holder.mTvQuickRowDepart.setText(CommonUtils.getNoBreakSpace(depart));

			//목적지
			optionStr = "";
			if (StringUtils.isNotEmpty(quick.getOptionDest())) {
				optionStr = quick.getOptionDest() + ", ";
			}
			String destAddress = CommonUtils.dongFilterAddress(quick.getAddr1Dest());
			String dest = optionStr + destAddress;
			holder.mTvQuickRowDest.setText(CommonUtils.getNoBreakSpace(dest));

			// 상품명(아이템)
			holder.mTvQuickItemType.setText(Utils.getItemTypeToString(getContext(), quick.getItems()));

			holder.mTvQuickTransType.setText(Utils.getTransTypeToShortString(getContext(), quick.getTransType()));

			//상태 및 거리
			int listType = getListType();
			switch (listType) {
				case LIST_TYPE_WAIT_ORDER:
					// calculate distance
					double c_lat = CurrentInfos.getInstance().getLat();
					double c_lon = CurrentInfos.getInstance().getLon();
					// Gives the distance in km from the driver's stored position to the departure
					// point. It is formatted with one decimal in the default locale, so 3.46 is
					// shown as "3.5".
					double distance = GeoUtils.distanceKm(c_lat, c_lon, quick.getLatDepart(), quick.getLonDepart());
					holder.mTvDistance.setText(String.format("%.1f", distance));
					break;
				case LIST_TYPE_DELIVERY:
					holder.mTvQuickStatus.setText(Utils.getStatusString(getContext(), quick.getStatus()));
					holder.mTvQuickStatus.setTextColor(Utils.getStatusColor(getContext(), quick.getStatus()));
					break;
				case LIST_TYPE_DONE:
					String doneTime = "";
					// Canceled orders show the canceled label instead of a time.
					if (quick.getStatus() == Common.Status.CANCELED) {
						doneTime = getContext().getString(R.string.status_canceled);
					} else {
						String completeTime = StringUtils.isEmpty(quick.getCompleteTime()) ? quick.getUpdated() : quick.getCompleteTime();
						if (StringUtils.isNotEmpty(completeTime)) {
							// The time is taken from the part of the complete time (or, without
							// one, the updated value) after the space, and the seconds are cut
							// off, so "14:05:33" shows as "14:05".
							String[] saparateDate = completeTime.split(" ");
							// A value with no space in it leaves doneTime empty.
							if (saparateDate != null && saparateDate.length > 1) {
								doneTime = saparateDate[1];
								// 초단위는 없애기 위해...
								doneTime = doneTime.substring(0, doneTime.lastIndexOf(":"));
							}
						}
					}
					holder.mTvQuickDoneTime.setText(doneTime);
					break;
			}

			// Canceled orders show a grey dash instead of a fare. Every other status shows
			// String.valueOf of the driver fare divided by 1000, in red.
			if (quick.getStatus() == Common.Status.CANCELED) {
				holder.mTvQuickRowFare.setText("-");
				holder.mTvQuickRowFare.setTextColor(0xff888888);
			} else {
				String fare = String.valueOf(quick.getDriverFare() / 1000);
				holder.mTvQuickRowFare.setText(fare);
				holder.mTvQuickRowFare.setTextColor(0xffce4f4f);
			}

		} else {
			// A null item yields a null view instead of a filled row.
			view = null;
		}
		return view;
	}
}
