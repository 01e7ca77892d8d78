package eu.dorlafen.www.mathfever.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.dorlafen.www.mathfever.CustomToast;
import eu.dorlafen.www.mathfever.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The parent of the four screens: the player's preferences, the client of the game's API, the
 * ers balance, the ads and the helpers that every screen shares.
 */
public class BaseGameActivity extends Activity {
    public SharedPreferences prefs;
    public Context appContext;
    /**
     * Sent with every request; an empty scope is sent until a screen sets one.
     */
    public String scope = "";
    public String interstitialLocation = "Default";
    public String lifecycleStage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("MathFever_Preferences", Context.MODE_PRIVATE);
        appContext = getApplicationContext();
    }

    public void sendApiRequest(String action, Activity activity) {
        sendApiRequest(action, activity, "");
    }

    /**
     * Posts the action, the player and the scope, then the caller's parameters (they start with
     * "&"), to the server off the UI thread; the reply is handled on the activity's UI thread.
     */
    public void sendApiRequest(final String action, final Activity activity, String urlParameters) {
        // An empty player_id is sent until a reply's player_id field is stored in prefs.
        // urlParameters is appended as it stands, so the caller must encode it and start it with
        // "&".
        String parameters = "action=" + action + "&player_id=" + Uri.encode(prefs.getString("player_id", ""))
                + "&scope=" + Uri.encode(scope) + urlParameters;
        // Only load_user carries the FCM token.
        if (action.equals("load_user")) {
            SharedPreferences fcm = getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
            parameters += "&token=" + Uri.encode(fcm.getString(getString(R.string.FCM_TOKEN), ""));
        }
        final String body = parameters;
        final String url = getString(R.string.api_url);

        // Android does not allow network calls on the UI thread, so the request runs on its own
        // thread.
        new Thread(new Runnable() {
            public void run() {
                String reply = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A server that does not connect within 5 s, or answer within 10 s, throws
                    // IOException and gives a null reply.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.getOutputStream().write(body.getBytes("UTF-8"));
                    // An error reply has another status; it is handled like an unreachable server.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The "\\A" delimiter makes next() return the whole body as one token.
                        reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    reply = null;
                }
                final String result = reply;
                // handleReply touches views, so it must run on the activity's UI thread, not on
                // this one.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        handleReply(action, activity, result);
                    }
                });
            }
        }).start();
    }

    private void handleReply(String action, Activity activity, String reply) {
        try {
            // A missing reply takes the same path as malformed JSON: the request_failed toast.
            if (reply == null) {
                throw new JSONException("no reply");
            }
            JSONObject json = new JSONObject(reply);
            if (action.equals("top15")) {
                JSONArray players = json.getJSONArray("players");
                String lines = "";
                for (int i = 0; i < players.length(); i++) {
                    JSONObject player = players.getJSONObject(i);
                    // For example, "1. Ada - 4321"; the trailing newline of the last line is
                    // trimmed below.
                    lines += (i + 1) + ". " + player.getString("name") + " - " + player.getString("points") + "\n";
                }
                ((TextView) activity.findViewById(R.id.top15)).setText(lines.trim());
            } else if (action.equals("load_user") || action.equals("change_settings")) {
                // Every field is stored as a string, which is how the screens read them.
                SharedPreferences.Editor editor = prefs.edit();
                // Every key in the reply overwrites the pref of the same name, player_id and
                // high_score included.
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    editor.putString(key, json.getString(key));
                }
                // commit() writes synchronously, so updateStatsDisplay reads the new values.
                editor.commit();
                updateStatsDisplay();
                if (action.equals("change_settings")) {
                    CustomToast.makeText(getApplicationContext(), getString(R.string.settings_saved), 2500).display();
                }
            }
        } catch (JSONException e) {
            CustomToast.makeText(getApplicationContext(), getString(R.string.request_failed), 2500).display();
        }
        // The loading panel is hidden after success and failure alike; screens without one return
        // null here.
        View loadingPanel = activity.findViewById(R.id.loadingPanel);
        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the ers balance and the high score in the views of this screen that show them.
     */
    public void updateStatsDisplay() {
        // Not every screen has these views, so each is checked for null.
        TextView ers = (TextView) findViewById(R.id.ers_count);
        if (ers != null) {
            ers.setText(getString(R.string.ers) + ": " + getErs());
        }
        TextView highScore = (TextView) findViewById(R.id.high_score);
        if (highScore != null) {
            highScore.setText(getString(R.string.high_score) + ": " + prefs.getString("high_score", "0"));
        }
    }

    private int getErs() {
        // Until the first write, the balance is the starting_ers resource.
        return prefs.getInt("ers", getResources().getInteger(R.integer.starting_ers));
    }

    /**
     * Takes the ers from the balance, or returns false and leaves it as it is when there are too few.
     */
    public boolean spendErs(int amount) {
        int ers = getErs();
        // A zero amount always succeeds and leaves the balance unchanged.
        if (ers < amount) {
            return false;
        }
        prefs.edit().putInt("ers", ers - amount).commit();
        updateStatsDisplay();
        return true;
    }

    public void playAddErsAnimation() {
        // Scales about the view's centre. REVERSE with 3 repeats gives 4 runs of 300 ms: two
        // grow-and-shrink pulses in 1.2 s.
        Animation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(300);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(3);
        findViewById(R.id.add_ers).startAnimation(pulse);
    }

    /**
     * Buys a pack of ers; a player who has paid sees no more ads.
     */
    public void onAddErs(View view) {
        if (Billing.purchase(this, getString(R.string.ers_pack_sku))) {
            int ers = getErs() + getResources().getInteger(R.integer.ers_pack);
            // The paid flag goes in the same commit as the ers, and from then on shouldShowAds
            // returns false.
            prefs.edit().putInt("ers", ers).putBoolean("paid", true).commit();
            updateStatsDisplay();
        } else {
            CustomToast.makeText(getApplicationContext(), getString(R.string.purchase_not_completed), 2500).display();
        }
    }

    public boolean shouldShowAds() {
        return !prefs.getBoolean("paid", false);
    }

    public void initAds() {
        if (shouldShowAds()) {
            AdView banner = new AdView(this);
            banner.setAdUnitId(getString(R.string.banner_ad_unit_id));
            ViewGroup container = (ViewGroup) findViewById(R.id.adView);
            // Clears any earlier banner, so calling initAds again does not stack them.
            container.removeAllViews();
            container.addView(banner);
            banner.loadAd(new AdRequest.Builder().build());
        }
    }

    public void initChartboost() {
        Chartboost.startWithAppId(this, getString(R.string.chartboost_app_id), getString(R.string.chartboost_app_signature));
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didDismissInterstitial(String location) {
                onInterstitialDone(location);
            }
        });
    }

    /**
     * Called when a Chartboost interstitial is dismissed; screens that show one override it.
     */
    public void onInterstitialDone(String status) {
    }

    public void applyImmersiveMode() {
        // With sticky immersive mode, a swipe brings the bars back for a moment, and then they
        // hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Hides the soft keyboard of this screen's window, whichever of its views has the focus.
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Opens the page in the Facebook app when it is installed, else the plain URL in the browser.
     */
    public Intent createFacebookIntent(PackageManager packageManager, String url) {
        Uri uri = Uri.parse(url);
        try {
            // Throws NameNotFoundException when the Facebook app is not installed.
            packageManager.getPackageInfo("com.facebook.katana", 0);
            // The page URL goes into href without encoding.
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (PackageManager.NameNotFoundException e) {
            // no Facebook app: the browser opens the page
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
