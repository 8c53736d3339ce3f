package com.draritia.bildwoerterbuch.model.sql;

import java.io.Serializable;

/**
 * One row of a word search or of the favourites, as SQLHelper reads it.
 */
public class SearchResult implements Serializable {

    public String chapter_id;
    public String original;
    public String translation;
    public int position;
    public String image;
    public boolean isFav;
    public boolean isScene;
    public int mainColor;
}
