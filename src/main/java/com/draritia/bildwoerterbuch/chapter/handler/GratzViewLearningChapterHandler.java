package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.View;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;

/**
 * Shows the congratulation over the trailing empty page: read the chapter again from its first
 * page, or go back to the dashboard.
 */
public class GratzViewLearningChapterHandler extends AChapterHandler {
	View gratzView;

	@Override
	public boolean onCreate(ChapterActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		if (activity.isInGameMode) {
			return false;
		}
		gratzView = findViewById(R.id.gratz_learning);
		findViewById(R.id.gratz_learning_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.pager.setCurrentItem(1, false);
			}
		});
		findViewById(R.id.gratz_learning_dashboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.finish();
			}
		});
		return true;
	}

	@Override
	public void onPageSelected(int position) {
		gratzView.setVisibility(position == owner.adapter.getCount() - 1 ? View.VISIBLE : View.GONE);
	}
}
