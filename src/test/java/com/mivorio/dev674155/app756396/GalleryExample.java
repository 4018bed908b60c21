package com.mivorio.dev674155.app756396;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: finds the launcher activity in the manifest, starts it (at the
 * photo that the system property "index" names, if any), lets the photos load, saves the screen
 * as target/gallery.png and prints what it shows. Run with: mvn -q test -Dtest=GalleryExample -Dindex=2
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryExample {
	@Test
	public void start() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		final ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(launcher.packageName, launcher.name);
		if (System.getProperty("index") != null)
			intent.putExtra("index_position", Integer.parseInt(System.getProperty("index")));

		final Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), intent)
				.setup().get();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		final View screen = activity.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/gallery.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}

		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Pages: " + pager.getAdapter().getCount());
		System.out.println("Current page: " + pager.getCurrentItem());
	}
}
