/*
 * Provides an abstract Application base that, on process start, resets the shared ActivityStack,
 * records whether external storage can be written, plants a Timber tree chosen by the subclass,
 * builds a PreferenceHelper from the subclass's preference name and registers activity lifecycle
 * callbacks. Those callbacks keep ActivityStack in step with each created and destroyed
 * BaseActivity. exitApp relies on that stack to finish the tracked screens before it ends the
 * process.
 */
package com.zenlenix.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import android.support.v4.content.ContextCompat;

import timber.log.Timber;

import com.zenlenix.logging.DefaultLogger;
import com.zenlenix.util.PreferenceHelper;

public abstract class BaseApplication extends Application {

    private ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Set in onCreate. On API levels above Lollipop it holds the runtime WRITE_EXTERNAL_STORAGE
     * grant. At Lollipop and below it is always true. It does not update if the grant changes
     * later.
     */
    public static boolean hasStoragePermission = false;


    /**
     * 是否使用默认的Logger，返回false时不输出日志
     */
    protected abstract boolean useDefaultLogger();

    /**
     * 获取自定义Preference名称
     */
    protected abstract String getPreferenceName();


    private PreferenceHelper preferenceHelper;

    /**
     * Returns null until onCreate has run.
     */
    public PreferenceHelper getPreferenceHelper() {
        return preferenceHelper;
    }


    /**
     * 退出整个APP
     */
    public void exitApp() {
        ActivityStack.getInstance().finishAll();
        System.exit(0);
    }

    public ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only BaseActivity instances are tracked, so other activities never enter the
                // stack.
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    ActivityStack.getInstance().addActivity(baseActivity, true);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    ActivityStack.getInstance().removeActivity(baseActivity.getActivityTag());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        };
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("gtt", "onCreate: com.zenlenix");

        ActivityStack.getInstance().clear();
        ActivityStack.getInstance().init();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            hasStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            hasStoragePermission = true;
        }

        // Drops any previously registered callbacks, so a repeated onCreate does not leave two
        // sets registered.
        if (lifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        // True plants Timber's DebugTree. False plants DefaultLogger, whose empty log method
        // silences all Timber output.
        if (!useDefaultLogger()) {
            Timber.plant(new DefaultLogger());
        }else {
            Timber.plant(new Timber.DebugTree());
        }


        // getPreferenceName is called here, so subclasses must return a usable name by the time
        // onCreate runs.
        preferenceHelper = new PreferenceHelper(this, getPreferenceName());

        lifecycleCallbacks = createLifecycleCallbacks();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
