/*
 * Shows the launch screen and, once every permission in strPermission is granted, starts
 * QuickDriverService, refreshes the terms at most once per day, and then decides where the driver
 * lands. After a 500 ms delay it makes sure a GCM registration id exists, registering on a
 * background task if none does. startDriver then either logs in again through LOGIN_DRIVER or, for
 * a driver already logged in and accepted, fetches the first delivering order and that order's
 * user. Every network path ends in moveActivity, which routes to LoginActivity, MainMenuActivity
 * or Signup4Activity. State is shared through the CurrentInfos singleton and PreferenceUtil, and
 * mCurrentQuick carries the order between the two chained requests.
 */
package com.zenrorix.usavolt_driver.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.model.User;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.qq_common.util.PermissionUtil;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.MapServiceApiKeyManager;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private static final String LOG_TAG = SplashActivity.class.getSimpleName();

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * One request code serves both the runtime permission request and the app-details settings
	 * screen, so onRequestPermissionsResult and onActivityResult both branch on it.
	 */
	private static final int REQUESTPERMISSION = 1000;

	private static final int RESULTFAIL = -1;

	/**
	 * Request code handed to the Play services error dialog that checkPlayServices shows.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Created on the AsyncTask worker thread the first time registerInBackground runs, then
	 * reused.
	 */
	private GoogleCloudMessaging _gcm;
	/**
	 * Set from the first delivering order before requestUserInfo is queued, because that request's
	 * callbacks read it to pass the order on to moveActivity.
	 */
	private Quick mCurrentQuick;
	private Driver mDriver;

	/**
	 * Holds the id from the last GCM registration; storeRegistrationId copies it into CurrentInfos
	 * and onto the cached driver.
	 */
	private String mRegId;

	/**
	 * Made visible only when Common.IS_RELEASE is false.
	 */
	private View mDebugView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		// When the check returns true, startup runs at once; otherwise it resumes from
		// onRequestPermissionsResult or onActivityResult when the permission answers come back.
		if (PermissionUtil.checkAndRequestPermission(this, REQUESTPERMISSION, strPermission)) {
			startApp();
			checkUserInfo();
		}
	}

	private void onTest() {
		CommonUtils.getAppSignatures(this);
		CommonUtils.getKeyHash(this);
	}

	/**
	 * Checked on every entry into startup; a denial of any single entry sends the user to the
	 * app's system settings page instead of continuing.
	 */
	private String strPermission[] = {
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.GET_ACCOUNTS,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.CALL_PHONE,
			android.Manifest.permission.CAMERA
	};

	private void startApp() {

		//check Version info
		String currentDate = new SimpleDateFormat("MMdd").format(new Date());
		// The key is month and day only, for example 0315, so the terms request runs when no key
		// is stored or the stored key differs from today's.
		if (StringUtils.isEmpty(CurrentInfos.getInstance().getAppVersionCheckedDate())
				|| !currentDate.equals(CurrentInfos.getInstance().getAppVersionCheckedDate())) {
			// The thread only builds and queues the Volley request, so the date is stored right
			// after queueing, even if the request later fails.
			new Thread(new Runnable() {
				public void run() {
					requestTermsApi();
					CurrentInfos.getInstance().setAppVersionCheckedDate(currentDate);
				}
			}).start();
		}

		// Started on every entry into startup; moveActivity starts it again for accepted drivers,
		// which on Android just delivers another start command to the running service.
		startService(new Intent(this, QuickDriverService.class));

		mDebugView = findViewById(R.id.txt_debug);
		if (!Common.IS_RELEASE) {
			mDebugView.setVisibility(View.VISIBLE);
		}
	}

	private void checkUserInfo() {
		Handler handler = new Handler();
		// The Handler is created on the main thread, so the routing decision runs on the main
		// looper 500 ms later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// getRegistrationId also returns empty after an app version change, so an update
				// forces a new registration before startDriver runs.
				if (StringUtils.isEmpty(getRegistrationId())) {
					registerInBackground();
				} else {
					startDriver();
				}
			}
		}, 500);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	// 어플리케이션을 시작한다.
	private void startDriver() {
		Driver driver = CurrentInfos.getInstance().getDriver();
		if ( driver != null ) {
			// The current registration id is copied onto the driver before loginDriver serializes
			// it into the request body.
			driver.setRegId( CurrentInfos.getInstance().getRedId() );
			// The fast path needs all five conditions: login flag, accepted, assigned, non-empty
			// phone and non-empty password. Failing any one of them sends the driver through a
			// full login instead.
			if ( PreferenceUtil.instance(this).getIsLogin() && driver.isAccept() && CurrentInfos.getInstance().isAssignedDriver() && StringUtils.isNotEmpty(driver.getPhone()) && StringUtils.isNotEmpty(driver.getPass())) {
				requestGetDeliveringQuicks(CurrentInfos.getInstance().getDriver());
			}else {
				loginDriver(driver);
			}
		}else {
			// No cached driver at all goes straight to the login screen.
			moveActivity(null, null, null);
		}
	}

	private void loginDriver(final Driver driver) {

		try {
			String url = Common.Api.LOGIN_DRIVER;
			// The request body is the driver's own JSON, including the regId set in startDriver
			// and the cached password.
			JSONObject data = new JSONObject(driver.toJsonString());
			// The flag is cleared before sending, so a rejected or failed login leaves it false,
			// and moveActivity then sends the driver to LoginActivity.
			PreferenceUtil.instance(getApplicationContext()).setIsLogin(false);

			CustomJsonObjectRequest request = new CustomJsonObjectRequest(url, data,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							LogUtils.i(LOG_TAG, "Response: " + response.toString());
							Driver driverInfo = null;
							boolean success = response.optBoolean("success");
							if( success ) {
								String driverJson = response.optString("driver");
								String center_call_num = response.optString("centerCall");
								if (StringUtils.isNotEmpty(center_call_num)) {
									CurrentInfos.getInstance().setCenterCallNumber(center_call_num);
								}

								if (response.has("driverTermVersion")) {
									String ver = response.optString("driverTermVersion");
									if (StringUtils.isNotEmpty(ver)) {
										CurrentInfos.getInstance().setNewTermVersion(ver);
									}
								}

								if (response.has("driverAssignTimeLimit")) {
									int timeLimit = response.optInt("driverAssignTimeLimit");
									CurrentInfos.getInstance().setAssignRejectTime(timeLimit);
								}

								driverInfo = JacksonUtils.toObject(driverJson, Driver.class);
								if (driverInfo != null) {
									CurrentInfos.getInstance().setDriver(driverInfo);

									// The password from the request driver is copied onto the
									// parsed driver before it is cached as JSON, because
									// moveActivity and the fast path both require a non-empty
									// password.
									driverInfo.setPass(driver.getPass());

									PreferenceUtil.instance(getApplicationContext()).putDriver(driverInfo.toJsonString());

									String authKey = response.optString("ak");
									PreferenceUtil.instance( getApplicationContext()).putAuthKey( authKey );
									MapServiceApiKeyManager.getInstance().requestMapServiceApiKey(driverInfo.getDriverNo());

									// The flag is set to true only after the driver and auth key
									// are stored and the map key request is started.
									PreferenceUtil.instance(getApplicationContext()).setIsLogin(true);

									// Accepted drivers who are not yet assigned go to
									// AcceptedDriverActivity; all others go through moveActivity,
									// which checks phone, password and the login flag again.
									if (!CurrentInfos.getInstance().isAssignedDriver() && driverInfo.isAccept()) {
										Intent it = new Intent(SplashActivity.this, AcceptedDriverActivity.class);
										startActivity(it);

										finish();
									} else {
										moveActivity(CurrentInfos.getInstance().getDriver(), null, null);
									}
									// Returning skips the fallback below, which covers success
									// false and a driver field that did not parse.
									return;
								}
							}

							moveActivity(null, null, null);
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					moveActivity(null, null, null);
				}
			});
			// Volley delivers both callbacks on the main thread, so the navigation inside them
			// runs on the UI thread.
			GlobalData.Instance().addToRequestQueue(request);

		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building the JSON body also falls back to the login screen.
			moveActivity(null, null, null);
		}
	}

	private void requestGetDeliveringQuicks(Driver driver) {
		if (driver == null)
			return;

		try {
			String url = Common.Api.GET_DELIVERING_ORDER;

			JSONObject data = new JSONObject();
			// Only the driver number is sent to look up orders still being delivered.
			data.put("driverNo", driver.getDriverNo());

			CustomJsonObjectRequest request = new CustomJsonObjectRequest(url, data,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							boolean success = response.optBoolean("success");
							if( success ) {
								String quicks = response.optString("quicks");
								if ( StringUtils.isNotEmpty(quicks)) {
									List<Quick> quickList = JacksonUtils.toObject(quicks, new TypeReference<List<Quick>>() {});
									if ( quickList != null &&  quickList.size() > 0) {
										// Only the first order in the list is used; it is kept in
										// mCurrentQuick so requestUserInfo's callbacks can attach
										// it.
										mCurrentQuick = quickList.get(0);
										requestUserInfo( mCurrentQuick.getUserNo() );

										return;
									}
								} else {
										// An absent or empty quicks field still goes to
										// moveActivity, with no order attached.
										moveActivity(CurrentInfos.getInstance().getDriver(), null, null);
								}
							} else {
								moveActivity(CurrentInfos.getInstance().getDriver(), null, null);
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					VolleyLog.e("Error: ", error.getMessage());
					// Network errors do not block startup; the driver proceeds with no order.
					moveActivity(CurrentInfos.getInstance().getDriver(), null, null);
				}
			});

			GlobalData.Instance().addToRequestQueue(request);

		} catch (Exception e) {
			e.printStackTrace();
			moveActivity(CurrentInfos.getInstance().getDriver(), null, null);
		}
	}

	/**
	 * Every outcome calls moveActivity with mCurrentQuick. The user is attached only when success
	 * is true and the user field parses to a non-null User.
	 */
	private void requestUserInfo(int userNo) {
		String url = Common.Api.GET_USER;

		JSONObject data = new JSONObject();
		try {
			data.put("userNo", userNo);

			CustomJsonObjectRequest request = new CustomJsonObjectRequest(url, data,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							boolean success = response.optBoolean("success");
							if( success ) {
								String usersJson = response.optString("user");
								if ( StringUtils.isNotEmpty(usersJson)) {
									User user = JacksonUtils.toObject(usersJson, User.class);

									if ( user != null ) {
										moveActivity(CurrentInfos.getInstance().getDriver(), mCurrentQuick, user);

										return;
									}
								}
							}
							// Covers success false, an empty user field and a parse that returned
							// null; the order is still passed on.
							moveActivity(CurrentInfos.getInstance().getDriver(), mCurrentQuick, null);
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					VolleyLog.e("Error: ", error.getMessage());
					moveActivity(CurrentInfos.getInstance().getDriver(), mCurrentQuick, null);
				}
			});

			GlobalData.Instance().addToRequestQueue(request);

		} catch (Exception e) {
			e.printStackTrace();
			moveActivity(CurrentInfos.getInstance().getDriver(), mCurrentQuick, null);
		}
	}


	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {

		// On a recoverable code, the resolution dialog is shown; on any other failure code, the
		// activity finishes. Both failure cases return false, so a caller should stop startup.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				LogUtils.i(LOG_TAG, "|This device is not supported.|");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 * registration ID.
	 */
	private String getRegistrationId() {

		// Reads the id cached in CurrentInfos, which storeRegistrationId writes.
		final String registrationId = CurrentInfos.getInstance().getRedId();

		if (StringUtils.isEmpty(registrationId)) {
			LogUtils.i(LOG_TAG, "|Registration not found.|");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.

		int registeredVersion = PreferenceUtil.instance(getApplicationContext()).appVersion();
		int currentVersion = getAppVersion();
		// The stored version comes from storeRegistrationId. For example, if the id was saved at
		// versionCode 12 and the app now reports 13, this returns an empty string and registration
		// runs again.
		if (registeredVersion != currentVersion) {
			LogUtils.i(LOG_TAG, "|App version changed.|");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				String msg = "";
				try {
					if (_gcm == null) {
						_gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}

					// The register call blocks on the network, which is why it runs in
					// doInBackground rather than on the UI thread.
					mRegId = _gcm.register(SENDER_ID);
					LogUtils.i(LOG_TAG, "Device registered, registration ID=" + mRegId);

					// Persist the regID - no need to register again.
					storeRegistrationId(mRegId);
				} catch (IOException ex) {
					// On IOException nothing is stored, yet onPostExecute still calls startDriver
					// with whatever driver and id are already cached.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String result) {

				LogUtils.i(LOG_TAG, "onPostExecute : |" + result + "|");
				// onPostExecute runs on the UI thread, so routing always continues there; the
				// result string is only logged.
				startDriver();
			}
		}.execute(null, null, null);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion() {

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Reads the versionCode of this app's own package, which getRegistrationId and
			// storeRegistrationId compare.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param regId registration ID
	 */
	private void storeRegistrationId(String regId) {

		int appVersion = getAppVersion();
		LogUtils.i(LOG_TAG, "|Saving regId on app version " + appVersion + "|");

		// The id and the version are written together, so the next getRegistrationId sees a
		// matching version and skips registration.
		CurrentInfos.getInstance().setRedId(regId);
		PreferenceUtil.instance(getApplicationContext()).putAppVersion(appVersion);

		Driver driver = CurrentInfos.getInstance().getDriver();
		if(driver == null) {
			// When no driver is cached, a fresh Driver carrying only the registration id is
			// cached, so startDriver then takes its non-null branch.
			driver = new Driver();
		}
		driver.setRegId(regId);
		CurrentInfos.getInstance().setDriver(driver);
	}


	// Opens the login screen, the main menu or the signup screen depending on the driver state.
	private void moveActivity(Driver driverInfo, Quick quick, User user) {

		if (driverInfo == null) {
			// LoginActivity is started for a result; onActivityResult finishes this screen when it
			// returns.
			startActivityForResult(new Intent(this, LoginActivity.class), Common.ActCode.ACTIVITY_LOGIN);
		}else if(!StringUtils.isEmpty(driverInfo.getPhone())
				&& !StringUtils.isEmpty(driverInfo.getPass())
				&& PreferenceUtil.instance(this).getIsLogin()) {

			// Accepted drivers reach the main menu, with the order and user passed as JSON extras
			// when present; drivers who are not accepted go to Signup4Activity.
			if( driverInfo.isAccept() ) {
				ComponentName componentName = startService(new Intent(this, QuickDriverService.class));
				LogUtils.e(LOG_TAG, "Start Service : " + componentName);

				Intent it = new Intent(this, MainMenuActivity.class);
				if ( quick != null ) {
					it.putExtra("quick", quick.toJsonString());
				}
				if ( user != null ) {
					it.putExtra("user", user.toJsonString());
				}
				startActivity(it);
				// refreshLoginInfo is queued after the main menu starts; its callback only updates
				// cached state and never navigates, so it can finish after this activity is gone.
				refreshLoginInfo( driverInfo );

				finish();
            } else {
				startActivity(new Intent(this, Signup4Activity.class));
				finish();
			}
		} else {

			// A missing phone, a missing password or a cleared login flag all lead to the login
			// screen.
			startActivityForResult(new Intent(this, LoginActivity.class), Common.ActCode.ACTIVITY_LOGIN);
		}
	}

	/**
	 * Collects the fields parsed from the refresh response; the gps values start at -1, meaning
	 * not supplied.
	 */
	class LoginInfoHolder {
		Driver	driver;
		String	center_call_num;
		String	authKey;
		int	gps_interval;
		int	gps_mode;
	}


	/**
	 * Logs in again with the same LOGIN_DRIVER call. Unlike loginDriver, it never clears the login
	 * flag, ignores errors and does not route anywhere.
	 */
	private void refreshLoginInfo(final Driver driverInfo) {

		try {
			String url = Common.Api.LOGIN_DRIVER;
			JSONObject data = new JSONObject(driverInfo.toJsonString());

			CustomJsonObjectRequest request = new CustomJsonObjectRequest(url, data,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							boolean success = response.optBoolean("success");
							if( success ) {
								final LoginInfoHolder holder = new LoginInfoHolder();
								String driverJson = response.optString("driver");

								// Rejects both an empty field and the literal text null in any
								// letter case, which optString yields for a JSON null.
								if ( StringUtils.isNotEmpty(driverJson) && !driverJson.toLowerCase().equals("null") ) {
									holder.driver = JacksonUtils.toObject(driverJson, Driver.class);
									if ( driverInfo != null && holder.driver != null ) {
										holder.driver.setPass(driverInfo.getPass());
										CurrentInfos.getInstance().setDriver( holder.driver );
									}
								}

								if (response.has("driverTermVersion")) {
									String ver = response.optString("driverTermVersion");
									if (StringUtils.isNotEmpty(ver)) {
										CurrentInfos.getInstance().setNewTermVersion(ver);
									}
								}
								if (response.has("driverAssignTimeLimit")) {
									int timeLimit = response.optInt("driverAssignTimeLimit");
									CurrentInfos.getInstance().setAssignRejectTime(timeLimit);
								}

								holder.center_call_num = response.optString("centerCall");
								if (StringUtils.isNotEmpty( holder.center_call_num )) {
									CurrentInfos.getInstance().setCenterCallNumber(holder.center_call_num);
								}

								holder.authKey = response.optString("ak");
								// The auth key is overwritten only when non-empty, whereas
								// loginDriver stores whatever value arrives.
								if (StringUtils.isNotEmpty( holder.authKey )) {
									PreferenceUtil.instance( getApplicationContext() ).putAuthKey( holder.authKey );
								}

								try {
									holder.gps_interval = -1;
									holder.gps_mode = -1;
									holder.gps_interval = response.optInt("gps_interval", -1);
									holder.gps_mode = response.optInt("gps_mode", -1);
									// With the -1 default, an absent interval is skipped: 30 is
									// stored, while 0 or -1 leaves the current value. The mode is
									// applied only inside the BALANCE_ACCURACY to LOW_BETTERY
									// range.
									if ( holder.gps_interval > 0 ) {
										CurrentInfos.getInstance().setGpsIntervalTime( holder.gps_interval );
									}
									if( holder.gps_mode >= Common.GpsMode.BALANCE_ACCURACY && holder.gps_mode <= Common.GpsMode.LOW_BETTERY ) {
										CurrentInfos.getInstance().setGpsAccuracyMode(holder.gps_mode);
									}
								}catch (Exception ex) {

								}

								LogUtils.d(LOG_TAG, "refresh Driver Infos.........");
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			GlobalData.Instance().addToRequestQueue(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		if (requestCode == REQUESTPERMISSION) {

			// Becomes true only when the loop reaches the last result without a denial; an empty
			// grantResults array, as after a cancelled request, leaves it false so nothing starts.
			boolean isAllGranted = false;

			for (int i = 0; i < grantResults.length; i++) {

				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

					Intent intent = new Intent()
							.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
							.setData(Uri.parse("package:" + getPackageName()));

					// The settings screen returns to onActivityResult under REQUESTPERMISSION,
					// which checks the permissions again.
					startActivityForResult(intent, REQUESTPERMISSION);
					isAllGranted = false;
					break;
				}

				if(i == grantResults.length-1) isAllGranted = true;
			}

			if (isAllGranted) {
				startApp();
				checkUserInfo();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from LoginActivity closes the splash screen whatever the result code.
		if (requestCode == Common.ActCode.ACTIVITY_LOGIN) {
			finish();
		} else if (requestCode == REQUESTPERMISSION) {
			// The check may prompt again, in which case startup continues from
			// onRequestPermissionsResult.
			boolean result = PermissionUtil.checkAndRequestPermission(this, REQUESTPERMISSION, strPermission);
			if (result) {
				startApp();
				checkUserInfo();
			}
		}
	}



	/**
	 * Called on the thread started in startApp; it only builds and queues the request, so the
	 * callbacks arrive later on the main thread.
	 */
	private void requestTermsApi() {
		try {
			String url = Common.Api.GET_TERMS;

			// The terms request sends an empty JSON body.
			JSONObject data = new JSONObject();
			CustomJsonObjectRequest request = new CustomJsonObjectRequest(url, data,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							LogUtils.i(LOG_TAG, "Response: " + response.toString());

							boolean success = response.optBoolean("success");
							if (success) {
								try {
									// The terms field is a JSON array sent as a string; a parse
									// failure is caught so the centerCall update below still runs.
									JSONArray terms = new JSONArray( response.optString("terms") );
									String ver = response.optString("version");

									if( terms != null ) {
										String term = terms.toString();
										if( StringUtils.isNotEmpty(term )) {
											// Terms and version are stored only when no version is
											// cached or the server's differs. For example, cached
											// 3 and server 3 leaves both unchanged.
											if( StringUtils.isEmpty(CurrentInfos.getInstance().getAppVersion()) || !ver.equals(CurrentInfos.getInstance().getAppVersion())) {
												CurrentInfos.getInstance().setTerm(term);
												CurrentInfos.getInstance().setAppVersion(ver);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// The center call number is updated on every successful response,
								// independent of whether the terms parsed.
								String center_call_num = response.optString("centerCall");
								if (StringUtils.isNotEmpty(center_call_num)) {
									CurrentInfos.getInstance().setCenterCallNumber(center_call_num);
								}
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.e("Error: ", error.getMessage());
				}
			});
			GlobalData.getInstance().addToRequestQueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
