/*
 * Base for temperature commands: each subclass fixes its commandId in its constructor and reads
 * its own fields in unpack.
 */
package com.zenlenix.bluetooth.protocol.msg.tempSensorMsg;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

public abstract class TempCmdMsg implements Serializable {
	public int commandId;

	public TempCmdMsg(int id) {
		this.commandId = id;
	}

	public abstract void unpack(DataInputStream in) throws IOException;

}
