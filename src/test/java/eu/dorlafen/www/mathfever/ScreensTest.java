/*
 * Drives the app's screens under Robolectric. The stats screen must show figures computed from
 * answers posted beforehand, and settings must save a name and public flag, refuse an unchanged
 * submit and hide the keyboard on Done. A push message must become a notification, and a token
 * refresh must land in preferences. launch, click, next, text, post, waitFor and context are
 * inherited from AppTestBase. waitFor lets background loading finish before anything is read or
 * clicked.
 */
package eu.dorlafen.www.mathfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

    @Test
    public void statsShowWhatTheServerComputed() throws Exception {
        // An empty player_id asks for a new player, and the returned id is the one every save
        // below attaches to.
        String id = new JSONObject(post("action=load_user&player_id=&scope=")).getString("player_id");
        String save = "action=save_data&scope=&player_id=" + id;
        post(save + "&stage=1&level=1&points=5&response_time_seconds=1&missed=0");
        post(save + "&stage=2&level=1&points=3&response_time_seconds=3&missed=1");
        post(save + "&stage=6&level=2&points=20&response_time_seconds=2&missed=1");
        // Storing the id before launch makes the app load this player; the wait below confirms it
        // by times_played reaching 2.
        context().getSharedPreferences("MathFever_Preferences", Context.MODE_PRIVATE).edit().putString("player_id", id).commit();

        final MainActivity main = launch();
        waitFor(() -> main.prefs.getString("times_played", "").equals("2"));
        click(main, R.string.stats);
        StatsActivity stats = next(main);
        int[] views = {R.id.stats_highscore, R.id.lowest_score, R.id.points_sum, R.id.times_played, R.id.max_level,
                R.id.min_level, R.id.max_stage, R.id.min_stage, R.id.avg_answer_time, R.id.max_answer_time, R.id.min_answer_time};
        // Only answers with missed=1 end a game, so the games are stage 2 (3 points, level 1) and
        // stage 6 (20 points, level 2): high 20, low 3, sum 23, two plays, levels 1 to 2, stages 2
        // to 6. Times count over all three answers: (1 + 3 + 2) / 3 gives 2.0, max 3 and min 1.
        String[] shown = {"20", "3", "23", "2", "2", "1", "6", "2", "2.0s", "3s", "1s"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], text(stats, views[i]));
        }
        // first_time_played is a formatted time, so only that it is no longer "0" is checked.
        assertNotEquals("0", text(stats, R.id.first_time_played));
        assertEquals(View.GONE, stats.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void settingsSaveNameAndPublicFlagOrSayNothingChanged() throws Exception {
        final MainActivity main = launch();
        // is_public reaching the preferences marks the user record as loaded before settings open.
        waitFor(() -> main.prefs.contains("is_public"));
        click(main, R.string.settings);
        final SettingsActivity settings = next(main);
        EditText name = (EditText) settings.findViewById(R.id.display_name);
        name.setText("Grace");
        // The flag is expected to flip to public ("1"), so together with the new name this submit
        // counts as a change.
        settings.findViewById(R.id.is_public).performClick();
        settings.findViewById(R.id.submit).performClick();
        // The panel must show while the save runs and be gone once the saved toast appears.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.loadingPanel).getVisibility());
        waitFor(() -> settings.getString(R.string.settings_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Grace", settings.prefs.getString("name", ""));
        assertEquals("1", settings.prefs.getString("is_public", ""));
        assertEquals(View.GONE, settings.findViewById(R.id.loadingPanel).getVisibility());

        // Submitting the same values again must toast "not modified" at once, with no wait.
        settings.findViewById(R.id.submit).performClick();
        assertEquals(settings.getString(R.string.settings_not_modified), ShadowToast.getTextOfLatestToast());

        // Done on the keyboard hides it.
        InputMethodManager keyboard = (InputMethodManager) settings.getSystemService(Context.INPUT_METHOD_SERVICE);
        name.requestFocus();
        keyboard.showSoftInput(name, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void pushMessageBecomesNotification() {
        Intent message = new Intent().putExtra("title", "New week").putExtra("body", "Beat your score");
        // The started intent's string extras become the message data, and each message gets its
        // own startId.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each message is read from notification id 0, so a later message must replace the earlier
        // one under that id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New week", shadowOf(notification).getContentTitle());
        assertEquals("Beat your score", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Empty values get the default text.
        message = new Intent().putExtra("title", "").putExtra("body", "");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        notification = shadowOf(manager).getNotification(0);
        assertEquals("Math Fever", shadowOf(notification).getContentTitle());
        assertEquals("What do you think, let's play?", shadowOf(notification).getContentText());

        // A message without a body keeps its title.
        message = new Intent().putExtra("title", "New week");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 3);
        notification = shadowOf(manager).getNotification(0);
        assertEquals("New week", shadowOf(notification).getContentTitle());
        assertEquals("What do you think, let's play?", shadowOf(notification).getContentText());
    }

    @Test
    public void tokenRefreshStoresToken() {
        // Starting the service runs onTokenRefresh, which must store the token in the FCM_PREF
        // file under the FCM_TOKEN key.
        Robolectric.buildService(FirebaseIDService.class, new Intent()).create().startCommand(0, 1);
        String token = context().getSharedPreferences(context().getString(R.string.FCM_PREF), Context.MODE_PRIVATE)
                .getString(context().getString(R.string.FCM_TOKEN), "");
        assertEquals(FirebaseIDService.getToken(), token);
        // This guards against a pass where both the token and the stored value are empty.
        assertNotEquals("", token);
    }
}
