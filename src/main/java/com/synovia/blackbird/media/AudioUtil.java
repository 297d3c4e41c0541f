/*
 * Plays short raw sounds through one SoundPool that every caller shares and that the first call
 * creates. The first request for a resource loads it, and the load-complete listener plays it.
 * Later requests play the cached sample id directly. Each public method just picks one sound; play
 * is synchronized, so the pool and the cache change under one lock.
 */
package com.synovia.blackbird.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.synovia.blackbird.R;

/**
 * Plays the short res/raw sounds through one shared SoundPool; a sound is loaded on first use and
 * played once loaded.
 */
public class AudioUtil {

    private static SoundPool pool;
    /**
     * Maps a resource id to its SoundPool sample id. get returns 0 for a resource not yet
     * requested, which is how play tells first use apart.
     */
    private static final SparseIntArray sounds = new SparseIntArray();

    public static void playReadSound(Activity activity) {
        play(activity, R.raw.read);
    }

    public static void playOperateRepeat(Activity activity) {
        play(activity, R.raw.operate_repeat);
    }

    public static void playOperateFailure(Activity activity) {
        play(activity, R.raw.operate_failure);
    }

    public static void playScanError(Activity activity) {
        play(activity, R.raw.scan_error);
    }

    public static void playLostError(Activity activity) {
        play(activity, R.raw.lost_error);
    }

    static synchronized void play(Context context, int resId) {
        if (pool == null) {
            // Up to 4 sounds at once, on the music stream.
            pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Status 0 means the load succeeded; a failed load is never played. Loads
                    // happen only on a sound's first use, so this plays exactly that first
                    // request.
                    if (status == 0) {
                        soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            });
        }
        int soundId = sounds.get(resId);
        if (soundId == 0) {
            // The sample id is stored right away, so a second call while loading is still running
            // takes the else branch. The application context keeps the shared pool from holding an
            // activity.
            sounds.put(resId, pool.load(context.getApplicationContext(), resId, 1));
        } else {
            pool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
