/*
 * Listens for connectivity broadcasts and starts BackgroundService whenever a broadcast does not
 * report that connectivity is lost.
 */
package com.valtevex.appcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        // The extra is true only when no network is left; if the extra is absent, the default of
        // false still starts the service.
        boolean isNetworkDown=intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (!isNetworkDown) {
            Intent i = new Intent(context, BackgroundService.class);
            context.startService(i);             	
        }
	}

}
