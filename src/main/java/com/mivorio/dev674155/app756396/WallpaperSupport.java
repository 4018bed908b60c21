package com.mivorio.dev674155.app756396;

import android.content.res.Resources;

/**
 * Whether this platform has a wallpaper service, read from the platform's own resources, so that
 * it needs no Context.
 */
public final class WallpaperSupport {
	public static boolean isDisabled() {
		final Resources system = Resources.getSystem();
		final int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
		return id != 0 && !system.getBoolean(id);
	}
}
