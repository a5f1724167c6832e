/*
 * Receives incoming push broadcasts and logs every extra as key, value and runtime class. It then
 * hands the same intent to GcmIntentService through startWakefulService, which keeps a wake lock
 * held until that service calls completeWakefulIntent.
 */
package com.zenrorix.usavolt_driver.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zenrorix.usavolt_driver.utils.LogUtils;

import java.util.Set;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver{

	private final String LOG_TAG = GcmBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent){

		LogUtils.i(LOG_TAG, "|======== onReceive =========|");
		Bundle extras = intent.getExtras();
		Set<String> keys = extras.keySet();
		for(String key : keys){
			Object value = extras.get(key);
			// Each value is dereferenced here, so an extra holding null throws before the service
			// is started.
			LogUtils.i(LOG_TAG, "|" + String.format("%s : %s (%s)", key, value.toString(), value.getClass().getName()) + "|");
		}
		LogUtils.i(LOG_TAG, "|===========================|");

		// The component is set on the received intent itself, so the service gets the original
		// extras unchanged.
		ComponentName comp = new ComponentName(context.getApplicationContext().getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context.getApplicationContext(), (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);

	}
}
