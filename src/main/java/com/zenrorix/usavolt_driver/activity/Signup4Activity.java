/*
 * Final signup screen that shows a waiting-for-assignment message with the driver's name and a
 * tappable service center number. The driver comes from the intent's "driver" JSON, or else from
 * the shared CurrentInfos instance. Pressing back returns RESULT_OK, which a caller handling
 * ACTIVITY_SIGNUP4, as Signup3Activity does, uses to finish as well.
 */
package com.zenrorix.usavolt_driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.util.PhoneUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;

public class Signup4Activity extends BaseActivity {
    private static final String LOG_TAG = "Signup4Activity";

    private Driver mDriver;

    private TextView mTxtServiceCall;
    private TextView mTvMsgSignup1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup4);

        // Clears the shared assignment flag each time this screen is created.
        CurrentInfos.getInstance().setAssignedDriver(false);
        mTxtServiceCall = (TextView) findViewById(R.id.txt_service_center_call);
        mTxtServiceCall.setText(String.format(getString(R.string.service_center_number), CurrentInfos.getInstance().getCenterCallNumber()));
        mTxtServiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a progress dialog with the default timeout while the call to the center
                // number is placed.
                showProgressDialogWithTimer(getString(R.string.call_sending), DEFAULT_PROGRESS_TIME_OUT);
                PhoneUtils.sendCall(Signup4Activity.this, CurrentInfos.getInstance().getCenterCallNumber(), true);
            }
        });

        mTvMsgSignup1 = (TextView) findViewById(R.id.tvMsgSignup1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so an intent driver always takes precedence over the one held
        // in CurrentInfos.
        Bundle extra = getIntent().getExtras();
        if (extra != null && extra.containsKey("driver")) {
            String serialize = extra.getString("driver");
            mDriver = JacksonUtils.toObject(serialize, Driver.class);
        } else {
            mDriver = CurrentInfos.getInstance().getDriver();
        }


        if (mDriver != null && mDriver.getName() != null && mTvMsgSignup1 != null) {
            // Both branches format the same message, so accepted and unaccepted drivers see
            // identical text.
            if(mDriver.isAccept()){
                String msg = String.format(getString(R.string.msgSignupWaitAssign), mDriver.getName());
                mTvMsgSignup1.setText(Html.fromHtml(msg));
                mTvMsgSignup1.setGravity(Gravity.CENTER);
            }else{
                String msg = String.format(getString(R.string.msgSignupWaitAssign), mDriver.getName());
                mTvMsgSignup1.setText(Html.fromHtml(msg));
                mTvMsgSignup1.setGravity(Gravity.CENTER);
            }

        }
    }

    private void moveActivity() {
        Intent intent = new Intent(Signup4Activity.this, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes the activities above an existing LoginActivity and
        // reuses that instance rather than creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("signupSuccess", true);
        intent.putExtra("driver", mDriver.toJsonString());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
