/*
 * Chains two server steps: UploadManager's shared upload, then dealImage with the type and the
 * uploaded URL, whose outUrl goes to the listener. Failures from either step go through fail,
 * which tells the listener only if one is set. The listener is one shared field, so the listener
 * set last hears every pending outcome.
 */
package sdk;

import com.dortera.qiancamera.MintsApplication;

import java.util.HashMap;
import java.util.Map;

import manager.UploadManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Processes a local picture on the server: uploads it, then has dealImage work on it with the
 * given type, and hands the result's URL to the listener (on the main thread).
 */
public class ImageProcessManager {
    private static final String FAILED = "图片处理失败，请重试";
    private static ImageProcessManager instance;
    private Listener listener;

    public interface Listener {
        void onSuccess(String url);

        void onError(String message);
    }

    public static synchronized ImageProcessManager getInstance() {
        if (instance == null) {
            instance = new ImageProcessManager();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void process(String type, String path) {
        UploadManager uploads = UploadManager.getInstance();
        uploads.upload(type, path);
        // Setting the callback after upload starts is still in time, because the result arrives
        // through a main-thread post. When process runs on the main thread, that post runs only
        // after this method returns. This also replaces any callback another user of UploadManager
        // had set.
        uploads.setCallback(new UploadManager.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                dealImage(type, url);
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        });
    }

    private void dealImage(String type, String imgUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("imgUrl", imgUrl);
        MintsApplication.getInstance().getApiService().dealImage(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A 200 reply with data but no listener falls to the else branch, where fail
                    // also finds no listener, so the result is dropped.
                    if (response.getStatus() == 200 && response.getData() != null && listener != null) {
                        listener.onSuccess(response.getData().getOutUrl());
                    } else {
                        fail(response.getMessage() == null ? FAILED : response.getMessage());
                    }
                }, error -> fail(FAILED));
    }

    private void fail(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }
}
