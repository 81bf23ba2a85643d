/*
 * Assigns HttpImageListActivity's RecyclerView field from the source view and clears it in unbind.
 * unbind throws IllegalStateException if the binding was already cleared.
 */
package com.pridatra.npc.egpullhair.ui.webimage;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridatra.npc.egpullhair.R;

public class HttpImageListActivity_ViewBinding implements Unbinder {
  private HttpImageListActivity target;

  @UiThread
  public HttpImageListActivity_ViewBinding(HttpImageListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HttpImageListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
