package com.mivorio.dev674155.app756396;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery's pager, declared in photo_main.
 */
public class PhotoViewPager extends ViewPager {
	/** Cleared by the gallery when a page is selected. */
	public Object d;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
