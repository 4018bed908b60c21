package com.mivorio.dev674155.app756396;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the gallery: the photo from the assets, its title and its caption. The arguments
 * carry all of it, so a page that the FragmentManager restores still shows.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String IMAGE_PATH = "imagePath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTION_VISIBLE = "captionVisible";

	private PageHelper pageHelper;
	private View captionPanel;

	public static PhotoViewerFragment newInstance(String imagePath, String title, String caption,
			boolean captionVisible, PageHelper pageHelper) {
		final Bundle arguments = new Bundle();
		arguments.putString(IMAGE_PATH, imagePath);
		arguments.putString(TITLE, title);
		arguments.putString(CAPTION, caption);
		arguments.putBoolean(CAPTION_VISIBLE, captionVisible);

		final PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(arguments);
		fragment.pageHelper = pageHelper;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		final View view = inflater.inflate(R.layout.photo_viewer, container, false);

		final ImageView photo = (ImageView) view.findViewById(R.id.photo);
		Glide.with(this).load("file:///android_asset/" + arguments.getString(IMAGE_PATH)).into(photo);
		((TextView) view.findViewById(R.id.photo_title)).setText(arguments.getString(TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(arguments.getString(CAPTION));

		captionPanel = view.findViewById(R.id.caption_panel);
		setCaptionVisible(arguments.getBoolean(CAPTION_VISIBLE), false);

		// A page restored without a helper makes its own from its activity.
		if (pageHelper == null)
			pageHelper = PageHelper.create(getActivity());
		pageHelper.registerForContextMenu(photo);

		return view;
	}

	/**
	 * Hides or shows the title and caption, fading when animate; called before the page has its
	 * view, it keeps the state for onCreateView.
	 */
	public void setCaptionVisible(boolean visible, boolean animate) {
		getArguments().putBoolean(CAPTION_VISIBLE, visible);
		if (captionPanel == null)
			return;

		if (animate) {
			final AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			captionPanel.startAnimation(fade);
		}
		captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
