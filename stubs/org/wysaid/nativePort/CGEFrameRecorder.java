// Stand-in for android-gpuimage-plus's native frame recorder (org.wysaid.nativePort.CGEFrameRecorder),
// which is not rebuilt. It only remembers which native filter the app chose; nothing is rendered.
package org.wysaid.nativePort;

public class CGEFrameRecorder {

    private long nativeFilter;

    public void setNativeFilter(long nativeFilter) {
        this.nativeFilter = nativeFilter;
    }
}
