/*
 * Holds one shared sound and vibration player whose fields SoundLoader reads and changes to load a
 * sound and play it once loaded; context, soundPool and resourceId must be assigned before that.
 */
package com.alsabex.api.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

public final class FeedbackPlayer {

    int soundId;
    boolean soundLoaded;
    public Context context;
    public AudioManager audioManager;
    boolean playPending;
    public SoundPool soundPool;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int resourceId;

    private FeedbackPlayer() {
    }


    public static final class InstanceHolder {
        private static final FeedbackPlayer INSTANCE = new FeedbackPlayer();

        public static FeedbackPlayer getInstance() {
            return INSTANCE;
        }
    }


    public final void vibrate2() {

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds; context must already be set.
        vibrator.vibrate(200);
    }
}
