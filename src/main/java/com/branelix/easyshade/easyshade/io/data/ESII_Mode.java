/*
 * Integer codes for the device's tool mode, compared against the mode read into a results record
 * to pick readiness checks and display layout.
 */
package com.branelix.easyshade.easyshade.io.data;

/**
 * Constants representing the tool mode.
 */
public final class ESII_Mode {
    /**
     * isReady in ESIIResults treats this value as not yet ready.
     */
    public static final int NONE = 0;
    public static final int ESII_MODE_TOOTH_SINGLE = 1;
    public static final int ESII_MODE_TOOTH_AREA = 2;
    public static final int ESII_MODE_VERIFY_RESTORATION = 3;
    public static final int ESII_MODE_TAB_CLASSICAL = 4;
    public static final int ESII_MODE_CROWN = 5;
    public static final int ESII_MODE_TOOTH_AVERAGE = 6;
    public static final int ESII_MODE_TAB_3D = 7;
    public static final int ESII_MODE_MEMORY_VIEW = 8;
    public static final int ESII_MODE_MEMORY_CLEAR = 9;
    public static final int ESII_MODE_TOOL = 10;
    public static final int ESII_MODE_POWEROFF = 11;
    public static final int ESNG_MODE_BGU_DISPLAY = 12;
}
