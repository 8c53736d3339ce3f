package com.draritia.bildwoerterbuch.model.chapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded chapter as read from its index.xml. It travels in intents and fragment arguments.
 */
public class Chapter implements Serializable {

    public String id;

    public String thumb;
    public String overview_button;
    public String trophy;
    public String name;
    public String translation;
    public int mainColor;

    public List<Page> pages = new ArrayList<>();
}
