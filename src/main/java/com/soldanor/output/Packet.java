package com.soldanor.output;

/**
 * A packet of update data read from a client stream.
 */
public class Packet {

    public final byte[] data;

    public Packet(byte[] data) {
        this.data = data;
    }
}
