/*
 * Stand-in for the ad network, which can't be had here: it asks no server and shows no real ad.
 * It starts asynchronously, answering ready on the main looper, and its banner is a solid box with
 * the word "Ad".
 */
package adnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {
	private static boolean ready;

	public static void initialize(Context context, final Runnable onReady) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				onReady.run();
			}
		});
	}

	public static boolean isReady() {
		return ready;
	}

	public static View createBanner(Context context) {
		final TextView banner = new TextView(context);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(0xFF000000);
		banner.setBackgroundColor(0xFFFFC107);
		banner.setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		return banner;
	}
}
