package com.quarolio.changednspro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.TextView;

import com.quarolio.changednspro.billing.BillingAppActivity;
import com.quarolio.changednspro.model.MessageEvent;
import com.quarolio.changednspro.services.LocalVPNService;
import com.quarolio.changednspro.services.NetworkStateService;
import com.quarolio.changednspro.utils.PreferencesSettings;
import com.quarolio.changednspro.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import store.StoreBilling;

/** The launcher, its settings screen and the billing screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private ActivityController<MainActivity> main;

    /** Plays the app store's answer; the billing stand-in itself always answers unpaid. */
    static void setPaid(boolean paid) throws Exception {
        Field field = StoreBilling.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private SwitchPreference click(String key) {
        PreferenceFragment settings = (PreferenceFragment) main.get().getFragmentManager()
                .findFragmentById(R.id.settings_container);
        SwitchPreference preference = (SwitchPreference) settings.findPreference(key);
        preference.performClick(settings.getPreferenceScreen());
        return preference;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void saveDns() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefsDNS", 0).edit()
                .putString("dns1Key", "127.0.0.1").apply();
    }

    @After
    public void tearDown() throws Exception {
        setPaid(false);
        if (main != null)
            main.destroy();
    }

    @Test
    public void startShowsBothFragments() {
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bootSwitchNeedsADnsServer() {
        start();
        SwitchPreference boot = click("pref_key_auto_start_on_boot");
        assertEquals(main.get().getString(R.string.warning_no_dns), ShadowToast.getTextOfLatestToast());
        assertFalse(boot.isChecked() || prefs().getBoolean("pref_key_auto_start_on_boot", false));
        saveDns();
        assertTrue(click("pref_key_auto_start_on_boot").isChecked());
        assertTrue(prefs().getBoolean("pref_key_auto_start_on_boot", false));
    }

    @Test
    public void notificationSwitchIsStored() {
        start();
        click("pref_key_show_notification");
        assertTrue(prefs().getBoolean("pref_key_show_notification", false));
    }

    @Test
    public void lockWithoutVipOpensBilling() {
        start();
        assertFalse(click("pref_key_show_lock").isChecked());
        assertEquals(BillingAppActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferencesSettings.isUsingLock(main.get()));
    }

    @Test
    public void shareOpensTheChooser() {
        start();
        PreferenceFragment settings = (PreferenceFragment) main.get().getFragmentManager()
                .findFragmentById(R.id.settings_container);
        settings.findPreference("pref_key_share_to_friend").performClick(settings.getPreferenceScreen());
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.quarolio.changednspro"));
    }

    @Test
    public void billingAnswersUnpaid() {
        Activity billing = Robolectric.buildActivity(BillingAppActivity.class).setup().get();
        billing.findViewById(R.id.buy_vip).performClick();
        assertEquals("Not paid: no VIP", ((TextView) billing.findViewById(R.id.vip_status)).getText().toString());
        assertFalse(Utils.getVIPStatus());
    }
}
