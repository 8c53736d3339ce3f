/*
 * Shows the user's favourite entries as a grid of images. Tapping an entry opens ChapterActivity
 * at that entry's chapter and position, and an edit mode lets entries be removed from the
 * favourites. The favourites are read once in onCreate, but the grid is filled only after its
 * first layout, because image sizes depend on the grid's cell size. A long press or the edit
 * button enters edit mode, where taps mark or unmark views in to_remove. Delete clears the marked
 * favourites in the database and removes their views, while cancel and back drop the marks and
 * leave edit mode.
 */
package com.draritia.bildwoerterbuch.bookmark;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.sql.SQLHelper;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;
import com.draritia.bildwoerterbuch.utils.Utils;
import com.draritia.bildwoerterbuch.view.ReorderGridLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class BookmarkActivity extends Activity implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Intent key for a Serializable Chapter read in onCreate.
     */
    public static final String EXTRA_CHAPTER = "extra_chapter";
    ReorderGridLayout grid;
    ArrayList<SearchResult> result = null;
    Chapter chapter;
    boolean isInEditMode = false;
    /**
     * Grid child views marked for deletion in the current edit pass; each view's tag is its
     * SearchResult.
     */
    ArrayList<View> to_remove = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.isTablet(this)) {
            Utils.showAsPopup(this);
        }

        setContentView(R.layout.activity_bookmark);

        // Loaded once, so favourites changed elsewhere appear only when the activity is created
        // again.
        result = PonsApp.getSQLHelper().getFavs();

        chapter = (Chapter) getIntent().getSerializableExtra(EXTRA_CHAPTER);

        grid = (ReorderGridLayout) findViewById(R.id.gridlayout);
        grid.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // We will create the grid AFTER it's layout happened,
                    // so we know the width (or rather the height, which is at least a view canvas length)

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        // Removed on the first callback so the grid is filled once; otherwise
                        // every later layout pass would add another copy of the items.
                        grid
                                .getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        fillGrid();
                    }
                }
        );

        // Animates neighbouring items as they move into the space left by removed views.
        grid.getLayoutTransition().enableTransitionType(
                LayoutTransition.CHANGING);
        // The column count comes from resources and can differ by device configuration.
        grid.setColumnCount(getResources().getInteger(
                R.integer.activity_bookmark_columncount));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        TextView edit = (TextView) findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // toggleEditMode flips the flag, so it is cleared first to make this press always
                // end in edit mode.
                isInEditMode = false;
                toggleEditMode();
            }

        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SQLHelper helper = PonsApp.getSQLHelper();
                // Each marked entry has its favourite flag cleared by chapter id and position, and
                // its view is removed from the grid.
                for (View del : to_remove) {
                    SearchResult res = (SearchResult) del.getTag();
                    helper.updateFavorite(res.chapter_id, res.position, false);
                    grid.removeView(del);
                }
                // After removal, the empty-state text is shown only if no item is left.
                if (grid.getChildCount() <= 0) {
                    findViewById(R.id.no_favs).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.no_favs).setVisibility(View.GONE);
                }

                removeEditState();
            }

        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeEditState();
            }

        });

    }

    @Override
    public void onBackPressed() {
        if (isInEditMode) {
            removeEditState();
        } else {
            super.onBackPressed();
        }
    }

    private void removeEditState() {
        // the marks of this edit pass end with it
        for (View marked : to_remove) {
            ((ImageView) marked.findViewById(R.id.delete_icon)).setImageResource(R.drawable.ic_delete_grey);
        }
        to_remove.clear();
        // Set so the flip in toggleEditMode always ends outside edit mode. This is called only
        // from edit mode, where the delete icons are visible, so the flip hides them.
        isInEditMode = true;
        toggleEditMode();
    }

    private void fillGrid() {
        // With no favourites, only the empty-state text is shown and no views are inflated.
        if (result.size() <= 0) {
            findViewById(R.id.no_favs).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.no_favs).setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < result.size(); i++) {

            SearchResult res = result.get(i);
            // Scenes span 2 by 2 cells and other entries span 1 by 1. With a cell size of 100 px,
            // a scene image is resized to 200 by 200 and a word image to 100 by 100.
            int factor = 1;
            if (res.isScene) {
                factor = 2;
            }

            View view = inflater.inflate(R.layout.grid_item_overview, grid, false);
            view.setTag(res);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            view.findViewById(R.id.image_background).setBackgroundColor(res.mainColor);

            ReorderGridLayout.LayoutParams params = new ReorderGridLayout.LayoutParams();
            params.column_span = factor;
            params.row_span = factor;
            grid.addView(view, params);

            ImageView image = (ImageView) view.findViewById(R.id.image);

            // The cell size is valid here because fillGrid runs only after the grid's first
            // layout.
            int cellSize = grid.getCellSize();
            RequestCreator creator = Picasso.get().load(res.image).centerInside();

            int size = cellSize * factor;
            creator.resize(size, size).into(image);

        }

        // Force a re-layout now that all children have assumed their new sizes
        grid.forceLayout();

    }


    @Override
    public void onClick(View v) {
        if (isInEditMode) {
            ImageView delete_icon = (ImageView) v
                    .findViewById(R.id.delete_icon);
            // In edit mode, a tap toggles the view's mark and shows a red icon for marked views
            // and a grey icon for unmarked ones.
            if (to_remove.contains(v)) {
                to_remove.remove(v);
                delete_icon.setImageResource(R.drawable.ic_delete_grey);
            } else {
                to_remove.add(v);
                delete_icon.setImageResource(R.drawable.ic_delete_red);
            }
        } else {

            // Outside edit mode, opens the chapter in non-game mode. The DashboardChapter carries
            // only the id, and the entry's position is sent separately.
            Intent intent = new Intent(this, ChapterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(ChapterActivity.EXTRA_GAME_MODE, false);
            DashboardChapter chap = new DashboardChapter();
            chap.id = ((SearchResult) v.getTag()).chapter_id;
            intent.putExtra(ChapterActivity.EXTRA_DASHBOARD_CHAPTER, chap);
            intent.putExtra(ChapterActivity.EXTRA_POSITION, ((SearchResult) v.getTag()).position);
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows it.
        toggleEditMode();
        return true;
    }

    private void toggleEditMode() {

        // Flips each delete icon's visibility instead of setting it, so the icons stay in step
        // with isInEditMode only while every change goes through this method.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View delete_icon = grid.getChildAt(i)
                    .findViewById(R.id.delete_icon);
            delete_icon.setVisibility(delete_icon.getVisibility() == View.VISIBLE ? View.GONE
                    : View.VISIBLE);

        }
        isInEditMode = !isInEditMode;
        // In edit mode, back, edit and left are hidden and delete and cancel are shown, and the
        // reverse happens outside edit mode.
        if (isInEditMode) {
            findViewById(R.id.back).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.edit).setVisibility(View.GONE);
            findViewById(R.id.left).setVisibility(View.GONE);

        } else {
            findViewById(R.id.back).setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.edit).setVisibility(View.VISIBLE);
            findViewById(R.id.left).setVisibility(View.VISIBLE);
        }

    }

}
