/*
 * Shows a form in which a driver picks a bank from a spinner and types an account number and
 * holder name, then passes those three values to a caller's listener. The constructor builds the
 * form inside the inherited container. showWithdrawDialog must then be called with a non-null
 * Driver: it fills the spinner from two parallel resource arrays, shows either the current account
 * or an empty-account notice, and only then shows the window. Spinner selection sets bSelectedBank
 * and tmpBankCode, and onClick checks them before forwarding. Touch and focus listeners move a
 * yellow highlight among the three input rows.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.adapter.BankAdapter;
import com.zenrorix.usavolt_driver.common.Bank;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 출금 계좌 정보를 변경할 때 사용 하는 팝업창
 */
public class AccountChangeDialog extends CustomDialog {

    /**
     * Replaced on each showWithdrawDialog call, and called from onClick only after all three
     * inputs pass validation.
     */
    private OnBankInfoListener mBankInfoListener;

    private View customView;
    private LinearLayout mLayoutEtAccountNum;
    private LinearLayout mLayoutEtAccountName;
    private LinearLayout mLayoutSpiBank;

    private TextView mTvCurrentAccount;
    private TextView mTvEmptyCurrentAccount;
    private Spinner mSpiBank;
    private EditText mEtAccountNum;
    private EditText mEtAccountName;

    /**
     * Null until showWithdrawDialog runs; while it is null, the spinner listener leaves
     * tmpBankCode unset.
     */
    private Driver mDriver;
    /**
     * Name looked up from the driver's stored bank code; null when that code is not in
     * bank_code_array.
     */
    private String bankName;

    /**
     * False while position 0 is selected, and onClick refuses to submit until it is true.
     */
    private boolean bSelectedBank; //Select Bank Spinner
    /**
     * Code of the last non-zero spinner position. Going back to position 0 keeps the old value,
     * but bSelectedBank is then false, so that value is never sent.
     */
    private String tmpBankCode;
    /**
     * Read from resources in showWithdrawDialog and indexed by spinner position, so the adapter
     * must list banks in the same order as this array.
     */
    private String[] bankCodes;


    /**
     * The form is built here, so showWithdrawDialog only fills in data; the inherited message area
     * is hidden because the form takes its place.
     */
    public AccountChangeDialog(Context context) {
        super(context);
        initLayout();

        mTxtTitle.setText(mContext.getString(R.string.accountChangeTitle));

        mMsgLayout.setVisibility(View.GONE);

        mBtnOk.setText(R.string.progress);
        mBtnCancel.setText(R.string.cancel);
    }

    public void initLayout(){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached to mContainer at the end of initLayout.
        customView = inflater.inflate(R.layout.custom_account_change_dialog_layout, null);

        mLayoutEtAccountNum = (LinearLayout)customView.findViewById(R.id.layoutEtAccountNum);
        mLayoutEtAccountName = (LinearLayout)customView.findViewById(R.id.layoutEtAccountName);

        mLayoutSpiBank =(LinearLayout)customView.findViewById(R.id.layoutSpiBank);
        mSpiBank = (Spinner) customView.findViewById(R.id.spiBank);
        mSpiBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 counts as no choice. For example, picking position 3 sets
                // bSelectedBank and makes tmpBankCode = bankCodes[3].
                if(i != 0) {
                    bSelectedBank = true; //Item 을 선택 했음.
                    if (mDriver != null && bankCodes != null) {
                        tmpBankCode = bankCodes[i]; //Bank 코드
                    }
                }else{
                    bSelectedBank = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The two EditText fields are read when the touch happens, so their assignment further
        // down in initLayout has already run by then.
        mSpiBank.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //은행 선택시 계좌번호, 예금주 입력이 구분되도록 하기 위해..
                mLayoutSpiBank.setBackgroundResource(R.drawable.popup_yellow_rect_bg);
                mLayoutEtAccountNum.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountName.setBackgroundResource(R.drawable.popup_gray_rect_bg);

                // Removing focusability takes focus away from the text fields. Their focus
                // listeners act only on gain, so the spinner keeps its highlight.
                mEtAccountNum.setFocusable(false);
                mEtAccountName.setFocusable(false);
                mEtAccountNum.setFocusableInTouchMode(false);
                mEtAccountName.setFocusableInTouchMode(false);

                // Returning false lets the spinner still handle the touch and open its list.
                return false;
            }
        });

        mTvCurrentAccount =(TextView)customView.findViewById(R.id.tvCurrentAccount);
        mTvEmptyCurrentAccount = (TextView)customView.findViewById(R.id.tvEmptyCurrentAccount);

        mEtAccountNum =(EditText)customView.findViewById(R.id.etAccountNum);
        // Only a focus gain moves the highlight, so the focus loss that a spinner touch causes
        // leaves it on the spinner.
        mEtAccountNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) return;
                mLayoutSpiBank.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountNum.setBackgroundResource(R.drawable.popup_yellow_rect_bg);
                mLayoutEtAccountName.setBackgroundResource(R.drawable.popup_gray_rect_bg);
            }
        });

        // Undoes the spinner's focus lock on both fields; returning false then passes the touch on
        // so this field can take focus.
        mEtAccountNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //은행 선택시 계좌번호, 예금주 입력이 구분되도록 하기 위해..
                mEtAccountNum.setFocusableInTouchMode(true);
                mEtAccountName.setFocusableInTouchMode(true);
                return false;
            }
        });

        mEtAccountName = (EditText)customView.findViewById(R.id.etAccountName);
        mEtAccountName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) return;
                mLayoutSpiBank.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountNum.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountName.setBackgroundResource(R.drawable.popup_yellow_rect_bg);
            }
        });

        // The same unlock as on the account-number field, so either field can be entered first
        // after a spinner touch.
        mEtAccountName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //은행 선택시 계좌번호, 예금주 입력이 구분되도록 하기 위해..
                mEtAccountNum.setFocusableInTouchMode(true);
                mEtAccountName.setFocusableInTouchMode(true);
                return false;
            }
        });

        mContainer.addView(customView);
    }

    /*
     * 이 다이얼 로그 Open 시에 시도 할 수 있는 Public Method
     */
    public void showWithdrawDialog(int msgId, OnBankInfoListener listener, DialogInterface.OnClickListener cancelListener, Driver driver){
        // An id of zero or below gives an empty message instead of a resource lookup.
        String msg = (msgId > 0 ? mContext.getString(msgId) : "");
        showWithdrawDialog(msg, listener, cancelListener, driver);
    }

    public void showWithdrawDialog(String msg, OnBankInfoListener listener, DialogInterface.OnClickListener cancelListener, Driver driver) {
        // Listener, cancel listener and driver are stored before the null check, so a null driver
        // replaces them but returns without showing the dialog.
        mBankInfoListener = listener;
        mCancelListener = cancelListener;
        mDriver = driver;

        if(mDriver == null)
            return;

        // Names and codes are paired by index in the loop below, so a code array shorter than the
        // name array throws ArrayIndexOutOfBoundsException.
        String[] bankNames = getContext().getResources().getStringArray(R.array.bank_name_array);
        bankCodes = getContext().getResources().getStringArray(R.array.bank_code_array);

        ArrayList<Bank> bankList = new ArrayList<>();
        for(int i=0; i<bankNames.length; i++) {
            bankList.add(new Bank(bankNames[i], bankCodes[i]));
        }

        //ADAPTER Binding
        BankAdapter bankAdapter = new BankAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, bankList, mDriver);
        if(mSpiBank != null)
            mSpiBank.setAdapter(bankAdapter);

        // The current account is shown only when both the bank code and the account number are
        // non-empty; otherwise the empty-account branch runs.
        if(mDriver != null && bankCodes != null &&
                StringUtils.isNotEmpty(mDriver.getBankCode()) &&
                StringUtils.isNotEmpty(mDriver.getBankAccount())) {

            //은행이름 구하기 : driver Object 에서는 CODE만 가지고 있기 때문에 이름은 리소스 배열에서 가져온다.
            for (int i = 0; i < bankCodes.length; i++) {
                // Example: if the driver's code equals bankCodes[2], bankName becomes
                // bankNames[2]. If no index matches, the last pass sets it to null. With an empty
                // code array the loop never runs and bankName keeps its earlier value.
                if (mDriver.getBankCode().equals(bankCodes[i])) {
                    bankName = bankNames[i];
                    break;
                } else if (i == bankCodes.length - 1) {
                    //만약 모든 은행정보에 없다면 NULL처리.
                    bankName = null;
                }
            }

            mTvCurrentAccount.setText(mDriver.getBankAccount());
            mTvEmptyCurrentAccount.setVisibility(View.GONE);

            // Pre-fills the holder name from the stored account, so an unchanged name can be
            // submitted again.
            mEtAccountName.setText(mDriver.getBankAccountName());
        }
        else {
            mTvCurrentAccount.setText(getContext().getString(R.string.blank));
            mTvEmptyCurrentAccount.setVisibility(View.VISIBLE);
            mTvEmptyCurrentAccount.setText(getContext().getString(R.string.RegistAccountIsEmpty));

            // 등록된 계좌가 없으면 기사 이름을 예금주 기본값으로 사용
            if (StringUtils.isNotEmpty(mDriver.getName())) {
                mEtAccountName.setText(mDriver.getName());
            }
        }
        show();
        // Keeps the soft keyboard hidden when the dialog opens and pans the window, rather than
        // resizing it, when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // Checks run in this order: bank, account number, holder name. The first failure
                // shows a toast naming that item and leaves the dialog open.
                if(!bSelectedBank) {
                    ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.bank)
                            + getContext().getString(R.string.space)
                            + getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                }else if(mEtAccountNum != null && mEtAccountNum.getText().toString().trim().length() <= 0){
                    ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.accountNum)
                            + getContext().getString(R.string.space)
                            + getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                }else if(mEtAccountName!= null && mEtAccountName.getText().toString().trim().length() <= 0){
                    ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.personalDataName)
                            + getContext().getString(R.string.space)
                            + getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                }else{
                    if (mBankInfoListener != null) {
                        // Whitespace-only input is rejected above, but the values passed here are
                        // untrimmed; the bank code comes from the last spinner choice.
                        mBankInfoListener.onBankInfo(tmpBankCode, mEtAccountNum.getText().toString(), mEtAccountName.getText().toString());
                    }
                    // The dialog closes after the callback, whether or not a listener was set.
                    dismiss();
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Receives the bank code, account number and holder name, in that order.
     */
    public interface OnBankInfoListener {
        public void onBankInfo(String selectedBankCode, String selectedAccountNum, String selectedAccountName);
    }
}
