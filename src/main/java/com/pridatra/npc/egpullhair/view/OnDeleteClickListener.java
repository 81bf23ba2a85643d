/*
 * A callback with one method that hands the clicked View to its implementer.
 */
package com.pridatra.npc.egpullhair.view;

import android.view.View;

public interface OnDeleteClickListener {
    void deleteviewonclick(View view);
}
