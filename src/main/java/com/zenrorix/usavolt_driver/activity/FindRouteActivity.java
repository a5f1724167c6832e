/*
 * Shows a driving route in a WebView from the device's current position to either the pickup or
 * the drop-off point of an order (Quick), which arrives as JSON in the intent extras or in saved
 * state. onCreate reads the bundle through checkBundle and closes the screen when there is no
 * order. It then either reloads a stored URL or converts both WGS84 points locally with TransCoord
 * and loads the DAUM_SCHEMA_FORMAT route page. A new intent instead starts two chained HTTP
 * coordinate conversions through Volley, first the start and then the end, which fill a
 * DaumRouteHolder and load the built URL. The isProgress flag is shared by the lifecycle methods,
 * the request callbacks and the web client, and it decides whether onResume shows the progress
 * dialog again.
 */
package com.zenrorix.usavolt_driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.MapServiceApiKeyManager;

import java.net.URLEncoder;

import kr.hyosang.coordinate.CoordPoint;
import kr.hyosang.coordinate.TransCoord;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 내비게이션 화면
 * */
public class FindRouteActivity extends BaseActionBarActivity {
    public static final String LOG_TAG = "FindRouteActivity";
    public static final String SCHEMA_FORMAT = "http://m.map.naver.com/route.nhn?menu=route&sname=%s&sy=%s&sx=%s&ename=%s&ey=%s&ex=%s&pathType=1&showMap=true";
    /**
     * Placeholders are filled in this order: start x, start y, end x, end y, start name, end name;
     * both names must already be URL-encoded.
     */
    public static final String DAUM_SCHEMA_FORMAT = "http://map.daum.net/?map_type=TYPE_MAPVIEW&map_hybrid=true&target=car&sX=%s&sY=%s&eX=%s&eY=%s&sName=%s&eName=%s#";
    /**
     * Set while a coordinate conversion or page load is pending, and cleared on page finish, load
     * error or conversion failure.
     */
    private boolean isProgress = false;
    private static final boolean useDaumMap = true;

    private WebView mWebView;
    private Quick mQuick;
    /**
     * Defaults to false when the bundle lacks "isDepart", so the route then goes to the
     * destination.
     */
    private boolean mIsDepart; // 출발 true, 도착 false
    private Button mBtnBackward;
    private Button mBtnForward;
    private View mLayoutBottom;
    /**
     * Comes from the bundle or from the end-point conversion callback; when it is non-empty,
     * onCreate loads it as is instead of building a route.
     */
    private String mUrl;
    /**
     * Filled across two separate responses: the start conversion writes sX/sY and the names, and
     * the end conversion writes eX/eY.
     */
    private DaumRouteHolder mRouteHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_route);
        // Saved state wins over the intent extras; both are read with the same keys, but saved
        // values sit inside the nested "saved_bundle".
        if (savedInstanceState != null) {
            checkBundle(savedInstanceState.getBundle("saved_bundle"));
        } else {
            if (getIntent() != null) {
                checkBundle(getIntent().getExtras());
            }
        }

        setTitleText(R.string.navigation_guide);
        showSideMargin(false);
        showNextButton(false);
        showBackButton(false);
        showCloseButton(true);

        mLayoutBottom = findViewById(R.id.bottom_layout);
        mBtnBackward = (Button) findViewById(R.id.btn_backward);
        mBtnForward = (Button) findViewById(R.id.btn_forward);

        // The enabled state of these two buttons is refreshed in onPageFinished as the WebView
        // history changes.
        mBtnBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        mBtnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        // The button listeners above read mWebView only when clicked, so assigning it after them
        // still works.
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSupportZoom(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        // With LOAD_NO_CACHE, every route page is fetched again from the network rather than
        // served from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new CustomWebClient());
        mWebView.setWebChromeClient(new CustomWebChromeClient());

        // This check runs after the WebView is set up; without an order there are no end
        // coordinates, so the screen closes.
        if (mQuick == null) {
            finish();
            return;
        }
        if (StringUtils.isNotEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        } else {
            double myLat = CurrentInfos.getInstance().getLat();
            double myLng = CurrentInfos.getInstance().getLon();
            // WGS84 좌표를 다음 지도 좌표로 변환
            CoordPoint wgsCoordmyPoint = new CoordPoint(myLng, myLat);
            CoordPoint convCoordMyPoint = TransCoord.getTransCoord(wgsCoordmyPoint, 5, 10);

            // CoordPoint takes longitude as x and latitude as y, and mIsDepart picks the pickup
            // point (true) or the drop-off point (false).
            CoordPoint wgsCoordendPoint = mIsDepart ? new CoordPoint(mQuick.getLonDepart(), mQuick.getLatDepart()) : new CoordPoint(mQuick.getLonDest(), mQuick.getLatDest());
            CoordPoint convCoordEndPoint = TransCoord.getTransCoord(wgsCoordendPoint, 5, 10);

            try {
                String destination = mIsDepart ? mQuick.getAddr1Depart() : mQuick.getAddr1Dest();
                // Both names are URL-encoded because they go into the query and the fragment of
                // the route URL.
                String startName = URLEncoder.encode(getString(R.string.current_location), "utf-8");
                destination = URLEncoder.encode(StringUtils.defaultString(destination), "utf-8");

                // For example, converted points (500, 1100) and (510, 1120) give
                // sX=500&sY=1100&eX=510&eY=1120, followed by the encoded names.
                final String url = String.format(
                        DAUM_SCHEMA_FORMAT,
                        String.valueOf(convCoordMyPoint.x),
                        String.valueOf(convCoordMyPoint.y),
                        String.valueOf(convCoordEndPoint.x),
                        String.valueOf(convCoordEndPoint.y),
                        startName,
                        destination);

                // A missing address leaves the end name empty; the route still loads.
                mWebView.loadUrl(url);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // checkBundle replaces the order, the direction flag and the stored URL before the route
        // is rebuilt below.
        if (intent != null) {
            checkBundle(intent.getExtras());
        }
        // 새로운 intent에서 bundle에 싸여진 값을 얻어와서 화면을 재구성한다.
        convertWgsToCongnamul(CurrentInfos.getInstance().getLat(),
                CurrentInfos.getInstance().getLon(), false);

    }

    /**
     * 전달된 bundle을 구성할 변수값을 추출하여 변수값을 재설정한다.
     *
     * @param bundle
     */
    private void checkBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String quickString = bundle.getString("quick");
        if (StringUtils.isNotEmpty(quickString)) {
            // Expects the JSON that onSaveInstanceState writes with Quick.toJsonString.
            mQuick = JacksonUtils.toObject(quickString, Quick.class);
        }
        mIsDepart = bundle.getBoolean("isDepart", false);
        mUrl = bundle.getString("url");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All values go into one nested bundle so that onCreate and onRestoreInstanceState can
        // read them back through checkBundle.
        Bundle bundle = new Bundle();
        if (mQuick != null) {
            bundle.putString("quick", mQuick.toJsonString());
        }
        bundle.putBoolean("isDepart", mIsDepart);
        if (mUrl != null) {
            bundle.putString("url", mUrl);
        }
        outState.putBundle("saved_bundle", bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, which has already loaded a page from the same values.
        if (savedInstanceState != null) {
            checkBundle(savedInstanceState.getBundle("saved_bundle"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first steps back through WebView history; only when there is none does
            // the default handling close the screen.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the dialog again if a conversion or page load was still pending when the screen
        // left the foreground.
        if (isProgress) {
            showProgressDialog(0);
        }
    }

    @Override
    protected int getHeaderStringResourceId() {
        return 0;
    }

    @Override
    protected void onClickBottomButton() {
    }

    /**
     * 위도, 경도를 다음 지도 좌표로 변환하여 경로 안내 URL을 만든다.
     *
     * @param lat
     * @param lng
     * @param isEnd 도착 지점 변환이면 true
     */
    private void convertWgsToCongnamul(final double lat, final double lng, final boolean isEnd) {
        isProgress = true;
        String serverHttpKey = MapServiceApiKeyManager.getInstance().getDaumServiceApiKey();
        String url = String.format(Common.DAUM_API_TRANS_COORD, serverHttpKey, String.valueOf(lat), String.valueOf(lng));
        // Without a map API key, no request is sent.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(serverHttpKey)) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Replies that arrive after the screen is no longer active are dropped without
                    // touching the views.
                    if (!isActive) {
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    // Only a reply that carries both x and y counts as a converted point.
                    if (response != null && json.has("x") && json.has("y")) {
                        if(mRouteHolder == null) mRouteHolder = new DaumRouteHolder();
                        if(isEnd) {
                            // optLong drops any fractional part, so an x of 123.7 is stored as
                            // 123.
                            mRouteHolder.eX = json.optLong("x");
                            mRouteHolder.eY = json.optLong("y");

                            String url = makeDaumSchema(mRouteHolder);
                            // If the rebuilt URL equals the one already loaded, the page is not
                            // reloaded; the progress state is just cleared.
                            if (StringUtils.isNotEmpty(mUrl)
                                    && StringUtils.isNotEmpty(url) && mUrl.equals(url)) {
                                isProgress = false;
                                hideProgressDialog();
                                return;
                            }

                            if (StringUtils.isNotEmpty(url)) {
                                mUrl = url;
                                mWebView.loadUrl(url);
                            }

                        } else {
                            mRouteHolder.sX = json.optLong("x");
                            mRouteHolder.sY = json.optLong("y");

                            // The start is always the device's position, so its label is the
                            // current-location string.
                            mRouteHolder.departName = getString(R.string.current_location);

                            if(mIsDepart) {
                                mRouteHolder.destName = mQuick.getAddr1Depart();
                                convertWgsToCongnamul(mQuick.getLatDepart(),
                                        mQuick.getLonDepart(), true);
                            } else {
                                mRouteHolder.destName = mQuick.getAddr1Dest();
                                convertWgsToCongnamul(mQuick.getLatDest(),
                                        mQuick.getLonDest(), true);
                            }
                        }
                    } else {
                        // Thrown so that a reply without coordinates takes the same error path as
                        // a parse failure.
                        throw new JSONException("no x and y in " + response);
                    }

                } catch (Exception e) {
                    // A reply that is not JSON or lacks the converted point fails like a network
                    // error.
                    e.printStackTrace();
                    showConvertError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showConvertError();
            }
        });
        GlobalData.getInstance().addToRequestQueue(request);
    }

    private void showConvertError() {
        // Clears the progress state and shows a dialog; pressing OK closes this screen.
        isProgress = false;
        hideProgressDialog();
        showOkDialog(R.string.noti,
                R.string.error_convert_point,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FindRouteActivity.this.finish();
                    }
                });
    }

    /**
     * 네이버용 경로 안내 용 URL Scheme을 작성하는 메소드이다
     *
     * @param quick
     * @return
     */
    private String makeNaverSchema(Quick quick) {
        String url = null;
        if (quick != null) {
            try {
                String sName = quick.getDepartFullAddress();
                String eName = quick.getDestFullAddress();
                sName = URLEncoder.encode(sName, "utf-8");
                eName = URLEncoder.encode(eName, "utf-8");
                url = String.format(SCHEMA_FORMAT, sName, String.valueOf(quick.getLatDepart()),
                        String.valueOf(quick.getLonDepart()), eName, String.valueOf(quick.getLatDest()),
                        String.valueOf(quick.getLonDest()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * 커스텀 WebChromeClient
     */
    class CustomWebChromeClient extends WebChromeClient {

    }

    /**
     * 커스텀 WebViewClient
     */
    class CustomWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both buttons are refreshed after each page, because every navigation can change what
            // back and forward allow.
            mBtnBackward.setEnabled(mWebView.canGoBack());
            mBtnForward.setEnabled(mWebView.canGoForward());
            // The dialog is hidden one second after the page finishes, but the flag is cleared at
            // once so onResume no longer shows the dialog again.
            isProgress = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            }, 1000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads inside this WebView and is reported as handled, so navigation stays
            // on this screen.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only the flag is reset here, so onResume stops showing the dialog again after a
            // failed load.
            isProgress = false;
        }
    }

    /**
     * Returns null when routeHolder is null. A null end name is encoded as an empty one.
     */
    private String makeDaumSchema(DaumRouteHolder routeHolder) {
        String url = null;
        if(routeHolder != null) {
            try {
                String sName = routeHolder.departName;
                String eName = routeHolder.destName;
                // A null start name makes URLEncoder.encode throw; the exception is caught and the
                // method returns null.
                sName = URLEncoder.encode(sName, "utf-8");
                eName = URLEncoder.encode(StringUtils.defaultString(eName), "utf-8");

                url = String.format(DAUM_SCHEMA_FORMAT,
                        String.valueOf(routeHolder.sX),
                        String.valueOf(routeHolder.sY),
                        String.valueOf(routeHolder.eX),
                        String.valueOf(routeHolder.eY),
                        sName,
                        eName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * Collects the converted start and end points as whole numbers, plus the raw names, until
     * makeDaumSchema formats them.
     */
    class DaumRouteHolder {
        long sX;
        long sY;
        long eX;
        long eY;

        String departName;
        String destName;
    }

}
