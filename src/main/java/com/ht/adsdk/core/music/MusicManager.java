/*
 * Manages background music as a process-wide singleton over HTMusicPlayService. init does nothing
 * when AdConfig.enabled is false. Otherwise it stores the context, builds a main-thread handler
 * and a service connection, then starts and binds the service. On connect the binder is stored and
 * playMusic runs five seconds later, copying the bundled asset music/bgmusic.ogg into the files
 * directory and passing its URI to the binder. pause and resume do nothing until the service is
 * connected, while release needs init and a live connection.
 */
package com.ht.adsdk.core.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.common.AdLog;
import app.common.AssetFileUtils;
import com.ht.adsdk.core.config.AdConfig;

/**
 * 背景音乐管理器
 */
public class MusicManager {

    public static final String TAG = "HT_AD_" + MusicManager.class.getSimpleName();

    public static MusicManager instance = null;
    /**
     * Read by MusicBinder.play through getInstance, so init must set it before playback starts.
     */
    public Context context;
    public HTMusicPlayService.MusicBinder binder;
    public ServiceConnection connection;

    public Handler handler;
    public static String musicFilePath = "";

    /**
     * 获取单例
     */
    public static MusicManager getInstance() {
        if (null == instance) {
            synchronized (MusicManager.class) {
                if (null == instance) {
                    instance = new MusicManager();
                }
            }
        }

        return instance;
    }

    /**
     * Messages with this what make the init handler call playMusic; replayDelayed posts a Runnable
     * instead of this message.
     */
    public static final int MSG_PLAY_MUSIC = 0x1111;

    /**
     * 播放音乐
     */
    public void playMusic(){

        AdLog.debug("start play music");

        InputStream inputStream = null;

        try {
            // Resolves to <files dir>/music/bgmusic.ogg and is rebuilt on every call.
            musicFilePath = context.getFilesDir()+ File.separator + "music" + File.separator +"bgmusic.ogg";

            File file = new File(musicFilePath);
            // Creates only the music directory, one level under the files directory, when the file
            // is missing; the asset copy below runs on every call either way.
            if(!file.exists()){
                file.getParentFile().mkdir();
            }
            inputStream = context.getAssets().open("music/bgmusic.ogg");
            AssetFileUtils.copyStreamToFile(inputStream, musicFilePath);

            // The connection stores binder before it schedules this call, and it cancels pending
            // runs on disconnect.
            binder.play(Uri.fromFile(new File(musicFilePath)));
        } catch (IOException e) {
            // Only IOException is caught: a missing asset or failed copy is logged and nothing is
            // played.
            AdLog.errorWithThrowable("play music failure", e);
        }
    }

    public static HTMusicPlayService.MusicBinder setBinder(MusicManager manager, HTMusicPlayService.MusicBinder binder) {
        manager.binder = binder;
        return binder;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        if (!AdConfig.enabled){
            return;
        }
        this.context = context;

        // Bound to the main looper, so delayed playback and MSG_PLAY_MUSIC both run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_PLAY_MUSIC){
                    playMusic();
                }
                super.handleMessage(msg);
            }
        };


        // On connect, the binder is stored and playback starts 5 s later. On disconnect it is
        // cleared with any pending playback, so pause and resume become no-ops.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                MusicManager.setBinder(MusicManager.this, (HTMusicPlayService.MusicBinder) service);
                replayDelayed();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                MusicManager.setBinder(MusicManager.this, null);
                handler.removeCallbacksAndMessages(null);
            }
        };

        this.bindMusicService();
    }

    public final void bindMusicService() {
        final Intent intent = new Intent(context, HTMusicPlayService.class);

        // Starting the service as well as binding it keeps it running as a started service after
        // release unbinds the connection.
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 暂停
     */
    public void pause(){

        if (!AdConfig.enabled){
            return;
        }

        if (binder == null) {
            return;
        }

        // pausePlayer repeats both checks, so pause and pausePlayer behave the same.
        pausePlayer();
    }

    /**
     * 释放资源
     */
    public void release(){
        if (!AdConfig.enabled){
            return;
        }

        // Needs init to have run and the service to be connected. The binder and context are
        // cleared afterwards, so init must run again before reuse. A playback still pending is dropped.
        handler.removeCallbacksAndMessages(null);
        binder.release();
        binder = null;
        context.unbindService(connection);
        context = null;
    }

    /**
     * 继续
     */
    public void resume(){
        if (!AdConfig.enabled){
            return;
        }

        if(binder == null){
            return;
        }

        binder.start();
    }

    public final void pausePlayer(){

        if (!AdConfig.enabled){
            return;
        }

        if (binder == null) {
            return;
        }
        binder.pause();
    }

    /**
     * Posts playMusic 5000 ms later on the main handler; only init creates handler, so this needs
     * init to have run.
     */
    public void replayDelayed(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playMusic();
            }
        },5 * 1000);
    }



}
