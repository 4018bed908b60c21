/*
 * Shows a swipeable, full-screen gallery of bundled asset photos, each in a PhotoViewerFragment
 * supplied by the inner PhotoPagerAdapter from parallel string-array resources. The flag
 * captionsVisible is shared by all pages: it is saved and restored with instance state, passed to
 * new fragments, reapplied on every page callback and toggled from the options menu. Sharing
 * copies the current asset into internal storage and sends it as a file-provider URI through a
 * chooser. Setting a wallpaper first checks or requests the storage-write permission, then either
 * streams the asset straight to WallpaperManager or exports it to the public Pictures folder and
 * offers it to other apps. The receiver registered in onCreate and unregistered in onDestroy
 * reports success only while wallpaperPending is set.
 */
package com.mivorio.dev674155.app756396;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Page callbacks arrive through ViewPager.OnPageChangeListener; onPageScrollStateChanged is left
 * empty and the other two keep captions in step with captionsVisible.
 */
public class Gallery205316_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
	int currentPosition = -1;
	/**
	 * Gates reading the start page from the launch intent in onCreate; nothing shown here clears
	 * it.
	 */
	private boolean indexFromIntent = true;
	/**
	 * Sent with direct permission requests and matched in onRequestPermissionsResult to route the
	 * result back to applyWallpaper.
	 */
	private static final int WALLPAPER_PERMISSION_REQUEST_CODE = 2;

	/**
	 * Evaluated once when the activity object is built; it hides the wallpaper menu items and
	 * blocks every wallpaper path.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
    /**
     * Always false in the code shown, so the captions menu item is always removed and a fresh
     * start begins with captions hidden.
     */
    private boolean captionsAvailable = false;

	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a wallpaper stream is applied, so that the change broadcast it causes shows
	 * a success toast; changes from elsewhere find it false and stay silent.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Read by getItem for new fragments and by the page callbacks; the initializer copies
	 * captionsAvailable, and onCreate overwrites it anyway.
	 */
	private boolean captionsVisible = captionsAvailable;
	private static MivorioActivity.NavigationHelper activityHelper = new MivorioActivity.NavigationHelper();
	
	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

    @Override
    protected int getDetailOverridesResId()
    {
        // Starts from the parent's choice, so any style other than the two unpinned ones passes
        // through unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();

        // Use the pinned detail styles in place of the unpinned ones
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;

        return detailOverridesResId;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery205316_activity_title);
	}
    
	@Override
	protected void setContentView()
	{	
        setContentView(R.layout.photo_main);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setToolbarTitle(R.string.Gallery205316_activity_title);

		if (savedInstanceState != null) {
			// A saved state with no "CaptionState" key falls back to true, not to
			// captionsAvailable.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsAvailable;
		}

		// Must be set before the adapter is attached, because getItem hands pageHelper to every
		// fragment it builds.
		pageHelper = PageHelper.create(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages, e.g. 32 px on a screen with density
		// 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		
		viewPager.setAdapter(pagerAdapter);
		// The activity handles page callbacks itself, so captions are kept in step as pages move.
		viewPager.setOnPageChangeListener(this);
		
        if(indexFromIntent){
			Bundle extras = getIntent().getExtras();
	
			int pageNumber = -1;
	    	
	    	if(extras != null){
	    		// A missing extras bundle or missing "index_position" key leaves -1, and the pager
	    		// stays on page 0.
	    		pageNumber = extras.getInt("index_position", -1);
	    	}
	
	    	// Passing false jumps straight to the page with no scroll animation.
	    	if(pageNumber != -1)
		    	viewPager.setCurrentItem(pageNumber, false);
        }
    	
    	AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdOptions.Direction.UP );
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		 // Pairs with the registration in onCreate; without it the receiver would leak past the
		 // activity.
		 unregisterReceiver(wallpaperChangeReceiver);
	}
	
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
					.show();
				wallpaperPending = false;
			}
		}
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
		// Same call as in onCreate, repeated when the ad load is retried later.
		AdHelper.loadBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdOptions.Direction.UP );
	}

	/**
	 * Returns null when sharing is off, when the position has no asset, or after a failed copy,
	 * which also shows a toast. The asset is copied to a real file because the file provider can
	 * only serve files, not assets.
	 */
	private Intent buildShareIntent(int position) {    
	    if(shareEnabled){
		    final Intent result = new Intent(Intent.ACTION_SEND);
		    result.setType("image/*");
		    
			final String photoPath = getPhotoAssetPath(position);
		    
			if(!photoPath.isEmpty()){
				// Keeps the asset's extension and names the copy by the current time in
				// milliseconds, e.g. "c.png" becomes "123456789.png", so each share writes a new
				// file.
				String fileExtension = photoPath.substring(photoPath.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + fileExtension;
				File file = new File(getFilesDir(), fileName);
				Uri uri;
				try
				{
					AssetManager assetManager = getAssets();
		            InputStream in = assetManager.open(photoPath);
		            
		            byte[] buffer = new byte[1024];
		            FileOutputStream fos = new FileOutputStream(file);
		            int count = 0;
		            
		            // Copies in 1024-byte chunks until read returns 0 or -1.
		            while ((count = in.read(buffer, 0, buffer.length)) > 0) {
		                fos.write(buffer, 0, count);
		            }
		            
		            fos.close();
		            in.close();
		            
					// The authority passed is the package name plus ".provider".
					uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider", file);
					
					// Lets the app picked from the chooser read the content URI without holding
					// its own permission.
					result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					result.putExtra(Intent.EXTRA_STREAM, uri);
				}
				catch (Exception e)
				{
					// Any failure while opening, copying or building the URI ends here; the null
					// return makes callers skip startActivity.
					Toast.makeText(this, R.string.failed_to_share_photo, Toast.LENGTH_LONG).show();
					return null;
				}
			}else{
				return null;
			}
			
			return result;
	    }else{
	    	return null;
	    }
	}
	
	/**
	 * Wraps the send intent in a chooser titled share_using; a null from buildShareIntent passes
	 * through, so callers must check before starting it.
	 */
	private Intent createShareChooser(int position){
        if(shareEnabled){
            final Intent shareIntent = buildShareIntent(position);

            if (shareIntent != null)
            {
                final String title = getString(R.string.share_using);
                return Intent.createChooser(shareIntent, title);
            }
        }
	    return null;
	}
	
	/**
	 * Maps a pager index to an asset path, e.g. index 2 with entry "c.jpg" gives
	 * "Gallery205316/gallery_2/c.jpg". An index out of range or a blank entry gives "", which
	 * every caller treats as "no photo".
	 */
	private String getPhotoAssetPath(int position){
		final String[] photoFiles = getResources()
				.getStringArray(R.array.Gallery205316_photo_files);
		
		if(position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])){
			final String bundleName = "Gallery205316";
			return bundleName + "/gallery_2/" + photoFiles[position];
		}else{
			return "";
		}
	}
	
	/**
	 * The bounds check lets onPageScrolled pass position + 1 on the last page safely.
	 * instantiateItem returns the fragment already attached at that index, or creates one, and
	 * records it in fragmentRefs.
	 */
	private void applyCaptionState(int photoIndex, boolean visible, boolean animate){
		if(photoIndex >= 0 && photoIndex < pagerAdapter.getCount()){
			final PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, photoIndex);

			if(photoFragment != null){
				photoFragment.setCaptionVisible(visible, animate);
			}
		}		
	}
	
	/**
	 * Created in onCreate and handed to each fragment through getItem.
	 */
	private PageHelper pageHelper = null;
	
	@Override
	public final void onPageScrollStateChanged(int state) {		
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, both partly visible pages (the page at position and the one after it)
		// get the current caption state without animation, e.g. pages 3 and 4 when dragging from
		// page 3.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position + 1, captionsVisible, false);
	}
	
	@Override
	public final void onPageSelected(int position) {
		viewPager.d = null;
		applyCaptionState(position, captionsVisible, false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource is inflated first, then items are removed for features that are turned
		// off.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if(menu != null){
		    if(!captionsAvailable)
		        menu.removeItem(R.id.captions);
			if(!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		    }

		
		if(shareEnabled){
			// Share is added in code rather than in the menu resource and always shows as an icon
			// in the action bar.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case R.id.share:
			// Both share and wallpaper act on whatever page is showing when the item is tapped.
			final int position = this.viewPager.getCurrentItem();
			Intent intent = createShareChooser(position);
			if (intent != null)
				startActivity(intent);
			
	    	return true;
		case R.id.set_as_wallpaper:
			setWallpaperWithPermission();
			return true;
        case R.id.captions:
            // Toggle the caption's visibility
            captionsVisible = !captionsVisible;

            // Show or hide the current caption
            final int currentPosition = this.viewPager.getCurrentItem();
            applyCaptionState(currentPosition, captionsVisible, true);

            // Show or hide all other captions
            for (int idx = 0; idx < pagerAdapter.getCount(); ++idx)
            {
                // Weak references let the loop reach fragments still in memory without creating
                // new ones; cleared or collected entries give null and are skipped, and such pages
                // get the new state from getItem when they are rebuilt.
                Fragment storedFragment = null;
                final WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(idx);
                if (fragRef != null)
                {
                    storedFragment = fragRef.get();
                }
                final PhotoViewerFragment fragment = (PhotoViewerFragment) storedFragment;
                // The current page was already updated with animation above, so it is skipped
                // here.
                if (idx != currentPosition && fragment != null)
                {
                    fragment.setCaptionVisible(captionsVisible, false);
                }
            }

            return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
	}
	
	/**
	 * Holds the request code for the rationale dialog's listener, which runs later and outside
	 * this method.
	 */
	private int permissionRequestCode;

	/**
	 * If the permission is already held, the current page is applied at once; otherwise the result
	 * arrives in onRequestPermissionsResult. After the rationale dialog, only the positive button
	 * leads to a request, and cancelling does nothing.
	 */
	private void setWallpaperWithPermission(){
		permissionRequestCode = WALLPAPER_PERMISSION_REQUEST_CODE;

		// Check if the permission is already available.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				showRationaleDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// User has acted on the rationale, request the permission.
									ActivityCompat.requestPermissions(Gallery205316_Content.this,
											new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
								}
							}

						});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						WALLPAPER_PERMISSION_REQUEST_CODE);
			}
		}else{
			applyWallpaper(viewPager.getCurrentItem());
		}
	}


	/**
	 * One listener serves both buttons, so it has to check which button was pressed.
	 */
	private void showRationaleDialog(String message, DialogInterface.OnClickListener onButtonClickListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, onButtonClickListener)
				.setNegativeButton(android.R.string.cancel, onButtonClickListener).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case WALLPAPER_PERMISSION_REQUEST_CODE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the page showing when the result arrives, which can differ from the
					// page when the request was made.
					applyWallpaper(viewPager.getCurrentItem());

				}

				break;
			default:
				// Other request codes go to the parent class.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
        // Every item id is 0, so the items are told apart by group: 1 for wallpaper and 3 for
        // share, which onContextItemSelected switches on.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
	    if(wallpaperEnabled)
	    	menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
	    if(shareEnabled)
	    	menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem){
		final int position = this.viewPager.getCurrentItem();
		
		if(position != -1){
	        switch (menuItem.getGroupId()) {
	            case 1:
					// The flag is checked again even though the item is only added when it is set.
					if(wallpaperEnabled)
						setWallpaperWithPermission();
	                return true;
	            case 2:
	                // Group 2 is consumed with no action; no item in group 2 is added here.
	                return true;
	            case 3:
					if(shareEnabled){
		    			Intent intent = createShareChooser(position);
		    			if(intent != null)
		    				startActivity(intent);
	    			}
	                return true;
	            default:
	                return super.onContextItemSelected(menuItem);
	        }
		}
		
		return super.onContextItemSelected(menuItem);
	}		
	
	/**
	 * Streams the asset directly only on SDK levels below Gingerbread where no chooser is
	 * required; otherwise it uses the chooser path. An empty asset path on the direct path does
	 * nothing.
	 */
	private void applyWallpaper(int position)
	{
		if(wallpaperEnabled)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.requiresChooser())
			{
				final String imagePath = getPhotoAssetPath(position);
				if(!imagePath.isEmpty())
				{
					try
					{
						// Set before setStream, so the change broadcast finds it already true.
						wallpaperPending = true;
						InputStream input = getResources().getAssets().open(imagePath);
						WallpaperManager.getInstance(this).setStream(input);
						
						getActivityTitleForAnalytics();
						
						return;
					} 
					catch (IOException e)
					{
						// Cleared on failure, so a later, unrelated wallpaper change does not show
						// a success toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			else
			{
				setWallpaperViaChooser(position);
			}			
		}
    }
	
    /**
     * Exports the asset to public storage, resolves it to a MediaStore content URI and offers it
     * through an ACTION_ATTACH_DATA chooser so the user can pick the app that sets the wallpaper.
     */
    private void setWallpaperViaChooser(int position){
    	if(wallpaperEnabled){
    		final String imagePath = getPhotoAssetPath(position);
    		if(!imagePath.isEmpty()){  
                // Null means the export or copy failed, so a failure toast is shown and nothing
                // else happens.
                final Uri photoDownloadUri = exportPhotoToPictures(position, wallpaperEnabled);
                if (photoDownloadUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                final File file = new File(photoDownloadUri.getPath());
                final Uri uri = findOrInsertMediaUri(this, file);

                if (uri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    // The type is given both as the intent type and as a "mimeType" extra.
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String title = getString(R.string.set_as_chooser_title);

                    final Intent wrapperIntent = Intent.createChooser(intent, title);

                    // The chooser is started in a new task.
                    wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(wrapperIntent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app can take the intent, a helper-provided fallback is shown if
                        // one exists; otherwise the asset is streamed to WallpaperManager
                        // directly.
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.showFallback(this);
                        } else {
                            // No app can take the image, so set it as wallpaper directly
                            try {
                                if (!imagePath.isEmpty()) {
                                    try {
                                        wallpaperPending = true;
                                        InputStream input = getResources().getAssets().open(imagePath);
                                        // The finally block closes the asset stream even when
                                        // setStream throws.
                                        try {
                                            WallpaperManager.getInstance(this).setStream(input);
                                        } finally {
                                            input.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                return;
                            }
                        }
                    }
                }
			}
		}
    }

    /**
     * Looks up an image row by its DATA path and builds a content URI from its _ID, e.g. id 42
     * gives the images URI ending in "/42". If there is no row, a new one is inserted for an
     * existing file. Returns null if the file is missing.
     */
    private static Uri findOrInsertMediaUri(Context ctx, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String [] {BaseColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String [] {path}, null);

        // moveToFirst is false for an empty result, which falls through to the insert.
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(imageId));
        }
        // Closes the cursor on the no-match path too; the match path closed it above.
        if (cursor != null) {
            cursor.close();
        }

        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }
	
    private Uri exportPhotoToPictures(int position, boolean isWallpaper)
    {
        Uri photoDownloadUri = null;
        File dstFile = null;

        final String imagePath = getPhotoAssetPath(position);
        if (!imagePath.isEmpty())
        {
            // The relative asset path is parsed only to take its last segment, e.g. "c.jpg".
            Uri srcImageUri = Uri.parse(imagePath);
            if (srcImageUri != null)
            {
                String fileName = srcImageUri.getLastPathSegment();
                String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
                String fileType = isWallpaper ? "wallpaper" : "image";

                // Wallpaper exports keep the extension but take the base name "wallpaper", e.g.
                // "c.png" becomes "wallpaper.png"; other exports keep the asset's name.
                if(isWallpaper){
                    if (fileName != null && !"".equals(fileName)) {
                        fileSuffix = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }else {
                        fileName = "wallpaper";
                        fileSuffix = ".jpg";
                    }
                }else if (fileName == null || "".equals(fileName)) {
                    fileName = fileType;
                    fileSuffix = ".jpg";
                }

                File storageDir = null;
                // API 8 and later use the public Pictures directory; earlier levels build the same
                // path from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "BTS Lyrics");
                }else{
                    storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "BTS Lyrics");
                }

                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                String dstFileUri = null;
                String finalPathName = storageDir.getAbsolutePath();
                if (finalPathName != null) {
                    // Picks a name that does not yet exist in the folder so earlier exports are
                    // never overwritten.
                    dstFileUri = uniqueFileUri(finalPathName, fileName, fileSuffix);
                }

                if (dstFileUri != null) {
                    photoDownloadUri = Uri.parse(dstFileUri);
                    if (photoDownloadUri != null) {
                        dstFile = new File(photoDownloadUri.getPath());
                    }
                }

                if (dstFile != null) {
                    AssetManager am = getResources().getAssets();

                    try {
                        // openFd works only for assets stored uncompressed; otherwise it throws,
                        // no copy is made and null is returned.
                        AssetFileDescriptor afd = am.openFd(imagePath);
                        copyAssetToFile(afd, dstFile);

                        // The scan broadcast makes gallery apps and MediaStore aware of the new
                        // file.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoDownloadUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Nulling the URI tells the caller the export failed.
                        photoDownloadUri = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        photoDownloadUri = null;
                    }
                }
            }
        }

        return photoDownloadUri;
    }

    private static String uniqueFileUri(final String baseFolderPathName, final String fileName,
                                        final String fileSuffix) {
        String targetFileName = fileName + fileSuffix;
        File detectFile = new File(baseFolderPathName, targetFileName);
        int i = 0;
        while (detectFile.exists()) {
            i++;
            targetFileName = fileName + (i) + fileSuffix;
            detectFile = new File(baseFolderPathName, targetFileName);
        }
        return "file://" + baseFolderPathName + File.separator + targetFileName;
    }

    /**
     * Buffered copy in 8 KB chunks; errors are logged and rethrown to the caller, and both streams
     * are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File dstFile) throws IOException{
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            int n = 0;
            // read returns -1 only at the end of the stream, so a read of 0 bytes does not stop
            // the loop.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch(IOException e){
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(in != null){
                    in.close();
                }
                if(out != null){
                    out.close();
                }
            } catch(IOException e){
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	// Written under "CaptionState", the key that onCreate and onRestoreInstanceState read
    	// back.
    	if(outState != null)
    		outState.putBoolean("CaptionState", captionsVisible);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
		 	// Uses the same key and default as onCreate, and runs before the parent class restores
		 	// the views.
		 	captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
    	
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	    
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Serves fragments built from three parallel string arrays and keeps a weak reference for each
	 * live position, so the captions toggle can reach fragments without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keep a map of weak references to each fragment so we can be sure to
		 * access them when we need them to show or hide the captions.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// Re-reads the resource on every call; the page count equals the number of photo file
			// entries.
			return getResources().getStringArray(R.array.Gallery205316_photo_files).length;
		}

		@SuppressWarnings("unused")
		@Override
		public final Fragment getItem(int position) {
			final Resources res = getResources();

			if(res != null){
				final String[] photoFiles = res.getStringArray(R.array.Gallery205316_photo_files);
				final String[] photoTitles = res.getStringArray(R.array.Gallery205316_photo_titles);
				final String[] photoCaptions = res.getStringArray(R.array.Gallery205316_photo_captions);

				if (null != photoFiles && null != photoTitles && null != photoCaptions) {
					// Same prefix as getPhotoAssetPath; the two must stay in step or viewing and
					// sharing would use different files.
					final String path = "Gallery205316/gallery_2/";

					final String imagePath =  path + photoFiles[position];

					return PhotoViewerFragment.newInstance(imagePath,
							photoTitles[position],
							photoCaptions[position],
							captionsVisible,
							pageHelper);
				}
			}

			return null;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
									  Object object) {
			// The map entry is cleared but kept, so lookups return a reference whose get() is
			// null.
			super.destroyItem(container, position, object);

			final WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			if (fragRef != null)
			{
				fragRef.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment already attached at this position or a new one, and any
			// older reference for that position is replaced.
			Object obj = super.instantiateItem(container, position);
			if (obj != null)
			{
				final PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				final WeakReference<Fragment> fragRef = fragmentRefs.get(position);
				if (fragRef != null)
				{
					fragRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}
	}
}
