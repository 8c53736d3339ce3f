package com.draritia.bildwoerterbuch.chapter.game;

import androidx.fragment.app.FragmentManager;

import com.draritia.bildwoerterbuch.chapter.IChapterAdapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;
import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

import java.util.Collections;

/**
 * Game pager: one game page per chapter page, in page order, with no thumbnail or trailing page.
 */
public class GamePagerAdapter extends IChapterAdapter {
    Chapter chapter;

    public GamePagerAdapter(Chapter chapter, FragmentManager fm) {
        super(fm);
        this.chapter = chapter;

        // Sorted in place, as LearningPagerAdapter does; the game pages index the sorted list.
        Collections.sort(chapter.pages);
    }

    @Override
    public PersistentStateFragment getItem(int i) {
        Page page = getPage(i);
        if (page instanceof Scene) {
            return GameSceneFragment.newInstance(chapter, i);
        } else if (page instanceof Vignette) {
            return GameVignetteFragment.newInstance(chapter, i);
        }
        throw new RuntimeException("Page not supported");
    }

    @Override
    public Page getPage(int i) {
        if (i < chapter.pages.size()) {
            return chapter.pages.get(i);
        }
        return null;
    }

    @Override
    public int getCount() {
        return chapter.pages.size();
    }

    /**
     * The first unsolved page at or after the last game position, wrapping round; 0 when every
     * page is solved.
     */
    public int calcPosition() {
        int count = getCount();
        int last = PonsProperties.getLastPagePositionInGame(chapter.id);
        for (int i = 0; i < count; i++) {
            int position = (last + i) % count;
            if (!GameModeProperties.isSolved(chapter, getPage(position))) {
                return position;
            }
        }
        return 0;
    }
}
