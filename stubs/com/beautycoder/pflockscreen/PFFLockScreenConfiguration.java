/* Stand-in for the pflockscreen library (served nowhere): the lock screen's settings. */
package com.beautycoder.pflockscreen;

import android.content.Context;
import android.view.View;

/**
 * The builder fills one configuration object field by field, and build returns that same instance
 * rather than a copy, so setter calls made after build still change it. The Context argument is
 * unused.
 */
public class PFFLockScreenConfiguration {
    public String title;
    public int codeLength;
    public String leftButton;
    public View.OnClickListener leftButtonListener;
    public boolean useFingerprint;
    public int mode;

    public static class Builder {
        private final PFFLockScreenConfiguration configuration = new PFFLockScreenConfiguration();

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            configuration.title = title;
            return this;
        }

        public Builder setCodeLength(int codeLength) {
            configuration.codeLength = codeLength;
            return this;
        }

        public Builder setLeftButton(String text, View.OnClickListener listener) {
            configuration.leftButton = text;
            configuration.leftButtonListener = listener;
            return this;
        }

        public Builder setUseFingerprint(boolean useFingerprint) {
            configuration.useFingerprint = useFingerprint;
            return this;
        }

        public Builder setMode(int mode) {
            configuration.mode = mode;
            return this;
        }

        public PFFLockScreenConfiguration build() {
            return configuration;
        }
    }
}
