/*
 * Launches the main screen against the local API server and checks the new-player load, the
 * welcome toasts, the top-15 scope buttons, the Facebook link, navigation, exit and back, buying
 * ers, and what happens when the server is down. Preferences persist across launches within a
 * test, so a later launch reads what an earlier one stored. The last test stops the shared server
 * and starts a new one in its finally block, so tests that run after it find a server.
 */
package eu.dorlafen.www.mathfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.Billing;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

public class MainScreenTest extends AppTestBase {

    @Test
    public void loadsNewPlayerWelcomesAndShowsTop15() throws Exception {
        final MainActivity main = launch();
        // Loading is over only when the panel is hidden, a player_id has been assigned and the
        // load_user reply has stored high_score.
        waitFor(() -> main.findViewById(R.id.loadingPanel).getVisibility() == View.GONE
                && !main.prefs.getString("player_id", "").isEmpty() && main.prefs.contains("high_score"));
        assertEquals(main.getString(R.string.welcome_first) + "!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ers: 10", text(main, R.id.ers_count));

        // A named player is welcomed back.
        main.prefs.edit().putString("name", "Ada").putString("main_activity_first", "").commit();
        launch();
        assertEquals(main.getString(R.string.welcome_back) + " Ada!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scopeButtonsSwitchTheTop15() throws Exception {
        // An empty player_id makes the server create a player. That player is then made public
        // with a name and given a saved score of 4321, so the top 15 has a known entry.
        String id = new JSONObject(post("action=load_user&player_id=&scope=")).getString("player_id");
        post("action=change_settings&player_id=" + id + "&scope=&display_name=Scoper&is_public=1");
        post("action=save_data&player_id=" + id + "&scope=&stage=3&level=1&points=4321&response_time_seconds=1&missed=1");

        final MainActivity main = launch();
        waitFor(() -> text(main, R.id.top15).contains("Scoper - 4321"));
        ((TextView) main.findViewById(R.id.top15)).setText("");
        main.findViewById(R.id.world_top).performClick();
        // world_top sets the scope to "global" and marks itself active while weekly_top goes back
        // to the plain background.
        assertEquals("global", main.scope);
        assertEquals(R.drawable.green_button_active, shadowOf(main.findViewById(R.id.world_top).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.green_button, shadowOf(main.findViewById(R.id.weekly_top).getBackground()).getCreatedFromResId());
        waitFor(() -> text(main, R.id.top15).contains("Scoper - 4321"));

        main.findViewById(R.id.weekly_top).performClick();
        assertEquals("weekly", main.scope);
        assertEquals(R.drawable.green_button_active, shadowOf(main.findViewById(R.id.weekly_top).getBackground()).getCreatedFromResId());
    }

    @Test
    public void facebookPageOpensInAppOrBrowser() throws Exception {
        MainActivity main = launch();
        // Without the Facebook app, the page opens as its plain URL.
        main.findViewById(R.id.facebook_page).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.facebook.com/ExamplePage", browser.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        main.findViewById(R.id.facebook_page).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExamplePage",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void buttonsOpenScreensAndExitClears() throws Exception {
        MainActivity main = launch();
        click(main, R.string.play);
        assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.string.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.string.stats);
        assertEquals(StatsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The launch stored "done" in main_activity_first; exit resets it to empty and finishes.
        assertEquals("done", main.prefs.getString("main_activity_first", ""));
        click(main, R.string.exit);
        assertTrue(main.isFinishing());
        assertEquals("", main.prefs.getString("main_activity_first", null));

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // Back also finishes the main screen, and it sets ers_effect.
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        assertTrue(again.get().prefs.getBoolean("ers_effect", false));

        // Leaving stops the top-15 refresh.
        again.destroy();
        // After destroy the refresh Timer is cancelled, and scheduling on a cancelled
        // java.util.Timer throws IllegalStateException.
        Timer refresh = ReflectionHelpers.getField(again.get(), "timer");
        assertThrows(IllegalStateException.class, () -> refresh.schedule(new TimerTask() { public void run() { } }, 0));
    }

    @Test
    public void addErsBuysOnlyWhenPaid() throws Exception {
        MainActivity main = launch();
        // An unpaid purchase toasts purchase_not_completed, leaves the 10 ers and keeps the ads.
        main.findViewById(R.id.add_ers).performClick();
        assertEquals(main.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(10, main.prefs.getInt("ers", 10));
        assertTrue(main.shouldShowAds());

        // The paid flag is reset in finally so that later tests stay unpaid.
        Billing.setPaidForTest(true);
        try {
            main.findViewById(R.id.add_ers).performClick();
        } finally {
            Billing.setPaidForTest(false);
        }
        // 10 starting ers plus the pack gives 60, and a paid player sees no ads.
        assertEquals("Ers: 60", text(main, R.id.ers_count));
        assertFalse(main.shouldShowAds());
    }

    @Test
    public void unreachableServerToastsAndHidesLoading() throws Exception {
        // With the server down the request fails: request_failed is toasted, the loading panel is
        // hidden and no player_id is stored.
        server.stop();
        try {
            final MainActivity main = launch();
            waitFor(() -> main.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, main.findViewById(R.id.loadingPanel).getVisibility());
            assertFalse(main.prefs.contains("player_id"));
        } finally {
            // Clearing the field makes startServer start a new server on the same port.
            server = null;
            startServer();
        }
    }
}
