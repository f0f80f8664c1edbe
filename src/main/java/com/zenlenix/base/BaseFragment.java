/*
 * Lazy-init fragment base. onViewCreated binds views, keeps rootView, allows init and clears the
 * done flag, so every new view is initialised once more. callFragment runs initData, initView and
 * initEvent at most once per view, and only after some call with false. onAttach requires the host
 * to be a BaseActivity. replaceFragment builds a new instance of a class and swaps it into a
 * container under a tag.
 */
package com.zenlenix.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import timber.log.Timber;

import butterknife.ButterKnife;

/**
 * Fragment twin of BaseDialogFragment: initData, initView and initEvent run once the view exists
 * and callFragment(false) has been called.
 */
public abstract class BaseFragment<T> extends Fragment {

    protected boolean isInitFragment = false;

    /**
     * Set once a view exists; callFragment does nothing before that.
     */
    private boolean isCanInit = false;

    /**
     * Starts true and only ever becomes false, through a callFragment(false) call.
     */
    private boolean fromThis = true;

    private BaseActivity baseActivity;

    protected View rootView;

    /**
     * Removes the fragment held under the tag, then puts a new instance of the class in the
     * container under that tag.
     */
    public BaseFragment replaceFragment(int containerViewId, Class<? extends BaseFragment> clazz, String tag, boolean isAddBackStack) {
        try {
            FragmentManager fm = getFragmentManager();
            if (!TextUtils.isEmpty(tag)) {
                BaseFragment baseFragment = (BaseFragment) fm.findFragmentByTag(tag);
                if (baseFragment != null) {
                    // The earlier fragment under this tag is removed in its own commit. Both this
                    // commit and the replace below are asynchronous.
                    fm.beginTransaction().remove(baseFragment).commit();
                }
            }
            // Requires a public no-argument constructor; if instantiation fails, the error is
            // logged and null is returned.
            BaseFragment fragment = clazz.newInstance();
            FragmentTransaction transaction = fm.beginTransaction();
            if (isAddBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.replace(containerViewId, fragment, tag);
            transaction.commit();
            return fragment;
        } catch (java.lang.InstantiationException e) {
            Timber.d(e, e.getMessage());
        } catch (IllegalAccessException e) {
            Timber.d(e, e.getMessage());
        }
        return null;
    }

    /**
     * 以类名为tag替换fragment
     */
    public BaseFragment replaceFragment(int containerViewId, Class<? extends BaseFragment> clazz, boolean isAddBackStack) {
        // The class name is the tag, so a second call for the same class first removes the earlier
        // instance.
        return replaceFragment(containerViewId, clazz, clazz.getName(), isAddBackStack);
    }

    /**
     * 懒加载初始化
     */
    public synchronized void callFragment(boolean flag) {
        // Example: callFragment(true) before any false call leaves fromThis true and does nothing.
        // After onActivityCreated's false call, a later true call can still init a fresh view.
        if (!flag) {
            fromThis = flag;
        }
        if (isCanInit && !isInitFragment && !fromThis) {
            isInitFragment = true;
            initData();
            initView();
            initEvent();
        }
    }

    public abstract void initData();

    public abstract void initView();

    public abstract void initEvent();

    @Override
    final public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callFragment(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if the host activity is not a BaseActivity.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    final public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        rootView = view;
        // A recreated view resets this flag, so the init steps run again against the new views.
        isInitFragment = false;
        isCanInit = true;
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }
}
