/*
 * Decodes the device's 260-byte version block into ten ASCII text fields of 26 bytes each, with
 * surrounding whitespace and NUL padding trimmed.
 */
package com.branelix.easyshade.easyshade.io.data;

import java.nio.charset.Charset;
import java.util.Arrays;

/*
typedef struct {								// Communication Version
	char                snName[20+6];			// Bluetooth device name
	char                snSerial_number[20+6];
	char                snRelease[20+6];
	char                snVersion[20+6];		// system status
	char                snRelease_date[20+6];
	char                snInstall_date[20+6];
	char                snPart[20+6];			// customer part number
	char                snMFG1[20+6];
	char                snMFG2[20+6];
	char                snMFG3[20+6];
} COMM_VERSION;									// 260 Bytes Communication Build Information
*/

public class CommVersion {
    /**
     * US-ASCII decoding turns any byte above 127 into the replacement character.
     */
    private static final Charset CHARSET = Charset.forName("US-ASCII");

    public String snName;
    public String snSerial_number;
    public String snRelease;
    public String snVersion;
    public String snRelease_date;
    public String snInstall_date;
    public String snPart;
    public String snMFG1;
    public String snMFG2;
    public String snMFG3;


    /**
     * Ten fields of 20 + 6 = 26 bytes give 260, the minimum translate accepts.
     */
    public int getSize() {
        return (20 + 6) * 10;
    }

    public void translate(byte[] buffer) {
        // Longer buffers pass; bytes after 260 are ignored.
        if (buffer.length < getSize()) {
            throw new IllegalArgumentException("Byte buffer is to small to contain all information. Must be at least " + getSize() + "Bytes long.");
        }

        //read buffer
        snName = new String(Arrays.copyOfRange(buffer, 0, 26), CHARSET).trim();
        // Field k, counting from 0, spans bytes 26k to 26k + 25; snSerial_number is k = 1, bytes
        // 26 to 51.
        snSerial_number = new String(Arrays.copyOfRange(buffer, 26, 52), CHARSET).trim();
        snRelease = new String(Arrays.copyOfRange(buffer, 52, 78), CHARSET).trim();
        // EasyshadeVersionManager reads characters 8 and 9 of this trimmed value, so any leading
        // padding removed by trim shifts which digits it sees.
        snVersion = new String(Arrays.copyOfRange(buffer, 78, 104), CHARSET).trim();
        snRelease_date = new String(Arrays.copyOfRange(buffer, 104, 130), CHARSET).trim();
        snInstall_date = new String(Arrays.copyOfRange(buffer, 130, 156), CHARSET).trim();
        snPart = new String(Arrays.copyOfRange(buffer, 156, 182), CHARSET).trim();
        snMFG1 = new String(Arrays.copyOfRange(buffer, 182, 208), CHARSET).trim();
        snMFG2 = new String(Arrays.copyOfRange(buffer, 208, 234), CHARSET).trim();
        snMFG3 = new String(Arrays.copyOfRange(buffer, 234, 260), CHARSET).trim();
    }
}
