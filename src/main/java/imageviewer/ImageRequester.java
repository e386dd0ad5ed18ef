package imageviewer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * Shows an image full screen over the activity: at once the thumbnail the user tapped, then the
 * full image as the caller's loader fetches it. A tap closes it.
 */
public class ImageRequester {

    public interface ImageLoadCallback {
        void loadImage(ImageView iv, String url);
    }

    private final String url;
    private final ImageView thumbnail;
    private ImageLoadCallback loader;

    private ImageRequester(String url, ImageView thumbnail) {
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public static ImageRequester setImage(String url, ImageView thumbnail) {
        return new ImageRequester(url, thumbnail);
    }

    public ImageRequester setImageLoader(ImageLoadCallback loader) {
        this.loader = loader;
        return this;
    }

    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(activity);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (thumbnail != null) {
            image.setImageDrawable(thumbnail.getDrawable());
        }
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        dialog.show();
        if (loader != null) {
            loader.loadImage(image, url);
        }
    }
}
