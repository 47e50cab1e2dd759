/* Stand-in for the app store's billing service, not rebuilt here: every purchase is answered unpaid. */
package store;

public final class StoreBilling {
    private static boolean paid;

    public static boolean purchase(String sku) {
        return false;
    }

    public static boolean isPurchased(String sku) {
        return paid;
    }
}
