/*
 * Stores the lock code and the lock-on flag in the private PrefsLock file, separate from the
 * default preferences where the settings switches live. Each accessor opens the file again from
 * the given context, and writes use apply.
 */
package com.quarolio.changednspro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The lock code and flag, kept apart from the settings switch. */
public class PreferencesSettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PrefsLock", Context.MODE_PRIVATE);
    }

    public static void saveToPref(Context context, String code) {
        prefs(context).edit().putString("codeKey", code).apply();
    }

    public static String getCode(Context context) {
        // An empty string means no code has been saved, which MainActivity treats as lock
        // disabled. The tests store the output of PFFingerprintPinCodeHelper.encodePin here, not
        // the typed digits.
        return prefs(context).getString("codeKey", "");
    }

    public static void setUsingLockOrNot(Context context, boolean usingLock) {
        prefs(context).edit().putBoolean("usingLockKey", usingLock).apply();
    }

    public static boolean isUsingLock(Context context) {
        // Defaults to false until setUsingLockOrNot has been called.
        return prefs(context).getBoolean("usingLockKey", false);
    }
}
