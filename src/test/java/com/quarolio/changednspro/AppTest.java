/*
 * Robolectric tests drive MainActivity, the switches of its settings fragment, LockAppActivity,
 * both services and the billing screen. They check intents started, toasts, stored preferences and
 * finishing state. Some state lives in static fields that outlast a single test: the lock helper's
 * key, StoreBilling's paid flag and the default EventBus. setUp and tearDown reset these through
 * reflection and by destroying the activity. Most tests first call start, then simulate taps with
 * click and check each launched intent in order with next.
 */
package com.quarolio.changednspro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.preference.*;
import android.view.ViewGroup;
import android.widget.*;

import com.beautycoder.pflockscreen.security.PFFingerprintPinCodeHelper;
import com.quarolio.changednspro.billing.BillingAppActivity;
import com.quarolio.changednspro.model.MessageEvent;
import com.quarolio.changednspro.services.LocalVPNService;
import com.quarolio.changednspro.services.NetworkStateService;
import com.quarolio.changednspro.utils.PreferencesSettings;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;

import store.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The default shared preferences hold the settings switches read by the receivers and
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so that start and tearDown can destroy the previous activity; every test calls start,
     * so tearDown finds it set.
     */
    private ActivityController<MainActivity> main;

    /**
     * Writes a private field through reflection; a null target means a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Clearing the singleton's key makes the next encodePin generate a fresh one, so codes encoded
     * in an earlier test never verify in this one.
     */
    @Before
    public void setUp() throws Exception {
        set(PFFingerprintPinCodeHelper.class, PFFingerprintPinCodeHelper.getInstance(), "key", null);
    }

    /**
     * The purchase state goes back to unpaid, and destroying the activity unregisters it from the
     * shared EventBus.
     */
    @After
    public void tearDown() throws Exception {
        set(StoreBilling.class, null, "paid", false);
        main.destroy();
    }

    /**
     * The old activity is destroyed first so that it unregisters from EventBus; otherwise an
     * EB_LOGIN_SUCCESS event would also reach the previous instance. setup takes the new activity
     * through create, start and resume.
     */
    private MainActivity start() {
        if (main != null)
            main.destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /**
     * The settings fragment lives in the platform fragment manager, not the support one.
     * performClick acts as a tap, and the method returns the switch's stored value, which is false
     * when nothing was stored.
     */
    private boolean click(String key) {
        PreferenceFragment settings = (PreferenceFragment) main.get().getFragmentManager()
                .findFragmentById(R.id.settings_container);
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        return prefs.getBoolean(key, false);
    }

    /**
     * Robolectric records started services and activities in separate queues, so the queue is
     * chosen by type. Each call consumes one intent, and a missing one fails with a
     * NullPointerException on getComponent.
     */
    private Intent next(Class<?> type) {
        Intent intent = Service.class.isAssignableFrom(type)
                ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * apply updates the in-memory preferences at once, so LocalVPNService and the settings checks
     * see both servers without waiting.
     */
    private void saveDns() {
        app.getSharedPreferences("PrefsDNS", Context.MODE_PRIVATE).edit().putString("dns1Key", "192.0.2.1")
                .putString("dns2Key", "192.0.2.2").apply();
    }

    /**
     * Idling the main looper delivers the broadcast to the manifest-declared BootReceiver. The
     * result is null when the receiver started nothing.
     */
    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    private static LockAppActivity lock(String code) {
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class).setup().get();
        enter(lock, code);
        return lock;
    }

    /**
     * Child 1 of the stub lock fragment's layout is the code field, between the title and the
     * button. Setting its text fires the fragment's watcher, which checks the code once its length
     * matches the configured length.
     */
    private static void enter(LockAppActivity lock, String code) {
        ViewGroup view = (ViewGroup) lock.getSupportFragmentManager().findFragmentById(R.id.container_view).getView();
        ((EditText) view.getChildAt(1)).setText(code);
    }

    @Test
    public void startShowsBothFragmentsAndTheLock() {
        // A raw code is stored here; only its being non-empty matters for MainActivity to open the
        // lock.
        PreferencesSettings.saveToPref(app, "code");
        PreferencesSettings.setUsingLockOrNot(app, true);
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragment);
        // The event comes before the result, so the flag is already set when the cancelled result
        // arrives and the activity stays open. The fresh activity in the second start has no flag
        // and finishes.
        EventBus.getDefault().post(new MessageEvent("EB_LOGIN_SUCCESS"));
        shadowOf(activity).receiveResult(next(LockAppActivity.class), Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        activity = start();
        shadowOf(activity).receiveResult(next(LockAppActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockCreatesThenChecksTheCode() {
        start();
        // With no code saved, the lock screen is in create mode: a full code finishes it with a
        // toast.
        assertTrue(lock("123456").isFinishing());
        assertEquals("Code created", ShadowToast.getTextOfLatestToast());
        // The pattern matches only the empty string or exactly 123456, so this checks that the
        // stored code is neither empty nor the plain digits.
        assertFalse(PreferencesSettings.getCode(app).matches("|123456"));
        LockAppActivity login = lock("654321");
        // A wrong code keeps the screen open, and the stub clears the field. Typing the right code
        // then finishes the screen and sets MainActivity's flag through EventBus.
        assertEquals("Pin failed", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        enter(login, "123456");
        assertTrue(login.isFinishing() && main.get().isSuccessLogin);
    }

    @Test
    public void lockTakesAFingerprint() {
        start();
        // Encoded with the helper's current key, so the saved code can be checked in this test.
        PreferencesSettings.saveToPref(app, PFFingerprintPinCodeHelper.getInstance().encodePin("123456"));
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // A detected sensor with one enrolled fingerprint makes the stub fragment start
        // fingerprint authentication; the empty code typed next leaves the login to the sensor.
        sensor.setDefaultFingerprints(1);
        LockAppActivity login = lock("");
        sensor.authenticationFails();
        assertEquals("Fingerprint failed", ShadowToast.getTextOfLatestToast());
        sensor.authenticationSucceeds();
        assertTrue(login.isFinishing() && main.get().isSuccessLogin);
    }

    @Test
    public void bootSwitchNeedsADnsServer() {
        start();
        // Without saved DNS servers the switch refuses to turn on and shows the warning toast, so
        // booting starts nothing.
        assertFalse(click("pref_key_auto_start_on_boot"));
        assertEquals(app.getString(R.string.warning_no_dns), ShadowToast.getTextOfLatestToast());
        assertNull(boot());
        saveDns();
        assertTrue(click("pref_key_auto_start_on_boot"));
        assertEquals(LocalVPNService.class.getName(), boot().getComponent().getClassName());
    }

    @Test
    public void notificationSwitchShowsTheVpnNotification() {
        start();
        assertTrue(click("pref_key_show_notification"));
        saveDns();
        // Started by hand, because Robolectric only records startService calls and does not run
        // the service.
        LocalVPNService vpn = Robolectric.buildService(LocalVPNService.class).create().startCommand(0, 1).get();
        assertTrue(LocalVPNService.isRunning());
        // onRevoke clears the running flag, but only onDestroy removes the notification, so one
        // notification is still posted.
        vpn.onRevoke();
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertFalse(LocalVPNService.isRunning());
    }

    @Test
    public void lockSwitchNeedsVipAndTheCode() throws Exception {
        start();
        // Without VIP the switch stays off and BillingAppActivity opens; the stub purchase always
        // reports unpaid, so paid is set directly.
        assertFalse(click("pref_key_show_lock"));
        next(BillingAppActivity.class);
        set(StoreBilling.class, null, "paid", true);
        assertTrue(click("pref_key_show_lock") && PreferencesSettings.isUsingLock(app));
        // The code-creation screen is cancelled. After the activity restarts, the test expects the
        // switch and lock flag back off, with MainActivity still open because the result was not
        // its REQUEST_LOGIN.
        shadowOf(main.get()).receiveResult(next(LockAppActivity.class), Activity.RESULT_CANCELED, null);
        main.pause().stop().start();
        assertFalse(prefs.getBoolean("pref_key_show_lock", true) || PreferencesSettings.isUsingLock(app) || main.get().isFinishing());
        PreferencesSettings.saveToPref(app, PFFingerprintPinCodeHelper.getInstance().encodePin("123456"));
        click("pref_key_show_lock");
        // With a code saved, turning the switch off is expected to clear the switch and flag at
        // once and open the lock screen with EXTRA_LOGIN set to VALUE_TURN_OFF_LOCK.
        assertFalse(click("pref_key_show_lock") || PreferencesSettings.isUsingLock(app));
        Intent login = next(LockAppActivity.class);
        assertEquals("VALUE_TURN_OFF_LOCK", login.getStringExtra("EXTRA_LOGIN"));
        // Leaving that lock screen without logging in is expected to turn the switch and flag back
        // on.
        Robolectric.buildActivity(LockAppActivity.class, login).setup().destroy();
        assertTrue(prefs.getBoolean("pref_key_show_lock", false) && PreferencesSettings.isUsingLock(app));
        click("pref_key_show_lock");
        // recreate checks that the turn-off login still works after a configuration change, when
        // entering the right code leaves both off.
        enter(Robolectric.buildActivity(LockAppActivity.class, login).setup().recreate().get(), "123456");
        assertFalse(prefs.getBoolean("pref_key_show_lock", true) || PreferencesSettings.isUsingLock(app));
    }

    @Test
    public void mobileDataSwitchWatchesTheNetwork() {
        start();
        // Like the boot switch, this one needs saved DNS servers before it turns on; turning it on
        // starts NetworkStateService.
        assertFalse(click("pref_key_auto_start_when_mobile_data_on"));
        saveDns();
        assertTrue(click("pref_key_auto_start_when_mobile_data_on"));
        next(NetworkStateService.class);
        Robolectric.buildService(NetworkStateService.class).create();
        // A connected mobile network plus an idled connectivity broadcast makes the receiver start
        // LocalVPNService.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        next(LocalVPNService.class);
        Robolectric.buildService(LocalVPNService.class).create().startCommand(0, 1);
        // Turning the switch off is expected to leave the VPN not running and to stop
        // NetworkStateService.
        assertFalse(click("pref_key_auto_start_when_mobile_data_on") || LocalVPNService.isRunning());
        assertEquals(NetworkStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shareAndBilling() {
        start();
        click("pref_key_share_to_friend");
        // The chooser intent carries the actual share intent in EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
        Activity billing = Robolectric.buildActivity(BillingAppActivity.class).setup().get();
        billing.findViewById(R.id.buy_vip).performClick();
        // The stub billing never records a purchase, so the status shows the unpaid text.
        assertEquals("Not paid: no VIP", ((TextView) billing.findViewById(R.id.vip_status)).getText().toString());
    }
}
