/*
 * Resolves a shade code string into a pair of component codes using a fixed lookup table. The
 * table is built once, when the class is first initialised, and is only read after that. A code
 * found in the table returns its stored pair; any other input returns a pair of two empty strings.
 * Codes with only whole steps map to themselves twice. Codes with a half step are split into the
 * two neighbouring codes.
 */
package com.branelix.easyshade.easyshade;

import java.util.HashMap;
import java.util.Map;

/**
 * Static-only holder: the private constructor below blocks instances, so all access goes through
 * getComponents.
 */
public final class Master3DPrescription {
    /**
     * Immutable pair of component codes; both fields are final, so tuples handed out from the
     * shared table cannot be altered by callers.
     */
    public static final class PrescriptionTuple {
        public final String comp1;
        public final String comp2;

        public PrescriptionTuple(String c1, String c2){
            comp1 = c1;
            comp2 = c2;
        }
    }

    /**
     * Keys are the input codes and values their component pairs; entries are added only in the
     * static block below.
     */
    private static final Map<String, PrescriptionTuple> prescription = new HashMap<>();
    static {
        // A code that already sits on whole steps maps to itself for both components, e.g. "0M1"
        // gives ("0M1", "0M1").
        prescription.put("0M1", new PrescriptionTuple("0M1", "0M1"));
        // A half step in the trailing number is split into its lower and upper neighbours: "0M1.5"
        // gives "0M1" and "0M2".
        prescription.put("0M1.5", new PrescriptionTuple("0M1", "0M2"));
        prescription.put("0M2", new PrescriptionTuple("0M2", "0M2"));
        prescription.put("0M2.5", new PrescriptionTuple("0M2", "0M3"));
        prescription.put("0M3", new PrescriptionTuple("0M3", "0M3"));
        // A half step in the leading number splits the same way, and both splits can combine:
        // "0.5M1.5" gives "0M1" and "1M2".
        prescription.put("0.5M1", new PrescriptionTuple("0M1", "1M1"));
        prescription.put("0.5M1.5", new PrescriptionTuple("0M1", "1M2"));
        prescription.put("0.5M2", new PrescriptionTuple("0M2", "1M2"));
        prescription.put("0.5M2.5", new PrescriptionTuple("0M3", "1M2"));
        prescription.put("1M1", new PrescriptionTuple("1M1", "1M1"));
        prescription.put("1M1.5", new PrescriptionTuple("1M1", "1M2"));
        prescription.put("1M2", new PrescriptionTuple("1M2", "1M2"));
        prescription.put("1.5M1", new PrescriptionTuple("1M1", "2M1"));
        prescription.put("1.5M1.5", new PrescriptionTuple("1M1", "2M2"));
        prescription.put("1.5M2", new PrescriptionTuple("1M2", "2M2"));
        prescription.put("1.5M2.5", new PrescriptionTuple("1M2", "2M3"));
        prescription.put("2M1", new PrescriptionTuple("2M1", "2M1"));
        // In the L and R rows, 1.5 and 2.5 act as the whole trailing steps, so "2L2" is split into
        // "2L1.5" and "2L2.5".
        prescription.put("2L1.5", new PrescriptionTuple("2L1.5", "2L1.5"));
        prescription.put("2M1.5", new PrescriptionTuple("2M1", "2M2"));
        prescription.put("2R1.5", new PrescriptionTuple("2R1.5","2R1.5"));
        prescription.put("2L2", new PrescriptionTuple("2L1.5", "2L2.5"));
        prescription.put("2M2", new PrescriptionTuple("2M2", "2M2"));
        prescription.put("2R2", new PrescriptionTuple("2R1.5", "2R2.5"));
        prescription.put("2L2.5", new PrescriptionTuple("2L2.5", "2L2.5"));
        prescription.put("2M2.5", new PrescriptionTuple("2M2", "2M3"));
        prescription.put("2R2.5", new PrescriptionTuple("2R2.5", "2R2.5"));
        prescription.put("2M3", new PrescriptionTuple("2M3", "2M3"));
        // From 2.5 through 4 the table also holds L and R rows with half leading steps, e.g.
        // "2.5R2" gives "2R1.5" and "3R2.5".
        prescription.put("2.5M1", new PrescriptionTuple("2M1", "3M1"));
        prescription.put("2.5L1.5", new PrescriptionTuple("2L1.5", "3L1.5"));
        prescription.put("2.5M1.5", new PrescriptionTuple("2M1", "3M2"));
        prescription.put("2.5R1.5", new PrescriptionTuple("2R1.5", "3R1.5"));
        prescription.put("2.5L2", new PrescriptionTuple("2L1.5", "3L2.5"));
        prescription.put("2.5M2", new PrescriptionTuple("2M2", "3M2"));
        prescription.put("2.5R2", new PrescriptionTuple("2R1.5", "3R2.5"));
        prescription.put("2.5L2.5", new PrescriptionTuple("2L2.5", "3L2.5"));
        prescription.put("2.5M2.5", new PrescriptionTuple("2M2", "3M3"));
        prescription.put("2.5R2.5", new PrescriptionTuple("2R2.5", "3R2.5"));
        prescription.put("2.5M3", new PrescriptionTuple("2M3", "3M3"));
        prescription.put("3M1", new PrescriptionTuple("3M1", "3M1"));
        prescription.put("3L1.5", new PrescriptionTuple("3L1.5", "3L1.5"));
        prescription.put("3M1.5", new PrescriptionTuple("3M1", "3M2"));
        prescription.put("3R1.5", new PrescriptionTuple("3R1.5", "3R1.5"));
        prescription.put("3L2", new PrescriptionTuple("3L1.5", "3L2.5"));
        prescription.put("3M2", new PrescriptionTuple("3M2", "3M2"));
        prescription.put("3R2", new PrescriptionTuple("3R1.5", "3R2.5"));
        prescription.put("3L2.5", new PrescriptionTuple("3L2.5", "3L2.5"));
        prescription.put("3M2.5", new PrescriptionTuple("3M2", "3M3"));
        prescription.put("3R2.5", new PrescriptionTuple("3R2.5", "3R2.5"));
        prescription.put("3M3", new PrescriptionTuple("3M3", "3M3"));
        prescription.put("3.5M1", new PrescriptionTuple("3M1", "4M1"));
        prescription.put("3.5L1.5", new PrescriptionTuple("3L1.5", "4L1.5"));
        prescription.put("3.5M1.5", new PrescriptionTuple("3M1", "4M2"));
        prescription.put("3.5R1.5", new PrescriptionTuple("3R1.5", "4R1.5"));
        prescription.put("3.5L2", new PrescriptionTuple("3L1.5", "4L2.5"));
        prescription.put("3.5M2", new PrescriptionTuple("3M2", "4M2"));
        prescription.put("3.5R2", new PrescriptionTuple("3R1.5", "4R2.5"));
        prescription.put("3.5L2.5", new PrescriptionTuple("3L2.5", "4L2.5"));
        prescription.put("3.5M2.5", new PrescriptionTuple("3M2", "4M3"));
        prescription.put("3.5R2.5", new PrescriptionTuple("3R2.5", "4R2.5"));
        prescription.put("3.5M3", new PrescriptionTuple("3M3", "4M3"));
        prescription.put("4M1", new PrescriptionTuple("4M1", "4M1"));
        prescription.put("4L1.5", new PrescriptionTuple("4L1.5", "4L1.5"));
        prescription.put("4M1.5", new PrescriptionTuple("4M1", "4M2"));
        prescription.put("4R1.5", new PrescriptionTuple("4R1.5", "4R1.5"));
        prescription.put("4L2", new PrescriptionTuple("4L1.5", "4L2.5"));
        prescription.put("4M2", new PrescriptionTuple("4M2", "4M2"));
        prescription.put("4R2", new PrescriptionTuple("4R1.5", "4R2.5"));
        prescription.put("4L2.5", new PrescriptionTuple("4L2.5", "4L2.5"));
        prescription.put("4M2.5", new PrescriptionTuple("4M2", "4M3"));
        prescription.put("4R2.5", new PrescriptionTuple("4R2.5", "4R2.5"));
        prescription.put("4M3", new PrescriptionTuple("4M3", "4M3"));
        // From 4.5 upward only M rows are listed, so inputs such as "4.5L1.5" fall through to the
        // empty pair.
        prescription.put("4.5M1", new PrescriptionTuple("4M1", "5M1"));
        prescription.put("4.5M1.5", new PrescriptionTuple("4M1", "5M2"));
        prescription.put("4.5M2", new PrescriptionTuple("4M2", "5M2"));
        prescription.put("4.5M2.5", new PrescriptionTuple("4M2", "5M3"));
        prescription.put("4.5M3", new PrescriptionTuple("4M3", "5M3"));
        prescription.put("5M1", new PrescriptionTuple("5M1", "5M1"));
        prescription.put("5M1.5", new PrescriptionTuple("5M1", "5M2"));
        prescription.put("5M2", new PrescriptionTuple("5M2", "5M2"));
        prescription.put("5M2.5", new PrescriptionTuple("5M2", "5M3"));
        prescription.put("5M3", new PrescriptionTuple("5M3", "5M3"));
    }

    private Master3DPrescription() {

    }

    /**
     * An unknown key, including null (a HashMap accepts a null lookup and reports it absent),
     * yields a new ("", "") tuple. A known key returns the shared table instance.
     */
    public static PrescriptionTuple getComponents(String resultIndex) {
        return prescription.containsKey(resultIndex)? prescription.get(resultIndex) : new PrescriptionTuple("", "");
    }
}
