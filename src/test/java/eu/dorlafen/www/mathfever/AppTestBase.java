package eu.dorlafen.www.mathfever;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the API server stand-in, on the port of the app's api_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static ApiServer server;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static int port() {
        return URI.create(context().getString(R.string.api_url)).getPort();
    }

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(port());
        }
    }

    /** Runs the main looper until the condition holds, for up to 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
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
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
