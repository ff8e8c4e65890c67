/*
 * A plain holder for device IDs, size, status and version strings; getSize always returns 0.
 */
package com.branelix.easyshade.easyshade.io.data;

public class JJL_COMM {
    public long dPID, dVID, dSize, iDevice, tStatus;
    public String ssStatus, snVersion, snDevice, snRS232, snInterface, snSerial_number;

    public JJL_COMM() { }

    public static int getSize() {
        return 0;
    }
}
