package com.branelix.easyshade.easyshade.io.data;

/*
typedef struct {
	long                dSize;					// size of measure structure (for upgrades)
	long                dTime;                  // in seconds system ref
	long                tStatus;                // current measurement status
	char				snMaterial[28];			// materail selection to be used
	long                dQueue;                 // number of measures in measurement queue
	long                iQueue;                 // Queue location of this measurement
	long				iAverageCount;			// number of measurements to smooth
	HOST_DATA			qArea[3];				// measure results
	QFDELTA				qfVerDelta;				// difference from scan to verify
	char				snVerify_shade[8];		// shade verification result
	char				snVerify_result[8];		// verification result
	SHADE_SYSTEM		iVerify_shade_system;	// verification shade system
	char				qsn3DInterp[3][8];		// Vita shade name corrected for bleaching
	char				qsnClassicalBlock[3][8];// Vita shade name corrected for bleaching
	char				qsn3DBlock[3][8];		// Vita shade name corrected for bleaching
	char				qsn3DBleached[3][8];	// Vita shade name bleached
	HOST_DATA			Single;					// single measure results
} COMM_MEASUREMENT;	// Measure Details -- 2372 bytes
 */

public class COMM_MEASUREMENT {
    /**
     * Java mirror of the C COMM_MEASUREMENT struct. C longs are held in Java long fields.
     */
    public long             dSize;
    public long             dTime;
    public long             tStatus;
    public String           snMaterial;
    public long             dQueue;
    public long             iQueue;
    public long             iAverageCount;
    public TOOTH_AREA[]     qArea = new TOOTH_AREA[3];
    public QFDELTA          qfVerDelta;
    public String           snVerify_shade;
    public String           snVerify_result;
    public ESIIResults.VerifySystem iVerify_shade_system;
    public String[]         qsn3DInterp = new String[3];
    public String[]         qsnClassicalBlock = new String[3];
    public String[]         qsn3DBlock = new String[3];
    public String[]         qsn3DBleached = new String[3];
    public TOOTH_AREA       Single;

    /**
     * Copies all three areas from lpESII. lpESII's arrays must have at least three entries.
     */
    public void copyCommShades(ESIIResults lpESII) {
        for(int i = 0; i < 3; i++) {
            qsn3DInterp[i] = lpESII.qsn3DNotInterp[i];
            qsnClassicalBlock[i] = lpESII.qsnClassicalBlock[i];
            qsn3DBlock[i] = lpESII.qsn3DBlock[i];
            qsn3DBleached[i] = lpESII.qsn3DBleached[i];
        }
    }

    /**
     * Fixed wire size of the C struct, as given in its layout comment.
     */
    public static long getSize() {
        return 2372;
    }

    /**
     * Resets only the scalar header fields. Areas, shade strings, verification data and Single
     * keep their values.
     */
    public void clear() {
        dSize = 0;
        dTime = 0;
        tStatus = 0;
        snMaterial = "";
        dQueue = 0;
        iQueue = 0;
        iAverageCount = 0;
    }
}
