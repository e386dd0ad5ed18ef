// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): there is no sharing service here, so
// every share and every sign-in is reported to the listener as cancelled (onCancel), after the
// call returns.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_VIDEO = 6;
    public static final int ACTION_AUTHORIZING = 1;

    private PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub never reads the params, unlike ShareSDK, which sends their title, text, image and
     * link to the chosen platform.
     */
    public void share(ShareParams params) {
        cancel(ACTION_SHARE);
    }

    /**
     * No sign-in screen opens here.
     */
    public void authorize() {
        cancel(ACTION_AUTHORIZING);
    }

    private void cancel(int action) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onCancel(this, action);
            }
        });
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private Bitmap imageData;
        private String imageUrl;
        private String url;

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
