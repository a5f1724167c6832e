/*
 * Shows the driver agreement page in a WebView and waits for the driver to tick the agreement box,
 * which appears once the page has loaded. A "changed_terms" flag picks the outcome. It is read
 * from the launch extras or restored from saved state. With changed terms, the new term version is
 * recorded and the screen closes. Otherwise an OK dialog leads to SignupActivity, whose result is
 * passed on to this screen's caller. The bottom next button is hidden, so ticking the box is the
 * way forward.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.widget.AgreementComboBox;
import com.zenrorix.usavolt_driver.widget.CustomDialog;

public class AgreementActivity extends SignupBaseActivity {
    @SuppressWarnings("unused")
    private final String LOG_TAG = "AgreementActivity";
    /**
     * Agreement checkbox; made visible by onPageFinished and watched by mCheckedChangedListener.
     */
    private AgreementComboBox mAgreementComboBox2;
    private WebView mWebView;
    /**
     * True when the screen was opened for updated terms rather than for a signup; decides what
     * ticking the box does.
     */
    private boolean mIsChangedTerm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        mAgreementComboBox2 = (AgreementComboBox) findViewById(R.id.agreement_combo_box_2);
        mAgreementComboBox2.setOnCheckStateChangedListener(mCheckedChangedListener);

        showNextButton(false);

        // A fresh launch reads the caller's extras, while a recreated activity reads the bundle
        // written by onSaveInstanceState, so the flag survives recreation. If neither is present
        // the flag stays false.
        Bundle savedBundle = savedInstanceState == null ? (getIntent() == null ? null : getIntent().getExtras()) : savedInstanceState.getBundle("saved_bundle");

        if (savedBundle != null) {
            mIsChangedTerm = savedBundle.getBoolean("changed_terms");
        }

        mWebView = (WebView)findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setSupportZoom(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Every link tap reloads the agreement URL and returns true, so the WebView never moves to
        // another page. Each finished load, reloads included, dismisses the progress dialog and
        // shows the checkbox.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keep the view on the agreement page instead of following links
                mWebView.loadUrl(Common.DRIVER_AGREEMENT_URL);
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
                mAgreementComboBox2.setVisibility(View.VISIBLE);
            };
        });
        mWebView.loadUrl(Common.DRIVER_AGREEMENT_URL);

        // The progress dialog opened here is dismissed in onPageFinished.
        showProgressDialog(0);

        setSideMargin(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flag is nested under "saved_bundle", the key onCreate reads back when the activity
        // is recreated.
        Bundle bundle = new Bundle();
        bundle.putBoolean("changed_terms", mIsChangedTerm);
        outState.putBundle("saved_bundle", bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is the one doStartNextActivity uses. Either way, the signup result is
        // passed on to this screen's caller and this step closes.
        if (requestCode == Common.ActCode.ACTIVITY_AGREEMENT) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }
    
    @Override
    protected int getHeaderStringResourceId() {
        return R.string.titleSignupTermsActivity;
    }
    @Override
    protected SetupViewHolder getLeftStepResourceHolder() {
        return new SetupViewHolder(R.drawable.one_on, R.string.input_information);
    }

    @Override
    protected SetupViewHolder getRightStepResourceHolder() {
        return new SetupViewHolder(R.drawable.two, R.string.step_two);
    }

    @Override
    protected void doStartNextActivity() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivityForResult(intent, Common.ActCode.ACTIVITY_AGREEMENT);
    }

    AgreementComboBox.OnCheckStateChangedListener mCheckedChangedListener = new AgreementComboBox.OnCheckStateChangedListener() {

        // The state is read from the box itself, not from the isChecked argument, and unticking
        // does nothing. For changed terms, the pending new term version becomes the current one
        // and the screen finishes without setResult, so the caller receives RESULT_CANCELED.
        // Otherwise the dialog's OK button starts the signup step.
        @Override
        public void onChecked(AgreementComboBox view, boolean isChecked) {
            if (mAgreementComboBox2.getIsChecked()) {
                if (mIsChangedTerm) {
                    String version = CurrentInfos.getInstance().getNewTermVersion();
                    CurrentInfos.getInstance().setTermVersion(version);

                    finish();
                } else {
                    new CustomDialog(AgreementActivity.this).showOkDialog(R.string.noti, R.string.alert_agree_safe_goods, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doStartNextActivity();
                        }
                    });
                }
            }
        }
    };
}
