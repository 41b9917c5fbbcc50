package com.melvevio.main;

/**
 * A full-screen ad that the game can show between scenes.
 */
public interface FullAds {
	void setAutoLoad(boolean autoLoad);

	void show();
}
