/*
 * The main screen, which hosts two tab fragments in R.id.container and switches between them from
 * a CheckButtonGroup. initView looks up the views, pads the root for the status bar and calls
 * initFragment. initFragment fills fragmentList, reusing any fragment the FragmentManager already
 * holds under its simple class name, then shows tab 0. initEvent needs the views from initView,
 * because it wires the group so that each selection calls showFragment. Back presses go first to
 * the machine tab's current child fragment, then to the back stack, and otherwise exit the app.
 */
package com.dordedex.axiom.galaxy.pro.ui.activitys;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.base.BaseAppActivity;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.DreamFragment;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.MachineContentFragment;
import com.dordedex.axiom.galaxy.pro.ui.fragments.shop.ShopFragment;
import com.dordedex.axiom.galaxy.pro.widget.ChangeColorIconTextView;
import com.dordedex.axiom.galaxy.pro.widget.CheckButtonGroup;
import com.dordedex.axiom.galaxy.pro.widget.CheckButtonView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseAppActivity {

    /**
     * Bundle key under which each newly created tab fragment receives its position in
     * fragmentClasses.
     */
    public static final String FRAGMENT_INDEX_KEY = "fragmentIndex.key";
    /**
     * Key under which onSaveInstanceState stores radioButtonIds and onRestoreInstanceState reads
     * them back.
     */
    public static final String RADIO_BUTTON_IDS_BKEY = "radio_button_ids.bkey";


    private static final String TAG = "MainActivity";

    private BluetoothAdapter mAdapter;

    private List<ChangeColorIconTextView> tabs;
    private FragmentManager fragmentManager;
    private CheckButtonGroup rgMainMenu;
    private CheckButtonView rbMachine;
    private FrameLayout frameLayout;
    private FragmentTransaction transaction;
    private RelativeLayout ui;

    private String machine_state = "STATE_MACHINE";

    /**
     * String resource ids for the tab labels, in the same order as fragmentClasses.
     */
    private int[] radioButtonIds = new int[]{
            R.string.text_tabMachine,
            R.string.text_tabShop
    };

    /**
     * Tab order: position 0 is the machine tab and 1 the shop tab, matching currentIndex; each
     * fragment is tagged with getSimpleName so it can be found again by tag.
     */
    private Class[] fragmentClasses = new Class[]{
            MachineContentFragment.class,
            ShopFragment.class,
    };

    //当前选中的fragment
    private int currentIndex = 0;
    /**
     * Parallel to fragmentClasses: entry i is the fragment for tab i, whether reused or newly
     * created.
     */
    private List<BaseAppFragment> fragmentList = new ArrayList<>();


    private void initFragment() {
        currentIndex = 0;
        fragmentList.clear();

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        //查找本地是否有fragment存在，有的花就不需要在允许新建
        try {
            for (int i = 0; i < fragmentClasses.length; i++) {

                // After the activity is recreated, the manager may still hold a fragment tagged
                // "MachineContentFragment"; it is reused as is, without being added again or given
                // new arguments.
                BaseAppFragment baseAppFragment = (BaseAppFragment) fragmentManager.findFragmentByTag(fragmentClasses[i].getSimpleName());
                Bundle args = new Bundle();
                args.putInt(FRAGMENT_INDEX_KEY, i);
                if (baseAppFragment != null) {
                    fragmentList.add(baseAppFragment);
                } else {

                    baseAppFragment = (BaseAppFragment) fragmentClasses[i].newInstance();
                    baseAppFragment.setArguments(args);
                    fragmentList.add(baseAppFragment);
                    // fragmentList.get(i) is the fragment just created, because exactly one entry
                    // is appended per index, in order.
                    ft.add(R.id.container, fragmentList.get(i), fragmentList.get(i).getClass().getSimpleName());
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // commitAllowingStateLoss lets the adds go through even after state has been saved;
        // showing tab 0 then runs as a separate transaction.
        ft.commitAllowingStateLoss();
        showFragment(currentIndex);
    }

    private void showExitDialog() {
        // Finishes this activity and then calls exitApp on the application; no dialog is shown.
        finish();

        getBreoApplication().exitApp();
    }

    /**
     * set the fragment which you want show to the main
     */
    private void showFragment(int position) {
        // One transaction shows the fragment at position and hides all the others, and only the
        // shown one gets callFragment(false). The instance the manager holds under the tag is
        // preferred, with the list entry as the fallback. A position outside 0..size-1 hides every
        // tab.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            BaseAppFragment currentFragment = fragmentList.get(i);
            BaseAppFragment managedFragment = (BaseAppFragment) fragmentManager.findFragmentByTag(currentFragment.getClass().getSimpleName());
            if (i == position) {
                if (managedFragment != null) {
                    ft.show(managedFragment);
                    managedFragment.callFragment(false);
                } else {
                    ft.show(currentFragment);
                    currentFragment.callFragment(false);
                }
            } else {
                if (managedFragment != null) {
                    ft.hide(managedFragment);
                } else {
                    ft.hide(currentFragment);
                }
            }
        }
        // Plain commit, unlike initFragment, so it throws IllegalStateException if called after
        // the activity state has been saved.
        ft.commit();
    }

    @Override
    protected int contentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // Runtime permissions apply from API 23. Every permission the package declares goes
        // through findUnAskedPermissions to askPermissions. If none are declared,
        // requestedPermissions is null, and the exception from Arrays.asList is caught and
        // printed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            android.content.pm.PackageManager pm = null;
            try {
                pm = getPackageManager();
                android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
                String[] permissions = packageInfo.requestedPermissions;
                List<String> mPermissionList = Arrays.asList(permissions);
                askPermissions(findUnAskedPermissions(mPermissionList));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initEvent() {
        rgMainMenu.setOnCheckedChangeListener(new CheckButtonGroup.OnCheckedChangeListener() {
            @Override
            public void onSelectedChanged(CheckButtonGroup checkedBtn, int id) {
                // Maps a button id to its index in fragmentClasses; an unknown id leaves
                // currentIndex unchanged and re-shows the current tab.
                switch (id) {
                    case R.id.rbMachine:
                        currentIndex = 0;
                        break;
                    case R.id.rbShop:
                        currentIndex = 1;
                        break;

                }
                showFragment(currentIndex);
            }
        });
        // Marks the machine tab selected, matching the index 0 that initFragment already shows.
        rbMachine.setSelected(true);
    }

    @Override
    protected void initView() {
        ui = (RelativeLayout) findViewById(R.id.ui_main);
        frameLayout = (FrameLayout) findViewById(R.id.container);
        rgMainMenu = (CheckButtonGroup) findViewById(R.id.rgMain_menu);

        rbMachine = (CheckButtonView) findViewById(R.id.rbMachine);

        //小于19不使用沉浸式模式

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // From API 19, the root is padded by the status bar height so its content starts below
            // the status bar.
            ui.setPadding(0, systemBarTintManager.getConfig().getStatusBarHeight(), 0, 0);

        }

        initFragment();
    }


    @Override
    public void onBackPressed() {
        // Relies on initFragment having added the machine fragment under its simple class name,
        // since the result is used without a null check. A DreamFragment child gets a disconnect
        // dialog; otherwise the machine tab pops the back stack, and if that pops nothing the app
        // exits.
        MachineContentFragment machineContentFragment = (MachineContentFragment) fragmentManager.findFragmentByTag(MachineContentFragment.class.getSimpleName());
        BaseAppFragment fragmentReference = machineContentFragment.getCurrentFragmentReference();
        if (currentIndex == 0 && fragmentReference != null && fragmentReference instanceof DreamFragment) {
            ((DreamFragment) fragmentReference).showDisConnectDialog();
        } else if (currentIndex == 0 && getSupportFragmentManager().popBackStackImmediate()) {
            //返回栈已处理返回键
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int[] radioButtonIdes;
        radioButtonIdes = savedInstanceState.getIntArray(RADIO_BUTTON_IDS_BKEY);
        // Labels are reapplied only when the menu has exactly four children, each given the saved
        // id at its own position.
        if (radioButtonIdes != null && rgMainMenu != null && rgMainMenu.getChildCount() == 4) {
            ((RadioButton) rgMainMenu.getChildAt(0)).setText(radioButtonIdes[0]);
            ((RadioButton) rgMainMenu.getChildAt(1)).setText(radioButtonIdes[1]);
            ((RadioButton) rgMainMenu.getChildAt(2)).setText(radioButtonIdes[2]);
            ((RadioButton) rgMainMenu.getChildAt(3)).setText(radioButtonIdes[3]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the tab label resource ids so onRestoreInstanceState can reapply them after
        // recreation.
        outState.putIntArray(RADIO_BUTTON_IDS_BKEY, radioButtonIds);
        super.onSaveInstanceState(outState);
    }

    public void setBackground(int resId) {
        // Changes the background of the whole screen's root layout.
        ui.setBackgroundResource(resId);
    }

    public void setCurrentFragmentReference(BaseAppFragment currentFragmentReference) {
        // Forwards the reference to the machine tab, preferring the instance the manager holds
        // under its tag and falling back to fragmentList index 0; does nothing until initFragment
        // has filled the list.
        if (fragmentList != null) {
            if (fragmentList.size() > 0) {
                MachineContentFragment machineContentFragment = (MachineContentFragment) fragmentManager.findFragmentByTag(MachineContentFragment.class.getSimpleName());
                if (machineContentFragment == null) {
                    machineContentFragment = (MachineContentFragment) fragmentList.get(0);
                }
                machineContentFragment.setCurrentFragmentReference(currentFragmentReference);
            }

        }

    }
}
