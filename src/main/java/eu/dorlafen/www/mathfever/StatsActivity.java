/*
 * Shows the player's stored statistics. onCreate reads thirteen string values from
 * "MathFever_Preferences", writes each into its TextView, then hides the loading panel.
 */
package eu.dorlafen.www.mathfever;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import eu.dorlafen.www.mathfever.activity.BaseGameActivity;

public class StatsActivity extends BaseGameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        initChartboost();

        initAds();

        // A local variable, separate from the inherited prefs field; each getString defaults to
        // "0", so a player with no stored stats sees zeros, and these keys must hold strings
        // because getString throws for other stored types.
        SharedPreferences prefs = getSharedPreferences("MathFever_Preferences", Context.MODE_PRIVATE);
        String high_score = prefs.getString("high_score", "0");
        String lowest_score = prefs.getString("lowest_score", "0");
        String points_sum = prefs.getString("points_sum", "0");
        String times_played = prefs.getString("times_played", "0");
        String last_time_played = prefs.getString("last_time_played", "0");
        String first_time_played = prefs.getString("first_time_played", "0");
        String max_level = prefs.getString("max_level", "0");
        String min_level = prefs.getString("min_level", "0");
        String max_stage = prefs.getString("max_stage", "0");
        String min_stage = prefs.getString("min_stage", "0");
        String avg_answer_time = prefs.getString("avg_answer_time", "0");
        String max_answer_time = prefs.getString("max_answer_time", "0");
        String min_answer_time = prefs.getString("min_answer_time", "0");

        TextView highscore = (TextView) findViewById(R.id.stats_highscore);
        highscore.setText(high_score);

        TextView low_score = (TextView) findViewById(R.id.lowest_score);
        low_score.setText(lowest_score);

        TextView pointsSum = (TextView) findViewById(R.id.points_sum);
        pointsSum.setText(points_sum);

        TextView timesPlayed = (TextView) findViewById(R.id.times_played);
        timesPlayed.setText(times_played);

        TextView lastTimePlayed = (TextView) findViewById(R.id.last_time_played);
        lastTimePlayed.setText(last_time_played);

        TextView firstTimePlayed = (TextView) findViewById(R.id.first_time_played);
        firstTimePlayed.setText(first_time_played);

        TextView maxLevel = (TextView) findViewById(R.id.max_level);
        maxLevel.setText(max_level);

        TextView minLevel = (TextView) findViewById(R.id.min_level);
        minLevel.setText(min_level);

        TextView maxStage = (TextView) findViewById(R.id.max_stage);
        maxStage.setText(max_stage);

        TextView minStage = (TextView) findViewById(R.id.min_stage);
        minStage.setText(min_stage);

        TextView avgAnswerTime = (TextView) findViewById(R.id.avg_answer_time);
        // The three answer times get "s" appended, so a stored "2.5" shows as "2.5s"; the other
        // values are shown as stored.
        avgAnswerTime.setText(avg_answer_time + "s");

        TextView maxAnswerTime = (TextView) findViewById(R.id.max_answer_time);
        maxAnswerTime.setText(max_answer_time + "s");

        TextView minAnswerTime = (TextView) findViewById(R.id.min_answer_time);
        minAnswerTime.setText(min_answer_time + "s");

        // Hidden only after every view has been filled.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    /**
     * Closes this screen and returns to the activity that opened it.
     */
    public void onGoBack(View v)
    {
        super.finish();
        finish();
    }
}
