/*
 * Runs the driver login screen. It trims and checks the phone number and password, then passes
 * them as JSON to SignupActivity in login mode, and it opens AgreementActivity for sign-up, either
 * from a button or straight away when the intent carries "move_signup". When the agreement,
 * Signup4Activity or SignupActivity request comes back with RESULT_OK, this screen reports
 * RESULT_OK and finishes. Choosing a country changes the resource locale and restarts the screen
 * with its current intent. Layout heights are scaled at start-up, and the scroll view moves down
 * when the on-screen keyboard shrinks it.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {
    private ScrollView mScrollView;
    private static final String LOG_TAG = LoginActivity.class.getSimpleName();

    private EditText etLoginPhone;    //전화번호 입력창
    private EditText etLoginPass;     //비밀번호 입력창
    private Button mBtnLogin;
    private Button mBtnSignup;
    private GlobalData globalData;
    /**
     * Built lazily from a copy of the current configuration on the first country pick and reused
     * on later picks.
     */
    private Configuration config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.e(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        globalData = GlobalData.getInstance();
        // 시작인텐트에 회원가입으로 이동 요청을 받으면 이용약관 화면으로 이동
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("move_signup")) {
                final Intent intent = new Intent(this, AgreementActivity.class);
                startActivityForResult(intent, Common.ActCode.ACTIVITY_AGREEMENT);
            }
        }

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root-view height minus the scroll-view height; a gap above 400 px is taken
                // as the keyboard being open. For example, 1920 − 1400 = 520, so the view scrolls.
                int heightDiff = mScrollView.getRootView().getHeight() - mScrollView.getHeight();
                if (heightDiff > 400) { // if more than 400 pixels, its probably a keyboard...
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The scroll target is the login button's scroll offset plus its
                            // height, applied 50 ms after the layout pass.
                            mScrollView.scrollTo(0, mBtnLogin.getScrollY() + mBtnLogin.getHeight());
                        }
                    }, 50);
                }
            }
        });

        // 레이아웃 높이를 화면 비율에 맞춰 다시 설정
        View layoutBtn = findViewById(R.id.login_btn_layout);
        ViewGroup.LayoutParams paramBtn = layoutBtn.getLayoutParams();
        // Layout heights are reset from fixed values through the base class's convertScaledHeight.
        paramBtn.height = convertScaledHeight(661.000f);
        layoutBtn.setLayoutParams(paramBtn);

        View layoutBody = findViewById(R.id.login_body_layout);
        ViewGroup.LayoutParams paramBody = layoutBody.getLayoutParams();
        paramBody.height = convertScaledHeight(530.000f);

        etLoginPhone = (EditText) findViewById(R.id.etLoginPhone);

        etLoginPass = (EditText) findViewById(R.id.etLoginPass);

        mBtnLogin = (Button) findViewById(R.id.btnLoginLogin);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty phone, phone under 10 characters, empty
                // password, password under 6 characters. Both values are trimmed first, so "
                // 010123456 " (9 characters) is rejected.
                Driver driver = new Driver();
                final String phone =
                        etLoginPhone.getText().toString().trim();
                final String pass =
                        etLoginPass.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtil.show(LoginActivity.this, R.string.alert_enter_phone, Toast.LENGTH_SHORT);
                    return;
                } else if (phone.length() < 10) {
                    ToastUtil.show(LoginActivity.this, R.string.msgInputPhoneNumber2, Toast.LENGTH_SHORT);
                    return;
                }
                if (org.apache.commons.lang3.StringUtils.isEmpty(pass)) {
                    ToastUtil.show(LoginActivity.this, R.string.alert_enter_pass, Toast.LENGTH_SHORT);
                    return;
                }
                // A short password shows the same message as an empty one.
                if (pass.length() < 6) {
                    ToastUtil.show(LoginActivity.this, R.string.alert_enter_pass, Toast.LENGTH_SHORT);
                    return;
                }
                driver.setPhone(phone);
                driver.setPass(pass);
                // Nothing is sent to a server here; the Driver goes to SignupActivity as JSON with
                // login_mode set, and its OK result is handled in onActivityResult.
                final Intent i = new Intent(LoginActivity.this, SignupActivity.class);
                i.putExtra("driver", driver.toJsonString());
                i.putExtra("login_mode", true);

                startActivityForResult(i, Common.ActCode.ACTIVITY_SIGNUP1);
            }
        });

        mBtnSignup = (Button) findViewById(R.id.btnLoginSingup);
        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                startActivityForResult(intent, Common.ActCode.ACTIVITY_AGREEMENT);
            }
        });

    }

    public void onClickBtnSelectCountry(View view) {
        // Item 0 switches the locale to US English and item 1 to Japanese, matching the order of
        // this array.
        String country[] = {getString(R.string.usa), getString(R.string.country_japan)};
        if(config == null) config = new Configuration(getResources().getConfiguration());
        new AlertDialog.Builder(this)
                .setTitle(R.string.selectCountryMsg)
                .setItems(country, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                if(config != null && globalData != null) {
                                    config.locale = Locale.US;
                                    // Updates the app resources in place and records the chosen
                                    // country in CurrentInfos before the screen restarts.
                                    getResources().updateConfiguration(config,
                                            getResources().getDisplayMetrics());
                                    CurrentInfos.getInstance().setSelectCountry(R.string.usa);
                                }
                                refresh();
                                break;

                            case 1:
                                if(config != null && globalData != null) {
                                    config.locale = Locale.JAPANESE;
                                    getResources().updateConfiguration(config,
                                            getResources().getDisplayMetrics());
                                    CurrentInfos.getInstance().setSelectCountry(R.string.country_japan);
                                }
                                refresh();
                                break;
                        }
                    }
                }).show();
    }

    private void refresh() {
        // Restarts with the current intent so the views inflate in the new locale; if that intent
        // carries "move_signup", the agreement screen opens again.
        Intent refresh = getIntent();
        finish();
        startActivity(refresh);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 새로운 인텐트의 번들을 가져와서 값을 체크하고 필요한 작업을 수행한다.
        setIntent(intent);
        if (intent != null) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().getBoolean("move_signup")) {
                    final Intent i = new Intent(this, AgreementActivity.class);
                    startActivityForResult(i, Common.ActCode.ACTIVITY_AGREEMENT);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        LogUtils.d(LOG_TAG, "onResume");
        super.onResume();
    }

    /**
     * 각 액티비티로 이동
     *
     * @param driver
     */
    private void moveActivity(Driver driver) {
        if (driver == null) {
            return;
        }
        if (driver.isAccept()) {
            ComponentName service = startService(new Intent(this, QuickDriverService.class));
            LogUtils.e(LOG_TAG, "Start Service : " + service);

            final Intent mainIntent = new Intent(this, MainMenuActivity.class);
            startActivity(mainIntent);
            finish();

        } else {
            final Intent i = new Intent(this, Signup4Activity.class);
            startActivityForResult(i, Common.ActCode.ACTIVITY_SIGNUP4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than RESULT_OK is ignored and the login screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // A successful agreement or Signup4Activity flow ends the login screen with RESULT_OK.
            case Common.ActCode.ACTIVITY_AGREEMENT:
            case Common.ActCode.ACTIVITY_SIGNUP4:
                setResult(RESULT_OK);
                finish();
                break;
            case Common.ActCode.ACTIVITY_SIGNUP1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

}
