/*
 * Runs a control screen with a timer label, a disconnect image and four tab views that swap child
 * fragments into R.id.container_dream_main. Clicking a tab deselects all tabs, selects the clicked
 * one and passes that tab view to the new child through setTab, so the child can read and update
 * the tab's open state and mode. Timer clicks and child actions send frames through FrameSender
 * and broadcast an EnableButtonEntry over MiddleWare. While resumed, this fragment listens for
 * that broadcast and disables the timer for DISABLE_PRESS_TIME, using a Handler that initData
 * creates and onDestroyView clears.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.machine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import timber.log.Timber;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.protocol.FrameSender;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.MiddleWare;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.entry.EnableButtonEntry;
import com.dordedex.axiom.galaxy.pro.ui.activitys.MainActivity;
import com.dordedex.axiom.galaxy.pro.ui.fragments.other.DisconnectFragment;
import com.dordedex.axiom.galaxy.pro.util.ViewFinder;
import com.dordedex.axiom.galaxy.pro.widget.ApView;
import com.dordedex.axiom.galaxy.pro.widget.HcView;
import com.dordedex.axiom.galaxy.pro.widget.KdView;
import com.dordedex.axiom.galaxy.pro.widget.McView;

  public class DreamFragment extends BaseAppFragment implements View.OnClickListener, MiddleWare.MiddleWareListener<EnableButtonEntry> {

  /**
   * Time in milliseconds that controls stay disabled after an EnableButtonEntry broadcast; the
   * child fragments use this value too.
   */
  public static final long DISABLE_PRESS_TIME = 500L;
  private static final String TAG = "DreamFragment";
  private static final int DISCONNECT_REQUEST_CODE = 1;
  private ImageView img_house_dream;
  private OnDreamFragmentInteractionListener mListener;
  private TextView tvTimer;
  private HcView tab_hotCompress;
  private KdView tab_knead;
  private ApView tab_airPressure;
  private McView tab_music;
  /**
   * Id of the tab now shown. onClick uses it to ignore a repeat click on the same tab, so the
   * child fragment is not replaced again.
   */
  private int lastCheckedViewId;

  private DisconnectFragment disconnectFragment;
  private View.OnClickListener timerOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Only data[1] is filled, with the new timer value: a label of 15 becomes 10 and the frame
      // carries {0, 10, 0}. Any other integer leaves the label as it is and sends all zeros.
      int[] data = {0, 0, 0};
      // Integer.parseInt throws NumberFormatException if the timer text is not a plain integer, so
      // the label must always hold one of 15, 10 or 5.
      int timer = Integer.parseInt(tvTimer.getText().toString());
      if (timer == 15) {
        tvTimer.setText(R.string.num_10);
        data[1] = 10;
      } else if (timer == 10) {
        tvTimer.setText(R.string.num_5);
        data[1] = 5;
      } else if (timer == 5) {
        tvTimer.setText(R.string.num_15);
        data[1] = 15;
      }
      // 通知广播
      MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());

      FrameSender.send(0x02, 0xff, 0x56, data);
    }
  };
  private Handler innerHandler;


  public DreamFragment() {
    // Required empty public constructor
  }

  /**
   * Disables the timer label at once and re-enables it after period milliseconds through
   * innerHandler, so initData must have created the handler first. A period of 0 still puts the
   * re-enable off until a later pass of the message loop.
   */
  private void disableButtons(long period) {
    tvTimer.setEnabled(false);
    innerHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        tvTimer.setEnabled(true);
      }
    }, period);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_dream, container, false);
  }

  @Override
  public void initData() {
    innerHandler = new Handler();

    if (getBaseActivity() != null) {
      if (getActivity() instanceof MainActivity) {
        ((MainActivity) getBaseActivity()).setCurrentFragmentReference(this);
      }
    }
  }

  /**
   * Replaces whatever child is in container_dream_main with an instance of clz and returns it, so
   * the caller can pass in the tab view.
   */
  public BaseAppFragment goToFragment(Class<? extends BaseAppFragment> clz, boolean addToBackStack) {
    return (BaseAppFragment) replaceFragment(R.id.container_dream_main, clz, addToBackStack);
  }

  @Override
  public void initEvent() {
    Timber.d("initEvent: is called");
    // Sets FrameSender's shared sequence to 69 each time the events are wired, before any frame
    // from this screen is sent.
    FrameSender.setSequence(69);
    // The views are looked up here, so initView must run before the listeners below are attached
    // to them.
    initView();
    img_house_dream.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The dialog opens only while a listener has been set through setmListener; onDetach
        // clears it again.
        if (mListener != null) {
          showDisConnectDialog();

        }
      }
    });
    tvTimer.setOnClickListener(timerOnClickListener);

    tab_music.setOnClickListener(this);
    tab_hotCompress.setOnClickListener(this);
    tab_airPressure.setOnClickListener(this);
    tab_knead.setOnClickListener(this);

    // Clears every tab selection, then shows HotCompressFragment as the first child and marks its
    // tab. lastCheckedViewId is set to match, so clicking that tab again does nothing.
    resetChecked();

    ((HotCompressFragment) goToFragment(HotCompressFragment.class, false)).setTab(tab_hotCompress);
    tab_hotCompress.setSelected(true);
    lastCheckedViewId = R.id.hcView;


  }

  @Override
  public void initView() {
    img_house_dream = (ImageView) ViewFinder.find(rootView, R.id.image_house_dream);
    tvTimer = (TextView) ViewFinder.find(rootView, R.id.text_timer_dream);
    tab_hotCompress = (HcView) ViewFinder.find(rootView, R.id.hcView);
    tab_knead = (KdView) ViewFinder.find(rootView, R.id.kdView);
    tab_airPressure = (ApView) ViewFinder.find(rootView, R.id.apView);
    tab_music = (McView) ViewFinder.find(rootView, R.id.mcView);


    disableButtons(0L);

  }


  public void setmListener(OnDreamFragmentInteractionListener mListener) {
    this.mListener = mListener;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }


  public interface OnDreamFragmentInteractionListener {
    void onDreamFragmentInteraction();
  }

  @Override
  public void onClick(View v) {
    // A repeat click on the visible tab returns here before any state changes.
    if (lastCheckedViewId == v.getId()) return;
    lastCheckedViewId = v.getId();
    resetChecked();
    // Each case selects one tab and swaps in its fragment, passing the tab view along; the
    // air-pressure child also gets this fragment as its parent.
    switch (v.getId()) {
      case R.id.hcView:
        tab_hotCompress.setSelected(true);
        ((HotCompressFragment) goToFragment(HotCompressFragment.class, false)).setTab(tab_hotCompress);
        break;

      case R.id.kdView:
        tab_knead.setSelected(true);
        ((KneadFragment) goToFragment(KneadFragment.class, false)).setTab(tab_knead);
        break;

      case R.id.apView:
        tab_airPressure.setSelected(true);
        AirPressureFragment airPressureFragment = (AirPressureFragment) goToFragment(AirPressureFragment.class, false);
        airPressureFragment.setTab(tab_airPressure);
        airPressureFragment.setParent(this);
        break;

      case R.id.mcView:
        tab_music.setSelected(true);
        ((MusicFragment) goToFragment(MusicFragment.class, false)).setTab(tab_music);
        break;
    }
  }

  @Override
  public void onDestroyView() {
    // Drops any pending re-enable runnable so it cannot touch the timer view after the view is
    // gone.
    innerHandler.removeCallbacksAndMessages(null);
    innerHandler = null;

    // Dismisses with state loss allowed, because this can run after the instance state has been
    // saved.
    if (disconnectFragment != null && disconnectFragment.isShowing()) {
      disconnectFragment.dismissAllowingStateLoss();
    }
    super.onDestroyView();
  }

  public void resetChecked() {
    tab_hotCompress.setSelected(false);
    tab_knead.setSelected(false);
    tab_airPressure.setSelected(false);
    tab_music.setSelected(false);
  }


  @Override
  public void onPause() {
    super.onPause();
    // The listener is keyed by class name and registered only between onResume and onPause, so
    // broadcasts sent while the fragment is paused do not reach it.
    MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, getClass().getName());
  }

  @Override
  public void onResume() {
    super.onResume();
    MiddleWare.getInstance().registerListener(EnableButtonEntry.class, getClass().getName(), this);
  }


  @Override
  public void onCall(EnableButtonEntry entry) {
    disableButtons(DISABLE_PRESS_TIME);
  }

  public void showDisConnectDialog() {
    // Reads the stored device name. The substring below throws if the name is null or shorter than
    // 17 characters.
    String bleName = getBaseActivity().getBreoApplication().getPreferenceHelper().get("deviceName.key", String.class);
    Bundle args = new Bundle();

    // strip the 17-character suffix from the stored device name
    String bleNameParse = bleName.substring(0, bleName.length() - 17);
    args.putString("bleName.key", bleNameParse);

    disconnectFragment = new DisconnectFragment();
    disconnectFragment.setArguments(args);
    disconnectFragment.show(getFragmentManager(), DisconnectFragment.class.getName());
    // Once the user confirms, the Bluetooth service is stopped and the fragment back stack is
    // popped.
    disconnectFragment.setOnDisconnectListener(new DisconnectFragment.OnDisconnectListener() {
      @Override
      public void onDisconnect() {
        BluetoothHelper.service.stop();
        getFragmentManager().popBackStack();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A successful result for DISCONNECT_REQUEST_CODE is handled like the dialog's onDisconnect:
    // the Bluetooth service is stopped and the back stack is popped.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case DISCONNECT_REQUEST_CODE:
          BluetoothHelper.service.stop();

          getFragmentManager().popBackStack();
          break;
      }
    }
  }
}
