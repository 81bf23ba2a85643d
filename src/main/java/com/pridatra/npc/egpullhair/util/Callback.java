/*
 * Single callback for a finished task; onFinished carries no result or error.
 */
package com.pridatra.npc.egpullhair.util;

public interface Callback {
    void onFinished();
}
