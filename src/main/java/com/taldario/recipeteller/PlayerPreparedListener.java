/*
 * Starts playback as soon as the MediaPlayer reports it is prepared.
 */
package com.taldario.recipeteller;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }
}
