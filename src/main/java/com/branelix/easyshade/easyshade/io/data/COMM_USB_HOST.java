package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
typedef struct {
	// ESC unit use only
	unsigned long       tControl;               // ESC step counter
	unsigned long       iState;                 // ESC power and error state
	unsigned long       tIllum;                 // ESC Illumination counter
	unsigned long       iSwitch;                // ESC switch pressed
	unsigned long       iButton;                // ESC button pressed
	unsigned long       iResults;               // HOST used by other processs (only valid when COMMUNICATION_RESULTS processing)
	unsigned long       dBias;                  // ESC DAC Bias value
	unsigned long       dData_samples;          // ESC number samples to collect in measure
	// COMM use only
	unsigned long       iCOMM_state;            // COMM power and error state
	unsigned long       tCOMM_illum;            // COMM Illumination counter
	unsigned long       tCOMM_switch;           // COMM switch pressed
	unsigned long       iCOMM_button;           // COMM button pressed
	unsigned long       iCOMM_results;          // COMM used by other processs (only valid when COMMUNICATION_RESULTS processing)
	unsigned long       dCOMM_bias;             // COMM DAC Bias value
	unsigned long       dCOMM_samples;          // COMM number samples to collect in measure
	unsigned long		tCOMM_mode;				// COMM mode
} COMM_USB_HOST;	// Control ESC Host and COMM -- 64 bytes
*/

public class COMM_USB_HOST {
    // ESC unit use only
    public long tControl;
    /**
     * 16 unsigned 32-bit fields, held in long so values above 0x7FFFFFFF stay positive.
     */
    public long iState;
    public long tIllum;
    public long iSwitch;
    public long iButton;
    public long iResults;
    public long dBias;
    public long dData_samples;
    // COMM use only
    public long iCOMM_state;
    public long tCOMM_illum;
    public long tCOMM_switch;
    public long iCOMM_button;
    public long iCOMM_results;
    public long dCOMM_bias;
    public long dCOMM_samples;
    public long tCOMM_mode;

    /**
     * 16 fields × 4 bytes = 64.
     */
    public static int getSize() {
        return 64;
    }

    /**
     * Reads at the buffer's current position with the byte order the caller set, and advances the
     * position by 64 bytes.
     */
    public static COMM_USB_HOST fromBuffer(ByteBuffer byBuffer) {
        COMM_USB_HOST host = new COMM_USB_HOST();

        // The mask undoes sign extension: raw bytes FF FF FF FF give 4294967295, not -1.
        host.tControl = byBuffer.getInt() & 0xFFFFFFFFL;
        host.iState = byBuffer.getInt() & 0xFFFFFFFFL;
        host.tIllum = byBuffer.getInt() & 0xFFFFFFFFL;
        host.iSwitch = byBuffer.getInt() & 0xFFFFFFFFL;
        host.iButton = byBuffer.getInt() & 0xFFFFFFFFL;
        host.iResults = byBuffer.getInt() & 0xFFFFFFFFL;
        host.dBias = byBuffer.getInt() & 0xFFFFFFFFL;
        host.dData_samples = byBuffer.getInt() & 0xFFFFFFFFL;

        host.iCOMM_state = byBuffer.getInt() & 0xFFFFFFFFL;
        host.tCOMM_illum = byBuffer.getInt() & 0xFFFFFFFFL;
        host.tCOMM_switch = byBuffer.getInt() & 0xFFFFFFFFL;
        host.iCOMM_button = byBuffer.getInt() & 0xFFFFFFFFL;
        host.iCOMM_results = byBuffer.getInt() & 0xFFFFFFFFL;
        host.dCOMM_bias = byBuffer.getInt() & 0xFFFFFFFFL;
        host.dCOMM_samples = byBuffer.getInt() & 0xFFFFFFFFL;
        host.tCOMM_mode = byBuffer.getInt() & 0xFFFFFFFFL;

        return host;
    }

    /**
     * out must hold at least 64 bytes, otherwise putInt throws BufferOverflowException. Writing
     * always starts at offset 0.
     */
    public void toBuffer(byte[] out) {
        ByteBuffer byBuffer = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);

        // The int cast keeps the low 32 bits, so 4294967295 is written back as the bytes FF FF FF
        // FF.
        byBuffer.putInt((int)tControl);
        byBuffer.putInt((int)iState);
        byBuffer.putInt((int)tIllum);
        byBuffer.putInt((int)iSwitch);
        byBuffer.putInt((int)iButton);
        byBuffer.putInt((int)iResults);
        byBuffer.putInt((int)dBias);
        byBuffer.putInt((int)dData_samples);

        byBuffer.putInt((int)iCOMM_state);
        byBuffer.putInt((int)tCOMM_illum);
        byBuffer.putInt((int)tCOMM_switch);
        byBuffer.putInt((int)iCOMM_button);
        byBuffer.putInt((int)iCOMM_results);
        byBuffer.putInt((int)dCOMM_bias);
        byBuffer.putInt((int)dCOMM_samples);
        byBuffer.putInt((int)tCOMM_mode);
    }
}
