/*
 * Stand-in for the video player library's native loader (the library is not served by any
 * registry here, and a video renderer is not rebuilt): there are no native libraries to load.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }
}
