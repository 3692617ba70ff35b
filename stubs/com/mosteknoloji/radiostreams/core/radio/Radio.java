// Stand-in for the radio streams core: plays one stream on the framework's MediaPlayer and reports its states.
package com.mosteknoloji.radiostreams.core.radio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

public class Radio implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener {
    public enum RadioState {
        RADIO_STATE_CONNECTING, RADIO_STATE_BUFFERING, RADIO_STATE_PLAYING, RADIO_STATE_STOPPED, RADIO_STATE_ERROR
    }

    public interface Listener {
        void onRadioStateChanged(RadioState state);
    }

    private final Listener listener;
    private MediaPlayer player;

    public Radio(Listener listener) {
        this.listener = listener;
    }

    /** Plays the stream, after stopping the one before. */
    public void play(String url) {
        stop();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
        listener.onRadioStateChanged(RadioState.RADIO_STATE_CONNECTING);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Stops playing, if it plays. */
    public void stop() {
        if (player != null) {
            release();
            listener.onRadioStateChanged(RadioState.RADIO_STATE_STOPPED);
        }
    }

    private void release() {
        player.release();
        player = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        listener.onRadioStateChanged(RadioState.RADIO_STATE_PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        listener.onRadioStateChanged(RadioState.RADIO_STATE_ERROR);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
            listener.onRadioStateChanged(RadioState.RADIO_STATE_BUFFERING);
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
            listener.onRadioStateChanged(RadioState.RADIO_STATE_PLAYING);
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }
}
