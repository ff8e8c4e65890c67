/*
 * Decodes N_ESII_SENSOR (16) little-endian floats from raw bytes. Both fromBuffer methods end in
 * the one-argument form, which checks the length first. The two-argument form first copies a
 * 64-byte slice starting at the offset.
 */
package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QFESII {
    float[] data = new float[VITAConstants.N_ESII_SENSOR];
    private static final int FLOAT_SIZE = Float.SIZE / 8;

    public static QFESII fromBuffer(byte[] buffer) {

        // The buffer may be longer than needed; only the first getSize() bytes are read.
        if(buffer.length < QFESII.getSize()) {
            throw new IllegalArgumentException(String.format("Buffer is to small for this datatype. Needs at least %d bytes.", QFESII.getSize()));
        }

        // The order is set explicitly because a wrapped ByteBuffer defaults to big-endian.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        QFESII obj = new QFESII();
        for (int i = 0; i < obj.data.length; ++i) {
            obj.data[i] = byteBuffer.getFloat();
        }
        return obj;
    }

    public static int getSize() {
        // 16 sensors × 4 bytes per float = 64 bytes.
        return VITAConstants.N_ESII_SENSOR * FLOAT_SIZE;
    }

    public static QFESII fromBuffer(byte[] buffer, int offsetInBuffer) {

        // Copy only the slice starting at the given offset
        byte[] newBuffer = new byte[getSize()];
        // wrap throws IndexOutOfBoundsException if offset plus 64 runs past the array, so a short
        // tail is never padded.
        ByteBuffer.wrap(buffer, offsetInBuffer, getSize()).get(newBuffer);

        return QFESII.fromBuffer(newBuffer);
    }
}
