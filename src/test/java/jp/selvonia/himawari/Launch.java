package jp.selvonia.himawari;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test: `mvn test` skips it): launches MainActivity against the game-server
 * stand-in, runs it until the first page is loaded and prints the app's log and that page's URL.
 * A deep link's page is given with -DopenPath=...
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Host.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String openPath = System.getProperty("openPath");
        if (openPath != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(
                    Uri.parse("himawari://open").buildUpon().appendQueryParameter("openPath", openPath).build());
        }
        MainActivity activity = Host.launch(intent).get();
        System.out.println("Loaded page: " + Host.lastUrl(activity));
        Host.server.stop();
    }
}
