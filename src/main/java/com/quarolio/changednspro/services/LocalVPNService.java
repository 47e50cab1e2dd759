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

/**
 * The local VPN whose tunnel carries the DNS servers saved in PrefsDNS. The tunnel and the running
 * state are static, so onRevoke on any instance ends them.
 */
public class LocalVPNService extends VpnService {
    private static final String TAG = LocalVPNService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 1;
    private static ParcelFileDescriptor tunnel;
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences settings = getSharedPreferences("PrefsDNS", 0);
        String dns2 = settings.getString("dns2Key", "");
        closeTunnel();
        running = true;
        try {
            Builder builder = new Builder().setSession("DNS")
                    .addAddress(InetAddress.getByName("10.0.0.2"), 32)
                    .addDnsServer(InetAddress.getByName(settings.getString("dns1Key", "")));
            if (!"".equals(dns2))
                builder.addDnsServer(InetAddress.getByName(dns2));
            tunnel = builder.establish();
        } catch (IOException e) {
            MyLog.d(TAG, "bad DNS server: " + e.getMessage());
        }
        if (tunnel == null)
            MyLog.d(TAG, "running without a tunnel: not prepared, or no VPN on this host");
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_show_notification", false)) {
            NotificationManager notifications = getSystemService(NotificationManager.class);
            notifications.createNotificationChannel(
                    new NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW));
            notifications.notify(NOTIFICATION_ID, new Notification.Builder(this, "vpn")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("DNS changed").setOngoing(true).build());
        }
        return START_STICKY;
    }

    private static void closeTunnel() {
        running = false;
        if (tunnel == null)
            return;
        try {
            tunnel.close();
        } catch (IOException e) {
            MyLog.d(TAG, "close: " + e.getMessage());
        }
        tunnel = null;
    }

    @Override
    public void onRevoke() {
        closeTunnel();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        closeTunnel();
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
