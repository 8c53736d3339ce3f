/*
 * Keeps the ordered list of dashboard chapters that a parser builds with addChapter, and exposes
 * them by list index for an adapter-style caller using getCount and the positional getters. The
 * changed flag starts true and is not read or written by any method here.
 */
package com.draritia.bildwoerterbuch.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DashboardChaptersModel implements Serializable {

    public String from_language;
    public ArrayList<DashboardChapter> mChapters;

    public boolean changed = true;

    public DashboardChaptersModel() {
        mChapters = new ArrayList<>();
    }

    public void addChapter(DashboardChapter chapter) {
        mChapters.add(chapter);
    }

    @Override
    public String toString() {
        // Joins each chapter's dump in list order; an empty list gives an empty string.
        String result = "";
        for(DashboardChapter ch : mChapters) {
            result += ch.toString();
        }
        return result;
    }

    /**
     * Positions are plain list indexes from 0 to getCount() - 1; anything outside that range makes
     * ArrayList.get throw IndexOutOfBoundsException, and the other positional getters inherit
     * this.
     */
    public DashboardChapter getChapterWithPosition(int position){
        return mChapters.get(position);
    }

    public String getThumbNameOfChapterWithPosition(int position){
        return getChapterWithPosition(position).thumb;
    }

    public int getColorOfChapterWithPosition(int position){
        return getChapterWithPosition(position).mainColor;
    }

    public String getTitleOfChapterWithPosition(int position){
        return getChapterWithPosition(position).name;
    }

    public String getTranslationOfChapterWithPosition(int position){
        return getChapterWithPosition(position).translation;
    }
    
    public int getCount(){
        return mChapters.size();
    }
}
