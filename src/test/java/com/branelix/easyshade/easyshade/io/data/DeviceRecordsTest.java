/*
 * Checks the byte layout that ESIISetup, ESII_SETTINGS and CAL_REF read from little-endian
 * records, and the size of ESIIResults2. The numbered helper makes each 4-byte slot hold its own
 * index, so a field read from offset 4 * n returns n. Each expected value therefore names the slot
 * a field starts in, which shows that every integer field, longs included, takes four bytes.
 */
package com.branelix.easyshade.easyshade.io.data;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

public class DeviceRecordsTest {

    /** A record of 4-byte little-endian slots, each holding its own number: offset 4 * n reads n. */
    private static ByteBuffer numbered(int size) {
        ByteBuffer record = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // size / 4 drops any trailing one to three bytes, which stay zero.
        for (int n = 0; n < size / 4; n++) {
            record.putInt(4 * n, n);
        }
        return record;
    }

    @Test
    public void setupAndSettingsRecordsReadEachFieldAtItsOffsetWithFourByteLongs() {
        ByteBuffer setup = numbered(ESIISetup.getSize());
        // Offset 332 is slot 83; the float overwrites that slot's number, so qqfTri[0] reads 1.5
        // and not the bit pattern of an integer.
        setup.putFloat(332, 1.5f);
        ESIISetup s = ESIISetup.fromBuffer(setup.array());
        assertEquals(0, s.dSensor);
        // dSensor takes slot 0, and qtType runs 16 slots from slot 1 to slot 16, so
        // qdFilter_center starts at slot 17.
        assertEquals(1, s.qtType.data[0]);
        assertEquals(16, s.qtType.data[15]);
        assertEquals(17, s.qdFilter_center.data[0]);
        assertEquals(33, s.qdFilter_width.data[0]);
        assertEquals(49, s.dSensor_spec);
        // dSensor_spec at slot 49 follows the two 16-slot filter arrays (17 to 32 and 33 to 48).
        // qiSensor_spec then fills slots 50 to 65, which puts dSensor_LED at slot 66.
        assertEquals(50, s.qiSensor_spec.data[0]);
        assertEquals(66, s.dSensor_LED);
        assertEquals(67, s.qiSensor_LED.data[0]);
        assertEquals(1.5f, s.qqfTri[0], 0f);

        ESII_SETTINGS settings = ESII_SETTINGS.fromBuffer(numbered(ESII_SETTINGS.getSize()).array());
        // Slots 65, 78 and 93 are offsets 260, 312 and 372 in the settings record.
        assertEquals(65, settings.dwMeasPause_ms);
        assertEquals(78, settings.dBattery_ADC_low);
        assertEquals(93, settings.dwSampleTime_ms);
    }

    @Test
    public void calibrationReferenceReadsItsByteNameAndBothScaleBlocks() {
        // The record is laid out as a 28-byte name, two QFESII blocks, then 16 more bytes, whose
        // float at offset 12 is fDeltaE.
        ByteBuffer record = ByteBuffer.allocate(28 + 2 * QFESII.getSize() + 16).order(ByteOrder.LITTLE_ENDIAN);
        // The name fills the first 6 of its 28 bytes and the rest stay zero; the assertion below
        // shows the zeros are not part of the String read back.
        record.put("B1 ref".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 16; i++) {
            record.putFloat(28 + 4 * i, 1f + i);
            record.putFloat(28 + QFESII.getSize() + 4 * i, 20f + i);
        }
        record.putFloat(28 + 2 * QFESII.getSize() + 12, 0.5f);

        CAL_REF reference = CAL_REF.fromBuffer(record.array());
        assertEquals("B1 ref", reference.snName);
        assertEquals(1f, reference.qfScale_outer.data[0], 0f);
        assertEquals(16f, reference.qfScale_outer.data[15], 0f);
        assertEquals(20f, reference.qfScale_inner.data[0], 0f);
        assertEquals(0.5f, reference.fDeltaE, 0f);
    }

    @Test
    public void theNewDeviceRecordEndsWithTwentyBytesAfterTheBaseRecord() {
        // The size is 856 bytes of the base record plus the 20 bytes that end the newer record.
        assertEquals(856 + 20, new ESIIResults2().getSize());
    }
}
