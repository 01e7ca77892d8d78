// Stand-in for the Facebook SDK (sign-in and sharing through Facebook's servers): no Facebook
// screen answers, so no result is ever handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; Facebook's gives true when it handles the result.
                    return false;
                }
            };
        }
    }
}
