/*
 * Decodes the device's 68-byte structure table into seventeen 32-bit values read in order from the
 * start of a byte array, in the byte order the caller chooses, and renders them as hex lines for
 * logging. Bytes after the first 68 are not read.
 */
package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
typedef struct {								// Structure Table
	long                dCOMM_VERSION;			// Communication table version info
	long                dSETUP_ROM;				// Setup ROM (Internal, they may access RAM)
	long                dVITA_SHADE_ROM;		// Shade ROM
	long                dNORM;					// Normalizing data
	long                dMEASURE_DETAILS;		// Measure data
	long                dRESULTS;				// ESII calculated results
	long                dDATA;					// Used on streamed data
	long                dCOMM_USB_HOST;			// Control data
	long                dADD_1;
		long                dADD_2;
		long                dADD_3;
		long                dADD_4;
		long                dCOMM_DISPLAY_TEXT;
	long                dADD_5;
	long                dMEAS;
	long                dSETTINGS;
	long                dCOMM_STRUCTURE_TABLE_SIZES;
} COMM_STRUCTURE_TABLE;							// 68 Bytes Common table of personal measurement setup
 */

public class CommStructureTable {
    /**
     * Seventeen fields of 4 bytes: 17 × 4 = 68, the limit fromBuffer places on the buffer.
     */
    public static final int SIZE = 68;

    /**
     * Each field is a signed getInt result widened to long, so a value with the top bit set
     * becomes negative here.
     */
    public long dCOMM_VERSION;
    public long dSETUP_ROM;
    public long dVITA_SHADE_ROM;
    public long dNORM;
    public long dMEASURE_DETAILS;
    public long dRESULTS;
    public long dDATA;
    public long dCOMM_USB_HOST;
    public long dADD_1;
    public long dADD_2;
    public long dADD_3;
    public long dADD_4;
    public long dCOMM_DISPLAY_TEXT;
    public long dADD_5;
    public long dMEAS;
    public long dSETTINGS;
    public long dCOMM_STRUCTURE_TABLE_SIZES;

    public static CommStructureTable fromBuffer(byte[] buffer, boolean bLittleEndian) {
        // Reads stop at byte 68; a buffer shorter than 68 bytes makes wrap throw
        // IndexOutOfBoundsException.
        ByteBuffer byBuffer = ByteBuffer.wrap(buffer, 0, SIZE);
        // The order decides how 4 bytes combine: 01 00 00 00 reads as 1 little-endian but 16777216
        // big-endian.
        if(bLittleEndian) {
            byBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        else {
            byBuffer.order(ByteOrder.BIG_ENDIAN);
        }

        // The fields below are read strictly in declaration order, 4 bytes each: dCOMM_VERSION at
        // offset 0, dSETUP_ROM at 4, through dCOMM_STRUCTURE_TABLE_SIZES at 64.
        CommStructureTable table = new CommStructureTable();

        //default structure layout
        table.dCOMM_VERSION = byBuffer.getInt();
        table.dSETUP_ROM = byBuffer.getInt();
        table.dVITA_SHADE_ROM = byBuffer.getInt();
        table.dNORM = byBuffer.getInt();
        table.dMEASURE_DETAILS = byBuffer.getInt();
        table.dRESULTS = byBuffer.getInt();
        table.dDATA = byBuffer.getInt();
        table.dCOMM_USB_HOST = byBuffer.getInt();
        // dADD_1 to dADD_4 occupy offsets 32 to 44, then dCOMM_DISPLAY_TEXT sits at 48; moving a
        // line shifts every later value.
        table.dADD_1 = byBuffer.getInt();
        table.dADD_2 = byBuffer.getInt();
        table.dADD_3 = byBuffer.getInt();
        table.dADD_4 = byBuffer.getInt();
        table.dCOMM_DISPLAY_TEXT = byBuffer.getInt();
        // dADD_5 at 52 and dMEAS at 56 come after the display text field, not before it.
        table.dADD_5 = byBuffer.getInt();
        table.dMEAS = byBuffer.getInt();
        table.dSETTINGS = byBuffer.getInt();
        table.dCOMM_STRUCTURE_TABLE_SIZES = byBuffer.getInt();

        return table;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Long.toHexString prints a negative value as its 64-bit two's complement, e.g. -1 becomes
        // sixteen f characters.
        builder.append("dCOMM_VERSION: ").append(Long.toHexString(dCOMM_VERSION)).append("\n");
        builder.append("dSETUP_ROM: ").append(Long.toHexString(dSETUP_ROM)).append("\n");
        builder.append("dVITA_SHADE_ROM: ").append(Long.toHexString(dVITA_SHADE_ROM)).append("\n");
        builder.append("dNORM: ").append(Long.toHexString(dNORM)).append("\n");
        builder.append("dMEASURE_DETAILS: ").append(Long.toHexString(dMEASURE_DETAILS)).append("\n");
        builder.append("dRESULTS: ").append(Long.toHexString(dRESULTS)).append("\n");
        builder.append("dDATA: ").append(Long.toHexString(dDATA)).append("\n");
        builder.append("dCOMM_USB_HOST: ").append(Long.toHexString(dCOMM_USB_HOST)).append("\n");
        // Printed order differs from read order: dCOMM_DISPLAY_TEXT appears before dADD_1 though
        // it is read after dADD_4.
        builder.append("dCOMM_DISPLAY_TEXT: ").append(Long.toHexString(dCOMM_DISPLAY_TEXT)).append("\n");
        builder.append("dADD_1: ").append(Long.toHexString(dADD_1)).append("\n");
        builder.append("dADD_2: ").append(Long.toHexString(dADD_2)).append("\n");
        builder.append("dADD_3: ").append(Long.toHexString(dADD_3)).append("\n");
        builder.append("dADD_4: ").append(Long.toHexString(dADD_4)).append("\n");
        builder.append("dADD_5: ").append(Long.toHexString(dADD_5)).append("\n");
        builder.append("dMEAS: ").append(Long.toHexString(dMEAS)).append("\n");
        builder.append("dSETTINGS: ").append(Long.toHexString(dSETTINGS)).append("\n");
        builder.append("dCOMM_STRUCTURE_TABLE_SIZES: ").append(Long.toHexString(dCOMM_STRUCTURE_TABLE_SIZES)).append("\n");

        return builder.toString();
    }
}
