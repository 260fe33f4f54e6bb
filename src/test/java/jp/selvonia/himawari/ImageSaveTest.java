/*
 * Checks saving an image by long press. longPress gives the WebView a hit-test result and fires
 * its long-click listener, then drains so the download and save finish. A saved image must land in
 * public Pictures with a timestamped name and an extension taken from the reply's type, and be
 * inserted into the media store. A failed download shows an error dialog and saves nothing, and
 * presses on anything but an image are ignored.
 */
package jp.selvonia.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** A long-pressed image is saved to Pictures and the media store. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaveTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.setUp();
        activity = Host.launch().get();
    }

    private void longPress(int type, String extra) {
        WebView view = activity.webView().getWebView();
        // The listener reads the hit-test result, so it is set before the click.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        Host.drain();
    }

    @Test
    public void longPressedImageIsSavedWithItsType() throws Exception {
        longPress(WebView.HitTestResult.IMAGE_TYPE, Host.url(R.string.app_url, "/images/card.png"));

        assertEquals(activity.getString(R.string.image_save_ok_msg), ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // 14 digits, the length of a yyyyMMddHHmmss stamp.
        assertTrue(saved[0].getName(), saved[0].getName().matches("himawari_\\d{14}\\.png"));
        assertTrue(saved[0].length() > 0);
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The media store row must point at the same path as the file that was written.
        assertEquals(saved[0].getPath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // Content-Type の無い画像は .jpg
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A local server that replies with a 3-byte body and no Content-Type header.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        server.start();
        // Stopped in finally, so a failed assertion does not leave the port open.
        try {
            longPress(WebView.HitTestResult.IMAGE_TYPE, "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + server.getAddress().getPort() + "/card");
        } finally {
            server.stop(0);
        }
        // One toast per successful save, so both downloads succeeded.
        assertEquals(2, ShadowToast.shownToastCount());
        // Counts .jpg files in the same Pictures folder, since the first save is .png.
        assertEquals(1, saved[0].getParentFile().listFiles((dir, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void failedDownloadSaysSoAndSavesNothing() {
        // トークンの無いページは401: 画像ではない
        longPress(WebView.HitTestResult.IMAGE_TYPE, Host.url(R.string.app_url, "/mypage/"));

        // A failure is shown as a dialog, not as a toast.
        assertEquals(activity.getString(R.string.image_save_ng_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles returns null when Pictures does not exist yet.
        assertTrue(saved == null || saved.length == 0);

        // 画像以外の長押しは何もしない
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, Host.url(R.string.app_url, "/images/card.png"));
        // No media store insert shows that the anchor press started no save.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }
}
