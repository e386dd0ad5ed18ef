// Stand-in for CameraX (androidx.camera.core.Preview): there is no camera feed, so the preview
// only remembers where it would draw.
package androidx.camera.core;

public final class Preview extends UseCase {
    SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
