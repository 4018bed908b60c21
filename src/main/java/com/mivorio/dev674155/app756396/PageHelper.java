package com.mivorio.dev674155.app756396;

import android.app.Activity;
import android.view.View;

/**
 * A page's way to its activity: the page's photo opens the activity's context menu.
 */
public final class PageHelper {
	private final Activity activity;

	private PageHelper(Activity activity) {
		this.activity = activity;
	}

	public static PageHelper create(Activity activity) {
		return new PageHelper(activity);
	}

	public void registerForContextMenu(View photo) {
		activity.registerForContextMenu(photo);
	}
}
