/*
 * Holds N_SPECT_DELTA (17) floats. An instance is either empty (all zero), a copy of another
 * instance, or read in sequence from a ByteBuffer.
 */
package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class QFDELTA {
    public float[] data = new float[VITAConstants.N_SPECT_DELTA];

    public QFDELTA() {}

    public QFDELTA(QFDELTA rhs) {
        // Copies the array, so changes to rhs.data do not show up here.
        this.data = Arrays.copyOf(rhs.data, rhs.data.length);
    }

    /**
     * Reads 17 floats (68 bytes) in the buffer's own byte order and advances its position.
     */
    public static QFDELTA fromBuffer(ByteBuffer buffer) {
        QFDELTA obj = new QFDELTA();
        for (int i = 0; i < obj.data.length; ++i) {
            obj.data[i] = buffer.getFloat();
        }
        return obj;
    }

}
