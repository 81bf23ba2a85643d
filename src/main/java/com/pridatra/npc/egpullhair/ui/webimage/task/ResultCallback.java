/*
 * Receives a task's parsed result on the main thread, typed as Object.
 */
package com.pridatra.npc.egpullhair.ui.webimage.task;

public interface ResultCallback {
    void onResult(Object result);
}
