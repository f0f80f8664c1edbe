/*
 * Provides an abstract DialogFragment base with tag-based helpers for adding and replacing
 * fragments, plus a one-time lazy initialization. onViewCreated binds ButterKnife views, keeps the
 * root view and arms initialization. onActivityCreated then calls callFragment(false), which runs
 * initData, initView and initEvent once for each created view. Both lifecycle methods are final,
 * so subclasses hook in only through those three abstract methods. The host activity must be a
 * BaseActivity, because onAttach casts it.
 */
package com.zenlenix.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import timber.log.Timber;

import butterknife.ButterKnife;

public abstract class BaseDialogFragment extends DialogFragment {

    private static final String TAG = "BaseDialogFragment";

    /**
     * 初始化fragment,防止重复初始化
     */
    protected boolean isInitFragment = false;


    /**
     * 懒加载 视图是否已创建，可以初始化
     */
    private boolean isCanInit = false;
    /**
     * Starts true, so callFragment(true) does nothing until a callFragment(false) call clears it.
     * Nothing here sets it back to true.
     */
    private boolean fromThis=true;

    private BaseActivity baseActivity;
    private ProgressDialog mProgressDialog;

    protected View rootView;


    /**
     * 添加fragment
     */
    public BaseFragment addFragment(int containerViewId, BaseFragment fragment, String tag, boolean isAddBackTack) {
        // A null fragment is only logged, and null is returned. commit schedules the transaction
        // rather than running it at once.
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(containerViewId, fragment, tag);
            if (isAddBackTack) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        } else {
            Timber.d("添加fragment失败,fragment=" + fragment);
        }
        return fragment;
    }

    /**
     * 移除同tag的fragment后添加新实例
     */
    public BaseFragment addFragment(int containerViewId, Class<? extends BaseFragment> clazz, String tag, boolean isAddBackTack) {
        try {
            FragmentManager fm = getFragmentManager();
            // An empty or null tag skips the lookup. Otherwise any fragment under that tag is
            // first removed in its own committed transaction. The found fragment is cast to
            // BaseFragment, so a tag held by another fragment type throws ClassCastException.
            if (!TextUtils.isEmpty(tag)) {
                BaseFragment baseFragment = (BaseFragment) fm.findFragmentByTag(tag);
                if (baseFragment != null) {
                    fm.beginTransaction().remove(baseFragment).commit();
                }
            }
            // newInstance needs an accessible no-argument constructor. If instantiation fails, the
            // exception is logged and null is returned.
            return addFragment(containerViewId, clazz.newInstance(), tag, isAddBackTack);
        } catch (java.lang.InstantiationException e) {
            Timber.d(e, e.getMessage());
        } catch (IllegalAccessException e) {
            Timber.d(e, e.getMessage());
        }
        return null;
    }

    /**
     * 以类名为tag添加fragment
     */
    public BaseFragment addFragment(int containerViewId, Class<? extends BaseFragment> clazz, boolean isAddBackStack) {
        // For example, a class a.b.HomeFragment is added under the tag "a.b.HomeFragment", so a
        // second call removes the earlier instance before it adds the new one.
        return addFragment(containerViewId, clazz, clazz.getName(), isAddBackStack);
    }

    /**
     * replace,same the add
     */
    public BaseFragment replaceFragment(int containerViewId, BaseFragment fragment, String tag, boolean isAddBackStack) {
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (isAddBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.replace(containerViewId, fragment, tag);
            transaction.commit();
        } else {
            Timber.d("添加fragment失败");
        }
        return fragment;
    }

    /**
     * 以类名为tag替换fragment
     */
    public BaseFragment replaceFragment(int containerViewId, BaseFragment fragment, boolean isAddBackStack) {
        // fragment.getClass() runs before the null check in the four-argument overload, so a null
        // fragment throws NullPointerException here.
        return replaceFragment(containerViewId, fragment, fragment.getClass().getName(), isAddBackStack);
    }

    public BaseFragment replaceFragment(int containerViewId, Class<? extends BaseFragment> clazz, String tag, boolean isAddBackStack) {
        try {
            FragmentManager fm = getFragmentManager();
            if (!TextUtils.isEmpty(tag)) {
                BaseFragment baseFragment = (BaseFragment) fm.findFragmentByTag(tag);
                if (baseFragment != null) {
                    fm.beginTransaction().remove(baseFragment).commit();
                }
            }
            // Uses the same tag lookup and removal as the class-based addFragment, then replace
            // swaps out whatever occupies the container.
            return replaceFragment(containerViewId, clazz.newInstance(), tag, isAddBackStack);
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
        return replaceFragment(containerViewId, clazz, clazz.getName(), isAddBackStack);
    }

    /**
     * 懒加载初始化
     */
    public synchronized void callFragment(boolean flag) {
       // Only a false flag changes state: it clears fromThis for good, while true leaves it as it
       // was.
       if(!flag){
           fromThis=flag;
       }
        Timber.v("callFragment: fromThis:%s",flag);
        // 懒加载实现
        if (isCanInit && !isInitFragment && !fromThis) {
            // 初始化
            isInitFragment = true;
            // Runs only after onViewCreated has set isCanInit, only if this view is not yet
            // initialized, and only once fromThis is cleared. isInitFragment is set first, so
            // repeated calls do not rerun data, view and event setup.
            initData();
            initView();
            initEvent();
        }
    }

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 定义控件事件监听
     */
    public abstract void initEvent();

    @Override
    final public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callFragment(false);
        // When a dialog exists, touches outside it no longer cancel it.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        Timber.v("onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the chosen style, which removes the title area.
        setStyle(STYLE_NO_TITLE, 0);
        Timber.v("onCreate");
    }

    @Override
    final public void onViewCreated(View view, Bundle savedInstanceState) {
        // Resetting isInitFragment here means a recreated view is initialized again by the next
        // callFragment(false).
        super.onViewCreated(view, savedInstanceState);
        // bind
        ButterKnife.bind(this, view);
        rootView = view;
        // 到此准备加载
        isInitFragment = false;
        // 可以加载
        isCanInit = true;
        Timber.v("onViewCreated");
    }

    /**
     * 获取对应的BaseActivity
     */
    public BaseActivity getBaseActivity() {
        return baseActivity;
    }


}
