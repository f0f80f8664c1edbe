/*
 * Sets up every Robolectric test of the app with Bluetooth on and a remote device the test
 * controls, and gives helpers to drive screens and read what the app sends. The two shadows
 * replace how the app opens and connects RFCOMM sockets. Their static fields carry the test's
 * choices (block, refuse) into the app's connect path and keep every socket made, so tests can
 * inspect them. setUpApp resets that static state before each test, because statics outlive a
 * test. idle runs work posted to the main looper, await polls while the service's own threads
 * work, and written and frames compare the app's bytes with frames built by its FrameSender.
 */
package com.dordedex.axiom.galaxy.pro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.protocol.FrameSender;
import com.dordedex.axiom.galaxy.pro.protocol.HexUtil;
import com.dordedex.axiom.galaxy.pro.ui.activitys.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric; the test plays the device at the other end of the socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.ShadowRfcommDevice.class, AppTestBase.ShadowRefusingSocket.class})
public abstract class AppTestBase {

    static final String MAC = "AA:BB:CC:DD:EE:FF";

    protected BreoApplication app;
    protected BluetoothAdapter adapter;

    /**
     * Robolectric shadows the secure RFCOMM socket only, and hands out one socket for all; the app
     * asks for the insecure one, or for channel 1 as its fallback, and gets a new socket each time.
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowRfcommDevice extends ShadowBluetoothDevice {
        /**
         * The most recent socket created; written() and the tests read and feed this one, so each
         * new connect attempt replaces it.
         */
        static BluetoothSocket socket;
        /**
         * Every socket created since setUpApp, in order, so tests can count attempts and check
         * that each one was closed.
         */
        static final List<BluetoothSocket> sockets = new ArrayList<>();
        /**
         * When set, each new socket's connect blocks until the test unblocks it, which models a
         * device that never answers.
         */
        static boolean blockConnect;
        /**
         * How many connects the device refuses before it takes one.
         */
        static int refuse;

        @RealObject
        BluetoothDevice realDevice;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            // A fresh shadowed socket on every call; mDevice is set by reflection so the socket
            // reports the device it was made for.
            socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ReflectionHelpers.setField(socket, "mDevice", realDevice);
            if (blockConnect) {
                shadowOf(socket).blockConnect();
            }
            sockets.add(socket);
            return socket;
        }

        /**
         * The channel fallback goes through the same path, so it also lands in sockets and honours
         * blockConnect; the channel number is ignored.
         */
        @Implementation
        protected BluetoothSocket createRfcommSocket(int channel) {
            return createInsecureRfcommSocketToServiceRecord(null);
        }
    }

    @Implements(BluetoothSocket.class)
    public static class ShadowRefusingSocket extends ShadowBluetoothSocket {
        boolean closed;

        @Implementation
        protected void connect() throws IOException {
            // Each refused connect uses up one from the shared counter, so refuse = 2 fails both
            // the first socket and its fallback, while refuse = 1 fails only the first.
            if (ShadowRfcommDevice.refuse > 0) {
                ShadowRfcommDevice.refuse--;
                throw new IOException("refused");
            }
            super.connect();
        }

        @Implementation
        protected void close() throws IOException {
            // Recorded before delegating, so closed() can later tell whether the app closed this
            // socket.
            closed = true;
            super.close();
        }
    }

    static boolean closed(BluetoothSocket socket) {
        // The cast holds only for sockets made while these shadows are configured.
        return ((ShadowRefusingSocket) Shadow.extract(socket)).closed;
    }

    @Before
    public void setUpApp() {
        // The service lives in a static field on BluetoothHelper, so a previous test's connection
        // would carry into this one unless it is cleared here.
        BluetoothHelper.service = null;
        ShadowRfcommDevice.socket = null;
        ShadowRfcommDevice.sockets.clear();
        ShadowRfcommDevice.blockConnect = false;
        ShadowRfcommDevice.refuse = 0;
        app = (BreoApplication) RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The system's screen that answers a request to turn Bluetooth on.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = "RequestEnable";
        // Registering an activity for ACTION_REQUEST_ENABLE lets that intent resolve under
        // Robolectric's package manager, so the app's request can start and the test can answer
        // it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), info);
    }

    static void idle() {
        // Runs every task due now on the paused main looper; idleFor also moves the clock ahead,
        // which fires delayed posts such as timeouts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    BluetoothDevice device(String name, String mac) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // The name set on the shadow is what the device reports wherever the app asks for its
        // name.
        shadowOf(device).setName(name);
        return device;
    }

    void saveDevices(String... keys) {
        // Each saved entry is the device name followed directly by its address, e.g. "iDream5" +
        // MAC.
        app.getPreferenceHelper().putStringSet("deviceSet.key", new HashSet<>(Arrays.asList(keys)));
    }

    MainActivity startMain() {
        // setup() runs create, start and resume; idle() then runs what those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Fragments are looked up with their class name as tag; the result is null when none is
        // added.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    static View row(ListView list, String name) {
        // Only rows laid out as children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvDeviceName)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void tapRow(ListView list, String name) {
        View row = row(list, name);
        // Goes through the list's item-click path with the row's adapter position, as a real tap
        // would.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /**
     * Runs what the service's threads post until the condition holds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round sleeps so the service's
        // threads can run, then idles the main looper to deliver what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void waitForState(int state) throws InterruptedException {
        await(() -> BluetoothHelper.service.getState() == state);
        // The extra wait and idle let the work posted with the state change, such as dialogs and
        // fragment swaps, reach the screen.
        Thread.sleep(50);
        idle();
    }

    /**
     * Connects the saved device "iDream5" from the Machine tab and returns the screen, which then
     * shows the device control screen.
     */
    MainActivity connectSaved() throws InterruptedException {
        device("iDream5", MAC);
        saveDevices("iDream5" + MAC);
        // The same name+address key goes into the saved set and under deviceName.key.
        app.getPreferenceHelper().put("deviceName.key", "iDream5" + MAC);
        MainActivity main = startMain();
        tapRow((ListView) main.findViewById(R.id.listMachine), "iDream5");
        // 30 is the state the tests reach once the connect succeeds; the following 500 ms lets
        // delayed posts run before the test starts tapping.
        waitForState(30);
        idleFor(500);
        return main;
    }

    /**
     * What the app has written to the device since the last call.
     */
    static byte[] written() throws IOException {
        // The sink collects what the app writes to the latest socket; reading all that is
        // available drains it, so each call returns only the bytes since the last one.
        InputStream sink = shadowOf(ShadowRfcommDevice.socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    static byte[] frames(int[]... commands) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] command : commands) {
            // Each command is {cmd, params...}; for {0x56, 0, 10, 0} the builder gets 0x56 and
            // params {0, 10, 0} with the fixed 0x02 and 0xff, and its hex result is turned into
            // bytes.
            byte[] frame = HexUtil.hexToBytes(FrameSender.buildFrame(0x02, 0xff, command[0], Arrays.copyOfRange(command, 1, command.length)));
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled after dispatch because
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }
}
