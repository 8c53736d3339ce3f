/*
 * Plays a queue of audio file paths one at a time. When the hosting activity is a
 * PlayAudioListActivity, playAudios hands the list to it, so that activity's single player is
 * used. Otherwise the fragment keeps its own queue and MediaPlayer: it plays the head entry and
 * drops each entry on completion or failure until the list is empty. play stops advancing once the
 * fragment has no activity or is detached, and onDestroy releases only the fragment's own player.
 */
package com.draritia.bildwoerterbuch.chapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays a list of songs. Only one song at the time will be played.
 *
 */
public class PlayAudioListFragment extends PersistentStateFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private List<String> audios;
    private MediaPlayer mediaPlayer;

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

        // Without a host activity the call is dropped; with a PlayAudioListActivity host, the list
        // goes there and this fragment's queue is left untouched.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof PlayAudioListActivity) {
            ((PlayAudioListActivity) activity).playAudios(audios);
            return;
        }

        // As in the activity, the caller's list is kept and consumed by nextTrack, so it must
        // allow removal.
        this.audios = audios;

        play();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only a player this fragment created; playback handed to the activity goes on.
        release();
    }

    /**
     * Releases the current media player
     */
    private void release() {

        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }


    private synchronized void play() {

        // This check runs on every call, including those from nextTrack, so the queue stops
        // advancing once the fragment loses its activity or is detached.
        if (getActivity() == null || this.isDetached()) {
            return;
        }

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
            inputStream.close();
            mediaPlayer.prepare();

            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);

        } catch (Exception e) {
            Log.e(TAG, "error trying to play " + path, e);
            // a track that cannot play is skipped
            release();
            // Each failure drops one entry, so the chain of play and nextTrack calls ends when the
            // list is empty.
            nextTrack();
        }

    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning false lets MediaPlayer call onCompletion, which releases the player and
        // advances the queue.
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
