/*
 * Presents one measurement from an ESIIResults record as the numbers and display strings a
 * measurement view shows. The wrapped result and the index are fixed at construction, and every
 * getter reads from them on each call. Some getters read slot 0 or the first three entries no
 * matter which index was given. Shade codes are resolved into component pairs through
 * Master3DPrescription.
 */
package com.branelix.easyshade.easyshade;

import com.branelix.easyshade.easyshade.io.data.ESIIResults;
import com.branelix.easyshade.easyshade.io.data.ESII_Mode;
import com.branelix.easyshade.widget.EasyshadeMeasurementView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeasurementExtractor {
    private ESIIResults result;
    /**
     * Index into the per-measurement arrays of the result; it is not range-checked, so an
     * out-of-range value fails with an exception at the first array access.
     */
    private int nMeasure = 0;
    private EasyshadeMeasurementView.DisplaySystem defaultSystem;

    public MeasurementExtractor(ESIIResults results, int measure) {
        result = results;
        nMeasure = measure;
    }

    public float getL() {
        // Delta values come from fixed slots: 1, 2 and 3 feed L, C and H, and 11 feeds E.
        return result.qqfDelta[nMeasure].data[1];
    }

    public float getC() {
        return result.qqfDelta[nMeasure].data[2];
    }

    public float getH() {
        return result.qqfDelta[nMeasure].data[3];
    }

    public float getE() {
        return result.qqfDelta[nMeasure].data[11];
    }

    public String getTitle() {
        // Tooth-area mode titles just this measurement. Other modes combine the first three
        // classical entries as "A  (B, C)", which needs at least three entries.
        return result.iMode == ESII_Mode.ESII_MODE_TOOTH_AREA ? result.qsnClassical[nMeasure] : String.format("%s  (%s, %s)",
                result.qsnClassical[0],
                result.qsnClassical[1],
                result.qsnClassical[2]);
    }

    public String getEText() {
        return String.format("%.1f", getE());
    }

    public String getLText() {
        // The sign is always printed, e.g. 0.5 becomes "+0.5" and -2.04 becomes "-2.0". The
        // default locale can make the decimal separator a comma.
        return String.format("%+.1f", getL());
    }

    public String getCText() {
        return String.format("%+.1f", getC());
    }

    public String getHText() {
        return String.format("%+.1f", getH());
    }

    public String getClassical() {
        return result.qsnClassical[nMeasure];
    }

    public String get3DMasterNotInterpreted() {
        return result.qsn3DNotInterp[nMeasure];
    }

    public String get3DMasterInterpreted() {
        return result.qsn3DInterp[nMeasure];
    }

    public int getMode() {
        return result.iMode;
    }

    public int getAvgCount() {
        return (int)result.iAverageCount;
    }

    public String getMasterLText() {
        // Absolute parameters are read from qqfParm slots 1 to 5, labelled L, C, h, a and b.
        return String.format("L = %.1f", result.qqfParm[nMeasure].data[1]);
    }

    public String getMasterCText() {
        return String.format("C = %.1f", result.qqfParm[nMeasure].data[2]);
    }

    public String getMasterHText() {
        return String.format("h = %.1f", result.qqfParm[nMeasure].data[3]);
    }

    public String getMasterAText() {
        return String.format("a = %.1f", result.qqfParm[nMeasure].data[4]);
    }

    public String getMasterBText() {
        return String.format("b = %.1f", result.qqfParm[nMeasure].data[5]);
    }

    public String get3DMasterReceipt () {
        // An empty string means interpretation changed nothing. Otherwise, for example, "2.5M2"
        // becomes "2M2, 3M2", and an unknown code gives ", ".
        if (result.qsn3DNotInterp[nMeasure].equals(result.qsn3DInterp[nMeasure])) {
            return "";
        } else {
            Master3DPrescription.PrescriptionTuple prescription = Master3DPrescription.getComponents(result.qsn3DInterp[nMeasure]);
            return String.format("%s, %s", prescription.comp1, prescription.comp2);
        }
    }

    public String getBleachedIndex () {
        // Returns the first run of digits, e.g. "X12Y3" gives "12", or "---" when there is no
        // digit.
        Pattern pattern = Pattern.compile("(\\d+)");
        Matcher matcher = pattern.matcher(result.qsn3DBleached[nMeasure]);
        return matcher.find()? matcher.group() : "---";
    }

    public String [] get3DMasterReceiptBoth () {
        Master3DPrescription.PrescriptionTuple prescription = Master3DPrescription.getComponents(result.qsn3DInterp[nMeasure]);
        return new String[] {prescription.comp1, prescription.comp2};
    }

    public String get3DBlock(){
        // Block codes always come from entry 0, not from nMeasure.
        return result.qsn3DBlock[0];
    }

    public String get3DClassicalBlock() {
        return result.qsn3DClassicalBlock[0];
    }


    public String getBlockBoth() {
        return get3DBlock() + " " + get3DClassicalBlock();
    }

    public int getBleachedIndexInt() {
        String index = getBleachedIndex();
        // The "---" placeholder maps to 0, so a result without a digit is indistinguishable from
        // an index of 0.
        return (index.equals("---"))? 0 : Integer.parseInt(index);
    }

    public boolean supportsDisplaySystem(EasyshadeMeasurementView.DisplaySystem system) {
        boolean val;
        // In tooth-area mode BLEACHED_BGU, BLEACHED and BLOCS are unavailable, and every other
        // system defaults to supported. The check after the switch then overrides this for BGU
        // display mode.
        switch (system) {
            case BLEACHED_BGU:
                val = result.iMode != ESII_Mode.ESII_MODE_TOOTH_AREA;
                break;
            case BLEACHED:
                val = result.iMode != ESII_Mode.ESII_MODE_TOOTH_AREA;
                break;
            case BLOCS:
                val = result.iMode != ESII_Mode.ESII_MODE_TOOTH_AREA;
                break;
            default:
                val = true;
        }

        // in mode 12 only the bleached BGU system is available
        return (result.iMode == ESII_Mode.ESNG_MODE_BGU_DISPLAY && system != EasyshadeMeasurementView.DisplaySystem.BLEACHED_BGU)? false : val;
    }

    public EasyshadeMeasurementView.DisplaySystem getDefaultSystem() {
        return result.getDefaultSystem();
    }
}
