/*
 * Runs one package download at a time and reports how it ended as a toast. openDownload picks a
 * file in the app's download folder, sets the busy flag and enqueues the download through
 * DownloadManager, whose callback goes through finished. finished clears the flag, then toasts at
 * once while a screen is attached or parks the message in untold for onResume; on success the file
 * then goes to offerInstall. All three fields are static, so every screen shares one download and
 * one pending message.
 */
package sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.dortera.qiancamera.MintsApplication;
import com.dortera.qiancamera.utils.ToastUtils;

import java.io.File;

import downloader.DownloadCallback;
import downloader.DownloadException;
import downloader.DownloadManager;

/**
 * Downloads a promoted app's package into the app's download folder and offers it to the system
 * installer. The screen that started a download hears how it ended; if it was closed first
 * (release), the next screen to resume does.
 */
public class ToolSdk {
    /**
     * True from enqueue until either callback reaches finished; an openDownload call in between
     * only toasts.
     */
    private static boolean downloading;
    private static boolean attached;
    /**
     * Holds only the latest message that ended while detached; a later one overwrites it, and
     * onResume clears it after showing it.
     */
    private static String untold;

    public static void openDownload(Activity activity, String url) {
        attached = true;
        if (downloading) {
            tell("正在下载，请稍候");
            return;
        }
        // Falls back to internal storage when external app storage is unavailable, so dir is
        // non-null from here on.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), "Download");
        }
        String name = Uri.parse(url).getLastPathSegment();
        // The name is the URL's last path segment, which excludes any query; a URL with no path
        // gives null and so download.apk.
        File file = new File(dir, name == null ? "download.apk" : name);
        downloading = true;
        tell("开始下载");
        DownloadManager.create(url, dir.getPath(), file.getName()).build().enqueue(new DownloadCallback() {
            @Override
            public void onSuccess() {
                finished("下载完成：" + file.getPath());
                // Runs after finished, so the busy flag is already clear when the installer opens;
                // the installer is offered even when no screen is attached.
                offerInstall(file);
            }

            @Override
            public void onError(DownloadException e) {
                finished("下载失败");
            }
        });
    }

    public static void onResume() {
        attached = true;
        if (untold != null) {
            tell(untold);
            untold = null;
        }
    }

    public static void release() {
        attached = false;
    }

    private static void finished(String message) {
        downloading = false;
        if (attached) {
            tell(message);
        } else {
            untold = message;
        }
    }

    /** Opens the installer on the package, through the app's FileProvider (res/xml/file_paths). */
    private static void offerInstall(File apk) {
        Context context = MintsApplication.getContext();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            tell("没有可用的安装程序");
        }
    }

    private static void tell(String message) {
        ToastUtils.show(MintsApplication.getContext(), message);
    }
}
