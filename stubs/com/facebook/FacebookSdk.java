// Stand-in for the Facebook SDK (sign-in and sharing through Facebook's servers): nothing to start.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
