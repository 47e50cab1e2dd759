/*
 * Shows the settings screen from the preferences XML and gives each switch a listener that checks
 * and stores its new value. The two auto-start switches refuse to turn on while no primary DNS is
 * saved. The lock switch sends non-VIP users to billing, and VIP users to LockAppActivity to
 * create or confirm a code. The mobile-data switch also starts or stops NetworkStateService and
 * the VPN service. EventBus registration in onCreate is paired with unregistering in onDestroy,
 * and in between a login-failure event and each onStart can change the lock switch.
 */
package com.quarolio.changednspro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.Toast;

import com.quarolio.changednspro.billing.BillingAppActivity;
import com.quarolio.changednspro.model.MessageEvent;
import com.quarolio.changednspro.services.LocalVPNService;
import com.quarolio.changednspro.services.NetworkStateService;
import com.quarolio.changednspro.utils.MyLog;
import com.quarolio.changednspro.utils.PreferencesSettings;
import com.quarolio.changednspro.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Default shared preferences that the listeners write to; set in onCreate and loaded again in
     * each onStart.
     */
    SharedPreferences mPrefs;
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Kept as a field because the event handler and onStart change this switch after onCreate has
     * returned.
     */
    private SwitchPreference show_lock;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Each key must match one in R.xml.preferences; a missing key gives null, which fails when
        // its listener is set below.
        SwitchPreference autoStartOnBootPref = (SwitchPreference) findPreference("pref_key_auto_start_on_boot");
        SwitchPreference showNotificationPref = (SwitchPreference) findPreference("pref_key_show_notification");
        SwitchPreference autoStartMobileDataPref = (SwitchPreference) findPreference("pref_key_auto_start_when_mobile_data_on");
        show_lock = (SwitchPreference) findPreference("pref_key_show_lock");

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered for the fragment's whole life, not only while it is visible, so failure
        // events arriving while LockAppActivity is on top still reach this fragment.
        EventBus.getDefault().register(this);

        autoStartOnBootPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Boolean boolChecked = (Boolean) newValue;
                //dns is null
                SharedPreferences settings = getActivity().getSharedPreferences("PrefsDNS", Context.MODE_PRIVATE);
                String dns1Edit = settings.getString("dns1Key", "");
                // An empty dns1Key means no DNS has been saved. Returning false rejects the
                // change, so the switch stays off; turning it off is always allowed.
                if ("".equals(dns1Edit) && boolChecked == true) {
                    MyLog.d(TAG, "don't allow to setup start on boot because dns is null");
                    Toast.makeText(getActivity(), getResources().getString(R.string.warning_no_dns), Toast.LENGTH_LONG).show();
                    return false;
                }
                // Writes the new value under the same key as the switch, in the default
                // preferences.
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("pref_key_auto_start_on_boot", boolChecked.booleanValue());
                editor.apply();

                return true;
            }
        });

        showNotificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Boolean boolChecked = (Boolean) newValue;
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("pref_key_show_notification", boolChecked.booleanValue());
                editor.apply();

                return true;
            }
        });
        //start lock activity
        show_lock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Boolean boolChecked = (Boolean) newValue;

                // A non-VIP user turning the lock on is sent to billing, and false keeps the
                // switch off and leaves the stored lock flag unchanged.
                if (!Utils.getVIPStatus() && boolChecked) {
                    Intent billingActivity = new Intent(getActivity(), BillingAppActivity.class);
                    getActivity().startActivity(billingActivity);
                    return false;
                }
                else {
                    // A VIP user with no saved code who turns the lock on opens LockAppActivity to
                    // create one. The switch is accepted at once; if no code gets saved, onStart
                    // turns it back off.
                    if (Utils.getVIPStatus() && "".equals(PreferencesSettings.getCode(getActivity().getApplicationContext())) &&
                            boolChecked ) {
                        Intent intentLockActivity = new Intent(getActivity(), LockAppActivity.class);
                        getActivity().startActivityForResult(intentLockActivity, 1);

                    }
                    else {
                        // A VIP user with a saved code who turns the lock off must pass
                        // LockAppActivity first. The flag is stored as off right away, and a later
                        // EB_LOGIN_FAILED event turns it back on.
                        if (Utils.getVIPStatus() && !"".equals(PreferencesSettings.getCode(getActivity().getApplicationContext())) &&
                                !boolChecked ) {
                            Intent intentLockActivity = new Intent(getActivity(), LockAppActivity.class);
                            intentLockActivity.putExtra("EXTRA_LOGIN", "VALUE_TURN_OFF_LOCK");
                            getActivity().startActivityForResult(intentLockActivity, 1);
                        }
                    }
                }
                // Every path except a non-VIP user enabling the lock reaches here. Cases matching
                // neither branch above, such as a non-VIP user turning the lock off, just store
                // the flag.
                PreferencesSettings.setUsingLockOrNot(getActivity().getApplicationContext(), boolChecked);
                return true;
            }
        });
        autoStartMobileDataPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Boolean boolChecked = (Boolean) newValue;
                //dns is null
                SharedPreferences settings = getActivity().getSharedPreferences("PrefsDNS", Context.MODE_PRIVATE);
                String dns1Edit = settings.getString("dns1Key", "");
                // Same empty-DNS guard as the boot switch, with its own log message.
                if ("".equals(dns1Edit) && boolChecked == true) {
                    MyLog.d(TAG, "don't allow to setup auto start on mobile changes because dns is null");
                    Toast.makeText(getActivity(), getResources().getString(R.string.warning_no_dns), Toast.LENGTH_LONG).show();
                    return false;
                }
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("pref_key_auto_start_when_mobile_data_on", boolChecked.booleanValue());
                editor.apply();
                //start service
                Intent startServiceIntent = new Intent(getActivity(), NetworkStateService.class);
                // On starts the network watcher. Off stops it and also stops the VPN service, but
                // only when LocalVPNService reports that it is running.
                if (boolChecked)
                    getActivity().startService(startServiceIntent);
                else {
                    getActivity().stopService(startServiceIntent);
                    //stop vpn service
                    Intent stopIntentService = new Intent(getActivity(), LocalVPNService.class);
                    if (LocalVPNService.isRunning()) {
                        MyLog.d(TAG, "stopService because vpn is running");
                        getActivity().stopService(stopIntentService);
                        new LocalVPNService().onRevoke();

                    }
                }
                return true;
            }
        });
        // share to friends
        Preference shareToFr = findPreference("pref_key_share_to_friend");
        // Returning true marks the click as handled.
        shareToFr.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Utils.shareAppToFriends(getActivity());
                return true;
            }
        });
    }

    // EventBus subscriber
    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        //login fail then checkedbox lock
        if ("EB_LOGIN_FAILED".equals(messageEvent.message))
        {
            // Undoes the off state the lock listener saved before the login attempt, so the switch
            // and the stored flag both read on again.
            show_lock.setChecked(true);
            PreferencesSettings.setUsingLockOrNot(getActivity().getApplicationContext(), true);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Loaded again because the screen may return after another activity has changed the
        // preferences.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The code is read fresh on each start. The test below checks isEnabled, not isChecked, so
        // it runs whenever the switch is enabled and no code is saved, whether the switch is on or
        // off.
        String code = PreferencesSettings.getCode(getActivity().getApplicationContext());
        // Runs on every return to this screen, for example after LockAppActivity closes. With no
        // saved code the lock switch is shown off, so it never reads on without a code. The stored
        // lock flag is cleared with it.
        if (show_lock.isEnabled() && "".equals(code)) {
            Log.d(TAG, "setEnabled(false)");
            show_lock.setChecked(false);
            PreferencesSettings.setUsingLockOrNot(getActivity().getApplicationContext(), false);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Matches the register call in onCreate; without it the bus would keep a reference to this
        // destroyed fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
