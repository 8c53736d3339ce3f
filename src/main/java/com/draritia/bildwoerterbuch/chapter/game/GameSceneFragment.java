/*
 * Runs the scene game: the reader taps the dot of each word of the scene, in the scene's word
 * order. found counts the words already found and is also the index of the word asked next.
 * onCreate takes it from the saved state, or from the solved mark in GameModeProperties.
 * onCreateView builds the dots, showState paints them and names the next word, and placeDots puts
 * them back into the picture's wrapper each time the picture's bounds change. Each tap goes
 * through onClick, which stores the new count in state before it reports through setResult.
 */
package com.draritia.bildwoerterbuch.chapter.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.utils.Utils;
import com.draritia.bildwoerterbuch.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene's picture with one dot per word. The words are asked in the scene's order; the state
 * keeps how many are found.
 */
public class GameSceneFragment extends AGameFragment implements View.OnClickListener {
    Scene scene;
    /**
     * Ranges from 0 to scene.words.size(); the first found dots are the found ones.
     */
    int found;
    FrameLayout image_wrapper;
    TextView wordView;
    List<ImageView> dots = new ArrayList<>();

    public static GameSceneFragment newInstance(Chapter c, int position) {
        GameSceneFragment f = new GameSceneFragment();
        f.setArguments(createArguments(c, position));
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scene = (Scene) page;
        // A solved page shows every word as found even without saved state; otherwise getInt gives
        // 0 for a fresh page, so the game starts with the first word.
        found = isSolved() ? scene.words.size() : state.getInt("found");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_scene, container, false);
        wordView = (TextView) v.findViewById(R.id.game_word);
        wordView.setTextColor(chapter.mainColor);
        image_wrapper = (FrameLayout) v.findViewById(R.id.image_wrapper);

        int padding = (int) Utils.dpToPx(5);
        // Dot i stands for scene.words.get(i) and carries that Word as its tag, so placeDots and
        // onClick work from the view alone.
        for (int i = 0; i < scene.words.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setPadding(padding, padding, padding, padding);
            dot.setTag(scene.words.get(i));
            dots.add(dot);
        }
        showState();

        // The dots follow the picture's bounds, which change once it has loaded.
        final ImageView image = (ImageView) v.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(scene.image, image);
        image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a real change of bounds re-places the dots, so a layout pass that keeps the
                // bounds does not start another one.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    // Posted, as re-adding the dots asks for another layout pass.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            placeDots();
                        }
                    });
                }
            }
        });
        return v;
    }

    private void placeDots() {
        for (ImageView dot : dots) {
            ViewUtils.reAddChildrenToFrameLayoutUsingWord(image_wrapper, dot, (Word) dot.getTag(), true);
        }
    }

    /**
     * Found words get the large dot and take no more taps; the text names the next word.
     */
    private void showState() {
        for (int i = 0; i < dots.size(); i++) {
            // For example, with three words and found at 1, dot 0 is large and ignores taps, while
            // dots 1 and 2 are small and take them.
            dots.get(i).setImageResource(i < found ? R.drawable.grosser_dot2 : R.drawable.kleiner_dot2);
            dots.get(i).setOnClickListener(i < found ? null : this);
        }
        if (found < scene.words.size()) {
            wordView.setText(label(scene.words.get(found)));
        } else {
            wordView.setText(R.string.game_scene_solved);
        }
        // The two dots differ in size, so they are centred again.
        placeDots();
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the word asked, so only the dot tagged with that word counts.
        // found is below the word count here, because once every word is found no dot has a
        // listener left.
        if (v.getTag() == scene.words.get(found)) {
            found++;
            state.putInt("found", found);
            showState();
            // True only on the last word: with three words, the third right tap makes found 3 and
            // solves the page, while earlier right taps store false and so mark it started.
            setResult(found == scene.words.size());
        } else {
            vibrate();
            // A wrong tap leaves found unchanged and only records the page as started.
            setResult(false);
        }
    }
}
