/*
 * Shows every page of a chapter, passed as a serializable intent extra, as a five-column thumbnail
 * grid, then scrolls to a requested page. Filling waits for the grid's first layout pass, because
 * thumbnail sizes depend on the measured cell size. A second one-shot layout listener scrolls once
 * the new items have coordinates. Each grid item's id is its page index and its tag is its Page,
 * which restorePosition and onClick rely on.
 */
package com.draritia.bildwoerterbuch.overview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.view.ReorderGridLayout;
import com.squareup.picasso.Picasso;

public class OverviewChapter extends Activity implements View.OnClickListener {
	/**
	 * The same keys are reused when starting ChapterActivity in onClick.
	 */
	public static final String EXTRA_POSITION = "extra_position";
	public static final String EXTRA_CHAPTER = "extra_chapter";

	ReorderGridLayout grid;
	Chapter chapter;
	int position;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview_chapter);
		
		// With no chapter extra the activity finishes at once, and the return keeps the code below
		// from dereferencing null.
		chapter = (Chapter)getIntent().getSerializableExtra(EXTRA_CHAPTER);
		if(chapter == null){
			finish();
			return;
		}
		
		// The position is matched against item ids, which are page indices, so 0 means the first
		// page.
		position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		
		grid = (ReorderGridLayout)findViewById(R.id.gridlayout);
		grid.setColumnCount(5);


		// The listener removes itself before filling, so the layouts triggered by adding views
		// cannot fill the grid a second time.
		grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
            public void onGlobalLayout() {
	            grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				fillGrid();
				
				// This second listener is only registered after fillGrid, so it fires on the
				// layout that places the new items and getY returns real positions.
				grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						
						restorePosition();
					}
				});
            }
		});

        // The background goes on the platform content view, with R.id.content as a fallback if
        // that lookup returns null.
        View content = this.findViewById(android.R.id.content);
        if (content != null){
            content.setBackgroundColor(chapter.mainColor);
        }
        else {
            content = this.findViewById(R.id.content);
            if (content != null){
                content.setBackgroundColor(chapter.mainColor);
            }
        }

		TextView back = (TextView) findViewById(R.id.back);
		String s = " " + back.getText().toString();
		back.setText(s);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	private void restorePosition() {
		// A position past the last page finds no view and leaves the scroll where it is; for
		// example, position 3 scrolls to the top of the fourth item.
		View selectedItem = grid.findViewById(position);
		if(selectedItem == null)return;
		int h = (int) selectedItem.getY();

		ScrollView scrollview = (ScrollView)findViewById(R.id.overview_scrollview);
		scrollview.scrollTo(0, h);
	}


	private void fillGrid() {
		LayoutInflater inflater = LayoutInflater.from(this);

		for(int i = 0; i < chapter.pages.size(); ++i){
			Page page = chapter.pages.get(i);

			// Scenes take two columns and two rows; with a cell size of 100 a scene thumbnail is
			// resized to 200×200 and a plain page to 100×100.
			int span = 1;
			if(page instanceof Scene){
				span = 2;
			}
			
			View item = inflater.inflate(R.layout.grid_item_overview, grid, false);
			item.setTag(page);
			item.setOnClickListener(this);
			// The id is the loop index, not page.position, and restorePosition looks items up by
			// it.
			item.setId(i);
			
			ReorderGridLayout.LayoutParams layoutParams = new ReorderGridLayout.LayoutParams();
			layoutParams.column_span = span;
			layoutParams.row_span = span;
			grid.addView(item, layoutParams);
			
			ImageView itemImage = (ImageView) item.findViewById(R.id.image);

			int cellSize = grid.getCellSize();
			// centerInside together with resize fits the whole image inside the square area the
			// item covers.
			Picasso.get().load(page.image)
					.centerInside()
					.resize(span * cellSize, span * cellSize)
					.into(itemImage);
		}


        grid.forceLayout();
	}

	@Override
	public void onClick(View v) {
		// The tag is the Page set in fillGrid, so its own position, not the grid index, is what
		// ChapterActivity receives.
		Page page = (Page) v.getTag();
		
		Intent intent = new Intent(this, ChapterActivity.class);
		intent.putExtra(EXTRA_POSITION, page.position);
		intent.putExtra(EXTRA_CHAPTER, chapter);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// CLEAR_TOP finishes activities above an existing ChapterActivity in the task rather than
		// stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
