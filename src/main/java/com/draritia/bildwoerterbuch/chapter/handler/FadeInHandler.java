package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.View;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;

/**
 * Hides the favourite toggle on the thumbnail page and fades it in while the reader swipes to the
 * first page, like the seek bar.
 */
public class FadeInHandler extends AChapterHandler {
	View toggleFav;

	@Override
	public boolean onCreate(ChapterActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		toggleFav = findViewById(R.id.toggle_fav);
		return !activity.isInGameMode;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (position == 0) {
			float margin = 0.4f;
			if (positionOffset < margin) {
				toggleFav.setVisibility(View.INVISIBLE);
			} else {
				toggleFav.setVisibility(View.VISIBLE);
				toggleFav.setAlpha((positionOffset - margin) / (1 - margin));
			}
		} else {
			// A jump past the thumbnail without scrolling over it must show the toggle too.
			toggleFav.setVisibility(View.VISIBLE);
			toggleFav.setAlpha(1);
		}
	}
}
