package com.draritia.bildwoerterbuch.chapter.handler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;

/**
 * Shows the game's congratulation once every page of the chapter is solved: play again, or go
 * back to the dashboard. A back press closes it.
 */
public class GratzViewGameHandler extends AChapterHandler {
	View gratzView;

	@Override
	public boolean onCreate(ChapterActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		if (!activity.isInGameMode) {
			return false;
		}
		gratzView = findViewById(R.id.gratz_game);
		findViewById(R.id.gratz_game_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playAgain();
			}
		});
		findViewById(R.id.gratz_game_dashboard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.finish();
			}
		});
		// A chapter solved before shows the congratulation on opening.
		newResult();
		return true;
	}

	/**
	 * Called by the game pages after a page's result was stored.
	 */
	public void newResult() {
		boolean allSolved = true;
		for (Page page : owner.chapter.pages) {
			if (!GameModeProperties.isSolved(owner.chapter, page)) {
				allSolved = false;
				break;
			}
		}
		gratzView.setVisibility(allSolved ? View.VISIBLE : View.GONE);
	}

	private void playAgain() {
		GameModeProperties.clearGameState(owner.chapter);
		PonsProperties.setLastPagePositionInGame(owner.chapter.id, 0);
		// The finished pages must not be written back when this activity pauses.
		owner.disableSaveState = true;

		Intent intent = new Intent(owner, ChapterActivity.class);
		intent.putExtra(ChapterActivity.EXTRA_CHAPTER, owner.chapter);
		intent.putExtra(ChapterActivity.EXTRA_GAME_MODE, true);
		owner.startActivity(intent);
		owner.finish();
	}

	@Override
	public boolean onBackPressed() {
		if (gratzView.getVisibility() == View.VISIBLE) {
			gratzView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
