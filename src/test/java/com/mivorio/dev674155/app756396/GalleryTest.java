/*
 * Robolectric tests that start Gallery205316_Content from the manifest's launcher intent and check
 * paging, captions, sharing, the wallpaper flow with its storage permission, the long-press menu,
 * the banner and the toolbar. Each test builds a fresh activity through launch, drives it through
 * the toolbar menu, the activity's menu or direct callbacks, then inspects pages through the pager
 * adapter's fragment references. Started intents are read back through nextChooser, which takes
 * them off the application's queue one at a time. The @Before step clears FileProvider's static
 * cache before every test, so URIs resolve against that test's own folders.
 */
package com.mivorio.dev674155.app756396;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * The one permission the wallpaper flow asks for; tests compare requests against it and pass
	 * it back to onRequestPermissionsResult.
	 */
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final Application app = RuntimeEnvironment.getApplication();

	/** FileProvider keeps the files folder that it saw first, and each test has its own. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// The private static field is reached by reflection; if it were absent, getDeclaredField
		// would throw and every test would fail before it starts.
		final Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Starts the gallery from the launcher intent, as the host does. */
	private ActivityController<Gallery205316_Content> launch(Integer index) {
		// With a null index no extra is put, so the test sees the gallery's own default page.
		final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (index != null)
			intent.putExtra("index_position", index);
		return Robolectric.buildActivity(Gallery205316_Content.class, intent).setup();
	}

	/**
	 * Only pages the pager has already created are held, so the position must be the current page
	 * or one next to it.
	 */
	private static View page(Gallery205316_Content gallery, int position) {
		return gallery.pagerAdapter.fragmentRefs.get(position).get().getView();
	}

	/**
	 * Goes through the toolbar's menu, so an option missing there cannot be reached this way.
	 */
	private static void selectOption(Gallery205316_Content gallery, int id) {
		((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
	}

	/**
	 * The source bytes of a gallery photo, for byte-for-byte checks against shared and exported
	 * copies.
	 */
	private byte[] asset(String name) throws IOException {
		try (InputStream in = app.getAssets().open("Gallery205316/gallery_2/" + name)) {
			return in.readAllBytes();
		}
	}

	/**
	 * Takes the next started activity off the queue, checks that it is a chooser with the given
	 * title and returns the intent it wraps; a second call sees the following start.
	 */
	private Intent nextChooser(String title) {
		final Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void opensAtTheGivenPhotoOrTheFirst() {
		final Gallery205316_Content gallery = launch(2).get();
		assertEquals("Gallery", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle().toString());
		assertEquals(3, gallery.viewPager.getAdapter().getCount());
		assertEquals(2, gallery.viewPager.getCurrentItem());
		// The page margin is 16 dp; at density 1 that is 16 pixels, and Math.round matches the
		// conversion for other densities.
		assertEquals(Math.round(16 * app.getResources().getDisplayMetrics().density), gallery.viewPager.getPageMargin());

		assertEquals(0, launch(null).get().viewPager.getCurrentItem());
		// Index 7 with 3 pages ends on the last page, 2, not out of range.
		assertEquals(2, launch(7).get().viewPager.getCurrentItem());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pageShowsItsPhotoTitleAndHiddenCaptionInStepWhileSwiping() throws Exception {
		final Gallery205316_Content gallery = launch(null).get();
		final ImageView photo = (ImageView) page(gallery, 0).findViewById(R.id.photo);
		// Glide decodes off the main thread, so the loop idles the main looper until the drawable
		// arrives, waiting at most 100 × 20 ms = 2 s.
		for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		final Bitmap bitmap = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
		final int pixel = bitmap.getPixel(10, 10);
		// Loose bounds on one pixel show that the decoded bitmap comes from the harbour asset
		// without pinning exact values.
		assertTrue(Color.blue(pixel) > 150 && Color.red(pixel) < 60);
		assertEquals("Harbour", ((TextView) page(gallery, 0).findViewById(R.id.photo_title)).getText().toString());
		assertEquals("Boats at rest in the blue harbour.",
				((TextView) page(gallery, 0).findViewById(R.id.photo_caption)).getText().toString());
		assertEquals(View.GONE, page(gallery, 0).findViewById(R.id.caption_panel).getVisibility());

		// The next page's caption is shown by hand; selecting that page must hide it again,
		// proving that selection reapplies the caption state.
		final View nextCaption = page(gallery, 1).findViewById(R.id.caption_panel);
		nextCaption.setVisibility(View.VISIBLE);
		gallery.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, nextCaption.getVisibility());
	}

	@Test
	public void shareSendsACopyOfTheCurrentPhoto() throws Exception {
		final Gallery205316_Content gallery = launch(1).get();
		selectOption(gallery, R.id.share);

		// Launched at index 1, the share must carry that page's photo, meadow.jpg.
		final Intent send = nextChooser("Share using");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Reading the URI back through the content resolver proves the manifest's provider serves
		// a full copy of the asset.
		assertEquals("com.mivorio.dev674155.app756396.provider", uri.getAuthority());
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(asset("meadow.jpg"), in.readAllBytes());
		}
	}

	@Test
	public void wallpaperExportsThePhotoUnderANewNameAndOffersIt() throws Exception {
		// Granted before launch, so the wallpaper option goes straight to exporting without a
		// request.
		shadowOf(app).grantPermissions(STORAGE);
		final Gallery205316_Content gallery = launch(2).get();
		final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BTS Lyrics");

		selectOption(gallery, R.id.set_as_wallpaper);
		final Intent attach = nextChooser("Set as");
		assertEquals("android.intent.action.ATTACH_DATA", attach.getAction());
		assertEquals("image/*", attach.getType());
		// The "media" authority shows the exported file was handed over as a media store entry,
		// not a provider URI.
		assertEquals("media", attach.getData().getAuthority());
		assertArrayEquals(asset("sunset.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));

		// A second export keeps the first file and takes the next free name, wallpaper1.jpg.
		selectOption(gallery, R.id.set_as_wallpaper);
		assertNotNull(nextChooser("Set as"));
		assertArrayEquals(asset("sunset.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
	}

	@Test
	public void wallpaperAsksForThePermissionAndGoesOnOnlyWhenGranted() {
		final Gallery205316_Content gallery = launch(null).get();
		selectOption(gallery, R.id.set_as_wallpaper);
		final PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
		// Request code 2 is what onRequestPermissionsResult must be called with below for the
		// gallery to resume.
		assertEquals(2, request.requestCode);
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// Clears earlier starts so the null check below sees only what the denied result starts.
		shadowOf(app).clearNextStartedActivities();

		gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(app).getNextStartedActivity());
		gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("android.intent.action.ATTACH_DATA", nextChooser("Set as").getAction());
	}

	@Test
	public void rationaleOkAsksForThePermissionAndCancelDoesNothing() {
		// With a rationale due, the gallery shows a dialog before any permission request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		final Gallery205316_Content gallery = launch(null).get();

		selectOption(gallery, R.id.set_as_wallpaper);
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request),
				((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
		// Cancel leaves no request at all; only OK, on the second try, asks with code 2.
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		selectOption(gallery, R.id.set_as_wallpaper);
		rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withNoAppForThePhotoItIsSetDirectlyAndTheChangeToastShowsOnce() {
		shadowOf(app).grantPermissions(STORAGE);
		// With activity checking on, an intent that no installed app resolves cannot start, so the
		// gallery sets the wallpaper itself through WallpaperManager.
		shadowOf(app).checkActivities(true);
		final Gallery205316_Content gallery = launch(null).get();
		selectOption(gallery, R.id.set_as_wallpaper);
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// Two change broadcasts yield a single toast, so the gallery answers only the first after
		// a set.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	/** A wallpaper service that fails to take the photo. */
	@Implements(WallpaperManager.class)
	public static class FailingWallpaperManager {
		/**
		 * Under this shadow every setStream call throws, as a wallpaper service that rejects the
		 * photo would.
		 */
		@Implementation
		protected void setStream(InputStream data) throws IOException {
			throw new IOException("wallpaper service failed");
		}
	}

	@Test
	@Config(shadows = FailingWallpaperManager.class)
	public void aFailedDirectSetShowsTheFailureToast() {
		shadowOf(app).grantPermissions(STORAGE);
		shadowOf(app).checkActivities(true);
		selectOption(launch(null).get(), R.id.set_as_wallpaper);
		// The change broadcast still arrives, but the toast must report the failure, and only
		// once.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The long press opens the context menu that PageHelper registered for the photo; Robolectric
	 * shows it as a dialog titled "Photo".
	 */
	private static ListView longPress(Gallery205316_Content gallery) {
		page(gallery, 0).findViewById(R.id.photo).performLongClick();
		final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Photo", shadowOf(menu).getTitle().toString());
		return menu.getListView();
	}

	@Test
	public void longPressOffersWallpaperAndShare() {
		final Gallery205316_Content gallery = launch(null).get();
		ListView items = longPress(gallery);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Set as wallpaper", items.getAdapter().getItem(0).toString());
		assertEquals("Share", items.getAdapter().getItem(1).toString());
		items.performItemClick(null, 1, 0);
		assertEquals(Intent.ACTION_SEND, nextChooser("Share using").getAction());

		longPress(gallery).performItemClick(null, 0, 0);
		// Choosing wallpaper without the permission granted ends in the same request, code 2, as
		// the toolbar option.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void captionsToggleFlipsThePagesAndSurvivesRecreation() {
		ActivityController<Gallery205316_Content> controller = launch(null);
		Gallery205316_Content gallery = controller.get();
		// The captions option is not on the toolbar's menu, yet clickMenuItem still delivers it to
		// the activity.
		assertNull(((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().findItem(R.id.captions));

		shadowOf(gallery).clickMenuItem(R.id.captions);
		final View current = page(gallery, 0).findViewById(R.id.caption_panel);
		final View next = page(gallery, 1).findViewById(R.id.caption_panel);
		// The current page fades in, so it carries an animation; the neighbour switches without
		// one.
		assertEquals(View.VISIBLE, current.getVisibility());
		assertNotNull(current.getAnimation());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertNull(next.getAnimation());

		shadowOf(gallery).clickMenuItem(R.id.captions);
		// Captions were turned off before recreation; page 2, created only afterwards, must still
		// start hidden.
		gallery = controller.recreate().get();
		gallery.viewPager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, page(gallery, 2).findViewById(R.id.caption_panel).getVisibility());
	}

	@Test
	public void bannerShowsUnderThePagerAndIsReplacedOnTheDelayedLoad() {
		final Gallery205316_Content gallery = launch(null).get();
		final LinearLayout ads = (LinearLayout) gallery.findViewById(R.id.contentAdLayout);
		// By the end of setup the ad network has reported ready and one banner is in place.
		assertEquals(1, ads.getChildCount());
		final View banner = ads.getChildAt(0);
		assertEquals("Ad", ((TextView) banner).getText().toString());

		gallery.onDelayedAdLoad();
		assertEquals(1, ads.getChildCount());
		// The delayed load clears the layout before adding, so a new banner replaces the old and
		// the count stays 1.
		assertTrue(banner != ads.getChildAt(0));
	}

	@Test
	public void toolbarIsTheActionBarWithoutUpAndTheDetailStyleApplies() {
		final Gallery205316_Content gallery = launch(null).get();
		final Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
		gallery.getSupportActionBar().setSubtitle("check");
		assertEquals("check", toolbar.getSubtitle().toString());
		// The gallery names no reachable parent, so the home-as-up bit stays clear.
		assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		// Both colours come from the detail style applied before the content view is set.
		assertEquals(0xFFE0E0E0, ((ColorDrawable) toolbar.getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable) gallery.getWindow().getDecorView().getBackground()).getColor());
	}
}
