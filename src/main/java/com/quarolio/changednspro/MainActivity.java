/*
 * Shows the main fragment and the settings fragment on first creation. When the lock flag is on
 * and a code is saved, it also opens LockAppActivity for a result. A successful login reaches this
 * activity as an EB_LOGIN_SUCCESS event on the default EventBus, which sets isSuccessLogin. When
 * the lock activity returns, the activity finishes unless that flag was set.
 */
package com.quarolio.changednspro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quarolio.changednspro.model.MessageEvent;
import com.quarolio.changednspro.utils.PreferencesSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** The launcher. With the lock on, it closes when LockAppActivity is left without a login. */
public class MainActivity extends AppCompatActivity {
    // SettingsFragment uses request code 1.
    private static final int REQUEST_LOGIN = 2;
    /**
     * Package-visible so the tests can read it; only onActivityResult acts on it.
     */
    boolean isSuccessLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // On recreation the fragment managers restore both fragments themselves, so adding them
        // again would stack duplicates; the lock is likewise asked for only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MainFragment()).commit();
            getFragmentManager().beginTransaction().add(R.id.settings_container, new SettingsFragment()).commit();
            // An empty saved code counts as no code, so the lock flag alone does not open the lock
            // screen.
            if (PreferencesSettings.isUsingLock(this) && !"".equals(PreferencesSettings.getCode(this)))
                startActivityForResult(new Intent(this, LockAppActivity.class), REQUEST_LOGIN);
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        if ("EB_LOGIN_SUCCESS".equals(messageEvent.message))
            isSuccessLogin = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: a cancelled result after an EB_LOGIN_SUCCESS event keeps the
        // activity open, while any result without it closes the app.
        if (requestCode == REQUEST_LOGIN && !isSuccessLogin)
            finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the bus's reference to this instance, so events posted later do not reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
