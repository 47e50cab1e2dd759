/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers every
 * purchase unpaid, so nothing is ever bought.
 */
package store;

public final class StoreBilling {
    private static boolean paid;

    private StoreBilling() {
    }

    /** Asks the store to buy the item; the answer is always unpaid. */
    public static boolean purchase(String sku) {
        return paid;
    }

    public static boolean isPurchased(String sku) {
        return paid;
    }
}
