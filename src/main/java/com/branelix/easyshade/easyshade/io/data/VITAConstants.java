/*
 * Shared numeric limits, status bit flags, state codes and shade name tables for the data classes.
 * The array sizes here decide how many values each fromBuffer method reads. The bit constants are
 * single bits, so they can be combined with OR and tested with AND.
 */
package com.branelix.easyshade.easyshade.io.data;

public final class VITAConstants {

    private VITAConstants() {}

    /**
     * Matches the three area indices TOOTH_AREA_CERVICAL..TOOTH_AREA_INCISAL (0..2).
     */
    public static final int N_TOOTH_AREA = 3;
    public static final int NAME_L = 25;
    public static final int N_ESII_SENSOR = 16;
    public static final int N_ESII_REF = 4;
    public static final int N_NNTHRESHOLDS = 4;

    public static final int TOOTH_AREA_CERVICAL = 0;
    public static final int TOOTH_AREA_MIDDLE = 1;
    public static final int TOOTH_AREA_INCISAL = 2;

    /**
     * Each area has a measured bit and a reported bit, and each area is 4 bits higher than the
     * last: cervical 1/2, middle 16/32, incisal 256/512. A status of 0x13 therefore means cervical
     * measured and reported, and middle measured.
     */
    public static final long COMM_MEASUREMENT_STATUS_CERVICAL_MEASURED = 1;
    public static final long COMM_MEASUREMENT_STATUS_CERVICAL_REPORTED = 2;
    public static final long COMM_MEASUREMENT_STATUS_MIDDLE_MEASURED = 16;
    public static final long COMM_MEASUREMENT_STATUS_MIDDLE_REPORTED = 32;
    public static final long COMM_MEASUREMENT_STATUS_INCISAL_MEASURED = 256;
    public static final long COMM_MEASUREMENT_STATUS_INCISAL_REPORTED = 512;

    /**
     * The whole-result report flags take the single bits 2048 through 32768, clear of the per-area
     * bits, so they can be combined with them.
     */
    public static final long COMM_MEASUREMENT_STATUS_TOOTH_AVERAGE_REPORTED = 2048;
    public static final long COMM_MEASUREMENT_STATUS_TOOTH_REPORTED = 4096;
    public static final long COMM_MEASUREMENT_STATUS_TAB_REPORTED = 8192;
    public static final long COMM_MEASUREMENT_STATUS_CERAMIC_VERIFY_REPORTED = 16384;
    public static final long COMM_MEASUREMENT_STATUS_CERAMIC_MEAS_REPORTED = 32768;

    /**
     * Consecutive queue navigation codes from 1 to 4; these are plain values, not bit flags.
     */
    public static final int COMM_DATA_QUEUE_PREV  = 1;
    public static final int COMM_DATA_QUEUE_INDEX = 2;
    public static final int COMM_DATA_QUEUE_NEXT  = 3;
    public static final int COMM_DATA_QUEUE_PAGE  = 4;

    /**
     * The shifts are computed as int and widened to long, giving 2 and 4.
     */
    public static final long ESII_QUEUE_STATUS_AREA_OK	 = (1 << 1);
    public static final long ESII_QUEUE_STATUS_AREA_SHADE  = (1 << 2);

    /**
     * These are single bits with values 2, 4 and 8.
     */
    public static final long USB_HOST_MODE_MEASURE         = (1 << 1);
    public static final long	USB_HOST_MODE_CALIBRATE	   = (1 << 2);
    public static final long	USB_HOST_CONTROL_RESULTS	   = (1 << 3);

    /**
     * These set the array lengths of QFDELTA, QFPARM and QFSPECTRUM and so the float counts their
     * readers consume.
     */
    public static final int   N_SPECT_DELTA = 17;
    public static final int   N_SPECT_PARM = 11;
    public static final int   N_SPECTRUM = 31;

    /**
     * ESNG_ and ESII_ state codes are separate sets of numbers, and the same meaning can have
     * different values in each (WAIT_NEXT is 118 vs 24).
     */
    public static final int ESNG_STATE_SUB_MEASUREMENTINFO				= 109;
    public static final int ESNG_STATE_SUB_MEMORYLIST	= 111;
    public static final int ESNG_STATE_SUB_MEMORYLISTINFO				= 112;
    public static final int ESNG_STATE_MAIN_MENU01 = 95;
    public static final int ESNG_STATE_MAIN_MENU02 = 96;
    public static final int ESNG_STATE_MAIN_MENU03 = 97;
    public static final int ESNG_STATE_DETAILS_3D = 93;
    public static final int ESNG_STATE_DETAILS_CL = 94;
    public static final int ESNG_STATE_WAIT_NEXT = 118;


    public static final int ESII_STATE_CALIBRATE_SYSTEM				= 65;

    public static final int ESII_STATE_MENU						= 20;		// Main Menues
    public static final int ESII_STATE_WAIT_NEXT                    = 24;
    
    public static final int ESII_STATE_CLASSICAL_DETAILS				= 40;
    public static final int ESII_STATE_3D_DETAILS				        = 42;
    public static final int ESII_STATE_BLEACHED_DETAILS			= 44;
    
    /**
     * Sixteen classical names, in A, B, C, D groups; index order matters to anything that looks
     * names up by position.
     */
    public static final String QSN_VITA_CLASSICAL[] = {
            "A1", "A2", "A3", "A3.5", "A4", "B1", "B2", "B3", "B4", "C1", "C2", "C3", "C4", "D2", "D3", "D4"
    };


    /**
     * Eighty-one interpolated names in a fixed order; the trailing comma is legal in a Java array
     * initializer and adds no element.
     */
    public static final String QSN_VITA_INTERPOLATED[] = {
            "0M1","0M1.5","0M2","0M2.5","0M3",
            "0.5M1","0.5M1.5","0.5M2","0.5M2.5",
            "1M1","1M1.5","1M2",
            "1.5M1","1.5M1.5","1.5M2","1.5M2.5",
            "2M1","2L1.5","2M1.5","2R1.5","2L2","2M2","2R2","2L2.5","2M2.5","2R2.5","2M3",
            "2.5M1","2.5L1.5","2.5M1.5","2.5R1.5","2.5L2","2.5M2","2.5R2","2.5L2.5","2.5M2.5","2.5R2.5","2.5M3",
            "3M1","3L1.5","3M1.5","3R1.5","3L2","3M2","3R2","3L2.5","3M2.5","3R2.5","3M3",
            "3.5M1","3.5L1.5","3.5M1.5","3.5R1.5","3.5L2","3.5M2","3.5R2","3.5L2.5","3.5M2.5","3.5R2.5","3.5M3",
            "4M1","4L1.5","4M1.5","4R1.5","4L2","4M2","4R2","4L2.5","4M2.5","4R2.5","4M3",
            "4.5M1","4.5M1.5","4.5M2","4.5M2.5","4.5M3",
            "5M1","5M1.5","5M2","5M2.5","5M3",
    };

}
