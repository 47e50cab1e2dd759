/*
 * Shows a six-digit PIN and fingerprint lock screen in a hosted fragment that either creates a new
 * code or checks the stored one. A created code is saved through PreferencesSettings and the
 * activity closes. A successful login closes the activity and posts "EB_LOGIN_SUCCESS" on the
 * default EventBus. When the "EXTRA_LOGIN" extra asks to turn the lock off and no login succeeded,
 * destroying the activity posts "EB_LOGIN_FAILED" instead.
 */
package com.quarolio.changednspro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.quarolio.changednspro.model.MessageEvent;
import com.quarolio.changednspro.utils.PreferencesSettings;
import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;
import com.beautycoder.pflockscreen.security.PFFingerprintPinCodeHelper;
import com.beautycoder.pflockscreen.security.PFSecurityException;

import org.greenrobot.eventbus.EventBus;

public class LockAppActivity extends AppCompatActivity {

    String value;
    boolean isUserWantTurnOff; //is user click switch and off lock
    /**
     * Set true by either success callback and false by either failure callback; onDestroy reads it
     * to decide whether to report a failure.
     */
    boolean isSuccessLogin;
    private PFLockScreenFragment.OnPFLockScreenCodeCreateListener mCodeCreateListener =
            new PFLockScreenFragment.OnPFLockScreenCodeCreateListener() {
        @Override
        public void onCodeCreated(String encodedCode) {
            Toast.makeText(getApplicationContext(), "Code created", Toast.LENGTH_SHORT).show();
            // Persisting the encoded code lets a later showLockScreenFragment hand it back to the
            // fragment through getCode in login mode.
            PreferencesSettings.saveToPref(getApplicationContext(), encodedCode);
            finish();
        }
    };

    private PFLockScreenFragment.OnPFLockScreenLoginListener mLoginListener =
            new PFLockScreenFragment.OnPFLockScreenLoginListener() {


        @Override
        public void onCodeInputSuccessful() {
            Toast.makeText(getApplicationContext(), "Code successfully", Toast.LENGTH_SHORT).show();
            finish();
            // Setting the flag after finish still takes effect before onDestroy, because finish
            // only schedules the activity's destruction.
            EventBus.getDefault().post(new MessageEvent("EB_LOGIN_SUCCESS"));
            isSuccessLogin = true;

        }

        @Override
        public void onFingerprintSuccessful() {
            Toast.makeText(getApplicationContext(), "Fingerprint successfully", Toast.LENGTH_SHORT).show();
            finish();
            EventBus.getDefault().post(new MessageEvent("EB_LOGIN_SUCCESS"));
            isSuccessLogin = true;
        }

        @Override
        public void onPinLoginFailed() {
            Toast.makeText(getApplicationContext(), "Pin failed", Toast.LENGTH_SHORT).show();
            // Failures leave the activity open so the user can try again, and no event is posted
            // yet.
            isSuccessLogin = false;
        }

        @Override
        public void onFingerprintLoginFailed() {
            Toast.makeText(getApplicationContext(), "Fingerprint failed", Toast.LENGTH_SHORT).show();
            isSuccessLogin = false;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_app);
        showLockScreenFragment();
        value = getIntent().getStringExtra("EXTRA_LOGIN");
        // Comparing from the constant side makes a missing extra (null) give false instead of
        // throwing.
        if ("VALUE_TURN_OFF_LOCK".equals(value)) {
            isUserWantTurnOff = true;
        } else {
            isUserWantTurnOff = false;
        }
        isSuccessLogin = false;
    }

    private void showLockScreenFragment() {

        final PFFLockScreenConfiguration.Builder builder = new PFFLockScreenConfiguration.Builder(this)
                .setTitle("Unlock with your pin code or fingerprint")
                .setCodeLength(6)
                .setLeftButton("Can't remember", new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setUseFingerprint(true);

        final PFLockScreenFragment fragment = new PFLockScreenFragment();
        try {
            // Whether an encryption key exists decides the mode: with a key the fragment checks
            // against the saved code, without one it asks the user to create a code.
            final boolean isPinCodeEncryptionKeyExist = PFFingerprintPinCodeHelper.getInstance().isPinCodeEncryptionKeyExist();
            // mode is 1 when a pin code already exists, otherwise 0
            final int mode = isPinCodeEncryptionKeyExist ? 1 : 0;
            builder.setMode(mode);
            // The login listener and saved code are only needed when checking an existing code.
            if (mode != 0) {
                fragment.setEncodedPinCode(PreferencesSettings.getCode(this));
                fragment.setLoginListener(mLoginListener);
            }
        } catch (PFSecurityException ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "Can not get pin code info", Toast.LENGTH_SHORT).show();
            // Returning here skips adding the fragment, so the container stays empty.
            return;
        }
        fragment.setConfiguration(builder.build());
        fragment.setCodeCreateListener(mCodeCreateListener);
        // Using replace rather than add keeps a single lock fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_view, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Notify listeners when destroyed if login failed
        if (!isSuccessLogin && isUserWantTurnOff && !isChangingConfigurations()) //only run these code if user want "turnoffLock"
            EventBus.getDefault().post(new MessageEvent("EB_LOGIN_FAILED"));
    }


}
