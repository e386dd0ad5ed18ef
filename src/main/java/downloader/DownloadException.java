/*
 * Checked exception for download failures that keeps the message and the underlying cause.
 */
package downloader;

public class DownloadException extends Exception {
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
