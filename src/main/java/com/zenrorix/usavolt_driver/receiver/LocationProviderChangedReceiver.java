/*
 * Shows a long toast saying whether location is available: true when either the GPS or the network
 * provider is enabled.
 */
package com.zenrorix.usavolt_driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import com.zenrorix.usavolt_driver.utils.ToastUtil;

public class LocationProviderChangedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent){

		LocationManager manager = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		boolean locationServiceEnabled = false;

		// The non-short-circuit OR queries both providers; e.g. GPS off and network on gives false
		// after this line and true after the next.
		locationServiceEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) | locationServiceEnabled;
		locationServiceEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) | locationServiceEnabled;

		ToastUtil.show(context.getApplicationContext(), "DriverLocation service status : " + locationServiceEnabled, Toast.LENGTH_LONG);
	}
}
