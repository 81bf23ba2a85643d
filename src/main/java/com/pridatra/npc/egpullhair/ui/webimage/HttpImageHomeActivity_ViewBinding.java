/*
 * Looks up the title, tab layout and view pager by id in the source view and assigns them to the
 * activity's fields. unbind clears all three and throws IllegalStateException if called again.
 */
package com.pridatra.npc.egpullhair.ui.webimage;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridatra.npc.egpullhair.R;

public class HttpImageHomeActivity_ViewBinding implements Unbinder {
  private HttpImageHomeActivity target;

  @UiThread
  public HttpImageHomeActivity_ViewBinding(HttpImageHomeActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.tabLayout_home = Utils.findRequiredViewAsType(source, R.id.tabLayout_home, "field 'tabLayout_home'", TabLayout.class);
    target.viewpager_home = Utils.findRequiredViewAsType(source, R.id.viewpager_home, "field 'viewpager_home'", ViewPager.class);
  }

  @Override
  public void unbind() {
    HttpImageHomeActivity target = this.target;
    // target is copied to a local and the field nulled before clearing, which is what makes a
    // repeated unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.tabLayout_home = null;
    target.viewpager_home = null;
  }
}
