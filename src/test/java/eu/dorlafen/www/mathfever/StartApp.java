package eu.dorlafen.www.mathfever;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: README's start command. Starts the API server stand-in and the app from the
 * manifest's launcher activity, then prints the main screen once it has loaded.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity main = launch();
        // Printing waits until the loading panel hides.
        waitFor(() -> main.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // TextViews inside a hidden parent print nothing, since isShown checks every ancestor.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty text prints its hint instead, as "hint: (none yet)".
            System.out.println(text.getText().length() > 0 ? text.getText() : text.getHint() + ": (none yet)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
