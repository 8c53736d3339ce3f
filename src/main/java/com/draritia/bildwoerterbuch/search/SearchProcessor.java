/*
 * Runs one search off the UI thread: it reads the query and direction, fetches matching words from
 * the SQL helper and returns them under "result". It copies all the arguments into the result, so
 * the search text and direction travel back for SearchActivity's stale check. The elapsed time and
 * result count are logged.
 */
package com.draritia.bildwoerterbuch.search;

import android.os.Bundle;
import android.util.Log;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.ResultProcessor;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;

import java.util.ArrayList;

public class SearchProcessor extends ResultProcessor {

    @Override
    public Bundle process(Bundle arguments) {
        long start = System.currentTimeMillis();
        String searchText = arguments.getString("search");
        boolean searchInOriginal = arguments.getBoolean("search_in_original");

        Bundle resultData = new Bundle();
        // Copying the arguments keeps "search" and "search_in_original" in the result Bundle.
        resultData.putAll(arguments);

        ArrayList<SearchResult> result = PonsApp.getSQLHelper().searchForWords(searchText, searchInOriginal);

        resultData.putSerializable("result", result);

        long end = System.currentTimeMillis();
        long time = end - start;
        Log.d("Search", "time: " + time);
        Log.d("Search", "Count: " + result.size());
        return resultData;
    }


}
