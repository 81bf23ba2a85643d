// Stand-in for android-gpuimage-plus's native library bindings (org.wysaid.nativePort.CGENativeLibrary),
// which are not rebuilt (libCGE is a native library). Custom filters are no-ops: creating one returns a
// handle (its index + 1) that the stand-in recorder just keeps.
package org.wysaid.nativePort;

public class CGENativeLibrary {

    /** libCGE's built-in custom filters (the app cycles through them with a modulo). */
    private static final int CUSTOM_FILTER_NUM = 5;

    private CGENativeLibrary() {
    }

    public static int cgeGetCustomFilterNum() {
        return CUSTOM_FILTER_NUM;
    }

    /** Returns 0 (no filter) for an index out of range, as libCGE does. */
    public static long cgeCreateCustomNativeFilter(int index, float intensity, boolean hasContext) {
        if (index < 0 || index >= CUSTOM_FILTER_NUM) {
            return 0;
        }
        return index + 1;
    }
}
