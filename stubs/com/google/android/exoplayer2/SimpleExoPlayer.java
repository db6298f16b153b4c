// Stand-in for ExoPlayer 2.x, which Maven Central does not serve (see README). It decodes and
// draws nothing: prepare() reports BUFFERING, opens the media on a background thread and reports
// READY once its first bytes arrive, or onPlayerError when it can't be opened. Reports reach the
// listeners on the main thread; release() stops them.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean released;
    private boolean playWhenReady;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void prepare(final MediaSource mediaSource) {
        report(STATE_BUFFERING, null);
        new Thread(() -> {
            try (InputStream input = mediaSource.open()) {
                if (input.read() < 0) {
                    throw new IOException("The media is empty");
                }
                report(STATE_READY, null);
            } catch (IOException e) {
                report(0, new ExoPlaybackException(e));
            }
        }).start();
    }

    private void report(int playbackState, ExoPlaybackException error) {
        mainHandler.post(() -> {
            for (Player.EventListener listener : listeners) {
                if (released) {
                    return;
                }
                if (error != null) {
                    listener.onPlayerError(error);
                } else {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    public void release() {
        released = true;
    }
}
