/*
 * Exercises the SoundManager that the running game registered, reached through ShadowSoundManager
 * once surfaceArrives has started the engine. RecordingSoundPool replaces SoundPool's native
 * calls, so loads can be counted and each stream's volume read back. A MediaPlayer create listener
 * collects every player in creation order. The tests cover effect lifetime, positional volume,
 * preloading, music controls and mute, and music surviving pause and resume. The static recorder
 * state is reset before each test.
 */
package com.melvevio.ogre3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.melvevio.main.MainActivity;
import com.melvevio.main.MainActivityTest;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Plays sounds and music through the SoundManager that the running game made for the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundManagerTest.RecordingSoundPool.class)
public class SoundManagerTest {
    /** Robolectric's SoundPool with distinct stream ids, counted loads and recorded stream volumes. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, since Robolectric creates the shadow instances; startGame resets both statics.
         */
        static int loads;
        static final Map<Integer, float[]> volumes = new HashMap<>();
        private int nextStream = 1;

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            // Each load returns the number of loads so far, so sound ids run 1, 2, 3 and so on.
            return ++loads;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
            // Stream ids start at 1 in each pool and rise, so every play gets a distinct id.
            return nextStream++;
        }

        @Implementation
        protected void _setVolume(int streamId, float left, float right) {
            // Only the last volume set on a stream is kept.
            volumes.put(streamId, new float[] {left, right});
        }
    }

    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private SoundManager sound;

    @Before
    public void startGame() {
        RecordingSoundPool.loads = 0;
        RecordingSoundPool.volumes.clear();
        // Every media source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // A call made in the wrong player state behaves as on a device instead of throwing in
            // the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.surfaceArrives(controller.get());
        // Set when the game's SoundManager runs init, during launch or surfaceArrives.
        sound = ShadowSoundManager.soundManager;
    }

    @After
    public void endGame() {
        controller.pause().stop().destroy();
    }

    private int entries() throws Exception {
        // Reads the private sounds list by reflection to count the effect entries.
        Field sounds = SoundManager.class.getDeclaredField("sounds");
        sounds.setAccessible(true);
        return ((List<?>) sounds.get(sound)).size();
    }

    @Test
    public void effectsPlayStopAndAreFreedAfterTenSeconds() throws Exception {
        int once = sound.playSound("jump.ogg", 1, false);
        int looping = sound.playSound("coin.ogg", 1, true);
        // Playing the same file again while its first stream is live gives a new id.
        int again = sound.playSound("jump.ogg", 1, false);
        assertTrue(sound.isValid(once) && sound.isValid(looping) && sound.isValid(again));

        // Stopping by name ends every stream of jump.ogg but leaves coin.ogg looping.
        sound.stopSound("jump.ogg");
        assertFalse(sound.isValid(once));
        assertFalse(sound.isValid(again));
        assertTrue(sound.isValid(looping));

        int shot = sound.playSound("jump.ogg", 1, false);
        // Four plays leave three entries.
        assertEquals(3, entries());
        sound.update(6);
        assertTrue(sound.isValid(shot));
        // 6 + 5 = 11 seconds passes the ten-second limit, so the one-shot expires while the
        // looping effect is kept.
        sound.update(5);
        assertFalse(sound.isValid(shot));
        assertTrue(sound.isValid(looping));
        sound.playSound("jump.ogg", 1, false);
        // A new play after the expiry still leaves three entries.
        assertEquals(3, entries());
    }

    private void assertVolumes(int streamId, float left, float right) {
        float[] volume = RecordingSoundPool.volumes.get(streamId);
        assertEquals(left, volume[0], 1e-6f);
        assertEquals(right, volume[1], 1e-6f);
    }

    @Test
    public void positionalEffectsAreAttenuatedByDistanceAndPannedBySide() {
        // The listener sits at the origin, and a sound at z = -2 counts as straight ahead, so both
        // sides get the same volume.
        sound.setListener(0, 0, 0, 0, 0, -1);
        int ahead = sound.playSound("jump.ogg", 0, 0, -2, 1, true);
        // At distance 2 each side gets 0.5.
        assertVolumes(ahead, 0.5f, 0.5f);
        // A sound at x = 2 goes only to the right channel, and at x = -2 only to the left.
        assertVolumes(sound.playSound("jump.ogg", 2, 0, 0, 1, false), 0, 0.5f);
        assertVolumes(sound.playSound("jump.ogg", -2, 0, 0, 1, false), 0.5f, 0);

        sound.setSoundPosition(ahead, 0, 0, -18);
        assertVolumes(ahead, 0.1f, 0.1f);
        sound.setSoundPosition(ahead, 0, 0, -19);
        // At 18 units the volume is 0.1, and one unit farther both channels drop to 0.
        assertVolumes(ahead, 0, 0);
    }

    @Test
    public void registeredSoundsAndMusicArePreloaded() {
        sound.registerSound("jump.ogg");
        sound.playSound("jump.ogg", 1, false);
        // A registered sound is loaded once, and playing it causes no second load.
        assertEquals(1, RecordingSoundPool.loads);

        sound.registerMusic("theme.ogg");
        assertEquals(1, players.size());
        // registerMusic creates the player without preparing it; playMusic reuses it, still one
        // player, and starts it.
        assertFalse(shadowOf(players.get(0)).isPrepared());
        sound.playMusic("theme.ogg", true, 0.5f);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        sound.registerSound("missing.ogg");
        sound.registerMusic("missing.ogg");
        // Registering "missing.ogg" adds no load and no player.
        assertEquals(1, RecordingSoundPool.loads);
        assertEquals(1, players.size());
    }

    @Test
    public void musicPlaysStopsPausesAndSetsItsVolume() {
        sound.playMusic("theme.ogg", true, 0.4f);
        MediaPlayer theme = players.get(0);
        assertTrue(theme.isPlaying());
        // The player's volume is the one passed to playMusic.
        assertEquals(0.4f, shadowOf(theme).getLeftVolume(), 0);

        sound.stopMusic("theme.ogg");
        assertFalse(theme.isPlaying());
        // After stop, playMusic starts the same player again.
        sound.playMusic("theme.ogg", true, 0.4f);
        assertTrue(theme.isPlaying());
        sound.pauseMusic("theme.ogg");
        assertFalse(theme.isPlaying());
        sound.playMusic("theme.ogg", true, 0.4f);
        assertTrue(theme.isPlaying());

        sound.setMusicVolume("theme.ogg", 0.7f);
        assertEquals(0.7f, sound.getCurrentVolume("theme.ogg"), 0);
        assertEquals(0.7f, shadowOf(theme).getLeftVolume(), 0);
        // A file that was never played reports volume 1.
        assertEquals(1, sound.getCurrentVolume("unknown.ogg"), 0);

        sound.playMusic("menu.ogg", false, 0.3f);
        sound.setMusicMute(true);
        // Mute sets the new menu player to 0, and getCurrentVolume reports 0 for theme too.
        assertEquals(0, shadowOf(players.get(1)).getRightVolume(), 0);
        assertEquals(0, sound.getCurrentVolume("theme.ogg"), 0);
        sound.setMusicMute(false);
        // Unmuting restores 1 on both players, not the 0.3 and 0.7 set before.
        assertEquals(1, sound.getCurrentVolume("menu.ogg"), 0);
        assertEquals(1, shadowOf(theme).getLeftVolume(), 0);
    }

    @Test
    public void musicPlayingAtPauseComesBackOnResume() {
        sound.playMusic("theme.ogg", true, 1);
        sound.playMusic("menu.ogg", true, 1);
        // menu is stopped before the pause, so only theme is playing when the activity pauses.
        sound.stopMusic("menu.ogg");

        controller.pause();
        assertFalse(players.get(0).isPlaying());
        controller.resume();
        assertTrue(players.get(0).isPlaying());
        // Resume restarts theme only; the stopped menu stays silent.
        assertFalse(players.get(1).isPlaying());
    }
}
