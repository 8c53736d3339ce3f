package com.draritia.bildwoerterbuch.model.chapter;

import java.io.Serializable;

/**
 * One page of a chapter. Pages sort by their 1-based position.
 */
public class Page implements Serializable, Comparable<Page> {

    public int position;
    public String image;
    public boolean fav;

    @Override
    public int compareTo(Page other) {
        return Integer.compare(position, other.position);
    }
}
