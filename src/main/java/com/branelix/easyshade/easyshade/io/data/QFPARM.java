/*
 * Holds N_SPECT_PARM (11) floats. An instance is either empty, a copy of another instance, or read
 * in sequence from a ByteBuffer.
 */
package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class QFPARM {
    public float[] data = new float[VITAConstants.N_SPECT_PARM];

    public QFPARM() {}

    public QFPARM(QFPARM rhs) {
        this.data = Arrays.copyOf(rhs.data, rhs.data.length);
    }

    /**
     * Consumes 11 floats (44 bytes) in the buffer's current byte order.
     */
    public static QFPARM fromBuffer(ByteBuffer buffer) {
        QFPARM obj = new QFPARM();
        for (int i = 0; i < obj.data.length; ++i) {
            obj.data[i] = buffer.getFloat();
        }
        return obj;
    }
}
