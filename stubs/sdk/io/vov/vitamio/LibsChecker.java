package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's LibsChecker. There are no decoder libraries to load here; the check lets
 * the screen open, and VideoView then reports that playback can't start.
 */
public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
