/*
 * Callback that receives a task result as a plain Object. FaceImageTask and ImageListTask pass
 * their ImageItem lists.
 */
package com.pridatra.npc.egpullhair.task;

public interface ResultCallback {
    void onResult(Object object);
}
