/*
 * Plays the new-message sound through AudioUtil's shared SoundPool, so the sound loads on its
 * first use and plays once loaded.
 */
package com.synovia.blackbird.media;

import android.content.Context;

import com.synovia.blackbird.R;

public class MediaPlayerUtil {

    /**
     * The new-message sound.
     */
    public static void playMsg(Context context) {
        AudioUtil.play(context, R.raw.msg);
    }
}
