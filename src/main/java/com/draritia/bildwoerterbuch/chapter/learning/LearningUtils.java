/*
 * Writes a word's original, translation and phonetics into the three text views under a given
 * root, all coloured with the chapter's main colour. It then measures the word container for a
 * debug log line, and always returns true.
 */
package com.draritia.bildwoerterbuch.chapter.learning;

import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Word;

public class LearningUtils {

    public static boolean fillWordContent(View root, Chapter chapter, Word word) {
        View v = root.findViewById(R.id.word_parent);
        // The height is read before the texts change, only so it can be compared in the log below.
        int before = v.getHeight();
        TextView original = (TextView) root.findViewById(R.id.original);
        // The article and its trailing space are added only when an article exists; for example
        // "der" and "Hund" give "der Hund", and no article gives "Hund".
        String origStr = (TextUtils.isEmpty(word.article) ? "" : word.article+" ")+word.original;
        original.setText(origStr);
        original.setTextColor(chapter.mainColor);


        // The translation is built as HTML: bold italic main text, then the postfix in grey
        // italics, or a single space when there is no postfix; Html.fromHtml turns the markup into
        // styled text.
        String transStr = "<i><b>" + (TextUtils.isEmpty(word.articleTranslation) ? "" : word.articleTranslation + " ") + word.translation +
                " </b></i> ";

        String transExtra =  "<font color=#aaaaaa><i>"+(TextUtils.isEmpty(word.translation_postfix)  ? " " :  " "+word.translation_postfix+" ") + "</i></font>";

        String result = transStr + transExtra;

        TextView translation = (TextView) root.findViewById(R.id.translation);
        translation.setText(Html.fromHtml(result));
        translation.setTextColor(chapter.mainColor);

        TextView phonetics = (TextView) root.findViewById(R.id.phonetics);
        // A new Typeface is created from the asset on every call.
        Typeface tf = Typeface.createFromAsset(PonsApp.getInstance().getAssets(), "fonts/DejaVuSansCondensed.ttf");

        phonetics.setTypeface(tf);
        phonetics.setText(word.phonetics);
        phonetics.setTextColor(chapter.mainColor);
        // UNSPECIFIED lets the container report the height its new content wants, whatever its
        // parent allows.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Log.d("fillWordContent","before"+before + " after: "+ v.getMeasuredHeight());
        return true;
    }
}
