package com.zenlenix.bluetooth.protocol.msg;

import com.zenlenix.bluetooth.protocol.msg.tempSensorMsg.TempCmdMsg;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of a sensor message: the sensor type it was built for and the command parsed from its body.
 */
public abstract class BaseSensorMsg {

    public byte sensorType;
    public TempCmdMsg cmdMsg;

    public BaseSensorMsg(byte sensorType) {
        this.sensorType = sensorType;
    }

    /**
     * Reads the message body from the stream; a failing read reaches the caller as an IOException.
     */
    public abstract void unpack(DataInputStream in) throws IOException;
}
