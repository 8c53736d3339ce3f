/*
 * Parses a dashboard XML stream into a DashboardChaptersModel during construction. The root's
 * chapter children become DashboardChapter entries in document order, and any other child element
 * is skipped with its subtree. Each chapter is built only from its attributes, and every reader
 * leaves the shared cursor on its element's end tag so the outer loop stays at root depth.
 */
package com.draritia.bildwoerterbuch.model.parser;

import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DashboardXmlParser {

    private static final String TAG = "DashboardXmlParser";
    private XmlPullParser mPullParser;

    private DashboardChaptersModel dashboardChaptersModel;


    /**
     * nextTag moves onto the root start tag, so readChapters starts its loop inside the root
     * element.
     */
    public DashboardXmlParser(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        mPullParser = pullParserFactory.newPullParser();
        mPullParser.setInput(inputStream, null);
        mPullParser.nextTag();
        readChapters();
    }

    /**
     * Works the same as in the chapter parser: it tracks depth and returns on the skipped
     * element's end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Always replaces the model with a new empty one, so a root with no chapter children still
     * yields an empty model instead of null.
     */
    private void readChapters() throws XmlPullParserException, IOException {
        dashboardChaptersModel = new DashboardChaptersModel();

        while (mPullParser.next() != XmlPullParser.END_TAG) {
            if (mPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = mPullParser.getName();
            if (name.equals("chapter")) {
                readChapter();
            } else {
                skip(mPullParser);
            }
        }
    }

    /**
     * Attribute names are matched exactly, and unknown ones are ignored. A bad mainColor leaves -1
     * through setMainColor, and isFree is true only for the exact string true, so TRUE or 1 give
     * false.
     */
    private void readChapter() throws XmlPullParserException, IOException {

        DashboardChapter chapter = new DashboardChapter();

        for (int i = 0; i < mPullParser.getAttributeCount(); i++) {
            String attributeName = mPullParser.getAttributeName(i);
            if (attributeName.equals("id")) {
                chapter.id = mPullParser.getAttributeValue(i);
            } else if (attributeName.equals("thumb")) {
                chapter.thumb = mPullParser.getAttributeValue(i);
            } else if (attributeName.equals("name")) {
                chapter.name = mPullParser.getAttributeValue(i);
            } else if (attributeName.equals("translation")) {
                chapter.translation = mPullParser.getAttributeValue(i);
            } else if (attributeName.equals("mainColor")) {
                chapter.setMainColor(mPullParser.getAttributeValue(i));
            } else if (attributeName.equals("isFree")) {
                if (mPullParser.getAttributeValue(i).equals("true")) {
                    chapter.setFree(true);
                } else {
                    chapter.setFree(false);
                }
            }
        }

        // consume the chapter element up to its end tag
        while (mPullParser.next() != XmlPullParser.END_TAG);

        // A chapter element must have no child elements: the loop above stops at the first end
        // tag, and readChapters would otherwise resume inside the chapter.
        dashboardChaptersModel.addChapter(chapter);
    }

    /**
     * Never null after construction, unless the setter below is given null.
     */
    public DashboardChaptersModel getDashboardChaptersModel() {
        return dashboardChaptersModel;
    }

    /**
     * Only swaps the held model; nothing is parsed again.
     */
    public void setDashboardChaptersModel(
            DashboardChaptersModel dashboardChaptersModel) {
        this.dashboardChaptersModel = dashboardChaptersModel;
    }
}
