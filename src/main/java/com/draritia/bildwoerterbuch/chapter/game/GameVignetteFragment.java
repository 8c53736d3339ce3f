/*
 * Runs the vignette game: the reader picks the vignette's word from a grid of choices. onCreate
 * gathers every word of the chapter. It then either restores the choices and the wrong marks from
 * state, or draws them afresh and stores them there, so a recreated page shows the same choices.
 * onCreateView adds one text view per choice once the grid has been laid out. showChoice colours a
 * choice from its wrong mark, the solved mark and the right word. onClick checks a tap, plays the
 * word's audio when there is any and reports through setResult.
 */
package com.draritia.bildwoerterbuch.chapter.game;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.utils.ColorUtils;
import com.draritia.bildwoerterbuch.utils.Utils;
import com.draritia.bildwoerterbuch.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The vignette's picture over a row of choices: its word and up to three other words of the
 * chapter. The state keeps the choices (indices into {@link #words}) and the wrong ones tapped.
 */
public class GameVignetteFragment extends AGameFragment implements View.OnClickListener {
    Vignette vignette;
    /**
     * Every word of the chapter, in page order.
     */
    List<Word> words = new ArrayList<>();
    /**
     * Indices into words, in display order: the choice at grid position i shows
     * words.get(choices[i]).
     */
    int[] choices;
    /**
     * Same length as choices; wrong[i] turns true once choice i has been tapped wrongly, and stays
     * true.
     */
    boolean[] wrong;
    GridLayout grid;

    public static GameVignetteFragment newInstance(Chapter c, int position) {
        GameVignetteFragment f = new GameVignetteFragment();
        f.setArguments(createArguments(c, position));
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vignette = (Vignette) page;

        // A vignette adds its one word and a scene adds all of its words; other page types add
        // nothing.
        for (Page p : chapter.pages) {
            if (p instanceof Vignette) {
                words.add(((Vignette) p).word);
            } else if (p instanceof Scene) {
                words.addAll(((Scene) p).words);
            }
        }

        choices = state.getIntArray("choices");
        if (choices == null) {
            List<Integer> others = new ArrayList<>();
            for (int i = 0; i < words.size(); i++) {
                // Compared by label, so no wrong choice reads the same as the right answer, even
                // when it is a different Word.
                if (!label(words.get(i)).equals(label(vignette.word))) {
                    others.add(i);
                }
            }
            Collections.shuffle(others);
            // Keeps at most three wrong choices: with ten candidates it keeps three, with two it
            // keeps both, and the grid then has three choices in all.
            others = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
            others.add(words.indexOf(vignette.word));
            // Shuffled again after the right word is added, so the right answer's place in the
            // grid is random.
            Collections.shuffle(others);

            choices = new int[others.size()];
            for (int i = 0; i < choices.length; i++) {
                choices[i] = others.get(i);
            }
            // Stored at once, so the pager's saved state keeps these choices for a recreated page.
            state.putIntArray("choices", choices);
        }

        wrong = state.getBooleanArray("wrong");
        if (wrong == null) {
            // A new array is all false: no wrong tap yet.
            wrong = new boolean[choices.length];
            state.putBooleanArray("wrong", wrong);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_vignette, container, false);

        ImageView image = (ImageView) v.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(vignette.image, image);

        grid = (GridLayout) v.findViewById(R.id.choices);
        // addViewToGridLayout sizes the cells from the grid's width, so the choices are added
        // after the first layout pass.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so a later layout pass does not add a second set of choices.
                grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                for (int i = 0; i < choices.length; i++) {
                    TextView choice = new TextView(getActivity());
                    choice.setText(label(words.get(choices[i])));
                    choice.setGravity(Gravity.CENTER);
                    int padding = (int) Utils.dpToPx(8);
                    choice.setPadding(padding, padding, padding, padding);
                    // The tag is the grid position, not the word index, so onClick can reach both
                    // wrong[i] and choices[i].
                    choice.setTag(i);
                    choice.setOnClickListener(GameVignetteFragment.this);
                    ViewUtils.addViewToGridLayout(grid, choice, 1);
                    // showChoice finds the view as grid child i, so it relies on the choices being
                    // added in order.
                    showChoice(i);
                }
            }
        });
        return v;
    }

    /**
     * Normal choices are pale, the right one once solved is in the chapter colour, wrong ones grey.
     */
    private void showChoice(int i) {
        TextView choice = (TextView) grid.getChildAt(i);
        int color = ColorUtils.fadeToWhite(chapter.mainColor, 0.7);
        int textColor = Color.BLACK;
        // A wrong mark wins over the other cases, and the right choice is only highlighted once
        // the page is solved.
        if (wrong[i]) {
            color = Color.LTGRAY;
            textColor = Color.GRAY;
        } else if (isSolved() && words.get(choices[i]) == vignette.word) {
            color = chapter.mainColor;
            textColor = Color.WHITE;
        }
        choice.setBackground(new InsetDrawable(new ColorDrawable(color), (int) Utils.dpToPx(4)));
        choice.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        // A solved page takes no more taps, so its result and its wrong marks no longer change.
        if (isSolved()) {
            return;
        }
        int i = (Integer) v.getTag();
        Word word = words.get(choices[i]);
        if (word == vignette.word) {
            if (ChapterUtils.isAudioPresent(word)) {
                playAudios(word.audio);
            }
            // After this, isSolved is true, so the showChoice below paints this choice in the
            // chapter colour.
            setResult(true);
        } else {
            vibrate();
            wrong[i] = true;
            setResult(false);
        }
        // Runs after setResult, so the colour reflects the result that was just stored.
        showChoice(i);
    }
}
