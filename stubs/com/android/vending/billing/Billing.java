// Stand-in for the app store's billing service (not rebuilt): every purchase answers unpaid,
// unless a test's own call has set it to answer paid.
package com.android.vending.billing;

import android.app.Activity;

public class Billing {
    private static boolean paid = false;

    public static boolean purchase(Activity activity, String sku) {
        return paid;
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }
}
