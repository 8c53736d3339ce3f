/*
 * Shows a scene picture with a tappable dot over it for each of the scene's words, and shows the
 * touched word's text and audio button. addPOIs runs after the image finishes loading, after the
 * first layout pass and in onResume, but does nothing until the picture has a measured size. Its
 * first successful call creates the dots; later calls only move the existing ones.
 * calcMarginsToCircleView turns a word's percent_x/percent_y into margins inside image_wrapper.
 * onTouch enlarges the touched dot, shrinks the others and records the word in `selected`, which
 * addPOIs reads so that newly created dots keep the selection.
 */
package com.draritia.bildwoerterbuch.chapter.learning.scene;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.chapter.PlayAudioListFragment;
import com.draritia.bildwoerterbuch.chapter.learning.LearningUtils;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Word;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.utils.Utils;

public class LearningSceneFragment extends PlayAudioListFragment implements View.OnTouchListener {
    public static final String TAG = "LearningSceneFragment";
    Chapter chapter;
    Scene scene;
    FrameLayout image_wrapper;
    ImageView image;
    View v;
    /**
     * Word whose dot is drawn large; it stays null until the first touch, so dots created before
     * then are all small.
     */
    Word selected;

    /**
     * Both objects travel as Serializable arguments under the keys "scene" and "chapter", which
     * onCreateView reads back.
     */
    public static LearningSceneFragment newInstance(Chapter c, Scene s) {
        LearningSceneFragment f = new LearningSceneFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("scene", s);
        bundle.putSerializable("chapter", c);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read only while the fields are null, so values already held by this
        // instance survive a view rebuild.
        if(scene == null) {
            scene = (Scene) getArguments().getSerializable("scene");
        }
        if(chapter == null) {
            chapter = (Chapter) getArguments().getSerializable("chapter");
        }

        v = inflater.inflate(R.layout.fragment_learning_scene, container, false);
        image_wrapper = (FrameLayout) v.findViewById(R.id.image_wrapper);
        image = (ImageView) v.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(scene.image, image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Posting defers addPOIs to a later message on the current looper, so the view can
                // lay out with the new bitmap first; an exception there is printed rather than
                // thrown.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            addPOIs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // One-shot listener: it removes itself, then tries addPOIs once the first layout has given
        // the image a size.
        image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                addPOIs();
            }
        });

        ((ImageView)v.findViewById(R.id.play_audio)).setColorFilter(chapter.mainColor, PorterDuff.Mode.MULTIPLY);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the first word's content before any touch; scene.words must not be empty or get(0)
        // throws.
        LearningUtils.fillWordContent(v, chapter, scene.words.get(0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Safe to repeat: an unmeasured image returns early, and existing dots are only
        // repositioned, never duplicated.
        addPOIs();
    }

    private void addPOIs() {
        if (getActivity() == null) return;

        Log.d(TAG, "addPOIs");
        int height = image.getHeight();
        int width = image.getWidth();

        // Stops while either side is unmeasured, as before the picture has loaded.
        if (height <= 0 || width <= 0) {
            return;
        }

        // More than one child means dots were already added next to the picture. Every child is
        // cast to ImageView, so the wrapper must hold only ImageViews.
        if (image_wrapper.getChildCount() > 1) {
            // Positionen der vorhandenen Punkte anpassen
            for (int i = 0; i < image_wrapper.getChildCount(); i++) {
                ImageView view = (ImageView) image_wrapper.getChildAt(i);
                if(view.getId() != R.id.image) {
                    FrameLayout.LayoutParams params = calcMarginsToCircleView(view);
                    view.setLayoutParams(params);
                }
            }
        } else {
            // The 5dp padding enlarges the touch area around the drawable, and it counts in the
            // measured size used for centring.
            int radius = (int) Utils.dpToPx(5);
            for(Word plot : scene.words) {
                ImageView view = new ImageView(getActivity());

                if(plot != selected) {
                    view.setImageResource(R.drawable.kleiner_dot2);
                } else {
                    view.setImageResource(R.drawable.grosser_dot2);
                }
                view.setPadding(radius, radius, radius, radius);
                // The tag carries the Word that calcMarginsToCircleView and onTouch read back.
                view.setTag(plot);
                view.setOnTouchListener(this);

                FrameLayout.LayoutParams params = calcMarginsToCircleView(view);
                image_wrapper.addView(view, params);
            }
        }
    }

    /**
     * On ACTION_DOWN it refreshes the audio button and word content and moves the large dot onto
     * the touched word. It always returns false, so the event is not consumed.
     */
    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        if(!(v instanceof ImageView)) return false;
        ImageView view = (ImageView) v;
        final Word word = (Word) v.getTag();

        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            // Without audio the shared button is hidden. Otherwise its click listener is replaced
            // by one bound to this word, so it plays only the last touched word.
            if(!ChapterUtils.isAudioPresent(word)) {
                this.v.findViewById(R.id.play_audio).setVisibility(View.GONE);
            } else {
                this.v.findViewById(R.id.play_audio).setVisibility(View.VISIBLE);
                this.v.findViewById(R.id.play_audio).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(!ChapterUtils.isAudioPresent(word)) return;
                            playAudios(word.audio);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            boolean find = LearningUtils.fillWordContent(this.v, chapter, word);

            this.v.findViewById(R.id.translation_wrapper).setVisibility(View.VISIBLE);

            // Recorded so that dots created later by addPOIs draw this word large.
            selected = word;
            view.setImageResource(R.drawable.grosser_dot2);
            // Swapping the drawable changes the dot's measured size, so its margins are recomputed
            // to keep it centred on the same point.
            FrameLayout.LayoutParams params = calcMarginsToCircleView(view);
            view.setLayoutParams(params);

            for (int i = 0; i < image_wrapper.getChildCount(); i++) {
                View child = image_wrapper.getChildAt(i);
                // Skips the picture and the touched dot, and resets every other dot to the small
                // drawable.
                if (child == image || child == view) continue;
                if (child instanceof ImageView) {
                    ImageView img = (ImageView) child;
                    img.setImageResource(R.drawable.kleiner_dot2);
                    FrameLayout.LayoutParams params2 = calcMarginsToCircleView(img);
                    img.setLayoutParams(params2);
                }
            }

            // Filling content and showing translation_wrapper can change the layout, so the dots
            // are repositioned once after the next layout pass.
            if(find) {
                image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        addPOIs();
                    }
                });
            }
        }
        return false;
    }

    /**
     * Centres the dot on the word's percentage point of the picture. For example, a picture 400
     * wide at left 0 with percent_x 25 and a dot 20 wide gives a left margin of 100 - 10 = 90.
     */
    private FrameLayout.LayoutParams calcMarginsToCircleView(ImageView v) {
        int height = image.getHeight();
        int width = image.getWidth();

        int top = image.getTop();
        int left = image.getLeft();

        Word plot = (Word) v.getTag();
        double percent_x = plot.percent_x / 100.0;
        double percent_y = plot.percent_y / 100.0;

        // Measuring with UNSPECIFIED gives the dot's natural size (drawable plus padding), even
        // before it is attached.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int view_height = v.getMeasuredHeight();
        int view_width = v.getMeasuredWidth();
        int marginLeft = (left + (int) ((width * percent_x) - (view_width / 2.0)));
        int marginTop = (top + (int) ((height * percent_y) - (view_height / 2.0)));

        // Only the left and top margins place the dot; the right and bottom margins stay 0 and the
        // size wraps the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                marginLeft,
                marginTop,
                0,
                0
        );

        return params;
    }
}
