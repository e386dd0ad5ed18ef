// Stand-in for RxPermissions on RxJava 1 (com.tbruyelle.rxpermissions.RxPermissions): asks the
// activity for the permissions when the Observable is subscribed to, and emits true when all of
// them are granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * No permissions at all emit true here, while RxPermissions rejects an empty list with
     * IllegalArgumentException.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(subscriber -> {
            if (allGranted(permissions)) {
                emit(subscriber, true);
            } else if (activity instanceof ComponentActivity) {
                askThroughRegistry((ComponentActivity) activity, permissions, subscriber);
            } else {
                // A plain activity tells no one the answer: ask, and report the refusal for now.
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                emit(subscriber, false);
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void askThroughRegistry(ComponentActivity host, String[] permissions,
                                    Subscriber<? super Boolean> subscriber) {
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = host.getActivityResultRegistry().register(
                "RxPermissions#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> results) -> {
                    launcher[0].unregister();
                    boolean granted = true;
                    for (String permission : permissions) {
                        granted &= Boolean.TRUE.equals(results.get(permission));
                    }
                    emit(subscriber, granted);
                });
        launcher[0].launch(permissions);
    }

    private static void emit(Subscriber<? super Boolean> subscriber, boolean granted) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }
}
