/*
 * Handles push messages forwarded by GcmBroadcastReceiver, on IntentService's worker thread.
 * Send-error and deleted types are only logged. A normal message's URL-encoded "data" extra is
 * decoded and parsed from JSON into a GcmMessage. It is acted on only when it targets quickDriver
 * and names the logged-in, accepted driver stored in preferences. A workStart command sets the
 * working flag in CurrentInfos and starts QuickDriverService; workOut stops that service's work,
 * finishes the task and exits the process. Every return path calls completeWakefulIntent so the
 * receiver's wake lock is released.
 */
package com.zenrorix.usavolt_driver.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;

import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

public class GcmIntentService extends IntentService{

	private final String LOG_TAG = GcmIntentService.class.getSimpleName();

	public static final int NOTIFICATION_ID = 1;

	public GcmIntentService(){
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent){

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// An empty bundle skips all handling and goes straight to the release at the end.
		if(!extras.isEmpty()){
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				LogUtils.w(LOG_TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				LogUtils.w(LOG_TAG, "Deleted messages on server: " + extras.toString());
			} else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
				try{
					String data = extras.getString("data");
					// A missing or empty data extra ends handling here, so the wake lock is
					// released first, because this return skips the final call.
					if(StringUtils.isEmpty(data)){
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}
					String msg = "";
					// A malformed percent-escape makes decode throw; the message is dropped and
					// the wake lock released before returning.
					try {
						msg = URLDecoder.decode(data, "UTF-8");
					} catch (Exception e) {
						LogUtils.w(LOG_TAG, "decode error");
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}
					LogUtils.i(LOG_TAG, "Gcm Recived data : " + msg);
					// Any exception from parsing or from the handling below is caught by the outer
					// catch, so control still reaches completeWakefulIntent at the end.
					GcmMessage newDataMsg = JacksonUtils.toObject(msg, GcmMessage.class);

					StringBuilder sb = new StringBuilder();

					if(StringUtils.isNotEmpty(newDataMsg.getTarget())){
						if(newDataMsg.getTarget().equals("quickDriver")){
							String userData = PreferenceUtil.instance(this).getDriver();

							if(StringUtils.isNotEmpty(userData)){
								Driver driver = JacksonUtils.toObject(userData, Driver.class);
								// A command applies only when the user is logged in, both driver
								// objects exist, the stored driver is accepted and the two driver
								// numbers match.
								if (PreferenceUtil.instance(getApplicationContext()).getIsLogin() &&
										newDataMsg.getDriver() != null && driver != null && driver.isAccept() && driver.getDriverNo() == newDataMsg.getDriver().getDriverNo()) {
									if (newDataMsg.getCommand().equals("workStart")) {
										// The flag is set before the service starts; ConnReceiver
										// and RestartReceiver ignore their broadcasts while it is
										// false.
										CurrentInfos.getInstance().setWorking(true);
										startService(new Intent(getApplicationContext(), QuickDriverService.class));
										// Notifications confirming the command appear only in
										// non-release builds.
										if (!Common.IS_RELEASE) {
											sendNotification(getApplication().getString(R.string.work), "WorkStart From Center", newDataMsg);
										}
									} else if (newDataMsg.getCommand().equals("workOut")) {
										// The static service reference may be null, in which case
										// stopWorking is skipped.
										QuickDriverService service = QuickDriverService.getService();
										if (service != null) {
											service.stopWorking();
										}
										if (ActivityHolder.getTopActivity() != null &&
												ActivityHolder.getTopActivity().isAlive()) {
											// finishAffinity closes the top activity and every
											// activity below it in the same task.
											ActivityCompat.finishAffinity(ActivityHolder.getTopActivity());
										}
										if (!Common.IS_RELEASE) {
											sendNotification(getApplication().getString(R.string.notWork), "WorkOut From Center", newDataMsg);
										}
										// The process ends here, so nothing after this line runs
										// for workOut, including the final completeWakefulIntent.
										System.exit(0);
									}
								}
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		// Releases the wake lock for handled messages, for the non-message types and for caught
		// exceptions.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	private void sendNotification(String statusMsg, String detailMsg, GcmMessage dataMsg) {
		Intent menuIntent = new Intent(this, MainMenuActivity.class);

		// NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP removes
		// activities above an existing MainMenuActivity.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		menuIntent.setFlags(flags);
		// FLAG_UPDATE_CURRENT with request code 0 makes later notifications update the same
		// PendingIntent instead of keeping an older one.
		PendingIntent intent = PendingIntent.getActivity(this, 0, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.noti_icon_s)
						.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
								R.drawable.noti_icon_l))
						.setContentTitle(statusMsg)
						.setContentText(detailMsg)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(intent)
						.setVibrate(new long[]{0, 500});

		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id from Common means each new notification replaces the previous one rather than
		// stacking.
		notificationManager.notify(Common.Notification.NOTICE_ID, builder.build());
	}


}
