/*
 * Reports an error log file named in the broadcast. When both the filePath and fileName extras are
 * non-empty, it builds an ErrorLogRequest tagged with the current driver's number and sends it.
 */
package com.zenrorix.usavolt_driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.ErrorLogRequest;
import com.zenrorix.usavolt_driver.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class ErrorReportReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent){

		Bundle bundle = intent.getExtras();
		// getExtras is used without a null check, so a broadcast with no extras throws here.
		String filePath = bundle.getString("filePath");
		String simpleFileName = bundle.getString("fileName");

		LogUtils.i("ErrorReportReceiver", "fileNmae = " + filePath);

		if(StringUtils.isNotEmpty(filePath) && StringUtils.isNotEmpty(simpleFileName)){

			Driver driver = CurrentInfos.getInstance().getDriver();

			// Zero is kept as the driver number when CurrentInfos has no driver, so the report is
			// still sent.
			int driverNo = 0;

			if(driver != null){
				driverNo = driver.getDriverNo();
			}

			ErrorLogRequest errorLogRequest = new ErrorLogRequest(context.getApplicationContext(),true, driverNo,
					filePath,simpleFileName);

			errorLogRequest.request();
		}
	}
}
