/*
 * Starts QuickDriverService again after device boot or after a broadcast carrying
 * SERVICE_RESTART_ACTION. It does so only while CurrentInfos reports that the driver is working.
 */
package com.zenrorix.usavolt_driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;

public class RestartReceiver extends BroadcastReceiver {

	public static final String SERVICE_RESTART_ACTION = "com.zenrorix.qq_driver.service.restart";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!CurrentInfos.getInstance().isWorking()){
			return;
		}
		// The two action checks are independent ifs; any other action falls through without
		// starting anything, and a null action throws here.
		if(intent.getAction().equals(SERVICE_RESTART_ACTION)){
			LogUtils.d("RestartReceiver", "Service dead, but resurrection");
			context.startService(new Intent(context, QuickDriverService.class));
		}
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			LogUtils.d("RestartService", "ACTION_BOOT_COMPLETED");
			context.startService(new Intent(context, QuickDriverService.class));
		}
	}
}
