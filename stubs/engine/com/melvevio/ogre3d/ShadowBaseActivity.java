/*
 * Stand-in for the native game engine (libgame), which is not rebuilt here: a Robolectric shadow
 * that takes BaseActivity's native calls and keeps what the engine was told, so that the Java side
 * runs. It draws nothing and plays no game.
 */
package com.melvevio.ogre3d;

import android.content.res.AssetManager;
import android.view.Surface;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(BaseActivity.class)
public class ShadowBaseActivity extends ShadowActivity {
    public int inits;
    public AssetManager assets;
    public boolean running;
    public int frames;
    public boolean windowTerminated;
    public boolean shutDown;
    public final Set<Integer> keysHeld = new HashSet<>();

    public int touchCount;
    public int[] touchIds;
    public int[] touchActions;
    public float[] touchX;
    public float[] touchY;

    @Implementation
    protected void init(AssetManager assetManager, Surface surface) {
        inits++;
        assets = assetManager;
        running = true;
    }

    @Implementation
    protected void termWindow() {
        windowTerminated = true;
    }

    @Implementation
    protected void shutDown() {
        running = false;
        shutDown = true;
    }

    @Implementation
    protected void renderOneFrame() {
        frames++;
    }

    @Implementation
    protected boolean isRunning() {
        return running;
    }

    /** The game's top screen quits on Back. */
    @Implementation
    protected void onBackButtonPressed() {
        running = false;
    }

    @Implementation
    protected void onKeyDown(int keyCode) {
        keysHeld.add(keyCode);
    }

    @Implementation
    protected void onKeyUp(int keyCode) {
        keysHeld.remove(keyCode);
    }

    @Implementation
    protected void initSoundManager() {
    }

    @Implementation
    protected boolean multitouchEvent(int cnt, int[] mId, int[] mAction, float[] mX, float[] mY) {
        touchCount = cnt;
        touchIds = mId.clone();
        touchActions = mAction.clone();
        touchX = mX.clone();
        touchY = mY.clone();
        return true;
    }
}
