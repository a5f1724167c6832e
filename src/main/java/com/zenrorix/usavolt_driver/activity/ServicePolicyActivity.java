/*
 * Shows the driver agreement page in a WebView on an action-bar screen that offers only a close
 * button. initLayout configures the WebView, sets isLoading and starts the load. The WebViewClient
 * clears the flag and hides the progress dialog when a page finishes. onResume shows the dialog
 * again while the flag is still set. Any link the page tries to follow reloads the agreement URL
 * instead of the clicked address.
 */
package com.zenrorix.usavolt_driver.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.R;

public class ServicePolicyActivity extends BaseActionBarActivity {
	
	private final String LOG_TAG = ServicePolicyActivity.class.getSimpleName();

	private WebView mWebView;
	/**
	 * True from the start of the load until onPageFinished runs, so a resume during a slow load
	 * shows the progress dialog again.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_policy);
		initLayout();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isLoading)
		    showProgressDialog(0);
	}

	public void initLayout() {
		
		setTitleText(R.string.qq_service_policy_dec);
		showSideMargin(false);
		showNextButton(false);
		showBackButton(false);
		showCloseButton(true);
		
		mWebView = (WebView) findViewById(R.id.web_view);
		WebSettings websettings = mWebView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setBuiltInZoomControls(false);
		websettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
	    websettings.setSupportZoom(false);
	    websettings.setLoadsImagesAutomatically(true);
	    websettings.setUseWideViewPort(true);
	    websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    
	    mWebView.setWebViewClient(new WebViewClient() {
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            mWebView.loadUrl(Common.DRIVER_AGREEMENT_URL);
	            return true;
	        }
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		super.onPageFinished(view, url);
	    		isLoading = false;
	    		hideProgressDialog();
	    	}
	    });
	    
	    // Set before loadUrl so that an onPageFinished arriving quickly resets it rather than
	    // being overwritten afterwards.
	    isLoading = true;
	    mWebView.loadUrl(Common.DRIVER_AGREEMENT_URL);
	    showSideMargin(false);
	}

	@Override
	protected void onClickBottomButton() {
	}

	@Override
	protected int getHeaderStringResourceId() {
		return 0;
	}
	
}
