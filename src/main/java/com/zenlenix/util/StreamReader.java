/*
 * Static helpers over DataInputStream reads. IOExceptions pass to the caller.
 */
package com.zenlenix.util;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 简化
 * DataInputStream的读取方法
 *
 */
public class StreamReader {

    public static byte readByte(DataInputStream dis) throws IOException {
        return dis.readByte();
    }

    public static byte[] readBytes(DataInputStream dis, int bytes) throws IOException {
        byte[] buff = new byte[bytes];
        // readFully blocks until every byte arrives and throws EOFException if the stream ends
        // first.
        dis.readFully(buff);
        return buff;
    }

}
