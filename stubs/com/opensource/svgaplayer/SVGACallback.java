// Stand-in for the SVGAPlayer animation callback (com.opensource.svgaplayer.SVGACallback), which is not rebuilt.
// Only the three callbacks the app implements.
package com.opensource.svgaplayer;

public interface SVGACallback {
    /** The animation ended (its loops ran out) or was stopped. */
    void onFinished();

    /** A loop ended and the next one starts at frame 0. */
    void onRepeat();

    /** frame was shown; percentage is the share of the loop played so far (0..1]. */
    void onStep(int frame, double percentage);
}
