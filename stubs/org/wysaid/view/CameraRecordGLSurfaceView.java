// Stand-in for android-gpuimage-plus's recording camera view (org.wysaid.view.CameraRecordGLSurfaceView),
// which is not rebuilt. Built on the View-based CameraGLSurfaceView stand-in; filters are remembered but
// not applied (no GL rendering).
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;

import org.wysaid.nativePort.CGEFrameRecorder;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {

    private final CGEFrameRecorder recorder = new CGEFrameRecorder();
    private String filterConfig;
    private float filterIntensity = 1.0f;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CGEFrameRecorder getRecorder() {
        return recorder;
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }
}
