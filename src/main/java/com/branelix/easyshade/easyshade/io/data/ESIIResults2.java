package com.branelix.easyshade.easyshade.io.data;

import android.content.Context;
import android.util.DisplayMetrics;

import com.branelix.easyshade.activities.DatatransferControlMode;
import com.branelix.easyshade.activities.DatatransferView;
import com.branelix.easyshade.easyshade.BGUMeasurementExtractor;
import com.branelix.easyshade.easyshade.MeasurementExtractor;
import com.branelix.easyshade.widget.EasyshadeMeasurementView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data record representing the new easyshade device.
 */
public class ESIIResults2 extends ESIIResults {
    /**
     * These trailing fields follow the 856-byte base record.
     */
    private float[] qfWIO = new float[3];
    private long iWIO2BGU;
    private byte byDevVerType;
    private byte[] byGab3 = new byte[3];

    private List<BGUData> bguDataList = new ArrayList<>();

    public ESIIResults2(){
    }

    /**
     * Creates a copy of the given input parameter.
     * @param rhs Instance to copy
     */
    protected ESIIResults2(ESIIResults2 rhs){
        super(rhs);
        // This object's three-slot length is used, so at most three values are taken from rhs.
        qfWIO = Arrays.copyOf( rhs.qfWIO, qfWIO.length );
        iWIO2BGU = rhs.iWIO2BGU;
        byDevVerType = rhs.byDevVerType;
        byGab3 = Arrays.copyOf(rhs.byGab3, rhs.byGab3.length);

        // The list starts empty in a copy and is rebuilt from the copied strings instead of being
        // copied.
        processBGUData();
    }

    /**
     * Only valid on bleached bgu mode.
     * @param i index
     * @return Data transfered
     */
    public BGUData getBGUData( int i ){
        // The list is empty unless the mode is BGU display; an index at or past its size throws
        // IndexOutOfBoundsException.
        return bguDataList.get( i );
    }

    @Override
    public int getSize() {
        // Three floats, one int, the device type byte and a 3-byte gap: 20 trailing bytes, of
        // which translate reads 17.
        return super.getSize() + 20;
    }

    @Override
    public void translate(byte[] buffer) {
        super.translate(buffer);
        // Clearing the list stops repeated translate calls from adding to the entries of an
        // earlier record.
        bguDataList.clear();
        ByteBuffer byBuf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        // The trailing fields start where the base record ends.
        byBuf.position( super.getSize() );
        qfWIO[0] = byBuf.getFloat();
        qfWIO[1] = byBuf.getFloat();
        qfWIO[2] = byBuf.getFloat();
        iWIO2BGU = byBuf.getInt();
        byDevVerType = byBuf.get();
        processBGUData();
    }

    /**
     * Each shade string holds up to five 4-character entries: two digits of bleached index, then
     * two digits of average count. Entry i comes from string i/5 at character (i%5)*4; for example
     * i=7 reads qsn3DNotInterp[1] at characters 8 to 11. Every index from 25 upward reads
     * qsnClassical[2]. Text that is too short or not a number throws.
     */
    private void processBGUData(){
        if( iMode == ESII_Mode.ESNG_MODE_BGU_DISPLAY ){
            //analyse averageCount to determine BGU or classical data
            int totalCount = (int)iAverageCount;
            for( int i=0; i<totalCount; ++i ) {
                String tempData;
                if( i < 5 )
                    tempData = qsn3DNotInterp[0];
                else if( i < 10 )
                    tempData = qsn3DNotInterp[1];
                else if( i < 15 )
                    tempData = qsn3DNotInterp[2];
                else if( i < 20 )
                    tempData = qsnClassical[0];
                else if( i < 25 )
                    tempData = qsnClassical[1];
                else
                    tempData = qsnClassical[2];

                int nameOffset = (i % 5) << 2;
                int bgu = Integer.parseInt(tempData.substring(nameOffset, nameOffset + 2));
                int average = Integer.parseInt(tempData.substring(nameOffset + 2, nameOffset + 4));
                BGUData data = new BGUData(bgu, average);
                bguDataList.add(data);
            }
        }   //else IF data does not represent the BGU data, ignore.
    }

    @Override
    public void configureDisplay( DatatransferView ui, Context ctx) {
        //get display settings from display
        final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int maxX = dm.widthPixels, maxY = dm.heightPixels;
        int halfY = maxY / 2;
        int halfX = maxX / 2;

        //activate views and update them
        //choose proper device for transmitted display
        if( byDevVerType == 0 ){   //easyShade 5
            ui.setDisplayMode(DatatransferControlMode.ES5);
            super.configureDisplay( ui, ctx );
        }
        else{   //BGU
            ui.setDisplayMode(DatatransferControlMode.BGU);

            if( iMode == ESII_Mode.ESNG_MODE_BGU_DISPLAY ){
                // One layer for each BGU entry, plus layer 0 for the summary widget.
                ui.setMeasurementLayerCount(bguDataList.size()+1);

                EasyshadeMeasurementView bguWidget = ui.getMeasurementView(0);

                bguWidget.hideDatapoint(true);
                bguWidget.setDisplaySystem(EasyshadeMeasurementView.DisplaySystem.BLEACHED_BGU);
                MeasurementExtractor measEx = new MeasurementExtractor( this, 0 );
                bguWidget.setMeasurement( measEx );
                bguWidget.measure( 0, 0 );
                ui.setBleachGuideValue( measEx.getBleachedIndexInt() );

                // The summary widget is placed 100 px above the bottom edge, with no vertical
                // jitter.
                int y = dm.heightPixels - 100;
                bguWidget.setDisplayPoint( randPos(250, 50), y );

                int row = 0, col = 0;
                for (int i = 0; i < bguDataList.size(); i++) {
                    EasyshadeMeasurementView m = ui.getMeasurementView(i + 1);
                    m.setDisplaySystem(EasyshadeMeasurementView.DisplaySystem.BLEACHED);
                    m.setMeasurement(new BGUMeasurementExtractor(this, i));

                    // Cells are 240 px apart across and 200 px apart vertically, with each new row
                    // placed higher. Cell (0,0) has its display point near x=200, y=halfY+120 and
                    // its data point near x=290, y=halfY+45.
                    int posY = halfY + 120 - row * 200;
                    int x1 = col * 240 + 290;
                    int x2 = col * 240 + 200;

                    m.setDataPoint(randPos(x1, 20), randPos(posY - 75, 20));
                    m.setDisplayPoint( randPos(x2, 20), randPos( posY, 20) );

                    //move index to next measurement view and maybe to next row
                    int xTotalDistance = (col*240+250)+500;
                    if( xTotalDistance >= maxX ){
                        row++;
                        col = 0;
                    }else
                        col+=1;
                }
            }
            else{
                ui.setMeasurementLayerCount(1);

                MeasurementExtractor measEx = new MeasurementExtractor(this, 0);

                ui.getMeasurementView(0).setMeasurement(measEx);
                ui.getMeasurementView(0).setDataPoint(randPos(halfX, 20), randPos(halfY, 20));
                ui.getMeasurementView(0).setDisplayPoint(randPos(100, 20), randPos(halfY, 20));

                ui.activateBleached();
                ui.setBleachGuideValue( measEx.getBleachedIndexInt() );
            }
        }
    }

    @Override
    public EasyshadeMeasurementView.DisplaySystem getDefaultSystem() {
        // Device 0 uses the base default. Otherwise BGU mode uses BLEACHED_BGU and all other modes
        // use BLEACHED.
        return byDevVerType == 0 ? super.getDefaultSystem() : iMode == ESII_Mode.ESNG_MODE_BGU_DISPLAY ?
                EasyshadeMeasurementView.DisplaySystem.BLEACHED_BGU :
                EasyshadeMeasurementView.DisplaySystem.BLEACHED;
    }

    /**
     * Creates a copy of this object. The copy constructor will be used to
     * construct the copy of this instance.
     *
     * @return Copy of this instance
     */
    @Override
    public ESIIResults2 copy(){
        return new ESIIResults2( this );
    }

    /**
     * Data class for the BGU data transfer.
     */
    public static class BGUData{
        private int bleachedIndex;
        private int averageCount;

        /**
         * Standard constructor for the setup of the each data.
         * @param bleachedIndex Bleached value associated to the measurement.
         * @param averageCount The average count of the measured samples.
         */
        public BGUData(int bleachedIndex, int averageCount) {
            this.bleachedIndex = bleachedIndex;
            this.averageCount = averageCount;
        }

        /**
         * Creates a copy of the given instance.
         * @param rhs Instance to copy
         */
        public BGUData( BGUData rhs ){
            bleachedIndex = rhs.bleachedIndex;
            averageCount = rhs.averageCount;
        }

        public int getAverageCount() {
            return averageCount;
        }

        public int getBleachedIndex() {
            return bleachedIndex;
        }
    }
}
