/*
 * Shows one chapter as pages in a pager, in learning mode or in game mode, chosen by an intent
 * extra. onCreate reads the chapter from the intent and registers the page handlers, keeping only
 * those whose own onCreate returns true. It then builds the views, picks the adapter for the mode
 * and moves the pager to the start page. Page-change events, page selection and the back key are
 * passed on to every remaining handler. On pause and on state save, the current page index is
 * stored per chapter and mode; in game mode the adapter's state is also written to the chapter's
 * preferences, where initViews reads it back on the next start.
 */
package com.draritia.bildwoerterbuch.chapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.chapter.game.GamePagerAdapter;
import com.draritia.bildwoerterbuch.chapter.handler.AChapterHandler;
import com.draritia.bildwoerterbuch.chapter.handler.FadeInHandler;
import com.draritia.bildwoerterbuch.chapter.handler.GratzViewGameHandler;
import com.draritia.bildwoerterbuch.chapter.handler.GratzViewLearningChapterHandler;
import com.draritia.bildwoerterbuch.chapter.handler.ProgressChapterHandler;
import com.draritia.bildwoerterbuch.chapter.handler.SeekBarHandler;
import com.draritia.bildwoerterbuch.chapter.learning.LearningPagerAdapter;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;
import com.draritia.bildwoerterbuch.overview.OverviewChapter;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.utils.Utils;
import com.draritia.bildwoerterbuch.view.DeactivateableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ChapterActivity extends PlayAudioListActivity implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_CHAPTER = "extra_chapter";
    public static final String EXTRA_GAME_MODE = "extra_game_mode";

    /**
     * Start page index. When it is -1 or absent, initViews restores the stored position; any value
     * outside 1 to count-1 leaves the pager on its first page.
     */
    public static final String EXTRA_POSITION = "extra_position";

    /**
     * When present, this takes precedence over EXTRA_CHAPTER, and the chapter is built from this
     * dashboard entry.
     */
    public static final String EXTRA_DASHBOARD_CHAPTER = "extra_dashboard_chapter";

    /**
     * Stays null after initParams if neither extra yields a chapter, and onCreate then finishes
     * before setting up handlers or views.
     */
    public Chapter chapter;
    /**
     * Selects GamePagerAdapter over LearningPagerAdapter, turns off swiping, hides the favourite
     * toggle and makes pause and state-save also store the adapter state.
     */
    public boolean isInGameMode;
    public ImageView toggleFav;

    public DashboardChapter d_chapter;


    /**
     * HashMap iteration order, not insertion order, decides the order in which handlers are called.
     */
    public Map<String, AChapterHandler> chapterHandlers = new HashMap<String, AChapterHandler>();

    public DeactivateableViewPager pager;

    public IChapterAdapter adapter;
    public ImageView arrow_left;
    public ImageView arrow_right;
    public ImageView menu;
    public ImageView overview;

    /**
     * When true, saveState returns without writing, so any game state stored earlier stays
     * unchanged.
     */
    public boolean disableSaveState = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        if (!Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before the null check below; a dashboard chapter whose conversion throws also
        // leaves chapter null.
        initParams();

        if (chapter == null) {
            finish();
            return;
        }

        /*
         * Setup handlers, no need to be in a different classes etc..
         */
        chapterHandlers.put(FadeInHandler.class.getSimpleName(), new FadeInHandler());
        // Handlers are keyed by their simple class name, so registering a second instance of the
        // same class would replace the first.
        chapterHandlers.put(GratzViewLearningChapterHandler.class.getSimpleName(), new GratzViewLearningChapterHandler());
        chapterHandlers.put(ProgressChapterHandler.class.getSimpleName(), new ProgressChapterHandler());
        chapterHandlers.put(GratzViewGameHandler.class.getSimpleName(), new GratzViewGameHandler());
        chapterHandlers.put(SeekBarHandler.class.getSimpleName(), new SeekBarHandler());

        // prepare cleaning
        ArrayList<String> remove = new ArrayList<String>();
        // Each handler's onCreate runs before initViews, so pager, adapter and the arrow views are
        // still null while it runs.
        for (String key : chapterHandlers.keySet()) {
            // add to remove if return false
            if (!chapterHandlers.get(key).onCreate(this, savedInstanceState)) {
                remove.add(key);
            }
        }

        // some onCreates will return false -> early kill!
        for (String removeKey : remove) {
            // Removal happens in a separate pass because removing keys while iterating keySet
            // would throw ConcurrentModificationException.
            chapterHandlers.remove(removeKey);
        }


        // Paints the whole content area in the chapter colour, behind the pager.
        findViewById(android.R.id.content).setBackgroundColor(chapter.mainColor);

        initViews();

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Game state is saved only in game mode, but the page position is saved in both modes;
        // onPause does the same.
        if (isInGameMode) {
            saveState();
        }

        saveLastPagePosition();
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (isInGameMode) {
            saveState();
        }

        saveLastPagePosition();
    }

    private void saveLastPagePosition() {

        int position = pager.getCurrentItem();

        // With 10 pages, leaving on index 9 stores 0, while leaving on index 4 stores 4.
        if (position == pager.getAdapter().getCount() - 1) {
            // the last page is not restored, set to front
            position = 0;
        }

        // Keyed by chapter id and mode, so the learning position and the game position are kept
        // apart.
        PonsProperties.setLastPagePosition(chapter.id, isInGameMode, position);
    }

    private void saveState() {

        if (disableSaveState) {
            return;
        }

        // The adapter Bundle is stored as a string under "state" in the chapter's own preferences,
        // the same key initViews reads to restore a game; commit writes it synchronously.
        SharedPreferences preferencesFromChapter = GameModeProperties.getPreferencesFromChapter(chapter);
        Bundle bundle = adapter.saveState();
        String serializedState = Utils.serializeBundle(bundle);

        preferencesFromChapter.edit().putString("state", serializedState).commit();

    }

    private void initParams() {

        long t1 = System.currentTimeMillis();
        // The dashboard extra wins; if the conversion throws, the exception is only printed and
        // chapter stays null.
        d_chapter = (DashboardChapter) getIntent().getSerializableExtra(ChapterActivity.EXTRA_DASHBOARD_CHAPTER);
        if (d_chapter != null) {
            try {
                chapter = ChapterUtils.getChapterFromDashboardChapter(d_chapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            chapter = (Chapter) getIntent().getSerializableExtra(ChapterActivity.EXTRA_CHAPTER);
        }


        // Defaults to learning mode when the extra is absent.
        isInGameMode = getIntent().getBooleanExtra(EXTRA_GAME_MODE, false);

        Timber.d("Parsing Time: %d", System.currentTimeMillis() - t1);
    }

    private void initViews() {

        toggleFav = (ImageView) findViewById(R.id.toggle_fav);
        toggleFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the favourite flag on the adapter's Page for the current item and persists
                // it, then tints the star with the same rule onPageSelected uses: chapter colour
                // for a favourite, light grey otherwise.
                Page page = adapter.getPage(pager.getCurrentItem());

                if (page == null) {
                    return;
                }

                page.fav = !page.fav;

                PonsApp.getSQLHelper().updateFavorite(chapter, page);

                if (page != null && page.fav) {
                    toggleFav.setColorFilter(chapter.mainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                } else {
                    toggleFav.setColorFilter(Color.LTGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                }

            }
        });

        overview = (ImageView) findViewById(R.id.overview);

        // Only in learning mode does the overview button load its image and get a click handler;
        // the fallback star shows when the URI is empty or loading fails.
        if (!isInGameMode) {

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_star_g)
                    .showImageOnFail(R.drawable.ic_star_g)
                    .build();

            ImageLoader.getInstance().displayImage(chapter.overview_button, overview,
                    options);

            overview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startOverviewChapter();
                }
            });

        }

        pager = (DeactivateableViewPager) findViewById(R.id.pager);
        // Swiping is off in game mode; the arrow buttons still move the pager through
        // setCurrentItem.
        pager.setPagingEnabled(!isInGameMode);

        if (isInGameMode) {
            toggleFav.setVisibility(View.GONE);

            adapter = new GamePagerAdapter(chapter, getSupportFragmentManager());

            // A "state" string written by saveState is turned back into a Bundle; without one, the
            // adapter still gets restoreState(null, null).
            String savedState = GameModeProperties.getPreferencesFromChapter(chapter).getString("state", null);
            if (savedState != null) {
                Bundle bundle = Utils.deserializeBundle(savedState);
                adapter.restoreState(bundle, getClassLoader());
            } else {
                adapter.restoreState(null, null);
            }
        } else {
            adapter = new LearningPagerAdapter(chapter, getSupportFragmentManager());
        }


        pager.setAdapter(adapter);
        // This activity receives the three pager callbacks below and passes each one on to the
        // handlers.
        pager.setOnPageChangeListener(this);

        arrow_left = (ImageView) findViewById(R.id.arrow_left);
        arrow_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int current = pager.getCurrentItem();
                // Bounded at both ends: a click on the first page does nothing here.
                if (current > 0) {
                    pager.setCurrentItem(current - 1, true);
                }
            }
        });

        arrow_right = (ImageView) findViewById(R.id.arrow_right);
        arrow_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                int current = pager.getCurrentItem();
                // With 5 pages, index 4 is the last, so a right click there does nothing.
                if (current < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(current + 1, true);
                }
            }
        });

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        int position = getIntent().getIntExtra(EXTRA_POSITION, -1);

        // -1 means we restore the position
        if (position == -1) {
            position = PonsProperties.getLastPagePosition(chapter.id, isInGameMode);

            // When the adapter is a GamePagerAdapter, its calcPosition replaces the stored value.
            if (isInGameMode = adapter instanceof GamePagerAdapter) {
                position = ((GamePagerAdapter) adapter).calcPosition();
            }
        }

        // Index 0 needs no call because the pager already starts there; a value out of range, e.g.
        // 12 with 10 pages, is ignored and leaves page 0.
        if (position > 0 && position < adapter.getCount()) {
            pager.setCurrentItem(position);
        }

        // Called directly so the arrows, the favourite tint and the handlers are set up for the
        // start page, including page 0, for which no setCurrentItem call was made.
        onPageSelected(pager.getCurrentItem());

        // In game mode the navigation icons take the chapter colour.
        if (isInGameMode) {
            arrow_right.setColorFilter(chapter.mainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            arrow_left.setColorFilter(chapter.mainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            menu.setColorFilter(chapter.mainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            overview.setColorFilter(chapter.mainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }

    }


    public void startOverviewChapter() {
        Intent intent = new Intent(this, OverviewChapter.class);
        intent.putExtra(ChapterActivity.EXTRA_CHAPTER, chapter);
        // calc the correct position !
        int position = pager.getCurrentItem() == 0 ? 0 : pager.getCurrentItem() - 1;
        // The overview index is the pager index minus one, with 0 staying 0: index 3 gives 2,
        // while both 1 and 0 give 0.
        intent.putExtra(ChapterActivity.EXTRA_POSITION, position);
        startActivity(intent);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        for (String key : chapterHandlers.keySet()) {
            chapterHandlers.get(key).onPageScrollStateChanged(state);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (String key : chapterHandlers.keySet()) {
            chapterHandlers.get(key).onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }


    @Override
    public void onPageSelected(int position) {

        // setup arrow visibility
        int count = pager.getAdapter().getCount();

        // Arrow visibility is changed only in learning mode; in game mode this method leaves the
        // arrows as they are.
        if (!isInGameMode) {
            // --count turns the page count into the last index: with 5 pages, position 3 shows the
            // right arrow and position 4 hides it.
            if (position < --count) {
                arrow_right.setVisibility(View.VISIBLE);
            } else {
                arrow_right.setVisibility(View.INVISIBLE);
            }
        }

        if (!isInGameMode) {
            if (position == 0) {
                arrow_left.setVisibility(View.INVISIBLE);
            } else {
                arrow_left.setVisibility(View.VISIBLE);
            }
        }

        // setup favourite highlight
        Page page = adapter.getPage(position);
        if (page != null && page.fav) {
            toggleFav.setColorFilter(chapter.mainColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            toggleFav.setColorFilter(Color.LTGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // Handlers run after the activity's own arrow and favourite updates for the page.
        for (String key : chapterHandlers.keySet()) {
            chapterHandlers.get(key).onPageSelected(position);
        }

    }


    @Override
    public void onBackPressed() {

        boolean return_value = false;

        for (String key : chapterHandlers.keySet()) {
            // Every handler is asked; one that takes the back event keeps the chapter open.
            return_value |= chapterHandlers.get(key).onBackPressed();
        }

        // finish chapter if no handler takes the back event
        if (!return_value) {
            super.onBackPressed();
        }
    }


}
