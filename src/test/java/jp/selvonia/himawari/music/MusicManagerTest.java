/*
 * Checks MusicManager and MusicTracks under Robolectric's ShadowMediaPlayer. Every media source is
 * reported as 30000 ms long, and each created player's shadow is collected in players. That lets
 * tests fire completion and read position and volume. Track lookup ignores case, and play refuses
 * both a track with no file and a null Loop.
 */
package jp.selvonia.himawari.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules that music rests on: case-blind track lookup, looping, pause and stop, volume. */
@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private MusicManager music;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Registered before MusicManager is built, so the player it creates already carries the
        // 30-second info and is captured as players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        music = new MusicManager(app);
    }

    @Test
    public void tracksAreFoundWhateverTheCase() {
        assertEquals("music/sample.wav", MusicTracks.getTrack(app, "Sample.WAV").getFilePath());
        // An unknown name still returns a track object, whose file path is null.
        assertNull(MusicTracks.getTrack(app, "missing.wav").getFilePath());
        assertFalse(music.play(MusicTracks.getTrack(app, "missing.wav"), new Loop(true, 0)));
        assertFalse(music.play(MusicTracks.getTrack(app, "sample.wav"), null));
    }

    @Test
    public void completedTrackLoopsFromItsPositionOnlyWhenAsked() {
        ShadowMediaPlayer player = players.get(0);
        assertTrue(music.play(MusicTracks.getTrack(app, "sample.wav"), new Loop(true, 12000)));
        // With Loop(true, 12000), completion makes playback restart at 12000 ms once the main
        // looper runs its queued work.
        player.invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isReallyPlaying());
        assertEquals(12000, player.getCurrentPositionRaw());

        // A loop start of 30000, equal to the track length, and a non-looping Loop both leave
        // playLoop returning false.
        assertTrue(music.play(MusicTracks.getTrack(app, "sample.wav"), new Loop(true, 30000)));
        assertFalse(music.playLoop());
        assertTrue(music.play(MusicTracks.getTrack(app, "sample.wav"), new Loop(false, 0)));
        assertFalse(music.playLoop());
    }

    @Test
    public void pauseResumesButStopDoesNotCountAsPaused() {
        music.play(MusicTracks.getTrack(app, "sample.wav"), new Loop(false, 0));
        music.pause();
        assertTrue(music.isPaused());
        assertFalse(music.isPlaying());
        music.resume();
        assertTrue(music.isPlaying());
        // stop after resume leaves the manager neither paused nor playing.
        music.stop();
        assertFalse(music.isPaused());
        assertFalse(music.isPlaying());

        // The volume reaches the player's left channel and is reported back unchanged.
        music.setVolume(0.5f);
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0);
        assertEquals(0.5f, music.getVolume(), 0);
    }
}
