/*
 * One instance shares a single OkHttpClient and a main-thread Handler across all uploads. upload
 * builds the target URL, sends the file as an octet-stream PUT through enqueue, and posts the
 * outcome to the main thread. The callback field is read only at that moment, so an upload started
 * before a later setCallback reports to the later callback.
 */
package manager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import network.ApiService;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picture to the server (PUT files/NAME) and hands back the URL it is served at. The
 * upload runs off the main thread; the callback set last hears the outcome, on the main thread.
 */
public class UploadManager {
    private static final String FAILED = "图片上传失败，请重试";
    private static UploadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Null drops the result without notice.
     */
    private UploadCallback callback;

    public interface UploadCallback {
        void onSuccess(String url);

        void onError(String message);
    }

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Uploads the file at path; type (the work it is for) leads the stored name.
     */
    public void upload(String type, String path) {
        File file = new File(path);
        String name = file.getName();
        // The extension keeps its dot and is taken after the last dot: "a.b.jpg" gives ".jpg", and
        // a name without a dot gives "".
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        // Only ASCII letters, digits and underscores survive, so "face swap!" becomes "faceswap".
        // A null or fully stripped type leaves the name as the UUID plus the extension.
        String prefix = type == null ? "" : type.replaceAll("[^A-Za-z0-9_]", "");
        String url = ApiService.ApiServiceFactory.baseUrl() + "files/"
                + (prefix.isEmpty() ? "" : prefix + "-") + UUID.randomUUID() + extension;
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> {
                    if (callback != null) {
                        callback.onError(FAILED);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is read before close so the response is released at once, and only
                // the boolean crosses to the main thread.
                boolean ok = response.isSuccessful();
                response.close();
                main.post(() -> {
                    if (callback == null) {
                        return;
                    }
                    if (ok) {
                        callback.onSuccess(url);
                    } else {
                        callback.onError(FAILED);
                    }
                });
            }
        });
    }
}
