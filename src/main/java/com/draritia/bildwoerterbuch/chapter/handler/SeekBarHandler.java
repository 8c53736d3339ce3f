/*
 * Keeps a SeekBar in step with the chapter pager, and lets the user drag it to change pages.
 * onCreate sets its range to the page count and tints a ColorFilterSeekBar with the chapter's main
 * colour. In game mode it hides the bar and returns false; otherwise it returns true. Scroll
 * events fade the bar in the same way as the progress view and move the thumb to the current
 * position.
 */
package com.draritia.bildwoerterbuch.chapter.handler;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.view.ColorFilterSeekBar;

public class SeekBarHandler extends AChapterHandler implements SeekBar.OnSeekBarChangeListener {
	SeekBar seekBar;

	@Override
	public boolean onCreate(ChapterActivity activity,Bundle savedInstanceState) {
		super.onCreate(activity,savedInstanceState);

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// Progress is reset before the listener sees any user input, so the bar starts at the
		// first position.
		seekBar.setProgress(0);
		seekBar.setMax(owner.chapter.pages.size());
		if(activity == null) {
			return false;
		}
		if(seekBar instanceof ColorFilterSeekBar) {

			if(activity.chapter != null)
				((ColorFilterSeekBar) seekBar).setColorFilter(activity.chapter.mainColor, PorterDuff.Mode.MULTIPLY);
		}

		if (activity.isInGameMode) {
			seekBar.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(position == 0 && !owner.isInGameMode) {
			float margin  = 0.4f;
			if (positionOffset < margin) {
				if (seekBar.getVisibility() != View.INVISIBLE) {
					seekBar.setVisibility(View.INVISIBLE);
				}
			} else {
				if (seekBar.getVisibility() != View.VISIBLE) {
					seekBar.setVisibility(View.VISIBLE);

				}
				// Same fade curve as the progress view: an offset of 0.4 gives alpha 0, and 1.0
				// gives alpha 1.
				float alpha = (positionOffset - margin) / (1 - margin);

				seekBar.setAlpha(alpha);

			}
		} else {
			if(seekBar.getAlpha() != 1f) {
				seekBar.setAlpha(1);
			}
		}
		// Uses the integer position, so the thumb moves one step per page rather than sliding
		// smoothly during a swipe.
		seekBar.setProgress(position);


	}
	@Override
	public void onPageSelected(int position) {
		init();
	}

	private void init()  {}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made by setProgress in onPageScrolled arrive with fromUser false, so they are
		// not sent back to the pager in a loop.
		if(fromUser) {
			owner.pager.setCurrentItem(progress, true);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
