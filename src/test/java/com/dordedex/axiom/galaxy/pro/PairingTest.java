/*
 * Drives the device-pairing flow end to end under Robolectric: a scan screen that lists nearby
 * devices, a connect screen that opens a link and sends a handshake, and the main screen that
 * receives the paired device. Fake scan results go in through the shadow adapter's LE scan
 * callback, and device replies go in through the shadowed RFCOMM socket's input stream, so each
 * test scripts both sides. Time is moved forward by hand with idleFor, which is how the 10 s scan
 * and connect timeouts are reached. Tests that reply on the socket first press Confirm and call
 * waitForState.
 */
package com.dordedex.axiom.galaxy.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.ui.activitys.MainActivity;
import com.dordedex.axiom.galaxy.pro.ui.activitys.machine.BleDeviceActivity;
import com.dordedex.axiom.galaxy.pro.ui.activitys.machine.ConnectDeviceActivity;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.DreamFragment;
import com.dordedex.axiom.galaxy.pro.widget.ProgressDialog2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.Arrays;

public class PairingTest extends AppTestBase {

    /**
     * Both location permissions, granted and answered as one set; the scan screen's own request
     * must contain both.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * setup() runs create, start and resume, so the scan, or its permission, Bluetooth or location
     * prompt, is already under way when this returns.
     */
    private BleDeviceActivity scan(Intent intent) {
        return Robolectric.buildActivity(BleDeviceActivity.class, intent).setup().get();
    }

    /**
     * Delivers one advertisement to the LE scan callback the adapter holds, with a fixed RSSI of
     * -50 and an empty scan record; only name and address vary between calls.
     */
    private void report(String name, String mac) {
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device(name, mac), -50, new byte[0]);
    }

    /**
     * Starts the main screen before the connect screen, which gets "iDream5" and MAC as its name
     * and address extras.
     */
    private ConnectDeviceActivity connectScreen() {
        startMain();
        Intent intent = new Intent(app, ConnectDeviceActivity.class)
                .putExtra(ConnectDeviceActivity.DEVICENAME, "iDream5").putExtra(ConnectDeviceActivity.DEVICEADDRESS, MAC);
        return Robolectric.buildActivity(ConnectDeviceActivity.class, intent).setup().get();
    }

    /**
     * Writes into the feeder of the shared socket's input stream so the bytes arrive as if sent by
     * the device; flush hands them to the reader at once.
     */
    private static void reply(byte... bytes) throws Exception {
        OutputStream device = shadowOf(ShadowRfcommDevice.socket).getInputStreamFeeder();
        device.write(bytes);
        device.flush();
    }

    @Test
    public void scanListsEachSupportedNamedDeviceOnceAndRescansWhenNoneIsFound() {
        shadowOf(app).grantPermissions(LOCATION);
        BleDeviceActivity screen = scan(null);
        // The same address reported twice must give one row, and the unnamed device and the
        // unsupported name give none, hence a count of 1.
        report("iDream5", MAC);
        report("iDream5", MAC);
        report(null, "11:22:33:44:55:66");
        report("Massager X", "11:22:33:44:55:77");
        ListView list = (ListView) screen.findViewById(R.id.result_newDevices);
        assertEquals(1, list.getAdapter().getCount());
        // line_refresh appears once at least one device is listed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_refresh).getVisibility());
        // A refresh while the scan runs is not cut short by the first scan's timeout.
        idleFor(5000);
        // Refresh at 5 s restarts the timeout, so 10 s after the first scan began its callback is
        // still registered.
        click(screen.findViewById(R.id.btRefresh));
        idleFor(5000);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        // A second screen that gets no reports shows how a scan ends on its own after 10 s.
        BleDeviceActivity empty = scan(null);
        idleFor(10000);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.result_none).getVisibility());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Rescan brings the scan view back and registers a fresh callback.
        click(empty.findViewById(R.id.btRescan));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.scan).getVisibility());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        // A refresh after the first scan has timed out gets its own 10 s timeout.
        click(screen.findViewById(R.id.btRefresh));
        // Two callbacks are live now: this refresh plus the second screen's rescan.
        assertEquals(2, shadowOf(adapter).getLeScanCallbacks().size());
        // Both scans began at the same moment, so one 10 s step ends both and leaves no callback.
        idleFor(10000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_none).getVisibility());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanAsksForBluetoothAndShowsNothingWhenRefused() {
        shadowOf(app).grantPermissions(LOCATION);
        // With Bluetooth off the screen asks to enable it instead of scanning.
        shadowOf(adapter).setEnabled(false);
        BleDeviceActivity screen = scan(null);
        Intent enable = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Cancelling the enable request goes straight to result_none with no scan.
        shadowOf(screen).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_none).getVisibility());
    }

    private static void answerPermissions(BleDeviceActivity screen, int result) {
        // Replays the screen's last request code with both permissions given the same result.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, LOCATION, new int[]{result, result});
    }

    @Test
    public void scanAsksForLocationAndScansOnceGranted() {
        // Nothing is granted here, so the screen asks for location and does not scan yet.
        BleDeviceActivity screen = scan(null);
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(LOCATION)));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // refused: the scan view gives way to the rescan button
        answerPermissions(screen, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_none).getVisibility());
        // On refusal scan turns INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.scan).getVisibility());
        // Granting first keeps the shadow's permission state in line with the granted answer that
        // follows.
        shadowOf(app).grantPermissions(LOCATION);
        answerPermissions(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        // with the location service off, cancelling its prompt offers a rescan
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the new screen shows a location prompt instead of scanning.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        BleDeviceActivity off = scan(null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg));
        assertEquals(View.VISIBLE, off.findViewById(R.id.result_none).getVisibility());
    }

    @Test
    public void pairingSavesTheDeviceAndOpensTheControlScreen() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        MainActivity main = startMain();
        // The main screen starts the scan screen for a result; that same intent is reused so the
        // scan screen runs as that request.
        click(main.findViewById(R.id.btScanDevice));
        ShadowActivity.IntentForResult scanRequest = shadowOf(main).getNextStartedActivityForResult();
        BleDeviceActivity screen = scan(scanRequest.intent);
        report("iDream5", MAC);
        ListView list = (ListView) screen.findViewById(R.id.result_newDevices);
        // Clicking row 0 picks the one reported device and opens the connect screen with its
        // address.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(MAC, pick.getStringExtra(ConnectDeviceActivity.DEVICEADDRESS));

        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class, pick).setup().get();
        assertEquals("iDream5", ((TextView) connect.findViewById(R.id.tvConnectDeviceName)).getText().toString());
        // Confirm shows a ProgressDialog2 while the link opens.
        click(connect.findViewById(R.id.btnConfirm));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog2);
        // Once waitForState(30) returns, the handshake frame must already be written and the
        // progress dialog dismissed.
        waitForState(30);
        assertArrayEquals(new byte[]{78, -1, -1, -1, -1, -1, 1, 8, 0, 0, 0, 0, 0, 0, 0, 0, -5, 78}, written());
        assertFalse(progress.isShowing());

        // A reply whose third byte is 0x45 is accepted; the refused-handshake test sends 0x44
        // there instead.
        reply((byte) 0x4E, (byte) 0x01, (byte) 0x45);
        await(connect::isFinishing);
        // The device is saved as name and address joined with no separator, "iDream5" + MAC, both
        // in the saved set and as the current device.
        assertTrue(app.getPreferenceHelper().getStringSet("deviceSet.key").contains("iDream5" + MAC));
        assertEquals("iDream5" + MAC, app.getPreferenceHelper().get("deviceName.key", String.class));
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        Intent result = shadowOf(connect).getResultIntent();
        // KEY_DEVICE carries 69, which is 0x45, the third byte of the reply.
        assertEquals(69, result.getIntExtra("KEY_DEVICE", 0));

        // Passing the connect result back makes the scan screen finish with RESULT_OK, and main
        // then receives that result.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, result);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(scanRequest.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // idle() lets main run the pending work that shows DreamFragment.
        idle();
        assertTrue(fragment(main, DreamFragment.class).isVisible());
    }

    @Test
    public void refusedHandshakeStopsTheServiceAndStays() throws Exception {
        ConnectDeviceActivity connect = connectScreen();
        click(connect.findViewById(R.id.btnConfirm));
        waitForState(30);
        // Same reply as the accepted case but with 0x44; the service state must reach 10 while the
        // screen stays open and nothing is saved.
        reply((byte) 0x4E, (byte) 0x01, (byte) 0x44);
        await(() -> BluetoothHelper.service.getState() == 10);
        assertFalse(connect.isFinishing());
        assertTrue(app.getPreferenceHelper().getStringSet("deviceSet.key").isEmpty());
    }

    @Test
    public void noConnectionWithinTenSecondsIsReportedAndCancelLeaves() {
        // With blockConnect set the connect never completes, so only the 10 s watchdog can end the
        // attempt.
        ShadowRfcommDevice.blockConnect = true;
        ConnectDeviceActivity connect = connectScreen();
        click(connect.findViewById(R.id.btnConfirm));
        idleFor(10000);
        Dialog alert = ShadowDialog.getLatestDialog();
        // The message is the not-found title followed directly by the device name.
        assertEquals(connect.getString(R.string.alert_title_nofound) + "iDream5",
                ((TextView) alert.findViewById(R.id.txt_msg)).getText().toString());

        // btn_neg closes the alert; Cancel then finishes the screen.
        click(alert.findViewById(R.id.btn_neg));
        click(connect.findViewById(R.id.btnCancel));
        assertTrue(connect.isFinishing());

        // with no shared service the watchdog still reports
        ConnectDeviceActivity alone = connectScreen();
        // The shared service is cleared after the screen exists but before Confirm.
        BluetoothHelper.service = null;
        click(alone.findViewById(R.id.btnConfirm));
        idleFor(10000);
        assertEquals(connect.getString(R.string.alert_title_nofound) + "iDream5",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void eachProgressDialogShowsItsOwnMessage() {
        // A plain Activity is enough to host the dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog2 first = ProgressDialog2.create(activity);
        // A second dialog on the same activity must not take over the first one's message.
        ProgressDialog2.create(activity);
        // setMessage returns its own dialog, so calls can be chained.
        assertSame(first, first.setMessage("first"));
        assertEquals("first", ((TextView) first.findViewById(R.id.text_progress)).getText().toString());
    }
}
