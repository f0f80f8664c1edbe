/*
 * Builds a command frame from its fields and adds a checksum, then escapes and hex-encodes it. The
 * resulting bytes go out through the shared BluetoothService; if there is no service, the frame is
 * dropped.
 */
package com.dordedex.axiom.galaxy.pro.protocol;

import com.dordedex.axiom.galaxy.pro.bluetooth.BluetoothHelper;

public class FrameSender
{
    /**
     * Copied into byte 2 of every frame; only setSequence changes it.
     */
    public static int sequence;

    public static int checksum(int[] origin)
    {
        int checksum = 0;
        // Sums from byte 1 up to just before the checksum slot, which leaves out both delimiters
        // and the checksum itself; a sum of 0x1234 gives 0xCB.
        for(int i = 1; i < origin.length-2;i++)
        {
            checksum += origin[i];
        }
        checksum = ~checksum & 0xFF;
        return checksum;
    }

    public static String buildFrame(int cid,int tgt,int cmd,int[] data)
    {
        int[] frame = new int[data.length+10];
        frame[0] = 0x4E;
        frame[1] = 0x01;
        frame[2] = sequence;
        frame[3] = cid;
        frame[4] = 0x20;
        frame[5] = tgt;
        frame[6] = cmd;
        frame[7] = data.length;
        for(int i = 0; i < data.length; i++)
        {
            frame[8+i] = data[i];
        }
        // Computed before escaping, so it covers the unescaped bytes.
        frame[frame.length-2] = checksum(frame);
        frame[frame.length-1] = 0x4E;

        return HexUtil.intsToHex( FrameEscaper.escape(frame));
    }

    public static void setSequence(int seq){
        sequence=seq;
    }
    public static void send(int cid,int tgt,int cmd,int[] data)
    {

        String hex = buildFrame(cid,tgt,cmd,data);

        if(BluetoothHelper.service!=null){
            BluetoothHelper.service.write(HexUtil.hexToBytes(hex));
        }
    }
};
