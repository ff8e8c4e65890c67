package com.branelix.easyshade.easyshade.io.data;

import android.content.Context;
import android.util.DisplayMetrics;

import com.branelix.easyshade.R;
import com.branelix.easyshade.activities.DatatransferView;
import com.branelix.easyshade.easyshade.MeasurementExtractor;
import com.branelix.easyshade.widget.EasyshadeMeasurementView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

/**
 * Class for the data transfer to the host for device specific version. Represents
 * result data from easyshade II with pre-defined view setup and device handling.
 */
public class ESIIResults {
    /**
     * Field order here is not the wire order; translate alone defines the byte layout, and the
     * arrays must keep three slots because it fills indices 0 to 2.
     */
    public int iMode;
    public long iMaterial;
    public long qiStatus[] = new long[3];
    public String qsn3DNotInterp[] = new String[3];
    public String qsnClassical[] = new String[3];
    public QFPARM qqfParm[] = new QFPARM[3];
    public QFDELTA qqfDelta[] = new QFDELTA[3];
    public VerifySystem iVerify_system;
    public VerifyQuality iVerify_quality;
    public long iVerify_shade;
    public String qsn3DClassicalBlock[] = new String[3];
    public String qsn3DInterp[] = new String[3];
    public String qsn3DBlock[] = new String[3];
    public String qsn3DBleached[] = new String[3];
    public String qsnClassicalBlock[] = new String[3];
    public long iAverageCount;
    public Timestamp timestamp = new Timestamp();
    /**
     * Used only by randPos to jitter widget positions, so layouts differ slightly on every call.
     */
    private final Random random = new Random();

    /**
     * Creates the results object without data values, but with initialised empty
     * arrays.
     */
    public ESIIResults(){
        // Strings start as empty rather than null, so isReady can call equals before any data has
        // arrived.
        for (int i=0; i<3; i++)
            qiStatus[i] = 0;

        for (int i=0; i<3; i++)
            qsn3DNotInterp[i] = "";

        for (int i=0; i<3; i++)
            qsnClassical[i] = "";

        for (int i=0; i<3; i++)
            qqfParm[i] = new QFPARM();

        for (int i=0; i<3; i++)
            qqfDelta[i] = new QFDELTA();

        // These are placeholders until translate overwrites them with the device values.
        iVerify_system = VerifySystem.SHADE_CLASSICAL;
        iVerify_quality = VerifyQuality.VERIFY_QUALITY_EXCELLENT;

        for (int i=0; i<3; i++)
            qsn3DInterp[i] = "";

        for (int i=0; i<3; i++)
            qsn3DBlock[i] = "";

        for (int i=0; i<3; i++)
            qsn3DBleached[i] = "";

        for (int i=0; i<3; i++)
            qsn3DClassicalBlock[i] = "";
    }

    /**
     * Creates a copy of the given input data
     * @param rhs Values to copy
     */
    protected ESIIResults( ESIIResults rhs ) {
        iMode = rhs.iMode;
        iMaterial = rhs.iMaterial;
        // Strings are immutable, so copying the array references is enough to keep the slots of
        // the two objects independent.
        qiStatus = Arrays.copyOf( rhs.qiStatus, rhs.qiStatus.length );
        qsn3DNotInterp = Arrays.copyOf( rhs.qsn3DNotInterp, rhs.qsn3DNotInterp.length );
        qsnClassical = Arrays.copyOf( rhs.qsnClassical, rhs.qsnClassical.length );
        iVerify_system = rhs.iVerify_system;
        iVerify_quality = rhs.iVerify_quality;
        iVerify_shade = rhs.iVerify_shade;
        qsn3DClassicalBlock = Arrays.copyOf( rhs.qsn3DClassicalBlock, rhs.qsn3DClassicalBlock.length );
        qsn3DInterp = Arrays.copyOf( rhs.qsn3DInterp, rhs.qsn3DInterp.length );
        qsn3DBlock = Arrays.copyOf( rhs.qsn3DBlock, rhs.qsn3DBlock.length );
        qsn3DBleached = Arrays.copyOf( rhs.qsn3DBleached, rhs.qsn3DBleached.length );
        qsnClassicalBlock = Arrays.copyOf( rhs.qsnClassicalBlock, rhs.qsnClassicalBlock.length );
        iAverageCount = rhs.iAverageCount;

        // The loops run over this object's own three-element arrays, so rhs must hold at least
        // three parameter and delta entries.
        for( int i=0; i<qqfParm.length; ++i )
            qqfParm[i] = new QFPARM( rhs.qqfParm[i] );

        for( int i=0; i<qqfDelta.length; ++i )
            qqfDelta[i] = new QFDELTA( rhs.qqfDelta[i] );

        // The Timestamp object is shared with rhs, not duplicated; translate replaces it rather
        // than changing it, so a later translate on either object leaves the other alone.
        timestamp = rhs.timestamp;
    }

    /**
     * Returns the size of the dataset that will be created from the byte-buffer via
     * translate.
     * @return The size in bytes
     */
    public int getSize(){
        // ESIIResults2 reads its trailing fields from this offset.
        // The known fixed fields take 504 bytes, so the three QFPARM, three QFDELTA and the
        // Timestamp records make up the other 352.
        return 856;
    }

    /**
     * Returns if the result data is ready to be displayed, due to all values
     * transmitted. If not ready yet, you don't have to update the
     * views
     */
    public boolean isReady(){
        // Mode 0 means no record has been received yet.
        if (iMode == 0)
            return false;

        switch (iMode) {
            // Area mode is ready only when none of the three uninterpolated shades is still the
            // "---" placeholder. Every other non-zero mode counts as ready at once.
            case ESII_Mode.ESII_MODE_TOOTH_AREA:
                for (String current : qsn3DNotInterp) {
                    if (current.equals("---")) {
                        return false;
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Translates the given data from device into the easyshade II
     * result record. All arrays will be initialised in the data
     * conversion
     */
    public void translate( byte[] buffer ){
        // Reads advance in sequence in little-endian order. A buffer shorter than getSize() makes
        // a read throw BufferUnderflowException.
        ByteBuffer byBuf = ByteBuffer.wrap( buffer ).order( ByteOrder.LITTLE_ENDIAN );

        iMode = byBuf.getInt();
        // Read as a signed 32-bit int and widened, so negative wire values stay negative in the
        // long.
        iMaterial = byBuf.getInt();

        for (int i=0; i<3; i++){
            qiStatus[i] = byBuf.getInt();
        }

        for (int i=0; i<3; i++){
            // Each shade text is a fixed 26-byte field. trim removes padding spaces and NUL bytes,
            // which are below U+0020.
            byte[] strBuf = new byte[26];
            byBuf.get( strBuf );
            qsn3DNotInterp[i] = new String( strBuf ).trim();
        }

        for (int i=0; i<3; i++){
            byte[] strBuf = new byte[26];
            byBuf.get( strBuf );
            qsnClassical[i] = new String( strBuf ).trim();
        }

        for (int i=0; i<3; i++){
            qqfParm[i] = QFPARM.fromBuffer(byBuf);
        }

        for (int i=0; i<3; i++){
            qqfDelta[i] = QFDELTA.fromBuffer(byBuf);
        }

        // The wire value is used as an enum ordinal, so a value outside the constants throws
        // ArrayIndexOutOfBoundsException and the enum order must not change.
        iVerify_system = VerifySystem.values()[ byBuf.getInt() ];
        iVerify_quality= VerifyQuality.values()[ byBuf.getInt() ];
        iVerify_shade = byBuf.getInt();

        for (int i=0; i<3; i++){
            byte[] strBuf = new byte[26];
            byBuf.get( strBuf );
            qsn3DInterp[i] = new String( strBuf ).trim();
        }

        for (int i=0; i<3; i++){
            byte[] strBuf = new byte[26];
            byBuf.get( strBuf );
            qsn3DBlock[i] = new String( strBuf ).trim();
        }

        for (int i=0; i<3; i++){
            byte[] strBuf = new byte[26];
            byBuf.get( strBuf );
            qsn3DBleached[i] = new String( strBuf ).trim();
        }

        for (int i=0; i<3; i++){
            byte[] strBuf = new byte[26];
            byBuf.get( strBuf );
            qsn3DClassicalBlock[i] = new String( strBuf ).trim();
        }

        iAverageCount = byBuf.getInt();
        timestamp = Timestamp.fromBuffer(byBuf);
    }

    /**
     * Sets up the display widgets for this type of data.
     *
     * @param ui The widget to setup
     */
    public void configureDisplay(final DatatransferView ui, Context ctx){
        //get display settings from display
        final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // The screen centre is the anchor for the jittered data points.
        int posY = dm.heightPixels / 2;
        int posX = dm.widthPixels / 2;

        //activate views and update them
        if (iMode == ESII_Mode.ESII_MODE_TOOTH_AREA){ //mode == tooth area
            ui.setMeasurementLayerCount( 3 );

            ui.getMeasurementView( 0 ).setMeasurement(new MeasurementExtractor(this, 0));
            ui.getMeasurementView( 1 ).setMeasurement(new MeasurementExtractor(this, 1));
            ui.getMeasurementView( 2 ).setMeasurement(new MeasurementExtractor(this, 2));

            // Only views 1 and 2 get a custom indicator colour; view 0 keeps its default.
            ui.getMeasurementView( 1 ).setIndicatorColor(ctx.getResources().getColor(R.color.measurement_back_color2));
            ui.getMeasurementView( 2 ).setIndicatorColor(ctx.getResources().getColor(R.color.measurement_back_color3));

            for(int i=0; i<3; i++){
                EasyshadeMeasurementView m = ui.getMeasurementView( i );

                // For i = 0, 1, 2 the data points sit near posY-150, posY and posY+150, and the
                // display points near posY-100, posY and posY+100.
                int y1 = posY - 150 + i * 150;
                int y2 = posY - 100 + i * 100;

                m.setDataPoint( randPos(posX, 50), randPos(y1, 20) );
                m.setDisplayPoint( randPos(100, 20), randPos(y2,20));
            }

            // In area mode no single bleached index applies, so the buttons are off and the guide
            // value is 0.
            ui.disableBleachedBlocButtons();
            ui.setBleachGuideValue(0 );
        }
        else {
            MeasurementExtractor measEx = new MeasurementExtractor(this, 0);

            ui.setMeasurementLayerCount( 1 );

            EasyshadeMeasurementView view = ui.getMeasurementView( 0 );
            view.setMeasurement( measEx );
            view.setDataPoint( randPos(posX,50), randPos(posY,50) );
            view.setDisplayPoint( randPos(100,20), randPos(posY,50) );

            ui.enableBleachedBlocButtons();
            ui.setBleachGuideValue(measEx.getBleachedIndexInt() );
        }
    }

    /**
     * Returns the recommended display system this data record should be shown.
     *
     * @return Default display for this object.
     */
    public EasyshadeMeasurementView.DisplaySystem getDefaultSystem(){
        return EasyshadeMeasurementView.DisplaySystem.CLASSICAL_MASTER3D;
    }

    /**
     * Calculates a random position with a given fixed point. The position
     * uses a variance.
     *
     * @param source The source point of the position
     * @param range The range of the pseudo-random positions delta.
     * @return The randomised position.
     */
    protected int randPos( int source, int range ){
        // Random.nextInt needs a positive bound, so a range of 0 passes this check but still
        // throws below.
        if( range < 0 )
            throw new IllegalArgumentException("Range must be postive.");

        // The result lies in [source-range, source+range-1]; for example randPos(100, 20) gives 80
        // to 119.
        return random.nextInt(range*2) - range + source;
    }

    /**
     * Creates a copy of this object. The copy constructor will be used to
     * construct the copy of this instance.
     *
     * @return Copy of this instance
     */
    public ESIIResults copy(){
        return new ESIIResults( this );
    }

    /**
     * Ordinals are the values decoded in translate; reordering them changes the decoding.
     */
    public enum VerifySystem{
        SHADE_CLASSICAL,
        SHADE_3D,
        SHADE_USERMODE
    }

    public enum VerifyQuality{
        VERIFY_QUALITY_ADJUST,
        VERIFY_QUALITY_FAIR,
        VERIFY_QUALITY_GOOD,
        VERIFY_QUALITY_EXCELLENT
    }
}
