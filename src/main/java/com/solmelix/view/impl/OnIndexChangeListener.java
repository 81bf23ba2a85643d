package com.solmelix.view.impl;

/**
 * 指针改变监听器
 */

public interface OnIndexChangeListener {
    /**
     * Receives the new index.
     */
    void onIndexChanged(int index);

    /**
     * Receives the photos after a change; implementing it is optional.
     */
    default void onPhotosChanged(int index, java.util.List<String> photos) {
    }
}
