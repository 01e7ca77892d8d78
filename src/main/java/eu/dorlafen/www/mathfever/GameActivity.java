/*
 * Runs the quiz screen. setupGame starts a countdown that leads into startRound. startRound runs a
 * Timer once a second: its first tick builds a question for the current level, each tick shows the
 * remaining seconds, and the game ends when they reach zero. A tap on an answer (onClick) or a
 * paid skip (revealCorrectAnswer) stops that timer, scores the question, reports it through
 * sendGameData, advances the level with applyLevelSettings and schedules the next startRound; a
 * wrong answer or a timeout leads to showResultScreen instead. The score lives only in the text of
 * scoreView and is parsed and rewritten at each change; all Timer callbacks move their view work
 * to the UI thread, and onDestroy cancels every timer.
 */
package eu.dorlafen.www.mathfever;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import eu.dorlafen.www.mathfever.activity.BaseGameActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The GameActivity class implements the main game logic and mechanics: question rounds, timers, scoring and the game over screen.
 * It extends the functionality of BaseGameActivity.
 */

public class GameActivity extends BaseGameActivity implements View.OnClickListener {

    /**
     * Only the length of this array and the number of its entries are used, to draw correctIndex
     * and to loop over the four buttons; the strings themselves are never looked up.
     */
    private String[] answerIds = {"answer_1", "answer_2", "answer_3", "answer_4"};
    /**
     * Filled in setupGame from the four answer views; an index into this array is what
     * correctIndex refers to.
     */
    private Button[] answerButtons = new Button[4];
    private TextView scoreView;
    /**
     * The button last answered or revealed; the delayed task that starts the next round resets its
     * background.
     */
    public Button selectedButton;
    /**
     * Seconds allowed per question. applyLevelSettings assigns it only for some levels, so levels
     * 1, 2 and 9 keep whatever value was last set, which is 5 at the start.
     */
    private int timeLimit = 5;
    /**
     * Counts ticks of the answer timer within the current question. 0 marks the tick that builds a
     * new question, and the value is sent as the response time.
     */
    public int secondsElapsed = 0;
    private TimerTask answerTimerTask;
    private Timer answerTimer;
    /**
     * Answered questions in the current level, reset to 0 on each level-up.
     */
    private int questionsInLevel = 0;
    /**
     * Answered questions over the whole game, including after a continue; it is only ever
     * incremented.
     */
    private int stage = 0;
    /**
     * Score multiplier. It starts at 1 and is set equal to level on each level-up, so a level 3
     * question is worth three times its base points.
     */
    private int levelMultiplier = 1;
    private int questionsPerLevel = 5;
    private int level = 1;
    private int minOperand = 1;
    private int maxOperand = 10;
    private String operationName = "";
    /**
     * Base points for the current question, set by updatePointsPerQuestion from the operator code
     * before any scoring happens.
     */
    private int pointsPerQuestion = 8;
    /**
     * One-element array holding the player id that sendGameData reads from preferences.
     */
    private String[] playerId = new String[1];
    public Activity activity;
    private TimerTask startCountdownTask;
    private Timer startCountdownTimer;
    public Timer doubleUpTimer;
    private final Timer delayTimer = new Timer();
    /**
     * Ticks of the pre-round countdown. Starting at 4 gives a silent first tick, then 3, 2 and 1
     * are shown, then the round starts.
     */
    private int startCountdown = 4;
    /**
     * Length of one double-up period in seconds; doubleUpCountdown is reset to this value whenever
     * double-up is bought or cancelled.
     */
    private int doubleUpSeconds = 30;
    private String doubleUpSuffix = " S";
    /**
     * Position in answerButtons of the right answer, drawn again for each question. correctAnswer
     * holds the formatted text of that answer, so it can be compared with the text of the tapped
     * button.
     */
    private int correctIndex;
    private double answerValue;
    private String correctAnswer;
    private int leftOperand;
    private int rightOperand;
    private String operatorSymbol;
    private int operatorType;

    /**
     * Static, so every caller of isRapidClick, from any button, shares one 500 ms window.
     */
    public static long lastClickTime = 0;
    private Button doubleUpButton;
    /**
     * True from buying double-up until cancelDoubleUp runs; while true, the points for correct and
     * skipped answers are doubled.
     */
    private boolean doubleUpActive;
    private String savedButtonText;
    /**
     * Counters of the paid features used, sent with every saved answer.
     */
    int doublePointsUsed = 0;
    private Button skipButton;
    /**
     * Set while a skip's two-second reveal is pending, so a second skip tap is refused; cleared
     * just before the next round starts.
     */
    private boolean skipping= false;
    int skipsUsed = 0;
    private boolean continuing = false;
    int continuesUsed = 0;
    /**
     * True from setupGame or startRound until showResultScreen. While it is true, onAddErs shows a
     * toast instead of calling the base handler.
     */
    boolean gameInProgress = false;
    /**
     * Set and cleared by the interstitial listeners; while it is true, onBackPressed does not call
     * the base handler.
     */
    protected boolean adShowing = false;
    /**
     * Seconds left in the current double-up period, counted down by startDoubleUpCountdown.
     */
    public int doubleUpCountdown = doubleUpSeconds;
    /**
     * Capture of the screen at game over, used as the photo in onShareFb; it is recycled before
     * being replaced and when the screen is left.
     */
    private Bitmap screenshot;
    private CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Placeholder listener put on the double-up button while it cannot be used: during the
     * pre-round countdown and after the game ends.
     */
    public final  View.OnClickListener clickAgainListener = new  View.OnClickListener() {

        @Override
        public void onClick( View view ) {

            CustomToast.makeText( getApplicationContext(),
                                  getString( R.string.click_again_in_game ), 3500 ).display();
        }
    };

    /**
     * Placeholder listener put on the skip button at the same times, reporting that there is no
     * question to skip.
     */
    public final  View.OnClickListener nothingToSkipListener = new  View.OnClickListener() {

        @Override
        public void onClick( View view ) {

            CustomToast.makeText( getApplicationContext(),
                                  getString( R.string.nothing_to_skip ), 3500 ).display();
        }
    };

    /**
     * Maps operatorType, taken from MathProblem.getOperatorCode, to base points. For example, code
     * 2 gives 3 points, and at levelMultiplier 4 a correct answer earns 12 before the time bonus.
     * Codes outside 0 to 7 fall through to 8.
     */
    private void updatePointsPerQuestion() {

        switch ( operatorType ) {

            case 0:
            case 1:

                pointsPerQuestion = 2;
                break;

            case 2:
            case 4:

                pointsPerQuestion = 3;
                break;

            case 3:
            case 5:

                pointsPerQuestion = 4;
                break;

            case 6:

                pointsPerQuestion = 5;
                break;

            case 7:

                pointsPerQuestion = 6;
                break;

            default:

                pointsPerQuestion = 8;
                break;
        }
    }

    /**
     * Re-applies the current level's ranges and operation without advancing; called on the first
     * tick of each question.
     */
    private void applyCurrentLevel() {

        applyLevelSettings( false );
    }

    /**
     * Returns the window contents below the status bar, after recycling any previous screenshot.
     * The top of the visible display frame gives the status bar height. For example, a 1080 by
     * 1920 display with a 72-pixel bar yields a 1080 by 1848 bitmap starting at row 72.
     */
    private Bitmap captureScreen( Activity activity ) {

        if ( screenshot != null ) {

            screenshot.recycle();
        }

        View view = activity.getWindow().getDecorView();
        // The drawing cache has to be enabled and built before getDrawingCache returns the
        // rendered decor view; destroyDrawingCache after the crop releases it.
        view.setDrawingCacheEnabled( true );
        view.buildDrawingCache();
        Bitmap preCropped = view.getDrawingCache();

        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame( rect );

        int statusBarHeight = rect.top;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        Bitmap bitmap = Bitmap.createBitmap( preCropped, 0, statusBarHeight, width, height - statusBarHeight );
        view.destroyDrawingCache();

        return bitmap;
    }

    /**
     * Formats a value that has no fraction part as an integer, and any other value as Java's
     * default double text: 4.0 becomes "4" and 2.5 becomes "2.5". The cast to long truncates
     * toward zero, so the equality test holds only for whole numbers within the long range.
     */
    public static String formatNumber( double original ) {

        String result;

        long asLong = ( long ) original;

        if ( original == asLong ) {

            result = String.format( "%d", asLong );
        }
        else {

            result = String.format( "%s", original );
        }

        return result;
    }

    /**
     * Picks one background per level from 1 to 15. Level 16, every level above it and any value
     * below 1 use the last image.
     */
    private void setLevelBackground( View v ) {

        switch ( level ) {

            case 1:

                setButtonBackground( R.drawable.background_l1, v );
                break;

            case 2:

                setButtonBackground( R.drawable.background_l2, v );
                break;

            case 3:

                setButtonBackground( R.drawable.background_l3, v );
                break;

            case 4:

                setButtonBackground( R.drawable.background_l4, v );
                break;

            case 5:

                setButtonBackground( R.drawable.background_l5, v );
                break;

            case 6:

                setButtonBackground( R.drawable.background_l6, v );
                break;

            case 7:

                setButtonBackground( R.drawable.background_l7, v );
                break;

            case 8:

                setButtonBackground( R.drawable.background_l8, v );
                break;

            case 9:

                setButtonBackground( R.drawable.background_l9, v );
                break;

            case 10:

                setButtonBackground( R.drawable.background_l10, v );
                break;

            case 11:

                setButtonBackground( R.drawable.background_l11, v );
                break;

            case 12:

                setButtonBackground( R.drawable.background_l12, v );
                break;

            case 13:

                setButtonBackground( R.drawable.background_l13, v );
                break;

            case 14:

                setButtonBackground( R.drawable.background_l14, v );
                break;

            case 15:

                setButtonBackground( R.drawable.background_l15, v );
                break;

            default:

                setButtonBackground( R.drawable.background_l16, v );
                break;
        }
    }

    // action 0 saves the answered question, any other value reloads the user
    private void sendGameData( String value, int action ) {

        // Reads the player id fresh from preferences on every call. With action 0 it passes the
        // question, the four button texts, the chosen value, the response time and the feature
        // counters to sendApiRequest as URL-encoded parameters. An encoding failure only shows a
        // toast.
        activity = this;
        prefs = getSharedPreferences( "MathFever_Preferences", MODE_PRIVATE );
        playerId[0] = prefs.getString( "player_id", "" );

        try {

            if ( action == 0 ) {

                // missed is "0" only when value equals the text of the correct button, so the
                // empty value sent on a timeout counts as missed. points carries the score after
                // the caller has already applied this answer.
                sendApiRequest( "save_data", activity, "&player_id=" + URLEncoder.encode( playerId[0], "UTF-8" ) +

                                                       "&stage=" + URLEncoder.encode( "" + stage, "UTF-8" ) +
                                                       "&level=" + URLEncoder.encode( "" + level, "UTF-8" ) +
                                                       "&points=" + URLEncoder.encode( "" + scoreView.getText().toString(), "UTF-8" ) +
                                                       "&question=" + URLEncoder.encode( leftOperand + " " + operatorSymbol + " " + rightOperand, "UTF-8" ) +
                                                       "&correct_answer=" + URLEncoder.encode( "" + answerButtons[ correctIndex ].getText().toString(), "UTF-8" ) +
                                                       "&answer=" + URLEncoder.encode( value, "UTF-8" ) +
                                                       "&all_answers=" + URLEncoder.encode( answerButtons[0].getText().toString() + "; " + answerButtons[1].getText().toString() + "; " + answerButtons[2].getText().toString() + "; " + answerButtons[3].getText().toString(), "UTF-8" ) +
                                                       "&response_time_seconds=" + URLEncoder.encode( "" + secondsElapsed, "UTF-8" ) +
                                                       "&missed=" + ( value.equals( answerButtons[ correctIndex ].getText().toString() ) ? "0" : "1" ) +
                                                       "&double_points_used=" + ( doublePointsUsed > 0 ? doublePointsUsed : "0" ) +
                                                       "&skip_used=" + ( skipsUsed > 0 ? skipsUsed : "0" ) +
                                                       "&continue_used=" + ( continuesUsed > 0 ? continuesUsed : "0" )
                );
            }
            else {

                sendApiRequest( "load_user", activity );
            }
        }
        catch ( UnsupportedEncodingException e ) {

            CustomToast.makeText( getApplicationContext(), getString( R.string.device_not_supported ), 2500 ).display();
        }
    }

    /**
     * Delayed tasks share one Timer thread, which is cancelled when the activity is destroyed.
     */
    private void scheduleDelayed( TimerTask task, int delayInMillis ) {

        // Each task runs once after its delay on the timer's background thread, which is why the
        // tasks passed here wrap their work in runOnUiThread.
        delayTimer.schedule( task, delayInMillis );
    }

    /**
     * Returns true when less than 500 ms have passed since the previous call from any button. The
     * timestamp is updated even for a rejected click, so taps every 400 ms keep being rejected
     * until a 500 ms gap occurs.
     */
    public static boolean isRapidClick() {

        long now = System.currentTimeMillis();

        // mis-clicking prevention, using threshold of 500 ms
        if ( ( now - lastClickTime ) < 500 ) {

            lastClickTime = now;
            return true;
        }

        lastClickTime = now;
        return false;
    }

    private void applyLevelSettings( boolean moveNext ) {

        // With moveNext, counts the answered question, and on reaching questionsPerLevel raises
        // level and sets levelMultiplier to it. The comparison uses the count of the level being
        // left, because the new level's settings are applied only below. For example, the fifth
        // answer at level 8 moves to level 9, which then asks for 10 questions.
        if ( moveNext ) {

            questionsInLevel++;
            stage++;

            if ( questionsInLevel == questionsPerLevel ) {

                level++;
                questionsInLevel = 0;
                levelMultiplier = level;
            }
        }

        // Each branch sets the operand range and operation name later passed to
        // MathProblem.create; levels 9 and up pass an empty name. Past level 16, questionsPerLevel
        // is so large that the level no longer rises in practice.
        if ( level == 1 ) { // 1 + 1

            minOperand = 1;
            maxOperand = 10;
            questionsPerLevel = 5;
            operationName = "PLUS";
        }
        else if ( level == 2 ) { // 2 - 1

            minOperand = 1;
            maxOperand = 10;
            questionsPerLevel = 5;
            operationName = "MINUS";
        }
        else if ( level == 3 ) { // 2 * 2

            minOperand = 1;
            maxOperand = 10;
            questionsPerLevel = 5;
            timeLimit = 5;
            operationName = "MULTIPLY";
        }
        else if ( level == 4 ) { // 8 / 2

            minOperand = 1;
            maxOperand = 10;
            questionsPerLevel = 5;
            timeLimit = 5;
            operationName = "DIVIDE";
        }
        else if ( level == 5 ) {

            minOperand = 1;
            maxOperand = 15;
            questionsPerLevel = 5;
            timeLimit = 5;
            operationName = "MINUS_PLUS";
        }
        else if ( level == 6 ) {

            minOperand = 1;
            maxOperand = 15;
            questionsPerLevel = 5;
            timeLimit = 5;
            operationName = "MINUS_MINUS";
        }
        else if ( level == 7 ) {

            minOperand = 1;
            maxOperand = 10;
            questionsPerLevel = 5;
            timeLimit = 5;
            operationName = "MINUS_MULTIPLY";
        }
        else if ( level == 8 ) {

            minOperand = 1;
            maxOperand = 10;
            questionsPerLevel = 5;
            timeLimit = 5;
            operationName = "MINUS_DIVIDE";
        }
        else if ( level == 9 ) {

            minOperand = 1;
            maxOperand = 20;
            questionsPerLevel = 10;
            operationName = "";
        }
        else if ( level == 10 ) {

            minOperand = 5;
            maxOperand = 20;
            questionsPerLevel = 10;
            timeLimit = 7;
            operationName = "";
        }
        else if ( level == 11 ) {

            minOperand = 1;
            maxOperand = 30;
            questionsPerLevel = 25;
            timeLimit = 8;
            operationName = "";
        }
        else if ( level == 12 ) {

            minOperand = 5;
            maxOperand = 30;
            questionsPerLevel = 25;
            timeLimit = 8;
            operationName = "";
        }
        else if ( level == 13 ) {

            minOperand = 1;
            maxOperand = 40;
            questionsPerLevel = 25;
            timeLimit = 8;
            operationName = "";
        }
        else if ( level == 14 ) {

            minOperand = 5;
            maxOperand = 40;
            questionsPerLevel = 25;
            timeLimit = 8;
            operationName = "";
        }
        else if ( level == 15 ) {

            minOperand = 10;
            maxOperand = 70;
            questionsPerLevel = 25;
            timeLimit = 8;
            operationName = "";
        }
        else if ( level == 16 ) {

            minOperand = 10;
            maxOperand = 100;
            questionsPerLevel = 25;
            timeLimit = 8;
            operationName = "";
        }
        else {

            minOperand = 10;
            maxOperand = 150;
            questionsPerLevel = 999999999;
            timeLimit = 8;
            operationName = "";
        }
    }

    /**
     * Saves the answered question through sendGameData with action 0. value is the text of the
     * button, or "" on a timeout.
     */
    private void recordAnswer( String value ) {

        sendGameData( value, 0 );
    }

    /**
     * Starts one question. The answer and skip listeners are attached again because the previous
     * question ended by replacing them. A new Timer is created each time, because a cancelled
     * Timer cannot be scheduled again.
     */
    private void startRound() {

        gameInProgress = true;
        secondsElapsed = 0;
        answerButtons[0].setOnClickListener( this );
        answerButtons[1].setOnClickListener( this );
        answerButtons[2].setOnClickListener( this );
        answerButtons[3].setOnClickListener( this );

        if ( skipButton == null ) skipButton = ( Button ) findViewById( R.id.skip );

        skipButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                // A skip costs spendErs(2). When that succeeds, revealCorrectAnswer scores the
                // question as a correct answer without time bonus; otherwise playAddErsAnimation
                // runs and a toast is shown.
                if ( !isRapidClick() ) {

                    if ( !skipping ) {

                        if ( spendErs( 2 ) ) {

                            skipping = true;
                            revealCorrectAnswer();
                            CustomToast.makeText( getApplicationContext(), getString( R.string.skipping_question ), 3000 ).display();
                        }
                        else {

                            playAddErsAnimation();
                            CustomToast.makeText( getApplicationContext(), getString( R.string.out_of_ers ), 5000 ).display();
                        }
                    }
                    else {

                        CustomToast.makeText( getApplicationContext(), getString( R.string.question_already_skipped ), 3000 ).display();
                    }
                }
            }
        });

        answerTimerTask = new TimerTask() {

            @Override

            public void run() {

                // Timer callbacks run on a background thread, so all view work is posted to the UI
                // thread.
                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {

                        TextView secondsLeftView;
                        int secondsLeft;

                        // The first tick of a question builds it: a random correctIndex, a problem
                        // in the level's range and operation, its base points and three wrong
                        // options.
                        if ( secondsElapsed == 0 ) {

                            applyCurrentLevel();
                            View gameBackground = findViewById( R.id.game_background );
                            setLevelBackground( gameBackground );
                            answerButtons[0].setText( "0" );
                            answerButtons[1].setText( "0" );
                            answerButtons[2].setText( "0" );
                            answerButtons[3].setText( "0" );
                            Random random = new Random();
                            correctIndex = random.nextInt( answerIds.length );
                            MathProblem problem = MathProblem.create( minOperand, maxOperand, operationName );
                            leftOperand = problem.getFirst();
                            rightOperand = problem.getSecond();
                            operatorSymbol = problem.getSymbol();
                            operatorType = problem.getOperatorCode();

                            updatePointsPerQuestion();

                            answerValue = problem.evaluate();
                            // The loop gives the three wrong options, in order, to every button
                            // except the correct one. With correctIndex 2, buttons 0, 1 and 3 get
                            // wrongAnswers[0], [1] and [2].
                            double[] wrongAnswers = problem.generateOptions( answerValue );
                            int tableIndex = 0;
                            int buttonIndex = 0;

                            for ( String id : answerIds ) {

                                if ( buttonIndex != correctIndex ) {

                                    answerButtons[buttonIndex].setText( formatNumber( wrongAnswers[tableIndex] ) );
                                    tableIndex++;
                                }

                                buttonIndex++;
                            }

                            TextView questionView = ( TextView ) findViewById( R.id.question );
                            String questionText = leftOperand + " " + operatorSymbol + " " + rightOperand;
                            // Both the button text and correctAnswer go through formatNumber, so
                            // onClick can compare them as strings.
                            correctAnswer = formatNumber( answerValue );

                            answerButtons[ correctIndex ].setText( formatNumber( answerValue ) );

                            // The flags argument of Html.fromHtml exists from Android N on; older
                            // versions use the one-argument form.
                            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {

                                questionView.setText( Html.fromHtml( questionText + " = <strong>?</strong>", Html.FROM_HTML_MODE_LEGACY ) );
                            }
                            else {

                                questionView.setText( Html.fromHtml( questionText + " = <strong>?</strong>" ) );
                            }
                        }

                        secondsLeftView = ( TextView ) findViewById( R.id.seconds_left );
                        // The first tick shows the full limit, because secondsElapsed is
                        // incremented only at the end of each tick. With a limit of 8, the display
                        // runs 8, 7 and 6 in green, 5 down to 2 in orange, then 1 and 0 in red.
                        secondsLeft = timeLimit - secondsElapsed;

                        if ( secondsLeft <= 5 && secondsLeft >= 2 ) {

                            setButtonBackground( R.drawable.circle_orange, secondsLeftView );
                        }
                        else if ( secondsLeft <= 1 ) {

                            setButtonBackground( R.drawable.circle_red, secondsLeftView );
                        }
                        else {

                            setButtonBackground( R.drawable.circle_green, secondsLeftView );
                        }

                        secondsLeftView.setText( "" + secondsLeft );

                        // Timeout on the tick that shows 0. The answers and paid buttons are
                        // disabled, the timer stops, the correct answer is marked and one
                        // question's points are deducted with no time bonus. The answer is then
                        // recorded as "" and the result screen follows.
                        if ( secondsLeft == 0 ) {

                            answerButtons[0].setOnClickListener( null );
                            answerButtons[1].setOnClickListener( null );
                            answerButtons[2].setOnClickListener( null );
                            answerButtons[3].setOnClickListener( null );

                            if ( doubleUpButton != null ) {

                                doubleUpButton.setOnClickListener( clickAgainListener );
                            }

                            if ( skipButton != null ) {

                                skipButton.setOnClickListener( nothingToSkipListener );
                            }

                            answerTimer.cancel();
                            answerTimer.purge();
                            answerTimerTask = null;
                            int index = 0;

                            for ( String id : answerIds ) {

                                if ( index != correctIndex ) {

                                    setButtonBackground( R.drawable.wrong_bg, answerButtons[ index ] );
                                }

                                index++;
                            }

                            setButtonBackground( R.drawable.right_bg, answerButtons[ correctIndex ] );

                            int score = Integer.parseInt( scoreView.getText().toString() );
                            // For example, base 4 at levelMultiplier 3 takes away 12 points;
                            // nothing keeps the score from going below zero.
                            score = score - ( pointsPerQuestion * levelMultiplier );
                            scoreView.setText( "" + score );

                            if ( screenshot != null ) {

                                screenshot.recycle();
                            }

                            screenshot = captureScreen( activity );

                            recordAnswer( "" );
                            sendGameData( "", 1 );
                            updateStatsDisplay();
                            showResultScreen();
                        }

                        secondsElapsed++;
                    }
                });
            }
        };

        answerTimer = new Timer();
        // A delay of 0 runs the first tick, which builds the question, at once; after that the
        // task runs every second.
        answerTimer.scheduleAtFixedRate( answerTimerTask, 0, 1000 );
    }

    /**
     * Skip handler. It scores like a correct answer but without time bonus, doubled while
     * double-up is active: base 3 at multiplier 2 gives 6, or 12 doubled. The level advances, and
     * the next round starts after two seconds, at which point skipping is cleared.
     */
    private void revealCorrectAnswer() {

        skipsUsed++;

        answerButtons[0].setOnClickListener( null );
        answerButtons[1].setOnClickListener( null );
        answerButtons[2].setOnClickListener( null );
        answerButtons[3].setOnClickListener( null );
        // The tick is stopped before scoring, so a timeout cannot fire during the reveal.
        answerTimer.cancel();
        answerTimer.purge();
        answerTimerTask = null;

        selectedButton = answerButtons[ correctIndex ];

        String value = selectedButton.getText().toString();
        View view = selectedButton;

        setButtonBackground( R.drawable.right_bg, view );

        int score = Integer.parseInt( scoreView.getText().toString() );

        if ( doubleUpActive ) {

            score = score + ( pointsPerQuestion * levelMultiplier ) * 2;
        }
        else {

            score = score + ( pointsPerQuestion * levelMultiplier );
        }

        scoreView.setText( "" + score );
        recordAnswer( value );
        applyLevelSettings( true );

        scheduleDelayed( new TimerTask() {

            @Override
            public void run() {

                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {

                        setButtonBackground( R.drawable.main_bg_darker, selectedButton );
                        skipping = false;
                        startRound();
                    }
                });
            }
        }, 2000 );
    }

    /**
     * Ends play. gameInProgress is cleared at once, leaving the marked answers visible for two
     * seconds. Then the user is reloaded, a rewarded video shows if one is cached, and the
     * question area is swapped for the replay, continue, share and back buttons.
     */
    private void showResultScreen() {

        gameInProgress = false;

        scheduleDelayed( new TimerTask() {

            @Override
            public void run() {

                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {

                        sendGameData( "", 1 );

                        if ( Chartboost.hasRewardedVideo( "Game Over" ) ) {

                            Chartboost.showRewardedVideo( "Game Over" );
                        }

                        updateStatsDisplay();
                        setButtonBackground( R.drawable.background, findViewById( R.id.game_background ) );
                        findViewById( R.id.replay ).setVisibility( View.VISIBLE );
                        findViewById( R.id.continue_playing ).setVisibility( View.VISIBLE );

                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {

                            findViewById( R.id.share_fb ).setVisibility( View.VISIBLE );
                        }

                        findViewById( R.id.back ).setVisibility( View.VISIBLE );
                        RelativeLayout adsContainer = ( RelativeLayout ) findViewById( R.id.adView );
                        RelativeLayout.LayoutParams adsParams = ( RelativeLayout.LayoutParams ) adsContainer.getLayoutParams();

                        // The ad container is anchored below the back button because the blocks it
                        // sat under are hidden; onContinue anchors it below block_2 again.
                        adsParams.addRule( RelativeLayout.BELOW, R.id.back );
                        adsContainer.setLayoutParams( adsParams );

                        findViewById( R.id.question_table ).setVisibility( View.GONE );
                        findViewById( R.id.block_1 ).setVisibility( View.GONE );
                        findViewById( R.id.block_2 ).setVisibility( View.GONE );
                    }
                });
            }
        }, 2000 );
    }

    public void setButtonBackground( int resid, View v ) {

        v.setBackgroundResource( resid );
    }

    /**
     * Called after a full-screen ad ends. If lifecycleStage is "onCreate", as set in onCreate, the
     * game starts here; any other stage, such as the one set by onReplay, restarts this activity.
     */
    @Override
    public void onInterstitialDone( String status ) {

        if ( lifecycleStage.equals( "onCreate" ) ) {

            initAds();
            findViewById( R.id.loadingPanel ).setVisibility( View.VISIBLE );
            startGame();
        }
        else {

            Intent replayIntent = new Intent( GameActivity.this, GameActivity.class );
            finish();
            startActivity( replayIntent );
        }
    }

    /**
     * Prepares a game and runs a once-per-second countdown before the first round. afterContinue
     * resets the countdown, the answer buttons and the texts for a game resumed after game over.
     * Score, level and stage are kept, so play goes on from where it ended.
     */
    protected void setupGame( boolean afterContinue ) {

        gameInProgress = true;

        // When shouldShowAds is true, interstitials are prepared here for later screens;
        // MainActivity.interstitialAd is a static field shared across activities.
        if ( shouldShowAds() ) {

            MobileAds.initialize( this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX" );
            MainActivity.interstitialAd = new InterstitialAd( this );
            MainActivity.interstitialAd.setAdUnitId( getString( R.string.interstitial_ad_unit_id ) );
            MainActivity.loadInterstitial();
            Chartboost.cacheInterstitial( interstitialLocation );
        }

        answerButtons[0] = ( Button ) findViewById( R.id.answer_1 );
        answerButtons[1] = ( Button ) findViewById( R.id.answer_2 );
        answerButtons[2] = ( Button ) findViewById( R.id.answer_3 );
        answerButtons[3] = ( Button ) findViewById( R.id.answer_4 );

        if ( afterContinue ) {

            TextView secondsLeftView;
            secondsElapsed = 0;
            startCountdown = 4;
            selectedButton = null;

            setButtonBackground( R.drawable.main_bg_darker, answerButtons[0] );
            setButtonBackground( R.drawable.main_bg_darker, answerButtons[1] );
            setButtonBackground( R.drawable.main_bg_darker, answerButtons[2] );
            setButtonBackground( R.drawable.main_bg_darker, answerButtons[3] );
            answerButtons[0].setText( "0" );
            answerButtons[1].setText( "0" );
            answerButtons[2].setText( "0" );
            answerButtons[3].setText( "0" );

            ( ( TextView ) findViewById( R.id.question ) ).setText( getString( R.string.entry_question ) );
            secondsLeftView = ( TextView ) findViewById( R.id.seconds_left );
            secondsLeftView.setText( getString( R.string.entry_seconds_left ) );
            setButtonBackground( R.drawable.circle_green, secondsLeftView );
        }

        scoreView = ( TextView ) findViewById( R.id.score );
        SharedPreferences prefs = getSharedPreferences( "MathFever_Preferences", MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();

        startCountdownTask = new TimerTask() {

            @Override
            public void run() {

                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {

                        TextView questionView = ( TextView ) findViewById( R.id.question );

                        // Starting from 4, the first tick only decrements, the next three show 3,
                        // 2 and 1, and the fifth tick reaches -1 and starts the round, about four
                        // seconds after scheduling.
                        if ( startCountdown != 4 && startCountdown > 0 ) {

                            questionView.setText( "" + startCountdown );
                        }

                        startCountdown--;

                        if ( startCountdown == -1 ) {

                            // Cancelling and clearing the timer here stops further ticks. The
                            // double-up button gets its real listener only at this point, so
                            // double-up cannot be bought before the first question.
                            startCountdownTimer.cancel();
                            startCountdownTimer.purge();
                            startCountdownTimer = null;
                            doubleUpButton = ( Button ) findViewById( R.id.double_up );

                            doubleUpButton.setOnClickListener( new View.OnClickListener() {

                                @Override
                                public void onClick( View v ) {

                                    // Double-up costs spendErs(1) and is sold only when it is not
                                    // already active and the tap is not a rapid click. The button
                                    // text is saved so cancelDoubleUp can restore it.
                                    if ( !doubleUpActive ) {

                                        if ( !isRapidClick() ) {

                                            if ( spendErs( 1 ) ) {

                                                doublePointsUsed++;
                                                doubleUpCountdown = doubleUpSeconds;
                                                savedButtonText = doubleUpButton.getText().toString();
                                                doubleUpActive = true;
                                                setButtonBackground( R.drawable.circle_double_count, doubleUpButton );
                                                doubleUpButton.setText( doubleUpSeconds + doubleUpSuffix );

                                                startDoubleUpCountdown();
                                            }
                                            else {

                                                playAddErsAnimation();
                                                CustomToast.makeText( getApplicationContext(), getString( R.string.out_of_ers ), 5000 ).display();
                                            }
                                        }
                                    }
                                    else {

                                        CustomToast.makeText( getApplicationContext(), getString( R.string.double_up_already_enabled ), 3000 ).display();
                                    }
                                }
                            });

                            skipButton = ( Button ) findViewById( R.id.skip );
                            doubleUpButton.clearAnimation();
                            skipButton.clearAnimation();
                            startRound();
                        }
                        else {

                            // Until the round starts, each tick installs the placeholder listeners
                            // again and restarts the blinking animations, which clearAnimation
                            // removes when the round begins.
                            if ( doubleUpButton == null ) doubleUpButton = ( Button ) findViewById( R.id.double_up );

                            doubleUpButton.setOnClickListener( clickAgainListener );
                            if ( skipButton == null ) skipButton = ( Button ) findViewById( R.id.skip );
                            skipButton.setOnClickListener( nothingToSkipListener );

                            Animation doubleUpAnimation = new AlphaAnimation( 0.3f, 1.0f );
                            doubleUpAnimation.setDuration( 500 );
                            doubleUpAnimation.setStartOffset( 0 );
                            doubleUpAnimation.setRepeatMode( Animation.REVERSE );
                            doubleUpAnimation.setRepeatCount( Animation.INFINITE );

                            Animation skipAnimation = new AlphaAnimation( 0.3f, 1.0f );
                            skipAnimation.setDuration( 500 );
                            skipAnimation.setStartOffset( 0 );
                            skipAnimation.setRepeatMode( Animation.REVERSE );
                            skipAnimation.setRepeatCount( Animation.INFINITE );

                            doubleUpButton.startAnimation( doubleUpAnimation );
                            skipButton.startAnimation( skipAnimation );
                        }
                    }
                });
            }
        };

        startCountdownTimer = new Timer();
        // As with the answer timer, the first tick runs at once and then every second.
        startCountdownTimer.scheduleAtFixedRate( startCountdownTask, 0, 1000 );

        // Marks the flag and hides the loading panel once the countdown is running.
        editor.putString( "FIRST_TIME_PLAYER", "no" );
        editor.commit();
        findViewById( R.id.loadingPanel ).setVisibility( View.GONE );
    }

    /**
     * Ends double-up only when it is active and both its timer and its button exist. It restores
     * the saved button look and text and resets doubleUpCountdown for the next purchase.
     */
    protected void cancelDoubleUp() {

        if ( doubleUpActive && doubleUpTimer != null && doubleUpButton != null ) {

            doubleUpActive = false;
            setButtonBackground( R.drawable.circle_double_up, doubleUpButton );
            doubleUpButton.setText( savedButtonText );
            doubleUpTimer.cancel();
            doubleUpTimer.purge();
            doubleUpTimer = null;
            doubleUpCountdown = doubleUpSeconds;
        }
    }

    /**
     * Counts down once per second from doubleUpCountdown, starting at once. From 30, the button
     * shows 30 S down to 0 S, turning orange at 10 and red at 5, and the tick after 0 calls
     * cancelDoubleUp, so double-up lasts about 31 seconds.
     */
    protected void startDoubleUpCountdown() {

        TimerTask countdownTask = new TimerTask() {

            @Override
            public void run() {

                runOnUiThread( new Runnable() {

                    @Override
                    public void run() {

                        if ( doubleUpCountdown == -1 ) {

                            cancelDoubleUp();
                        }
                        else {

                            doubleUpButton.setText( doubleUpCountdown + doubleUpSuffix );

                            if ( doubleUpCountdown <= 5 ) {

                                setButtonBackground( R.drawable.circle_double_count_red, doubleUpButton );
                            }
                            else if ( doubleUpCountdown <= 10 ) {

                                setButtonBackground( R.drawable.circle_double_count_orange, doubleUpButton );
                            }

                            doubleUpCountdown--;
                        }
                    }
                });
            }
        };

        doubleUpTimer = new Timer();
        doubleUpTimer.scheduleAtFixedRate( countdownTask, 0, 1000 );
    }

    protected void startGame() {

        setupGame( false );
    }

    /**
     * Returns the flag written by setupGame, setFirstTimeNo and resetFirstTimeFlag; onCreate
     * compares it with "No" to decide whether to show an interstitial first.
     */
    public String getFirstTimeFlag() {

        prefs = getSharedPreferences( "MathFever_Preferences", MODE_PRIVATE );
        return prefs.getString( "FIRST_TIME_PLAYER", "" );
    }

    /**
     * Written with commit, which finishes before returning, before onReplay shows an ad. The next
     * GameActivity's onCreate then reads "No" and starts without another interstitial.
     */
    public void setFirstTimeNo() {

        prefs = getSharedPreferences( "MathFever_Preferences", MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "FIRST_TIME_PLAYER", "No" );
        editor.commit();
    }

    /**
     * Clears the flag with apply. onCreate calls this at its end, so "No" carries over into only
     * one following onCreate.
     */
    public void resetFirstTimeFlag() {

        prefs = getSharedPreferences( "MathFever_Preferences", MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "FIRST_TIME_PLAYER", "" );
        editor.apply();
    }

    @Override
    protected void onActivityResult( int requestCode, int responseCode, Intent data ) {

        super.onActivityResult( requestCode, responseCode, data );
        // callbackManager is created in onCreate only on ICE_CREAM_SANDWICH_MR1 and above,
        // together with the share dialog whose results it receives.
        callbackManager.onActivityResult( requestCode, responseCode, data );
    }

    @Override
    public void onAddErs( View view ) {

        // While a game runs, the base handler is not called and a toast asks the player to finish
        // first.
        if ( gameInProgress ) {

            CustomToast.makeText( getApplicationContext(), getString( R.string.finish_game_first ), 2500 ).display();
        }
        else {

            super.onAddErs( view );
        }
    }

    @Override
    public void onBackPressed() {

        // The flag is cleared even when an open interstitial blocks the back action.
        resetFirstTimeFlag();

        if ( !adShowing ) {

            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        // Every timer is cancelled, so no pending tick or delayed task touches the views of the
        // destroyed activity.
        if ( answerTimer != null ) answerTimer.cancel();
        if ( startCountdownTimer != null ) startCountdownTimer.cancel();
        if ( doubleUpTimer != null ) doubleUpTimer.cancel();
        delayTimer.cancel();
        super.onDestroy();
    }

    /**
     * Handles a tap on an answer. The time bonus is the seconds shown on screen minus 2, floored
     * at 0: 6 shown gives 4, while 2 or less gives 0. A correct answer adds bonus plus base times
     * levelMultiplier, advances the level and starts the next round after one second. A wrong
     * answer subtracts the same base and bonus and shows the result screen.
     */
    @Override
    public void onClick( View view ) {

        applyImmersiveMode();

        selectedButton = ( Button ) view;
        String value = selectedButton.getText().toString();
        int score = Integer.parseInt( scoreView.getText().toString() );

        // The listeners are removed and the timer cancelled first, so neither a second tap nor the
        // timeout can score the same question again.
        answerButtons[0].setOnClickListener( null );
        answerButtons[1].setOnClickListener( null );
        answerButtons[2].setOnClickListener( null );
        answerButtons[3].setOnClickListener( null );
        answerTimer.cancel();
        answerTimer.purge();
        answerTimerTask = null;

        int secondsLeft = Integer.parseInt( ( ( TextView ) findViewById( R.id.seconds_left ) ).getText().toString() );

        if ( secondsLeft >= 3 ) {

            secondsLeft = secondsLeft - 2;
        }
        else {

            secondsLeft = 0;
        }

        // correctAnswer is null only before the first question has been built; in that case
        // nothing is scored.
        if ( correctAnswer != null ) {

            if ( correctAnswer.equals( value ) ) {

                if ( skipButton != null ) {

                    // Skip is turned off once the answer is right; the next startRound attaches it
                    // again.
                    skipButton.setOnClickListener( null );
                }

                setButtonBackground( R.drawable.right_bg, selectedButton );

                // For example, bonus 4, base 3 and multiplier 4 give (4 + 12) * 2 = 32 under
                // double-up, or 16 without it.
                if ( doubleUpActive ) {

                    score = score + ( secondsLeft + ( pointsPerQuestion * levelMultiplier ) ) * 2;
                }
                else {

                    score = score + secondsLeft + ( pointsPerQuestion * levelMultiplier );
                }

                scoreView.setText( "" + score );

                recordAnswer( value );
                applyLevelSettings( true );

                scheduleDelayed( new TimerTask() {

                    @Override
                    public void run() {

                        runOnUiThread( new Runnable() {

                            @Override
                            public void run() {

                                setButtonBackground( R.drawable.main_bg_darker, selectedButton );
                                startRound();
                            }
                        });
                    }
                }, 1000 );
            }
            else {

                if ( screenshot != null ) {

                    screenshot.recycle();
                }

                setButtonBackground( R.drawable.right_bg, answerButtons[ correctIndex ] );
                setButtonBackground( R.drawable.wrong_bg, selectedButton );

                // For example, base 3, multiplier 4 and bonus 4 take away 16 points.
                score = score - ( pointsPerQuestion * levelMultiplier ) - secondsLeft;
                scoreView.setText( "" + score );

                if ( doubleUpButton != null ) {

                    doubleUpButton.setOnClickListener( clickAgainListener );
                }

                if ( skipButton != null ) {

                    skipButton.setOnClickListener( nothingToSkipListener );
                }

                recordAnswer( value );
                sendGameData( "", 1 );
                updateStatsDisplay();
                // The screen is captured after the right and wrong buttons are coloured, so the
                // shared photo shows them.
                screenshot = captureScreen( this );
                showResultScreen();
            }
        }
    }

    /**
     * Continuing after game over costs spendErs(5). On success, the game layout is restored and
     * setupGame(true) resumes with the same score and level. Otherwise a toast is shown and
     * onAddErs is called, which reaches the base handler because gameInProgress is already false.
     * continuing is set only for the length of this call.
     */
    public void onContinue( View view ) {

        if ( !isRapidClick() ) {

            findViewById( R.id.loadingPanel ).setVisibility( View.VISIBLE );

            if ( !continuing ) {

                continuing = true;

                if ( spendErs( 5 ) ) {

                    if ( screenshot != null ) {

                        screenshot.recycle();
                    }

                    continuesUsed++;
                    View gameBackground = findViewById( R.id.game_background );
                    setButtonBackground( R.drawable.background, gameBackground );
                    View replayButton = findViewById( R.id.replay );
                    replayButton.setVisibility( View.GONE );
                    View continueButton = findViewById( R.id.continue_playing );
                    continueButton.setVisibility( View.GONE );

                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {

                        findViewById( R.id.share_fb ).setVisibility( View.GONE );
                    }

                    findViewById( R.id.back ).setVisibility( View.GONE );
                    findViewById( R.id.question_table ).setVisibility( View.VISIBLE );
                    findViewById( R.id.block_1 ).setVisibility( View.VISIBLE );
                    findViewById( R.id.block_2 ).setVisibility( View.VISIBLE );

                    RelativeLayout adsContainer = ( RelativeLayout ) findViewById( R.id.adView );
                    RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams ) adsContainer.getLayoutParams();

                    params.addRule( RelativeLayout.BELOW, R.id.block_2 );
                    adsContainer.setLayoutParams( params );
                    setupGame( true );
                }
                else {

                    playAddErsAnimation();
                    findViewById( R.id.loadingPanel ).setVisibility( View.GONE );
                    CustomToast.makeText( getApplicationContext(), getString( R.string.out_of_ers ), 5000 ).display();
                    onAddErs( view );
                }

                continuing = false;
            }
        }
    }

    /**
     * Sets up the ad and share libraries, reloads the user, then either starts the game directly
     * or shows an interstitial first. The direct path is taken when ads are off or the first-time
     * flag reads "No", as set by onReplay. Otherwise a cached Chartboost interstitial (finished in
     * onInterstitialDone) or a loaded InterstitialAd (whose close starts the game) comes first;
     * when neither is ready, the game starts at once.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_game );
        initChartboost();

        // The share dialog and callback manager exist only from this API level on; onShareFb and
        // the share button use the same check.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {

            FacebookSdk.sdkInitialize( getApplicationContext() );
            AppEventsLogger.activateApp( getApplication() );
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog( this );
        }

        MobileAds.initialize( this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX" );
        Chartboost.cacheRewardedVideo( "Game Over" );

        // The shared interstitial is created here only if no earlier screen created it.
        if ( MainActivity.interstitialAd == null ) {

            MainActivity.interstitialAd = new InterstitialAd( this );
            MainActivity.interstitialAd.setAdUnitId( getString( R.string.interstitial_ad_unit_id ) );
            MainActivity.loadInterstitial();
        }

        sendGameData( "", 1 );
        doublePointsUsed = 0;

        if ( !shouldShowAds() || getFirstTimeFlag().equals( "No" ) ) {

            if ( shouldShowAds() && getFirstTimeFlag().equals( "No" ) ) {

                initAds();
            }

            startGame();
        }
        else {

            if ( Chartboost.hasInterstitial( interstitialLocation ) ) {

                lifecycleStage = "onCreate";
                Chartboost.showInterstitial( interstitialLocation );
            }
            else {

                // The listener is set before show() so that closing the ad starts the game and
                // adShowing tracks whether the ad is on screen.
                MainActivity.interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {

                        adShowing = false;
                        findViewById( R.id.loadingPanel ).setVisibility( View.VISIBLE );
                        initAds();
                        startGame();
                    }

                    @Override
                    public void onAdOpened() {

                        adShowing = true;
                        applyImmersiveMode();
                    }
                });

                if ( MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded() ) {

                    MainActivity.interstitialAd.show();
                    applyImmersiveMode();
                }
                else {

                    findViewById( R.id.loadingPanel ).setVisibility( View.VISIBLE );
                    initAds();
                    startGame();
                }
            }
        }

        // Clearing the flag last means a "No" written by onReplay skips only this one
        // interstitial.
        resetFirstTimeFlag();
    }

    public void onGoBack( View view ) {

        // The "1" written here is overwritten by resetFirstTimeFlag, whose apply is queued after
        // this one.
        SharedPreferences prefs = getSharedPreferences( "MathFever_Preferences", MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( "FIRST_TIME_PLAYER", "1" );
        editor.apply();
        resetFirstTimeFlag();

        if ( screenshot != null ) {

            screenshot.recycle();
        }

        applyImmersiveMode();
        super.finish();
    }

    /**
     * Restarts this activity for a new game. When ads are enabled and one is ready, an
     * interstitial is shown first, and setFirstTimeNo before showing it keeps the restarted
     * onCreate from showing another. The Chartboost path restarts in onInterstitialDone and the
     * InterstitialAd path in onAdClosed; with no ad ready, the restart happens at once.
     */
    public void onReplay( View view ) {

        if ( screenshot != null ) {

            screenshot.recycle();
        }

        final Intent replayIntent = new Intent( GameActivity.this, GameActivity.class );

        if ( Chartboost.hasInterstitial( interstitialLocation ) && shouldShowAds() ) {

            setFirstTimeNo();
            lifecycleStage = "onReplay";
            Chartboost.showInterstitial( interstitialLocation );
        }
        else if ( shouldShowAds() ) {

            MainActivity.interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {

                    adShowing = false;
                    findViewById( R.id.loadingPanel ).setVisibility( View.VISIBLE );
                    finish();
                    startActivity( replayIntent );
                }

                @Override
                public void onAdOpened() {

                    adShowing = true;
                }
            });

            if ( MainActivity.interstitialAd != null && MainActivity.interstitialAd.isLoaded() ) {

                setFirstTimeNo();
                MainActivity.interstitialAd.show();
            }
            else {

                findViewById( R.id.loadingPanel ).setVisibility( View.VISIBLE );
                finish();
                startActivity( replayIntent );
            }
        }
        else {

            findViewById( R.id.loadingPanel ).setVisibility( View.VISIBLE );
            finish();
            startActivity( replayIntent );
        }
    }

    /**
     * Shares the score. When photo content can be shown, it shares the screenshot from
     * captureScreen with a caption; otherwise it shares a link post with a quote. On API levels
     * below ICE_CREAM_SANDWICH_MR1 nothing happens.
     */
    public void onShareFb( View view ) {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {

            if ( ShareDialog.canShow( SharePhotoContent.class ) ) {

                SharePhoto screenshotPhoto = new SharePhoto.Builder()
                .setCaption( "I just played MathFever and got " +
                ( ( TextView ) findViewById( R.id.score ) ).getText() +
                " points! Can you do better? #MathFever @ExampleHandle" )
                .setBitmap( screenshot )
                .setUserGenerated( true )
                .build();

                SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto( screenshotPhoto )
                .setShareHashtag( new ShareHashtag.Builder()
                .setHashtag( "#MathFever" )
                .build() )
                .build();

                shareDialog.show( content );
            }
            else {

                ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription( "Get Math Fever on Google Play!" )
                .setContentTitle( "Math Fever - Get it on Google Play" )
                .setContentUrl( Uri.parse( "https://play.google.com/store/apps/details?id=eu.dorlafen.www.mathfever" ) )
                .setQuote( "I just played MathFever and got " +
                ( ( TextView ) findViewById( R.id.score ) ).getText() +
                " points! Can you do better?" )
                .setShareHashtag( new ShareHashtag.Builder()
                .setHashtag( "#MathFever" )
                .build() )
                .build();

                shareDialog.show( content );
            }
        }
    }
}
