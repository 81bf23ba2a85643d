// Stand-in for android-gpuimage-plus's camera preview view (org.wysaid.view.CameraGLSurfaceView), which is
// not rebuilt. It is a plain android.view.View (a GLSurfaceView does not run under Robolectric) with no
// camera device behind it: the "preview" is a solid colour while the camera is open, its create callback
// is reported after it is attached (and again after each onResume that follows a pause or release),
// filters are remembered but not applied, queueEvent runs the Runnable later on the main thread, and
// takeShot hands back a solid-colour frame of the preset recording size (or the view's size).
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import org.wysaid.camera.CameraInstance;

public class CameraGLSurfaceView extends View {

    /** Colour of the stand-in preview and of every frame takeShot returns. */
    public static final int PREVIEW_COLOR = 0xFF3C4650;

    public interface OnCreateCallback {
        void createOver();
    }

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnCreateCallback onCreateCallback;
    private boolean created;
    private boolean cameraBackForward = true;
    private int recordWidth;
    private int recordHeight;
    private int pictureWidth;
    private int pictureHeight;
    private boolean pictureSizeBigger;
    private String flashLightMode;
    private boolean zOrderOnTop;
    private boolean zOrderMediaOverlay;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!created) {
            onCreated();
        }
    }

    private void onCreated() {
        created = true;
        if (onCreateCallback != null) {
            final OnCreateCallback callback = onCreateCallback;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.createOver();
                }
            });
        }
    }

    public void setOnCreateCallback(final OnCreateCallback callback) {
        onCreateCallback = callback;
        if (created && callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.createOver();
                }
            });
        }
    }

    public void onResume() {
        CameraInstance.getInstance().tryOpenCamera(cameraBackForward);
        if (!created && isAttachedToWindow()) {
            onCreated();
        }
        invalidate();
    }

    public void onPause() {
        CameraInstance.getInstance().stopCamera();
        created = false;
        invalidate();
    }

    /** Runs the event later on the main thread (the real view runs it on its GL thread). */
    public void queueEvent(Runnable r) {
        mainHandler.post(r);
    }

    /** The view has no separate surface, so it always draws in window order; the choice is only kept. */
    public void setZOrderOnTop(boolean onTop) {
        zOrderOnTop = onTop;
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        zOrderMediaOverlay = isMediaOverlay;
    }

    /** true = back camera (the default), false = front; used when the camera is next opened. */
    public void presetCameraForward(boolean isBackForward) {
        cameraBackForward = isBackForward;
    }

    public void presetRecordingSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
        pictureWidth = width;
        pictureHeight = height;
        pictureSizeBigger = isBigger;
    }

    public boolean isCameraBackForward() {
        return cameraBackForward;
    }

    public void switchCamera() {
        cameraBackForward = !cameraBackForward;
        CameraInstance camera = CameraInstance.getInstance();
        if (camera.isCameraOpened()) {
            camera.stopCamera();
            camera.tryOpenCamera(cameraBackForward);
        }
        invalidate();
    }

    /** Only the back camera has a flash, so the front camera refuses (returns false). */
    public boolean setFlashLightMode(String mode) {
        if (!cameraBackForward) {
            return false;
        }
        flashLightMode = mode;
        return true;
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    /** With the camera open, focusing always succeeds (there is no lens to fail); the callback gets no Camera. */
    public void focusAtPoint(float x, float y, final Camera.AutoFocusCallback focusCallback) {
        if (!CameraInstance.getInstance().isCameraOpened()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                focusCallback.onAutoFocus(true, null);
            }
        });
    }

    /**
     * Hands back (later, on the main thread) a solid-colour frame of the preset recording size, or
     * of the view's size when none was preset; null while the view is not created or has no size.
     */
    public void takeShot(final TakePictureCallback callback) {
        int width = recordWidth > 0 ? recordWidth : getWidth();
        int height = recordHeight > 0 ? recordHeight : getHeight();
        Bitmap frame = null;
        if (created && width > 0 && height > 0) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(PREVIEW_COLOR);
        }
        final Bitmap result = frame;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.takePictureOK(result);
            }
        });
    }

    /** Drops the created state (the real view frees its GL resources) and then reports releaseOK. */
    public void release(final ReleaseOKCallback callback) {
        created = false;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.releaseOK();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (CameraInstance.getInstance().isCameraOpened()) {
            canvas.drawColor(PREVIEW_COLOR);
        }
    }
}
