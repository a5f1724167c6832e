/*
 * Keeps a QuickDriverService reference for subclasses and registers the activity as its
 * OnQuickListener while in front. onCreate takes the instance from
 * QuickDriverService.getService(). When that is null, doBindService binds, and the connection
 * stores the bound instance, adds the listener and then calls onServiceBound. onStart and onResume
 * add the listener, onPause removes it, and mIsBound limits doUnbindService to a bind this class
 * made.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;

import java.util.ArrayList;

public abstract class BaseServiceActivity extends BaseActionBarActivity implements QuickDriverService.OnQuickListener {
	protected String LOG_TAG = BaseServiceActivity.class.getSimpleName();


	public static ArrayList<Activity> actList = new ArrayList<Activity>();
	protected QuickDriverService mService;
	/**
	 * Holds the return of bindService, which is false when the bind request failed.
	 */
	private boolean mIsBound = false;
	protected Context mContext = null;

	public BaseServiceActivity() {
		super();
	}
	
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mService = QuickDriverService.getService();
	}

    private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Obtain the service instance through the local binder.
			mService = ((QuickDriverService.LocalBinder)service).getService();
			LogUtils.e(LOG_TAG, "onServiceConnected.... service : " + mService);
			if (mService != null) {
				mService.addOnQuickListener(BaseServiceActivity.this);
				// Runs after the listener is added, so the subclass hook starts with the listener
				// already registered.
				onServiceBound();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Android calls this when the connection is lost, not on unbindService.
			mService = null;
			LogUtils.e(LOG_TAG, "onServiceDisconnected.");
		}
	};

	public QuickDriverService getService() {
		return mService;
	}

	/**
	 * Package-private and abstract, so only subclasses in this package can implement it.
	 */
	abstract void onServiceBound();


	protected void onPause() {
		LogUtils.e(LOG_TAG, "onPause");
		super.onPause();
		if (mService != null) {
			mService.removeOnQuickListener(this);
		}
	}

	protected void onStart() {
		super.onStart();
		if (mService != null) {
			mService.addOnQuickListener(this);
		}
	}

	protected void onResume() {
		LogUtils.e(LOG_TAG, "onResume");
		super.onResume();
		// onPause removed the listener; a pause without a stop (a dialog on top) has no onStart.
		if (mService != null) {
			mService.addOnQuickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.e(LOG_TAG, "onDestroy");


		super.onDestroy();

		// Only the reference is dropped here; unbinding is left to doUnbindService.
		mService = null;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
	}

	public void setContext(Context appContext) {
		mContext = appContext;
	}

	protected void doBindService() {
		if (mService == null) {
			// BIND_AUTO_CREATE starts the service if it is not running; the bind is skipped while
			// mService is already set.
			mIsBound = bindService(new Intent(BaseServiceActivity.this, QuickDriverService.class), mConnection, Context.BIND_AUTO_CREATE);
			LogUtils.e(LOG_TAG, "Binding.");
		}
	}

	/**
	 * Unbinds only what doBindService bound, once.
	 */
	protected void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}
}
