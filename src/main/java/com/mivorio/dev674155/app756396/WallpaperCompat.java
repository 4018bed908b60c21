package com.mivorio.dev674155.app756396;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Televisions, watches, cars and headsets don't let an app set the wallpaper itself: there it goes
 * through a chooser, and the system's own wallpaper picker is the fallback. Phones and tablets
 * need neither. Decided from the platform's configuration, so that it needs no Context.
 */
public final class WallpaperCompat {
	public static boolean requiresChooser() {
		final int type = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
		return type == Configuration.UI_MODE_TYPE_TELEVISION || type == Configuration.UI_MODE_TYPE_WATCH
				|| type == Configuration.UI_MODE_TYPE_CAR || type == Configuration.UI_MODE_TYPE_VR_HEADSET;
	}

	public static boolean hasFallback() {
		return requiresChooser();
	}

	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
