/*
 * The driver's main order screen, with three tabs (waiting orders, orders in progress and finished
 * orders) whose fragments are built on first request, plus a footer panel that summarizes the
 * order filter settings held in the CurrentInfos singleton. Launch or new intents carrying quick
 * and user JSON extras send the driver straight to DeliveryActivity; on the pre-accept path the
 * order is first registered with the service's accept manager. onCreate builds the footer and
 * onResume refills it, so values changed in OrderSettingActivity appear on return. Both switches
 * write their flag into CurrentInfos and refresh the waiting list only when that tab is showing.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.NotificationManager;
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
import com.zenrorix.usavolt_driver.fragment.DoneDeliveryListFragment;
import com.zenrorix.usavolt_driver.fragment.UndoneDeliveryListFragment;
import com.zenrorix.usavolt_driver.fragment.WaitQuickListFragment;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.widget.TextSwitchView;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * Of the service callbacks implemented here, only the GPS status change does anything.
 */
public class DriverOrderActivity extends BaseTabActivity
implements QuickDriverService.OnQuickListener{

	/**
	 * Each tab fragment is cached after getFragment first creates it, so switching tabs reuses the
	 * same instance.
	 */
	private WaitQuickListFragment mWaitQuickListFragment;
	private UndoneDeliveryListFragment mUndoneListFragment;
	private DoneDeliveryListFragment mDoneListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.titleWaitQuickActivity);
		// Launch extras are handled before the tabs are added, but not again when the activity is
		// recreated; onNewIntent repeats this when the activity is reused.
		if(getIntent() != null && savedInstanceState == null){
			checkBunlde(getIntent().getExtras());		
		}
		showNextButton(false);
		showSideMargin(false);
		showOrderSwitch(true);
		// The footer panel is inflated here so that onResume can fill it with current settings.
		initQuickSettingLayout();
		// The order of these tabs must match the indices in getFragment: 0 is waiting orders, 1 is
		// in progress and 2 is done.
		addTab(R.string.order);
		addTab(R.string.order_operate);
		addTab(R.string.done);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The service may not be running yet, in which case the GPS check is skipped rather than
		// failing.
		QuickDriverService service = QuickDriverService.getService();
		if(service != null && !service.isGpsEnable()){
			showGpsTurnOnPopup();
		}
		Driver driver = CurrentInfos.getInstance().getDriver();
		// Without driver info the screen cannot work, so the OK button closes it, and the return
		// skips registering the order switch listener.
		if(driver == null){
			showOkDialog(R.string.noti, R.string.errorRequestDriverInfo, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});
			return;
		}else if(driver.getTransType() == Common.TransType.NONE){
			Intent intent = new Intent(this, TransActivity.class);
			intent.putExtra("driver", driver.toJsonString());
			intent.putExtra("choose_mode", true);
			startActivity(intent);
		}
		// The order switch stores whether new-order popups are shown, and only the waiting list
		// tab is refreshed to reflect it.
		setOnOrderCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				CurrentInfos.getInstance().setShowOrderPopup(arg1);
				if(getCurrentFragment() != null){
					if(getCurrentFragment() instanceof WaitQuickListFragment){
						((WaitQuickListFragment)getCurrentFragment()).refreshDataList();
					}
				}
			}
		});
	}

	@Override
	protected int getHeaderStringResourceId() {
		return 0;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			checkBunlde(intent.getExtras());
		}
	}
	
	/**
	 * Both paths need non-empty quick and user strings; otherwise nothing happens. With new_accept
	 * the order is parsed and registered before DeliveryActivity opens with preAccept set, while
	 * without it the driver is marked as delivering and the same screen opens.
	 */
	private void checkBunlde(Bundle bundle){
		if(bundle != null){
			boolean mIsPreAccept = bundle.getBoolean("new_accept", false);
			String qString = bundle.getString("quick");
			String uString = bundle.getString("user");
			if(mIsPreAccept){
				if(StringUtils.isNotEmpty(qString) && StringUtils.isNotEmpty(uString)){
					Intent intent = new Intent(this,  DeliveryActivity.class);
					// Any exception from parsing or from the accept manager is printed, and the
					// delivery screen does not open, since the accept was never registered.
					try {
						Quick quick = JacksonUtils.toObject(qString, Quick.class);
						// If the service is not running, getService() returns null and the
						// resulting exception is caught below like a parse failure.
						QuickDriverService.getService().getQuickAcceptManager().newAccept(quick);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
	
					intent.putExtra("quick", qString);
					intent.putExtra("user", uString);
					intent.putExtra("preAccept", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);	
				}			
			}else{
				if(StringUtils.isNotEmpty(qString) && StringUtils.isNotEmpty(uString)){
					// The delivering flag is set only on this path, not on the pre-accept path
					// above.
					CurrentInfos.getInstance().setDelivering(true);
					Intent intent = new Intent(this,  DeliveryActivity.class);
					intent.putExtra("quick", qString);
					intent.putExtra("user", uString);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);				
				}
			}
		}
	}

	@Override
	public BaseTabFragment getFragment(int index) {
		// Any index other than 0 or 1 yields the done fragment, which is always created with index
		// 2.
		if(index == 0){
			if(mWaitQuickListFragment == null){
				mWaitQuickListFragment = WaitQuickListFragment.getInstance(index);
			}
			return mWaitQuickListFragment;
		}else if(index == 1){
			if(mUndoneListFragment == null){
				mUndoneListFragment = UndoneDeliveryListFragment.getInstance(index);
			}
			return mUndoneListFragment;
		}
		if(mDoneListFragment == null){
			mDoneListFragment = DoneDeliveryListFragment.getInstance(2);
		}
		return mDoneListFragment;
	}

	@Override
	public void onChangedTab(int index) {
	}

	@Override
	public void onAcceptedOtherDriver(Quick item) {
		
	}

	@Override
	public void onNewQuickResponse(QuickPopupData popupData) {
	}

	@Override
	public void onCancelQuick(Quick quick) {
	}

	@Override
	public void onChangedQuickStatusFromAdmin(Quick quick) {
	}

	@Override
	public void onChangedQuickInfo(Quick quick) {
	}

	@Override
	public void onChangedGpsStatus(boolean enable) {
		// The GPS popup appears only while this activity is active and GPS has just been turned
		// off.
		if(isActive && isActive){
			if(!enable){
				showGpsTurnOnPopup();
			}
			return;
		}
	}

	@Override
	public void onChangedLocation(double lat, double lng) {
	}

	@Override
	protected void onClickBottomButton() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(Common.Notification.NOTICE_ID);
		updateQuickSettingLayout();
	}
	
	private View mQuickSettingView;
	private TextView mTvAutoAccept;
	private View mLayoutAutoAccept;
	private TextView mTvSettingDepart;
	private TextView mTvSettingDest;
	private TextView mTvDistanceKm;
	private TextView mTvSettingDistance;
	private TextView mTvAutoDistanceKm;
	private TextView mTvSettingAutoDistance;
	private TextView mTvSettingPrice;
	private View mBtnSetting;
	private TextSwitchView mSwitchView;
	/**
	 * The auto-accept box is sized from scaled design units (206 by 65) and wired to the click
	 * listener, but starts hidden with GONE.
	 */
	private void  initQuickSettingLayout(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mQuickSettingView = inflater.inflate(R.layout.wait_quick_setting_layout, null);
		addFooterView(mQuickSettingView);
		
		mLayoutAutoAccept = mQuickSettingView.findViewById(R.id.layout_auto_accept);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutAutoAccept.getLayoutParams();
		params.width = convertScaledWidth(206);
		params.height = convertScaledHeight(65);
		mLayoutAutoAccept.requestLayout();
		mLayoutAutoAccept.setOnClickListener(mQuickSettingClickListener);
		mLayoutAutoAccept.setVisibility(View.GONE);
		
		//auto accept

		mTvAutoAccept = (TextView) mQuickSettingView.findViewById(R.id.txt_auto_accept);
		// The larger right padding keeps the label clear of the box's right side.
		mTvAutoAccept.setPadding(convertScaledWidth(10), 0, convertScaledWidth(50), 0);
		mTvAutoAccept.requestLayout();

		//depart address

		mTvSettingDepart = (TextView) mQuickSettingView.findViewById(R.id.txt_depart);

		//dest address
		mTvSettingDest = (TextView) mQuickSettingView.findViewById(R.id.txt_dest);

		//distance
		mTvSettingDistance = (TextView) mQuickSettingView.findViewById(R.id.txt_distance);

		//auto distance
		mTvSettingAutoDistance = (TextView) mQuickSettingView.findViewById(R.id.txt_auto_distance);

		//price
		mTvSettingPrice = (TextView) mQuickSettingView.findViewById(R.id.txt_price);

		//distance km
		mTvDistanceKm = (TextView) mQuickSettingView.findViewById(R.id.txt_distance_km);
		//auto distance km
		mTvAutoDistanceKm = (TextView) mQuickSettingView.findViewById(R.id.txt_auto_distance_km);
		mTvSettingDepart.setOnClickListener(mQuickSettingClickListener);
		mTvSettingDest.setOnClickListener(mQuickSettingClickListener);
		mTvSettingDistance.setOnClickListener(mQuickSettingClickListener);
		mTvSettingAutoDistance.setOnClickListener(mQuickSettingClickListener);
		mTvSettingPrice.setOnClickListener(mQuickSettingClickListener);

		//setting button
		mBtnSetting = mQuickSettingView.findViewById(R.id.btn_resetting);
		mBtnSetting.setOnClickListener(mQuickSettingClickListener);

		// order list using switch
		mSwitchView = (TextSwitchView)mQuickSettingView.findViewById(R.id.txt_switch);
		// The filter switch stores whether the filtered list is used, then refreshes the waiting
		// list if it is the current tab.
		mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CurrentInfos.getInstance().setUseFilterList(isChecked);
				if(getCurrentFragment() != null){
					if(getCurrentFragment() instanceof WaitQuickListFragment){
						((WaitQuickListFragment)getCurrentFragment()).refreshDataList();
					}
				}
			}
		});
	}

	/**
	 * Tapping auto-accept flips the mode and restyles the box: the selected background gets white
	 * text and the normal one dark gray. Each other target opens OrderSettingActivity at a page
	 * index (0 for depart, 1 for destination, 2 for the distance and price fields, and none for
	 * the reset button). CLEAR_TOP with SINGLE_TOP reuses an existing settings screen instead of
	 * stacking another.
	 */
	View.OnClickListener mQuickSettingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.layout_auto_accept:
				CurrentInfos.getInstance().setAutoAcceptMode(!(CurrentInfos.getInstance().isAutoAcceptMode()));
				mLayoutAutoAccept.setBackgroundResource(CurrentInfos.getInstance().isAutoAcceptMode()?R.drawable.auto_accept_check_bg_sel:R.drawable.auto_accept_check_bg_nor);
				mTvAutoAccept.setTextColor(CurrentInfos.getInstance().isAutoAcceptMode()?0xFFFFFFFF:0xFF222222);
				break;
			case R.id.txt_depart:
				Intent intent = new Intent(DriverOrderActivity.this, OrderSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("index", 0);
				startActivity(intent);
				break;
			case R.id.txt_dest:
				intent = new Intent(DriverOrderActivity.this, OrderSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("index", 1);
				startActivity(intent);
				break;
			case R.id.txt_distance:
			case R.id.txt_auto_distance:
			case R.id.txt_price:
				intent = new Intent(DriverOrderActivity.this, OrderSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("index", 2);
				startActivity(intent);
				break;
			case R.id.btn_resetting:
				intent = new Intent(DriverOrderActivity.this, OrderSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}

		}

	};

	private void updateQuickSettingLayout(){
		// Guards against being called before the footer exists, since every view field below is
		// dereferenced.
		if(mQuickSettingView == null){
			initQuickSettingLayout();
		}
		CurrentInfos settings = CurrentInfos.getInstance();
		String sDistance = null;
		String sAutoDistance = null;
		String sPrice = null;
		// The range is integer-divided by 1000 and shown beside a km label, so 2500 becomes "2".
		// Zero or a negative value shows the "all" text and hides the label.
		int distance = settings.getAvailableOrderRange();
		if(distance > 0){
			sDistance = String.valueOf(distance/1000);
			mTvDistanceKm.setVisibility(View.VISIBLE);
		}else{
			sDistance = getString(R.string.all);
			mTvDistanceKm.setVisibility(View.GONE);
		}

		// Syncs the switch with the stored flag. Setting it can fire the switch listener, which
		// writes the same value back and may refresh the list.
		mSwitchView.setChecked(CurrentInfos.getInstance().isUseFilterList());
		DecimalFormat format = new DecimalFormat("#.#");
		// Unlike the range above, this value keeps one decimal through the "#.#" pattern, so 2500
		// shows as "2.5" and 3000 as "3".
		float autoDistance = settings.getAutoOrderRange();
		if(autoDistance > 0){
			sAutoDistance = format.format(autoDistance/1000);
			mTvAutoDistanceKm.setVisibility(View.VISIBLE);
		}else{
			sAutoDistance = getString(R.string.all);
			mTvAutoDistanceKm.setVisibility(View.GONE);
		}

		// The manual-price flag overrides the stored range. Otherwise the range is integer-divided
		// by 1000, so 15000 shows "15" and anything below 1000 gives 0 and shows "all".
		if(settings.getIsUsedManualPrice()){
			sPrice = getString(R.string.manual);
		}else{
			int iPrice = settings.getPriceOrderRange()/1000;
			if(iPrice > 0){
				sPrice = String.valueOf(iPrice);
			}else{
				sPrice = getString(R.string.all);
			}
		}
		// The auto-accept styling is reapplied here so it matches the stored mode after returning
		// to the screen.
		mLayoutAutoAccept.setBackgroundResource(CurrentInfos.getInstance().isAutoAcceptMode()?R.drawable.auto_accept_check_bg_sel:R.drawable.auto_accept_check_bg_nor);
		mTvAutoAccept.setTextColor(CurrentInfos.getInstance().isAutoAcceptMode()?0xFFFFFFFF:0xFF222222);
		mTvSettingDistance.setText(sDistance);
		mTvSettingAutoDistance.setText(sAutoDistance);
		mTvSettingPrice.setText(sPrice);

		// The departure filter text is cut to its first 20 characters, and a null or empty value
		// shows "all". The destination text below follows the same rules.
		String sDepart = settings.getAllFilterAddress(true);
		if(StringUtils.isNotEmpty(sDepart) && sDepart.length() > 20){
			sDepart = sDepart.substring(0, 20);
		}
		if(StringUtils.isEmpty(sDepart)){
			sDepart = getString(R.string.all);
		}
		mTvSettingDepart.setText(sDepart);

		String sDest = settings.getAllFilterAddress(false);
		if(StringUtils.isNotEmpty(sDest) && sDest.length() > 20){
			sDest = sDest.substring(0, 20);
		}
		if(StringUtils.isEmpty(sDest)){
			sDest = getString(R.string.all);
		}
		mTvSettingDest.setText(sDest);
	}

	/**
	 * No request codes are handled here; results only go to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
