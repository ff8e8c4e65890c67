package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/*
typedef struct {
	char            snName[28];				// id name of reference
	QFESII          qfScale_outer;			// scale factors after white point correction
	QFESII          qfScale_inner;			// scale factors at all layers
	float           qfLab[3];				// intended Lab value
	float			fDeltaE;				// maximum dE after correction
} CAL_REF;
*/

public class CAL_REF {
    /**
     * Buffer layout: 28-byte name, outer and inner QFESII blocks, three Lab floats, then fDeltaE.
     */
    public String   snName;
    public QFESII   qfScale_outer;
    public QFESII   qfScale_inner;
    public float[]  qfLab = new float[3];
    public float    fDeltaE;

    /**
     * Floats are read little-endian.
     */
    public static CAL_REF fromBuffer(byte[] buffer) {
        ByteBuffer byBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);

        CAL_REF calRef = new CAL_REF();

        // One byte per character; trim() also removes trailing NUL padding, because NUL is below
        // U+0020.
        calRef.snName = new String(buffer, 0, 28, StandardCharsets.ISO_8859_1).trim();
        calRef.qfScale_outer = QFESII.fromBuffer(buffer, 28);
        calRef.qfScale_inner = QFESII.fromBuffer(buffer, 28 + QFESII.getSize());

        // The Lab values start after the name and two QFESII blocks: offset 28 + 2 ×
        // QFESII.getSize().
        byBuffer.position(28 + QFESII.getSize() * 2);

        //qfLab
        for (int i = 0; i < calRef.qfLab.length; i++) {
            calRef.qfLab[i] = byBuffer.getFloat();
        }

        calRef.fDeltaE = byBuffer.getFloat();

        return calRef;
    }
}
