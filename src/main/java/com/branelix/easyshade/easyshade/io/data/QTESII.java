/*
 * Decodes N_ESII_SENSOR unsigned 32-bit little-endian values from raw bytes into longs, so values
 * above Integer.MAX_VALUE stay positive.
 */
package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QTESII {
    public long[] data = new long[VITAConstants.N_ESII_SENSOR];

    /**
     * This is the 4-byte width on the wire, not Java's 8-byte long, so getSize() gives 16 × 4 =
     * 64.
     */
    private static final int LONG_SIZE = 4;
    public static int getSize() {
        return VITAConstants.N_ESII_SENSOR * LONG_SIZE;
    }

    public static QTESII fromBuffer(byte[] buffer) {

        if(buffer.length < QTESII.getSize()) {
            throw new IllegalArgumentException(String.format("Buffer is to small for this datatype. Needs at least %d bytes.", QTESII.getSize()));
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        QTESII obj = new QTESII();
        for (int i = 0; i < obj.data.length; ++i) {
            // The mask drops sign extension: bytes FF FF FF FF read as -1 and are stored as
            // 4294967295.
            obj.data[i] = byteBuffer.getInt() & 0xFFFFFFFFL;
        }
        return obj;
    }
}
