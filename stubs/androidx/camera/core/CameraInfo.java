// Stand-in for CameraX (androidx.camera.core.CameraInfo): what a bound camera tells of itself.
package androidx.camera.core;

public interface CameraInfo {
    int getLensFacing();
}
