/*
 * Holds the VIP item id, reads the VIP purchase state from StoreBilling, and opens a share chooser
 * for the app's store page.
 */
package com.quarolio.changednspro.utils;

import android.app.Activity;
import android.content.Intent;

import store.StoreBilling;

public class Utils {
    /**
     * The same id is sent to StoreBilling.purchase and StoreBilling.isPurchased, so both must use
     * this constant.
     */
    public static final String VIP_SKU = "vip_status";

    /** Whether VIP has been bought, as the app store's billing tells it. */
    public static boolean getVIPStatus() {
        return StoreBilling.isPurchased(VIP_SKU);
    }

    public static void shareAppToFriends(Activity activity) {
        // The shared text is the store page address with this app's package name appended.
        // createChooser makes the user pick a target app on each share.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, "Share to friends"));
    }
}
