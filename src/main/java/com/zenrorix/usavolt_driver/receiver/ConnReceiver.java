/*
 * Restarts QuickDriverService whenever this receiver gets a broadcast while the driver is working.
 * Both branches stop and then start the service, whatever the action or the network state.
 */
package com.zenrorix.usavolt_driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.service.QuickDriverService;

public class ConnReceiver extends BroadcastReceiver{
	public static final String ACTION_RESTART_SERVICE = "com.rc.kiwi.service.PendleService.RESTART";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts are ignored until the working flag in CurrentInfos is set, as
		// GcmIntentService does on workStart.
		if(!CurrentInfos.getInstance().isWorking()){
			return;
		}

		String action = intent.getAction();

		// Any exception, including a null action failing on equals, is caught and only printed.
		try{
			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				NetworkInfo mobileNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// Stop is issued before start, so the service is shut down and started again
				// rather than only receiving another start request.
				QuickDriverService.actionStop(context);
				QuickDriverService.actionStart(context);

			} else {

				ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				NetworkInfo mobileNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				QuickDriverService.actionStop(context);
				QuickDriverService.actionStart(context);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
