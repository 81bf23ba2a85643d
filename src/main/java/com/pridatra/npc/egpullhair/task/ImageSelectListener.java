/*
 * Callback that receives the ImageItem the user picked.
 */
package com.pridatra.npc.egpullhair.task;

import com.pridatra.npc.egpullhair.model.ImageItem;

public interface ImageSelectListener {
    void onImageSelected(ImageItem item);
}
