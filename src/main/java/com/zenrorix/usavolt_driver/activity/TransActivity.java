/*
 * Lets a driver pick a transport type (BIKE, PUBLIC or a truck type) from three check boxes,
 * either as a signup step or, in choose-only mode, just to change that one setting. A Driver model
 * arrives as JSON in the "driver" intent extra or in saved state, and the boxes mirror its
 * transType. mCheckedChangedListener keeps at most one box checked and opens a truck-type dialog
 * when Truck is chosen. On Next, checkTransType writes the choice back, and PUBLIC first asks
 * whether the driver owns a car. The flow then either opens PersonalDataActivity for a result or,
 * in choose-only mode, posts the type to the server and finishes.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.utils.ToastUtil;
import com.zenrorix.usavolt_driver.utils.Utils;
import com.zenrorix.usavolt_driver.widget.ChooseTruckTypeDialog;
import com.zenrorix.usavolt_driver.widget.CustomDialog;
import com.zenrorix.usavolt_driver.widget.TransComboBox;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class TransActivity extends SignupBaseActivity {

    private TransComboBox mTransComboBoxBike, mTransComboBoxCloud, mTransComboBoxDamas, mTransComboBoxRabo, mTransComboBoxTruck;

    private TextView mTvMsg1;
    private TextView mTvMsg2;

    /**
     * Driver being edited. It stays null when there is no "driver" extra or saved JSON, and then
     * both box syncing and Next do nothing.
     */
    private Driver mDriver = null;

    private Intent intent = null;

    private boolean isOnlyChooseMode = false;    // true if 수정 만 하는 경우이면
    /**
     * Truck subtype chosen in ChooseTruckTypeDialog and written into transType when the Truck box
     * is checked. It is 0 until a dialog pick or onRestoreInstanceState sets it.
     */
    private int mTruckType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans);
        mTvMsg1 = (TextView) findViewById(R.id.tvMsg1);
        mTvMsg2 = (TextView) findViewById(R.id.tvMsg2);
        mTransComboBoxBike = (TransComboBox) findViewById(R.id.BoxBike);
        mTransComboBoxCloud = (TransComboBox) findViewById(R.id.BoxCloud);
        mTransComboBoxTruck = (TransComboBox) findViewById(R.id.BoxTruck);

        mTransComboBoxBike.setText(R.string.bike);
        mTransComboBoxCloud.setText(R.string.cloud);
        mTransComboBoxTruck.setText(R.string.truck);

        showSetpNavigationBar(false);
        showNextButton(true);

        // Saved state wins over intent extras, and a restored driver keeps its saved type instead
        // of being reset.
        if (savedInstanceState != null) {
            Bundle savedBundle = savedInstanceState.getBundle("saved_bundle");

            if (savedBundle != null) {
                String driverJsonStr = savedBundle.getString("driver");
                if (StringUtils.isNotEmpty(driverJsonStr)) {
                    mDriver = JacksonUtils.toObject(driverJsonStr, Driver.class);
                }
                isOnlyChooseMode = savedBundle.getBoolean("choose_mode", false);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("driver")) {
                mDriver = JacksonUtils.toObject(extras.getString("driver"), Driver.class);

                if (mDriver != null) {
                    // A fresh start always preselects BIKE, replacing whatever type the passed
                    // driver held.
                    mDriver.setTransType(Common.TransType.BIKE);
                }

                isOnlyChooseMode = extras.getBoolean("choose_mode", false);
            }
        }

        // Choose-only mode shows a plain OK label; signup shows "okay", a space and the step-count
        // string.
        if (isOnlyChooseMode) {
            getNextButton().setText(R.string.ok);
        } else {
            getNextButton().setText(getString(R.string.okay) + getString(R.string.space) + getString(R.string.oneOfThree));
        }

        // No check listener is attached yet, so this only syncs the boxes to the model.
        initCheckedType();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are detached while paused and set again in onResume, after the boxes are
        // re-synced.
        mTransComboBoxBike.setOnCheckStateChangedListener(null);
        mTransComboBoxCloud.setOnCheckStateChangedListener(null);
        mTransComboBoxTruck.setOnCheckStateChangedListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Exactly one of the two messages is visible: tvMsg2 in choose-only mode, tvMsg1
        // otherwise.
        mTvMsg1.setVisibility(isOnlyChooseMode ? View.GONE : View.VISIBLE);
        mTvMsg2.setVisibility(isOnlyChooseMode ? View.VISIBLE : View.GONE);

        // Re-syncing happens while no listener is set, so model-driven setChecked calls cannot
        // open the truck dialog.
        initCheckedType();

        mTransComboBoxBike.setOnCheckStateChangedListener(mCheckedChangedListener);
        mTransComboBoxCloud.setOnCheckStateChangedListener(mCheckedChangedListener);
        mTransComboBoxTruck.setOnCheckStateChangedListener(mCheckedChangedListener);
    }

    /**
     * The Truck box is checked for every type Utils.isTruckTransType accepts, not for a single
     * constant.
     */
    private void initCheckedType() {
        if (mDriver != null) {
            mTransComboBoxBike.setChecked(mDriver.getTransType() == Common.TransType.BIKE);
            mTransComboBoxCloud.setChecked(mDriver.getTransType() == Common.TransType.PUBLIC);
            mTransComboBoxTruck.setChecked(Utils.isTruckTransType(mDriver.getTransType()));
        }
    }

    /**
     * Takes the first checked box in the order bike, public, truck. If no box is checked, mDriver
     * keeps its previous transType. Callers must ensure mDriver is non-null.
     */
    private void checkTransType() {
        if (mTransComboBoxBike.getIsChecked()) {
            mDriver.setTransType(Common.TransType.BIKE);
        } else if (mTransComboBoxCloud.getIsChecked()) {
            mDriver.setTransType(Common.TransType.PUBLIC);
        } else if (mTransComboBoxTruck.getIsChecked()) {
            mDriver.setTransType(mTruckType);
        }
    }

    @Override
    protected void doStartNextActivity() {
        // Without a driver model, pressing Next has no effect.
        if (mDriver != null) {
            checkTransType();

            // Only PUBLIC goes through the own-car question; every other type proceeds directly.
            if (mDriver.getTransType() == Common.TransType.PUBLIC) {
                confirmHasCar();
            } else {
                startNextActivity();
            }
        }
    }

    /**
     * The button labels are swapped against their roles: OK is labelled "no" and sets owncar
     * false, while Cancel is labelled "yes" and sets owncar true. Either answer continues to
     * startNextActivity.
     */
    private void confirmHasCar() {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setOkButtonText(R.string.no);
        customDialog.setCancelButtonText(R.string.yes);
        customDialog.showOkCancelDialog(R.string.confirm_has_car, R.string.confirm_has_car_desc,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDriver.setOwncar(false);
                        startNextActivity();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDriver.setOwncar(true);
                        startNextActivity();
                    }
                });
    }

    private void startNextActivity() {
        final Intent intent = new Intent(TransActivity.this, PersonalDataActivity.class);

        if (intent != null && mDriver != null) {

            // In choose-only mode nothing is started; the type goes to the server and the activity
            // finishes on success.
            if (isOnlyChooseMode) {
                modifyTransType(mDriver);
            } else {
                intent.putExtra("driver", mDriver.toJsonString());
                // The outcome comes back through onActivityResult with the ACTIVITY_PERSONAL_DATA
                // request code.
                startActivityForResult(intent, Common.ActCode.ACTIVITY_PERSONAL_DATA);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Everything is nested under "saved_bundle"; onCreate and onRestoreInstanceState read the
        // same keys back.
        Bundle savedBundle = new Bundle();

        if (mDriver != null) {
            savedBundle.putString("driver", mDriver.toJsonString());
        }

        savedBundle.putBoolean("choose_mode", isOnlyChooseMode);
        // truck_type is read back only in onRestoreInstanceState, not in onCreate.
        savedBundle.putInt("truck_type", mTruckType);
        outState.putBundle("saved_bundle", savedBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate and before onResume. It re-parses the same driver JSON,
        // restores mTruckType, and then onResume syncs the boxes to the restored model.
        Bundle savedBundle = savedInstanceState.getBundle("saved_bundle");

        if (savedBundle != null) {
            String driverJsonStr = savedBundle.getString("driver");
            if (StringUtils.isNotEmpty(driverJsonStr)) {
                mDriver = JacksonUtils.toObject(driverJsonStr, Driver.class);

            }
            isOnlyChooseMode = savedBundle.getBoolean("choose_mode", false);
            // Missing key yields 0.
            mTruckType = savedBundle.getInt("truck_type");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When personal data succeeds, RESULT_OK is passed up and this step closes too, so the
        // signup chain unwinds. Any other result leaves the user on this screen.
        if (requestCode == Common.ActCode.ACTIVITY_PERSONAL_DATA && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Sends driverNo and transType to MODIFY_DRIVER. The owncar answer from confirmHasCar is not
     * part of the request. The progress dialog stays up until one of the response paths hides it.
     */
    private void modifyTransType(final Driver driver) {
        try {
            showProgressDialog(0);
            String modifyDriverUrl = Common.Api.MODIFY_DRIVER;

            JSONObject object = new JSONObject();
            object.put("driverNo", driver.getDriverNo());
            object.put("transType", driver.getTransType());

            CustomJsonObjectRequest req = new CustomJsonObjectRequest(modifyDriverUrl, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optBoolean yields false when "success" is absent, which is treated
                            // like a failure.
                            boolean success = response.optBoolean("success");

                            if (success) {
                                String driverStr = response.optString("driver");
                                // If success is true but "driver" is empty or cannot be parsed,
                                // control falls through to hideProgressDialog. The screen then
                                // stays open with no message.
                                if (StringUtils.isNotEmpty(driverStr) && mDriver != null) {
                                    Driver driver = JacksonUtils.toObject(driverStr, Driver.class);

                                    if (driver != null) {
                                        hideProgressDialog();

                                        // Only the server's transType is copied into mDriver.
                                        // mDriver then becomes the shared current driver in
                                        // CurrentInfos.
                                        mDriver.setTransType(driver.getTransType());
                                        CurrentInfos.getInstance().setDriver(mDriver);

                                        // Sets the CurrentInfos flag for the matching type. A type
                                        // with no case here leaves every flag unchanged.
                                        switch (mDriver.getTransType()) {
                                            case Common.TransType.BIKE:
                                                CurrentInfos.getInstance().setBikeChecked(true);
                                                break;

                                            case Common.TransType.LABO:
                                                CurrentInfos.getInstance().setLaboChecked(true);
                                                break;

                                            case Common.TransType.DAMAS:
                                                CurrentInfos.getInstance().setDamasChecked(true);
                                                break;

                                            case Common.TransType.PUBLIC:
                                                CurrentInfos.getInstance().setPublicChecked(true);
                                                break;
                                        }

                                        finish();

                                        // Returning here skips the hideProgressDialog call below,
                                        // which already ran above.
                                        return;
                                    }
                                }
                            } else {
                                // Uses the server's "reason" if present, otherwise the generic
                                // connection-error string.
                                String reason = response.optString("reason", getString(R.string.error_server_connect));
                                ToastUtil.show(TransActivity.this, reason, Toast.LENGTH_LONG);
                            }
                            hideProgressDialog();
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure closes the dialog and shows the connection-error
                    // toast.
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    hideProgressDialog();
                    ToastUtil.show(TransActivity.this, R.string.error_server_connect, Toast.LENGTH_LONG);
                }
            });

            // Adding request to request queue
            GlobalData.getInstance().addToRequestQueue(req);
        } catch (Exception e) {
            // A failure while building or queuing the request only closes the dialog; no message
            // is shown.
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    /**
     * Makes the three boxes act like radio buttons. When any box becomes checked, each box is set
     * to checked only if it is the box that fired.
     */
    TransComboBox.OnCheckStateChangedListener mCheckedChangedListener = new TransComboBox.OnCheckStateChangedListener() {

        @Override
        public void onChecked(TransComboBox v, boolean isChecked) {
            // Unchecks are ignored, so all boxes can end up unchecked; checkTransType then keeps
            // the old type.
            if (isChecked) {
                mTransComboBoxBike.setChecked(v.getId() == mTransComboBoxBike.getId());
                mTransComboBoxCloud.setChecked(v.getId() == mTransComboBoxCloud.getId());
                mTransComboBoxTruck.setChecked(v.getId() == mTransComboBoxTruck.getId());

                if (mTransComboBoxTruck.getIsChecked()) {
                    // The dialog opens preselected on the current mTruckType. Only onSelected
                    // changes that value, so closing without a pick keeps the old one.
                    new ChooseTruckTypeDialog(TransActivity.this).showTruckTypeDialog(mTruckType, new ChooseTruckTypeDialog.OnTypeSelectedListener() {

                        @Override
                        public void onSelected(int type) {
                            mTruckType = type;
                        }
                    });
                }
            }
        }
    };

    @Override
    protected SetupViewHolder getLeftStepResourceHolder() {
        // Returns no step holder; the step navigation bar is hidden in onCreate.
        return null;
    }

    @Override
    protected SetupViewHolder getRightStepResourceHolder() {
        return null;
    }

    @Override
    protected int getHeaderStringResourceId() {
        return R.string.titleTransActivity;
    }

}
