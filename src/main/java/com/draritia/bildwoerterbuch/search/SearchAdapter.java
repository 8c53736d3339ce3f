/*
 * Supplies the search result rows: each row shows either the original word or its translation,
 * bolds the matching part of the text, and loads the thumbnail with Universal Image Loader over
 * the result's main color. setItems replaces the whole list along with the query and direction
 * used for highlighting, then notifies the list.
 */
package com.draritia.bildwoerterbuch.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.sql.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	Context mContext;
	List<SearchResult> data = new ArrayList<SearchResult>();
	boolean original = true;
    String searchText = "";

	public SearchAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Arrays.asList gives a fixed-size list backed by the caller's array.
	 */
	public void setItems(String searchText, SearchResult[] data, boolean original){
	    this.original = original;
	    this.searchText = searchText;
	    this.data = Arrays.asList(data);
	    notifyDataSetChanged();
	}

    /**
     * The given list is kept by reference, not copied.
     */
    public void setItems(String searchText, ArrayList<SearchResult> data, boolean original) {
        this.original = original;
        this.searchText = searchText;
        this.data = data;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
	    return data.size();
	}

	@Override
	public SearchResult getItem(int position) {
	    return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    // A recycled row is reused and only inflated when none is offered.
	    if (v == null) {
	        v = mInflater.inflate(R.layout.listitem_search, parent, false);
	    }
	 
	    SearchResult result = getItem(position);

	    TextView titleView = (TextView) v.findViewById(R.id.text);
        String itemToDisplay = original ? result.original : result.translation;

		//Highlight search text
        String resultText = itemToDisplay;
        // The match is case-insensitive through US-locale lowercasing; for "hau" in "Haus", start
        // is 0, originalMatch is "Hau" and the text becomes "<b>Hau</b>s".
        String resultTextLowerCase = resultText.toLowerCase(Locale.US);
		int start = resultTextLowerCase.indexOf(searchText.toLowerCase(Locale.US));

		if(start>=0){
			String originalMatch = resultText.substring(start, start + searchText.length());
			// replace bolds every occurrence of that exact-case substring, not only the first.
			itemToDisplay = itemToDisplay.replace(originalMatch, "<b>" + originalMatch + "</b>");
		}
		else{
		    System.out.println("not found: " + searchText + " in " + itemToDisplay);
		}
		
		titleView.setText(Html.fromHtml(itemToDisplay));
	    titleView.setTextColor(Color.BLACK);
	    
	    
	    ImageView imageView = (ImageView) v.findViewById(R.id.image);
	    // resetViewBeforeLoading clears a recycled row's old thumbnail while the new one loads.
	    DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).build();
        ImageLoader.getInstance().displayImage(result.image, imageView, options);

        View backgroundView = v.findViewById(R.id.image_background);
        backgroundView.setBackgroundColor(result.mainColor);

	    return v;
	}

}
