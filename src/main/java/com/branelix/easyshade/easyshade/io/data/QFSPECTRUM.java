/*
 * Holds N_SPECTRUM (31) floats, all zero on construction, with no parsing of its own.
 */
package com.branelix.easyshade.easyshade.io.data;

public class QFSPECTRUM {
    public float[] data = new float[VITAConstants.N_SPECTRUM];
}
