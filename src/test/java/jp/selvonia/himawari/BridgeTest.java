/*
 * Drives MainActivity's JavaScript bridge under Robolectric as a page would. call wraps one
 * destination and its params in a request JSON, runs the queued work, and returns the last
 * JavaScript the bridge evaluated, which is the reply. Media players are collected as they are
 * created, so index 0 is the BGM player, 1 the sound-effect player and later ones voices. The
 * tests cover the account, screen size and advertising id replies, lowering volume under a voice,
 * and music and billing across the activity lifecycle.
 */
package jp.selvonia.himawari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import triaina.webview.WebViewBridge;

/** The page's bridge calls, music, and the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.setUp();
        // Players are recorded in creation order, so the indexes used below depend on the order in
        // which the activity creates them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Host.launch();
        activity = controller.get();
    }

    /**
     * The id "7" ties the reply to its call, and drain runs the posted work so the reply has been
     * evaluated before it is read.
     */
    private String call(String dest, String params) {
        WebViewBridge bridge = activity.getWebViewBridge();
        ((WebViewBridge.JsInterface) shadowOf(bridge).getJavascriptInterface(WebViewBridge.JS_INTERFACE))
                .call("{\"dest\":\"jp.selvonia.sg.otome." + dest + "\",\"id\":\"7\",\"params\":" + params + "}");
        Host.drain();
        return shadowOf(bridge).getLastEvaluatedJavascript();
    }

    @Test
    public void callbacksAnswerThePage() {
        String user = call("datatransfer", "{}");
        assertTrue(user, user.contains("\"id\":\"7\""));
        assertTrue(user.contains("\"username\":\"" + UserInfo.getInstance().getUserName() + "\""));
        assertTrue(user.contains("\"password\":\"" + UserInfo.getInstance().getPassword() + "\""));

        String size = call("screensize", "{}");
        assertTrue(size, size.matches(".*\"width\":\"\\d+\".*") && size.matches(".*\"height\":\"\\d+\".*"));

        String idfa = call("idfafinder", "{}");
        // 36 characters of hex digits and hyphens, the length of a UUID string.
        assertTrue(idfa, idfa.matches(".*\"advertisingId\":\"[-0-9a-f]{36}\".*"));
    }

    @Test
    public void voiceLowersBgmAndSeUntilItStops() {
        ShadowMediaPlayer bgm = players.get(0);
        ShadowMediaPlayer se = players.get(1);
        call("audioplayer.bgm", "{\"action\":\"play\",\"audioId\":\"SAMPLE.WAV\",\"loop\":true}");
        assertTrue(bgm.isReallyPlaying());
        call("audioplayer.se", "{\"action\":\"play\",\"audioId\":\"sample.wav\",\"loop\":false}");
        assertTrue(se.isReallyPlaying());

        call("audioplayer.voice", "{\"action\":\"play\",\"audioId\":\"sample.wav\",\"loop\":false}");
        // While a voice plays, BGM and sound-effect volume drop from 1.0 to 0.5.
        assertEquals(0.5f, bgm.getLeftVolume(), 0);
        assertEquals(0.5f, se.getLeftVolume(), 0);
        call("audioplayer.voice", "{\"action\":\"stop\"}");
        assertEquals(1f, bgm.getLeftVolume(), 0);

        // 再生が終わっても戻す
        call("audioplayer.voice", "{\"action\":\"play\",\"audioId\":\"sample.wav\",\"loop\":false}");
        // Index 2 is the player created by the first voice play; its completion must restore the
        // volumes just as stop does.
        players.get(2).invokeCompletionListener();
        assertEquals(1f, se.getLeftVolume(), 0);

        // 無い音声は鳴らさず、音量も下げない
        call("audioplayer.voice", "{\"action\":\"play\",\"audioId\":\"none.wav\",\"loop\":false}");
        assertEquals(1f, bgm.getLeftVolume(), 0);
    }

    @Test
    public void musicPausesOnStopResumesOnRestartAndBillingIsUnboundOnDestroy() {
        ShadowMediaPlayer bgm = players.get(0);
        call("audioplayer.bgm", "{\"action\":\"play\",\"audioId\":\"sample.wav\",\"loop\":true}");

        // pause().stop() followed by restart().start().resume() is leaving the app and returning
        // to it.
        controller.pause().stop();
        assertFalse(bgm.isReallyPlaying());
        controller.restart().start().resume();
        assertTrue(bgm.isReallyPlaying());

        controller.pause().stop().destroy();
        // On destroy, the same ServiceConnection that IabUtil.bind used must have been unbound.
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections()
                .contains(activity.iabService().getServiceConnection()));
    }
}
