/*
 * Controls a feature with an on/off checkbox, two rotation views of which only one can be
 * selected, and up/down buttons. Its on state and mode (0 off, 1 clockwise, 2 eastern) are kept on
 * the KdView passed in by setTab. Each user action that changes something broadcasts
 * EnableButtonEntry and sends a frame through FrameSender; the rotation and up/down actions send
 * nothing while the checkbox is off. onResume rebuilds the checkbox and rotation selection from
 * the tab, with sending suppressed by isOnResume. While resumed, the fragment reacts to
 * EnableButtonEntry by locking all five controls for DreamFragment.DISABLE_PRESS_TIME.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.machine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.protocol.FrameSender;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.MiddleWare;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.entry.EnableButtonEntry;
import com.dordedex.axiom.galaxy.pro.widget.KdView;
import com.dordedex.axiom.galaxy.pro.widget.RotateView;
import com.dordedex.axiom.galaxy.pro.widget.RotateViewEastern;

public class KneadFragment extends BaseAppFragment implements MiddleWare.MiddleWareListener<EnableButtonEntry> {
  private CheckBox cbKnead;
  private RotateView rvClockwise;
  private RotateViewEastern rvEast;
  private Button btDown;
  private Button btUp;
  private KdView tab;
  private boolean isOnResume;
  private Handler innerHandler;

  private View.OnClickListener rvOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Mode frames carry {0, 1, 1} for clockwise and {0, 1, 2} for eastern. Nothing is sent if
      // the checkbox is off or that view is already selected, so repeat taps are ignored.
      int[] data = {0, 0, 0};
      switch (v.getId()) {
        case R.id.rvClockwise:
          data[1] = 0x01;
          data[2] = 0x01;
          if (cbKnead.isChecked() && !rvClockwise.isChecked()) {
            rvClockwise.setChecked(true);
            rvEast.setChecked(false);
            // 通知广播
            MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
            FrameSender.send(0x02, 0xff, 0x59, data);
            tab.setMode(1);
          }
          break;

        case R.id.rvEastern:
          data[1] = 0x01;
          data[2] = 0x02;
          if (cbKnead.isChecked() && !rvEast.isChecked()) {
            rvEast.setChecked(true);
            rvClockwise.setChecked(false);
            // 通知广播
            MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
            FrameSender.send(0x02, 0xff, 0x59, data);
            tab.setMode(2);
          }

          break;
      }
    }
  };
  private View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The press animation plays whether or not a frame is sent.
      scaleView(v, 500L);
      // Up sends {0, 1, 0} and down sends {1, 0, 0}; any other id would leave all zeros.
      int[] data = {0, 0, 0};
      switch (v.getId()) {
        case R.id.btUp:
          data[1] = 0x01;
          break;

        case R.id.btDown:
          data[0] = 0x01;
          break;
      }
      if (cbKnead.isChecked()) {
        // 通知广播
        MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
        FrameSender.send(0x02, 0xff, 0x57, data);
      }
    }
  };

  /**
   * Locks every control at once and unlocks them after period milliseconds through innerHandler.
   */
  private void disableButtons(long period) {
    btUp.setEnabled(false);
    btDown.setEnabled(false);
    rvClockwise.setEnabled(false);
    rvEast.setEnabled(false);
    cbKnead.setEnabled(false);
    innerHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Up and down stay disabled while kneading is off.
        btUp.setEnabled(cbKnead.isChecked());
        btDown.setEnabled(cbKnead.isChecked());
        rvClockwise.setEnabled(true);
        rvEast.setEnabled(true);
        cbKnead.setEnabled(true);

      }
    }, period);
  }

  /**
   * Scales the view from 70% to full size in the first half of the animation's progress and holds
   * it there, keeping the view disabled from start to end.
   */
  private void scaleView(final View targetView, long period) {
    ObjectAnimator oaX = ObjectAnimator.ofFloat(targetView, "scaleX", 0.7f, 1f, 1f);
    ObjectAnimator oaY = ObjectAnimator.ofFloat(targetView, "scaleY", 0.7f, 1f, 1f);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(oaX, oaY);
    animatorSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        targetView.setEnabled(false);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        targetView.setEnabled(true);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animatorSet.setDuration(period);
    animatorSet.start();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_knead, container, false);
  }

  @Override
  public void initData() {
    innerHandler = new Handler();
  }

  @Override
  public void initEvent() {
    cbKnead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // On sends {0, 1, 0} and off sends {0, 0, 0}, both with the same 0x59 byte as the mode
        // frames. Turning off also resets the tab mode to 0 and clears both rotation views.
        int[] data = {0, 0, 0};
        if (isChecked) {
          data[1] = 0x01;
          tab.setOpen(true);
          btDown.setEnabled(true);
          btUp.setEnabled(true);
        } else {
          data[1] = 0x00;
          tab.setOpen(false);
          tab.setMode(0);
          resetChecked();
          btDown.setEnabled(false);
          btUp.setEnabled(false);
        }
        if (!isOnResume) {
          // 通知广播
          MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
          FrameSender.send(0x02, 0xff, 0x59, data);
        }
      }
    });
    btDown.setOnClickListener(onClickListener);
    btUp.setOnClickListener(onClickListener);
    rvClockwise.setOnClickListener(rvOnClickListener);
    rvEast.setOnClickListener(rvOnClickListener);

  }

  @Override
  public void initView() {
    rvClockwise = (RotateView) rootView.findViewById(R.id.rvClockwise);
    rvEast = (RotateViewEastern) rootView.findViewById(R.id.rvEastern);
    btDown = (Button) rootView.findViewById(R.id.btDown);
    btUp = (Button) rootView.findViewById(R.id.btUp);
    cbKnead = (CheckBox) rootView.findViewById(R.id.cbKnead);
    // The checkbox state is read from the tab, so setTab must have been called before the view is
    // set up.
    cbKnead.setChecked(tab.isOpen());

    // With no delay, the controls unlock on the next pass of the message loop, and up/down follow
    // the checkbox; innerHandler must already exist from initData.
    disableButtons(0L);
  }

  @Override
  public void onDestroyView() {
    // Removes pending unlock runnables so none can touch the views after they are destroyed.
    innerHandler.removeCallbacksAndMessages(null);
    innerHandler = null;

    super.onDestroyView();
  }

  public void resetChecked() {
    rvClockwise.setChecked(false);
    rvEast.setChecked(false);
  }

  public void setTab(KdView tab) {
    this.tab = tab;
  }


  @Override
  public void onPause() {
    super.onPause();
    MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, getClass().getName());
  }

  @Override
  public void onResume() {
    super.onResume();
    MiddleWare.getInstance().registerListener(EnableButtonEntry.class, getClass().getName(), this);
    isOnResume = true;
    // Order matters here. The checkbox is restored first, which may clear the rotation views
    // through its listener. Then both views are cleared and at most one is selected again from
    // tab.getMode(); a mode of 0 or any value other than 1 or 2 leaves both unselected.
    cbKnead.setChecked(tab.isOpen());
    resetChecked();

    if (cbKnead.isChecked()) {
      if (tab.getMode() == 1) {
        rvClockwise.setChecked(true);
      } else if (tab.getMode() == 2) {
        rvEast.setChecked(true);
      }
    }
    isOnResume = false;
  }

  @Override
  public void onCall(EnableButtonEntry entry) {
    disableButtons(DreamFragment.DISABLE_PRESS_TIME);
  }
}
