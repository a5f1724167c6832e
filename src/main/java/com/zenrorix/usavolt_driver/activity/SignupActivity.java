/*
 * Runs the phone-number and SMS-code step for new sign-up and, in login mode, for logging an
 * existing driver back in. onCreate reads the mode and the driver from saved state or the intent,
 * wires the fields and buttons, and onBindData builds the SMS retriever and credentials clients.
 * The request and retry buttons call startVerify, which starts SMS listening and posts the code
 * request; the receiver, registered only between onStart and onStop, fills the code field when a
 * message arrives. doStartNextActivity verifies the code; a match either logs the driver in and
 * routes by driver state, or opens TransActivity for sign-up, whose OK result finishes this screen
 * too.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.SmsAuthNumberRequest;
import com.zenrorix.qq_common.model.VerifySmsAuthNumberRequest;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.qq_common.util.PhoneUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.MapServiceApiKeyManager;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;
import com.zenrorix.usavolt_driver.widget.CustomDialog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 이용자 전화번호, 인증번호 입력단계
 */
public class SignupActivity extends SignupBaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request codes for child screens; only REQUEST_CODE_TRANS and REQUEST_CODE_GET_PHONE are
     * acted on in onActivityResult, the others are passed to startActivityForResult only.
     */
    private static final int REQUEST_CODE_SING_UP2 = 202;
    private static final int REQUEST_CODE_SIGNUP4 = 210;
    private static final int REQUEST_CODE_TRANS = 213;

    private final String LOG_TAG = SignupActivity.class.getSimpleName();

    private EditText mEtSignupPhone;
    private Button mBtnSignupRequestAuthNum;
    private EditText mEtSignupAuthNumber;
    private Button mBtnRetryAuthNumber;
    private View mScrollContainer;
    private ScrollView mScrollView;

    /**
     * Read from the "login_mode" extra. When true, the phone field is locked, the next button
     * reads as login, the code request is sent with findPass set, and a verified code leads to
     * loginDriver instead of TransActivity.
     */
    private boolean mIsLoginMode = false;
    private SmsRetrieverClient smsRetrieverClient;                   // 문자 받기 클라이언트 (구글 메시지 API)
    private String mLanguageCode;
    /**
     * Restored from the "driver" JSON string in the bundle; in login mode its phone fills the
     * phone field and is later sent with the country code prepended.
     */
    private Driver mDriver = null;                                  //로그인할 기사. 비번찾기과정에서는 값이 있어야 함.

    /**
     * Focus helpers for the two fields, built at the end of onCreate; the Enter key listeners and
     * the code-request dialog reach them only after the user acts, by which time they exist.
     */
    private FocusControl phoneFocus;
    private FocusControl authNumberFocus;

    private GoogleApiClient mCredentialsApiClient;                  // 화면에서 전화번호 입력과정 지원시 필요한 클라이언트
    private SmsBrReceiver smsReceiver;                              // 인증번호 받기 리시버

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // The bundle written by onSaveInstanceState under "savedBundle" takes precedence over
        // intent extras; with neither, the defaults stay (sign-up mode, no driver).
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("savedBundle");
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        }

        if (bundle != null) {
            mIsLoginMode = bundle.getBoolean("login_mode", false);
            String driverJson = bundle.getString("driver");
            if (StringUtils.isNotEmpty(driverJson)) {
                mDriver = JacksonUtils.toObject(driverJson, Driver.class);
            }
        }

        View view = findViewById(R.id.layout_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Gives the container a fixed height computed by convertScaledHeight, then requestLayout
        // so the new height is applied.
        layoutParams.height = convertScaledHeight(782.0F);
        view.requestLayout();

        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass: when the root view is more than 200 pixels taller
                // than the scroll view and the code field has focus, scrolls to the bottom of the
                // content after 50 ms so the code field is brought into view.
                if (mScrollView.getRootView().getHeight() - mScrollView.getHeight() > 200) {
                    if (mEtSignupAuthNumber.hasFocus()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.scrollTo(0, mScrollContainer.getHeight());
                            }
                        }, 50);
                    }
                }
            }
        });

        mScrollContainer = findViewById(R.id.layout_scroll_child);
        mEtSignupPhone = (EditText) findViewById(R.id.etSignupPhone);
        // Digits only, with the length filter from CommonUtils; the request button separately
        // rejects numbers shorter than 10 characters.
        mEtSignupPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtSignupPhone.setFilters(CommonUtils.getNumbericFilter(12));
        mEtSignupPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter is consumed and only hides the keyboard; returning true stops the key from
                // reaching the field, so no newline or focus jump happens.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    phoneFocus.hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // In login mode the number comes from the passed driver and cannot be edited: the field is
        // not focusable and the touch listener swallows every touch by returning true.
        if (mIsLoginMode) {
            if (mDriver != null) {
                mEtSignupPhone.setText(mDriver.getPhone());
            }
            mEtSignupPhone.setFocusable(false);
            mEtSignupPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        } else {
            // In sign-up mode the device's own number is prefilled when it can be read; an empty
            // result leaves the field blank for manual entry.
            String phone = PhoneUtils.getMyPhoneNumber(this);               //단말기의 전화번호 얻기
            LogUtils.i(LOG_TAG, "phone number : " + phone);
            if (StringUtils.isNotEmpty(phone)) {
                mEtSignupPhone.setText(phone);
            }
        }

        mEtSignupAuthNumber = (EditText) findViewById(R.id.etSignupAuthNumber);
        mEtSignupAuthNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    authNumberFocus.hideKeyboard();             // 키보드 감추기
                    return true;
                }
                return false;
            }
        });

        mEtSignupAuthNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the next button in step with the code field: typing "1" enables it,
                // clearing the field disables it. setText from the SMS receiver also passes
                // through here.
                if (mEtSignupAuthNumber.getText().length() > 0) {
                    getNextButton().setEnabled(true);
                } else {
                    getNextButton().setEnabled(false);
                }
            }
        });

        // The code field stays disabled until the server confirms the SMS was sent and the user
        // closes the confirmation dialog.
        mEtSignupAuthNumber.setEnabled(false);

        mBtnSignupRequestAuthNum = (Button) findViewById(R.id.btnSignupRequestAuthNum);
        mBtnSignupRequestAuthNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input and input shorter than 10 characters get different toasts; e.g. 9
                // digits is rejected, 10 passes.
                if (StringUtils.isEmpty(mEtSignupPhone.getText().toString())) {
                    ToastUtil.show(SignupActivity.this, R.string.msgInputPhoneNumber, Toast.LENGTH_SHORT);
                    return;
                }
                if (mEtSignupPhone.getText().toString().length() < 10) {
                    ToastUtil.show(SignupActivity.this, R.string.msgInputPhoneNumber2, Toast.LENGTH_SHORT);
                    return;
                }

                // Disabled before the request so repeated taps cannot send duplicates;
                // requestSmsAuthNember re-enables it only on its failure paths.
                mBtnSignupRequestAuthNum.setEnabled(false);
                startVerify();                                      // SMS 수신기능 시작하고 인증요청하기
            }
        });

        mBtnRetryAuthNumber = (Button) findViewById(R.id.btnRetryAuthNum);
        mBtnRetryAuthNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry disables itself and the next button until a new code is sent and the code
                // field is filled again.
                mBtnRetryAuthNumber.setEnabled(false);
                getNextButton().setEnabled(false);
                startVerify();
            }
        });
        // Retry stays off until the first code request succeeds and its dialog is dismissed.
        mBtnRetryAuthNumber.setEnabled(false);

        if (mIsLoginMode) {
            getNextButton().setText(R.string.login);
            setTitleText(R.string.login);
        } else {
            getNextButton().setText(R.string.inputConfirmNumber);
        }
        // Starts disabled; only the code field's text watcher turns it on.
        getNextButton().setEnabled(false);

        phoneFocus = new FocusControl(mEtSignupPhone);
        authNumberFocus = new FocusControl(mEtSignupAuthNumber);

        onBindData();
    }

    private void onBindData() {
        // The SMS client is created once and reused for every startVerify. The credentials client
        // uses enableAutoManage, so Google Play services connects and disconnects it with this
        // activity's lifecycle; it serves only the phone-number hint picker.
        if (smsRetrieverClient == null) {
            smsRetrieverClient = SmsRetriever.getClient(this);          // 인증번호 받기처리용 클라이언트
        }

        //화면에서 전화번호 입력과정 지원시 필요한 클라이언트
        mCredentialsApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)         //옵션은 지정하지 않음
                .enableAutoManage(this, this)         //구글플레이서비스 버전이 바뀌거나 접속 플러그가 연결/분리되거나, 접속에 실패하는 경우 팝창을 출력한다.
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mode and driver are nested under "savedBundle", the key onCreate reads back; the driver
        // is stored as its JSON string.
        Bundle outBundle = new Bundle();

        if (mDriver != null) {
            outBundle.putString("driver", mDriver.toJsonString());
        }

        outBundle.putBoolean("login_mode", mIsLoginMode);

        outState.putBundle("savedBundle", outBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onStop: the receiver is registered only while the activity is started, so a
        // code that arrives while it is stopped is not caught here.
        registerSmsReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterSmsReceiver();
    }

    private void registerSmsReceiver() {
        // A new receiver is made on each registration because unregisterSmsReceiver clears the
        // field.
        if (smsReceiver == null) {
            smsReceiver = new SmsBrReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();

        // Only the SMS retriever broadcast is accepted by this filter.
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);  // 이 리시버의 동작은 항상 SmsRetriever.SMS_RETRIEVED_ACTION의 동작이여야 함.

        registerReceiver(smsReceiver, intentFilter);
    }

    /**
     * SMS 수신기능 구현을 위한 브로드캐스트 리시버 (구글 메시지 API기능)
     */
    class SmsBrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(LOG_TAG, "onReceive()");

            // Only the retriever action is handled. SUCCESS extracts the code from the message
            // text and sets it only if extraction returns something non-empty; TIMEOUT only logs.
            // Any other status code is ignored.
            if (intent == null) return;

            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();

                Status status = (Status) bundle.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // SMS가 옴
                        String sms = (String) bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                        LogUtils.d(LOG_TAG, "Retrieved sms");

                        if (sms != null) {
                            String authNumber = CommonUtils.abstrackAuthNumber(SignupActivity.this, sms);

                            if (!StringUtils.isEmpty(authNumber)) {
                                LogUtils.d(LOG_TAG, "abstrackAuthNumber(), authNumber extracted");
                                // Setting the text fires the text watcher, which enables the next
                                // button; the code is not verified until the user presses next.
                                mEtSignupAuthNumber.setText(authNumber);
                            }
                        }
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        doTimeout();
                        break;
                }
            }
        }

        /**
         * Only logs; the code field and buttons keep their state, so the user can still type the
         * code or press retry.
         */
        private void doTimeout() {
            LogUtils.d(LOG_TAG, "Waiting for sms timed out.");
        }
    }

    /**
     * An IllegalArgumentException, thrown when the receiver is not currently registered, is caught
     * and printed. The field is cleared in both cases so the next onStart registers a fresh
     * receiver.
     */
    public void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            smsReceiver = null;
        }
    }

    private void requestHint() {
        // Asks Google Play services for a phone-number picker with a cancel button; the chosen
        // number returns in onActivityResult under REQUEST_CODE_GET_PHONE.
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsApiClient, hintRequest);
        try {
            // A failure to launch the picker is only logged; the phone field stays as it was.
            startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE_GET_PHONE, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(LOG_TAG, "Could not start hint picker Intent", e);
        }
    }

    private String getLanguageCode() {
        // Cached after the first lookup; an empty locale string is looked up again on the next
        // call.
        if (StringUtils.isEmpty(mLanguageCode)) {
            mLanguageCode = CommonUtils.getLocale(this);
        }
        return mLanguageCode;
    }

    /**
     * Request code for the phone-number hint picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_GET_PHONE = 125;

    /**
     * SMS 수신대기를 시작하고 인증번호를 요청한다.
     */
    private void startVerify() {
        // The retriever is started before the request is sent so it is already listening when the
        // SMS arrives. Success or failure to start it is only logged, and the code request is sent
        // either way.
        Task<Void> task = smsRetrieverClient.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtils.d(LOG_TAG, "SmsRetrievalResult status: Success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LogUtils.e(LOG_TAG, "SmsRetrievalResult start failed: " + e.getMessage());
            }
        });

        requestSmsAuthNember();
    }

    /**
     * 인증번호 요청
     */
    private void requestSmsAuthNember() {
        // Clears any earlier code and locks the field so an old code cannot be verified while a
        // new one is pending.
        mEtSignupAuthNumber.setEnabled(false);
        mEtSignupAuthNumber.setText("");

        try {
            String url = Common.Api.GET_SMS_AUTH_NUMBER;

            // The progress dialog opened here is hidden on every response and error path below.
            showProgressDialog(null);

            SmsAuthNumberRequest request = new SmsAuthNumberRequest();
            request.setPhone(mEtSignupPhone.getText().toString());
            request.setLocale(getLanguageCode());
            request.setFindPass(mIsLoginMode);

            // The body is the request object's JSON plus two fixed fields, "volt" and "userType".
            JSONObject obj = new JSONObject(request.toJsonString());
            obj.put("volt", "driver_usa");
            obj.put("userType", "driver");

            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.i(LOG_TAG, "Response: " + response.toString());

                            // On success the phone number is locked, because the code is tied to
                            // it. The OK dialog is posted to run after this callback; closing it
                            // enables retry and the code field and moves focus there.
                            if (response.optBoolean("success")) {
                                mEtSignupPhone.setFocusable(false);
                                mEtSignupPhone.setFocusableInTouchMode(false);

                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showOkDialog(R.string.sms_send_complete_title, R.string.sms_send_complete_des, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();

                                                mBtnRetryAuthNumber.setEnabled(true);
                                                mEtSignupAuthNumber.setEnabled(true);
                                                authNumberFocus.requestFocus();
                                            }
                                        });
                                    }
                                });
                            } else {
                                hideProgressDialog();

                                // Uses the server's "reason" when present, otherwise a default
                                // message. In login mode, a reason containing the "phone does not
                                // exist" text offers sign-up instead of a toast; the return skips
                                // the toast and leaves the request button disabled while the
                                // dialog decides.
                                String errorMsg = response.optString("reason", getString(R.string.error_request_verify_sms));
                                if (mIsLoginMode) {
                                    if (errorMsg.contains(getString(R.string.error_not_exist_phone))) {
                                        CustomDialog dialog = new CustomDialog(SignupActivity.this);
                                        dialog.setOkButtonText(R.string.signup);
                                        dialog.showOkCancelDialog(R.string.noti, R.string.alert_no_exist_phone_signup, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent moveSignupIntent = new Intent(SignupActivity.this, LoginActivity.class);
                                                moveSignupIntent.putExtra("move_signup", true);
                                                // Restarts LoginActivity as the root of a fresh task
                                                // with "move_signup" set, and this screen finishes.
                                                moveSignupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(moveSignupIntent);

                                                SignupActivity.this.finish();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Declining sign-up hands RESULT_CANCELED back to
                                                // the caller.
                                                setResult(RESULT_CANCELED);
                                                SignupActivity.this.finish();
                                            }
                                        });
                                        return;
                                    }
                                }

                                ToastUtil.show(SignupActivity.this, errorMsg, Toast.LENGTH_SHORT);
                                // Re-enabled so the user can correct the number and try again.
                                mBtnSignupRequestAuthNum.setEnabled(true);
                            }
                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server error: hide progress, show a connection toast and
                    // re-enable the request button for another try.
                    hideProgressDialog();
                    ToastUtil.show(SignupActivity.this, R.string.error_server_connect, Toast.LENGTH_SHORT);
                    error.printStackTrace();
                    LogUtils.e(LOG_TAG, "get Auth Number Error");

                    mBtnSignupRequestAuthNum.setEnabled(true);
                }
            });

            GlobalData.getInstance().addToRequestQueue(jsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request, such as a JSON error, also re-enables the
            // request button.
            mBtnSignupRequestAuthNum.setEnabled(true);
        }
    }

    /**
     * 인증번호가 맞는가를 확인한다.
     */
    private void verifySmsAuthNumber() {
        // Sends the phone field and code field as typed. In login mode with a driver, success
        // leads to loginDriver; in sign-up mode it opens TransActivity; failures show a toast and
        // leave both fields as they are, so the user can edit and press next again.
        try {
            String url = Common.Api.VERIFY_SMS_AUTH;

            // This dialog is hidden again at the end of the response callback, including right
            // after loginDriver queues its request.
            showProgressDialog(R.string.msg_running_process);

            VerifySmsAuthNumberRequest request = new VerifySmsAuthNumberRequest();
            request.setPhone(mEtSignupPhone.getText().toString());
            request.setSmsAuthNum(mEtSignupAuthNumber.getText().toString());

            JSONObject obj = new JSONObject(request.toJsonString());

            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.i(LOG_TAG, "Response: " + response.toString());

                            if (response.optBoolean("success")) {
                                if (mIsLoginMode) {
                                    if (mDriver != null) {
                                        // Logs in with a clone whose phone carries the country
                                        // code; e.g. a stored "5551234567" is sent as the
                                        // countryCode string followed by those digits.
                                        Driver loginDriver = mDriver.clone();
                                        String phone = loginDriver.getPhone();
                                        loginDriver.setPhone(getString(R.string.countryCode) + phone);       //국가코드 이어붙이기
                                        loginDriver(loginDriver);
                                    } else {
                                        // Login mode without a driver cannot continue: show the
                                        // reason or a default, return RESULT_CANCELED and close.
                                        hideProgressDialog();
                                        String errorMsg = response.optString("reason", getString(R.string.error_invalid_info));
                                        ToastUtil.show(SignupActivity.this, errorMsg, Toast.LENGTH_SHORT);
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                } else {
                                    hideProgressDialog();
                                    // Sign-up continues in TransActivity with a fresh Driver that
                                    // holds only the country-code phone.
                                    startTransActivity();
                                }
                            } else {
                                // Wrong or expired code: the reason or a connection message is
                                // shown and the user stays on this step.
                                String errorMsg = response.optString("reason", getString(R.string.error_server_connect));
                                ToastUtil.show(SignupActivity.this, errorMsg, Toast.LENGTH_SHORT);
                                hideProgressDialog();
                            }
                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error here is only logged, with no toast; the progress dialog is
                    // still hidden.
                    hideProgressDialog();
                    error.printStackTrace();
                    LogUtils.e(LOG_TAG, "Verify Fail");
                }
            });

            GlobalData.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 기사 로그인 및 복귀처리
     */
    private void loginDriver(final Driver driver) {
        try {
            String url = Common.Api.LOGIN_DRIVER;

            // requestDriver is the same object as the parameter, so the registration id set here
            // is also on the caller's clone.
            final Driver requestDriver = driver;
            requestDriver.setRegId(CurrentInfos.getInstance().getRedId());             //수신기 아이디 넣기

            JSONObject obj = new JSONObject(requestDriver.toJsonString());
            // The login flag is cleared before the request and set true only after the driver and
            // auth key are stored, so a failed or abandoned login never leaves it true.
            PreferenceUtil.instance(getApplicationContext()).setIsLogin(false);

            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(url, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.i(LOG_TAG, "Response success: " + response.optBoolean("success"));

                            if (response.optBoolean("success")) {
                                String driverJson = response.optString("driver");
                                String centerCall = response.optString("centerCall");

                                // Optional server values (center call number, term version,
                                // assignment time limit) are copied into CurrentInfos only when
                                // present, and the first two only when non-empty.
                                if (StringUtils.isNotEmpty(centerCall)) {
                                    CurrentInfos.getInstance().setCenterCallNumber(centerCall);
                                }

                                if (response.has("driverTermVersion")) {
                                    String newVersion = response.optString("driverTermVersion");
                                    if (StringUtils.isNotEmpty(newVersion)) {
                                        CurrentInfos.getInstance().setNewTermVersion(newVersion);
                                    }
                                }

                                if (response.has("driverAssignTimeLimit")) {
                                    int timeOut = response.optInt("driverAssignTimeLimit");
                                    CurrentInfos.getInstance().setAssignRejectTime(timeOut);
                                }

                                // A missing or unparsable "driver" payload stops the login with a
                                // connection toast; nothing has been stored yet and the login flag
                                // stays false.
                                Driver driver = JacksonUtils.toObject(driverJson, Driver.class);
                                if (driver == null) {
                                    ToastUtil.show(SignupActivity.this, R.string.error_server_connect, Toast.LENGTH_SHORT);
                                    hideProgressDialog();
                                    return;
                                }
                                CurrentInfos.getInstance().setDriver(driver);

                                // The parsed driver gets the password from the request driver
                                // before it is persisted to preferences.
                                driver.setPass(requestDriver.getPass());
                                PreferenceUtil.instance(getApplicationContext()).putDriver(driver.toJsonString());

                                // "ak" is stored as is; optString gives an empty string when the
                                // key is absent.
                                String authKey = response.optString("ak");
                                PreferenceUtil.instance(getApplicationContext()).putAuthKey(authKey);

                                // Requests the map service key for this driver's number once the
                                // driver is known.
                                MapServiceApiKeyManager.getInstance().requestMapServiceApiKey(driver.getDriverNo());

                                PreferenceUtil.instance(getApplicationContext()).setIsLogin(true);

                                try {
                                    // GPS interval and mode fall back to the Common defaults when
                                    // absent; any exception here is swallowed so login still
                                    // completes.
                                    int gpsInterval = response.optInt("gps_interval", Common.DEFAULT_GPS_INTERVAL_TIME);
                                    int gpsAccuracyMode = response.optInt("gps_mode", Common.GpsMode.LOW_BETTERY);

                                    CurrentInfos.getInstance().setGpsIntervalTime(gpsInterval);
                                    CurrentInfos.getInstance().setGpsAccuracyMode(gpsAccuracyMode);
                                } catch (Exception e) {
                                }

                                // Routing: an accepted driver who is not currently assigned goes
                                // to AcceptedDriverActivity; an accepted, assigned driver reaches
                                // the main menu through moveActivity; a driver not yet accepted
                                // goes to Signup4Activity.
                                if (!CurrentInfos.getInstance().isAssignedDriver() && driver.isAccept()) {
                                    Intent intent = new Intent(SignupActivity.this, AcceptedDriverActivity.class);
                                    startActivity(intent);
                                    SignupActivity.this.finish();
                                    return;
                                } else {
                                    moveActivity(driver);
                                }
                            } else {
                                // Any login failure shows the invalid-password toast, whatever
                                // reason the server sent.
                                ToastUtil.show(SignupActivity.this, R.string.alert_invalid_pass, Toast.LENGTH_SHORT);
                            }
                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only a connection toast is shown; the login flag stays
                    // false.
                    hideProgressDialog();
                    LogUtils.i(LOG_TAG, "Error: " + error.getMessage());
                    ToastUtil.show(SignupActivity.this, R.string.error_server_connect, Toast.LENGTH_SHORT);
                }
            });

            GlobalData.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 기사상태에 따라 처리할 Activity로로 이동시킨다.
     */
    private void moveActivity(Driver driver) {
        // A null driver is ignored. An accepted driver starts QuickDriverService, logs the
        // returned component, opens the main menu and returns RESULT_OK; otherwise Signup4Activity
        // is opened. In both branches this screen finishes right away.
        if (driver == null) return;

        if (driver.isAccept()) {
            ComponentName componentName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                componentName = startService(new Intent(this, QuickDriverService.class));
            } else {
                componentName = startService(new Intent(this, QuickDriverService.class));
            }
            LogUtils.e(LOG_TAG, "Start Service : " + componentName);

            Intent intent = new Intent(this, MainMenuActivity.class);                   // 메인메뉴로 이동
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(this, Signup4Activity.class);
            startActivityForResult(intent, REQUEST_CODE_SIGNUP4);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Signup2Activity 기동
     */
    private void startSignup2ActivityActivity() {
        // Builds a Driver carrying only the phone with the country code prepended and passes it as
        // JSON in the "driver" extra.
        Driver driver = new Driver();
        driver.setPhone(getString(R.string.countryCode) + mEtSignupPhone.getText().toString());     //국가코드 이어붙이기

        Intent intent = new Intent(this, Signup2Activity.class);
        intent.putExtra("driver", driver.toJsonString());
        startActivityForResult(intent, REQUEST_CODE_SING_UP2);
    }

    private void startTransActivity() {
        // Same payload as the Signup2 path; REQUEST_CODE_TRANS lets onActivityResult close this
        // screen with RESULT_OK when TransActivity does.
        Driver driver = new Driver();
        driver.setPhone(getString(R.string.countryCode) + mEtSignupPhone.getText().toString());     //국가코드 이어붙이기

        Intent intent = new Intent(this, TransActivity.class);
        intent.putExtra("driver", driver.toJsonString());
        startActivityForResult(intent, REQUEST_CODE_TRANS);
    }

    @Override
    protected void doStartNextActivity() {
        // Advancing from this step means verifying the typed code; every screen change waits on
        // the server's answer.
        verifySmsAuthNumber();
    }

    @Override
    protected SetupViewHolder getLeftStepResourceHolder() {
        // Resource pairs for the step indicator the base class shows on the left and right.
        return new SetupViewHolder(R.drawable.one_on, R.string.input_information);
    }

    @Override
    protected SetupViewHolder getRightStepResourceHolder() {
        return new SetupViewHolder(R.drawable.two, R.string.step_two);
    }

    /**
     * The credentials client callbacks only log; no state here depends on the connection.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtils.d(LOG_TAG, "Connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.d(LOG_TAG, "GoogleApiClient is suspended with cause code: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(LOG_TAG, "GoogleApiClient failed to connect: " + connectionResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful TransActivity ends sign-up here too, passing RESULT_OK up to whoever
        // started this screen.
        if (requestCode == REQUEST_CODE_TRANS && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_CODE_GET_PHONE) {
            //전화번호 선택 팝창의 결과를 얻는다.
            if (resultCode == RESULT_OK) {
                // For the hint picker, OK reads the chosen credential, whose id is the phone
                // number, and keeps digits only; a cancel reopens the keyboard on the phone field
                // after the FocusControl delay.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                String phone = credential.getId();
                mEtSignupPhone.setText(PhoneUtils.getNumberOnly(phone));

            } else {
                if (phoneFocus != null) {
                    phoneFocus.showKeyboard();
                }
            }
        }
    }

    @Override
    protected int getHeaderStringResourceId() {
        // Title resource the base class shows in the header.
        return R.string.titleSignup2Activity;
    }

    /**
     * Ties keyboard handling to one field. showKeyboard waits 250 ms before focusing the view and
     * asking for the soft keyboard, giving the view time to become focusable. hideKeyboard acts
     * only when this view holds focus, so Enter in one field never hides the keyboard for another.
     */
    class FocusControl {
        static final int POST_DELAY = 250;
        private View focus;
        /**
         * The input method service is fetched from the enclosing activity at construction, which
         * is why these helpers are built in onCreate after setContentView.
         */
        private InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        private Handler handler = new Handler();


        public FocusControl(View view) {
            focus = view;
        }

        public void showKeyboard() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focus.requestFocus();
                    manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                }
            }, POST_DELAY);
        }

        public void hideKeyboard() {
            View focused = getCurrentFocus();

            // Compares the activity's current focus with this helper's view; getCurrentFocus is
            // expected to return a view here because the call comes from that field's own key
            // listener.
            if (focused.equals(focus)) {
                manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }

        public void requestFocus() {
            focus.requestFocus();
        }

    }
}
