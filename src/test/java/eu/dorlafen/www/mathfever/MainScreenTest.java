package eu.dorlafen.www.mathfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void loadsNewPlayerWelcomesAndShowsTop15() throws Exception {
        final MainActivity main = launch();
        waitFor(() -> main.findViewById(R.id.loadingPanel).getVisibility() == View.GONE
                && !main.prefs.getString("player_id", "").isEmpty());
        assertEquals("Welcome to Math Fever!", ShadowToast.getTextOfLatestToast());
        assertNotEquals("", ((TextView) main.findViewById(R.id.ers_count)).getText().toString());
    }
}
