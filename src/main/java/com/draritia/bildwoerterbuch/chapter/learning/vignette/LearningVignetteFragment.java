/*
 * Shows a single vignette: its picture, the word content filled by LearningUtils.fillWordContent,
 * and a play button tinted in the chapter's main colour. The chapter and vignette arrive as
 * Serializable bundle arguments set by newInstance and are read back in onCreateView. The button
 * is hidden when the word has no audio; otherwise a click copies the word's audio entries into a
 * list and passes it to playAudios.
 */
package com.draritia.bildwoerterbuch.chapter.learning.vignette;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.PlayAudioListFragment;
import com.draritia.bildwoerterbuch.chapter.learning.LearningUtils;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import java.util.LinkedList;

public class LearningVignetteFragment extends PlayAudioListFragment {
    Chapter chapter;
    Vignette vignette;
    View v;

    public static LearningVignetteFragment newInstance(Chapter c, Vignette vignette) {
        LearningVignetteFragment f = new LearningVignetteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("vignette", vignette);
        bundle.putSerializable("chapter", c);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments only while null, so values already held by this instance are
        // kept when the view is recreated.
        if(vignette == null) {
            vignette = (Vignette) getArguments().getSerializable("vignette");
        }
        if(chapter == null) {
            chapter = (Chapter) getArguments().getSerializable("chapter");
        }

        v = inflater.inflate(R.layout.fragment_learning_vignette, container, false);
        // Hiding the button skips the listener, but the colour filter below is still applied to
        // the hidden view.
        if(!ChapterUtils.isAudioPresent(vignette.word)) {
            v.findViewById(R.id.play_audio).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.play_audio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rechecks at click time; any exception while playing is printed, not
                        // thrown.
                        if (!ChapterUtils.isAudioPresent(vignette.word)) return;

                        // Copies each entry of word.audio into a new LinkedList in order, which is
                        // then passed to playAudios.
                        LinkedList<String> audio = new LinkedList<>();
                        for (String a : vignette.word.audio) {
                            audio.add(a);
                        }
                        playAudios(audio);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        ((ImageView)v.findViewById(R.id.play_audio)).setColorFilter(chapter.mainColor, PorterDuff.Mode.MULTIPLY);

        ImageView image = (ImageView) v.findViewById(R.id.image);
        // Loaded without a listener, because nothing here depends on the picture's size.
        ImageLoader.getInstance().displayImage(vignette.image, image);
        LearningUtils.fillWordContent(v, chapter, vignette.word);

        return v;
    }
}
