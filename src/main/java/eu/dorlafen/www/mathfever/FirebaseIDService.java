/*
 * Keeps the device's Firebase messaging token. onTokenRefresh stores each new token under the
 * FCM_TOKEN key in the private FCM_PREF preferences, while getToken reads the current token
 * straight from Firebase.
 */
package eu.dorlafen.www.mathfever;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    public static String getToken() {
       return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences.Editor editor = getFcmPreferences().edit();
        editor.putString(getString(R.string.FCM_TOKEN), refreshedToken);
        // commit writes synchronously, so the token is on disk before the callback returns.
        editor.commit();
    }
    
    public SharedPreferences getFcmPreferences() { 
       return getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
    }
}
