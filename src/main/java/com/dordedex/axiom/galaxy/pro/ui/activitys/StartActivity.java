/*
 * Splash screen: each onResume starts a 500 ms countdown whose finish opens MainActivity and
 * finishes the current activity through ActivityStack. onPause cancels the countdown and clears
 * any pending handler messages, so leaving and returning restarts the full 500 ms wait. Back
 * presses are swallowed so the splash cannot be dismissed by hand.
 */
package com.dordedex.axiom.galaxy.pro.ui.activitys;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;

import com.zenlenix.base.ActivityStack;
import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.base.BaseAppActivity;

public class StartActivity extends BaseAppActivity implements View.OnClickListener {


    /**
     * Delay in milliseconds before moving on to MainActivity.
     */
    private static final long STAY_ACTIVITY_TIME_LENGTH = 500;
    private long lastTime;

    private boolean isJumpOther = false;
    private CountDownTimer countDownTimer;
    private Handler handler;
    private boolean isRongYunInit = false;
    private boolean needSkip = false;


    private void startMainActivity(long remainTime) {
        // Cancels any earlier timer so that repeated onResume calls never leave two countdowns
        // running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Both the duration and the tick interval are remainTime, so only onFinish does any work.
        countDownTimer = new CountDownTimer(remainTime, remainTime) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // onPause cancels the timer, so this runs only while the splash screen is in
                // front.
                isJumpOther = true;
                //跳到主菜单
                callMe(MainActivity.class);
                ActivityStack.getInstance().finishCurrentActivity();

            }
        };
        countDownTimer.start();
    }


    @Override
    protected int contentView() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {
        lastTime = System.currentTimeMillis();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView() {
    }

    /**
     * Left empty so back presses do nothing while the splash screen is shown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the countdown again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //直接启动主界面
        startMainActivity(STAY_ACTIVITY_TIME_LENGTH);
    }


}
