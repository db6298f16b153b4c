// Stand-in for ExoPlayer 2.x, which Maven Central does not serve (see README).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Holds the player it is given; it draws no video. */
public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private int controllerShowTimeoutMs;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }
}
