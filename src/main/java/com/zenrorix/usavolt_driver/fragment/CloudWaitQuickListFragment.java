/*
 * Renders the waiting-quick list inherited from WaitQuickListFragment as compact rows. Each row
 * shows the pickup and drop-off options with shortened addresses, the transport type, the distance
 * from the driver's current position to the pickup point, and the driver fare. A tap forwards the
 * Quick to the running QuickDriverService to show its popup. The list has no header view.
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
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class CloudWaitQuickListFragment extends WaitQuickListFragment
{
	@Override
	View getListItemView(int position, View convertView, Object dataObject)
	{
		Holder holder;

		// As in the other lists, the Holder is built once per inflated view and reused through the
		// tag. For that reason the background and colours are reassigned on every bind.
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) ActivityHolder.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fragment_wait_quick_list_row, null);

			holder = new Holder();
			holder.mLayoutAddrs = convertView.findViewById(R.id.layout_addrs);
			holder.mTvQuickRowDepart = (TextView) convertView.findViewById(R.id.tvQuickRowDepart);
			holder.mTvQuickRowDest = (TextView) convertView.findViewById(R.id.tvQuickRowDest);
			holder.mTvQuickItemType = (TextView) convertView.findViewById(R.id.tvQuickItemType);
			holder.mTvDistance = (TextView) convertView.findViewById(R.id.tvQuickRowKm);
			holder.mTvQuickRowFare = (TextView) convertView.findViewById(R.id.tvQuickRowFare);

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

			holder.mTvQuickRowDepart.setTextColor(textColor);
			holder.mTvQuickRowDest.setTextColor(textColor);

			// An option is shown as a prefix followed by a comma. For option "A" and a shortened
			// addr1 "B" the row reads "A, B", and with no option it reads just "B".
			String departOption = "";
			if(StringUtils.isNotEmpty(quick.getOptionDepart()))
			{
				departOption = quick.getOptionDepart() + ", ";
			}
			String destOption = "";
			if(StringUtils.isNotEmpty(quick.getOptionDest()))
			{
				destOption = quick.getOptionDest() + ", ";
			}

			holder.mTvQuickRowDepart.setText(departOption+  CommonUtils.shortcutAddress(quick.getAddr1Depart()));
			holder.mTvQuickRowDest.setText(destOption + CommonUtils.shortcutAddress(quick.getAddr1Dest()));
			holder.mTvQuickItemType.setText(Utils.getTransTypeToString(ActivityHolder.getApplicationContext(), quick.getTransType()));

			//distance
			double distance = GeoUtils.distanceKm(CurrentInfos.getInstance().getLat(), CurrentInfos.getInstance().getLon(), quick.getLatDepart(), quick.getLonDepart());
			// The distance is rounded to two decimals using the default locale. For example,
			// 3.14159 becomes "3.14" followed by the km string.
			String distanceText = String.format("%.2f", distance) + ActivityHolder.getApplicationContext().getString(R.string.km);
			holder.mTvDistance.setText(distanceText);

			// The fare is turned into a string, formatted by makeMoneyType, and then given the
			// currency suffix.
			String fareText = CommonUtils.makeMoneyType(String.valueOf(quick.getDriverFare()));
			String currency = ActivityHolder.getApplicationContext().getString(R.string.currency);
			holder.mTvQuickRowFare.setText(fareText + currency);

		}

		// no row view is returned for an empty item
		return quick != null ? convertView : null;
	}

	@Override
	void onListItemClick(int position, Object dataObject)
	{
		if(dataObject == null)
			return;

		if(!(dataObject instanceof Quick))
			return;

		try
		{
			Quick quick = (Quick)dataObject;

			// The popup is shown only while the service instance exists. Otherwise the tap does
			// nothing.
			if(QuickDriverService.getService() != null)
			{
				QuickDriverService.getService().showQuickPopupFromUI(quick);
			}
		}
		catch(Exception ex)
		{

		}
	}

	@Override
	View getListHeaderView()
	{
		return null;
	}

	class Holder
	{
		View mLayoutAddrs;
		TextView mTvQuickRowDepart;
		TextView mTvQuickRowDest;
		TextView mTvQuickItemType;
		TextView mTvDistance;
		TextView mTvQuickRowFare;
	}
}
