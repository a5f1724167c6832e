/*
 * Maps a quick status code to a localized notification message, read through the application-wide
 * context.
 */
package com.zenrorix.usavolt_driver.common;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.R;

/**
 * Quick Status에 따른 메시지 선정
 */
public class StatusMessage {

    public static String getMessage(int status) {

        String msg = "";

        switch (status) {

            // PRE_ASSIGNED_DRIVER falls through and shares the assigned-driver message. Any status
            // not listed here returns an empty string.
            case Common.Status.PRE_ASSIGNED_DRIVER:

            case Common.Status.ASSIGNED_DRIVER:

                msg = GlobalData.getContext().getString(R.string.gcm_assgined_driver);

                break;

            case Common.Status.GOING_PICK_UP:

                msg = GlobalData.getContext().getString(R.string.gcm_going_pick_up);

                break;

            case Common.Status.BEFORE_ARRIVE_5MIN:

                msg = GlobalData.getContext().getString(R.string.gcm_before_arrive_5min);

                break;

            case Common.Status.DELIVERING:

                msg = GlobalData.getContext().getString(R.string.gcm_delivering);

                break;

            case Common.Status.DONE_DELIVER:

                msg = GlobalData.getContext().getString(R.string.gcm_done_delivery);

                break;

        }

        return msg;

    }

}
