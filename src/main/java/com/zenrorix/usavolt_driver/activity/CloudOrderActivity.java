/*
 * Shows a driver's order screen with three tabs (waiting, in delivery, done), each backed by a
 * fragment that is created once and then reused. A footer of order-filter settings is built once
 * and repainted from the CurrentInfos singleton on every resume. Taps on the footer either open
 * OrderSettingActivity at a given page or toggle auto-accept mode in place. Extras on the
 * launching intent, or on a later one, can forward the driver straight to CloudDeliveryActivity.
 * Of the QuickDriverService callbacks, only the GPS status change does anything here.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.model.QuickPopupData;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.fragment.BaseTabFragment;
import com.zenrorix.usavolt_driver.fragment.CloudDeliveryListFragment;
import com.zenrorix.usavolt_driver.fragment.CloudDoneDeliveryListFragment;
import com.zenrorix.usavolt_driver.fragment.CloudWaitQuickListFragment;
import com.zenrorix.usavolt_driver.fragment.WaitQuickListFragment;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.widget.TextSwitchView;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

public class CloudOrderActivity extends BaseTabActivity implements QuickDriverService.OnQuickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.titleWaitQuickActivity);
		// Extras are not handled again when savedInstanceState is non-null, so a recreated
		// activity does not reopen the delivery screen.
		if (getIntent() != null && savedInstanceState == null) {
			// onNewIntent runs the same check, so extras are handled both on first launch and when
			// an existing instance is brought back, but not again when the activity is recreated.
			checkBunlde(getIntent().getExtras());
		}
		showNextButton(false);
		showSideMargin(false);
		showOrderSwitch(true);
		initQuickSettingLayout();
		setTabHeight(180);
		// Tabs are added in the same order as the indices in getFragment: 0 is waiting, 1 is in
		// delivery, 2 is done.
		addTab(R.string.orderlist2, 40);
		addTab(R.string.deliveryOrder, 40);
		addTab(R.string.doneOrder, 40);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The GPS prompt is skipped when the service has not been created yet, because there is
		// nothing to query.
		if (QuickDriverService.getService() != null && !QuickDriverService.getService().isGpsEnable()) {
			showGpsTurnOnPopup();
		}
		Driver driver = CurrentInfos.getInstance().getDriver();
		// Without a driver the screen cannot work, so an OK dialog finishes the activity.
		if (driver == null) {
			showOkDialog(R.string.noti, R.string.errorRequestDriverInfo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Returning here also skips the transport-type check and the order-switch listener
			// below.
			return;
		}
		// Ask the driver to choose a transport type when none of the known ones is set
		if (driver.getTransType() != Common.TransType.PUBLIC && driver.getTransType() != Common.TransType.BIKE
				&& driver.getTransType() != Common.TransType.LABO && driver.getTransType() != Common.TransType.DAMAS) {
			Intent intent = new Intent(this, TransActivity.class);
			// The driver goes over as JSON with choose_mode set, and this activity keeps running
			// underneath TransActivity.
			intent.putExtra("driver", driver.toJsonString());
			intent.putExtra("choose_mode", true);
			startActivity(intent);
		}
		setOnOrderCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is stored in the singleton first, so the waiting list reads the new
				// value when it refreshes.
				CurrentInfos.getInstance().setShowOrderPopup(isChecked);
				if (getCurrentFragment() != null && getCurrentFragment() instanceof CloudWaitQuickListFragment) {
					((CloudWaitQuickListFragment) getCurrentFragment()).refreshDataList();
				}
			}
		});
	}

	@Override
	public BaseTabFragment getFragment(int index) {
		// Any index other than 0 or 1 falls through to the done-orders fragment. Each fragment is
		// cached in a field, so repeated calls return the same instance.
		if (index == 0) {
			if (mWaitQuickListFragment == null) {
				mWaitQuickListFragment = new CloudWaitQuickListFragment();
			}
			return mWaitQuickListFragment;
		} else if (index == 1) {
			if (mUndoneListFragment == null) {
				mUndoneListFragment = new CloudDeliveryListFragment();
			}
			return mUndoneListFragment;
		} else {
			if (mDoneListFragment == null) {
				mDoneListFragment = new CloudDoneDeliveryListFragment();
			}
			return mDoneListFragment;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			checkBunlde(intent.getExtras());
		}
	}

	private void checkBunlde(Bundle bundle) {
		if (bundle != null) {
			// new_accept selects between two paths. True registers the order as a fresh accept
			// before opening the delivery screen with preAccept. False marks the driver as
			// delivering and just opens the screen. In both paths a null or empty "quick" string
			// does nothing.
			boolean isNewAccept = bundle.getBoolean("new_accept", false);
			String quickStr = bundle.getString("quick");
			String userStr = bundle.getString("user");
			if (isNewAccept) {
				if (StringUtils.isNotEmpty(quickStr)) {
					Intent intent = new Intent(this, CloudDeliveryActivity.class);
					try {
						// A parse failure, or a null service from getService(), is caught here.
						// CloudDeliveryActivity then does not open, since the accept was never
						// registered.
						Quick quick = JacksonUtils.toObject(quickStr, Quick.class);
						QuickDriverService.getService().getQuickAcceptManager().newAccept(quick);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// The raw JSON strings are passed on rather than the parsed Quick, so
					// CloudDeliveryActivity parses them itself.
					intent.putExtra("quick", quickStr);
					intent.putExtra("user", userStr);
					intent.putExtra("preAccept", true);
					// FLAG_ACTIVITY_NEW_TASK is set on both paths.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				if (StringUtils.isNotEmpty(quickStr)) {
					// The delivering flag is set before the delivery screen starts, and this path
					// does not involve the accept manager.
					CurrentInfos.getInstance().setDelivering(true);
					Intent intent = new Intent(this, CloudDeliveryActivity.class);
					intent.putExtra("quick", quickStr);
					intent.putExtra("user", userStr);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Returning to this screen clears the notification posted under
		// Common.Notification.NOTICE_ID.
		mNotificationManager.cancel(Common.Notification.NOTICE_ID);
		updateQuickSettingLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass; this screen handles no results itself.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The footer view and its child views are set once in initQuickSettingLayout and then
	 * repainted by updateQuickSettingLayout.
	 */
	private View mQuickSettingView;
	private CloudWaitQuickListFragment mWaitQuickListFragment;
	private CloudDeliveryListFragment mUndoneListFragment;
	private CloudDoneDeliveryListFragment mDoneListFragment;

	private View mLayoutAutoAccept;
	private TextView mTvAutoAccept;
	private TextView mTvSettingPrice;
	private TextView mTvSettingDepart;
	private TextView mTvSettingDest;
	private TextView mTvSettingDistance;
	private TextView mTvSettingAutoDistance;
	private TextView mTvDistanceKm;
	private TextView mTvAutoDistanceKm;
	private View mBtnSetting;
	private TextSwitchView mSwitchView;

	private void initQuickSettingLayout() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated without a parent and handed to addFooterView from the base
		// activity.
		mQuickSettingView = inflater.inflate(R.layout.wait_quick_setting_layout, null);
		addFooterView(mQuickSettingView);
		mLayoutAutoAccept = mQuickSettingView.findViewById(R.id.layout_auto_accept);
		// The cast requires the auto-accept view's parent in wait_quick_setting_layout to be a
		// LinearLayout; another parent type would throw ClassCastException here.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mLayoutAutoAccept.getLayoutParams();
		param.width = convertScaledWidth(206.0f);
		param.height = convertScaledHeight(65.0f);
		mLayoutAutoAccept.requestLayout();
		mLayoutAutoAccept.setOnClickListener(mQuickSettingClickListener);
		mTvAutoAccept = (TextView) mQuickSettingView.findViewById(R.id.txt_auto_accept);
		mTvAutoAccept.setPadding(convertScaledWidth(10.0f), 0, convertScaledWidth(50.0f), 0);
		mTvAutoAccept.requestLayout();
		mTvSettingDepart = (TextView) mQuickSettingView.findViewById(R.id.txt_depart);
		mTvSettingDest = (TextView) mQuickSettingView.findViewById(R.id.txt_dest);
		mTvSettingDistance = (TextView) mQuickSettingView.findViewById(R.id.txt_distance);
		mTvSettingAutoDistance = (TextView) mQuickSettingView.findViewById(R.id.txt_auto_distance);
		mTvSettingPrice = (TextView) mQuickSettingView.findViewById(R.id.txt_price);
		mTvDistanceKm = (TextView) mQuickSettingView.findViewById(R.id.txt_distance_km);
		mTvAutoDistanceKm = (TextView) mQuickSettingView.findViewById(R.id.txt_auto_distance_km);

		// Every setting label shares one listener, which tells them apart by view id.
		mTvSettingDepart.setOnClickListener(mQuickSettingClickListener);
		mTvSettingDest.setOnClickListener(mQuickSettingClickListener);
		mTvSettingDistance.setOnClickListener(mQuickSettingClickListener);
		mTvSettingAutoDistance.setOnClickListener(mQuickSettingClickListener);
		mTvSettingPrice.setOnClickListener(mQuickSettingClickListener);
		mBtnSetting = mQuickSettingView.findViewById(R.id.btn_resetting);
		mBtnSetting.setOnClickListener(mQuickSettingClickListener);
		
		mSwitchView = (TextSwitchView) mQuickSettingView.findViewById(R.id.txt_switch);
		mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The filter choice goes into the singleton first, and the list is refreshed only
				// when the current fragment is a WaitQuickListFragment.
				CurrentInfos.getInstance().setUseFilterList(isChecked);
				if (getCurrentFragment() != null && getCurrentFragment() instanceof WaitQuickListFragment) {
					((WaitQuickListFragment) getCurrentFragment()).refreshDataList();
				}
			}
		});
	}

	private void updateQuickSettingLayout() {
		// initQuickSettingLayout normally runs in onCreate; this guard keeps the view fields
		// non-null if that has not happened.
		if (mQuickSettingView == null) {
			initQuickSettingLayout();
		}
		CurrentInfos infos = CurrentInfos.getInstance();
		String distance = null;
		int distanceKm = infos.getAvailableOrderRange();
		if (distanceKm > 0) {
			// Integer division truncates. For example, 5500 gives "5". Zero or negative shows
			// "all" and hides the unit label.
			distance = String.valueOf(distanceKm / 1000);
			mTvDistanceKm.setVisibility(View.VISIBLE);
		} else {
			distance = getString(R.string.all);
			mTvDistanceKm.setVisibility(View.GONE);
		}
		// The switch is set from the stored value, so it matches the singleton each time the
		// screen resumes.
		mSwitchView.setChecked(CurrentInfos.getInstance().isUseFilterList());
		String autoDistance = null;
		DecimalFormat df = new DecimalFormat("#.#");
		float autoDistanceKm = infos.getAutoOrderRange();
		if (autoDistanceKm > 0) {
			// Float division keeps one decimal through "#.#". For example, 2500 gives "2.5" and
			// 3000 gives "3".
			autoDistance = df.format(autoDistanceKm / 1000);
			mTvAutoDistanceKm.setVisibility(View.VISIBLE);
		} else {
			autoDistance = getString(R.string.all);
			mTvAutoDistanceKm.setVisibility(View.GONE);
		}
		String price = null;
		// Manual pricing takes precedence over the stored price range.
		if (infos.getIsUsedManualPrice()) {
			price = getString(R.string.manual);
		} else {
			// Integer division truncates before the check. For example, 15000 shows "15", while
			// any value below 1000 becomes 0 and shows "all".
			int priceRange = infos.getPriceOrderRange() / 1000;
			if (priceRange > 0) {
				price = String.valueOf(priceRange);
			} else {
				price = getString(R.string.all);
			}
		}
		// The same background and text colour choice is repeated in the click listener, so the
		// toggle and a resume paint the same look.
		mLayoutAutoAccept.setBackgroundResource(
				CurrentInfos.getInstance().isAutoAcceptMode() ? R.drawable.auto_accept_check_bg_sel : R.drawable.auto_accept_check_bg_nor);
		mTvAutoAccept.setTextColor(CurrentInfos.getInstance().isAutoAcceptMode() ? 0xffffffff : 0xff222222);
		mTvSettingDistance.setText(distance);
		mTvSettingAutoDistance.setText(autoDistance);
		mTvSettingPrice.setText(price);
		String startLocation = CurrentInfos.getInstance().getAllFilterAddress(true);
		// Filter addresses are cut to their first 20 characters. A null or empty result shows
		// "all", since StringUtils.isEmpty treats null as empty.
		if (StringUtils.isNotEmpty(startLocation) && startLocation.length() > 20) {
			startLocation = startLocation.substring(0, 20);
		}
		if (StringUtils.isEmpty(startLocation)) {
			startLocation = getString(R.string.all);
		}
		mTvSettingDepart.setText(startLocation);
		String destLocation = CurrentInfos.getInstance().getAllFilterAddress(false);
		if (StringUtils.isNotEmpty(destLocation) && destLocation.length() > 20) {
			destLocation = destLocation.substring(0, 20);
		}
		if (StringUtils.isEmpty(destLocation)) {
			destLocation = getString(R.string.all);
		}
		mTvSettingDest.setText(destLocation);
	}

	View.OnClickListener mQuickSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_resetting:
			case R.id.txt_depart:
			case R.id.txt_dest:
			case R.id.txt_distance:
			case R.id.txt_price:
			case R.id.txt_auto_distance: {
				Intent intent = new Intent(CloudOrderActivity.this, OrderSettingActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an OrderSettingActivity already at the top
				// instead of stacking another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The index extra selects the settings page: price and both distance labels go to
				// 2, depart to 0 and dest to 1. The reset button sends no index.
				if (v.getId() == R.id.txt_price) {
					intent.putExtra("index", 2);
				} else if (v.getId() == R.id.txt_depart) {
					intent.putExtra("index", 0);
				} else if (v.getId() == R.id.txt_dest) {
					intent.putExtra("index", 1);
				} else if (v.getId() == R.id.txt_auto_distance || v.getId() == R.id.txt_distance) {
					intent.putExtra("index", 2);
				}
				startActivity(intent);
			}
				break;
			case R.id.layout_auto_accept: {
				// The mode is flipped in the singleton and repainted at once, without a full
				// updateQuickSettingLayout.
				CurrentInfos.getInstance().setAutoAcceptMode(!CurrentInfos.getInstance().isAutoAcceptMode());
				mLayoutAutoAccept.setBackgroundResource(
						CurrentInfos.getInstance().isAutoAcceptMode() ? R.drawable.auto_accept_check_bg_sel : R.drawable.auto_accept_check_bg_nor);
				mTvAutoAccept.setTextColor(CurrentInfos.getInstance().isAutoAcceptMode() ? 0xffffffff : 0xff222222);
			}
				break;
			}
		}
	};

	/**
	 * The order-event callbacks from here through onChangedQuickStatusFromAdmin are left empty, so
	 * these events cause no direct change on this screen.
	 */
	@Override
	public void onAcceptedOtherDriver(Quick quick) {
	}

	@Override
	public void onCancelQuick(Quick quick) {
	}

	@Override
	public void onNewQuickResponse(QuickPopupData data) {
	}

	@Override
	public void onChangedQuickStatusFromAdmin(Quick quick) {
	}

	@Override
	public void onChangedGpsStatus(boolean isEnabled) {
		// Events that arrive while isActive is false are ignored. When active, the popup appears
		// only when GPS turns off, not when it turns back on.
		if (!isActive || !isActive) {
			return;
		}
		if (!isEnabled) {
			showGpsTurnOnPopup();
		}
	}

	@Override
	protected int getHeaderStringResourceId() {
		// Returns 0, so no header string resource is given to the base activity.
		return 0;
	}

	/**
	 * Left empty, like the other quick callbacks above.
	 */
	@Override
	public void onChangedQuickInfo(Quick quick) {
	}

	@Override
	public void onChangedTab(int position) {
	}

	@Override
	protected void onClickBottomButton() {
	}

	@Override
	public void onChangedLocation(double latitude, double longitude) {
	}
}
