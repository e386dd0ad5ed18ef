package click;

import android.os.SystemClock;
import android.view.View;

import java.util.Objects;

/**
 * Drops a second tap on the same view (by id) within INTERVAL_MS of the last one let through.
 */
public class ClickGuard {
    public static final long INTERVAL_MS = 500;
    private static Integer lastId;
    private static long lastTime;

    public static boolean isFastClick(View view) {
        return isFastClick(view == null ? null : Integer.valueOf(view.getId()));
    }

    public static synchronized boolean isFastClick(Integer id) {
        long now = SystemClock.elapsedRealtime();
        if (lastTime != 0 && now - lastTime < INTERVAL_MS && Objects.equals(id, lastId)) {
            return true;
        }
        lastId = id;
        lastTime = now;
        return false;
    }
}
