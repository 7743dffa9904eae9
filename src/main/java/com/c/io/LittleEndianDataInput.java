/*
 * Reads primitive values from a byte stream with the low-order byte first. It wraps the stream in
 * a DataInputStream, which supplies the exact-length reads. Single-byte reads, booleans,
 * readFully, readLine, readUTF and skipBytes pass straight through to that DataInputStream, so
 * readUTF still expects its usual big-endian length prefix. Every multi-byte numeric read fills
 * one shared eight-byte buffer and then assembles the value by shifting and OR-ing the bytes.
 */
package com.c.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A DataInput which reads data as <em>little-endian</em> from a stream. Values
 * wider than one byte (<code>short</code>, <code>char</code>, <code>int</code>,
 * <code>long</code> and <code>float</code>, <code>double</code>) are read in as
 * little-endian bytes.
 *
 */
public final class LittleEndianDataInput implements DataInput {
    protected final InputStream input;

    protected final DataInputStream data;

    /**
     * Sized for the widest value, a long. Each multi-byte read overwrites only its first 2, 4 or 8
     * bytes, so concurrent reads on one instance would overwrite each other's bytes.
     */
    protected final byte[] buffer;

    /**
     * Constructs a LittleEndianDataInput to read from the provided
     * InputStream.
     *
     * @param pIn The InputStream to read from.
     */
    public LittleEndianDataInput(InputStream pIn) {
        this.input = pIn;
        data = new DataInputStream(pIn);
        buffer = new byte[8];
    }

    public final boolean readBoolean() throws IOException {
        return data.readBoolean();
    }

    public final byte readByte() throws IOException {
        return data.readByte();
    }

    public final char readChar() throws IOException {
        data.readFully(buffer, 0, 2);
        // Byte 1 is the high byte, so bytes 0x41, 0x00 give 0x0041, which is 'A'. The 0xFF masks
        // stop negative bytes from sign-extending into the high bits.
        return (char) (((buffer[1] & 0xFF) << 8) | ((buffer[0] & 0xFF)));
    }

    public final double readDouble() throws IOException {
        // Reuses readLong, so the eight little-endian bytes are taken as the IEEE 754 bit pattern
        // of the double.
        return Double.longBitsToDouble(readLong());
    }

    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public final void readFully(byte[] sBytes) throws IOException {
        data.readFully(sBytes, 0, sBytes.length);
    }

    public final void readFully(byte[] sBytes, int pOffset, int pLength)
            throws IOException {
        data.readFully(sBytes, pOffset, pLength);
    }

    public final int readInt() throws IOException {
        data.readFully(buffer, 0, 4);

        // The top byte is not masked because its extra sign bits are shifted out. For example,
        // bytes 01 00 00 80 give 0x80000001, which is a negative int.
        return (buffer[3]) << 24 | ((buffer[2] & 0xFF) << 16)
                | ((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF);
    }

    public final String readLine() throws IOException {
        return data.readLine();
    }

    public final long readLong() throws IOException {
        data.readFully(buffer, 0, 8);

        // Each byte is widened to long before shifting, because an int shift by 32 or more wraps
        // modulo 32. Byte 7 carries the sign.
        return ((long) buffer[7]) << 56 | ((long) (buffer[6] & 0xFF) << 48)
                | ((long) (buffer[5] & 0xFF) << 40)
                | ((long) (buffer[4] & 0xFF) << 32)
                | ((long) (buffer[3] & 0xFF) << 24)
                | ((long) (buffer[2] & 0xFF) << 16)
                | ((long) (buffer[1] & 0xFF) << 8) | ((long) buffer[0] & 0xFF);
    }

    public final short readShort() throws IOException {
        data.readFully(buffer, 0, 2);
        return (short) (((buffer[1] & 0xFF) << 8) | ((buffer[0] & 0xFF)));
    }

    public final String readUTF() throws IOException {
        return data.readUTF();
    }

    public final int readUnsignedByte() throws IOException {
        return data.readUnsignedByte();
    }

    public final int readUnsignedShort() throws IOException {
        data.readFully(buffer, 0, 2);
        // Unlike readShort, the result is not narrowed to short, so bytes FF FF give 65535 rather
        // than -1.
        return ((buffer[1] & 0xFF) << 8) | ((buffer[0] & 0xFF));
    }

    public final int skipBytes(int pCount) throws IOException {
        return data.skipBytes(pCount);
    }
}
