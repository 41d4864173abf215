/*
 * Turns a slider value in seconds into a millisecond seek on the activity's media player. Changes
 * made while no player exists are ignored.
 */
package com.dralatro.mp3converter.audioplayer;

import unnamed.RangeSlider;

public final class PlayerSeekListener implements RangeSlider.ValueListener {
    private final com.dralatro.mp3converter.audioplayer.player playerActivity;

    public PlayerSeekListener(com.dralatro.mp3converter.audioplayer.player playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void onValueChanged(Object progress) {
        // The cast expects a Double from the slider. For example, 12.5 becomes 12500 ms.
        double progressDouble = (Double) progress;
        long elapsedMilliseconds = (long) (progressDouble * 1000);

        if (this.playerActivity.mediaPlayer != null) {
            this.playerActivity.mediaPlayer.seekTo((int) elapsedMilliseconds);
        }
    }
}
