/*
 * Stand-in for the native game engine (libgame), which is not rebuilt here: it counts the rewards
 * that MainActivity hands to the game.
 */
package com.melvevio.main;

import com.melvevio.ogre3d.ShadowBaseActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowBaseActivity {
    public int rewards;

    @Implementation
    protected void onRewarded() {
        rewards++;
    }
}
