/*
 * Collects the results for one tooth area by taking entry i from an ESIIResults.
 */
package com.branelix.easyshade.easyshade.io.data;

public class TOOTH_AREA {
    public QFPARM qfParm;
    public QFDELTA qfClassical_delta;
    public QFDELTA qf3D_delta;
    public QFSPECTRUM qfSpectrum;

    public String sn3D;
    public String snClassical;

    public String snClassical2;
    public String snClassical3;

    public void copyESIIResults(ESIIResults lpESII, int i, boolean singleProbeMode) {
        // These are assigned by reference, so the QFPARM and QFDELTA objects are shared with
        // lpESII, not copied.
        qfParm = lpESII.qqfParm[i];
        qfClassical_delta = lpESII.qqfDelta[i];

        sn3D = lpESII.qsn3DNotInterp[i];

        // In single-probe mode the first three classical names are taken whatever i is; otherwise
        // only snClassical is set, from index i.
        if(singleProbeMode) {
            snClassical = lpESII.qsnClassical[0];
            snClassical2 = lpESII.qsnClassical[1];
            snClassical3 = lpESII.qsnClassical[2];
        } else {
            snClassical = lpESII.qsnClassical[i];
        }

        // A "---" name swaps the delta for a fresh all-zero QFDELTA, leaving lpESII's object
        // untouched.
        if(snClassical.equals("---")) {
            qfClassical_delta = new QFDELTA();
        }
    }
}
