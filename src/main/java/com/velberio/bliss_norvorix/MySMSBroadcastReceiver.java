/*
 * Forwards one SMS Retriever result to whichever listener initOTPListener last set: a SUCCESS
 * status passes the message text to onOTPReceived, a TIMEOUT status calls onOTPTimeOut, and any
 * other intent or status leads to no call.
 */
package com.velberio.bliss_norvorix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS Retriever broadcast for the OTP screens and hands the message, or the time-out,
 * to their listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public interface OTPReceiveListener {
        void onOTPReceived(String message);

        void onOTPTimeOut();
    }

    /**
     * Stays null until initOTPListener runs, so broadcasts that arrive before then are dropped.
     */
    private OTPReceiveListener listener;

    public void initOTPListener(OTPReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // The action check discards any other intent delivered to this receiver.
        if (listener == null || extras == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        // A SUCCESS status without a message text calls neither method, so the listener is not
        // told.
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null) {
                listener.onOTPReceived(message);
            }
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            listener.onOTPTimeOut();
        }
    }
}
