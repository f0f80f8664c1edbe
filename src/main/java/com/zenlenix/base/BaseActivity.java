/*
 * Base activity with a fixed startup order. onCreate sets the layout from contentView(), binds
 * views with ButterKnife, then calls the initBaseView hook, initData, initView and initEvent in
 * turn, so each step can rely on the ones before it. The class also has helpers that start
 * activities, with or without a result, and that find and request runtime permissions not yet
 * granted.
 */
package com.zenlenix.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

public abstract class BaseActivity extends FragmentActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 100;

    /**
     * 布局id；在setContentView之前调用，子类可在此请求窗口特性
     */
    protected abstract int contentView();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initEvent();

    protected void initBaseView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView());
        // Binding needs the content view in place, so it comes after setContentView and before any
        // init step that uses bound views.
        ButterKnife.bind(this);
        initBaseView();
        initData();
        initView();
        initEvent();
    }

    /**
     * Identifies this instance in ActivityStack.
     */
    public String getActivityTag() {
        // Class name plus hashCode, so two live instances of the same activity get different tags.
        return getClass().getName() + "@" + hashCode();
    }

    public void callMe(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void callMeForBack(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Keeps the given order and returns an empty list when every permission is already granted.
     */
    public List<String> findUnAskedPermissions(List<String> permissions) {
        List<String> unAsked = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                unAsked.add(permission);
            }
        }
        return unAsked;
    }

    public void askPermissions(List<String> permissions) {
        // An empty list sends no request. Results come back under request code 100.
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }
}
