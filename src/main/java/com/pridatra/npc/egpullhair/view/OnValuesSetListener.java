/*
 * A callback with one method that passes a ContentValues set and an integer type code.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.ContentValues;

public interface OnValuesSetListener {
    void onValuesSet(ContentValues map, int type);
}
