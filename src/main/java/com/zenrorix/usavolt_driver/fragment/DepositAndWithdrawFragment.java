/*
 * Shows a driver's balance, the part of it that may be withdrawn, the registered payout bank
 * account and any pending virtual deposit account. It also lets the driver request a withdrawal,
 * change the bank account or ask for a virtual account to deposit into. Each resume posts the
 * driver request, whose Volley callback swaps in the fresh driver, resolves the bank name and then
 * messages mHandler. The handler's success case redraws the figures through updateInfo and chains
 * into requestVBankInfo, which decides whether the virtual account panel or the deposit button is
 * shown. mDriver, bankName, withDrawAmmount and mVBankInfo are shared state written by the
 * callbacks and read by the draw methods, and onCreateView must run first because it finds the
 * views and loads the bank arrays the callbacks index into.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.VBankInfo;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BaseActivity;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.ToastUtil;
import com.zenrorix.usavolt_driver.widget.AccountChangeDialog;
import com.zenrorix.usavolt_driver.widget.CustomDialog;
import com.zenrorix.usavolt_driver.widget.GetVirtualBankAccountPopup;
import com.zenrorix.usavolt_driver.widget.WithdrawDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Tab page built on BaseTabFragment, whose showProgressDialog, hideProgressDialog, showOkDialog
 * and getCurrentInfos it calls.
 */
public class DepositAndWithdrawFragment extends BaseTabFragment {

    /**
     * Root view inflated in onCreateView; every findViewById here goes through it, and
     * changeWeight returns early while it is null.
     */
    private View mView = null;
    private TextView mTvCurrentBalance = null;
    private TextView mTvWithDrawPossibleAmmount = null;
    private TextView mTvWithDrawAmmount = null;
    private TextView mTvBankName = null;
    private TextView mTvBankAccountNum = null;
    private Button mBtnAccountChange = null;
    private Button mBtnWithDraw = null;
    /**
     * Driver shown on this page. It is taken from CurrentInfos on first view creation, then
     * replaced or patched by the driver and bank-info responses; the confirm callbacks and retries
     * skip their work while it is null.
     */
    private Driver mDriver = null;

    /**
     * Last balance read from the driver by updateInfo, in the same units as getPaidMoney.
     */
    private long currentBalance = 0;
    /**
     * Balance above KEEP_BALANCE, floored at 0; a balance of 45000 gives 15000, and 25000 gives 0.
     */
    private long withDrawPossibleAmmount = 0;
    /**
     * Amount accepted by the withdraw-amount dialog. It starts at 0, so the withdraw button
     * refuses until a value of at least 1000 is entered, and it goes back to 0 when the OK button
     * of a withdraw success dialog is pressed.
     */
    private int withDrawAmmount = 0;
    /**
     * Display name matched to the driver's bank code, or null when the code is not in bankCodes.
     * updateInfo leaves the bank label untouched while it is empty.
     */
    private String bankName = null;
    private String bankCode = null;
    private String bankAccount = null;

    /**
     * Parallel arrays from resources: bankNames[i] is the name for bankCodes[i], so both must keep
     * the same length and order for the name lookups to hold.
     */
    private String[] bankCodes = null;
    private String[] bankNames = null;

    private boolean bGettingInfo = false;

    // Balance that must remain in the account and cannot be withdrawn
    static final long KEEP_BALANCE = 30000;

    /**
     * Codes the Volley callbacks of requestDriverInfo send to mHandler to report success, a reply
     * without success, or a network error.
     */
    static final int RESPONSE_SUCESS = 0;
    static final int RESPONSE_FAIL = 1;
    static final int RESPONSE_ERROR = 2;

    /**
     * Network errors seen since the last onResume; it bounds the automatic retries of the driver
     * request.
     */
    private int errorCount = 0;
    /**
     * Handler built with no looper argument, so it runs on the looper of the thread that creates
     * the fragment; all three driver-request outcomes are finished here.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESPONSE_SUCESS: {
                    // The spinner shown by requestDriverInfo is not hidden on success:
                    // requestVBankInfo runs next, and each of its paths ends in
                    // hideProgressDialog.
                    updateInfo();

                    bGettingInfo = false;

                    requestVBankInfo(mDriver);
                    break;
                }
                case RESPONSE_FAIL: {
                    // A reply without success stops here with a toast and no retry.
                    bGettingInfo = false;
                    hideProgressDialog();

                    ToastUtil.show(getContext(), getContext().getString(R.string.errorRequestDepositInfo), Toast.LENGTH_SHORT);
                    break;
                }
                case RESPONSE_ERROR: {
                    errorCount++;

                    // The first two network errors resend the driver request. From the third on,
                    // the spinner is removed and a toast is shown. errorCount is reset when a
                    // resume starts a new request.
                    if (errorCount <= 2 && mDriver != null)
                        requestDriverInfo(mDriver);
                    else {
                        bGettingInfo = false;
                        hideProgressDialog();

                        ToastUtil.show(getContext(), getContext().getString(R.string.errorRequestDepositInfo), Toast.LENGTH_SHORT);
                    }
                    break;
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against the container. initLayout must follow at once because it looks up every view
        // through mView.
        mView = inflater.inflate(R.layout.fragment_deposit_and_withdraw, null);
        initLayout();

        // Keeps a driver already set on this instance, so recreating the view does not overwrite
        // state patched by earlier responses.
        if (mDriver == null) {
            mDriver = CurrentInfos.getInstance().getDriver();
        }

        // Pan mode shifts the window so a focused input stays visible, instead of resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Loaded here, before onResume sends any request, because the response callbacks look bank
        // names up in these arrays.
        bankNames = getResources().getStringArray(R.array.bank_name_array);
        bankCodes = getResources().getStringArray(R.array.bank_code_array);

        // Blanks the figures until the first driver response arrives.
        initInfo();
        return mView;
    }

    private LinearLayout mLayoutDoDepositSubTitle = null;
    private LinearLayout mLayoutVBankInfo = null;
    private TextView mTvVBankName = null;
    private TextView mTvVBankAccount = null;
    private TextView mTvVbankDipositDate = null;
    private TextView mTvDepositWon1 = null;
    private TextView mTvDepositWon2 = null;
    private TextView mTvDepositWon3 = null;
    private Button mBtnDeposit = null;

    /**
     * Finds the views and wires the three buttons and the tappable amount label. The confirm and
     * bank callbacks read mDriver and withDrawAmmount when they fire, not when the listeners are
     * set.
     */
    public void initLayout() {
        mLayoutDoDepositSubTitle = (LinearLayout) mView.findViewById(R.id.layoutDoDepositSubTitle);
        mLayoutVBankInfo = (LinearLayout) mView.findViewById(R.id.layoutDoDepositMsg);

        mTvCurrentBalance = (TextView) mView.findViewById(R.id.tv_current_balance);
        mTvWithDrawPossibleAmmount = (TextView) mView.findViewById(R.id.tvWithDrawPossibleAmmount);
        mTvWithDrawAmmount = (TextView) mView.findViewById(R.id.tvWithDrawAmmount);

        // This touch listener consumes every event, so the label's own touch handling never runs.
        // On ACTION_UP it calls performClick, which fires the click listener set next.
        mTvWithDrawAmmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
        mTvWithDrawAmmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpWithdrawAmmount();
            }
        });

        mTvVBankName = (TextView) mView.findViewById(R.id.tv_vbank_name);
        mTvVBankAccount = (TextView) mView.findViewById(R.id.tv_vbank_account);
        mTvVbankDipositDate = (TextView) mView.findViewById(R.id.tv_vbank_deposit_date);
        mTvDepositWon1 = (TextView) mView.findViewById(R.id.tvDepositWon1);
        mTvDepositWon2 = (TextView) mView.findViewById(R.id.tvDepositWon2);
        mTvDepositWon3 = (TextView) mView.findViewById(R.id.tvDepositWon3);

        mTvBankName = (TextView) mView.findViewById(R.id.tvBankName);
        mTvBankAccountNum = (TextView) mView.findViewById(R.id.tvBankAccountNum);
        mBtnWithDraw = (Button) mView.findViewById(R.id.btnWithDraw);

        // Amounts under 1000 are refused with a toast before any dialog opens. Otherwise a
        // WithdrawDialog is shown, and only its positive button sends requestBankDemand.
        mBtnWithDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (withDrawAmmount < 1000) {
                    ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.error_withdraw), Toast.LENGTH_LONG);
                    return;
                }

                new WithdrawDialog(getActivity()).showWithdrawDialog(getContext().getString(R.string.doWithDraw),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no driver the confirmation does nothing, since
                                // requestBankDemand reads the driver's number and bank fields.
                                if (mDriver != null)
                                    requestBankDemand(mDriver, withDrawAmmount);
                            }
                        }, null, mDriver, withDrawAmmount);
            }
        });

        mBtnAccountChange = (Button) mView.findViewById(R.id.btnAccountChange);
        // Passes AccountChangeDialog's three values to requestModifyBankInfo only when none of
        // them is null or empty. Otherwise the dialog's result is dropped without a message.
        mBtnAccountChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AccountChangeDialog(getActivity()).showWithdrawDialog(getContext().getString(R.string.accountChangeTitle),
                        new AccountChangeDialog.OnBankInfoListener() {
                            @Override
                            public void onBankInfo(String bankCode, String bankAccount, String ownernName) {
                                if (StringUtils.isNotEmpty(bankCode) &&
                                        StringUtils.isNotEmpty(bankAccount) &&
                                        StringUtils.isNotEmpty(ownernName))
                                    requestModifyBankInfo(mDriver, bankCode, bankAccount, ownernName);
                            }
                        }, null, mDriver);
            }
        });

        mBtnDeposit = (Button) mView.findViewById(R.id.btnDeposit);
        // GetVirtualBankAccountPopup returns the chosen virtual bank code, payer name, amount and
        // date; accountNum is not used.
        mBtnDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetVirtualBankAccountPopup(getActivity()).showWithdrawDialog(R.string.depositTitle,
                        new GetVirtualBankAccountPopup.OnBankInfoListener() {
                            @Override
                            public void onBankInfo(String vbankCode, String accountNum, String payerName, int paidMoney, String paydate) {
                                // The amount must be at least 1000, as the popup checks.
                                if (StringUtils.isNotEmpty(vbankCode) &&
                                        StringUtils.isNotEmpty(payerName) &&
                                        paidMoney >= 1000) {
                                    // paydate is not checked here and is sent as given.
                                    requestVirtualBankAccount(mDriver, vbankCode, payerName, paidMoney, paydate);
                                }
                            }
                        }, null, mDriver);
            }
        });
    }

    @Override
    public void onResume() {
        // Resetting the counter gives each resume its own two retries.
        errorCount = 0;
        // A fresh driver is fetched on every resume, so a balance changed elsewhere shows up when
        // the page comes back to the front.
        if (mDriver != null)
            requestDriverInfo(mDriver);

        super.onResume();
    }

    /**
     * Puts the blank string into each figure, the bank labels and the unit labels. If any of these
     * views is missing, it returns before changing any of them.
     */
    public void initInfo() {
        final String blank = getContext().getString(R.string.blank);

        if (mTvCurrentBalance == null || mTvWithDrawPossibleAmmount == null || mTvWithDrawAmmount == null ||
                mTvBankName == null || mTvBankAccountNum == null || mTvDepositWon1 == null || mTvDepositWon2 == null ||
                mTvDepositWon3 == null)
            return;

        mTvCurrentBalance.setText(blank);
        mTvWithDrawPossibleAmmount.setText(blank);
        mTvWithDrawAmmount.setText(blank);
        mTvBankName.setText(blank);
        mTvBankAccountNum.setText(blank);
        mTvDepositWon1.setText(blank);
        mTvDepositWon2.setText(blank);
        mTvDepositWon3.setText(blank);
    }

    /**
     * Redraws the balance section from mDriver and is called from mHandler after each successful
     * driver request. It returns without drawing if mDriver or any view it writes is null.
     */
    public void updateInfo() {
        if (mDriver == null || mTvCurrentBalance == null || mTvWithDrawPossibleAmmount == null || mTvWithDrawAmmount == null ||
                mTvBankName == null || mTvBankAccountNum == null || mBtnAccountChange == null || mBtnWithDraw == null ||
                mTvDepositWon1 == null || mTvDepositWon2 == null || mTvDepositWon3 == null)
            return;

        currentBalance = mDriver.getPaidMoney();

        mTvCurrentBalance.setText(CommonUtils.makeMoneyType(String.valueOf(currentBalance)));

        // The withdrawable part is the balance minus KEEP_BALANCE, never below 0: a balance of
        // 45000 gives 15000, and any balance of 30000 or less gives 0.
        if (currentBalance > KEEP_BALANCE) {
            withDrawPossibleAmmount = currentBalance - KEEP_BALANCE;
        } else
            withDrawPossibleAmmount = 0;
        mTvWithDrawPossibleAmmount.setText(CommonUtils.makeMoneyType(String.valueOf(withDrawPossibleAmmount)));
        // Shows the stored chosen amount, 0 until the dialog sets one, so a refresh keeps the
        // driver's entry.
        mTvWithDrawAmmount.setText(CommonUtils.makeMoneyType(String.valueOf(withDrawAmmount)));
        // Withdraw is enabled only when both a bank code and an account number are on file.
        // Otherwise the change button gets the regist text and the number label shows the
        // empty-account message.
        if (StringUtils.isNotEmpty(mDriver.getBankCode()) && StringUtils.isNotEmpty(mDriver.getBankAccount())) {
            bankAccount = mDriver.getBankAccount();

            // With no matched name, the bank label keeps its previous text, which is the blank
            // from initInfo on first load.
            if (StringUtils.isNotEmpty(bankName))
                mTvBankName.setText(bankName + getContext().getString(R.string.bank));

            mTvBankAccountNum.setText(bankAccount);
            mBtnAccountChange.setText(getContext().getString(R.string.doChange));
            mBtnWithDraw.setEnabled(true);
        } else {
            mTvBankAccountNum.setText(getContext().getString(R.string.RegistAccountIsEmpty));
            mBtnAccountChange.setText(getContext().getString(R.string.regist));
            mBtnWithDraw.setEnabled(false);
        }

        // The unit labels stay blank from initInfo until the first successful draw.
        mTvDepositWon1.setText(getContext().getString(R.string.won));
        mTvDepositWon2.setText(getContext().getString(R.string.won));
        mTvDepositWon3.setText(getContext().getString(R.string.won));
    }

    /**
     * Switches the deposit panel between two states. With no mVBankInfo it shows the subtitle and
     * the deposit button; with one, it shows that account's bank name, account number and deposit
     * date. Callers set mVBankInfo before calling this.
     */
    private void updateVBankInfo() {
        if (mVBankInfo == null) {
            mLayoutDoDepositSubTitle.setVisibility(View.VISIBLE);
            mBtnDeposit.setVisibility(View.VISIBLE);
            mLayoutVBankInfo.setVisibility(View.GONE);
        } else {
            mLayoutDoDepositSubTitle.setVisibility(View.GONE);
            mBtnDeposit.setVisibility(View.GONE);
            mLayoutVBankInfo.setVisibility(View.VISIBLE);

            mTvVBankName.setText(mVBankInfo.getNminput());
            mTvVBankAccount.setText(mVBankInfo.getVaccount());

            if (StringUtils.isNotEmpty(mVBankInfo.getDtinput())) {
                // Only the part before the first space is shown.
                String[] tempDateTime = mVBankInfo.getDtinput().split(" ");
                if (tempDateTime != null && tempDateTime.length > 0)
                    mTvVbankDipositDate.setText(tempDateTime[0]);
            }
        }
    }

    /**
     * Fetches the driver by number. The spinner is shown first so every outcome, even a null
     * driver, has one to hide. The reply is handed to mHandler as one of the RESPONSE codes rather
     * than handled here.
     */
    private void requestDriverInfo(Driver driver) {
        showProgressDialog(getContext().getString(R.string.requestDepositInfo));
        if (driver == null) {
            hideProgressDialog();
            return;
        }
        try {
            String url = Common.Api.GET_DRIVER;
            JSONObject object = new JSONObject();
            object.put("driverNo", driver.getDriverNo());

            CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A reply counts as success only when its success field is true.
                            // optBoolean gives false for a missing field, so that case goes to
                            // RESPONSE_FAIL.
                            if (response.optBoolean("success")) {
                                String json = response.optString("driver");
                                if (StringUtils.isNotEmpty(json) && mDriver != null) {
                                    Driver newDriver = JacksonUtils.toObject(json, Driver.class);
                                    if (newDriver != null) {
                                        // The parsed driver takes over the current driver's
                                        // password before replacing it. A driver that cannot be
                                        // parsed leaves mDriver as it was, and the lookup below
                                        // then uses the old one.
                                        newDriver.setPass(mDriver.getPass());
                                        mDriver = newDriver;
                                    }

                                    if (StringUtils.isNotEmpty(mDriver.getBankCode()) &&
                                            StringUtils.isNotEmpty(mDriver.getBankAccount())) {
                                        // Linear search of bankCodes for the driver's code. On a
                                        // match, bankName takes the name at the same index;
                                        // reaching the last entry without a match sets it to null.
                                        // For example, a code found at index 2 takes bankNames[2].
                                        for (int i = 0; i < bankCodes.length; i++) {
                                            if (mDriver.getBankCode().equals(bankCodes[i])) {
                                                bankName = bankNames[i];
                                                break;
                                            } else if (i == bankCodes.length - 1)
                                                bankName = null;
                                        }
                                    }
                                }
                                // RESPONSE_SUCESS is sent even when the driver field was empty, so
                                // updateInfo then redraws from the old driver.
                                if (mHandler != null)
                                    mHandler.sendMessage(Message.obtain(mHandler, RESPONSE_SUCESS));
                            } else {
                                if (mHandler != null)
                                    mHandler.sendMessage(Message.obtain(mHandler, RESPONSE_FAIL));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures go to RESPONSE_ERROR, which may resend this request.
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    if (mHandler != null)
                        mHandler.sendMessage(Message.obtain(mHandler, RESPONSE_ERROR));
                }
            });

            // Queued on the request queue held by GlobalData; the callbacks run later, after this
            // method has returned.
            GlobalData.getInstance().addToRequestQueue(customJsonObjectRequest);
        } catch (Exception e) {
            hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Opens a numeric input dialog of up to 12 digits that starts at 0. Each entered value is
     * checked against the driver's current paid money minus KEEP_BALANCE before it is stored.
     */
    private void popUpWithdrawAmmount() {
        showInputTextDialog(getContext().getString(R.string.blank), getContext().getString(R.string.withDrawAmmount), String.valueOf(0), InputType.TYPE_CLASS_NUMBER, 12,
                new CustomDialog.OnTextChangedListener() {
                    @Override
                    public void onChange(Dialog dialog, String newString) {
                        if (StringUtils.isNotEmpty(newString) && mDriver != null) {
                            try {
                                // Integer.parseInt accepts values only up to 2147483647, so longer
                                // input throws and is caught below, leaving the stored amount
                                // unchanged.
                                long withdrawAmmount = Integer.parseInt(newString);

                                // Recomputed from the driver rather than read from
                                // withDrawPossibleAmmount, and not floored at 0. A paid money of
                                // 25000 gives -5000, so every amount, 0 included, is refused.
                                long withdrawPossibleAmmount = mDriver.getPaidMoney() - KEEP_BALANCE;
                                // For example, a paid money of 50000 allows up to 20000; entering
                                // 20001 shows the error toast and keeps the earlier amount.
                                if (withdrawAmmount > withdrawPossibleAmmount)
                                    ToastUtil.show(getContext().getApplicationContext(), R.string.errorWithdrawPossibleValue, Toast.LENGTH_LONG);
                                else {
                                    // The label shows the typed text formatted, and
                                    // withDrawAmmount is set to the same value.
                                    if (mTvWithDrawAmmount != null)
                                        mTvWithDrawAmmount.setText(CommonUtils.makeMoneyType(newString));
                                    withDrawAmmount = Integer.parseInt(newString);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void showInputTextDialog(String title, String content, String defaultValue, int inputType, int countOfDigit, CustomDialog.OnTextChangedListener onTextChangedListener) {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.showInputTextDialog(title, content, defaultValue, inputType, countOfDigit, onTextChangedListener);
    }

    /**
     * Sets the deposit panel and the virtual account panel to heights scaled from 378 and 194 by
     * convertScaledHeight. It does nothing until the view exists, and requestLayout makes the new
     * heights take effect.
     */
    public void changeWeight() {
        if (mView == null)
            return;

        View layoutDoDeposit = mView.findViewById(R.id.layoutDoDeposit);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutDoDeposit.getLayoutParams();
        layoutParams.height = convertScaledHeight(378f);
        layoutDoDeposit.requestLayout();

        View layoutDoDepositMsg = mView.findViewById(R.id.layoutDoDepositMsg);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutDoDepositMsg.getLayoutParams();
        layoutParams2.height = convertScaledHeight(194f);
        layoutDoDepositMsg.requestLayout();
    }

    // Scales a height designed for a 1280px-tall screen to the real screen height
    protected int convertScaledHeight(float height) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int REAL_HEIGHT = displayMetrics.heightPixels;

        // For example, a display 1920 pixels tall gives a rate of 1.5, so 378 becomes 567 and 194
        // becomes 291; the cast drops any fraction.
        float scaleHeightRate = REAL_HEIGHT / 1280f;

        return (int) (height * scaleHeightRate);
    }

    /**
     * Sends the new bank code, account and holder name for the driver. On success it patches
     * mDriver, resolves the bank name and redraws the bank labels at once, without a new driver
     * request.
     */
    private void requestModifyBankInfo(Driver driver, String bankCode, String bankAccount, String ownerName) {
        try {
            // Shown inside the try, so a failure while building the body still reaches
            // hideProgressDialog in the catch. A null driver throws at getDriverNo and takes that
            // path.
            showProgressDialog("");

            String url = Common.Api.MODIFY_DRIVER;
            JSONObject object = new JSONObject();
            object.put("driverNo", driver.getDriverNo());
            object.put("bankCode", bankCode);
            object.put("bankAccount", bankAccount);
            object.put("bankAccountName", ownerName);

            CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optBoolean("success")) {
                                String json = response.optString("driver");
                                Driver newDriver = StringUtils.isNotEmpty(json) ? JacksonUtils.toObject(json, Driver.class) : null;
                                if (newDriver != null && mDriver != null) {
                                    // Only the three bank fields are copied into the existing
                                    // driver, so balance and password stay as they were. A driver
                                    // that can't be read changes nothing, as an empty one.
                                    mDriver.setBankCode(newDriver.getBankCode());
                                    mDriver.setBankAccount(newDriver.getBankAccount());
                                    mDriver.setBankAccountName(newDriver.getBankAccountName());

                                    // This is the same code-to-name lookup as in
                                    // requestDriverInfo. With no match, bankName becomes null and
                                    // the label below is blanked.
                                    for (int i = 0; i < bankCodes.length; i++) {
                                        if (mDriver.getBankCode().equals(bankCodes[i])) {
                                            bankName = bankNames[i];
                                            break;
                                        } else if (i == bankCodes.length - 1)
                                            bankName = null;
                                    }

                                    // Stores the patched driver through getCurrentInfos, so the
                                    // new bank fields are available beyond this page.
                                    getCurrentInfos().setDriver(mDriver);

                                    mTvBankName.setText(StringUtils.isNotEmpty(bankName) ? bankName + getContext().getString(R.string.bank) : getContext().getString(R.string.blank));
                                    mTvBankAccountNum.setText(mDriver.getBankAccount());
                                    mBtnAccountChange.setText(getContext().getString(R.string.doChange));
                                    // Withdraw is enabled right away, as updateInfo does when a
                                    // bank code and an account are on file.
                                    mBtnWithDraw.setEnabled(true);

                                    // The success notice goes through the activity's OK dialog;
                                    // the toast is used only when the fragment has no activity.
                                    if (getActivity() != null)
                                        ((BaseActivity) getActivity()).showOkDialog(R.string.noti, R.string.sucess_modify_bank_info, null);
                                    else
                                        ToastUtil.show(getContext(), R.string.sucess_modify_bank_info, Toast.LENGTH_LONG);

                                }
                            } else {
                                // With an activity attached, a generic failure dialog is shown and
                                // the server's reason is ignored. The reason is used only in the
                                // toast.
                                if (getActivity() != null)
                                    ((BaseActivity) getActivity()).showOkDialog(R.string.noti, R.string.error_modify_bank_info, null);
                                else {
                                    String reason = response.optString("reason", getContext().getString(R.string.error_server_connect));
                                    ToastUtil.show(getContext(), reason, Toast.LENGTH_LONG);
                                }
                            }
                            // Reached on both branches, including success with an unreadable
                            // driver, which hides the spinner and shows no message.
                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    hideProgressDialog();
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).showOkDialog(R.string.noti, R.string.error_server_connect, null);
                    else {
                        ToastUtil.show(getContext(), R.string.error_server_connect, Toast.LENGTH_LONG);
                    }
                }
            });

            GlobalData.getInstance().addToRequestQueue(customJsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    /**
     * Asks for a payout of money to the driver's stored bank account. The account holder name is
     * sent as memo and the amount as a string.
     */
    private void requestBankDemand(Driver driver, int money) {
        try {
            showProgressDialog("");

            String url = Common.Api.ADMIN_BANK_DEMAND;
            JSONObject object = new JSONObject();
            object.put("driverNo", driver.getDriverNo());
            object.put("bankCode", driver.getBankCode());
            object.put("bankAccount", driver.getBankAccount());
            object.put("memo", driver.getBankAccountName());
            object.put("money", String.valueOf(money));

            CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optBoolean("success")) {
                                // Uses the server's msg when one is present, else the default
                                // completion text.
                                String msg = response.optString("msg", getContext().getString(R.string.completeWithdrawRequestMsg));
                                showOkDialog(getContext().getString(R.string.completeWithdrawRequestTitle), msg,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The amount is cleared only when the OK button of
                                                // the success dialog is pressed, and the label is
                                                // set to empty text rather than a formatted 0.
                                                mTvWithDrawAmmount.setText("");
                                                withDrawAmmount = 0;
                                            }
                                        });
                            } else {
                                // Failure keeps the chosen amount so the driver can try again. The
                                // server's reason is shown when one is sent.
                                String reason = response.optString("reason", getContext().getString(R.string.failedWithdrawRequestMsg));
                                showOkDialog(getContext().getString(R.string.failedWithdrawRequestTitle), reason, null);
                            }
                            // Hidden right after the dialog is shown, on success or failure,
                            // without waiting for the driver to close it.
                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    hideProgressDialog();
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).showOkDialog(R.string.noti, R.string.error_server_connect, null);
                    else {
                        ToastUtil.show(getContext(), R.string.error_server_connect, Toast.LENGTH_LONG);
                    }
                }
            });

            GlobalData.getInstance().addToRequestQueue(customJsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    /**
     * Asks the server for a virtual account to deposit into. The amount is put as a number, unlike
     * the string amount of requestBankDemand.
     */
    private void requestVirtualBankAccount(Driver driver, String bankCode, String payerName, int paidMoney, String paydate) {
        try {
            showProgressDialog("");

            String url = Common.Api.GET_VIRTUAL_ACCOUNT;
            JSONObject object = new JSONObject();
            object.put("driverNo", driver.getDriverNo());
            object.put("vcdbank", bankCode);
            object.put("payName", payerName);
            object.put("payDate", paydate);
            object.put("money", paidMoney);

            CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optBoolean("success")) {
                                String json = response.optString("vbank");
                                // An empty vbank field keeps whatever mVBankInfo held before, and
                                // updateVBankInfo still runs, so the panel shows that earlier
                                // account or the deposit button.
                                if (StringUtils.isNotEmpty(json)) {
                                    mVBankInfo = JacksonUtils.toObject(json, VBankInfo.class);
                                }
                                updateVBankInfo();
                            } else {
                                // Failure leaves the panel as it was and shows the server's reason
                                // or a default text.
                                String reason = response.optString("reason", getContext().getString(R.string.error_get_vbank_info));
                                ToastUtil.show(getContext(), reason, Toast.LENGTH_LONG);
                            }
                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    hideProgressDialog();
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).showOkDialog(R.string.noti, R.string.error_server_connect, null);
                    else {
                        ToastUtil.show(getContext(), R.string.error_server_connect, Toast.LENGTH_LONG);
                    }
                }
            });

            GlobalData.getInstance().addToRequestQueue(customJsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    /**
     * Current virtual deposit account, or null when there is none to show. Both virtual-account
     * requests write it, and updateVBankInfo reads it.
     */
    private VBankInfo mVBankInfo = null;

    /**
     * Loads the driver's existing virtual account; it runs from mHandler after the driver data is
     * drawn. The account is kept only while its deposit date is today or later, and is otherwise
     * cleared. A reply without success, or a failure while building the request, redraws from the
     * current mVBankInfo; a network error or an empty vbank field leaves the panel as it was.
     */
    private void requestVBankInfo(Driver driver) {
        // With a null driver it only hides the spinner and returns, leaving the panel untouched.
        if (driver == null) {
            hideProgressDialog();
            return;
        }

        try {
            showProgressDialog("");

            String url = Common.Api.GET_VBANK;
            JSONObject object = new JSONObject();
            object.put("driverNo", driver.getDriverNo());

            CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optBoolean("success")) {
                                String json = response.optString("vbank");
                                if (StringUtils.isNotEmpty(json)) {
                                    mVBankInfo = JacksonUtils.toObject(json, VBankInfo.class);
                                    if (mVBankInfo != null) {
                                        // Today's date as yyyyMMdd text, compared below as an int
                                        // with the stored deposit date.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                        String nowDate = dateFormat.format(new Date());

                                        // Show the virtual account only while its deposit date has not passed
                                        if (StringUtils.isNotEmpty(mVBankInfo.getDtinput())) {
                                            String[] tempDateTime = mVBankInfo.getDtinput().split(" ");
                                            if (tempDateTime[0] != null) {
                                                try {
                                                    // Strips hyphens from the part before the first
                                                    // space, so a date written with hyphens in year,
                                                    // month, day order lines up with nowDate; an equal
                                                    // value counts as not passed. Text that does not
                                                    // parse as an int is caught and falls through to the
                                                    // clearing below.
                                                    String dtinputDate = tempDateTime[0].replace("-", "");
                                                    if (Integer.parseInt(nowDate) <= Integer.parseInt(dtinputDate)) {
                                                        // The early return keeps mVBankInfo and skips the
                                                        // clearing below. The spinner is hidden here because
                                                        // the final hideProgressDialog is bypassed.
                                                        updateVBankInfo();
                                                        hideProgressDialog();
                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    // Reached when parsing gave null or the date is missing,
                                    // unreadable or already passed; the panel falls back to the
                                    // deposit button.
                                    mVBankInfo = null;
                                    updateVBankInfo();
                                }
                            } else {
                                // A reply without success redraws from whatever mVBankInfo already
                                // holds.
                                updateVBankInfo();
                            }

                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    hideProgressDialog();
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).showOkDialog(R.string.noti, R.string.error_server_connect, null);
                    else {
                        ToastUtil.show(getContext(), R.string.error_server_connect, Toast.LENGTH_LONG);
                    }
                }
            });

            GlobalData.getInstance().addToRequestQueue(customJsonObjectRequest);
        } catch (Exception e) {
            // Unlike the other requests, a failure here also redraws the panel from the current
            // mVBankInfo.
            e.printStackTrace();
            hideProgressDialog();
            updateVBankInfo();
        }
    }
}
