/*
 * Declares one callback that receives a Context and an Intent.
 */
package com.velberio.bliss_norvorix;

import android.content.Context;
import android.content.Intent;

public interface Receiver {

	public void onReceive(Context context, Intent i);
}
