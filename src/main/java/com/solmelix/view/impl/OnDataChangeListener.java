/*
 * Callback interface that receives the changed data as an untyped Object.
 */
package com.solmelix.view.impl;

/**
 * 数据改变监听器
 */

public interface OnDataChangeListener {
    void onDataChanged(Object data);
}
