/*
 * A confirmation dialog for withdrawing money, built on CustomDialog by adding a custom content
 * view to its container, hiding the plain message area and relabeling the buttons.
 * showWithdrawDialog stores the listeners and driver, then fills in the withdraw amount and the
 * balance left after it. It then either shows the driver's registered bank account or shows an
 * empty-account notice, and finally shows the dialog. The int overload resolves a string resource
 * and forwards to the String overload.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.usavolt_driver.R;

import org.apache.commons.lang3.StringUtils;

public class WithdrawDialog extends CustomDialog {
    private View mCustomView;
    private TextView mTvCurrentAccount;
    private TextView mTvEmptyCurrentAccount;
    private TextView mTvWithdrawAmmount;
    private TextView mTvAmmountAfterWithdraw;
    private TextView mTvCurrentAccountTitle;
    private String bankName;
    private Driver mDriver;

    public WithdrawDialog(Context _context) {
        super(_context);
        // Runs after super because it uses mContext and mContainer from CustomDialog; the title
        // and buttons are set once the content is in place.
        initLayout();
        mTxtTitle.setText(mContext.getString(R.string.doWithDraw));
        mMsgLayout.setVisibility(View.GONE);
        mBtnOk.setText(R.string.progress);
        mBtnCancel.setText(R.string.no);
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCustomView = inflater.inflate(R.layout.custom_withdraw_dialog_layout, null);

        mTvCurrentAccountTitle = (TextView) mCustomView.findViewById(R.id.tvCurrentAccountTitle);
        mTvCurrentAccountTitle.setText(mContext.getString(R.string.registAccount));

        mTvCurrentAccount = (TextView) mCustomView.findViewById(R.id.tvCurrentAccount);
        mTvEmptyCurrentAccount = (TextView) mCustomView.findViewById(R.id.tvEmptyCurrentAccount);

        mTvWithdrawAmmount = (TextView) mCustomView.findViewById(R.id.tvWithdrawDialogAmmount);
        mTvAmmountAfterWithdraw = (TextView) mCustomView.findViewById(R.id.tvAmmountAfterWithdrawDialog);


        mContainer.addView(mCustomView);
    }


    public void showWithdrawDialog(int resource, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, Driver driver, long withdrawMoney) {
        String msg;
        // A resource id of zero or less becomes an empty message.
        msg = resource > 0 ? mContext.getString(resource) : "";
        showWithdrawDialog(msg, okListener, cancelListener, driver, withdrawMoney);
    }

    public void showWithdrawDialog(String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, Driver driver, long withdrawMoney) {
        this.mOkListener = okListener;
        this.mCancelListener = cancelListener;
        this.mDriver = driver;
        // When driver is null, the two amount views keep whatever they showed before.
        if (driver != null && StringUtils.isNotEmpty(String.valueOf(driver.getPaidMoney()))) {

            mTvWithdrawAmmount.setText(CommonUtils.makeMoneyType(String.valueOf(withdrawMoney)));
            // The remaining balance is paid money minus the request; for example, 50000 paid and
            // 20000 requested passes 30000 to makeMoneyType for formatting.
            mTvAmmountAfterWithdraw.setText(CommonUtils.makeMoneyType(String.valueOf(driver.getPaidMoney() - withdrawMoney)));
        }
        // Read as parallel lists: the name at index i belongs to the code at index i, so both
        // arrays must share order, and there must be at least as many names as codes.
        String[] bankNames = getContext().getResources().getStringArray(R.array.bank_name_array);
        String[] bankCodes = getContext().getResources().getStringArray(R.array.bank_code_array);

        // An account counts as registered only when both the bank code and the account number are
        // non-empty.
        if (driver != null && StringUtils.isNotEmpty(this.mDriver.getBankCode()) && StringUtils.isNotEmpty(this.mDriver.getBankAccount())) {
            // Linear search for the driver's code. A match stores its name, and reaching the last
            // code without a match sets bankName to null. With an empty code array the loop is
            // skipped, and bankName keeps its earlier value.
            for (int i = 0; i < bankCodes.length; i++) {
                if (this.mDriver.getBankCode().equals(bankCodes[i])) {
                    bankName = bankNames[i];
                    break;
                } else if (i == bankCodes.length - 1) {
                    bankName = null;
                }
            }

            mTvCurrentAccount.setText(this.mDriver.getBankAccount());
            mTvEmptyCurrentAccount.setVisibility(View.GONE);
        } else {
            mTvCurrentAccount.setText(getContext().getString(R.string.blank));
            mTvEmptyCurrentAccount.setVisibility(View.VISIBLE);
            mTvEmptyCurrentAccount.setText(getContext().getString(R.string.RegistAccountIsEmpty));

        }
        show();

    }
}
