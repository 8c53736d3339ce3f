/*
 * Holds one vocabulary entry of a page: its text, article, translation and audio names, and for
 * scene words its place on the picture.
 */
package com.draritia.bildwoerterbuch.model.chapter;

import java.io.Serializable;
import java.util.Arrays;

public class Word implements Serializable {

    public String original;
    public String article;
    public String articleTranslation;
    public String translation;
    public String verb;
    public String phonetics;
    public String translation_postfix;
    /**
     * Starts as an empty array, so toString prints [] until audio names are set.
     */
    public String[] audio = new String[0];
    /**
     * Where the word sits on a scene picture, in percent of its width and height.
     */
    public double percent_x;
    public double percent_y;

    @Override
    public String toString() {
        return "original= " + original + "\t\n"
                + "article= " + article + "\t\n"
                + "translation= " + translation + "\t\n"
                + "audio= " + Arrays.toString(audio) + "\n";
    }
}
