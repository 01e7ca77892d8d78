package eu.dorlafen.www.mathfever;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the API server stand-in, on the port of the app's api_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server is shared by every test in the JVM and started by the first.
     */
    static ApiServer server;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static int port() {
        // The port of api_url, so the app's own requests reach the test server.
        return URI.create(context().getString(R.string.api_url)).getPort();
    }

    @Before
    public void startServer() throws Exception {
        // Null at first and after a test has stopped the server, so a new one is started.
        if (server == null) {
            server = ApiServer.start(port());
        }
    }

    /** Runs the main looper until the condition holds, for up to 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the runnables posted to the main thread, such as replies sent from the request
            // thread. The sleep below lets that thread make progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts the app as Android does, from the manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class is taken from the manifest, so the tests follow any change to the launcher
        // activity.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view of the activity that shows the text. */
    static void click(Activity activity, int textId) {
        find(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // Depth first, so the first match in tree order wins. With no match this returns null, and
        // click throws NullPointerException.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Builds the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts a game from the main screen's Play button and waits for its first question. */
    static GameActivity play() throws Exception {
        MainActivity main = launch();
        click(main, R.string.play);
        GameActivity game = next(main);
        waitForQuestion(game);
        return game;
    }

    static void waitForQuestion(final GameActivity game) throws Exception {
        // Cleared first, so the wait sees the next question and not the one already shown.
        ReflectionHelpers.setField(game, "correctAnswer", null);
        waitFor(() -> ReflectionHelpers.getField(game, "correctAnswer") != null);
    }

    static Button answerButton(GameActivity game, boolean right) {
        String correct = ReflectionHelpers.getField(game, "correctAnswer");
        for (int id : new int[] {R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4}) {
            Button button = (Button) game.findViewById(id);
            // With right false, this returns the first wrong button. It returns null when no
            // button matches.
            if (button.getText().toString().equals(correct) == right) {
                return button;
            }
        }
        return null;
    }

    /** Answers wrong and waits for the game over screen, which stops the game's timers. */
    static void endGame(final GameActivity game) throws Exception {
        answerButton(game, false).performClick();
        waitFor(() -> game.findViewById(R.id.replay).getVisibility() == View.VISIBLE);
    }

    static int score(GameActivity game) {
        return Integer.parseInt(((TextView) game.findViewById(R.id.score)).getText().toString());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Posts a request to the server stand-in, as the app does, and answers its reply. */
    static String post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(context().getString(R.string.api_url)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
