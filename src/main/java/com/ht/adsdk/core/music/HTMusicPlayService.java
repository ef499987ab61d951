/*
 * Runs a background-music MediaPlayer inside an Android service and hands callers a MusicBinder
 * from onBind to drive it. onCreate creates an idle player and the binder, and onDestroy releases
 * whatever player is current. Each binder method works on the player held in mMediaPlayer at call
 * time. play swaps that field for a new looping player built from a URI and the context stored in
 * MusicManager, so MusicManager.init must have set that context before play is called.
 */
package com.ht.adsdk.core.music;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Keep;

import java.io.IOException;

import app.common.AdLog;

@Keep
public class HTMusicPlayService extends Service {
    private static final String TAG = "HT_AD_" + HTMusicPlayService.class.getSimpleName();

    private MusicBinder mBind;
    public MediaPlayer mMediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return mBind;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        mMediaPlayer = new MediaPlayer();
        mBind = new MusicBinder();
    }

    @Override
    public void onDestroy() {
        mMediaPlayer.release();
        super.onDestroy();
    }

    public class MusicBinder extends Binder {

        public int getDuration() {
            return mMediaPlayer.getDuration();
        }

        public boolean isPlaying() {
            return mMediaPlayer.isPlaying();
        }

        /**
         * Any exception from isPlaying or pause falls back to prepare(); only an IOException from
         * prepare is caught, so other exceptions from it reach the caller.
         */
        public void pause() {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
                try {
                    mMediaPlayer.prepare();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Does nothing if the player is already playing, and silently ignores any exception thrown
         * by start.
         */
        public void start() {
            try {
                if(mMediaPlayer.isPlaying()) {
                    return;
                }
                mMediaPlayer.start();

            } catch (Exception e) {

            }
        }

        public void release() {
            mMediaPlayer.release();
        }

        /**
         * Releases the current player and swaps in a new looping player on the music stream for the
         * given URI. The listener starts playback once it is prepared.
         */
        public void play(Uri bgMusicUri){
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(MusicManager.getInstance().context, bgMusicUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AdLog.log(TAG, "prepared success.");
                    // Starts the player the field holds when the callback runs, not the callback's
                    // mp argument.
                    mMediaPlayer.start();
                }
            });
        }
    }
}
