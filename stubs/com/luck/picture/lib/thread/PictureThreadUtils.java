// Stand-in for PictureSelector 2 (com.luck.picture.lib.thread.PictureThreadUtils): runs a task on a
// background thread and reports its result on the main thread.
package com.luck.picture.lib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PictureThreadUtils {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private PictureThreadUtils() {
    }

    public static <T> void executeByIo(SimpleTask<T> task) {
        IO.execute(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                T result = task.doInBackground();
                main.post(() -> task.onSuccess(result));
            } catch (Throwable e) {
                main.post(() -> task.onFail(e));
            }
        });
    }

    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable t) {
        }
    }
}
