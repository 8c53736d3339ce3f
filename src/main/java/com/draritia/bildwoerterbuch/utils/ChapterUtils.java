package com.draritia.bildwoerterbuch.utils;

import android.content.Context;
import android.graphics.Color;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.model.parser.ChapterXmlParser;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.model.properties.GameModeProperties;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.xmlpull.v1.XmlPullParserException;

public class ChapterUtils {

    /**
     * Root of all chapter content; needs the application instance to exist, since it reads that
     * instance's files directory.
     */
    public static File getChapterHomePath() {
        Context context = PonsApp.getInstance();

        return new File(context.getFilesDir(), "chapters");
    }

    /**
     * The subfolder name is taken as is from chapter.id, so chapters with equal ids share one
     * folder.
     */
    public static File getChapterPath(DashboardChapter chapter) {
        return new File(getChapterHomePath(), chapter.id);
    }

    /**
     * Only the marker file is checked, not the rest of the content, so a folder without ".ready"
     * counts as absent however much it holds.
     */
    public static boolean isChapterPresent(DashboardChapter chapter) {
        File chapterPath = getChapterPath(chapter);

        return new File(chapterPath, ".ready").exists();
    }

    /**
     * Free chapters are always owned; otherwise the result is true when the "unlock_all" item is
     * held, or failing that when any voucher entry exists.
     */
    public static boolean isChapterInOwnership(DashboardChapter chapter, boolean isInGameMode) {
        if (chapter.isFree) return true;

        boolean unlockAll = BillingPreferences.hasItem("unlock_all");

        if (!unlockAll) {
            return BillingPreferences.hasVoucherEntries();
        } else {
            return unlockAll;
        }
    }

    public static void deleteChapter(DashboardChapter chapter) {
        // Database rows go first; a failing folder delete below is only printed, so the game state
        // and page position are still reset.
        PonsApp.getSQLHelper().removeAllFromChapter(chapter);

        File chapterPath = getChapterPath(chapter);

        try {
            if (chapterPath.exists()) FileUtils.deleteDirectory(chapterPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // clearGameState takes a Chapter, so a bare one carrying only the dashboard chapter's id
        // is built for it.
        Chapter gameChapter = new Chapter();
        gameChapter.id = chapter.id;

        GameModeProperties.clearGameState(gameChapter);
        PonsProperties.setLastPagePositionInGame(chapter.id, 0);
    }

    public static Chapter getChapterFromDashboardChapter(DashboardChapter chapter) throws IOException, XmlPullParserException {

        // a main color of -1 means the dashboard chapter has not been loaded from the database yet
        if ((chapter.mainColor == -1)) {
            // When the row is found it replaces the passed object for every field copied below;
            // when it is not, only the colour is set to transparent.
            DashboardChapter dashboardChapter = PonsApp.getSQLHelper().getDashboardChapterById(chapter.id);
            if (dashboardChapter != null) {
                chapter = dashboardChapter;
            } else {
                chapter.mainColor = Color.TRANSPARENT;
            }
        }

        File chapterPath = getChapterPath(chapter);

        File indexXML = new File(chapterPath, "index.xml");
        // A missing index.xml throws FileNotFoundException, which surfaces as the declared
        // IOException.
        InputStream inputStream = new FileInputStream(indexXML);

        ChapterXmlParser parser = new ChapterXmlParser(inputStream);
        Chapter result = parser.getChapter();
        inputStream.close();
        // Id, colour, name, translation and thumb come from the dashboard chapter, overriding
        // whatever index.xml held.
        result.id = chapter.id;
        result.mainColor = chapter.mainColor;
        result.name = chapter.name;
        result.translation = chapter.translation;
        new File(chapterPath, result.thumb);
        result.thumb = chapter.thumb;
        result.overview_button = "file://" + new File(chapterPath, result.overview_button).getAbsolutePath();

        // Every page image is resolved; a vignette's single word and each word of a scene also
        // have their audio paths resolved.
        for (Page p : result.pages) {
            p.image = "file://" + new File(chapterPath, p.image).getAbsolutePath();
            if (p instanceof Vignette) {
                Vignette vignette = (Vignette)p;
                if (vignette.word.audio != null) {
                    for (int i = 0; i < vignette.word.audio.length; i++) {
                        // Null or blank entries become "" so that later checks such as
                        // isAudioPresent can call trim() on every entry without a null check.
                        if (vignette.word.audio[i] != null && !vignette.word.audio[i].trim().equals("")) {
                            File audioFile = new File(chapterPath, vignette.word.audio[i]);
                            vignette.word.audio[i] = "file://" + audioFile.getAbsolutePath();
                        } else {
                            vignette.word.audio[i] = "";
                        }
                    }
                }
            }

            if (p instanceof Scene) {
                Scene scene = (Scene)p;
                for (Word word : scene.words) {
                    if (word.audio != null) {
                        for (int i = 0; i < word.audio.length; i++) {
                            if (word.audio[i] != null && !word.audio[i].trim().equals("")) {
                                File audioFile = new File(chapterPath, word.audio[i]);
                                word.audio[i] = "file://" + audioFile.getAbsolutePath();
                            } else {
                                word.audio[i] = "";
                            }
                        }
                    }
                }
            }
        }

        // Runs last, on the fully built chapter with its paths already rewritten.
        PonsApp.getSQLHelper().fillFavoriteState(result);
        return result;
    }

    public static boolean isAudioPresent(Word word) {
        if (word.audio.length <= 0) return false;

        boolean result = false;
        for (int i = 0; i < word.audio.length; i++) {
            result = result | !word.audio[i].trim().isEmpty();
        }

        return result;
    }
}
