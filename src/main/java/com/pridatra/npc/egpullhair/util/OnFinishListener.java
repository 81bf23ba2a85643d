package com.pridatra.npc.egpullhair.util;

/**
 * Told once a background job (e.g. VideoComposer) has finished.
 */
public interface OnFinishListener {
    void onFinished();
}
