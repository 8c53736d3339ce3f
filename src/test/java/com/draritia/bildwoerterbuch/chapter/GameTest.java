package com.draritia.bildwoerterbuch.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draritia.bildwoerterbuch.Host;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.chapter.game.GamePagerAdapter;
import com.draritia.bildwoerterbuch.chapter.handler.GratzViewGameHandler;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 10: game mode in ChapterActivity with the game pager, and the rule it opens by.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the services and singletons so the next test starts as a fresh process.
        Host.endProcess();
    }

    @Test
    public void playsChapterInGameMode() throws Exception {
        DashboardChapter kueche = Host.download(0);
        ActivityController<ChapterActivity> controller = open(kueche);
        ChapterActivity activity = controller.get();
        Chapter chapter = activity.chapter;
        // A new game starts on page 0 with the congratulation hidden.
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.gratz_game).getVisibility());

        // Vignette "Löffel": a wrong choice vibrates and marks the page started; the right one
        // solves it and moves the pager on.
        ViewGroup choices = page(activity, 0).findViewById(R.id.choices);
        // The choices are filled after the fragment's view exists, so the test waits for all four.
        Host.runUntil(() -> choices.getChildCount() == 4, 5000);
        // Taps the first choice that is not the right answer.
        tap(choices, "la cuillère", false);
        assertTrue(shadowOf(PonsApp.getVibrator()).isVibrating());
        assertTrue(GameModeProperties.isStarted(chapter, chapter.pages.get(0)));
        assertFalse(GameModeProperties.isSolved(chapter, chapter.pages.get(0)));
        // A wrong choice leaves the pager where it is.
        assertEquals(0, activity.pager.getCurrentItem());
        tap(choices, "la cuillère", true);
        assertTrue(GameModeProperties.isSolved(chapter, chapter.pages.get(0)));
        assertEquals(1, activity.pager.getCurrentItem());

        ViewGroup choices2 = page(activity, 1).findViewById(R.id.choices);
        Host.runUntil(() -> choices2.getChildCount() == 4, 5000);
        tap(choices2, "la poêle", true);
        assertEquals(2, activity.pager.getCurrentItem());
        // Solved pages colour their progress cell with the chapter's main colour.
        assertEquals(chapter.mainColor, cellColor(activity, 0));
        assertEquals(chapter.mainColor, cellColor(activity, 1));

        // Scene: the named word's dot is right, another dot vibrates.
        TextView word = page(activity, 2).findViewById(R.id.game_word);
        assertEquals("la casserole", word.getText().toString());
        Host.runUntil(() -> dot(activity, "Tasse") != null, 5000);
        // Waits until the earlier wrong choice stops vibrating, so the next vibration can only
        // come from the wrong dot.
        Host.runUntil(() -> !shadowOf(PonsApp.getVibrator()).isVibrating(), 5000);
        dot(activity, "Tasse").performClick();
        assertTrue(shadowOf(PonsApp.getVibrator()).isVibrating());
        // Topf answers la casserole, so the word moves on to la tasse; the scene stays unsolved
        // while words remain.
        dot(activity, "Topf").performClick();
        assertEquals("la tasse", word.getText().toString());
        assertFalse(GameModeProperties.isSolved(chapter, chapter.pages.get(2)));

        // Closed and opened again: the solved pages and the half-done scene are kept.
        controller.pause().stop().destroy();
        controller = open(kueche);
        ChapterActivity again = controller.get();
        // Reopening continues at the scene, whose next word is still la tasse.
        assertEquals(2, again.pager.getCurrentItem());
        TextView word2 = page(again, 2).findViewById(R.id.game_word);
        assertEquals("la tasse", word2.getText().toString());
        assertEquals(chapter.mainColor, cellColor(again, 1));
        Host.runUntil(() -> dot(again, "Tasse") != null, 5000);
        // Tasse answers la tasse and Messer the last word, which solves the scene.
        dot(again, "Tasse").performClick();
        dot(again, "Messer").performClick();
        assertTrue(GameModeProperties.isSolved(chapter, chapter.pages.get(2)));
        assertEquals(chapter.mainColor, cellColor(again, 2));

        // All solved: the congratulation, which a back press closes; play again starts afresh.
        View gratz = again.findViewById(R.id.gratz_game);
        // With all three pages solved the congratulation shows.
        assertEquals(View.VISIBLE, gratz.getVisibility());
        // A back press closes the congratulation instead of the activity.
        again.onBackPressed();
        assertEquals(View.GONE, gratz.getVisibility());
        assertFalse(again.isFinishing());
        ((GratzViewGameHandler) again.chapterHandlers.get(GratzViewGameHandler.class.getSimpleName())).newResult();
        assertEquals(View.VISIBLE, gratz.getVisibility());
        // Play again finishes this activity, starts a new one and, once it is destroyed, the
        // stored progress is cleared.
        again.findViewById(R.id.gratz_game_again).performClick();
        assertTrue(again.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(GameModeProperties.isStarted(chapter, chapter.pages.get(0)));
        ChapterActivity fresh = Host.launchNext();
        assertTrue(fresh.isInGameMode);
        assertEquals(0, fresh.pager.getCurrentItem());
        assertEquals(View.GONE, fresh.findViewById(R.id.gratz_game).getVisibility());
        // The replay starts the scene from its first word again.
        fresh.pager.setCurrentItem(2);
        Host.runUntil(() -> page(fresh, 2) != null, 5000);
        assertEquals("la casserole", ((TextView) page(fresh, 2).findViewById(R.id.game_word)).getText().toString());
    }

    @Test
    public void calcPositionContinuesAtFirstUnsolvedPage() {
        Chapter chapter = new Chapter();
        chapter.id = "calc";
        // Pages are added in descending order, positions 3, 2, 1; first and third are taken from
        // the list only after the adapter is built.
        for (int i = 3; i >= 1; i--) {
            Vignette vignette = new Vignette();
            vignette.position = i;
            chapter.pages.add(vignette);
        }
        GamePagerAdapter adapter = new GamePagerAdapter(chapter, null);
        Page first = chapter.pages.get(0);
        Page third = chapter.pages.get(2);

        // At or after the last game position, not from the start.
        PonsProperties.setLastPagePositionInGame("calc", 1);
        // Nothing solved and last game position 1: the result is 1, not 0.
        assertEquals(1, adapter.calcPosition());

        // Wrapping round past the end.
        GameModeProperties.setSolved(chapter, first, false);
        GameModeProperties.setSolved(chapter, chapter.pages.get(1), true);
        GameModeProperties.setSolved(chapter, third, true);
        PonsProperties.setLastPagePositionInGame("calc", 2);
        // Only first is unsolved; from 2 the search passes the solved third page, runs past the
        // end and wraps round to 0.
        assertEquals(0, adapter.calcPosition());

        // All solved: the first page.
        GameModeProperties.setSolved(chapter, first, true);
        // With nothing left to solve it falls back to 0.
        assertEquals(0, adapter.calcPosition());
    }

    private static ActivityController<ChapterActivity> open(DashboardChapter chapter) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class)
                .putExtra(ChapterActivity.EXTRA_DASHBOARD_CHAPTER, chapter)
                .putExtra(ChapterActivity.EXTRA_GAME_MODE, true);
        // setup runs create, start and resume; the page fragments still come later, so the helper
        // waits for the current one.
        ActivityController<ChapterActivity> controller = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        Host.runUntil(() -> page(controller.get(), controller.get().pager.getCurrentItem()) != null, 5000);
        return controller;
    }

    private static View page(ChapterActivity activity, int position) {
        // Null until the adapter has made that page's fragment and its view.
        Fragment fragment = ((GamePagerAdapter) activity.adapter).findFragmentByPosition(position);
        return fragment == null ? null : fragment.getView();
    }

    /** Taps the choice with the right word, or else the first other one. */
    private static void tap(ViewGroup choices, String right, boolean isRight) {
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView choice = (TextView) choices.getChildAt(i);
            // Equality with the right word is compared to isRight, so one loop picks either the
            // right choice or the first wrong one.
            if (choice.getText().toString().equals(right) == isRight) {
                choice.performClick();
                return;
            }
        }
        throw new AssertionError("no such choice");
    }

    private static View dot(ChapterActivity activity, String original) {
        // Page 2 is the scene in this chapter; dots are the wrapper's children tagged with their
        // Word.
        ViewGroup wrapper = page(activity, 2).findViewById(R.id.image_wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            Object tag = wrapper.getChildAt(i).getTag();
            if (tag instanceof Word && ((Word) tag).original.equals(original)) {
                return wrapper.getChildAt(i);
            }
        }
        // Null while the dots are not yet added, which the callers wait on.
        return null;
    }

    private static int cellColor(ChapterActivity activity, int page) {
        // Each cell's id is its page index, and its background is a ColorDrawable whose colour is
        // read.
        return ((ColorDrawable) activity.findViewById(R.id.game_progress_view).findViewById(page).getBackground()).getColor();
    }
}
