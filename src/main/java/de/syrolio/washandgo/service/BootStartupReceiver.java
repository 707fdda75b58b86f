/*
 * Re-arms the daily notification alarm once the device has finished booting, since alarms
 * registered with AlarmManager do not survive a reboot.
 */
package de.syrolio.washandgo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.priradex.abcore.logging.LogIt;

public class BootStartupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogIt.d("WGO", "onReceive boot intent " + intent.getAction());
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			NotificationService.initialize(context);
		}
	}


}
