package com.zenrorix.usavolt_driver.common;

import com.zenrorix.usavolt_driver.R;

/**
 * Quick Status에 따른 메시지 선정
 */
public class StatusMessage {

    /**
     * Statuses 7 and 10 fall through to the same message. Any status not listed returns an empty
     * string. Strings are read through GlobalData's context.
     */
    public static String getMessage(int status) {

        String msg = "";

        switch (status) {

            case 7:

            case 10:

                msg = GlobalData.getContext().getString(R.string.gcm_assgined_driver);

                break;

            case 20:

                msg = GlobalData.getContext().getString(R.string.gcm_going_pick_up);

                break;

            case 30:

                msg = GlobalData.getContext().getString(R.string.gcm_before_arrive_5min);

                break;

            case 40:

                msg = GlobalData.getContext().getString(R.string.gcm_delivering);

                break;

            case 50:

                msg = GlobalData.getContext().getString(R.string.gcm_done_delivery);

                break;

        }

        return msg;

    }

}
