/*
 * Holds one dashboard chapter entry, filled field by field by the JSON and XML dashboard parsers.
 * mainColor starts at -1, which as an Android ARGB int is opaque white, and keeps that value until
 * a color string parses.
 */
package com.draritia.bildwoerterbuch.model;

import android.graphics.Color;

import java.io.Serializable;

public class DashboardChapter implements Serializable {

    public String id;

    public String thumb;
    public String name;
    public String translation;
    public String downloadUrl;
    public int mainColor = -1;
    public boolean finished;
    public boolean isFree;
    public String google_token;

    /**
     * A color string that Color.parseColor rejects is printed and swallowed, so mainColor keeps
     * its previous value instead of throwing.
     */
    public void setMainColor(String originColor) {
        try {
            mainColor = Color.parseColor(originColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    @Override
    public String toString() {
        // downloadUrl, finished and google_token are left out of this dump.
        return "id= " + id + "\t\n"
                + "thumb= " + thumb + "\t\n"
                + "name= " + name + "\t\n"
                + "translation= " + translation + "\t\n"
                + "mainColor= " + mainColor+ "\t\n"
                + "isFree= " + isFree + "\n\n";
    }
}
