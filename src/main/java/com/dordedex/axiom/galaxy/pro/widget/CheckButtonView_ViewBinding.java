/*
 * Wires a CheckButtonView's icon and name fields to child views of a given source view by id, and
 * later clears those fields so the view drops the references.
 */
package com.dordedex.axiom.galaxy.pro.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordedex.axiom.galaxy.pro.R;

public class CheckButtonView_ViewBinding implements Unbinder {
  private CheckButtonView target;

  public CheckButtonView_ViewBinding(CheckButtonView target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckButtonView target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvName = null;
  }
}
