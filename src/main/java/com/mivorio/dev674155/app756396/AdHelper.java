package com.mivorio.dev674155.app756396;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import adnetwork.AdNetwork;

/**
 * Puts the ad network's banner into a screen's layout.
 */
public final class AdHelper {
	/**
	 * Replaces any earlier banner in the layout; before the network is ready it shows nothing.
	 */
	public static void loadBannerAd(Activity activity, LinearLayout layout, AdOptions.Direction direction) {
		if (!AdNetwork.isReady())
			return;

		final View banner = AdNetwork.createBanner(activity);
		layout.removeAllViews();
		layout.addView(banner);

		if (direction == AdOptions.Direction.UP) {
			final Animation rise = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			rise.setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
			banner.startAnimation(rise);
		}
	}
}
