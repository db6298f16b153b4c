// Stand-in for ExoPlayer 2.x, which Maven Central does not serve (see README).
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
