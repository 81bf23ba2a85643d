/*
 * Butter Knife binding for UserInfoActivity. The constructor looks up each required view in the
 * source view and assigns it to the activity's field. It also wires the confirm button to the
 * activity's onClick through a debouncing listener. unbind clears those references and the
 * listener, and it can run only once.
 */
package com.pridatra.npc.egpullhair.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pridatra.npc.egpullhair.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View confirmView;

  @UiThread
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time if the id is absent or the view has a different
    // type.
    target.user_icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'user_icon'", ImageView.class);
    target.nameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nicknameView, "field 'nameView'", TextView.class);
    target.sexView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sexView, "field 'sexView'", TextView.class);
    target.wx_num = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.wx_num, "field 'wx_num'", EditText.class);
    target.qq_num = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.qq_num, "field 'qq_num'", EditText.class);
    target.douy_num = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.douy_num, "field 'douy_num'", EditText.class);
    target.kshow_num = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.kshow_num, "field 'kshow_num'", EditText.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.confrim_bt, "method 'onClick'");
    confirmView = view;
    // The debouncing listener drops extra clicks that arrive in quick succession and forwards the
    // rest to target.onClick.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoActivity target = this.target;
    // target is set to null below, so a second unbind call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.user_icon = null;
    target.nameView = null;
    target.sexView = null;
    target.wx_num = null;
    target.qq_num = null;
    target.douy_num = null;
    target.kshow_num = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
