/*
 * Starts LocalVPNService whenever a connectivity broadcast arrives and the active network is
 * connected mobile data, as long as the VPN is not already running. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it listens only while this started service exists.
 */
package com.quarolio.changednspro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

/** While started, starts LocalVPNService whenever mobile data connects. */
public class NetworkStateService extends Service {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver ignores the broadcast's contents and asks ConnectivityManager instead.
            // A null active network means no connection, which the next check rejects.
            NetworkInfo network = getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE
                    && !LocalVPNService.isRunning())
                startService(new Intent(context, LocalVPNService.class));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in code rather than in the manifest, so the receiver lives exactly as long as
        // the service.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
