package ad;

import android.widget.FrameLayout;

import listener.AdListener;

/**
 * The splash ad. This build has no ad service, so no ad ever loads or shows and the listener
 * hears nothing: the splash's own 3 s countdown moves on.
 */
public class AdManager {

    public static void loadSplashAd(FrameLayout container, AdListener listener) {
    }

    public static boolean isAdShowing() {
        return false;
    }

    public static void destroy() {
    }
}
