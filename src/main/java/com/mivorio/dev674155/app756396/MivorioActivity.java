package com.mivorio.dev674155.app756396;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import adnetwork.AdNetwork;

/**
 * The app's base screen: applies the detail style, sets the screen's layout, makes its toolbar the
 * action bar and starts the ad network, which calls onDelayedAdLoad once it is ready.
 */
public abstract class MivorioActivity extends AppCompatActivity {
	protected abstract void setContentView();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isToolbarEnabled();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity())
			getTheme().applyStyle(getDetailOverridesResId(), true);

		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled()) {
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}

		AdNetwork.initialize(this, new Runnable() {
			@Override
			public void run() {
				onDelayedAdLoad();
			}
		});
	}

	protected int getDetailOverridesResId()
	{
		// No screen of this app shows a background image.
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected void setToolbarTitle(int titleResId)
	{
		setTitle(titleResId);
	}

	public void onDelayedAdLoad()
	{
	}

	public static class NavigationHelper {
		/**
		 * True when the activity's parent class names name a screen of this app other than the
		 * activity itself.
		 */
		public boolean isParentReachable(MivorioActivity activity, String navigationStyle)
		{
			for (String className : activity.getParentClassNamesArray()) {
				if (!className.equals(activity.getClass().getName()) && new Intent()
						.setClassName(activity, className).resolveActivity(activity.getPackageManager()) != null)
					return true;
			}
			return false;
		}
	}
}
