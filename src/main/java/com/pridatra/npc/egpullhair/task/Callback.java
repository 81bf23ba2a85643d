/*
 * A single-method callback that receives a result typed only as Object.
 */
package com.pridatra.npc.egpullhair.task;

/**
 * 回调接口.
 */
public interface Callback {

    public void onResult(Object object);

}
