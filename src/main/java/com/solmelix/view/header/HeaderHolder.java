package com.solmelix.view.header;

import android.app.Activity;
import android.view.View;

/**
 * One page of a ConvenientBanner: createView builds the page once, updateUI fills it with the
 * item at position.
 */
public interface HeaderHolder<T> {
    View createView(Activity context);

    void updateUI(Activity context, int position, T data);
}
