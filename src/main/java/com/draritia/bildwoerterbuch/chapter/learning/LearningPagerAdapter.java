/*
 * Maps pager positions to learning fragments. Position 0 is the chapter cover (ThumbFragment),
 * positions 1 to n are the chapter's pages, and one further trailing position gives an
 * EmptyFragment. The constructor sorts the chapter's own page list in place, so every holder of
 * that Chapter sees the new order.
 */
package com.draritia.bildwoerterbuch.chapter.learning;

import androidx.fragment.app.FragmentManager;

import com.draritia.bildwoerterbuch.chapter.EmptyFragment;
import com.draritia.bildwoerterbuch.chapter.IChapterAdapter;
import com.draritia.bildwoerterbuch.chapter.learning.scene.LearningSceneFragment;
import com.draritia.bildwoerterbuch.chapter.learning.vignette.LearningVignetteFragment;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

import java.util.Collections;

public class LearningPagerAdapter extends IChapterAdapter {
    Chapter chapter;
    public LearningPagerAdapter(Chapter chapter, FragmentManager fm) {
        super(fm);
        this.chapter = chapter;

        Collections.sort(chapter.pages);
    }

    @Override
    public PersistentStateFragment getItem(int i) {
        if(i == 0) {
            return ThumbFragment.newInstance(chapter);
        }
        Page page = getPage(i);
        if(page==null) {
            return new EmptyFragment();
        }
        if(page instanceof Scene) {
            return LearningSceneFragment.newInstance(chapter,(Scene) page);
        } else if(page instanceof Vignette) {
            return LearningVignetteFragment.newInstance(chapter,(Vignette) page);
        }
        // Any Page that is neither a Scene nor a Vignette fails here instead of being shown.
        throw new RuntimeException("Page not supported");
    }
    @Override
    public Page getPage(int i) {
        if(i == 0) {
            return null;
        }
        // Shifts past the cover: with 3 pages the count is 5, positions 1 to 3 map to pages 0 to
        // 2, and position 4 returns null.
        i--;

        if(i < chapter.pages.size()) {
            return chapter.pages.get(i);
        }
        return null;
    }


    @Override
    public int getCount() {
        // The two extra positions are the cover and the trailing empty page.
        return chapter.pages.size()+2;
    }
}
