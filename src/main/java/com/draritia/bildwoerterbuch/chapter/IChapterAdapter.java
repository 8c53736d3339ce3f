package com.draritia.bildwoerterbuch.chapter;

import androidx.fragment.app.FragmentManager;

import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.view.FragmentPersistentStatePagerAdapter;

/**
 * The pager adapter ChapterActivity holds, in learning and in game mode.
 */
public abstract class IChapterAdapter extends FragmentPersistentStatePagerAdapter {

    public IChapterAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The page shown at a pager position, or null where the position has no page.
     */
    public abstract Page getPage(int position);
}
