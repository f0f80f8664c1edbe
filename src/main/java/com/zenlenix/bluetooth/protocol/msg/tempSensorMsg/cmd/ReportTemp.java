package com.zenlenix.bluetooth.protocol.msg.tempSensorMsg.cmd;

import com.zenlenix.bluetooth.protocol.msg.tempSensorMsg.TempCmdMsg;
import com.zenlenix.util.StreamReader;

import timber.log.Timber;

import java.io.DataInputStream;
import java.io.IOException;

/*
 * 终端采集的温度包返回给平台，上报温度值
 */
public class ReportTemp extends TempCmdMsg {

	/**
	 * Body layout is a type byte, a length byte, then that many payload bytes.
	 */
	public byte type;
	public byte length;
	public byte[] payload;

	public ReportTemp() {
		super(3);

	}
	
	/**
	 * 解析字节流，生成对象
	 */
	@Override
	public void unpack(DataInputStream in) throws IOException {
		Timber.i("unpack is called");
		
		type = StreamReader.readByte(in); 
		length = StreamReader.readByte(in); 
		// length is a signed byte, so it is read unsigned: a declared length above 127 stays whole.
		payload = StreamReader.readBytes(in, length & 0xFF);
	}
}
