/*
 * Turns a list of Quick delivery records into history rows using the listview_my_page_history_row
 * layout. Each row shows the created timestamp as received, departure and destination addresses
 * each joined from two parts, a status label with its own colour, and the quick number. updateData
 * swaps the whole list and refreshes the attached view, and a null list shows no rows.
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
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.GlobalData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MyPageQuickListAdapter extends BaseAdapter {

    // Declare Variables
    private int mCount = 0;
    private Context mContext;
    /**
     * Held by reference and replaced as a whole by updateData.
     */
    public List<Quick> mItems;


    public MyPageQuickListAdapter(Context context, int textViewResourceId, List<Quick> objects) {

        this.mContext = context;
        this.mItems = objects;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems == null ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    public void updateData(List<Quick> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Declare Variables
        TextView tvHistoryRowDate;   // DateTime
        TextView tvHistoryRowDepart; // DepartureAddress
        TextView tvHistoryRowDest;  // DestinationAddress
        TextView tvHistoryRowStatus;
        TextView tvHistoryRowQuickNum;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as is; every field below is overwritten when the item is
        // non-null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_my_page_history_row, parent, false);
        }

        Quick data = mItems.get(position);

        // A null item leaves the row showing whatever it held after inflation or recycling.
        if (data != null) {

            tvHistoryRowDate = (TextView) convertView.findViewById(R.id.tvHistoryRowDate);
            String strCreatedDate = data.getCreated();
            String formatFrom = "yyyy-MM-dd HH:mm:ss";
            DateTimeFormatter fmtFrom = DateTimeFormat.forPattern(formatFrom);
            // The created string is shown exactly as stored, with no reformatting.
            tvHistoryRowDate.setText(strCreatedDate);

            StringBuilder departAddr = new StringBuilder();
            // Parts are joined with one space, so "A" and "B" give "A B". With only the second
            // part present, the text starts with a space.
            if (StringUtils.isNotEmpty(data.getAddr1Depart())) {
                departAddr.append(data.getAddr1Depart());
            }
            if (StringUtils.isNotEmpty(data.getAddr2Depart())) {
                departAddr.append(" ");
                departAddr.append(data.getAddr2Depart());
            }
            tvHistoryRowDepart = (TextView) convertView.findViewById(R.id.tvHistoryRowDepart);
            tvHistoryRowDepart.setText(departAddr.toString());

            StringBuilder destAddr = new StringBuilder();
            if (StringUtils.isNotEmpty(data.getAddr1Dest())) {
                destAddr.append(data.getAddr1Dest());
            }
            if (StringUtils.isNotEmpty(data.getAddr2Dest())) {
                destAddr.append(" ");
                destAddr.append(data.getAddr2Dest());
            }

            tvHistoryRowDest = (TextView) convertView.findViewById(R.id.tvHistoryRowDest);
            tvHistoryRowDest.setText(destAddr.toString());

            tvHistoryRowStatus = (TextView) convertView.findViewById(R.id.tvHistoryRowStatus);

            String status = null;
            // DONE_DELIVER shows blue, CANCELED shows grey, and every other status shows red with
            // the in-delivery label.
            if (data.getStatus() == Common.Status.DONE_DELIVER) {
                tvHistoryRowStatus.setTextColor(Color.parseColor("#729ce1"));
                // Label strings come from the GlobalData context, not from mContext.
                status = GlobalData.getGlobalData().getString(R.string.statusDeliveryDone);
            } else if (data.getStatus() == Common.Status.CANCELED) {
                tvHistoryRowStatus.setTextColor(Color.parseColor("#444444"));
                status = GlobalData.getGlobalData().getString(R.string.statusDeliveryCanceld);
            } else {
                tvHistoryRowStatus.setTextColor(Color.parseColor("#ff3939"));
                status = GlobalData.getGlobalData().getString(R.string.statusDelivery);
            }

            tvHistoryRowStatus.setText(status);

            tvHistoryRowQuickNum = (TextView) convertView.findViewById(R.id.tvHistoryRowQuickNum);
            // The quick number is shown as plain decimal text.
            tvHistoryRowQuickNum.setText(String.valueOf(data.getQuickNo()));
        }

        return convertView;
    } // getView()

    /**
     * Returns the item typed as Quick, read straight from mItems without the null-list check that
     * getItem does.
     */
    public Quick getQuick(int position) {
        return mItems.get(position);
    }

}
