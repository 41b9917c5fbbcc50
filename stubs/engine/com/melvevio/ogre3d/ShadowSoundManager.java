/*
 * Stand-in for the native game engine (libgame), which is not rebuilt here: it keeps the
 * SoundManager that registered itself, as the engine keeps it to make its sound calls.
 */
package com.melvevio.ogre3d;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SoundManager.class)
public class ShadowSoundManager {
    public static SoundManager soundManager;

    @RealObject
    private SoundManager realObject;

    @Implementation
    protected void init() {
        soundManager = realObject;
    }
}
