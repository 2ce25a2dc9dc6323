/*
 * Forwards MediaPlayer completion to DetailViewLettura's static playbackDone, passing the finished
 * player.
 */
package com.taldario.recipeteller;

import android.media.MediaPlayer;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer player) {
        DetailViewLettura.playbackDone(player);
    }
}
