/*
 * Runs one step of driver signup: it collects the driver's personal data and decides when the step
 * is complete. A Driver object is restored from saved state or read from the "driver" intent
 * extra, and its transport type picks which form rows are shown. Each row's checkbox is ticked
 * only when that item is complete: text watchers tick text fields, photo uploads return through
 * onActivityResult, and the display number is confirmed by a server request. The next button reads
 * those checkboxes as its gate, copies the field text into the Driver and passes it on as JSON to
 * AccountActivity. When that screen returns OK, this one finishes with OK too.
 */
package com.zenrorix.usavolt_driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two photo add rows and as the focus listener for all six
 * text fields, so both callbacks must tell the views apart themselves.
 */
public class PersonalDataActivity extends SignupBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private Intent intent = null;

    /**
     * The driver being built across signup steps. onCreate or onRestoreInstanceState fills it from
     * saved state, and onResume falls back to the intent only while it is still null. It travels
     * between screens as a JSON string.
     */
    private Driver mDriver = null;

    private LinearLayout mLayoutCarNum, mLayoutInsuranceInfo, mLayoutDriverLicense, mLayoutCarPic,
            mLayoutDriverRegistration, mLayoutDisplayNo, mLayoutIdCard;
    /**
     * Completion flags for each form item; doStartNextActivity checks their checked state rather
     * than re-validating the text.
     */
    private CheckBox mChkName, mChkBirthReInput, mChkCarNum, mChkInsuranceInfo, mChkDriverLicense, mChkIdCard, mChkCarPic, mChkDriverRegist, mChkDisplayNo, mChkResidentRegistration;
    private EditText mEtName, mEtBirth, mEtBirthReInput, mEtCarNum, mEtInsuranceInfo, mEtDisplayNo;
    private LinearLayout mLayoutDriverLicenseAdd, mLayoutIdentityCardAdd, mLayoutDriverRegistrationAdd,
            mLayoutCarPicAdd, mLayoutPublicIdCardFrame, mLayoutResidentRegistrationAdd;
    /**
     * Button that starts the server check of the display number. It is hidden after a successful
     * check and shown again as soon as the number is edited.
     */
    View mBtnChkDisNo;
    private ScrollView mSvPersonalData;
    private TextView mTvPublicReceiveDocuments, mTvCarNumExplain;

    /**
     * Base row height, passed through convertScaledHeight so every form row gets the same scaled
     * height.
     */
    private final static int CONTENT_FORM_HEIGHT = 75;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_data);

        // Restoring here, before onResume runs, keeps the saved copy, including any uploaded
        // picture URLs, from being replaced by the older intent extra.
        if (savedInstanceState != null) {
            String driver = savedInstanceState.getString("driver");
            if (StringUtils.isNotEmpty(driver)) {
                mDriver = JacksonUtils.toObject(driver, Driver.class);
            }
        }

        // init must run before onResume, which uses the layouts it looks up.
        init();

        setTitleText(R.string.titlePersonalDataActivity);
        // The next button label is the "okay" text and the step counter joined by the space
        // resource.
        getNextButton().setText(getString(R.string.okay) + getString(R.string.space) + getString(R.string.twoOfThree));
    }

    /**
     * Looks up all views, attaches the completion watchers and focus scrolling, and forces each
     * form row to the scaled height.
     */
    public void init() {

        mSvPersonalData = (ScrollView) findViewById(R.id.svPersonalData);
        mLayoutDriverLicenseAdd = (LinearLayout) findViewById(R.id.layoutDriverLicenseAdd);
        mLayoutIdentityCardAdd = (LinearLayout) findViewById(R.id.layoutPublicIdCardAdd);
        mLayoutDriverRegistrationAdd = (LinearLayout) findViewById(R.id.layoutDriverRegistrationAdd);
        mLayoutResidentRegistrationAdd = (LinearLayout) findViewById(R.id.layoutResidentRegistrationAdd);
        mLayoutPublicIdCardFrame = (LinearLayout) findViewById(R.id.layoutPublicIdCard);
        mLayoutCarPicAdd = (LinearLayout) findViewById(R.id.layoutCarPicAdd);
        mLayoutIdCard = (LinearLayout) findViewById(R.id.layout_id_card);

        // Only the ID card and car picture add rows are wired here; the license, registration and
        // resident registration add rows are looked up but get no listener.
        mLayoutIdentityCardAdd.setOnClickListener(this);
        mLayoutCarPicAdd.setOnClickListener(this);

        mChkName = (CheckBox) findViewById(R.id.chkName);
        mChkBirthReInput = (CheckBox) findViewById(R.id.chkBirthReInput);
        mChkCarNum = (CheckBox) findViewById(R.id.chkCarNum);
        mChkInsuranceInfo = (CheckBox) findViewById(R.id.chkInsuranceInfo);
        mChkDriverLicense = (CheckBox) findViewById(R.id.chkDriverLicense);
        mChkIdCard = (CheckBox) findViewById(R.id.chkPublicIdCard);
        mChkDriverRegist = (CheckBox) findViewById(R.id.chkDriverRegistration);
        mChkResidentRegistration = (CheckBox) findViewById(R.id.chkResidentRegistration);
        mChkCarPic = (CheckBox) findViewById(R.id.chkCarPic);
        mChkDisplayNo = (CheckBox) findViewById(R.id.chkDisplayDriverNo);

        mEtName = (EditText) findViewById(R.id.etName);
        mEtBirth = (EditText) findViewById(R.id.etBirth);
        mEtBirthReInput = (EditText) findViewById(R.id.etBirthReInput);
        mEtCarNum = (EditText) findViewById(R.id.etCarNum);
        mEtInsuranceInfo = (EditText) findViewById(R.id.etInsuranceInfo);
        mEtDisplayNo = (EditText) findViewById(R.id.etDisplayDriverNo);

        mEtName.setOnFocusChangeListener(this);
        mEtBirth.setOnFocusChangeListener(this);
        mEtBirthReInput.setOnFocusChangeListener(this);
        mEtCarNum.setOnFocusChangeListener(this);
        mEtInsuranceInfo.setOnFocusChangeListener(this);
        mEtDisplayNo.setOnFocusChangeListener(this);

        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A name of two or more characters ticks the box, so "Li" ticks it and "L" clears
                // it.
                if (mEtName.getText().toString().length() >= 2 && mChkName != null) {
                    mChkName.setChecked(true);
                } else {
                    mChkName.setChecked(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtBirth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Birth is complete only when it has at least six characters and matches the
                // re-entered value exactly. For example "900101" in both fields ticks the box, and
                // "90010" does not.
                if (mEtBirth.getText().toString().length() >= 6 && mEtBirth.getText().toString().equals(mEtBirthReInput.getText().toString()) && mChkBirthReInput != null) {
                    mChkBirthReInput.setChecked(true);
                } else {
                    mChkBirthReInput.setChecked(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtBirthReInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same rule as the first birth field, so the box stays correct
                // whichever of the two fields is edited last.
                if (mEtBirthReInput.getText().toString().length() >= 6 && mEtBirth.getText().toString().equals(mEtBirthReInput.getText().toString()) && mChkBirthReInput != null) {
                    mChkBirthReInput.setChecked(true);
                } else {
                    mChkBirthReInput.setChecked(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtCarNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The car number needs at least seven characters to count as complete.
                if (mEtCarNum.getText().toString().length() >= 7 && mChkCarNum != null) {
                    mChkCarNum.setChecked(true);
                } else {
                    mChkCarNum.setChecked(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtInsuranceInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty insurance text counts as complete.
                if (mEtInsuranceInfo.getText().toString().length() >= 1 && mChkInsuranceInfo != null) {
                    mChkInsuranceInfo.setChecked(true);
                } else {
                    mChkInsuranceInfo.setChecked(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtDisplayNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Any edit cancels an earlier verification: the check button reappears and the box is
            // cleared, so a changed number must be checked again before the next step.
            @Override
            public void afterTextChanged(Editable s) {
                if (mBtnChkDisNo.getVisibility() != View.VISIBLE) {
                    mBtnChkDisNo.setVisibility(View.VISIBLE);
                }

                if (mChkDisplayNo.isChecked()) {
                    mChkDisplayNo.setChecked(false);
                }
            }
        });

        mLayoutCarNum = (LinearLayout) findViewById(R.id.layoutCarNum);
        mLayoutInsuranceInfo = (LinearLayout) findViewById(R.id.layoutInsuranceInfo);
        mLayoutDriverLicense = (LinearLayout) findViewById(R.id.layoutDriverLicense);
        mLayoutDriverRegistration = (LinearLayout) findViewById(R.id.layoutDriverRegistration);
        mTvPublicReceiveDocuments = (TextView) findViewById(R.id.tvPublicReceiveDocuments);
        mTvCarNumExplain = (TextView) findViewById(R.id.tvCarNumExplain);
        mLayoutCarPic = (LinearLayout) findViewById(R.id.layout_car_pic);
        mLayoutDisplayNo = (LinearLayout) findViewById(R.id.layoutDisplayDriverNo);

        // The name row gets brand-new params, so it keeps only its width and height. The rows
        // below change the height of their existing params, which keeps their other layout
        // attributes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                convertScaledHeight(CONTENT_FORM_HEIGHT));

        findViewById(R.id.layout_name).setLayoutParams(params);

        // Computes the scaled height once and reuses it for every row below.
        int layoutHeight = convertScaledHeight(CONTENT_FORM_HEIGHT);
        View tmpView = findViewById(R.id.layout_birth);
        LinearLayout.LayoutParams tmpLayoutParams = (LinearLayout.LayoutParams) tmpView.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        tmpView.requestLayout();

        tmpView = findViewById(R.id.layout_birth_re_input);
        tmpLayoutParams = (LinearLayout.LayoutParams) tmpView.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        tmpView.requestLayout();

        tmpLayoutParams = (LinearLayout.LayoutParams) mLayoutCarNum.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        mLayoutCarNum.requestLayout();

        tmpLayoutParams = (LinearLayout.LayoutParams) mLayoutCarPic.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        mLayoutCarPic.requestLayout();

        tmpLayoutParams = (LinearLayout.LayoutParams) mLayoutInsuranceInfo.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        mLayoutInsuranceInfo.requestLayout();

        tmpLayoutParams = (LinearLayout.LayoutParams) mLayoutDriverLicense.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        mLayoutDriverLicense.requestLayout();

        tmpView = findViewById(R.id.layout_id_card);
        tmpLayoutParams = (LinearLayout.LayoutParams) tmpView.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        tmpView.requestLayout();

        tmpLayoutParams = (LinearLayout.LayoutParams) mLayoutDriverRegistration.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        mLayoutDriverRegistration.requestLayout();

        tmpLayoutParams = (LinearLayout.LayoutParams) mLayoutDisplayNo.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        mLayoutDisplayNo.requestLayout();

        tmpLayoutParams = (LinearLayout.LayoutParams) mLayoutCarPic.getLayoutParams();
        tmpLayoutParams.height = layoutHeight;
        mLayoutCarPic.requestLayout();

        mBtnChkDisNo = findViewById(R.id.txt_check_dis_no);
        // Checking runs only on demand; typing alone never ticks the display number box.
        mBtnChkDisNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCheckDisplayNo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The intent is read only when no saved state supplied a driver, so returning from a photo
        // upload never resets the uploaded data.
        if (mDriver == null) {
            // Driver Instance를 Intent에서 구한다.
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();

                if (bundle != null) {
                    if (bundle.containsKey("driver")) {
                        String driver = bundle.getString("driver");
                        if (StringUtils.isNotEmpty(driver)) {
                            mDriver = JacksonUtils.toObject(driver, Driver.class);
                        }
                    }
                }
            }
        }

        if (mDriver != null) {
            // PUBLIC drivers skip the car, insurance, license, registration and ID card rows, and
            // instead get the public ID card frame and the display number row. The car picture row
            // appears only for drivers with their own car.
            if (mDriver.getTransType() == Common.TransType.PUBLIC) {
                mLayoutCarNum.setVisibility(View.GONE);
                mLayoutInsuranceInfo.setVisibility(View.GONE);
                mLayoutDriverLicense.setVisibility(View.GONE);
                mLayoutDriverRegistration.setVisibility(View.GONE);
                mLayoutIdCard.setVisibility(View.GONE);
                mTvCarNumExplain.setVisibility(View.GONE);

                if (mDriver.isOwncar()) {
                    mLayoutCarPic.setVisibility(View.VISIBLE);
                } else {
                    mLayoutCarPic.setVisibility(View.GONE);
                }

                mLayoutPublicIdCardFrame.setVisibility(View.VISIBLE);
                mLayoutDisplayNo.setVisibility(View.VISIBLE);
            } else {
                // Every other transport type hides the public-only rows and keeps the layout
                // defaults for the rest.
                mLayoutCarPic.setVisibility(View.GONE);
                mLayoutPublicIdCardFrame.setVisibility(View.GONE);
                mLayoutDisplayNo.setVisibility(View.GONE);
            }
        } else {
            // The screen cannot work without a driver, so it shows a toast and closes.
            ToastUtil.show(PersonalDataActivity.this, R.string.error_driver_info,
                    Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both add rows land here. The car picture row asks for CAR_PICTURE and the other asks for
        // IDENTITY_CARD, and the upload result comes back through onActivityResult. This relies on
        // mDriver being set by onResume.
        Intent intent = new Intent(this, Signup3Activity.class);
        intent.putExtra("driver", mDriver.toJsonString());
        intent.putExtra("documentsType", v == mLayoutCarPicAdd ? Common.DocumentsType.CAR_PICTURE : Common.DocumentsType.IDENTITY_CARD);
        startActivityForResult(intent, Common.ActCode.ACTIVITY_SIGNUP3);
    }

    /**
     * Next Button을 누르면 이 함수가 호출됨
     */
    @Override
    protected void doStartNextActivity() {
        // For non-public drivers the gate requires the name, birth, car number and insurance
        // boxes. The license, ID card and registration boxes are only null-checked here.
        if (mDriver != null && mDriver.getTransType() != Common.TransType.PUBLIC) {
            if (mChkName == null || mChkBirthReInput == null || mChkCarNum == null || mChkInsuranceInfo == null
                    || mChkDriverLicense == null || mChkIdCard == null || mChkDriverRegist == null) {
                return;
            }

            if (mChkName.isChecked() && mChkBirthReInput.isChecked() && mChkCarNum.isChecked()
                    && mChkInsuranceInfo.isChecked()) {
                mDriver.setName(mEtName.getText().toString());
                // The birth text is stored as the driver's pass value.
                mDriver.setPass(mEtBirth.getText().toString());
                mDriver.setCarNum(mEtCarNum.getText().toString());
                mDriver.setInsuranceInfo(mEtInsuranceInfo.getText().toString());

                Intent intent = new Intent(this, AccountActivity.class);
                // Driver 파라미터 추가
                intent.putExtra("driver", mDriver.toJsonString());
                startActivityForResult(intent, Common.ActCode.ACTIVITY_ACCOUNT);
            } else {
                // Only the first unchecked item, in form order, is named in the toast, so the user
                // fixes one item at a time.
                String chkItem = null;
                if (!mChkName.isChecked()) {
                    chkItem = getString(R.string.personalDataName);
                } else if (!mChkBirthReInput.isChecked()) {
                    chkItem = getString(R.string.birth);
                } else if (!mChkCarNum.isChecked()) {
                    chkItem = getString(R.string.carNum);
                } else if (!mChkInsuranceInfo.isChecked()) {
                    chkItem = getString(R.string.insuranceInfo);
                }

                if (chkItem != null) {
                    ToastUtil.show(getApplicationContext(), chkItem + getString(R.string.space)
                            + getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                }
            }
        } else if (mDriver != null && mDriver.getTransType() == Common.TransType.PUBLIC) {
            // The public branch gates on name, birth and display number. For a driver with their
            // own car, the car picture must also be ticked.
            if (mChkName == null || mChkBirthReInput == null || mChkIdCard == null) {
                return;
            }

            if (mChkName.isChecked() && mChkBirthReInput.isChecked() && mChkDisplayNo.isChecked()) {
                // An own-car driver with every other item ticked but no car picture gets the car
                // picture toast and stays on this screen.
                if (mDriver.isOwncar() && !mChkCarPic.isChecked()) {
                    ToastUtil.show(getApplicationContext(),
                            getString(R.string.car_pic) + getString(R.string.space)
                                    + getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                    return;
                }
                mDriver.setName(mEtName.getText().toString());
                mDriver.setPass(mEtBirth.getText().toString());
                mDriver.setDisplayNo(mEtDisplayNo.getText().toString());

                Intent intent = new Intent(this, AccountActivity.class);
                // Driver 파라미터 추가
                intent.putExtra("driver", mDriver.toJsonString());
                startActivityForResult(intent, Common.ActCode.ACTIVITY_ACCOUNT);
            } else {
                String chkItem = null;
                // The message chain checks name, birth, ID card, display number and then car
                // picture, naming the first one that is missing.
                if (!mChkName.isChecked()) {
                    chkItem = getString(R.string.personalDataName);
                } else if (!mChkBirthReInput.isChecked()) {
                    chkItem = getString(R.string.birth);
                } else if (!mChkIdCard.isChecked()) {
                    chkItem = getString(R.string.identityCard);
                } else if (!mChkDisplayNo.isChecked()) {
                    chkItem = getString(R.string.display_driver_no);
                } else if (mDriver.isOwncar() && !mChkCarPic.isChecked()) {
                    chkItem = getString(R.string.car_pic);
                }

                if (chkItem != null) {
                    ToastUtil.show(getApplicationContext(), chkItem + getString(R.string.space)
                            + getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Sends the entered display number to the server and ticks its box only on a success reply. An
     * empty field shows a toast instead and sends nothing.
     */
    private void requestCheckDisplayNo() {
        if (StringUtils.isEmpty(mEtDisplayNo.getText())) {
            ToastUtil.show(this, R.string.input_display_no, Toast.LENGTH_SHORT);
            return;
        }

        // The progress dialog is hidden on every exit: success, failure reply, network error and
        // exception.
        showProgressDialog(0);

        try {
            JSONObject params = new JSONObject();
            params.put("displayNo", mEtDisplayNo.getText().toString());
            CustomJsonObjectRequest checkDisplayNoReq = new CustomJsonObjectRequest(Common.Api.CHECK_DISPLAY_NO, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // optBoolean gives false when "success" is missing, so a reply without that
                    // key counts as a failure.
                    if (response.optBoolean("success")) {
                        mBtnChkDisNo.setVisibility(View.INVISIBLE);
                        mChkDisplayNo.setChecked(true);
                        hideProgressDialog();
                    } else {
                        hideProgressDialog();
                        // Shows the server's reason when one is given, otherwise the default
                        // display number error text.
                        String msg = response.optString("reason", getString(R.string.error_display_no));
                        showOkDialog(R.string.noti, msg, null);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    ToastUtil.show(PersonalDataActivity.this, R.string.error_server_connect, Toast.LENGTH_SHORT);
                }
            });
            // Volley delivers both callbacks on the main thread, so they can touch views directly.
            GlobalData.getInstance().addToRequestQueue(checkDisplayNoReq);
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    @Override
    protected int getHeaderStringResourceId() {
        // No header text for this screen.
        return 0;
    }

    @Override
    protected SetupViewHolder getLeftStepResourceHolder() {
        // Returns null step holders, so no step indicators are supplied.
        return null;
    }

    @Override
    protected SetupViewHolder getRightStepResourceHolder() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == Common.ActCode.ACTIVITY_SIGNUP3) {
                // An upload result is used only when both the URL and the absolute path extras are
                // present and non-empty and the document type is not NONE. Anything else is
                // ignored.
                if (data != null && mDriver != null
                        && data.hasExtra("pic_url") && data.hasExtra("PicAbsolute") && mChkIdCard != null) {
                    int documentsType = data.getIntExtra("documentsType", Common.DocumentsType.NONE);
                    String picUrl = data.getStringExtra("pic_url");
                    String path = data.getStringExtra("PicAbsolute");
                    if (documentsType != Common.DocumentsType.NONE && StringUtils.isNotEmpty(picUrl) && StringUtils.isNotEmpty(path)) {
                        switch (documentsType) {
                            case Common.DocumentsType.DRIVER_LICENSE:
                            // License and ID card uploads both fill the ID card fields, but the ID
                            // card box is ticked only for PUBLIC drivers.
                            case Common.DocumentsType.IDENTITY_CARD:
                                mDriver.setIdcardPic(picUrl);
                                mDriver.setIdcardPicAbsolute(path);

                                mChkIdCard.setChecked((mDriver.getTransType() == Common.TransType.PUBLIC) ? true : false);
                                break;
                            case Common.DocumentsType.DRIVER_REGISTRATION:
                                mDriver.setRegistrationImgUrl(picUrl);
                                mDriver.setDriverRegistPicAbsolute(path);
                                break;
                            case Common.DocumentsType.RESIDENT_REGISTRATION:
                                mDriver.setResidentRegistrationImgUrl(picUrl);
                                mDriver.setResidentRegistrationAbsolute(path);
                                break;
                            // A car picture fills the same registration image fields as
                            // DRIVER_REGISTRATION, and it also ticks the car picture box.
                            case Common.DocumentsType.CAR_PICTURE:
                                mDriver.setRegistrationImgUrl(picUrl);
                                mDriver.setDriverRegistPicAbsolute(path);
                                mChkCarPic.setChecked(true);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (requestCode == Common.ActCode.ACTIVITY_ACCOUNT) {
                // Once the account step succeeds, OK is passed up to the caller and this step
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The scroll target is the top of the field's parent row, captured when focus changes. The
        // parent must be a LinearLayout, or the cast throws.
        final int currentY = ((LinearLayout) v.getParent()).getTop();

        if (hasFocus) {
            // Posting the scroll with a 100 ms delay runs it after the current layout pass instead
            // of inside the focus callback.
            mSvPersonalData.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSvPersonalData.smoothScrollTo(0, currentY);
                }
            }, 100);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mDriver != null) {
            // Saving the driver JSON keeps uploaded picture data if the activity is recreated.
            // With no driver, nothing is saved and onResume falls back to the intent.
            outState.putString("driver", mDriver.toJsonString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The framework calls this only with a non-null bundle, after onCreate and before
        // onResume. The restored driver is therefore the one onResume uses.
        String driver = savedInstanceState.getString("driver");
        if (StringUtils.isNotEmpty(driver)) {
            mDriver = JacksonUtils.toObject(driver, Driver.class);
        }
    }
}
