/*
 * Assigns HttpImageActivity's imageview field from the source view on construction and nulls it in
 * unbind. Since the first unbind clears target, a second call throws IllegalStateException.
 */
package com.pridatra.npc.egpullhair.ui.webimage;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridatra.npc.egpullhair.R;

public class HttpImageActivity_ViewBinding implements Unbinder {
  private HttpImageActivity target;

  @UiThread
  public HttpImageActivity_ViewBinding(HttpImageActivity target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is missing or the view is of another type.
    target.imageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageview'", ImageView.class);
  }

  @Override
  public void unbind() {
    HttpImageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageview = null;
  }
}
