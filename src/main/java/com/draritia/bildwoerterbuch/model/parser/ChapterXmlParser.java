/*
 * Parses a chapter XML stream into a Chapter in one pass run from the constructor, so getChapter
 * only hands back the finished result. readChapter reads the root element's attributes and then
 * dispatches each child: Vignette and Scene become pages appended to chapter.pages in document
 * order, and any other element is skipped with its whole subtree. readScene in turn calls readWord
 * for each Word child. Every reader shares the single mPullParser cursor and must leave it on its
 * own element's end tag, so the caller's loop resumes at the right depth.
 */
package com.draritia.bildwoerterbuch.model.parser;

import android.graphics.Color;

import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChapterXmlParser {

    private static final String TAG = "ChapterXmlParser";
    private XmlPullParser mPullParser;
    /**
     * Created when the object is initialised, before the constructor body runs, so readChapter
     * always has an instance to fill.
     */
    private Chapter chapter = new Chapter();


    /**
     * A null encoding lets the pull parser detect the encoding itself; nextTag moves past the
     * prolog onto the root start tag, which readChapter expects.
     */
    public ChapterXmlParser(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        mPullParser = pullParserFactory.newPullParser();
        mPullParser.setInput(inputStream, null);
        mPullParser.nextTag();
        readChapter();
    }


    /**
     * Consumes the current element and all its descendants by counting depth, and leaves the
     * cursor on that element's end tag. For <a><b/></a> starting on <a>, depth goes 1, then 2 at
     * <b>, 1 at </b>, and 0 at </a>.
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
     * Each attribute maps name to a type code and then code to field; an unknown name keeps type
     * -1 and matches neither switch. An exception on one attribute, such as an unparsable
     * mainColor, is printed and only that attribute is lost.
     */
    private void readChapter() throws XmlPullParserException, IOException {

        for(int i = 0; i < mPullParser.getAttributeCount(); i++){
            int type = -1;
            String currentName = mPullParser.getAttributeName(i);
            String currentValue = mPullParser.getAttributeValue(i);
            try {
                switch (currentName){
                    case "thumb": type = 0; break;
                    case "overview_button": type = 1; break;
                    case "trophy": type = 2; break;
                    case "name": type = 3; break;
                    case "translation": type = 4; break;
                    case "mainColor": type = 5; break;
                }
                switch (type){
                    case 0: chapter.thumb = currentValue;
                        break;
                    case 1: chapter.overview_button = currentValue;
                        break;
                    case 2: chapter.trophy = currentValue;
                        break;
                    case 3: chapter.name = currentValue;
                        break;
                    case 4: chapter.translation = currentValue;
                        break;
                    case 5: chapter.mainColor = Color.parseColor(currentValue);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stops at the root's own end tag, because every child handler consumes its element
        // through that element's end tag; text and other non-start events are passed over.
        while (mPullParser.next() != XmlPullParser.END_TAG) {
            if (mPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = mPullParser.getName();
            if (name.equals("Vignette"))
                readVignette();
            else if (name.equals("Scene"))
                readScene();
            else
                skip(mPullParser);
        }

        // page positions are 1-based in document order
        for (int i = 0; i < chapter.pages.size(); i++) {
            Page page = chapter.pages.get(i);
            // Overwrites any position attribute read from a Vignette or Scene, so file order
            // decides: the third page gets position 3.
            page.position = i + 1;
        }
    }

    /**
     * A Vignette is a page holding one Word, and the word's fields come from the same attribute
     * list as the vignette's position and image.
     */
    public void readVignette() throws XmlPullParserException, IOException {
        mPullParser.require(XmlPullParser.START_TAG, null, "Vignette");

        Vignette vignette = new Vignette();
        Word word = new Word();
        vignette.word = word;

        for(int i = 0; i < mPullParser.getAttributeCount();  i++){
            int type = -1;
            String currentName = mPullParser.getAttributeName(i);
            String currentValue = mPullParser.getAttributeValue(i);
            try {
                switch (currentName){
                    case "position": type = 0; break;
                    case "image": type = 1; break;
                    case "original": type = 2; break;
                    case "article_original": type = 3; break;
                    case "article_translation": type = 4; break;
                    case "translation": type = 5; break;
                    case "verb": type = 6; break;
                    case "phonetics": type = 7; break;
                    case "translation_postfix": type = 8; break;
                    case "audio": type = 9; break;
                    case "percent_x": type = 10; break;
                    case "percent_y": type = 11; break;
                }
                switch (type){
                    // A non-numeric value throws NumberFormatException, which the outer catch
                    // prints, leaving position at its default.
                    case 0: vignette.position = Integer.valueOf(currentValue); break;
                    case 1: vignette.image = currentValue; break;
                    case 2: word.original = currentValue; break;
                    case 3: word.article = currentValue; break;
                    case 4: word.articleTranslation = currentValue; break;
                    case 5: word.translation = currentValue; break;
                    case 6: word.verb = currentValue; break;
                    case 7: word.phonetics = currentValue; break;
                    case 8: word.translation_postfix = currentValue; break;
                    case 9:
                        // audio is either a JSON array of file names or a single name
                        JSONArray array = null;
                        try {
                            // For example, a value of ["a.mp3","b.mp3"] gives two names, while
                            // a.mp3 fails as JSON and ends up as a one-element array.
                            array = new JSONArray(currentValue);
                            String[] strings = new String[array.length()];
                            for (int j = 0; j < strings.length; j++) {
                                strings[j] = array.getString(j);
                            }
                            word.audio = strings;
                        } catch (Exception e) {
                            word.audio = new String[]{currentValue};
                        }
                        break;
                    // A value such as 0.25 becomes 0.25; a non-numeric value is caught below and
                    // leaves the field unset.
                    case 10: word.percent_x = Double.valueOf(currentValue); break;
                    case 11: word.percent_y = Double.valueOf(currentValue); break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Added before its body is consumed, so the page's place in the list follows the start tag
        // order.
        chapter.pages.add(vignette);

        while(mPullParser.next() != XmlPullParser.END_TAG);
        // A Vignette must have no child elements: the loop above stops at the first end tag of any
        // kind, and this check throws unless that tag closes the Vignette.
        mPullParser.require(XmlPullParser.END_TAG, null, "Vignette");
    }

    /**
     * Reads the position and image attributes, then one Word per Word child element, and appends
     * the scene as one page.
     */
    public void readScene() throws XmlPullParserException, IOException {
        mPullParser.require(XmlPullParser.START_TAG, null, "Scene");

        Scene scene = new Scene();
        for(int i = 0; i < mPullParser.getAttributeCount();  i++){
            int type = -1;
            String currentName = mPullParser.getAttributeName(i);
            String currentValue = mPullParser.getAttributeValue(i);
            try {
                switch (currentName){
                    case "position": type = 0; break;
                    case "image": type = 1; break;
                }
                switch (type){
                    case 0: scene.position = Integer.valueOf(currentValue); break;
                    case 1: scene.image = currentValue; break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ends on the Scene's end tag, since readWord consumes each Word through its own end tag.
        // A Scene's children must therefore be Word elements, because other start tags are passed
        // over without being consumed.
        while (mPullParser.next() != XmlPullParser.END_TAG) {
            if (mPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = mPullParser.getName();
            if (name.equals("Word"))
                scene.words.add(readWord());
        }
        // The scene is appended only after all its words are read, so a Vignette nested inside it
        // would not be recognised.
        chapter.pages.add(scene);

        mPullParser.require(XmlPullParser.END_TAG, null, "Scene");
    }

    /**
     * Uses the same attribute handling as a Vignette's word, minus position and image, though with
     * its own type numbering, so edits to one mapping must be mirrored in the other.
     */
    private Word readWord() throws XmlPullParserException, IOException {
        mPullParser.require(XmlPullParser.START_TAG, null, "Word");

        Word word = new Word();
        for(int i = 0; i < mPullParser.getAttributeCount();  i++){
            int type = -1;
            String currentName = mPullParser.getAttributeName(i);
            String currentValue = mPullParser.getAttributeValue(i);
            try {
                switch (currentName){
                    case "original": type = 0; break;
                    case "article_translation": type = 1; break;
                    case "article_original": type = 2; break;
                    case "verb": type = 3; break;
                    case "translation": type = 4; break;
                    case "phonetics": type = 5; break;
                    case "translation_postfix": type = 6; break;
                    case "audio": type = 7; break;
                    case "percent_x": type = 8; break;
                    case "percent_y": type = 9; break;
                }
                switch (type){
                    case 0: word.original = currentValue; break;
                    case 1: word.articleTranslation = currentValue; break;
                    case 2: word.article = currentValue; break;
                    case 3: word.verb = currentValue; break;
                    case 4: word.translation = currentValue; break;
                    case 5: word.phonetics = currentValue; break;
                    case 6: word.translation_postfix = currentValue; break;
                    case 7:
                        // audio is either a JSON array of file names or a single name
                        JSONArray array = null;
                        try {
                            array = new JSONArray(currentValue);
                            String[] strings = new String[array.length()];
                            for (int j = 0; j < strings.length; j++) {
                                strings[j] = array.getString(j);
                            }
                            word.audio = strings;
                        } catch (Exception e) {
                            word.audio = new String[]{currentValue};
                        }
                        break;
                    case 8: word.percent_x = Double.valueOf(currentValue); break;
                    case 9: word.percent_y = Double.valueOf(currentValue); break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        while(mPullParser.next() != XmlPullParser.END_TAG);
        // A Word must be empty of child elements, for the same reason as a Vignette: the loop
        // above stops at the first end tag it meets.
        mPullParser.require(XmlPullParser.END_TAG, null, "Word");
        return word;
    }

    /**
     * Returns the same instance each time, already filled by the constructor.
     */
    public Chapter getChapter(){
        return chapter;
    }
}
