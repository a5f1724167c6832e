/*
 * Shows the current driver's profile in a tab: name, pass value, phone, completed and cancelled
 * counts, car number and photo, plus a button that dials the center number. The driver comes from
 * CurrentInfos and is drawn when the view is created. Each resume with a known driver starts a
 * thread that queues a Volley request for fresh data by driver number. The Volley callbacks post
 * result codes to mHandler, which redraws the views, hides the progress dialog, shows an error
 * toast, or retries after network errors. The request path and the handler share
 * bGettingDriverInfo and errorCount.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.util.PhoneUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.VolleySingleton;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DriverInfoFragment extends BaseTabFragment{
    private View mView;
    private TextView mTvName;
    private TextView mTvBirth;
    private TextView mTvCallNum;
    private TextView mTvProcessCount;
    private TextView mTvCancelCount;
    private TextView mTvCarNum;
    private TextView mTvGroup;
    private TextView mTvDriverNum;
    private TextView mTvLuggageInsurance;
    private TextView mTvAccidentInsurance;
    private TextView mTvPlusInsurance;

    private NetworkImageView mNetworkImageView;
    private ImageLoader mImageLoader;
    private Button mBtnDoCallQQ;

    /**
     * Driver shown on screen. It starts as the CurrentInfos driver and is replaced by the parsed
     * server copy after each successful response.
     */
    private Driver mDriver;
    /**
     * True from the moment a request is started until the handler reaches a final outcome.
     * onResume reads it to decide whether to show the progress dialog.
     */
    private boolean bGettingDriverInfo;
    /**
     * Number of network errors in the current request cycle. requestGetDriverInfo resets it and
     * the RESPONSE_ERROR branch of mHandler increments it.
     */
    private int     errorCount;

    /**
     * Message codes that the Volley callbacks send to mHandler: a success reply, a reply without
     * success, and a network error.
     */
    static final int RESPONSE_SUCESS    = 0;
    static final int RESPONSE_FAIL      = 1;
    static final int RESPONSE_ERROR      = 2;

    /**
     * The arguments bundle is empty, because the fragment takes its driver from CurrentInfos
     * rather than from arguments.
     */
    public static DriverInfoFragment getInstance() {
        DriverInfoFragment f = new DriverInfoFragment();

        Bundle args = new Bundle();

        f.setArguments(args);

        return f;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root gets no parent LayoutParams;
        // changeHeight sets explicit heights on the inner sections instead.
        mView = inflater.inflate(R.layout.fragment_driver_info, null);

        // The check keeps a driver already refreshed by an earlier response when the view is
        // recreated for the same fragment instance.
        if(mDriver == null) {
            mDriver = CurrentInfos.getInstance().getDriver();
        }
        // initLayout must run first, because updateInfo writes to a view only when its field is
        // non-null.
        initLayout();
        changeHeight();
        updateInfo();
        return mView;
    }

    public void onResume() {
        // requestGetDriverInfo sets bGettingDriverInfo synchronously before its thread starts, so
        // the check below shows the dialog whenever a request was just started.
        if(mDriver != null) {
            requestGetDriverInfo(mDriver);
        }
        if (bGettingDriverInfo) {
            showProgressDialog(getContext().getString(R.string.requestDriverInfo), false);
        }
        super.onResume();
    }

    public void initLayout() {
        if(mView == null) return;
        mTvName                 = (TextView)mView.findViewById(R.id.tvName);
        mTvBirth                = (TextView)mView.findViewById(R.id.tvBirth);
        mTvCallNum              = (TextView)mView.findViewById(R.id.tvCallNum);
        mTvProcessCount         = (TextView)mView.findViewById(R.id.tvProcessCount);
        mTvCancelCount          = (TextView)mView.findViewById(R.id.tvCancelCount);
        mTvCarNum               = (TextView)mView.findViewById(R.id.tvCarNum);
        mTvGroup                = (TextView)mView.findViewById(R.id.tvGroup);
        mTvDriverNum            = (TextView)mView.findViewById(R.id.tvDriverNum);
        mTvLuggageInsurance     = (TextView)mView.findViewById(R.id.tvLuggagelInsurance);
        mTvAccidentInsurance    = (TextView)mView.findViewById(R.id.tvAccidentInsurrance);
        mTvPlusInsurance        = (TextView)mView.findViewById(R.id.tvPlusInsurance);
        mBtnDoCallQQ            = (Button)mView.findViewById(R.id.btnDoCallQQ);

        // The button dials the center number from CurrentInfos, not the driver's own phone.
        mBtnDoCallQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = CurrentInfos.getInstance().getCenterCallNumber();
                PhoneUtils.sendCall(getActivity(), phone, true);
            }
        });

        mNetworkImageView       = (NetworkImageView)mView.findViewById(R.id.ivProfilePic);
        mImageLoader            = VolleySingleton.getInstance(getActivity()).getImageLoader();
    }

    public void changeHeight() {
        if(mView == null) return;

        // Each section gets a fixed height scaled from a 1280-pixel reference screen, so the
        // sections keep the same share of the screen across devices.
        mView.findViewById(R.id.layoutBaseInfo).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertScaledHeight(333)));
        mView.findViewById(R.id.layoutInfo).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertScaledHeight(333)));
        mView.findViewById(R.id.layoutInsuranceInfo).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertScaledHeight(250)));
        mView.findViewById(R.id.layoutQuestion).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertScaledHeight(84)));
    }

    /**
     * Example: on a 1920-pixel-tall screen, 333 becomes 333 × 1.5 = 499.5, and the int cast
     * truncates it to 499.
     */
    protected int convertScaledHeight(float height) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // scale relative to a reference screen height of 1280 pixels
        return (int) (height * ((float)displayMetrics.heightPixels/1280));
    }

    /**
     * Resets every text field to the blank string and loads the photo if one is set. It changes
     * nothing unless every view has been bound.
     */
    public void initDriverInfo() {
        String blankStr = getContext().getString(R.string.blank);

        if(mTvName==null || mTvBirth==null || mTvCallNum==null || mTvProcessCount==null
                || mTvCancelCount==null || mTvCarNum==null || mTvGroup==null
                || mTvDriverNum==null || mTvLuggageInsurance==null || mTvAccidentInsurance==null
                || mTvPlusInsurance==null || mNetworkImageView==null
                ) {
            return;
        }

        mTvName.setText(blankStr);
        mTvBirth.setText(blankStr);
        mTvCallNum.setText(blankStr);
        mTvProcessCount.setText(blankStr);
        mTvCancelCount.setText(blankStr);
        mTvCarNum.setText(blankStr);
        mTvGroup.setText(blankStr);
        mTvDriverNum.setText(blankStr);
        mTvLuggageInsurance.setText(blankStr);
        mTvAccidentInsurance.setText(blankStr);
        mTvPlusInsurance.setText(blankStr);

        if(mImageLoader!=null && mDriver!=null && StringUtils.isNotEmpty(mDriver.getPic())) {
            mNetworkImageView.setImageUrl(mDriver.getPic(), mImageLoader);
        }
    }

    /**
     * Each field is overwritten only when the driver has a non-empty value for it, so text from an
     * earlier draw stays when a value is missing.
     */
    public void updateInfo() {
        if(mDriver == null) return;

        if(StringUtils.isNotEmpty(mDriver.getName()) && mTvName!=null) {
            mTvName.setText(mDriver.getName());
        }

        // The birth field shows the pass value, and the driver number is written only when that
        // pass value is non-empty.
        if(StringUtils.isNotEmpty(mDriver.getPass()) && mTvBirth!=null && mTvDriverNum!=null) {
            mTvBirth.setText(mDriver.getPass());
            mTvDriverNum.setText(String.valueOf(mDriver.getDriverNo()));
        }

        if(StringUtils.isNotEmpty(mDriver.getPhone()) && mTvCallNum!=null) {
            // PhoneUtils.getNumberOnly is applied before display, so the phone is shown in its
            // number-only form.
            mTvCallNum.setText(PhoneUtils.getNumberOnly(mDriver.getPhone()));
        }

        if(StringUtils.isNotEmpty(String.valueOf(mDriver.getCompleteCnt())) && mTvProcessCount!=null) {
            mTvProcessCount.setText(String.valueOf(mDriver.getCompleteCnt()));
        }

        if(StringUtils.isNotEmpty(String.valueOf(mDriver.getCancelCnt())) && mTvCancelCount!=null) {
            mTvCancelCount.setText(String.valueOf(mDriver.getCancelCnt()));
        }

        if(StringUtils.isNotEmpty(mDriver.getCarNum()) && mDriver.getCarNum()!=null && mTvCallNum!=null) {
            mTvCarNum.setText(mDriver.getCarNum());
        }

        // The photo URL is passed to handleDriver, which loads it through the Volley image loader.
        if(StringUtils.isNotEmpty(mDriver.getPic()) && mDriver.getPic()!=null) {
            handleDriver(mDriver);
        }
    }

    /**
     * Loads the driver's photo URL into the NetworkImageView. It does nothing if the URL is empty
     * or if the loader or image view is not set up.
     */
    private void handleDriver(Driver driver) {
        if(driver == null) return;

        if(StringUtils.isNotEmpty(driver.getPic())) {
            String fixedPic = driver.getPic();
            if(mImageLoader!=null && mNetworkImageView!=null) {
                mNetworkImageView.setImageUrl(fixedPic, mImageLoader);
            }
        }
    }

    public void requestGetDriverInfo(final Driver driver) {
        bGettingDriverInfo = true;
        // errorCount is reset here and not in requestDriverInfo, so handler retries keep counting
        // within one cycle while each fresh request starts again from zero.
        errorCount = 0;

        // The thread only builds and queues the request; Volley does the network work and delivers
        // the callbacks later.
        Thread requestDriverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                requestDriverInfo(driver);
            }
        });
        requestDriverThread.start();
    }

    private void requestDriverInfo(final Driver driver) {
        // A null driver sends nothing and only hides the dialog.
        if(driver == null) {
            hideProgressDialog();
            return;
        }
        try {
            String url = Common.Api.GET_DRIVER;

            JSONObject jsonBody = new JSONObject();
            // The body holds only the driver number, for example {"driverNo": 12}.
            jsonBody.put("driverNo", driver.getDriverNo());

            CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest(url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optBoolean returns false when "success" is missing or not a boolean,
                            // so such replies take the failure path.
                            boolean success = response.optBoolean("success");

                            if (success) {
                                String driverStr = response.optString("driver");

                                // optString returns an empty string when "driver" is absent, in
                                // which case mDriver is left unchanged but the success message is
                                // still sent and the old data is redrawn.
                                if (StringUtils.isNotEmpty(driverStr) && mDriver!=null) {
                                    Driver newDriver = JacksonUtils.toObject(driverStr, Driver.class);
                                    if(newDriver != null) {
                                        // The pass value is carried over from the local driver, so
                                        // the parsed server copy keeps the value shown in the
                                        // birth field.
                                        newDriver.setPass(mDriver.getPass());
                                        mDriver = newDriver;
                                    }
                                }

                                if(mHandler !=null) {
                                    mHandler.sendMessage(Message.obtain(mHandler, RESPONSE_SUCESS));
                                }
                          }
                            else {
                                if(mHandler !=null) {
                                    mHandler.sendMessage(Message.obtain(mHandler, RESPONSE_FAIL));
                                }

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, such as a timeout or no connection, becomes
                    // RESPONSE_ERROR, which may trigger a retry.
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());

                    if(mHandler != null) {
                        mHandler.sendMessage(Message.obtain(mHandler, RESPONSE_ERROR));
                    }
                }
            });

            GlobalData.getInstance().addToRequestQueue(jsObjRequest);
        }
        catch (Exception e) {
            hideProgressDialog();
            e.printStackTrace();
        }
    }


    /**
     * Runs each outcome on the handler's looper, where view updates and toasts are made.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESPONSE_SUCESS:
                    // The views are redrawn from the replaced mDriver before the flag is cleared
                    // and the dialog hidden.
                    updateInfo();
                    bGettingDriverInfo = false;
                    hideProgressDialog();
                    break;
                // A reply without success is not retried; it ends the cycle at once with a toast.
                case RESPONSE_FAIL:
                    bGettingDriverInfo = false;

                    hideProgressDialog();
                    ToastUtil.show(getContext(), getContext().getString(R.string.errorRequestDriverInfo), Toast.LENGTH_SHORT);
                    break;
                case RESPONSE_ERROR:
                    // Example: the first and second errors make errorCount 1 and 2 and trigger
                    // retries, and the third makes it 3 and ends the cycle, so there are at most
                    // three attempts.
                    errorCount++;

                    // retry the request a limited number of times before giving up
                    if(errorCount <= 2 && mDriver != null) {
                        // The retry calls requestDriverInfo directly on the handler thread rather
                        // than through a new thread, and errorCount keeps its current count.
                        requestDriverInfo(mDriver);
                    }
                    else {
                        bGettingDriverInfo = false;

                        hideProgressDialog();
                        ToastUtil.show(getContext(), getContext().getString(R.string.errorRequestDriverInfo), Toast.LENGTH_SHORT);
                    }
                    break;
            }

        }
    };

}
