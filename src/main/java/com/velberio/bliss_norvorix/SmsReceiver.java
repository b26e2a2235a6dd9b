package com.velberio.bliss_norvorix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives incoming SMS broadcasts and hands them to the screen that set itself as Receiver. */
public class SmsReceiver extends BroadcastReceiver {

	private Receiver receiver;

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (receiver != null) {
			receiver.onReceive(context, intent);
		}
	}
}
