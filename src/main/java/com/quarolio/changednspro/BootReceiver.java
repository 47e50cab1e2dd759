/*
 * Starts LocalVPNService when any broadcast reaches this receiver, but only if the
 * auto-start-on-boot switch in the default shared preferences is on.
 */
package com.quarolio.changednspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.quarolio.changednspro.services.LocalVPNService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is never checked, and the switch defaults to false, so nothing
        // starts until the settings screen has stored true.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_auto_start_on_boot", false))
            context.startService(new Intent(context, LocalVPNService.class));
    }
}
