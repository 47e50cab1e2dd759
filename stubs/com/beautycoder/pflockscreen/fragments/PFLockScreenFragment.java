/* Stand-in for the pflockscreen library (served nowhere): creates a code, or checks one and a fingerprint. */
package com.beautycoder.pflockscreen.fragments;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import com.beautycoder.pflockscreen.security.PFFingerprintPinCodeHelper;

/**
 * Builds a plain vertical view from the configuration, with a title, a numeric password field and
 * a left button, so setConfiguration must be called before the view is created. When the field
 * holds exactly codeLength characters, mode 0 hands the HMAC-encoded code to the create listener.
 * Any other mode checks the code against the stored encoded code, reports to the login listener,
 * and clears the field on failure. In mode 1 with fingerprint enabled, a fingerprint scan also
 * runs until the view is destroyed.
 */
public class PFLockScreenFragment extends Fragment {

    public interface OnPFLockScreenCodeCreateListener {
        void onCodeCreated(String encodedCode);
    }

    public interface OnPFLockScreenLoginListener {
        void onCodeInputSuccessful();
        void onFingerprintSuccessful();
        void onPinLoginFailed();
        void onFingerprintLoginFailed();
    }

    private PFFLockScreenConfiguration configuration;
    private String encodedPinCode;
    private OnPFLockScreenCodeCreateListener codeCreateListener;
    private OnPFLockScreenLoginListener loginListener;
    private CancellationSignal fingerprintCancel;

    public void setConfiguration(PFFLockScreenConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setEncodedPinCode(String encodedPinCode) {
        this.encodedPinCode = encodedPinCode;
    }

    public void setCodeCreateListener(OnPFLockScreenCodeCreateListener listener) {
        codeCreateListener = listener;
    }

    public void setLoginListener(OnPFLockScreenLoginListener listener) {
        loginListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (configuration == null) // restored on rotation; the activity replaces it
            return null;
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(configuration.title);
        final EditText code = new EditText(context);
        code.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == configuration.codeLength)
                    onCodeEntered(code);
            }
        });
        Button left = new Button(context);
        left.setText(configuration.leftButton);
        left.setOnClickListener(configuration.leftButtonListener);
        layout.addView(title);
        layout.addView(code);
        layout.addView(left);
        if (configuration.mode == 1 && configuration.useFingerprint)
            listenForFingerprint(context);
        return layout;
    }

    private void onCodeEntered(EditText field) {
        String code = field.getText().toString();
        PFFingerprintPinCodeHelper helper = PFFingerprintPinCodeHelper.getInstance();
        if (configuration.mode == 0) {
            codeCreateListener.onCodeCreated(helper.encodePin(code));
        } else if (helper.checkPin(encodedPinCode, code)) {
            loginListener.onCodeInputSuccessful();
        } else {
            loginListener.onPinLoginFailed();
            field.setText("");
        }
    }

    private void listenForFingerprint(Context context) {
        FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
        if (fingerprints == null || !fingerprints.isHardwareDetected() || !fingerprints.hasEnrolledFingerprints())
            return;
        fingerprintCancel = new CancellationSignal();
        fingerprints.authenticate(null, fingerprintCancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                loginListener.onFingerprintSuccessful();
            }

            @Override
            public void onAuthenticationFailed() {
                loginListener.onFingerprintLoginFailed();
            }
        }, null);
    }

    @Override
    public void onDestroyView() {
        if (fingerprintCancel != null)
            fingerprintCancel.cancel();
        super.onDestroyView();
    }
}
