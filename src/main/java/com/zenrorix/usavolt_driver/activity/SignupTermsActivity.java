/*
 * Shows the signup terms layout as a plain Activity, without the shared signup header, step bar
 * and next footer.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zenrorix.usavolt_driver.R;

public class SignupTermsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_terms);
    }
}
