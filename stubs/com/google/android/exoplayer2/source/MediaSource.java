// Stand-in for ExoPlayer 2.x, which Maven Central does not serve (see README).
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {
    InputStream open() throws IOException;
}
