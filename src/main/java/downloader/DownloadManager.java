/*
 * Downloads a URL to dirPath/fileName on OkHttp's threads. create fixes the target, build turns it
 * into a manager and enqueue starts the call. Every outcome, a malformed URL included, reaches the
 * callback through a main-thread Handler, and a failed response or write deletes the file.
 */
package downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads a URL into dirPath/fileName off the main thread:
 * create(url, dirPath, fileName).build().enqueue(callback).
 */
public class DownloadManager {
    /**
     * One client is shared by all downloads, so they reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final File file;

    private DownloadManager(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public static Builder create(String url, String dirPath, String fileName) {
        return new Builder(url, new File(dirPath, fileName));
    }

    public static class Builder {
        private final String url;
        private final File file;

        private Builder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public DownloadManager build() {
            return new DownloadManager(url, file);
        }
    }

    public void enqueue(DownloadCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // The callback is posted rather than called, so it still runs on the main thread and
            // only after enqueue returns.
            MAIN.post(() -> callback.onError(new DownloadException("Bad URL: " + url, e)));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(new DownloadException("Download failed: " + url, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response on every path frees its connection.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status takes the same error path as an I/O failure.
                        throw new IOException("HTTP " + r.code());
                    }
                    file.getParentFile().mkdirs();
                    // The sink truncates any file already at this path.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(r.body().source());
                    }
                    MAIN.post(callback::onSuccess);
                } catch (IOException e) {
                    // Removes a partly written file so a failure leaves nothing behind, then
                    // reports the error on the main thread as the bad-URL case does.
                    file.delete();
                    MAIN.post(() -> callback.onError(new DownloadException("Download failed: " + url, e)));
                }
            }
        });
    }
}
