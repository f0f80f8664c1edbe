/*
 * Music page with one power toggle. Each user change of the toggle is copied into the shared
 * McView tab, broadcast as an EnableButtonEntry and sent as a three-byte frame. Every broadcast
 * received while the page is resumed disables the toggle for DreamFragment.DISABLE_PRESS_TIME. On
 * resume, the toggle is set back from the tab's state without broadcasting or sending. setTab must
 * be called before onResume or any toggle change, because both read the tab.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.machine;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.protocol.FrameSender;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.MiddleWare;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.entry.EnableButtonEntry;
import com.dordedex.axiom.galaxy.pro.util.ViewFinder;
import com.dordedex.axiom.galaxy.pro.widget.McView;

/**
 * Music page: a power toggle whose state is mirrored into the shared McView tab, as the hot
 * compress page does with HcView.
 */
public class MusicFragment extends BaseAppFragment implements MiddleWare.MiddleWareListener<EnableButtonEntry> {

  private CheckBox powerMc;
  private McView tab;

  private boolean isOnResume;
  private Handler innerHandler;

  /**
   * Disables the toggle now and posts its re-enable on innerHandler after the given delay, so
   * innerHandler must already exist. Pending re-enables are dropped in onDestroyView.
   */
  private void disableButtons(long period) {
    powerMc.setEnabled(false);
    innerHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        powerMc.setEnabled(true);
      }
    }, period);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_music, container, false);
  }

  @Override
  public void initData() {
    innerHandler = new Handler();
  }

  @Override
  public void initEvent() {
    powerMc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The middle byte carries the new state: 1 when checked, 0 when not.
        int[] data = {0x00, isChecked ? 1 : 0, 0x00};
        tab.setOpen(isChecked);
        // While onResume is syncing the toggle from the tab, only the tab is updated; no broadcast
        // or frame goes out for a state the device already has.
        if (!isOnResume) {
          // 通知广播
          MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
          // No music command byte is given anywhere in the protocol code: 0x53 is an assumed one.
          FrameSender.send(0x02, 0xff, 0x53, data);
        }
      }
    });
  }

  @Override
  public void initView() {
    powerMc = ViewFinder.findView(rootView, R.id.power_mc);
    // A zero delay leaves the toggle disabled until the handler runs the posted re-enable on a
    // later pass.
    disableButtons(0L);
  }

  @Override
  public void onDestroyView() {
    // Pending re-enable runnables are removed so none touches powerMc after its view is gone.
    innerHandler.removeCallbacksAndMessages(null);
    innerHandler = null;
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistered by class name, so a paused page ignores EnableButtonEntry broadcasts.
    MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, getClass().getName());
  }

  @Override
  public void onResume() {
    super.onResume();
    MiddleWare.getInstance().registerListener(EnableButtonEntry.class, getClass().getName(), this);
    // setChecked fires the listener only if the state actually changes, and this flag keeps that
    // call from broadcasting or sending.
    isOnResume = true;
    powerMc.setChecked(tab.isOpen());
    isOnResume = false;
  }

  @Override
  public void onCall(EnableButtonEntry entry) {
    disableButtons(DreamFragment.DISABLE_PRESS_TIME);
  }

  public void setTab(McView tab) {
    this.tab = tab;
  }
}
