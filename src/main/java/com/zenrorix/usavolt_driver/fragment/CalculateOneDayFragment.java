/*
 * Shows a driver's settlement figures for one day, fetched from a server endpoint. onCreateView
 * inflates the layout, binds every TextView and blanks them all, and picks up the current driver.
 * Each onResume then shows a progress dialog, resets errorCount and sends a Volley request. The
 * response and error callbacks only post a message code to mHandler. The handler then fills the
 * views from the stored oneDayDeposit, shows a toast on failure, or resends the request after a
 * network error. State shared across these steps is mDriver, oneDayDeposit and errorCount.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.OneDayDeposit;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CalculateOneDayFragment extends BaseTabFragment {
    /**
     * Message codes carried in Message.what from the request callbacks to mHandler; each one picks
     * a branch in handleMessage.
     */
    static final int RESPONSE_SUCESS = 0;
    static final int RESPONSE_FAIL = 1;
    static final int RESPONSE_ERROR = 2;
    /**
     * Root of the inflated layout; it must be set before initLayout runs, because every view
     * lookup goes through it.
     */
    private View mView;

    /**
     * Views that receive the numbers from oneDayDeposit; they stay blank until a successful
     * response arrives.
     */
    private TextView mTvCashCountValue;
    private TextView mTvCreditCountValue;
    private TextView mTvIncomeAmountCountValue;
    private TextView mTvCashValue;
    private TextView mTvCreditValue;
    private TextView mTvIncomeAmountValue;
    private TextView mTvAfterFeeValue;
    private TextView mTvDayBeforeValue;
    private TextView mTvCreditIncomeValue;
    private TextView mTvBonusValue;
    private TextView mTvTotalFeeValue;
    private TextView mTvCancelPenaltyValue;
    private TextView mTvAccountDepositValue;
    private TextView mTvAccountWithdrawValue;
    private TextView mTvCurrentAccountValue;

    private TextView mTvEtcFeeValue;
    private TextView mTvEtcFeeWon;

    private TextView mTvYearValue;
    private TextView mTvMonthValue;
    private TextView mTvDayValue;
    private TextView mDot1;
    private TextView mDot2;


    /**
     * Unit label views that are filled with the "count" or "won" strings only in updateOneDayInfo,
     * so units never appear next to blank values.
     */
    private TextView mTvCashCount;
    private TextView mTvCreditCount;
    private TextView mTvIncomeAmountCount;
    private TextView mTvCashWon;
    private TextView mTvCreditWon;
    private TextView mTvIncomeAmountWon;
    private TextView mTvAfterFeeWon;
    private TextView mTvDayBeforeWon;
    private TextView mTvCreditIncomeWon;
    private TextView mTvBonusWon;
    private TextView mTvTotalFeeWon;
    private TextView mTvCancelPenaltyWon;
    private TextView mTvAccountDepositWon;
    private TextView mTvAccountWithdrawWon;
    private TextView mTvCurrentAccountWon;

    /**
     * Driver whose figures are requested; its driver number is the only request parameter, and no
     * request is sent while it is null.
     */
    private Driver mDriver;
    /**
     * Number of consecutive network errors in the current load; onResume resets it and the
     * RESPONSE_ERROR branch increments it.
     */
    private int errorCount;
    private final String LOG_TAG = "CalculateOneDayFragment";

    /**
     * Last successfully parsed settlement; updateOneDayInfo reads only this field, so it must be
     * set before RESPONSE_SUCESS is handled.
     */
    private OneDayDeposit oneDayDeposit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: inflate, then bind views, then blank them, since initOneDayInfo does
        // nothing if binding left any checked view null.
        mView = inflater.inflate(R.layout.fragment_calculate_one_day,null);
        initLayout();
        // A driver already held by the fragment is kept; only a missing one is taken from
        // CurrentInfos.
        if (mDriver==null){
            mDriver = CurrentInfos.getInstance().getDriver();
        }

        // Clears every text so that no layout placeholder text shows while the request is in
        // flight.
        initOneDayInfo();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no driver, neither the dialog nor the request is started, so the screen stays
        // blank.
        if (mDriver!=null){
            showProgressDialog(getContext().getString(R.string.requestOneDayInfo), false);
            // Each resume starts a fresh retry budget; without the reset, errors from an earlier
            // visit would shorten the retries.
            errorCount = 0;
            requestOneDayInfo();
        }
    }

    /**
     * Binds each field to its view id. An id not found in the layout leaves the field null, which
     * makes the guard in initOneDayInfo and updateOneDayInfo return early.
     */
    public void initLayout(){
        mTvCashCountValue = (TextView) mView.findViewById(R.id.tvCashCountValue);
        mTvCreditCountValue = (TextView) mView.findViewById(R.id.tvCreditCountValue);
        mTvIncomeAmountCountValue = (TextView) mView.findViewById(R.id.tvIncomeAmountCountValue);
        mTvCashValue = (TextView) mView.findViewById(R.id.tvCashValue);
        mTvCreditValue = (TextView) mView.findViewById(R.id.tvCreditValue);
        mTvIncomeAmountValue = (TextView) mView.findViewById(R.id.tvIncomeAmountValue);
        mTvAfterFeeValue = (TextView) mView.findViewById(R.id.tvAfterFeeValue);
        mTvDayBeforeValue = (TextView) mView.findViewById(R.id.tvDayBeforeValue);
        mTvCreditIncomeValue = (TextView) mView.findViewById(R.id.tvCreditIncomeValue);
        mTvBonusValue = (TextView) mView.findViewById(R.id.tvBonusValue);
        mTvTotalFeeValue = (TextView) mView.findViewById(R.id.tvTotalFeeValue);
        mTvCancelPenaltyValue = (TextView) mView.findViewById(R.id.tvCancelPenaltyValue);
        mTvAccountDepositValue = (TextView) mView.findViewById(R.id.tvAccountDepositValue);
        mTvAccountWithdrawValue = (TextView) mView.findViewById(R.id.tvAccountWithdrawValue);
        mTvCurrentAccountValue = (TextView) mView.findViewById(R.id.tvCurrentAccountValue);
        mTvYearValue = (TextView)mView.findViewById(R.id.tvYearValue);
        mTvMonthValue = (TextView)mView.findViewById(R.id.tvMonthValue);
        mTvDayValue = (TextView)mView.findViewById(R.id.tvDayValue);
        mDot1 = (TextView) mView.findViewById(R.id.dot1);
        mDot2 = (TextView) mView.findViewById(R.id.dot2);
        mTvEtcFeeValue = (TextView) mView.findViewById(R.id.tvEtcFeeeValue);

        mTvCashCount = (TextView) mView.findViewById(R.id.tvCashCount);
        mTvCreditCount = (TextView) mView.findViewById(R.id.tvCreditCount);
        mTvIncomeAmountCount = (TextView) mView.findViewById(R.id.tvIncomeAmountCount);
        mTvCashWon = (TextView) mView.findViewById(R.id.tvCashWon);
        mTvCreditWon = (TextView) mView.findViewById(R.id.tvCreditWon);
        mTvIncomeAmountWon = (TextView) mView.findViewById(R.id.tvIncomeAmountWon);
        mTvAfterFeeWon = (TextView) mView.findViewById(R.id.tvAfterFeeWon);
        mTvDayBeforeWon = (TextView) mView.findViewById(R.id.tvDayBeforeWon);
        mTvCreditIncomeWon = (TextView) mView.findViewById(R.id.tvCreditIncomeWon);
        mTvBonusWon = (TextView) mView.findViewById(R.id.tvBonusWon);
        mTvTotalFeeWon = (TextView) mView.findViewById(R.id.tvTotalFeeWon);
        mTvCancelPenaltyWon = (TextView) mView.findViewById(R.id.tvCancelPenaltyWon);
        mTvAccountDepositWon = (TextView) mView.findViewById(R.id.tvAccountDepositWon);
        mTvAccountWithdrawWon = (TextView) mView.findViewById(R.id.tvAccountWithdrawWon);
        mTvCurrentAccountWon = (TextView) mView.findViewById(R.id.tvCurrentAccountWon);
        mTvEtcFeeWon = (TextView) mView.findViewById(R.id.tvEtcFeeWon);
    }

    /**
     * Sets every bound view to the shared blank string. If any view in the guard list is null, it
     * returns without touching any of them.
     */
    public void initOneDayInfo(){
        String blank = getContext().getString(R.string.blank);
        if (mTvCashCountValue==null||mTvCreditCountValue==null||mTvIncomeAmountCountValue==null||mTvCashValue==null||mTvCreditValue==null||
                mTvIncomeAmountValue==null||mTvAfterFeeValue==null||mTvDayBeforeValue==null||mTvCreditIncomeValue==null||mTvBonusValue==null||
                mTvTotalFeeValue==null||mTvCancelPenaltyValue==null||mTvAccountDepositValue==null||mTvAccountWithdrawValue==null||
                mTvCurrentAccountValue==null||mTvYearValue==null||mTvMonthValue==null||mTvDayValue==null||mTvCashCount==null||mTvCreditCount==null||
                mTvIncomeAmountCount==null||mTvCashWon==null||mTvCreditWon==null||mTvIncomeAmountWon==null||mTvAfterFeeWon==null||mTvDayBeforeWon==null||
                mTvCreditIncomeWon==null||mTvBonusWon==null||mTvTotalFeeWon==null||mTvCancelPenaltyWon==null||mTvAccountDepositWon==null||
                mTvAccountWithdrawWon==null||mTvCurrentAccountWon==null||mDot1==null||mDot2==null) return;

        mTvCashCountValue.setText(blank);
        mTvCreditCountValue.setText(blank);
        mTvIncomeAmountCountValue.setText(blank);
        mTvCashValue.setText(blank);
        mTvCreditValue.setText(blank);
        mTvIncomeAmountValue.setText(blank);
        mTvAfterFeeValue.setText(blank);
        mTvDayBeforeValue.setText(blank);
        mTvCreditIncomeValue.setText(blank);
        mTvBonusValue.setText(blank);
        mTvTotalFeeValue.setText(blank);
        mTvCancelPenaltyValue.setText(blank);
        mTvAccountDepositValue.setText(blank);
        mTvAccountWithdrawValue.setText(blank);
        mTvCurrentAccountValue.setText(blank);
        mTvYearValue.setText(blank);
        mTvMonthValue.setText(blank);
        mTvDayValue.setText(blank);
        mDot1.setText(blank);
        mDot2.setText(blank);

        mTvEtcFeeValue.setText(blank);

        mTvCashCount.setText(blank);
        mTvCreditCount.setText(blank);
        mTvIncomeAmountCount.setText(blank);
        mTvCashWon.setText(blank);
        mTvCreditWon.setText(blank);
        mTvIncomeAmountWon.setText(blank);
        mTvAfterFeeWon.setText(blank);
        mTvDayBeforeWon.setText(blank);
        mTvCreditIncomeWon.setText(blank);
        mTvBonusWon.setText(blank);
        mTvTotalFeeWon.setText(blank);
        mTvCancelPenaltyWon.setText(blank);
        mTvAccountDepositWon.setText(blank);
        mTvAccountWithdrawWon.setText(blank);
        mTvCurrentAccountWon.setText(blank);

        mTvEtcFeeWon.setText(blank);

    }

    /**
     * 백그라운드로 OneDay 정보를 요청한다.
     */
    public void requestOneDayInfo(){
        try {
            // Endpoint constant from the shared Common.Api class; the request body is the JSON
            // object built below.
            String url = Common.Api.GET_DRIVER_CALCULATE;

            // The body holds only "driverNo", and only when a driver is set. Otherwise an empty
            // object is sent.
            JSONObject params = new JSONObject();
            if (mDriver!=null) {
                params.put("driverNo", mDriver.getDriverNo());
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.format(date);
            }

            // Volley runs the request off the main thread. The two listeners do no view work
            // themselves; they only post codes to mHandler.
            CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url,
                    params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.i(LOG_TAG, "Response: " + response.toString());

                    // Three cases post RESPONSE_FAIL: a false "success" flag, an empty "calculate"
                    // string, or no deposit available after parsing. None of these is retried.
                    if (response.optBoolean("success")){
                        String calculate = response.optString("calculate");
                        if (StringUtils.isNotEmpty(calculate)){
                            // The "calculate" value is itself a JSON string, deserialized through
                            // JacksonUtils. The local variable shadows the field, hence the
                            // qualified assignment below.
                            OneDayDeposit oneDayDeposit = JacksonUtils.toObject(calculate,OneDayDeposit.class);
                            if (oneDayDeposit!=null){
                                CalculateOneDayFragment.this.oneDayDeposit = oneDayDeposit;
                            }
                            // The field is checked rather than the local. If this parse returns
                            // null but an earlier load stored a deposit, success is still reported
                            // and the earlier figures are shown.
                            if (CalculateOneDayFragment.this.oneDayDeposit!=null&&mHandler!=null){
                                mHandler.sendMessage(Message.obtain(mHandler,RESPONSE_SUCESS));
                            }
                            else{
                                if (mHandler!=null){
                                    mHandler.sendMessage(Message.obtain(mHandler,RESPONSE_FAIL));
                                }
                            }
                        }
                        else{
                            if (mHandler!=null){
                                mHandler.sendMessage(Message.obtain(mHandler,RESPONSE_FAIL));
                            }
                        }
                    }
                    else{
                        if (mHandler!=null){
                            mHandler.sendMessage(Message.obtain(mHandler,RESPONSE_FAIL));
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    // Transport errors post RESPONSE_ERROR, which the handler retries, unlike the
                    // server-side failures above.
                    if (mHandler!=null){
                        mHandler.sendMessage(Message.obtain(mHandler,RESPONSE_ERROR));
                    }
                }
            });

            // Adding request to request queue
            GlobalData.getInstance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            // Anything thrown while building or queueing the request, such as a JSONException from
            // put, is reported as RESPONSE_FAIL and is not retried.
            e.printStackTrace();
            if (mHandler!=null){
                mHandler.sendMessage(Message.obtain(mHandler,RESPONSE_FAIL));
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. All
     * view updates, toasts and retries run there, one message at a time.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // The views are filled before the dialog is hidden, so the user never sees the
                // blank screen without the dialog.
                case CalculateOneDayFragment.RESPONSE_SUCESS:
                    updateOneDayInfo();
                    hideProgressDialog();
                    break;
                case CalculateOneDayFragment.RESPONSE_FAIL:
                    hideProgressDialog();
                    // A failure is shown at once and the dialog is closed; the blank values from
                    // initOneDayInfo stay on screen.
                    ToastUtil.show(getContext(), getContext().getString(R.string.errorRequestOneDayInfo),Toast.LENGTH_SHORT);
                    break;
                case CalculateOneDayFragment.RESPONSE_ERROR:
                    // retry up to two times before giving up
                    errorCount++;
                    // Trace: the first error makes errorCount 1 and retries, the second makes it 2
                    // and retries, and the third makes it 3 and gives up. That is three attempts
                    // before the toast.
                    if (errorCount>2){
                        hideProgressDialog();
                        ToastUtil.show(getContext(), getContext().getString(R.string.errorRequestOneDayInfo),Toast.LENGTH_SHORT);
                    }
                    else{
                        // The progress dialog stays visible through the retry because only the
                        // give-up branch hides it.
                        requestOneDayInfo();
                    }
                    break;
            }
        }
    };

    /**
     * Writes every figure from oneDayDeposit into its view. It returns without changes if the
     * deposit or any guarded view is null. Counts are shown as plain integers, while amounts go
     * through CommonUtils.makeMoneyType as strings.
     */
    public void updateOneDayInfo(){
        if (mTvCashCountValue==null||mTvCreditCountValue==null||mTvIncomeAmountCountValue==null||mTvCashValue==null||mTvCreditValue==null||
                mTvIncomeAmountValue==null||mTvAfterFeeValue==null||mTvDayBeforeValue==null||mTvCreditIncomeValue==null||mTvBonusValue==null||
                mTvTotalFeeValue==null||mTvCancelPenaltyValue==null||mTvAccountDepositValue==null||mTvAccountWithdrawValue==null||
                mTvCurrentAccountValue==null||mTvYearValue==null||mTvMonthValue==null||mTvDayValue==null||mTvCashCount==null||mTvCreditCount==null||
                mTvIncomeAmountCount==null||mTvCashWon==null||mTvCreditWon==null||mTvIncomeAmountWon==null||mTvAfterFeeWon==null||mTvDayBeforeWon==null||
                mTvCreditIncomeWon==null||mTvBonusWon==null||mTvTotalFeeWon==null||mTvCancelPenaltyWon==null||mTvAccountDepositWon==null||
                mTvAccountWithdrawWon==null||mTvCurrentAccountWon==null||mDot1==null||mDot2==null||
                oneDayDeposit==null){ return;}

        mTvCashCountValue.setText(String.valueOf(oneDayDeposit.getFareCashCount()));
        mTvCreditCountValue.setText(String.valueOf(oneDayDeposit.getFareCardCount()));
        mTvIncomeAmountCountValue.setText(String.valueOf(oneDayDeposit.getTotalCount()));
        mTvCashValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getFareCash())));
        mTvCreditValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getFareCard())));
        mTvIncomeAmountValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getTotalAmount())));
        mTvAfterFeeValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getTodayIncome())));
        mTvDayBeforeValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getYesterdayMoney())));
        mTvCreditIncomeValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getCardIncome())));
        mTvBonusValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getBonus())));

        // A "-" is put in front only for a non-zero value. A fee of 1500 is shown as "-" plus its
        // formatted amount, while 0 is shown without a sign.
        String minus = oneDayDeposit.getTotalVat()!=0?"-":"";
        mTvTotalFeeValue.setText(minus+CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getTotalVat())));
        mTvCancelPenaltyValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getCancelFee())));
        mTvAccountDepositValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getBankDeposit())));
        mTvAccountWithdrawValue.setText(CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getBankWithdraw())));
        // The total balance is formatted once into a local and then set on its view.
        String totalBalance = CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getTotalBalance()));
        mTvCurrentAccountValue.setText(totalBalance);


        // The displayed date is the device's current date when the response is handled, not a date
        // from the server. Calendar.MONTH is zero-based, so March, 2, becomes 3.
        Calendar calendar = Calendar.getInstance();
        int year  = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day   = calendar.get(Calendar.DAY_OF_MONTH);
        mTvYearValue.setText(String.valueOf(year));
        mTvMonthValue.setText(String.valueOf(month));
        mTvDayValue.setText(String.valueOf(day));
        // The date separators are set only here, so they appear together with the year, month and
        // day rather than around blanks.
        mDot1.setText(getContext().getString(R.string.dot));
        mDot2.setText(getContext().getString(R.string.dot));


        // Same sign rule as the total fee: a non-zero value gets a leading "-", and zero shows
        // unsigned.
        String minusEtc = oneDayDeposit.getEtcFee()!=0?"-":"";
        mTvEtcFeeValue.setText(minusEtc+CommonUtils.makeMoneyType(String.valueOf(oneDayDeposit.getEtcFee())));

        // The unit labels are filled last, from string resources, to match the values just written
        // above.
        mTvCashCount.setText(getContext().getString(R.string.count));
        mTvCreditCount.setText(getContext().getString(R.string.count));
        mTvIncomeAmountCount.setText(getContext().getString(R.string.count));
        mTvCashWon.setText(getContext().getString(R.string.won));
        mTvCreditWon.setText(getContext().getString(R.string.won));
        mTvIncomeAmountWon.setText(getContext().getString(R.string.won));
        mTvAfterFeeWon.setText(getContext().getString(R.string.won));
        mTvDayBeforeWon.setText(getContext().getString(R.string.won));
        mTvCreditIncomeWon.setText(getContext().getString(R.string.won));
        mTvBonusWon.setText(getContext().getString(R.string.won));
        mTvTotalFeeWon.setText(getContext().getString(R.string.won));
        mTvCancelPenaltyWon.setText(getContext().getString(R.string.won));
        mTvAccountDepositWon.setText(getContext().getString(R.string.won));
        mTvAccountWithdrawWon.setText(getContext().getString(R.string.won));
        mTvCurrentAccountWon.setText(getContext().getString(R.string.won));

        mTvEtcFeeWon.setText(getContext().getString(R.string.won));
    }

}
