package ad;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import listener.AdListener;

/**
 * The splash ad. This build has no ad service, so no ad is ever shown: every load ends in the
 * listener's onAdError, posted to the main thread as an ad service's answer would be.
 */
public class AdManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Runnable pending;

    public static void loadSplashAd(FrameLayout container, AdListener listener) {
        destroy();
        pending = listener::onAdError;
        MAIN.post(pending);
    }

    public static boolean isAdShowing() {
        return false;
    }

    /** Drops a load whose answer has not been delivered yet. */
    public static void destroy() {
        if (pending != null) {
            MAIN.removeCallbacks(pending);
            pending = null;
        }
    }
}
