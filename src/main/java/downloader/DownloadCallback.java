package downloader;

/**
 * Told on the main thread how a download ended.
 */
public interface DownloadCallback {
    void onSuccess();

    void onError(DownloadException e);
}
