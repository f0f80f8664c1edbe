/*
 * Drives one on/off checkbox whose state is kept on the HcView tab passed in by setTab. When the
 * user toggles it, the image is recoloured, the tab is updated, an EnableButtonEntry is broadcast
 * and a frame is sent. onResume restores the checkbox from the tab without sending anything. While
 * resumed, the fragment listens for EnableButtonEntry and locks the checkbox for
 * DreamFragment.DISABLE_PRESS_TIME.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.machine;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.protocol.FrameSender;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.MiddleWare;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.entry.EnableButtonEntry;
import com.dordedex.axiom.galaxy.pro.util.ViewFinder;
import com.dordedex.axiom.galaxy.pro.widget.HcView;

public class HotCompressFragment extends BaseAppFragment implements MiddleWare.MiddleWareListener<EnableButtonEntry> {

  private CheckBox powerHc;
  private ImageView imageHc;
  private View v;
  private HcView tab;

  private boolean isOnResume;
  private Handler innerHandler;

  private void disableButtons(long period) {
    powerHc.setEnabled(false);
    innerHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        powerHc.setEnabled(true);
      }
    }, period);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_hot_compress, container, false);
  }

  @Override
  public void initData() {
    innerHandler = new Handler();
  }

  @Override
  public void initEvent() {
    powerHc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The frame payload starts as {0x2a, 1, 0} for on; switching off changes only data[1], to
        // 0.
        int[] data = {0x2a, 1, 0};
        if (isChecked) {
          imageHc.setBackground(getResources().getDrawable(R.drawable.shape_circle_text));
          tab.setOpen(true);
        } else {
          imageHc.setBackground(getResources().getDrawable(R.drawable.shape_circle_text_blue));
          tab.setOpen(false);
          data[1] = 0;
        }
        // isOnResume is true only while onResume restores the checkbox, so that restore updates
        // the view and the tab without sending a frame again.
        if (!isOnResume) {
          // 通知广播
          MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());

          FrameSender.send(0x02, 0xff, 0x51, data);

        }
      }
    });

  }

  @Override
  public void initView() {
    imageHc = (ImageView) ViewFinder.find(rootView, R.id.img_hotcompress);
    powerHc = (CheckBox) ViewFinder.find(rootView, R.id.power_hc);
    // Locks the checkbox and unlocks it on the next pass of the message loop; innerHandler must
    // already exist from initData.
    disableButtons(0L);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();


  }


  @Override
  public void onDestroyView() {
    innerHandler.removeCallbacksAndMessages(null);
    innerHandler = null;

    super.onDestroyView();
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
    // setChecked runs the change listener only when the state actually changes, so the background
    // is also set below for the unchanged case. tab must have been set before this point.
    powerHc.setChecked(tab.isOpen());
    if (powerHc.isChecked()) {
      imageHc.setBackground(getResources().getDrawable(R.drawable.shape_circle_text));
    } else {
      imageHc.setBackground(getResources().getDrawable(R.drawable.shape_circle_text_blue));
    }
    isOnResume = false;
  }


  @Override
  public void onCall(EnableButtonEntry entry) {
    disableButtons(DreamFragment.DISABLE_PRESS_TIME);
  }

  public void setTab(HcView tab) {
    this.tab = tab;
  }
}
