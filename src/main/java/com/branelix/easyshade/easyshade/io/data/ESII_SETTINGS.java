/*
 * Turns a little-endian settings block from the device into public fields. A leading float and
 * four QFESII sub-records are read by explicit offsets into the raw array. The remaining values
 * are then read one after another through the ByteBuffer, so the field order below must match the
 * byte layout.
 */
package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class for the data-sets for the easyshade device specific version. Represents
 * device settings.
 */
public class ESII_SETTINGS {
    public float fGain_lin;
    public QFESII qfRef_slope;
    public QFESII qfB;
    public QFESII qfScale_outer;
    public QFESII qfScale_inner;
    public long	dwMeasPause_ms;
    public long	dAuto_min;
    public long	dAuto_max;
    public long	dSamples;
    public long	dLED_stable;
    public float fLED_drift_max;
    public float fMeas_stable_black;
    public long	dMeas_sample_black;
    public float fMeas_stable_white;
    public long	dMeas_sample_white;
    public long	dTimeout_standby;
    public long	dTimeout_power;
    public long	dBattery_ADC_full;
    public long	dBattery_ADC_low;
    public float[] qfDeltaE = new float[4];
    public long	dBitValues1;
    /**
     * The element count comes from VITAConstants.N_NNTHRESHOLDS, so changing that constant changes
     * how many floats are read and shifts every later offset.
     */
    public float[] qfNNThreshold = new float[VITAConstants.N_NNTHRESHOLDS];
    public float[] qfFilterLimits = new float[5];
    public long	dwSampleTime_ms;
    public long[] qdwRFU = new long[2];

    public static ESII_SETTINGS fromBuffer(byte[] data) {
        ESII_SETTINGS obj = new ESII_SETTINGS();
        ByteBuffer buffer = ByteBuffer.wrap( data ).order( ByteOrder.LITTLE_ENDIAN );

        obj.fGain_lin = buffer.getFloat();
        // The first float consumed bytes 0 to 3, so the sub-record offsets start at 4 and advance
        // by QFESII.getSize() each.
        int pos = 4;

        obj.qfRef_slope = QFESII.fromBuffer( data, pos );
        pos += QFESII.getSize();
        obj.qfB = QFESII.fromBuffer( data, pos );
        pos += QFESII.getSize();
        obj.qfScale_outer = QFESII.fromBuffer( data, pos );
        pos += QFESII.getSize();
        obj.qfScale_inner = QFESII.fromBuffer( data, pos );
        pos += QFESII.getSize();
        // QFESII.fromBuffer reads from the array, not through this ByteBuffer, so its position is
        // still 4 and must jump past the four sub-records.
        buffer.position( pos );
        // From here each value is read in order; every 32-bit C long and every float takes 4
        // bytes.
        obj.dwMeasPause_ms = buffer.getInt() & 0xFFFFFFFFL;
        // The mask keeps the 32-bit value unsigned, for example bytes FF FF FF FF become
        // 4294967295 instead of -1.
        obj.dAuto_min = buffer.getInt() & 0xFFFFFFFFL;
        obj.dAuto_max = buffer.getInt() & 0xFFFFFFFFL;
        obj.dSamples = buffer.getInt() & 0xFFFFFFFFL;
        obj.dLED_stable = buffer.getInt() & 0xFFFFFFFFL;
        obj.fLED_drift_max = buffer.getFloat();
        obj.fMeas_stable_black = buffer.getFloat();
        obj.dMeas_sample_black = buffer.getInt() & 0xFFFFFFFFL;
        obj.fMeas_stable_white = buffer.getFloat();
        obj.dMeas_sample_white = buffer.getInt() & 0xFFFFFFFFL;
        obj.dTimeout_standby = buffer.getInt() & 0xFFFFFFFFL;
        obj.dTimeout_power = buffer.getInt() & 0xFFFFFFFFL;
        obj.dBattery_ADC_full = buffer.getInt() & 0xFFFFFFFFL;
        obj.dBattery_ADC_low = buffer.getInt() & 0xFFFFFFFFL;

        for( int i=0; i<obj.qfDeltaE.length; ++i ){
            obj.qfDeltaE[i] = buffer.getFloat();
        }

        obj.dBitValues1 = buffer.getInt() & 0xFFFFFFFFL;

        for( int i=0; i<obj.qfNNThreshold.length; ++i ){
            obj.qfNNThreshold[i] = buffer.getFloat();
        }

        // Each loop runs to its array's length, so resizing qfDeltaE, qfNNThreshold or
        // qfFilterLimits moves the position of everything read after it.
        for( int i=0; i<obj.qfFilterLimits.length; ++i ){
            obj.qfFilterLimits[i] = buffer.getFloat();
        }

        obj.dwSampleTime_ms = buffer.getInt() & 0xFFFFFFFFL;

        return obj;
    }

    public static int getSize(){
        return 384;
    }
}
