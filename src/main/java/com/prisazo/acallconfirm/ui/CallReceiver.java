/*
 * Holds back an outgoing number while the isEnableACC preference is on: it clears the broadcast's
 * result data and opens MainAct with the number and timeout, unless the shared allowCall flag is
 * set.
 */
package com.prisazo.acallconfirm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ACallConfirmApplication app = ACallConfirmApplication.getInstance();
		if (app.isEnableACC()) {
			String phoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
			if (!app.isAllowCall()) {
				setResultData(null);
				Intent iConfirm = new Intent(context, MainAct.class);
				iConfirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				iConfirm.putExtra("timeToClose", app.getTimeToClose());
				iConfirm.putExtra("phoneNumber", phoneNumber);
				context.startActivity(iConfirm);
			} else {
				// allowCall lets one call through; clearing it makes the next call ask again.
				app.setAllowCall(false);
			}
		}
	}
}
