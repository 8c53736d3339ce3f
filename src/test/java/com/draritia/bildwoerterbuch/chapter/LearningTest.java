/*
 * Robolectric tests of the chapter screen in learning mode and of its overview grid, run against a
 * backend that Host starts before each test and ends after it. Each screen test downloads a
 * chapter with Host.download(0) and opens ChapterActivity with the intent from open. It then moves
 * the pager with arrow clicks, seek-bar touches or fake drags, and reads the page fragments' views
 * through page and text. The idle helpers settle pending work and any pager scroll before a check,
 * so checks see the state after a page change. Two tests open no activity: one parses the sample
 * chapter index from the stub backend directory, and the other builds a Chapter by hand to check
 * how LearningPagerAdapter maps pager positions to pages and fragments.
 */
package com.draritia.bildwoerterbuch.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.Host;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.chapter.learning.LearningPagerAdapter;
import com.draritia.bildwoerterbuch.chapter.learning.ThumbFragment;
import com.draritia.bildwoerterbuch.chapter.learning.scene.LearningSceneFragment;
import com.draritia.bildwoerterbuch.chapter.learning.vignette.LearningVignetteFragment;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.model.parser.ChapterXmlParser;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;
import com.draritia.bildwoerterbuch.overview.OverviewChapter;
import com.draritia.bildwoerterbuch.view.ReorderGridLayout;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Learning mode (job 8) and the chapter overview (job 9). */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs the backend, because the chapter screens read chapters that
        // Host.download fetches from it.
        Host.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Ends what startBackend began, so one test's downloads and stored state are gone before
        // the next test starts.
        Host.endProcess();
    }

    /** The intent the dashboard builds for a downloaded chapter in learning mode. */
    private static Intent open(DashboardChapter chapter) {
        // The extras are keyed by literal strings, so they must match the keys ChapterActivity
        // reads; false for the game flag selects learning mode.
        return new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class)
                .putExtra("extra_dashboard_chapter", chapter)
                .putExtra("extra_game_mode", false);
    }

    private static View page(ChapterActivity activity, int position) {
        // This works only for a position whose fragment the adapter has already made, which is why
        // the tests idle after each pager move and before calling it.
        return activity.adapter.findFragmentByPosition(position).getView();
    }

    private static String text(View root, int id) {
        // The text is trimmed, so assertions compare it without surrounding whitespace.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static void idle() throws Exception {
        // The condition holds at once; this is the file's plain idle step, with no state to wait
        // for.
        Host.runUntil(() -> true, 1000);
    }

    /** Idles, then lets the pager finish a smooth scroll as the next drawn frame would. */
    private static void idle(ChapterActivity activity) throws Exception {
        idle();
        // A smooth scroll that a click starts only advances through computeScroll, which nothing
        // calls here without drawing; the second call finishes a scroll the first one leaves open.
        activity.pager.computeScroll();
        activity.pager.computeScroll();
    }

    @Test
    public void learnChapterPageByPage() throws Exception {
        // The host plays any audio file the app opens for 300 ms and counts the files started.
        List<Object> played = new ArrayList<>();
        // MediaInfo(300, 0) gives every source a 300 ms duration and no preparation delay, so each
        // player completes and a following file can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        // Index 0 is the kitchen chapter, whose sample index holds two vignettes and one scene.
        DashboardChapter kueche = Host.download(0);
        ActivityController<ChapterActivity> controller =
                Robolectric.buildActivity(ChapterActivity.class, open(kueche)).setup();
        ChapterActivity activity = controller.get();
        idle(activity);

        // thumbnail page
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Küche", text(page(activity, 0), R.id.name));
        assertEquals("La cuisine", text(page(activity, 0), R.id.translation));
        // The left arrow is hidden on the thumbnail page, because there is no page before position
        // 0.
        assertEquals(View.INVISIBLE, activity.arrow_left.getVisibility());

        // vignette page: word, article, translation, phonetics, two audio files one after the other
        activity.arrow_right.performClick();
        idle(activity);
        assertEquals(1, activity.pager.getCurrentItem());
        View vignette = page(activity, 1);
        assertEquals("der Löffel", text(vignette, R.id.original));
        assertEquals("la cuillère", text(vignette, R.id.translation));
        assertEquals("[kɥijɛʀ]", text(vignette, R.id.phonetics));
        vignette.findViewById(R.id.play_audio).performClick();
        // The spoon vignette lists two audio files, so the wait ends only when the second file has
        // started, which proves they play in sequence.
        Host.runUntil(() -> played.size() == 2, 5000);

        // favourite toggle, stored per page
        activity.toggleFav.performClick();
        ArrayList<SearchResult> favs = PonsApp.getSQLHelper().getFavs();
        assertEquals(1, favs.size());
        // The favourite is stored under the pager position of the vignette, here 1, which matches
        // the vignette's position in the index.
        assertEquals(1, favs.get(0).position);

        // the seek bar's right end is the last page, a scene; tapping a dot shows and plays its word
        View seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(View.VISIBLE, activity.toggleFav.getVisibility());
        long t = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        // Pager layout for this chapter: 0 thumbnail, 1 and 2 vignettes, 3 scene, 4
        // congratulation. A touch at width - 1 lands on the last content page, 3, not on the
        // congratulation page.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 1, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, seekBar.getWidth() - 1, y, 0));
        idle(activity);
        assertEquals(3, activity.pager.getCurrentItem());
        View scene = page(activity, 3);
        ViewGroup wrapper = scene.findViewById(R.id.image_wrapper);
        assertEquals(View.GONE, scene.findViewById(R.id.translation_wrapper).getVisibility());
        // The image plus one dot per word of the three-word scene; child i + 1 is word i, so child
        // 3 is the third word, the knife.
        assertEquals(1 + 3, wrapper.getChildCount());
        View messer = wrapper.getChildAt(3);
        // An ACTION_DOWN alone is enough to select the word; the point (1, 1) lies inside the dot.
        messer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, scene.findViewById(R.id.translation_wrapper).getVisibility());
        assertEquals("das Messer", text(scene, R.id.original));
        assertEquals("le couteau", text(scene, R.id.translation));
        scene.findViewById(R.id.play_audio).performClick();
        Host.runUntil(() -> played.size() == 3, 5000);
        // a word without a sound shows with no play button
        wrapper.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("[tas]", text(scene, R.id.phonetics));
        assertEquals(View.GONE, scene.findViewById(R.id.play_audio).getVisibility());

        // the congratulation page: read again
        activity.arrow_right.performClick();
        idle(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gratz_learning).getVisibility());
        assertEquals(View.INVISIBLE, activity.arrow_right.getVisibility());
        activity.findViewById(R.id.gratz_learning_again).performClick();
        idle(activity);
        // "Read again" skips the thumbnail and returns to the first content page, 1.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.gratz_learning).getVisibility());

        // the last page is remembered, and the favourite shows in the chapter colour
        activity.arrow_right.performClick();
        idle(activity);
        // The activity is destroyed on page 2, and a fresh one built from the same intent must
        // reopen there.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(ChapterActivity.class, open(kueche)).setup().get();
        idle(activity);
        assertEquals(2, activity.pager.getCurrentItem());
        activity.arrow_left.performClick();
        idle(activity);
        // Page 1 was marked as a favourite earlier, so its toggle is tinted with the chapter's
        // mainColor using MULTIPLY.
        assertEquals(new PorterDuffColorFilter(kueche.mainColor, PorterDuff.Mode.MULTIPLY),
                activity.toggleFav.getColorFilter());

        // the congratulation page: back to the dashboard
        activity.pager.setCurrentItem(4);
        activity.findViewById(R.id.gratz_learning_dashboard).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedChapterKeepsOneFragmentPerPage() throws Exception {
        ActivityController<ChapterActivity> controller =
                Robolectric.buildActivity(ChapterActivity.class, open(Host.download(0)).putExtra("extra_position", 2)).setup();
        idle(controller.get());
        // recreate() destroys the activity and builds it again from saved state, so the fragment
        // manager restores page fragments while the adapter may also make them.
        controller.recreate();
        ChapterActivity activity = controller.get();
        idle(activity);
        List<String> tags = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            tags.add(fragment.getTag());
        }
        // Any two fragments sharing a tag shrink the set and fail the check, so each page must
        // have exactly one fragment.
        assertEquals(new HashSet<>(tags).size(), tags.size());
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("die Pfanne", text(page(activity, 2), R.id.original));
    }

    @Test
    public void overviewOpensTappedPage() throws Exception {
        DashboardChapter kueche = Host.download(0);
        ChapterActivity chapter = Host.launch(open(kueche).putExtra("extra_position", 2));
        idle();
        // The overview button starts OverviewChapter, which Host.launchNext then brings up.
        chapter.overview.performClick();
        OverviewChapter overview = Host.launchNext();
        ReorderGridLayout grid = overview.findViewById(R.id.gridlayout);
        // Three cells: the two vignettes and the scene.
        Host.runUntil(() -> grid.getChildCount() == 3, 5000);

        // vignettes take one cell, the scene two by two
        int cell = grid.getCellSize();
        assertEquals(cell, grid.getChildAt(0).getWidth());
        // If a cell is 100 px, a vignette is 100 px wide and the scene is 200 px high.
        assertEquals(2 * cell, grid.getChildAt(2).getHeight());

        // Tapping the scene, whose index position is 3, must open a new chapter screen on pager
        // item 3.
        grid.getChildAt(2).performClick();
        ChapterActivity opened = Host.launchNext();
        idle();
        assertEquals(3, opened.pager.getCurrentItem());
        assertEquals("der Topf", text(page(opened, 3), R.id.original));
    }

    @Test
    public void parserReadsSampleIndex() throws Exception {
        // The path is relative, so the test must run with the project root as its working
        // directory.
        Chapter chapter = new ChapterXmlParser(
                new FileInputStream("stubs/backend/chapters/01-kueche/index.xml")).getChapter();
        assertEquals("overview.png", chapter.overview_button);
        // Pages come back in file order: spoon, pan, scene.
        assertEquals(3, chapter.pages.size());

        Vignette loeffel = (Vignette) chapter.pages.get(0);
        assertEquals(1, loeffel.position);
        assertEquals("loeffel.png", loeffel.image);
        // word.audio is an array, so it is wrapped in a list to compare its contents.
        assertEquals(Arrays.asList("loeffel.wav", "cuillere.wav"), Arrays.asList(loeffel.word.audio));

        Word pfanne = ((Vignette) chapter.pages.get(1)).word;
        assertEquals(Arrays.asList("poele.wav"), Arrays.asList(pfanne.audio));
        assertEquals("die", pfanne.article);
        assertEquals("la", pfanne.articleTranslation);
        // The pan's translation carries a postfix that is kept separate from the translation.
        assertEquals("à frire", pfanne.translation_postfix);

        Scene scene = (Scene) chapter.pages.get(2);
        assertEquals(3, scene.position);
        assertEquals(3, scene.words.size());
        Word messer = scene.words.get(2);
        assertEquals("Messer", messer.original);
        assertEquals("das", messer.article);
        assertEquals("couteau", messer.translation);
        // A delta of 0 requires the exact parsed percentages for the knife's dot.
        assertEquals(80.0, messer.percent_x, 0);
        assertEquals(60.0, messer.percent_y, 0);
    }

    @Test
    public void pagerMapsThumbSortedPagesAndTrailingEmptyPage() throws Exception {
        Chapter chapter = new Chapter();
        Scene scene = new Scene();
        scene.position = 3;
        scene.words.add(new Word());
        Vignette first = new Vignette();
        first.position = 1;
        first.word = new Word();
        Vignette second = new Vignette();
        second.position = 2;
        second.word = new Word();
        // The pages are added out of order, so the checks below show that the adapter orders them
        // by position.
        chapter.pages.addAll(Arrays.asList(scene, second, first));

        LearningPagerAdapter adapter = new LearningPagerAdapter(chapter, null);
        // 5 = thumbnail + 3 pages + a trailing empty page.
        assertEquals(5, adapter.getCount());
        // getPage is null for the thumbnail and for the trailing page, which map to no Page.
        assertNull(adapter.getPage(0));
        assertTrue(adapter.getItem(0) instanceof ThumbFragment);
        assertEquals(first, adapter.getPage(1));
        assertTrue(adapter.getItem(2) instanceof LearningVignetteFragment);
        assertEquals(scene, adapter.getPage(3));
        assertTrue(adapter.getItem(3) instanceof LearningSceneFragment);
        assertNull(adapter.getPage(4));
        assertTrue(adapter.getItem(4) instanceof EmptyFragment);

        // a state saved before any page was made restores to the same empty state
        adapter.restoreState(adapter.saveState(), getClass().getClassLoader());
        assertTrue(adapter.saveState().isEmpty());
    }

    @Test
    public void favouriteAndSeekBarFadeInWhileSwipingOffThumbnail() throws Exception {
        ChapterActivity activity = Host.launch(open(Host.download(0)));
        idle();
        View seekBar = activity.findViewById(R.id.seekbar);
        // On the thumbnail page both controls start hidden.
        assertEquals(View.INVISIBLE, activity.toggleFav.getVisibility());
        assertEquals(View.INVISIBLE, seekBar.getVisibility());

        int width = activity.pager.getWidth();
        activity.pager.beginFakeDrag();
        // After dragging 30% of a page width they are still hidden; after a further 40%, 70% in
        // all, they show at about half alpha, within 0.02.
        activity.pager.fakeDragBy(-0.3f * width);
        assertEquals(View.INVISIBLE, activity.toggleFav.getVisibility());
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        activity.pager.fakeDragBy(-0.4f * width);
        assertEquals(View.VISIBLE, activity.toggleFav.getVisibility());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(0.5f, activity.toggleFav.getAlpha(), 0.02f);
        assertEquals(0.5f, seekBar.getAlpha(), 0.02f);
        // Ends the fake drag, so the pager leaves its dragging state.
        activity.pager.endFakeDrag();
    }
}
