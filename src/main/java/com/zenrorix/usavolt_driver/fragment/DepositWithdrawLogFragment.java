/*
 * Shows the current driver's bank log entries in a list, under a summary view with the driver's
 * name, balance and a date filter. On each resume the driver is read from CurrentInfos, the
 * summary view is added once and bound, and refreshDataList asks the server for the driver's
 * entries from the filter's date. The response fills the list through updateListItem. It also
 * updates the driver's paid and free money, the balance label and the shared CurrentInfos driver.
 * getListItemView builds rows with a view holder, and getListHeaderView reuses the row layout as a
 * bold column header.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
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
import com.zenrorix.qq_common.model.DriverBankLog;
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
import org.json.JSONObject;

public class DepositWithdrawLogFragment extends BaseListFragment {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat listDateFormat = new SimpleDateFormat("yyMMdd");
    /**
     * Inflated only once in onResume and added as the summary view; initSummaryView looks up its
     * name, balance and date filter children.
     */
    private View mSummaryView;
    private TextView mTxtName;
    private TextView mTxtBalance;
    /**
     * Re-read from CurrentInfos on every resume, and later replaced or updated by the bank log
     * response.
     */
    private Driver mDriver;
    /**
     * Stays null until initSummaryView runs with a driver; onResume treats null as "summary not
     * bound yet".
     */
    private DateFilterView mDateFilterView;

    /**
     * Items that are null or not a DriverBankLog get an empty placeholder View instead of a row.
     */
    @Override
    View getListItemView( int position, View convertView, Object item) {
        if (item == null) {
            return new View(getContext());
        }

        if (!(item instanceof DriverBankLog)) {
            return new View(getContext());
        }

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DriverBankLog bankLog = (DriverBankLog)item;
        Holder holder;

        // A new row is inflated and its four TextViews are cached in a Holder tag; a recycled row
        // reuses that holder and skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_bank_log_row_item, null);

            holder = new Holder();
            holder.tvBankDate = (TextView)convertView.findViewById(R.id.tvBankDate);
            holder.tvDesc = (TextView)convertView.findViewById(R.id.tvBankDesc);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tvBankPrice);
            holder.tvBalance = (TextView)convertView.findViewById(R.id.tvBankBalance);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        // A created value of the form yyyy-MM-dd hh:mm:ss loses its dashes, is then longer than 8
        // characters, and keeps characters 2 to 7, giving yyMMdd. A bare yyyy-MM-dd becomes 8
        // digits and is shown whole. Null or empty values are set as they are.
        String createdDate = bankLog.getCreated();

        if (StringUtils.isNotEmpty(createdDate)) {
            createdDate = createdDate.replace("-", "");
            if (createdDate.length() > 8) {
                createdDate = createdDate.substring(2, 8);
            }
        }

        holder.tvBankDate.setText(createdDate);
        holder.tvDesc.setText(bankLog.getReasonStr());

        holder.tvPrice.setText(CommonUtils.makeMoneyType(String.valueOf(bankLog.getPaidMoney())));
        // Positive amounts are shown in blue; zero and negative amounts are shown in red.
        if (bankLog.getPaidMoney() > 0) {
            holder.tvPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.deposit_blue_color));
        } else {
            holder.tvPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.red_quick_popup));
        }
        holder.tvBalance.setText(CommonUtils.makeMoneyType(String.valueOf(bankLog.getDriverBalance())));

        return convertView;
    }

    @Override
    void onListItemClick( int position, Object item) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so a driver set elsewhere since the last visit is picked up before
        // binding and requesting.
        mDriver = CurrentInfos.getInstance().getDriver();

        // onResume runs on every return to the fragment, so the summary view is inflated and added
        // only once. It is bound on the first resume that has a driver.
        if (getSummaryViewCount() == 0) {
            mSummaryView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_deposit_withdraw_summary, null);
            addSummaryView(mSummaryView);
            initSummaryView();
        } else if (mDateFilterView == null) {
            initSummaryView();
        }

        // Reloads the list on every resume, including the first one.
        refreshDataList();
    }

    /**
     * Without a driver nothing is bound and mDateFilterView stays null. refreshDataList only reads
     * the filter when mDriver is non-null, and in that case this method has already bound it.
     */
    private void initSummaryView() {
        if (mDriver == null) {
            return;
        }

        mDateFilterView = (DateFilterView)mSummaryView.findViewById(R.id.date_filter);
        // The filter starts at today in yyyy-MM-dd form, so the first request asks for entries
        // from today.
        mDateFilterView.setDate(dateFormat.format(new Date()));
        // The picked year, month and day are not used here; refreshDataList reads the chosen date
        // back through getCurrentDate.
        mDateFilterView.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                refreshDataList();
            }
        });
        mTxtName = (TextView)mSummaryView.findViewById(R.id.txt_name);
        // The driver's name is formatted into the string resource's placeholder.
        mTxtName.setText(String.format(getContext().getString(R.string.my_qq_bank_account_balance), mDriver.getName()));
        mTxtBalance = (TextView)mSummaryView.findViewById(R.id.txt_balance);
        // The balance shown is the driver's paid money, and the bank log response overwrites it
        // later.
        mTxtBalance.setText(CommonUtils.makeMoneyType(String.valueOf(mDriver.getPaidMoney())));
    }

    @Override
    public void refreshDataList() {
        // The base refresh runs first. The request is only sent when a driver is known, with the
        // filter's current date as startDtm.
        super.refreshDataList();

        if (mDriver != null) {
            requestBankLogs(mDriver, mDateFilterView.getCurrentDate());
        }
    }

    /**
     * Built from the same row layout as the entries so the header columns line up with them. It
     * adds 9dp vertical padding, a light gray background, a visible top divider and bold, centered
     * labels.
     */
    @Override
    View getListHeaderView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.layout_bank_log_row_item, null);
        View layout_main = headerView.findViewById(R.id.layout_main);
        int padding = dpToPixel(9);
        layout_main.setPadding(0, padding, 0, padding);
        headerView.setBackgroundColor(0xffefefef);
        headerView.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);

        TextView txtDate = ((TextView)headerView.findViewById(R.id.tvBankDate));
        txtDate.setText(R.string.bank_date);
        txtDate.setTextSize(16);
        txtDate.setTypeface(null, Typeface.BOLD);
        txtDate.setGravity(Gravity.CENTER);

        TextView txtDesc = ((TextView)headerView.findViewById(R.id.tvBankDesc));
        txtDesc.setText(R.string.body);
        txtDesc.setTextSize(18);
        txtDesc.setTypeface(null, Typeface.BOLD);
        txtDesc.setGravity(Gravity.CENTER);

        TextView txtPrice = ((TextView)headerView.findViewById(R.id.tvBankPrice));
        txtPrice.setText(R.string.bank_price);
        txtPrice.setTextSize(18);
        txtPrice.setTypeface(null, Typeface.BOLD);
        txtPrice.setGravity(Gravity.CENTER);

        TextView txtBalance = ((TextView)headerView.findViewById(R.id.tvBankBalance));
        txtBalance.setTextSize(18);
        txtBalance.setTypeface(null, Typeface.BOLD);
        txtBalance.setText(R.string.bank_balance);
        txtBalance.setGravity(Gravity.CENTER);

        return headerView;
    }

    /**
     * Posts driverNo and startDtm to the bank log API through the shared Volley queue. The
     * success, error and exception paths each end by calling updateListItem and hiding the
     * progress dialog when an activity is attached.
     */
    private void requestBankLogs(Driver driver, String startDtm) {
        if (driver == null) {
            return;
        }

        try {
            String strUrl = Common.Api.GET_DRIVER_BANK_LOG;

            JSONObject params = new JSONObject();
            params.put("driverNo", driver.getDriverNo());
            params.put("startDtm", startDtm);

            CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(
                    strUrl,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");
                            List<DriverBankLog> bankLogs = null;

                            // When success is set, the entries and the driver are parsed only from
                            // non-empty strings. A missing part leaves bankLogs null or the driver
                            // untouched.
                            if (success) {
                                String bankLogString = response.optString("bankLogs");
                                if (StringUtils.isNotEmpty(bankLogString)) {
                                    bankLogs = JacksonUtils.toObject(bankLogString, new TypeReference<List<DriverBankLog>>(){});
                                }
                                String driverString = response.optString("driver");
                                if (StringUtils.isNotEmpty(driverString)) {
                                    Driver drv = JacksonUtils.toObject(driverString, Driver.class);
                                    // With no driver held, the returned one is adopted whole.
                                    // Otherwise only paid and free money are copied, so the held
                                    // object's other fields stay as they were.
                                    if (mDriver == null) {
                                        mDriver = drv;
                                    } else {
                                        mDriver.setPaidMoney(drv.getPaidMoney());
                                        mDriver.setFreeMoney(drv.getFreeMoney());
                                    }
                                    // The balance label and the shared CurrentInfos driver are
                                    // updated together so other screens see the new balance.
                                    if (mDriver != null) {
                                        mTxtBalance.setText(CommonUtils.makeMoneyType(String.valueOf(mDriver.getPaidMoney())));
                                        getCurrentInfos().setDriver(mDriver);
                                    }
                                }
                            } else {
                                // The server's reason is shown when present; otherwise the
                                // failed_get_bank_log string is used.
                                String errorReason = response.optString("reason", getContext().getString(R.string.failed_get_bank_log));
                                Toast.makeText(ActivityHolder.getApplicationContext(), errorReason, Toast.LENGTH_SHORT).show();
                            }

                            // Called in every outcome of the response, with null when nothing was
                            // parsed or the request failed.
                            updateListItem(bankLogs);

                            // The response can arrive after the fragment has left its activity, so
                            // the dialog is only hidden when an activity is still attached.
                            if (DepositWithdrawLogFragment.this.getActivity() != null) {
                                ((BaseActivity) DepositWithdrawLogFragment.this.getActivity()).hideProgressDialog();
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
        return R.string.bank_log_empty_desc;
    }

    /**
     * Row view holder stored as the row's tag; it lets recycled rows skip the view lookups.
     */
    class Holder {
        TextView tvBankDate;
        TextView tvDesc;
        TextView tvPrice;
        TextView tvBalance;
    }
}
