/*
 * Runs MainActivity under Robolectric, with ShadowMainActivity recording what is passed to the
 * native methods. It checks startup, rendering, touch and key forwarding, pause and resume,
 * shutdown, saved data, analytics and ads. Each test launches a fresh activity. Frames start only
 * after surfaceArrives plays the surface callbacks. runFrames advances the main looper one task at
 * a time, and the tests count one rendered frame per task. After each test, close destroys any
 * activity that is still alive.
 */
package com.melvevio.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game: launches MainActivity, plays the phone's part for its surface, runs frames and
 * ends it with Back. The native engine is the stand-in in stubs/engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that close can drive the lifecycle to the end.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowMainActivity engine;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The shadow that holds what MainActivity told the engine.
        engine = Shadow.extract(activity);
    }

    @After
    public void close() {
        // One test destroys the activity itself, so teardown runs only when the activity is still
        // alive.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void surfaceArrives() {
        surfaceArrives(activity);
    }

    /** The device's part: the surface is created, then changed twice. */
    public static void surfaceArrives(Activity activity) {
        // The surface view is expected to be the first child of the content view.
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        // Each registered callback gets one create and then two changes, landscape 800x480 and
        // then portrait 480x800. The engine is still expected to init only once.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        }
    }

    private void runFrames(int count) {
        for (int i = 0; i < count; i++) {
            // runOneTask runs a single posted task, so the test decides exactly how many frames
            // pass.
            shadowOf(getMainLooper()).runOneTask();
        }
    }

    @Test
    public void gameStartsRendersAndEndsOnBack() {
        surfaceArrives();
        runFrames(3);

        assertEquals(1, engine.inits);
        assertSame(activity.getAssets(), engine.assets);
        // Three looper tasks gave three frames.
        assertEquals(3, engine.frames);

        activity.onBackPressed();
        // After Back, the next task renders nothing: the count stays at 3 and the activity is
        // finishing.
        runFrames(1);
        assertTrue(activity.isFinishing());
        assertEquals(3, engine.frames);
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, so four floats make two pointers, and pointer i gets id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithIdsActionsAndWholePixels() {
        // The second pointer's index, 1, sits in the action's pointer-index bits, so the masked
        // action is POINTER_DOWN for that pointer.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10.7f, 20.2f));
        assertEquals(1, engine.touchCount);
        assertEquals(0, engine.touchIds[0]);
        assertEquals(MotionEvent.ACTION_DOWN, engine.touchActions[0]);
        // Coordinates arrive as whole pixels with the fraction dropped: 10.7 becomes 10 and 20.2
        // becomes 20.
        assertEquals(10f, engine.touchX[0], 0);
        assertEquals(20f, engine.touchY[0], 0);

        activity.dispatchTouchEvent(touch(secondDown, 10.7f, 20.2f, 30.9f, 40.5f));
        assertEquals(2, engine.touchCount);
        assertEquals(1, engine.touchIds[1]);
        assertEquals(MotionEvent.ACTION_POINTER_DOWN, engine.touchActions[1]);
        // The pointer the action does not name keeps the action it last had: DOWN here, and MOVE
        // at the second pointer's up.
        assertEquals(MotionEvent.ACTION_DOWN, engine.touchActions[0]);
        assertEquals(30f, engine.touchX[1], 0);
        assertEquals(40f, engine.touchY[1], 0);

        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12.5f, 22.5f, 32.5f, 42.5f));
        assertEquals(MotionEvent.ACTION_MOVE, engine.touchActions[0]);
        assertEquals(MotionEvent.ACTION_MOVE, engine.touchActions[1]);
        // 12.5 arrives as 12 and 42.5 as 42.
        assertEquals(12f, engine.touchX[0], 0);
        assertEquals(42f, engine.touchY[1], 0);

        activity.dispatchTouchEvent(touch(secondUp, 12.5f, 22.5f, 32.5f, 42.5f));
        assertEquals(MotionEvent.ACTION_POINTER_UP, engine.touchActions[1]);
        assertEquals(MotionEvent.ACTION_MOVE, engine.touchActions[0]);

        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12.5f, 22.5f));
        // After the last up only one pointer is reported, slot 1 holds id -1, and the arrays keep
        // ten slots whatever the count.
        assertEquals(1, engine.touchCount);
        assertEquals(MotionEvent.ACTION_UP, engine.touchActions[0]);
        assertEquals(-1, engine.touchIds[1]);
        assertEquals(10, engine.touchIds.length);
    }

    @Test
    public void keysReachTheEngineAndBackStillEndsTheGame() {
        surfaceArrives();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Key downs and ups are forwarded, so the engine's held set follows them.
        assertTrue(engine.keysHeld.contains(KeyEvent.KEYCODE_DPAD_LEFT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertFalse(engine.keysHeld.contains(KeyEvent.KEYCODE_DPAD_LEFT));

        // Back as a key pair also ends the game, just as onBackPressed does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        runFrames(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFramesWhilePausedAndTheLoopComesBackOnResume() {
        surfaceArrives();
        runFrames(2);
        controller.pause();
        // idle drains every pending task; while paused none renders, so the count stays at 2.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, engine.frames);

        controller.resume();
        runFrames(2);
        // Resume restarts the loop, so two more tasks give two more frames.
        assertEquals(4, engine.frames);
    }

    @Test
    public void destroyEndsTheEngineAndReleasesTheSoundManager() {
        surfaceArrives();
        controller.pause().stop().destroy();
        assertTrue(engine.windowTerminated);
        assertTrue(engine.shutDown);
        assertFalse(engine.running);
        // Destroying the activity makes the SoundManager log "destroy" under its own tag.
        assertTrue(logged("SoundManager", "destroy"));
    }

    @Test
    public void savedDataIsReadBackAlsoByANewActivity() {
        activity.nativeWriteFloat("speed", 1.5f);
        // 1L << 40 is outside int range, so the value read back shows that nativeWriteInt keeps
        // all 64 bits.
        activity.nativeWriteInt("coins", 1L << 40);
        activity.nativeWriteString("name", "ann");
        activity.nativeWriteBool("sound", true);

        // A second activity reads the same values, so the data outlives the activity that wrote
        // it.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = second.get();
        assertEquals(1.5f, again.nativeReadFloat("speed", 0), 0);
        assertEquals(1L << 40, again.nativeReadInt("coins", 0));
        assertEquals("ann", again.nativeReadString("name", null));
        assertTrue(again.nativeReadBool("sound", false));
        assertTrue(again.nativeIsHasKey("coins"));
        assertFalse(again.nativeIsHasKey("level"));

        again.nativeClearData();
        // Clearing through the second activity also empties what the first one reads.
        assertFalse(activity.nativeIsHasKey("coins"));
        assertNull(activity.nativeReadString("name", null));
        second.pause().stop().destroy();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void trackEventLogsAFirebaseEventWithValueOne() {
        activity.nativeToJava(MainActivity.EVT_TRACK_EVENT, "level_up");
        // The event name is logged with a bundle whose value is 1.
        assertTrue(logged("FirebaseAnalytics", "level_up Bundle[{value=1}]"));
    }

    @Test
    public void rewardedVideoPaysTheEngineAndTheNextOneLoadsAfterItCloses() {
        // Idling first gives the rewarded video time to load before the first show.
        shadowOf(getMainLooper()).idle();
        activity.nativeToJava(MainActivity.EVT_SHOW_REWARDED_VIDEO, 0);
        assertEquals(1, engine.rewards);

        activity.nativeToJava(MainActivity.EVT_SHOW_REWARDED_VIDEO, 0);
        // A second show with no idle in between finds no video ready, pays nothing and shows the
        // toast.
        assertEquals(1, engine.rewards);
        assertEquals("Sorry, Video is not Available", ShadowToast.getTextOfLatestToast());

        shadowOf(getMainLooper()).idle();
        activity.nativeToJava(MainActivity.EVT_SHOW_REWARDED_VIDEO, 0);
        // After idling a new video is ready, so the reward count reaches 2.
        assertEquals(2, engine.rewards);
    }

    @Test
    public void interstitialIsShownAndTheNextOneLoadsByItself() {
        shadowOf(getMainLooper()).idle();
        activity.nativeToJava(MainActivity.EVT_SHOW_INTERSTITIAL, 0);
        // Each opened interstitial logs one "onAdOpened" under AdmobAds, so the count equals the
        // number of ads shown.
        assertEquals(1, ShadowLog.getLogsForTag("AdmobAds").stream().filter(l -> l.msg.equals("onAdOpened")).count());

        shadowOf(getMainLooper()).idle();
        activity.nativeToJava(MainActivity.EVT_SHOW_INTERSTITIAL, 0);
        // The second ad opens with no load request from the test, so the next interstitial was
        // loaded by the activity itself.
        assertEquals(2, ShadowLog.getLogsForTag("AdmobAds").stream().filter(l -> l.msg.equals("onAdOpened")).count());
    }
}
