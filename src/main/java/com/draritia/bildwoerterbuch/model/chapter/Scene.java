package com.draritia.bildwoerterbuch.model.chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A page with one picture and many words at points on it.
 */
public class Scene extends Page {

    public List<Word> words = new ArrayList<>();
}
