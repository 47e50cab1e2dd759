/*
 * Runs the local VPN, configured with one interface address and one or two DNS servers read from
 * the PrefsDNS file, and can post an ongoing notification. A static running flag and tunnel
 * descriptor are shared by every instance. onStartCommand sets the flag and stores the tunnel,
 * onRevoke closes the tunnel and clears both, and onDestroy runs onRevoke and then removes the
 * notification. Other classes call isRunning before starting the service.
 */
package com.quarolio.changednspro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.quarolio.changednspro.utils.MyLog;

import java.io.IOException;
import java.net.InetAddress;

/** The local VPN whose tunnel carries the DNS servers saved in PrefsDNS. */
public class LocalVPNService extends VpnService {
    private static final String TAG = LocalVPNService.class.getSimpleName();
    // Static, so that onRevoke on any instance ends the running tunnel.
    private static ParcelFileDescriptor tunnel;
    /**
     * Set before the tunnel is built and cleared only in onRevoke, so it stays true even when
     * building the tunnel throws.
     */
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command while running returns at once, without rebuilding the tunnel or
        // posting the notification again.
        if (running)
            return START_STICKY;
        running = true;
        SharedPreferences settings = getSharedPreferences("PrefsDNS", MODE_PRIVATE);
        String dns2 = settings.getString("dns2Key", "");
        try {
            // The prefix length 32 makes the interface a single address. An address that cannot be
            // parsed or added throws, and the catch below only logs it.
            Builder builder = new Builder().addAddress(InetAddress.getByName("10.0.0.2"), 32)
                    .addDnsServer(InetAddress.getByName(settings.getString("dns1Key", "")));
            // The second server is optional: an empty dns2Key leaves the tunnel with one DNS
            // server.
            if (!"".equals(dns2))
                builder.addDnsServer(InetAddress.getByName(dns2));
            // establish gives null when the app has not been granted VPN permission, so tunnel can
            // be null even without an exception.
            tunnel = builder.establish();
        } catch (IOException | IllegalArgumentException e) {
            MyLog.d(TAG, e.toString());
        }
        // Posted only when the notification switch is on; id 1 is the one onDestroy cancels.
        // onRevoke does not remove it.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_show_notification", false)) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW));
            manager.notify(1, new Notification.Builder(this, "vpn").setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("DNS changed").setOngoing(true).build());
        }
        // START_STICKY asks the system to start the service again after killing it.
        return START_STICKY;
    }

    @Override
    public void onRevoke() {
        // The system calls this when the VPN permission is withdrawn; onDestroy calls it as well.
        // Closing the descriptor ends the tunnel.
        running = false;
        try {
            if (tunnel != null)
                tunnel.close();
        } catch (IOException e) {
            MyLog.d(TAG, e.toString());
        }
        tunnel = null;
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        onRevoke();
        getSystemService(NotificationManager.class).cancel(1);
        super.onDestroy();
    }
}
