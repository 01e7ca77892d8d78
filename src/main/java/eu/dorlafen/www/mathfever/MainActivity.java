/*
 * Runs the main menu: it sets up ads and the Facebook link, shows a top-15 board whose scope
 * switches between "weekly" and "global", and opens the game, settings and stats screens. A Timer
 * made in onCreate asks for "top15" every 30 seconds, and onResume and the two scope buttons each
 * ask once more. A "main_activity_first" flag in the inherited prefs makes onResume greet the
 * player once; back or exit clears it so the next launch greets again. Leaving for another screen
 * cancels the timer.
 */
package eu.dorlafen.www.mathfever;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import eu.dorlafen.www.mathfever.activity.BaseGameActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseGameActivity {
    /**
     * Static, so all instances share it; it is only created when shouldShowAds() is true, and
     * loadInterstitial needs that to have happened first.
     */
    public static InterstitialAd interstitialAd;
    public static int counter = 0;
    public Activity activity;
    public Context context = this;
    private Timer timer;

    public static void loadInterstitial() {
        // Returns early while a request is in flight or an ad is ready, so repeated calls start no
        // second request.
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void setBackground(int id, View elm) {
        elm.setBackgroundResource(id);
    }

    @Override
    public void onBackPressed() {
        // Uses the prefs set in onResume; clearing both first-time flags makes the next onResume
        // greet again, and apply writes in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("main_activity_first", "");
        editor.putString("FIRST_TIME_PLAYER", "");
        editor.putBoolean("ers_effect", true);
        editor.apply();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initChartboost();

        initAds();

        // An empty scope means no board has been chosen yet, so "weekly" is used; onResume repeats
        // the same check.
        if (scope.equals("")) {
            scope = "weekly";
        }

        // Facebook SDK setup and app activation only run on API 15 or newer; older devices skip
        // both.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Initialize the SDK before executing any other operations,
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(getApplication());
        }

        LinearLayout fb_btn = (LinearLayout) findViewById(R.id.facebook_page);
        // Held in a final local so the click listener below can build the Facebook intent.
        final PackageManager packageManager = getPackageManager();
        fb_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://www.facebook.com/ExamplePage";
                startActivity(createFacebookIntent(packageManager, url));
            }
        });

        // Create the interstitial.
        if (shouldShowAds()) {
            // Created only when ads are shown; otherwise the static field keeps whatever it held
            // before, possibly null.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            loadInterstitial();
        }

        // Set before the timer is scheduled, because the timer task reads this field each time it
        // runs.
        activity = this;
        appContext = getApplicationContext();

        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the request is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        sendApiRequest("top15", activity);
                    }
                });
            }
        };

        final ScrollView inside_scroller = (ScrollView) findViewById(R.id.textAreaScroller);
        final ScrollView main_scroller = (ScrollView) findViewById(R.id.main_scroll);
        main_scroller.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the outer page lets parents intercept touches again, undoing the inner
                // scroller's request; returning false keeps normal scrolling.
                findViewById(R.id.textAreaScroller).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        inside_scroller.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // While the inner text area is touched its parent may not intercept, so the inner
                // area scrolls instead of the whole page.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Fetch the top-15 every 30s
        timer = new Timer();
        // First run is immediate (delay 0), then every 1000 * 30 = 30,000 ms at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 0, 1000 * 30);
    }

    public void onExit(View v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("main_activity_first", "");
        editor.putString("FIRST_TIME_PLAYER", "");
        editor.putBoolean("ers_effect", true);
        // commit writes synchronously, so the flags are saved before finish runs.
        editor.commit();
        AppState.setExiting(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling a Timer that is already cancelled has no effect, so this also holds after
        // onGame, onSettings or onStats.
        timer.cancel();
        super.onDestroy();
    }

    public void onGame(View v) {
        // This stops the 30-second refresh for this activity instance; only onCreate makes a
        // timer, so on return only onResume's single request refreshes the board.
        timer.cancel();
        Intent game = new Intent(this, GameActivity.class);
        startActivity(game);
    }

    public void onGlobal(View v) {
        // Work happens only when the scope changes: show the loading panel, mark the world button
        // active and weekly inactive, then request top15 for the new scope.
        if (!scope.equals("global")) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            LinearLayout world = (LinearLayout) findViewById(R.id.world_top);
            LinearLayout weekly = (LinearLayout) findViewById(R.id.weekly_top);

            setBackground(R.drawable.green_button_active, world);

            setBackground(R.drawable.green_button, weekly);

            scope = "global";
            sendApiRequest("top15", activity);

            updateStatsDisplay();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (scope.equals("")) {
                scope = "weekly";
        }

        // Reassigned on each resume, before onBackPressed or onExit can use it.
        prefs = getSharedPreferences("MathFever_Preferences", Context.MODE_PRIVATE);

        sendApiRequest("top15", activity);

        // A missing key reads as "" and means greet: with no stored name the toast is
        // welcome_first + "!", with name "Alex" it is welcome_back + " Alex!". The flag then
        // becomes "done" until back or exit resets it.
        if (prefs.getString("main_activity_first", "").equals("")) {
            String name = prefs.getString("name", "");
            if (name.equals("")) {
                CustomToast.makeText(getApplicationContext(), getString(R.string.welcome_first) + "!", 1500).display();
            } else {
                CustomToast.makeText(getApplicationContext(), getString(R.string.welcome_back) + " " + name + "!", 1500).display();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("main_activity_first", "done");
            editor.apply();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onSettings(View v) {
        timer.cancel();
        Intent settings = new Intent(this, SettingsActivity.class);
        startActivity(settings);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading panel is shown before load_user is sent on each start.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        sendApiRequest("load_user", this);
    }

    public void onStats(View v) {
        timer.cancel();
        Intent stats = new Intent(this, StatsActivity.class);
        startActivity(stats);
    }

    public void onWeekly(View v) {
        // Mirrors onGlobal with the weekly button active and scope "weekly".
        if (!scope.equals("weekly")) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            LinearLayout world = (LinearLayout) findViewById(R.id.world_top);
            LinearLayout weekly = (LinearLayout) findViewById(R.id.weekly_top);

            setBackground(R.drawable.green_button_active, weekly);

            setBackground(R.drawable.green_button, world);

            scope = "weekly";
            sendApiRequest("top15", activity);

            updateStatsDisplay();
        }
    }
}
