package com.draritia.bildwoerterbuch.model.chapter;

/**
 * A page with one picture and one word.
 */
public class Vignette extends Page {

    public Word word;
}
