/*
 * Pins the wire format: FrameSender builds hex frames from a sequence number, target, command and
 * data, FrameEscaper escapes delimiter bytes inside a frame, and TemperSensorMsg reads a
 * temperature report from a stream. Each expected value is spelled out, so a change to field
 * order, checksum or escaping shows up as a mismatch.
 */
package com.dordedex.axiom.galaxy.pro.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;
import com.zenlenix.bluetooth.protocol.msg.sensorMsg.TemperSensorMsg;
import com.zenlenix.bluetooth.protocol.msg.tempSensorMsg.cmd.ReportTemp;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class ProtocolTest {

    @Test
    public void frameHoldsEveryFieldAndEndsAtItsDelimiter() {
        // The sequence is set first because it is the frame's third byte; 0x45 appears as "45".
        FrameSender.setSequence(0x45);
        String hex = FrameSender.buildFrame(0x02, 0xff, 0x56, new int[]{0, 10, 0});
        // start, header, sequence, cid, 0x20, tgt, cmd, length, data, checksum, end
        assertEquals("4e01450220ff5603000a00354e", hex);
        // hexToBytes turns the 26-character string back into the same 13 bytes in order.
        assertArrayEquals(new byte[]{0x4E, 0x01, 0x45, 0x02, 0x20, (byte) 0xFF, 0x56, 0x03, 0x00, 0x0A, 0x00, 0x35, 0x4E},
                HexUtil.hexToBytes(hex));

        // With no service, send still runs and must return without throwing.
        BluetoothHelper.service = null;
        FrameSender.send(0x02, 0xff, 0x56, new int[]{0, 10, 0});
    }

    @Test
    public void delimiterBytesInsideTheFrameAreEscaped() {
        FrameSender.setSequence(0x4E);
        // Sequence 0x4E and data 0x5E both clash with delimiters, so they become 5e4d and 5e5d.
        assertEquals("4e015e4d0220ff51015e5ddf4e", FrameSender.buildFrame(0x02, 0xff, 0x51, new int[]{0x5E}));
        // first and last stay as delimiters
        assertArrayEquals(new int[]{0x4E, 0x5E, 0x4D, 0x4E}, FrameEscaper.escape(new int[]{0x4E, 0x4E, 0x4E}));
        // every inner byte escaped: twelve of them take twenty-four slots
        int[] frame = new int[14];
        Arrays.fill(frame, 0x5E);
        int[] escaped = FrameEscaper.escape(frame);
        // Twelve inner bytes at two slots each plus the two kept ends gives 26; slot 24 is the
        // second half of the last pair.
        assertEquals(26, escaped.length);
        assertEquals(0x5D, escaped[24]);
    }

    @Test
    public void temperatureReportIsParsed() throws IOException {
        TemperSensorMsg msg = new TemperSensorMsg();
        // Command id 3 selects ReportTemp, then type 7, length 2 and exactly two payload bytes are
        // read.
        msg.unpack(new DataInputStream(new ByteArrayInputStream(new byte[]{0x03, 0x11, 0x22, 0x07, 0x02, 0x10, 0x20})));
        assertEquals(32, msg.sensorType);
        ReportTemp report = (ReportTemp) msg.cmdMsg;
        assertEquals(3, report.commandId);
        assertEquals(7, report.type);
        assertEquals(2, report.length);
        assertArrayEquals(new byte[]{0x10, 0x20}, report.payload);
    }

    @Test
    public void unknownCommandAndShortStreamAreRefused() {
        try {
            // Command id 5 has no matching command, so unpack fails with an IOException that is
            // not EOFException.
            new TemperSensorMsg().unpack(new DataInputStream(new ByteArrayInputStream(new byte[]{0x05, 0x11, 0x22, 0x07})));
            fail();
        } catch (IOException e) {
            assertFalse(e instanceof EOFException);
        }
        try {
            // Length 4 with only one byte left runs past the end of the stream, giving
            // EOFException.
            new TemperSensorMsg().unpack(new DataInputStream(new ByteArrayInputStream(new byte[]{0x03, 0x11, 0x22, 0x07, 0x04, 0x01})));
            fail();
        } catch (IOException e) {
            assertTrue(e instanceof EOFException);
        }
    }
}
