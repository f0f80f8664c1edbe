/*
 * Reads a temperature sensor message: a command type byte and two header bytes, then the command
 * body that createCommand chooses by type.
 */
package com.zenlenix.bluetooth.protocol.msg.sensorMsg;

import com.zenlenix.bluetooth.protocol.msg.BaseSensorMsg;
import com.zenlenix.bluetooth.protocol.msg.tempSensorMsg.TempCmdMsg;
import com.zenlenix.bluetooth.protocol.msg.tempSensorMsg.cmd.ReportTemp;
import com.zenlenix.util.StreamReader;

import java.io.DataInputStream;
import java.io.IOException;

public class TemperSensorMsg extends BaseSensorMsg {

	private byte cmdType; // 命令类型
	private byte headerA;
	private byte headerB;
    

	public TemperSensorMsg() {
        super((byte) 32);
    }
	
	@SuppressWarnings("unchecked")
	public static <T extends TempCmdMsg> T createCommand(int cmdId, DataInputStream in)
			throws IOException {
		TempCmdMsg msg = null;
		// Only 0x03 is known; it becomes a ReportTemp that reads its own fields from the same
		// stream. Any other id throws IOException, and the result is cast unchecked to the
		// caller's T.
		switch (cmdId) {
		
		case 0x03:
			msg = new ReportTemp();
			msg.unpack(in);
			break;
		default:
			break;
		}

		if (msg == null) {
			throw new IOException("未找到对应的命令");
		}

		return (T) msg;
	}

	@Override
    public void unpack(DataInputStream in) throws IOException {
		cmdType = StreamReader.readByte(in);
		headerA = StreamReader.readByte(in);
		headerB = StreamReader.readByte(in);
		cmdMsg = createCommand(cmdType, in);

	}
}
