// Stand-in for android-gpuimage-plus's camera holder (org.wysaid.camera.CameraInstance), which is not rebuilt.
// There is no camera device: it only keeps the state the views set (open or stopped, which side, focus mode).
package org.wysaid.camera;

import android.util.Log;

public class CameraInstance {

    private static final String TAG = "CameraInstance";

    private static CameraInstance instance;

    private boolean opened;
    private boolean backFacing;
    private String focusMode;

    private CameraInstance() {
    }

    public static synchronized CameraInstance getInstance() {
        if (instance == null) {
            instance = new CameraInstance();
        }
        return instance;
    }

    /** Opens the back (true) or front (false) camera; always succeeds for the stand-in. */
    public synchronized boolean tryOpenCamera(boolean backFacing) {
        this.backFacing = backFacing;
        this.opened = true;
        Log.i(TAG, "camera opened: " + (backFacing ? "back" : "front"));
        return true;
    }

    public synchronized void stopCamera() {
        if (opened) {
            Log.i(TAG, "camera stopped");
        }
        opened = false;
    }

    public synchronized boolean isCameraOpened() {
        return opened;
    }

    public synchronized void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }
}
