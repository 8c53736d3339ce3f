package com.draritia.bildwoerterbuch.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.Host;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.bookmark.BookmarkActivity;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.sql.SQLHelper;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.view.ReorderGridLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Search (job 11) and bookmarks (job 12). */
@RunWith(RobolectricTestRunner.class)
public class SearchAndBookmarkTest {

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Host.endProcess();
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void searchShowsMatchesInBoldAndOpensPage() throws Exception {
        Host.download(0);
        SearchActivity search = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        ListView list = search.findViewById(R.id.listview);
        EditText field = search.findViewById(R.id.search);

        field.setText("SS");
        Host.runUntil(() -> list.getChildCount() == 2, 5000);
        assertEquals("Messer", row(list, 0));
        assertEquals("Tasse", row(list, 1));
        Spanned messer = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText();
        StyleSpan[] bold = messer.getSpans(0, messer.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(2, messer.getSpanStart(bold[0]));
        assertEquals(4, messer.getSpanEnd(bold[0]));

        search.findViewById(R.id.from_translation).performClick();
        Host.runUntil(() -> list.getChildCount() == 2 && row(list, 0).equals("casserole"), 5000);
        assertEquals("tasse", row(list, 1));

        list.performItemClick(list.getChildAt(1), 1, 0);
        ChapterActivity chapter = Host.launchNext();
        Host.runUntil(() -> true, 500);
        assertEquals(3, chapter.pager.getCurrentItem());
        assertEquals("Küche", chapter.chapter.name);

        field.setText("xyz");
        Host.runUntil(() -> search.findViewById(R.id.search_no_results).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void bookmarksListFavouritesEditDeleteAndOpen() throws Exception {
        DashboardChapter kueche = Host.download(0);
        PonsApp.getSQLHelper().updateFavorite(kueche.id, 1, true);
        PonsApp.getSQLHelper().updateFavorite(kueche.id, 3, true);

        BookmarkActivity bookmarks = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class));
        ReorderGridLayout grid = bookmarks.findViewById(R.id.gridlayout);
        Host.runUntil(() -> grid.getChildCount() == 2, 5000);
        assertEquals(2 * grid.getCellSize(), grid.getChildAt(1).getWidth());

        grid.getChildAt(1).performClick();
        ChapterActivity chapter = Host.launchNext();
        Host.runUntil(() -> true, 500);
        assertEquals(3, chapter.pager.getCurrentItem());

        // a mark that cancel takes back is forgotten
        bookmarks.findViewById(R.id.edit).performClick();
        grid.getChildAt(1).performClick();
        bookmarks.findViewById(R.id.cancel).performClick();

        // edit mode: mark the vignette, delete it
        View vignette = grid.getChildAt(0);
        bookmarks.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, vignette.findViewById(R.id.delete_icon).getVisibility());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.delete).getVisibility());
        vignette.performClick();
        assertEquals(null, Host.launchNext());
        bookmarks.findViewById(R.id.delete).performClick();
        assertEquals(1, grid.getChildCount());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.delete_icon).getVisibility());
        ArrayList<SearchResult> favs = PonsApp.getSQLHelper().getFavs();
        assertEquals(1, favs.size());
        assertEquals(3, favs.get(0).position);

        // a long press enters edit mode too; the last one deleted leaves the empty note
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(0).performClick();
        bookmarks.findViewById(R.id.delete).performClick();
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.no_favs).getVisibility());
        assertEquals(0, PonsApp.getSQLHelper().getFavs().size());
    }

    @Test
    public void favouriteIsPerPageAndSearchIsPerLanguage() throws Exception {
        DashboardChapter kueche = Host.download(0);
        SQLHelper sql = PonsApp.getSQLHelper();

        // the scene's three words are one favourite page, read back onto that page
        sql.updateFavorite(kueche.id, 3, true);
        assertEquals(1, sql.getFavs().size());
        assertTrue(sql.getFavs().get(0).isScene);
        Chapter chapter = ChapterUtils.getChapterFromDashboardChapter(kueche);
        assertEquals(false, chapter.pages.get(0).fav);
        assertEquals(true, chapter.pages.get(2).fav);

        // "tasse" is in both languages, "couteau" only in the translation
        assertEquals(1, sql.searchForWords("tasse", true).size());
        assertEquals(1, sql.searchForWords("tasse", false).size());
        assertEquals(0, sql.searchForWords("couteau", true).size());
        SearchResult couteau = sql.searchForWords("couteau", false).get(0);
        assertEquals("Messer", couteau.original);
        assertEquals(3, couteau.position);
        assertEquals(kueche.mainColor, couteau.mainColor);
    }
}
