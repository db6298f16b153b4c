// Stand-in for ExoPlayer 2.x, which Maven Central does not serve (see README).
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public InputStream open() throws IOException {
        return childSource.open();
    }
}
