/*
 * Tests the Machine tab's saved-device list and the connect flows behind it. Devices are saved as
 * name+address entries, shown as rows, and tapped to start the app's Bluetooth service. The
 * shadows in AppTestBase decide whether each socket connects, blocks or is refused; the tests wait
 * on the service state and read the newest dialog to see the outcome. Alerts are read from the
 * txt_msg view of that dialog, and btn_neg dismisses them before the next attempt.
 */
package com.dordedex.axiom.galaxy.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.ui.activitys.MainActivity;
import com.dordedex.axiom.galaxy.pro.ui.activitys.machine.BleDeviceActivity;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.DreamFragment;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.MachineFragment;
import com.dordedex.axiom.galaxy.pro.widget.ProgressDialog2;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.PipedOutputStream;

public class MachineTabTest extends AppTestBase {

    private static final String OTHER_MAC = "11:22:33:44:55:66";

    /**
     * Fails unless the newest dialog is showing, then returns its message text.
     */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
    }

    @Test
    public void savedDevicesAreListedWithTheFilteredIcon() {
        MainActivity empty = startMain();
        // With no saved devices the list is invisible rather than shown empty.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.listMachine).getVisibility());

        saveDevices("iDream5" + MAC, "Massager X" + OTHER_MAC);
        ListView list = (ListView) startMain().findViewById(R.id.listMachine);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        ImageView dream = (ImageView) row(list, "iDream5").findViewById(R.id.imageDevice);
        ImageView other = (ImageView) row(list, "Massager X").findViewById(R.id.imageDevice);
        // An iDream5 name gets its own image; a name the filter does not accept gets the unknown
        // one.
        assertEquals(R.mipmap.idream5, shadowOf(dream.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.unknown, shadowOf(other.getDrawable()).getCreatedFromResId());
    }

    /**
     * Swipes the row open and taps its delete item.
     */
    private static void swipeDelete(ListView list, String name) {
        View row = row(list, name);
        // Row middle in list coordinates; moving left from x 300 to 100 slides the row open to
        // show its delete item at the right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 250, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        // A positive scroll means the row opened; the next tap near the right edge hits the delete
        // item.
        assertTrue(row.getScrollX() > 0);
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
        idle();
    }

    @Test
    public void swipeOpensDeleteWhichForgetsTheDeviceAndStopsTheService() throws Exception {
        // A connected device whose name the filter refuses stays on the list.
        device("Massager X", OTHER_MAC);
        saveDevices("iDream5" + MAC, "Massager X" + OTHER_MAC);
        ListView list = (ListView) startMain().findViewById(R.id.listMachine);
        tapRow(list, "Massager X");
        waitForState(30);

        // Deleting another device keeps the connection.
        swipeDelete(list, "iDream5");
        // The row and its saved entry go, but the service stays at 30 because a different device
        // is connected.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, app.getPreferenceHelper().getStringSet("deviceSet.key").size());
        assertTrue(app.getPreferenceHelper().getStringSet("deviceSet.key").contains("Massager X" + OTHER_MAC));
        assertEquals(30, BluetoothHelper.service.getState());

        // Deleting the connected device empties the set and puts the service back at 10.
        swipeDelete(list, "Massager X");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(app.getPreferenceHelper().getStringSet("deviceSet.key").isEmpty());
        assertEquals(10, BluetoothHelper.service.getState());
    }

    @Test
    public void searchButtonAsksForBluetoothThenOpensTheScan() {
        // With Bluetooth off the first tap asks to enable it, and a RESULT_OK answer goes straight
        // on to the scan screen.
        shadowOf(adapter).setEnabled(false);
        MainActivity main = startMain();
        click(main.findViewById(R.id.btScanDevice));
        Intent enable = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(BleDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(adapter).setEnabled(true);
        click(main.findViewById(R.id.btScanDevice));
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BleDeviceActivity.class.getName(), scan.intent.getComponent().getClassName());
        // the support library keeps the fragment's own request code in the low 16 bits
        assertEquals(MachineFragment.REQUEST_SCAN_DEVICES, scan.requestCode & 0xffff);
    }

    @Test
    public void tappingASavedDeviceConnectsAndOpensTheControlScreen() throws Exception {
        device("iDream5", MAC);
        saveDevices("iDream5" + MAC);
        MainActivity main = startMain();
        tapRow((ListView) main.findViewById(R.id.listMachine), "iDream5");
        // The progress dialog shows as soon as the tap starts the connect and closes once the
        // state reaches 30.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog2 && progress.isShowing());
        waitForState(30);
        assertFalse(progress.isShowing());
        assertTrue(fragment(main, DreamFragment.class).isVisible());

        // Back on the list while still connected, a tap on that device opens the screen at once.
        Object socket = ShadowRfcommDevice.socket;
        // Popping the back stack returns to the list without disconnecting.
        main.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertNull(fragment(main, DreamFragment.class));
        tapRow((ListView) main.findViewById(R.id.listMachine), "iDream5");
        idle();
        assertTrue(fragment(main, DreamFragment.class).isVisible());
        // The latest socket is unchanged, so the second tap opened no new connection.
        assertSame(socket, ShadowRfcommDevice.socket);
    }

    @Test
    public void deviceThatNeverConnectsIsReportedAfterTenSeconds() throws Exception {
        // Every socket's connect now hangs, so only the timeout ends the attempt.
        ShadowRfcommDevice.blockConnect = true;
        device("iDream5", MAC);
        saveDevices("iDream5" + MAC);
        MainActivity main = startMain();
        tapRow((ListView) main.findViewById(R.id.listMachine), "iDream5");
        // At 9 s the progress dialog is still up; by 10 s the alert has replaced it, with the
        // not-found title followed by the name.
        idleFor(9000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog2);
        idleFor(1000);
        assertEquals(main.getString(R.string.alert_title_nofound) + "iDream5", alertMessage());

        // A new tap connects; the first attempt, when it gets through late, closes its socket.
        BluetoothSocket first = ShadowRfcommDevice.socket;
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        ShadowRfcommDevice.blockConnect = false;
        tapRow((ListView) main.findViewById(R.id.listMachine), "iDream5");
        waitForState(30);
        // Letting the stale first connect finish must close its socket and leave the service and
        // the new socket untouched.
        shadowOf(first).unblockConnect();
        await(() -> closed(first));
        assertEquals(30, BluetoothHelper.service.getState());
        assertFalse(closed(ShadowRfcommDevice.socket));
    }

    @Test
    public void refusedConnectIsReportedAtOnceAndTheFallbackSocketCanConnect() throws Exception {
        // both the socket and its channel-1 fallback are refused
        ShadowRfcommDevice.refuse = 2;
        device("iDream5", MAC);
        saveDevices("iDream5" + MAC);
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.listMachine);
        tapRow(list, "iDream5");
        // State 50 is reached right after the two refusals, with no ten-second wait.
        waitForState(50);
        assertEquals(main.getString(R.string.alert_title_nofound) + "iDream5", alertMessage());
        assertEquals(2, ShadowRfcommDevice.sockets.size());
        assertTrue(closed(ShadowRfcommDevice.sockets.get(0)) && closed(ShadowRfcommDevice.sockets.get(1)));

        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        // One refusal fails only the first socket, so the channel fallback connects.
        ShadowRfcommDevice.refuse = 1;
        tapRow(list, "iDream5");
        waitForState(30);
        assertTrue(fragment(main, DreamFragment.class).isVisible());
    }

    @Test
    public void droppedConnectionShowsTheLostAlertWhichGoesBack() throws Exception {
        MainActivity main = connectSaved();
        // The device's end writes once and goes away.
        final PipedOutputStream device = shadowOf(ShadowRfcommDevice.socket).getInputStreamFeeder();
        // The byte is written on a thread that then ends, so after reading it the app's next read
        // finds the writing thread gone and the connection drops.
        Thread end = new Thread(() -> {
            try {
                device.write(1);
                device.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        end.start();
        end.join();
        // 40 is the state after the loss, and the lost alert follows.
        waitForState(40);
        assertEquals(main.getString(R.string.alert_msg_lost), alertMessage());

        // Dismissing the lost alert resets the service to 10 and goes back to the Machine list.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        idle();
        assertEquals(10, BluetoothHelper.service.getState());
        assertNull(fragment(main, DreamFragment.class));
        assertTrue(fragment(main, MachineFragment.class).isVisible());
    }
}
