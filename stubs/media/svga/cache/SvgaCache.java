// Stand-in for media.svga.cache.SvgaCache, which is not rebuilt: despite its name the app uses it as the
// camera holder (android-gpuimage-plus's CameraInstance) and releases it when the camera screen stops.
// release() stops the stand-in camera (org.wysaid.camera.CameraInstance).
package media.svga.cache;

import org.wysaid.camera.CameraInstance;

public class SvgaCache {

    private static SvgaCache instance;

    private SvgaCache() {
    }

    public static synchronized SvgaCache getInstance() {
        if (instance == null) {
            instance = new SvgaCache();
        }
        return instance;
    }

    public void release() {
        CameraInstance.getInstance().stopCamera();
    }
}
