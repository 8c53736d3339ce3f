/*
 * Drives a segmented progress view that tracks the chapter pager. onCreate hides the view when not
 * in game mode and returns whether game mode is on. The first page selection calls init, which
 * builds the view lazily. Scroll events fade the view in while leaving the first page and update
 * its text. In game mode, each selection (and newResult) recolours the page being left from its
 * fragment's solved state, then records the new position and fragment in lastPosition and
 * lastFrag.
 */
package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.chapter.game.AGameFragment;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.utils.ColorUtils;
import com.draritia.bildwoerterbuch.view.ChapterProgressView;

public class ProgressChapterHandler extends AChapterHandler {

	public ChapterProgressView progressView;
	/**
	 * Holds -1 until the first game-mode selection, so the first selection has no earlier page to
	 * recolour.
	 */
	int lastPosition = -1;
	AGameFragment lastFrag;
	@Override
	public boolean onCreate(ChapterActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);

		if(!activity.isInGameMode) {
			// Assigning the view here means init's setup, which runs only while progressView is
			// null, is skipped outside game mode.
			progressView = (ChapterProgressView) findViewById(R.id.game_progress_view);
			progressView.setVisibility(View.GONE);
		}
		return activity.isInGameMode;
	}
	private void init()  {
		if(progressView == null) {
			owner.arrow_left.setVisibility(View.INVISIBLE);
			owner.arrow_right.setVisibility(View.INVISIBLE);

			progressView = (ChapterProgressView) findViewById(R.id.game_progress_view);
			progressView.setMainColor(owner.chapter.mainColor);
			// One part per adapter position, so a part index equals a pager position.
			progressView.setPartCount(owner.adapter.getCount());
			progressView.setVisibility(View.VISIBLE);
			progressView.setOnTouchListener(new View.OnTouchListener()  {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getDownTime() < 500) {
						return true;
					}
					float x = event.getX();
					int step = progressView.getWidth() / progressView.getPartCount();

					return true;
				}
			});

			if(owner.isInGameMode) {
				int i = 0;
				while (i < owner.adapter.getCount() ) {

					Page page = owner.adapter.getPage(i);
					boolean isStarted = GameModeProperties.isStarted(owner.chapter, page);
					boolean isSolved = GameModeProperties.isSolved(owner.chapter, page);
					// A solved page gets the full main colour; any other page gets the main colour
					// passed through ColorUtils.fadeToWhite at 0.5.
					int colorState =  isSolved ? owner.chapter.mainColor : ColorUtils.fadeToWhite(owner.chapter.mainColor,0.5d);
					progressView.setColorState(i,colorState);
					i++;

				}
			}
			// Width and current item are only reliable after layout, so this runs once on the
			// first layout pass and then removes itself.
			progressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					progressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (owner.isInGameMode) {

						progressView.updateProgressText(owner.pager.getCurrentItem());
					} else {
						progressView.setProgress(owner.pager.getCurrentItem());
					}
				}
			});
		}
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The fade applies only while swiping between position 0 and position 1 outside game mode.
		if(position == 0 && !owner.isInGameMode) {
			float margin  = 0.4f;
			if (positionOffset < margin) {
				if (progressView.getVisibility() != View.INVISIBLE) {
					progressView.setVisibility(View.INVISIBLE);
				}
			} else {
				if (progressView.getVisibility() != View.VISIBLE) {
					progressView.setVisibility(View.VISIBLE);

				}
				// Maps offsets 0.4..1 onto alpha 0..1; for example an offset of 0.7 gives (0.7 -
				// 0.4) / 0.6 = 0.5.
				float alpha = (positionOffset - margin) / (1 - margin);

				progressView.setAlpha(alpha);
			}
		} else {
			// On every other position the view is forced back to full opacity, in case a swipe
			// left it partly faded.
			if(progressView.getAlpha() != 1f) {
				progressView.setAlpha(1);
			}
		}
		// Runs on every scroll frame, so the text follows the fractional offset between pages.
		progressView.updateProgressTextWithPercent(position,positionOffset);


	}
	/**
	 * Recolours the last recorded page from its fragment's solved state. The fragment is looked up
	 * by lastPosition when it was not found on selection, as the page first shown is.
	 */
	public void newResult() {
		if(lastFrag == null && lastPosition >= 0) {
			lastFrag = (AGameFragment) owner.adapter.findFragmentByPosition(lastPosition);
		}
		if(lastFrag != null ) {
			int newColor = lastFrag.isSolved() ? owner.chapter.mainColor : ColorUtils.fadeToWhite(owner.chapter.mainColor,0.5d);
			progressView.setColorState(lastPosition, newColor);
		}
	}
	@Override
	public void onPageSelected(int position) {
		init();
		if(!owner.isInGameMode){
			progressView.setProgress(position);
		}
		if(owner.isInGameMode) {

			// The fragment for the page being left may not have existed when it was selected, so
			// it is looked up again here.
			if(lastFrag == null) {
				if(lastPosition >= 0) {
					lastFrag = (AGameFragment) owner.adapter.findFragmentByPosition(lastPosition);
				}
			}

			if(lastFrag != null) {
				// lastPosition still names the page being left, so the recolouring must happen
				// before it is overwritten below.
				int newColor = lastFrag.isSolved() ? owner.chapter.mainColor : ColorUtils.fadeToWhite(owner.chapter.mainColor,0.5d);
				progressView.setColorState(lastPosition, newColor);
			}
			lastPosition = position;
			lastFrag = (AGameFragment)owner.adapter.findFragmentByPosition(position);

		}
	}
}
