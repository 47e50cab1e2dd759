package com.quarolio.changednspro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the lock code (in the encoded form the lock screen hands over) and the lock flag. They
 * stay apart from the settings switch, so showing the switch off does not change the flag.
 */
public class PreferencesSettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PrefsLock", 0);
    }

    public static void saveToPref(Context context, String code) {
        prefs(context).edit().putString("codeKey", code).apply();
    }

    /** The saved code, or "" while none is saved. */
    public static String getCode(Context context) {
        return prefs(context).getString("codeKey", "");
    }

    public static void setUsingLockOrNot(Context context, boolean usingLock) {
        prefs(context).edit().putBoolean("usingLockKey", usingLock).apply();
    }

    public static boolean isUsingLock(Context context) {
        return prefs(context).getBoolean("usingLockKey", false);
    }
}
