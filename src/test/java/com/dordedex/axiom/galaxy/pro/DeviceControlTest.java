/*
 * Drives the device control screen after connectSaved and checks both the widgets and the exact
 * frames written to the socket. Each test taps or drags controls, idles so posted work runs, and
 * compares written() with frames(...) built from the expected commands. Because written() drains
 * the sink, each assertion covers only the bytes since the previous one. The tests also check that
 * after a frame the page stays disabled until 500 ms pass, and that returning to a tab restores
 * its state without writing. The last two tests cover the disconnect dialog on the main screen and
 * the standalone disconnect activity.
 */
package com.dordedex.axiom.galaxy.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.dordedex.axiom.galaxy.pro.ui.activitys.MainActivity;
import com.dordedex.axiom.galaxy.pro.ui.activitys.machine.DisconnectActivity;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.DreamFragment;
import com.dordedex.axiom.galaxy.pro.ui.fragments.machine.MachineFragment;
import com.dordedex.axiom.galaxy.pro.ui.fragments.other.DisconnectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceControlTest extends AppTestBase {

    private MainActivity main;

    private View view(int id) {
        return main.findViewById(id);
    }

    private int tabIcon(int tabId) {
        // Compares tab icons by the resource their drawable was built from, so checked and
        // unchecked icons can be told apart.
        return shadowOf(((ImageView) view(tabId).findViewById(R.id.ivRadiobtn)).getDrawable()).getCreatedFromResId();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Touches the bar at the fraction of its track and lets go there.
     */
    private static int drag(SeekBar bar, float fraction) {
        // x is the point at that fraction of the track between the paddings; width 200 with
        // paddings 10 and 10 at 0.5 gives 10 + 180 * 0.5 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        idle();
        // Returns the progress the bar settled on, from which the test derives the level it
        // expects in the frame.
        return bar.getProgress();
    }

    private void tap(int id) {
        click(view(id));
        // The 500 ms lets the page lock that follows each sent frame wear off before the next tap.
        idleFor(500);
    }

    @Test
    public void timerCyclesAndLocksThePageAfterEachFrame() throws Exception {
        main = connectSaved();
        TextView timer = (TextView) view(R.id.text_timer_dream);
        // Starts at 15, and each tap steps 10, 5 and then wraps back to 15, as the three frames
        // below show.
        assertEquals("15", timer.getText().toString());
        click(timer);
        assertEquals("10", timer.getText().toString());
        // Right after a frame is sent, controls on the page stay disabled until 500 ms pass.
        assertFalse(timer.isEnabled());
        assertFalse(view(R.id.power_hc).isEnabled());
        idleFor(500);
        assertTrue(view(R.id.power_hc).isEnabled());
        tap(R.id.text_timer_dream);
        tap(R.id.text_timer_dream);
        assertEquals("15", timer.getText().toString());
        assertArrayEquals(frames(new int[]{0x56, 0, 10, 0}, new int[]{0x56, 0, 5, 0}, new int[]{0x56, 0, 15, 0}), written());
    }

    @Test
    public void hotCompressTogglesAndIsRestoredWithoutSending() throws Exception {
        main = connectSaved();
        assertTrue(((CompoundButton) view(R.id.power_hc)).isChecked());
        tap(R.id.power_hc);
        assertEquals(R.mipmap.tab_uncheck, tabIcon(R.id.hcView));
        tap(R.id.power_hc);
        assertEquals(R.mipmap.tab_checked, tabIcon(R.id.hcView));
        tap(R.id.power_hc);
        assertArrayEquals(frames(new int[]{0x51, 0x2a, 0, 0}, new int[]{0x51, 0x2a, 1, 0}, new int[]{0x51, 0x2a, 0, 0}), written());

        // Leaving the tab and coming back restores the switch's last state without writing any
        // frame.
        tap(R.id.kdView);
        tap(R.id.hcView);
        assertFalse(((CompoundButton) view(R.id.power_hc)).isChecked());
        assertEquals(0, written().length);
    }

    @Test
    public void kneadSendsDirectionsOnlyWhileOn() throws Exception {
        main = connectSaved();
        tap(R.id.kdView);
        tap(R.id.rvClockwise);
        tap(R.id.rvEastern);
        tap(R.id.btUp);
        tap(R.id.btDown);
        // Knead starts on, so the four taps before this each sent a frame and this one turns it
        // off with {0x59, 0, 0, 0}.
        tap(R.id.cbKnead);
        // The rotate image still shows the eastern direction picked before knead went off.
        assertEquals(R.mipmap.dream_ic_left_rool, shadowOf(view(R.id.rvEastern).findViewById(R.id.imgRotate).getBackground()).getCreatedFromResId());
        // With knead off this direction tap and the up tap send nothing; the next cbKnead tap
        // turns it on and sends the last frame.
        tap(R.id.rvClockwise);
        tap(R.id.btUp);
        tap(R.id.cbKnead);
        assertArrayEquals(frames(new int[]{0x59, 0, 1, 1}, new int[]{0x59, 0, 1, 2}, new int[]{0x57, 0, 1, 0},
                new int[]{0x57, 1, 0, 0}, new int[]{0x59, 0, 0, 0}, new int[]{0x59, 0, 1, 0}), written());
    }

    @Test
    public void airPressurePresetsThenCustomLevelsAreSentAndRestored() throws Exception {
        main = connectSaved();
        tap(R.id.apView);
        // Each preset tap sends one frame; weak, middle, strong and loop give second bytes 3, 2, 1
        // and 0.
        tap(R.id.rbWeakAir);
        tap(R.id.rbMiddleAir);
        tap(R.id.rbStrongAir);
        tap(R.id.rbLoopAir);
        idleFor(500);
        assertArrayEquals(frames(new int[]{0x52, 3, 2, 1}, new int[]{0x52, 2, 2, 1}, new int[]{0x52, 1, 2, 1}, new int[]{0x52, 0, 2, 1}), written());

        // The first drag sends a frame with second byte 4, leaving the presets, and 500 ms later
        // the level frame with progress / 10 + 1, so a progress of 50 gives level 6.
        int earEye = drag((SeekBar) view(R.id.seekbar_ear_eye), 0.5f);
        assertArrayEquals(frames(new int[]{0x52, 4, 2, 1}), written());
        idleFor(500);
        assertArrayEquals(frames(new int[]{0x60, earEye / 10 + 1, 0, 0}), written());
        assertEquals(R.mipmap.dream_ic_ear_eye2, icon(R.id.img_earEye));
        idleFor(500); // the level frame locked the page again
        // Only the first custom drag sends the 0x52 frame; later drags send just their level
        // frames.
        int temple = drag((SeekBar) view(R.id.seekbar_temple), 0.9f);
        idleFor(500);
        int fengchi = drag((SeekBar) view(R.id.seekbar_fengchi), 0.2f);
        idleFor(500);
        assertArrayEquals(frames(new int[]{0x5D, temple / 10 + 1, 0, 0}, new int[]{0x61, fengchi / 10 + 1, 0, 0}), written());
        assertEquals(R.mipmap.dream_ic_temple3, icon(R.id.img_temple));
        assertEquals(R.mipmap.dream_ic_fengchi1, icon(R.id.img_fengchi));

        tap(R.id.hcView);
        tap(R.id.apView);
        // Back on the tab no preset is checked, the bars keep their progress and nothing is
        // written.
        assertEquals(-1, ((RadioGroup) view(R.id.rgAirModeDefault)).getCheckedRadioButtonId());
        assertEquals(earEye, ((SeekBar) view(R.id.seekbar_ear_eye)).getProgress());
        assertEquals(temple, ((SeekBar) view(R.id.seekbar_temple)).getProgress());
        assertEquals(R.mipmap.dream_ic_fengchi1, icon(R.id.img_fengchi));
        assertEquals(0, written().length);
    }

    @Test
    public void musicToggleSendsItsFrameAndTheTabFollows() throws Exception {
        main = connectSaved();
        tap(R.id.mcView);
        // Turning music on sends one frame and switches the tab icon to checked.
        tap(R.id.power_mc);
        assertEquals(R.mipmap.tab_checked, tabIcon(R.id.mcView));
        assertArrayEquals(frames(new int[]{0x53, 0, 1, 0}), written());
    }

    @Test
    public void disconnectDialogCancelsOrDisconnects() throws Exception {
        main = connectSaved();
        // The house image opens the disconnect dialog, which shows the name without its address.
        click(view(R.id.image_house_dream));
        DisconnectFragment dialog = fragment(main, DisconnectFragment.class);
        assertTrue(dialog.isShowing());
        assertEquals("iDream5", ((TextView) dialog.getView().findViewById(R.id.tvConnectDeviceName)).getText().toString());
        // Cancel closes the dialog and leaves the connection and the control screen as they were.
        click(dialog.getView().findViewById(R.id.btnCancel));
        assertFalse(dialog.isShowing());
        assertTrue(fragment(main, DreamFragment.class).isVisible());
        assertEquals(30, BluetoothHelper.service.getState());

        // Back from the control screen opens the same dialog; confirming returns the service to
        // state 10 and removes the control screen.
        main.onBackPressed();
        idle();
        dialog = fragment(main, DisconnectFragment.class);
        assertTrue(dialog.isShowing());
        click(dialog.getView().findViewById(R.id.btnDeleteDevice));
        assertEquals(10, BluetoothHelper.service.getState());
        assertNull(fragment(main, DreamFragment.class));
        assertTrue(fragment(main, MachineFragment.class).isVisible());
    }

    @Test
    public void disconnectScreenShowsTheNameAndAnswers() {
        app.getPreferenceHelper().put("deviceName.key", "iDream5" + MAC);
        // The activity shows only the name from the saved key; delete finishes with RESULT_OK,
        // cancel with RESULT_CANCELED.
        DisconnectActivity delete = Robolectric.buildActivity(DisconnectActivity.class).setup().get();
        assertEquals("iDream5", ((TextView) delete.findViewById(R.id.tvConnectDeviceName)).getText().toString());
        click(delete.findViewById(R.id.btnDeleteDevice));
        assertTrue(delete.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());

        DisconnectActivity cancel = Robolectric.buildActivity(DisconnectActivity.class).setup().get();
        click(cancel.findViewById(R.id.btnCancel));
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }
}
