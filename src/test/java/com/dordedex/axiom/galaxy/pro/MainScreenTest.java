/*
 * Checks the start path and the two tabs of the main screen. The splash must start MainActivity
 * between 400 and 500 ms and finish. The main screen must then open on the Machine tab with Shop
 * hidden and ask for the Bluetooth, location and storage permissions. Switching tabs shows one
 * fragment and hides the other, and the shop tab loads the URL from the shop_url string.
 */
package com.dordedex.axiom.galaxy.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.dordedex.axiom.galaxy.pro.ui.activitys.MainActivity;
import com.dordedex.axiom.galaxy.pro.ui.activitys.StartActivity;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.MachineContentFragment;
import com.dordedex.axiom.galaxy.pro.ui.fragments.shop.ShopFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    @Test
    public void launchShowsTheMachineTabAfterTheSplash() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Nothing started at 400 ms but the main screen started by 500 ms pins the splash delay to
        // that window.
        idleFor(400);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(100);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The recorded intent is built into its activity here, since Robolectric does not launch
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(main.findViewById(R.id.rbMachine).isSelected());
        assertTrue(fm.findFragmentByTag("MachineContentFragment").isVisible());
        assertTrue(fm.findFragmentByTag("ShopFragment").isHidden());
        // containsAll lets the app request more permissions than these three.
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

    @Test
    public void tabsSwitchBetweenMachineAndShop() {
        MainActivity main = startMain();
        FragmentManager fm = main.getSupportFragmentManager();
        click(main.findViewById(R.id.rbShop));
        ShopFragment shop = (ShopFragment) fm.findFragmentByTag("ShopFragment");
        assertTrue(shop.isVisible());
        assertTrue(fm.findFragmentByTag("MachineContentFragment").isHidden());
        assertFalse(main.findViewById(R.id.rbMachine).isSelected());
        WebView web = (WebView) main.findViewById(R.id.webShop);
        assertEquals(main.getString(R.string.shop_url), shadowOf(web).getLastLoadedUrl());

        // Back on Machine, the same ShopFragment instance is hidden rather than removed.
        click(main.findViewById(R.id.rbMachine));
        assertTrue(fm.findFragmentByTag("MachineContentFragment").isVisible());
        assertTrue(shop.isHidden());
    }
}
