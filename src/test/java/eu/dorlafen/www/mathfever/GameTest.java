/*
 * Plays games through the main screen, or through GameActivity instances built directly, and
 * checks scoring, power-ups, continues, timers, sharing and ads by reading views, preferences,
 * toasts and private fields. Most tests begin with play(), which waits for the first question, and
 * end with endGame(), which waits for the game over screen so that no round timer keeps running
 * into the next test. Server-side effects are checked by posting load_user requests straight to
 * the server and reading the JSON reply. Private fields and methods are reached by reflection, so
 * renaming them in GameActivity breaks these tests only at run time.
 */
package eu.dorlafen.www.mathfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class GameTest extends AppTestBase {

    @Test
    public void rightAnswerScoresAndEveryAnswerIsSaved() throws Exception {
        final GameActivity game = play();
        assertTrue(text(game, R.id.question).endsWith(" = ?"));
        // During a game the add_ers button only shows a toast telling the player to finish first;
        // no purchase starts.
        game.findViewById(R.id.add_ers).performClick();
        assertEquals(game.getString(R.string.finish_game_first), ShadowToast.getTextOfLatestToast());

        // Level 1 adds: 2 points, times 1, and the seconds shown less 2 as a bonus.
        int bonus = Math.max(Integer.parseInt(text(game, R.id.seconds_left)) - 2, 0);
        // The bonus is read before the click because the shown seconds keep counting down. At
        // level 1 with 6 seconds shown, the bonus is 4 and the score becomes 2 + 4 = 6.
        answerButton(game, true).performClick();
        assertEquals(2 + bonus, score(game));
        final String player = "action=load_user&scope=&player_id=" + game.prefs.getString("player_id", "");
        // The answer reaches the server off the UI thread, so the test polls until
        // first_time_played is set. times_played stays "0" until the game ends.
        waitFor(() -> !new JSONObject(post(player)).getString("first_time_played").equals("0"));
        assertEquals("0", new JSONObject(post(player)).getString("times_played"));

        // waitForQuestion clears correctAnswer first, so it waits for the next question rather
        // than returning at once.
        waitForQuestion(game);
        endGame(game);
        assertEquals("1", new JSONObject(post(player)).getString("times_played"));
    }

    @Test
    public void wrongAnswerEndsGameAndReloadsPlayer() throws Exception {
        final GameActivity game = play();
        View right = answerButton(game, true);
        int bonus = Math.max(Integer.parseInt(text(game, R.id.seconds_left)) - 2, 0);
        endGame(game);
        // A wrong answer subtracts what a right one would add: 2 base points plus the bonus read
        // before the click. With 6 seconds shown, that is -6.
        assertEquals(-2 - bonus, score(game));
        // The button with the right answer is given the right_bg background, so the player sees
        // the answer they missed.
        assertEquals(R.drawable.right_bg, shadowOf(right.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, game.findViewById(R.id.question_table).getVisibility());
        for (int id : new int[] {R.id.replay, R.id.continue_playing, R.id.share_fb, R.id.back}) {
            assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());
        }
        // At game over the player is reloaded from the server, and the reply lands in prefs as
        // strings.
        waitFor(() -> game.prefs.getString("times_played", "").equals("1"));
    }

    @Test
    public void timeoutCostsBasePointsAndEndsGame() throws Exception {
        final GameActivity game = play();
        View right = answerButton(game, true);
        // With no click the round runs out of time. This takes up to the level's time limit, well
        // inside waitFor's 20 seconds.
        waitFor(() -> game.findViewById(R.id.replay).getVisibility() == View.VISIBLE);
        // A timeout costs only the 2 base points, with no time bonus.
        assertEquals(-2, score(game));
        assertEquals(R.drawable.right_bg, shadowOf(right.getBackground()).getCreatedFromResId());
    }

    @Test
    public void powerUpsSpendErsOrRefuse() throws Exception {
        GameActivity game = play();
        Button doubleUp = (Button) game.findViewById(R.id.double_up);
        // Double up takes 1 of the starting 10 ers, and its label then ends with " S". A second
        // press while it runs is refused with a toast.
        doubleUp.performClick();
        assertEquals(9, game.prefs.getInt("ers", -1));
        assertTrue(doubleUp.getText().toString().endsWith(" S"));
        doubleUp.performClick();
        assertEquals(game.getString(R.string.double_up_already_enabled), ShadowToast.getTextOfLatestToast());

        // A skip scores the revealed answer without a time bonus, doubled while double up runs.
        Thread.sleep(550);
        game.findViewById(R.id.skip).performClick();
        // A skip costs 2 ers (9 to 7) and scores 2 base points doubled by double up, giving 4.
        assertEquals(7, game.prefs.getInt("ers", -1));
        assertEquals(game.getString(R.string.skipping_question), ShadowToast.getTextOfLatestToast());
        assertEquals(4, score(game));
        Thread.sleep(550);
        game.findViewById(R.id.skip).performClick();
        // Skipping the same question twice is refused.
        assertEquals(game.getString(R.string.question_already_skipped), ShadowToast.getTextOfLatestToast());

        waitForQuestion(game);
        // With 1 ers, the 2 that a skip costs are too few: the balance stays 1, out_of_ers is
        // toasted and the add_ers button pulses.
        game.prefs.edit().putInt("ers", 1).commit();
        Thread.sleep(550);
        game.findViewById(R.id.skip).performClick();
        assertEquals(1, game.prefs.getInt("ers", -1));
        assertEquals(game.getString(R.string.out_of_ers), ShadowToast.getTextOfLatestToast());
        assertNotNull(game.findViewById(R.id.add_ers).getAnimation());
        // Ends the round so its timers stop before the next test.
        endGame(game);
    }

    @Test
    public void continueKeepsScoreForFiveErs() throws Exception {
        GameActivity game = play();
        endGame(game);
        int score = score(game);
        // A continue costs 5 of the 10 ers, brings back the question table, hides the game over
        // buttons and keeps the score.
        game.findViewById(R.id.continue_playing).performClick();
        assertEquals(5, game.prefs.getInt("ers", -1));
        assertEquals(View.VISIBLE, game.findViewById(R.id.question_table).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.replay).getVisibility());
        assertEquals(score, score(game));

        // The continued game asks a new question and can end again.
        waitForQuestion(game);
        endGame(game);
        // 4 ers are one short of a continue, so it toasts out_of_ers and then tries a purchase.
        // The purchase is not paid, so purchase_not_completed is the latest toast.
        game.prefs.edit().putInt("ers", 4).commit();
        // The host hands back its drawing cache as the screenshot and recycles it: a fresh bitmap stands in.
        Bitmap screenshot = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ReflectionHelpers.setField(game, "screenshot", screenshot);
        game.findViewById(R.id.continue_playing).performClick();
        assertTrue(ShadowToast.showedToast(game.getString(R.string.out_of_ers)));
        assertEquals(game.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        // A refused continue leaves the balance and the game over screen as they were.
        assertEquals(4, game.prefs.getInt("ers", -1));
        assertEquals(View.VISIBLE, game.findViewById(R.id.replay).getVisibility());
        // The screenshot is kept for a share after a refused continue.
        assertFalse(screenshot.isRecycled());
    }

    @Test
    public void backStopsTheGameTimers() throws Exception {
        // Both activities are built without an intent. One is left during the countdown before the
        // first question, the other during a round.
        ActivityController<GameActivity> countdown = Robolectric.buildActivity(GameActivity.class).setup();
        countdown.get().onBackPressed();
        countdown.destroy();
        ActivityController<GameActivity> round = Robolectric.buildActivity(GameActivity.class).setup();
        waitForQuestion(round.get());
        round.get().onBackPressed();
        round.destroy();
        // secondsElapsed is read after destroy. Running the main looper 1.5 seconds later must
        // leave it unchanged, which shows the per-second timer has stopped.
        int elapsed = round.get().secondsElapsed;
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(elapsed, round.get().secondsElapsed);
        // The activity left during the countdown still shows entry_question, so no question was
        // ever drawn.
        assertEquals(countdown.get().getString(R.string.entry_question), text(countdown.get(), R.id.question));
    }

    @Test
    public void replayAfterInterstitialThenBack() throws Exception {
        GameActivity game = play();
        endGame(game);
        // Game over leaves a Chartboost interstitial at the screen's location. Replay uses it up
        // and finishes this activity.
        assertTrue(Chartboost.hasInterstitial(game.interstitialLocation));
        game.findViewById(R.id.replay).performClick();
        assertFalse(Chartboost.hasInterstitial(game.interstitialLocation));
        assertTrue(game.isFinishing());

        // The replayed game starts without a second ad.
        GameActivity again = next(game);
        // An empty first-time flag keeps the replayed game from showing another ad at its start.
        assertEquals("", again.getFirstTimeFlag());
        waitForQuestion(again);
        endGame(again);
        // Back from the game over screen finishes the activity.
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void shareSendsTheScore() throws Exception {
        GameActivity game = play();
        endGame(game);
        // Without the Facebook app, sharing sends an ACTION_SEND whose text holds the current
        // score.
        game.findViewById(R.id.share_fb).performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("got " + score(game) + " points!"));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the Facebook package is installed, the shared text grows to include a challenge, a
        // hashtag and a handle.
        shadowOf(game.getPackageManager()).installPackage(facebook);
        game.findViewById(R.id.share_fb).performClick();
        assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .contains("got " + score(game) + " points! Can you do better? #MathFever @ExampleHandle"));
    }

    @Test
    public void adsShowBannerAndInterstitials() throws Exception {
        // An empty delegate replaces any delegate from earlier tests, and showing the default
        // interstitial clears what earlier tests left, so the checks below see only this test's
        // state.
        Chartboost.setDelegate(new ChartboostDelegate() { });
        Chartboost.showInterstitial("Default");
        MainActivity main = launch();
        // An unpaid player gets a banner AdView inside the adView container.
        assertTrue(((ViewGroup) main.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        InterstitialAd beforeGame = MainActivity.interstitialAd;
        assertTrue(beforeGame.isLoaded());

        click(main, R.string.play);
        GameActivity game = next(main);
        // Pressing Play shows MainActivity's loaded interstitial, so it is no longer loaded once
        // the game opens.
        assertFalse(beforeGame.isLoaded());
        assertTrue(Chartboost.hasInterstitial(game.interstitialLocation));
        waitForQuestion(game);
        // A "Game Over" rewarded video is ready during the round and gone after the game ends.
        assertTrue(Chartboost.hasRewardedVideo("Game Over"));
        endGame(game);
        assertFalse(Chartboost.hasRewardedVideo("Game Over"));
    }

    @Test
    public void levelTableAndPointsPerOperator() {
        // The activity is built but not set up, so onCreate never runs and no timer starts. The
        // private methods are then driven directly.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).get();
        // Points for operator codes 0 to 8, in order. For example, code 8 gives 8 points.
        int[] points = {2, 2, 3, 4, 3, 4, 5, 6, 8};
        for (int code = 0; code < points.length; code++) {
            ReflectionHelpers.setField(game, "operatorType", code);
            ReflectionHelpers.callInstanceMethod(game, "updatePointsPerQuestion");
            assertEquals(points[code], (int) ReflectionHelpers.getField(game, "pointsPerQuestion"));
        }

        // level, smallest operand, largest operand, questions in the level, seconds, operation
        Object[][] table = {{2, 1, 10, 5, 5, "MINUS"}, {4, 1, 10, 5, 5, "DIVIDE"}, {5, 1, 15, 5, 5, "MINUS_PLUS"},
                {9, 1, 20, 10, 5, ""}, {10, 5, 20, 10, 7, ""}, {15, 10, 70, 25, 8, ""}, {17, 10, 150, 999999999, 8, ""}};
        for (Object[] row : table) {
            ReflectionHelpers.setField(game, "level", row[0]);
            // Passing false applies the level's settings without counting an answer.
            ReflectionHelpers.callInstanceMethod(game, "applyLevelSettings", ClassParameter.from(boolean.class, false));
            assertEquals(row[1], ReflectionHelpers.getField(game, "minOperand"));
            assertEquals(row[2], ReflectionHelpers.getField(game, "maxOperand"));
            assertEquals(row[3], ReflectionHelpers.getField(game, "questionsPerLevel"));
            assertEquals(row[4], ReflectionHelpers.getField(game, "timeLimit"));
            assertEquals(row[5], ReflectionHelpers.getField(game, "operationName"));
        }

        // The last question of a level moves up a level, and the multiplier follows the level.
        ReflectionHelpers.setField(game, "level", 3);
        ReflectionHelpers.callInstanceMethod(game, "applyLevelSettings", ClassParameter.from(boolean.class, false));
        // At level 3, four questions are already answered. Calling with true counts one more,
        // moves to level 4, sets the multiplier to 4 and switches to DIVIDE.
        ReflectionHelpers.setField(game, "questionsInLevel", 4);
        ReflectionHelpers.callInstanceMethod(game, "applyLevelSettings", ClassParameter.from(boolean.class, true));
        assertEquals(4, (int) ReflectionHelpers.getField(game, "level"));
        assertEquals(4, (int) ReflectionHelpers.getField(game, "levelMultiplier"));
        assertEquals("DIVIDE", ReflectionHelpers.getField(game, "operationName"));
    }

    @Test
    public void formatNumberAndRapidClicks() throws Exception {
        // Whole values lose their ".0"; others keep their decimals.
        assertEquals("4", GameActivity.formatNumber(4.0));
        assertEquals("-3", GameActivity.formatNumber(-3.0));
        assertEquals("2.5", GameActivity.formatNumber(2.5));

        Thread.sleep(550);
        // The check is static and shared. The first call after a 550 ms pause passes, an immediate
        // second call counts as rapid, and another pause resets it.
        assertFalse(GameActivity.isRapidClick());
        assertTrue(GameActivity.isRapidClick());
        Thread.sleep(550);
        assertFalse(GameActivity.isRapidClick());
    }
}
