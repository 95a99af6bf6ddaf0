/*
 * Loads the player's sound resource into its sound pool and plays it as soon as loading completes
 * if a play was requested earlier. The loaded and pending flags on the shared player are checked
 * and changed under the player's lock.
 */
package com.alsabex.api.util;

import android.media.SoundPool;

public final class SoundLoader implements Runnable {

    final FeedbackPlayer mPlayer;

    public SoundLoader(FeedbackPlayer player) {
        mPlayer = player;
    }

    @Override
    public final void run() {

        // Play a pending sound once loading has finished
        mPlayer.soundPool.setOnLoadCompleteListener(
                new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        mPlayer.soundLoaded = true;
                        synchronized (mPlayer) {
                            if (mPlayer.playPending) {
                                mPlayer.playPending = false;
                                // play takes the same monitor again; Java locks are reentrant, so
                                // this does not block.
                                play();
                            }
                        }
                    }
                }
        );

        // A resourceId of zero or below skips loading, so nothing is loaded here.
        if (mPlayer.resourceId > 0) {
            mPlayer.soundId = mPlayer.soundPool.load(mPlayer.context, mPlayer.resourceId, 1);
        }
    }

    private void play() {
        synchronized (mPlayer) {
            if (mPlayer.soundLoaded) {
                // Plays at full left and right volume, priority 1, no loop, at twice normal speed.
                mPlayer.soundPool.play(mPlayer.soundId, 1, 1, 1, 0, 2f);
            } else {
                mPlayer.playPending = true;
            }
        }
    }
}
