/*
 * Sets the air pressure on a connected device in one of two ways: one of four preset radio
 * buttons, or three seek bars for individual areas. Each choice becomes a frame sent through
 * FrameSender and is recorded in the shared ApView tab. Every send announces an EnableButtonEntry
 * through MiddleWare; while the fragment is resumed it listens for these and locks its controls
 * for DreamFragment.DISABLE_PRESS_TIME. onResume restores the controls from the tab without
 * sending anything. The first seek-bar change after a preset sends a mode frame and holds back the
 * bar's own frame for 500 ms through InnerHandler.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.machine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.protocol.FrameSender;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.MiddleWare;
import com.dordedex.axiom.galaxy.pro.ui.MiddleWare.entry.EnableButtonEntry;
import com.dordedex.axiom.galaxy.pro.util.ViewFinder;
import com.dordedex.axiom.galaxy.pro.widget.ApView;

import timber.log.Timber;

import java.lang.ref.WeakReference;

public class AirPressureFragment extends BaseAppFragment implements MiddleWare.MiddleWareListener<EnableButtonEntry> {
    private static final String TAG = "AirPressureFragment";
    @BindView(R.id.rbWeakAir)
    RadioButton rbWeakAir;
    @BindView(R.id.rbMiddleAir)
    RadioButton rbMiddleAir;
    @BindView(R.id.rbStrongAir)
    RadioButton rbStrongAir;
    @BindView(R.id.rbLoopAir)
    RadioButton rbLoopAir;
    @BindView(R.id.rgAirModeDefault)
    RadioGroup rgAirModeDefault;
    private OnFragmentInteractionListener mListener;
    private ImageView imgEarEye;
    private ImageView imgFengchi;
    private ImageView imgTemple;
    private SeekBar sbEarEye;
    private SeekBar sbFengchi;
    private SeekBar sbTemple;
    /**
     * Set through setParent and cleared in onDestroy.
     */
    private DreamFragment parent;
    /**
     * True only while onResume restores the radio group, so the checked-change listener records
     * the mode without animating or sending a frame.
     */
    private boolean isOnResume;
    /**
     * True while a preset radio button is the active mode; the first real seek-bar drag sets it to
     * false and clears the radio group.
     */
    private boolean isDefaultMode = true;
    /**
     * True until the first seek-bar change after a preset is picked; while it is true, that change
     * first sends the custom-mode frame.
     */
    boolean isFirstDIY = true;
    /**
     * Used for the delayed re-enabling of controls and the delayed seek-bar frames. Only initData
     * creates it and onDestroyView sets it to null, so disableButtons needs initData to have run
     * first.
     */
    private InnerHandler innerHandler;
    /**
     * Shared store for the current mode (0 to 4) and the three area levels. It is supplied through
     * setTab and must be set before initEvent's listeners or onResume use it.
     */
    private ApView tab;

    /**
     * Locks all four presets and all three seek bars, then posts one runnable that unlocks them
     * after delay milliseconds. With a delay of 0 the controls stay locked only until the
     * handler's queue reaches that runnable.
     */
    private void disableButtons(long delay) {
        rbWeakAir.setEnabled(false);
        rbMiddleAir.setEnabled(false);
        rbStrongAir.setEnabled(false);
        rbLoopAir.setEnabled(false);
        sbFengchi.setEnabled(false);
        sbEarEye.setEnabled(false);
        sbTemple.setEnabled(false);

        innerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rbWeakAir.setEnabled(true);
                rbMiddleAir.setEnabled(true);
                rbStrongAir.setEnabled(true);
                rbLoopAir.setEnabled(true);
                sbFengchi.setEnabled(true);
                sbEarEye.setEnabled(true);
                sbTemple.setEnabled(true);
            }
        }, delay);
    }

    /**
     * Grows the view from 0.7 to full size in both axes over duration milliseconds. The view is
     * disabled when the animation starts and enabled when it ends, so it cannot be tapped again
     * mid-animation.
     */
    private void scaleView(final View targetView, long duration) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(targetView, "scaleX", 0.7f, 1.0f, 1.0f);
        ObjectAnimator ob = ObjectAnimator.ofFloat(targetView, "scaleY", 0.7f, 1.0f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oa, ob);
        set.addListener(new Animator.AnimatorListener() {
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
        set.setDuration(duration);
        set.start();
    }

    @Override
    public void initData() {
        innerHandler = new InnerHandler(this);
    }

    @Override
    public void initEvent() {
        rgAirModeDefault.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first element is the mode code. The weak, middle and strong presets
                // overwrite it with 3, 2 and 1, and the loop preset sends it unchanged as 0.
                final int[] params = {0, 2, 1};
                // clearCheck, used when a seek bar takes over, reports -1; skipping it keeps that
                // clearing from counting as a preset choice.
                if (checkedId != -1) {
                    final RadioButton rb = ViewFinder.findView(rootView, checkedId);
                    if (rb.isChecked()) {
                        switch (checkedId) {
                            case R.id.rbWeakAir:
                                // Announced before the flags change. Once the fragment is
                                // registered in onResume, this lock also reaches the fragment
                                // itself, even when onResume is only restoring the selection.
                                MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                                isDefaultMode = true;
                                isFirstDIY = true;
                                params[0] = 3;
                                tab.setMode(3);
                                // During onResume's restore the tab is updated, but no animation
                                // runs and no frame is sent, so reopening the screen does not
                                // resend the preset.
                                if (!isOnResume) {
                                    scaleView(rbWeakAir, 800);
                                    FrameSender.send(2, 255, 82, params);
                                }
                                break;
                            case R.id.rbMiddleAir:
                                MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                                isDefaultMode = true;
                                isFirstDIY = true;
                                params[0] = 2;
                                tab.setMode(2);
                                if (!isOnResume) {
                                    scaleView(rbMiddleAir, 800);
                                    FrameSender.send(2, 255, 82, params);
                                }
                                break;
                            case R.id.rbStrongAir:
                                MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                                isDefaultMode = true;
                                isFirstDIY = true;
                                params[0] = 1;
                                tab.setMode(1);
                                if (!isOnResume) {
                                    scaleView(rbStrongAir, 800);
                                    FrameSender.send(2, 255, 82, params);
                                }
                                break;
                            case R.id.rbLoopAir:
                                MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                                isDefaultMode = true;
                                isFirstDIY = true;
                                tab.setMode(0);
                                if (!isOnResume) {
                                    scaleView(rbLoopAir, 800);
                                    FrameSender.send(2, 255, 82, params);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        sbEarEye.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbTemple.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbFengchi.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * One listener shared by all three seek bars. It sends frames only when a touch ends, so
     * progress set from code, as in onResume, is just logged by onProgressChanged.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Progress at the start of the current touch, compared on release to tell whether the bar
        // actually moved.
        public int initProgress;

        @Override
        public void onProgressChanged(SeekBar ssb, int progress, boolean fromUser) {
            Timber.v("onProgressChanged: " + progress + "  fromUser:" + fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar ssb) {
            initProgress = ssb.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar ssb) {
            final int[] params = {4, 2, 1};
            final int progress = ssb.getProgress();
            // Turns the 0 to 100 bar into the level the frame carries: progress / 10 + 1, so 0
            // gives 1, 45 gives 5 and 100 gives 11. The three arrays are equal, and only the one
            // for the released bar is used.
            final int[] param_ears = {progress / 10 + 1, 0, 0};
            final int[] param_temple = {progress / 10 + 1, 0, 0};
            final int[] param_fengchi = {progress / 10 + 1, 0, 0};
            // A drag that ends where it started sends nothing and changes nothing, so a chosen
            // preset stays.
            if (initProgress != progress) {
                if (isDefaultMode) {
                    // Clearing the radio group fires onCheckedChanged with -1, which that listener
                    // ignores, so no preset frame goes out.
                    rgAirModeDefault.clearCheck();
                }
                isDefaultMode = false;
                // Mode 4 is the custom mode that onResume later restores as an empty radio group.
                tab.setMode(4);
                switch (ssb.getId()) {
                    case R.id.seekbar_ear_eye:
                        MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                        tab.setEarEye(progress);
                        // Picks one of three icons by band: 0 to 33, 34 to 67 and 68 to 100. The
                        // other two bars use the same bands.
                        if (progress >= 0 && progress <= 33) {
                            imgEarEye.setImageResource(R.mipmap.dream_ic_ear_eye1);
                        } else if (34 <= progress && progress <= 67) {
                            imgEarEye.setImageResource(R.mipmap.dream_ic_ear_eye2);
                        } else if (68 <= progress && progress <= 100) {
                            imgEarEye.setImageResource(R.mipmap.dream_ic_ear_eye3);
                        }
                        // isDefaultMode has just been set to false, so only isFirstDIY decides
                        // here. After a preset, the first bar change sends the mode frame {4, 2,
                        // 1} and the bar frame follows later; every later change sends the bar
                        // frame at once.
                        if (!isDefaultMode && isFirstDIY) {
                            //先发送自定义模式命令
                            FrameSender.send(2, 255, 82, params);
                            // Message code 0 tells InnerHandler to send this array with command
                            // 96, the same command the else branch uses.
                            Message msg = innerHandler.obtainMessage(0, param_ears);
                            //延时500ms再发送耳眼的自定义命令
                            innerHandler.sendMessageDelayed(msg, 500);
                            isFirstDIY = false;
                        } else {
                            FrameSender.send(2, 255, 96, param_ears);
                            Log.i("seekbar", "seekbar_ear_eye发数据了");
                        }

                        break;
                    case R.id.seekbar_temple:
                        MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                        tab.setTemple(progress);
                        if (progress >= 0 && progress <= 33) {
                            imgTemple.setImageResource(R.mipmap.dream_ic_temple1);
                        } else if (34 <= progress && progress <= 67) {
                            imgTemple.setImageResource(R.mipmap.dream_ic_temple2);
                        } else if (68 <= progress && progress <= 100) {
                            imgTemple.setImageResource(R.mipmap.dream_ic_temple3);
                        }
                        if (!isDefaultMode && isFirstDIY) {
                            FrameSender.send(2, 255, 82, params);
                            // Code 2 makes InnerHandler send this array with command 93, the
                            // temple command in the else branch.
                            Message msg = innerHandler.obtainMessage(2, param_temple);
                            innerHandler.sendMessageDelayed(msg, 500);
                            isFirstDIY = false;
                        } else {
                            FrameSender.send(2, 255, 93, param_temple);
                            Log.i("seekbar", "seekbar_temple发数据了");
                        }
                        break;
                    case R.id.seekbar_fengchi:
                        MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                        tab.setFengchi(progress);
                        if (progress >= 0 && progress <= 33) {
                            imgFengchi.setImageResource(R.mipmap.dream_ic_fengchi1);
                        } else if (34 <= progress && progress <= 67) {
                            imgFengchi.setImageResource(R.mipmap.dream_ic_fengchi2);
                        } else if (68 <= progress && progress <= 100) {
                            imgFengchi.setImageResource(R.mipmap.dream_ic_fengchi3);
                        }
                        if (!isDefaultMode && isFirstDIY) {
                            FrameSender.send(2, 255, 82, params);
                            // Code 1 makes InnerHandler send this array with command 97, matching
                            // the direct send in the else branch.
                            Message msg = innerHandler.obtainMessage(1, param_fengchi);
                            innerHandler.sendMessageDelayed(msg, 500);
                            isFirstDIY = false;
                        } else {
                            FrameSender.send(2, 255, 97, param_fengchi);
                            Log.i("seekbar", "seekbar_fengchi发数据了");
                        }
                        break;
                }
            }
        }
    };


    @Override
    public void initView() {
        imgEarEye = ViewFinder.findView(rootView, R.id.img_earEye);
        imgFengchi = ViewFinder.findView(rootView, R.id.img_fengchi);
        imgTemple = ViewFinder.findView(rootView, R.id.img_temple);
        sbEarEye = ViewFinder.findView(rootView, R.id.seekbar_ear_eye);
        sbFengchi = ViewFinder.findView(rootView, R.id.seekbar_fengchi);
        sbTemple = ViewFinder.findView(rootView, R.id.seekbar_temple);
        // Uses innerHandler, so it depends on initData having created it. A delay of 0 locks the
        // controls and queues their immediate unlock.
        disableButtons(0);
    }

    @Override
    public void onCall(EnableButtonEntry entry) {
        // Runs for every EnableButtonEntry announced while registered, including the ones this
        // fragment announces itself, so any send locks these controls for the shared press time.
        disableButtons(DreamFragment.DISABLE_PRESS_TIME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_air_pressure, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        parent = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Dropping pending callbacks and messages keeps a queued unlock or delayed frame from
        // touching views that are gone. Setting the handler to null means disableButtons must not
        // be called after this point.
        innerHandler.removeCallbacksAndMessages(null);
        innerHandler = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered and removed under the class name, matching onResume, so it
        // only receives entries between onResume and onPause.
        MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MiddleWare.getInstance().registerListener(EnableButtonEntry.class, getClass().getName(), this);
        // Raised before the radio group is restored so onCheckedChanged updates the tab without
        // animating or sending. It is lowered again at the end of this method.
        isOnResume = true;
        // Maps the stored mode back to a preset: 0 loop, 1 strong, 2 middle, 3 weak; 4, the custom
        // mode, leaves nothing checked.
        if (tab.getMode() == 0) {
            rgAirModeDefault.check(R.id.rbLoopAir);
        } else if (tab.getMode() == 1) {
            rgAirModeDefault.check(R.id.rbStrongAir);
        } else if (tab.getMode() == 2) {
            rgAirModeDefault.check(R.id.rbMiddleAir);
        } else if (tab.getMode() == 3) {
            rgAirModeDefault.check(R.id.rbWeakAir);
        } else if (tab.getMode() == 4) {
            rgAirModeDefault.clearCheck();
        }
        // Restores each bar and its icon from the tab using the same bands as the touch handler.
        // setProgress does not reach onStopTrackingTouch, so nothing is sent.
        sbEarEye.setProgress(tab.getEarEye());
        if (tab.getEarEye() >= 0 && tab.getEarEye() <= 33) {
            imgEarEye.setImageResource(R.mipmap.dream_ic_ear_eye1);
        } else if (34 <= tab.getEarEye() && tab.getEarEye() <= 67) {
            imgEarEye.setImageResource(R.mipmap.dream_ic_ear_eye2);
        } else if (68 <= tab.getEarEye() && tab.getEarEye() <= 100) {
            imgEarEye.setImageResource(R.mipmap.dream_ic_ear_eye3);
        }
        sbFengchi.setProgress(tab.getFengchi());
        if (tab.getFengchi() >= 0 && tab.getFengchi() <= 33) {
            imgFengchi.setImageResource(R.mipmap.dream_ic_fengchi1);
        } else if (34 <= tab.getFengchi() && tab.getFengchi() <= 67) {
            imgFengchi.setImageResource(R.mipmap.dream_ic_fengchi2);
        } else if (68 <= tab.getFengchi() && tab.getFengchi() <= 100) {
            imgFengchi.setImageResource(R.mipmap.dream_ic_fengchi3);
        }
        sbTemple.setProgress(tab.getTemple());
        if (tab.getTemple() >= 0 && tab.getTemple() <= 33) {
            imgTemple.setImageResource(R.mipmap.dream_ic_temple1);
        } else if (34 <= tab.getTemple() && tab.getTemple() <= 67) {
            imgTemple.setImageResource(R.mipmap.dream_ic_temple2);
        } else if (68 <= tab.getTemple() && tab.getTemple() <= 100) {
            imgTemple.setImageResource(R.mipmap.dream_ic_temple3);
        }


        isOnResume = false;
    }

    public void setParent(DreamFragment parent) {
        this.parent = parent;
    }

    public void setTab(ApView tab) {
        this.tab = tab;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Static and holding the fragment only through a weak reference, so messages waiting in the
     * queue do not keep a destroyed fragment alive. If the fragment has already been collected,
     * the message is dropped.
     */
    static class InnerHandler extends Handler {
        private WeakReference<AirPressureFragment> weakReference;

        public InnerHandler(AirPressureFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AirPressureFragment fragment = weakReference.get();
            if (fragment != null) {
                // The message code selects the area: 0 ear-eye (command 96), 1 fengchi (97), 2
                // temple (93). Each send first announces an EnableButtonEntry, so the controls
                // lock again when the delayed frame goes out.
                switch (msg.what) {
                    case 0:
                        final int[] param_ears = (int[]) msg.obj;
                        MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                        FrameSender.send(2, 255, 96, param_ears);
                        break;
                    case 1:
                        final int[] param_fengchi = (int[]) msg.obj;
                        MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                        FrameSender.send(2, 255, 97, param_fengchi);
                        break;
                    case 2:
                        final int[] param_temple = (int[]) msg.obj;
                        MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
                        FrameSender.send(2, 255, 93, param_temple);
                        break;
                }
            }
        }
    }
}
