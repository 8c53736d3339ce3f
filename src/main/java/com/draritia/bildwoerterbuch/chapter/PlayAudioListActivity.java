/*
 * Plays a queue of audio file paths one after another with a single MediaPlayer. playAudios stores
 * the queue and calls play, which plays the head entry. When a track completes or fails to start,
 * nextTrack drops the head and calls play again until the list is empty. A new playAudios call
 * replaces the queue, and play releases any current player first, so the earlier track stops.
 */
package com.draritia.bildwoerterbuch.chapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays a list of songs. Only one song at the time will be played.
 *
 */
public class PlayAudioListActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "PlayAudioListActivity";
    private List<String> audios;
    private MediaPlayer mediaPlayer;


    /**
     * A null or empty array is ignored; otherwise the entries are copied into a LinkedList, which
     * nextTrack can shrink.
     */
    public void playAudios(String[] audios) {

        if (audios == null || audios.length == 0) {
            return;
        }

        List<String> audioList = new LinkedList<String>();

        Collections.addAll(audioList, audios);

        playAudios(audioList);
    }


    /**
     * Play the given audios
     *
     * @param audios
     */

    public void playAudios(List<String> audios) {

        // The caller's list is kept and consumed, because nextTrack removes entries from it, so it
        // must allow removal.
        this.audios = audios;

        play();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Releases the current media player
     */
    private void release() {

        if (mediaPlayer == null) {
            return;
        }

        // Stops the player only if it is playing, then nulls the field so that later release calls
        // do nothing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private synchronized void play() {

        if (audios.size() == 0) {
            return;
        }

        if (mediaPlayer != null) {
            release();
        }

        String path = audios.get(0);

        try {
            Uri uri = Uri.parse(path);

            mediaPlayer = new MediaPlayer();

            FileInputStream inputStream = new FileInputStream(new File(uri.getPath()));

            mediaPlayer.setDataSource(inputStream.getFD());
            // The stream may be closed once setDataSource has returned; prepare then blocks until
            // the player is ready.
            inputStream.close();
            mediaPlayer.prepare();

            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);

        } catch (Exception e) {
            Log.e(TAG, "error trying to play " + path, e);
            // a track that cannot play is skipped
            release();
            // Each failure removes one entry, so a list of unplayable paths ends when it runs
            // empty.
            nextTrack();
        }

    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning false makes MediaPlayer call onCompletion, which releases the player and moves
        // to the next track.
        return false;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {

        release();

        nextTrack();
    }

    private void nextTrack() {

        audios.remove(0);

        play();
    }


}
