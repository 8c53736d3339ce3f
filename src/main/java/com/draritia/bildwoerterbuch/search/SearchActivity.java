/*
 * Runs a live word search: every text change or direction toggle either clears the list for a
 * blank query or sends a ResultRequest that runs SearchProcessor in the background. Each request
 * carries the raw text and the direction flag, and the processor echoes them back.
 * onRequestFinished drops any result whose text or direction no longer matches the current input,
 * so a slow query cannot overwrite a newer one. Tapping a result opens ChapterActivity at that
 * word's page.
 */
package com.draritia.bildwoerterbuch.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.AsyncResultListener;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;
import com.draritia.bildwoerterbuch.utils.Utils;

import java.util.ArrayList;

public class SearchActivity extends Activity implements AsyncResultListener, AdapterView.OnItemClickListener {
    EditText search;

    ListView resultList;

    TextView search_no_results;

    TextView search_in_original;
    TextView search_in_translation;

    SearchAdapter adapter;
    /**
     * True searches the original words and false searches translations; only the two direction
     * labels change it.
     */
    private boolean searchInOriginal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isTablet(this)) {
            Utils.showAsPopup(this);
        }
        setContentView(R.layout.activity_search);

        search_no_results = (TextView) findViewById(R.id.search_no_results);
        resultList = (ListView) findViewById(R.id.listview);
        adapter = new SearchAdapter(this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        search_in_original = (TextView) findViewById(R.id.from_original);
        search_in_translation = (TextView) findViewById(R.id.from_translation);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen label turns white and the other grey, so the colors always show the
                // active direction.
                if (v.getId() == R.id.from_original) {
                    search_in_original.setTextColor(Color.WHITE);
                    search_in_translation.setTextColor(Color.parseColor("#CCCCCC"));
                    searchInOriginal = true;
                } else {
                    search_in_original.setTextColor(Color.parseColor("#CCCCCC"));
                    search_in_translation.setTextColor(Color.WHITE);
                    searchInOriginal = false;
                }

                // A blank or whitespace-only query clears the list locally without a request, and
                // true is passed as the display flag regardless of the chosen direction.
                if (search.getText().toString().trim().equals("")) {
                    adapter.setItems("", new ArrayList<SearchResult>(), true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("search", search.getText().toString());
                    bundle.putBoolean("search_in_original", searchInOriginal());

                    // Every request uses id 1; stale answers are filtered by comparing the echoed
                    // text and direction, not by id.
                    ResultRequest request = new ResultRequest(SearchProcessor.class, 1, bundle);
                    PonsApp.getAsyncManager().execute(request, SearchActivity.this);
                }
            }
        };

        search_in_original.setOnClickListener(listener);
        search_in_translation.setOnClickListener(listener);


        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming only decides whether to search; the untrimmed text is sent, so it must
                // also be what the stale check compares against.
                if (s.toString().trim().equals("")) {
                    adapter.setItems("", new ArrayList<SearchResult>(), true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("search", s.toString());
                    bundle.putBoolean("search_in_original", searchInOriginal());

                    ResultRequest request = new ResultRequest(SearchProcessor.class, 1, bundle);
                    PonsApp.getAsyncManager().execute(request, SearchActivity.this);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean searchInOriginal() {
        return searchInOriginal;
    }

    @Override
    public void onRequestFinished(ResultRequest request, Bundle resultData) {
        String currentSearchText = search.getText().toString();
        // Both values come from the processor's copy of the request arguments.
        String resultSearchText = resultData.getString("search");
        boolean resultSearchInOriginal = resultData.getBoolean("search_in_original");

        // Ignore results of outdated queries
        if (resultSearchText.equals(currentSearchText) && searchInOriginal() == resultSearchInOriginal) {
            ArrayList<SearchResult> result = (ArrayList<SearchResult>) resultData.getSerializable("result");

            adapter.setItems(resultSearchText, result, searchInOriginal());

            // The empty-results notice changes only here, so clearing the query leaves it as the
            // last accepted result left it.
            if (result.size() > 0) {
                search_no_results.setVisibility(View.GONE);
            } else {
                search_no_results.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        SearchResult result = adapter.getItem(position);

        Intent intent = new Intent(this, ChapterActivity.class);
        // Game mode is off, so the chapter opens in normal viewing.
        intent.putExtra(ChapterActivity.EXTRA_GAME_MODE, false);

        // Only the id is set on the new DashboardChapter, which is enough for ChapterActivity to
        // identify the chapter; the word's page is passed separately.
        DashboardChapter dashboardChapter = new DashboardChapter();
        dashboardChapter.id = result.chapter_id;
        intent.putExtra(ChapterActivity.EXTRA_DASHBOARD_CHAPTER, dashboardChapter);
        intent.putExtra(ChapterActivity.EXTRA_POSITION, result.position);

        startActivity(intent);
    }

}
