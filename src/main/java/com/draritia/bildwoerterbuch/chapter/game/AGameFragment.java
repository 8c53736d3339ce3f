package com.draritia.bildwoerterbuch.chapter.game;

import android.os.Bundle;
import android.text.TextUtils;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.chapter.PlayAudioListFragment;
import com.draritia.bildwoerterbuch.chapter.handler.GratzViewGameHandler;
import com.draritia.bildwoerterbuch.chapter.handler.ProgressChapterHandler;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;

/**
 * Base of the game pages. The page's progress lives in {@link #state}, which the pager adapter
 * keeps through saveBundleState; whether the page is solved lives in GameModeProperties.
 */
public abstract class AGameFragment extends PlayAudioListFragment {
    protected Chapter chapter;
    protected Page page;
    /**
     * The page's pager position, also its index in the sorted chapter.pages.
     */
    protected int position;
    protected Bundle state;

    protected static Bundle createArguments(Chapter chapter, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("chapter", chapter);
        bundle.putInt("position", position);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chapter = (Chapter) getArguments().getSerializable("chapter");
        position = getArguments().getInt("position");
        page = chapter.pages.get(position);

        state = getSavedBundleState();
        if (state == null) {
            state = new Bundle();
        }
    }

    @Override
    public Bundle saveBundleState() {
        return state;
    }

    public boolean isSolved() {
        return GameModeProperties.isSolved(chapter, page);
    }

    /**
     * Stores the page's result (false marks it started), tells the handlers and, once solved, moves
     * the pager on to the next unsolved page.
     */
    protected void setResult(boolean solved) {
        GameModeProperties.setSolved(chapter, page, solved);
        PonsProperties.setLastPagePositionInGame(chapter.id, position);

        ChapterActivity owner = (ChapterActivity) getActivity();
        ((ProgressChapterHandler) owner.chapterHandlers.get(ProgressChapterHandler.class.getSimpleName())).newResult();
        ((GratzViewGameHandler) owner.chapterHandlers.get(GratzViewGameHandler.class.getSimpleName())).newResult();

        if (solved) {
            GamePagerAdapter adapter = (GamePagerAdapter) owner.adapter;
            int next = adapter.calcPosition();
            // calcPosition gives a solved page only when all are solved; then the pager stays.
            if (!GameModeProperties.isSolved(chapter, adapter.getPage(next))) {
                owner.pager.setCurrentItem(next, true);
            }
        }
    }

    protected void vibrate() {
        PonsApp.getVibrator().vibrate(300);
    }

    /**
     * The word as the game names it: the translation with its article.
     */
    protected static String label(Word word) {
        return (TextUtils.isEmpty(word.articleTranslation) ? "" : word.articleTranslation + " ") + word.translation;
    }
}
