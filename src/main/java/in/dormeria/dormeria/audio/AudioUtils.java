/*
 * Keeps one lazily created AudioUtils for the whole app; getInstall is synchronized so two threads
 * never create two.
 */
package in.dormeria.dormeria.audio;

/**
 * The app's one audio helper.
 */
public class AudioUtils {
    private static AudioUtils instance;

    public static synchronized AudioUtils getInstall() {
        if (instance == null) {
            instance = new AudioUtils();
        }
        return instance;
    }
}
