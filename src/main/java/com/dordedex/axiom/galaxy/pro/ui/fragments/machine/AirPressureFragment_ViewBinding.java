/*
 * Connects five radio controls of an AirPressureFragment to its inflated view and clears them
 * again. The constructor looks up each view by id and stores it directly in the fragment's fields,
 * and fails if a view is missing or has the wrong type. unbind nulls the same fields and can run
 * only once.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.machine;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordedex.axiom.galaxy.pro.R;

public class AirPressureFragment_ViewBinding implements Unbinder {
  private AirPressureFragment target;

  public AirPressureFragment_ViewBinding(AirPressureFragment target, View source) {
    this.target = target;

    target.rbWeakAir = Utils.findRequiredViewAsType(source, R.id.rbWeakAir, "field 'rbWeakAir'", RadioButton.class);
    target.rbMiddleAir = Utils.findRequiredViewAsType(source, R.id.rbMiddleAir, "field 'rbMiddleAir'", RadioButton.class);
    target.rbStrongAir = Utils.findRequiredViewAsType(source, R.id.rbStrongAir, "field 'rbStrongAir'", RadioButton.class);
    target.rgAirModeDefault = Utils.findRequiredViewAsType(source, R.id.rgAirModeDefault, "field 'rgAirModeDefault'", RadioGroup.class);
    target.rbLoopAir = Utils.findRequiredViewAsType(source, R.id.rbLoopAir, "field 'rbLoopAir'", RadioButton.class);
  }

  @Override
  public void unbind() {
    AirPressureFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding instance can be used
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbWeakAir = null;
    target.rbMiddleAir = null;
    target.rbStrongAir = null;
    target.rgAirModeDefault = null;
    target.rbLoopAir = null;
  }
}
