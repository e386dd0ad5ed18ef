/*
 * Mirrors the app's created-but-not-destroyed activities in a list kept by lifecycle callbacks.
 * Creation appends, destruction removes, and the five other callbacks do nothing. getActivityStack
 * returns the list itself, not a copy, so a caller's change to it reaches this one shared
 * instance.
 */
package manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first, the picker's included: MintsApplication registers it
 * for every activity's lifecycle.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    public static final ActivityStackManager instance = new ActivityStackManager();

    private final List<Activity> activityStack = new ArrayList<>();

    public List<Activity> getActivityStack() {
        return activityStack;
    }

    public void finishActivity(Activity activity) {
        // Skipping an activity that is already finishing keeps a second request from calling
        // finish again, and null is ignored. The activity leaves the list only later, when
        // onActivityDestroyed runs.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
