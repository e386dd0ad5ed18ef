// Stand-in for CameraX (androidx.camera.core.ImageCapture): there is no camera here, so a capture
// writes a plain placeholder JPEG (a small solid grey picture) into the requested file.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int ERROR_FILE_IO = 1;

    private ImageCapture() {
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor,
                            OnImageSavedCallback callback) {
        executor.execute(() -> {
            File file = outputFileOptions.file;
            Bitmap placeholder = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(Color.GRAY);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                placeholder.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Cannot save capture", e));
                return;
            } finally {
                placeholder.recycle();
            }
            callback.onImageSaved(new OutputFileResults(Uri.fromFile(file)));
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /**
     * This stub ignores the aspect ratio, flash mode and capture mode, which CameraX applies to
     * the capture.
     */
    public static final class Builder {
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
