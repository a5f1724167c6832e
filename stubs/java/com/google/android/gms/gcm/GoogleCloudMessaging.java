// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging, Google's push-service client from
// play-services-gcm, which no registry serves. It keeps only the members the app calls: no
// network, the registration id is made from the app's package and the sender id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Never throws here; the library's register blocks on the network and throws IOException when
     * the service cannot be reached.
     */
    public String register(String senderId) throws IOException {
        return mContext.getPackageName() + ":" + senderId;
    }

    /**
     * The intent's "message_type" extra; a push without one is a plain message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
