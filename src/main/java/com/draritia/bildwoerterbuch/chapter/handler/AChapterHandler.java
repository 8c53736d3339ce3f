package com.draritia.bildwoerterbuch.chapter.handler;

import android.os.Bundle;
import android.view.View;

import com.draritia.bildwoerterbuch.chapter.ChapterActivity;

/**
 * A part of ChapterActivity that follows the pager. The activity drops a handler whose onCreate
 * returns false.
 */
public abstract class AChapterHandler {
	protected ChapterActivity owner;

	public boolean onCreate(ChapterActivity activity, Bundle savedInstanceState) {
		owner = activity;
		return true;
	}

	public View findViewById(int id) {
		return owner.findViewById(id);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
	}

	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * True only when the handler used the back press.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
