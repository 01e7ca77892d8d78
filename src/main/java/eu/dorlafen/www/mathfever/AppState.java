package eu.dorlafen.www.mathfever;

/**
 * Holds the app-wide exit flag that MainActivity.onExit sets before it finishes.
 */
public class AppState {

    /**
     * Volatile, so a write from one thread is seen by readers on every other thread.
     */
    private static volatile boolean exiting = false;

    public static void setExiting(boolean value) {
        exiting = value;
    }
}
