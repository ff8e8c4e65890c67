package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Class for the data transfer to the host for device specific version. Represents
 * setup data.
 */
public class ESIISetup {
    public long	dSensor;
    public QTESII qtType;
    public QTESII qdFilter_center, qdFilter_width;
    public long	dSensor_spec;
    public QTESII qiSensor_spec;
    public long	dSensor_LED;
    public QTESII qiSensor_LED;
    public float[] qqfTri = new float[31];
    public CAL_REF	qRef[] = new CAL_REF[31];

    //Creation of STL like constructor
    public static ESIISetup fromBuffer( byte[] qbyBT_read ) {
        ESIISetup obj = new ESIISetup();
        // Multi-byte fields are little-endian.
        ByteBuffer buffer = ByteBuffer.wrap( qbyBT_read ).order(ByteOrder.LITTLE_ENDIAN);
        // C longs take 4 bytes; each QTESII sub-record is copied out from its own offset.
        obj.dSensor = buffer.getInt() & 0xFFFFFFFFL;
        obj.qtType = QTESII.fromBuffer(Arrays.copyOfRange(qbyBT_read, 4, 4+QTESII.getSize()));
        obj.qdFilter_center = QTESII.fromBuffer( Arrays.copyOfRange( qbyBT_read, 4+QTESII.getSize(), 4+2*QTESII.getSize() ) );
        obj.qdFilter_width = QTESII.fromBuffer( Arrays.copyOfRange( qbyBT_read, 4+2*QTESII.getSize(), 4+3*QTESII.getSize() ) );
        int currentPos = 4+3*QTESII.getSize();
        obj.dSensor_spec = buffer.getInt( currentPos ) & 0xFFFFFFFFL; currentPos+=4;
        obj.qiSensor_spec = QTESII.fromBuffer( Arrays.copyOfRange( qbyBT_read, 8+3*QTESII.getSize(), 8+4*QTESII.getSize() ) );
        currentPos += QTESII.getSize();
        // Moves the sequential reader to the running offset so the LED value, its sub-record and
        // the following floats are read from there.
        buffer.position( currentPos );

        obj.dSensor_LED = buffer.getInt() & 0xFFFFFFFFL;
        obj.qiSensor_LED = QTESII.fromBuffer( Arrays.copyOfRange( qbyBT_read, currentPos+4, currentPos+4+QTESII.getSize() ) );
        buffer.position( currentPos+4+QTESII.getSize() );

        // The bound is qRef.length, which equals the 31 slots of qqfTri; the qRef entries are not
        // filled here and stay null.
        for( int i=0; i<obj.qRef.length; ++i ){
            obj.qqfTri[i] = buffer.getFloat();
        }

        return obj;
    }

    public static int getSize(){
        // Record length in bytes expected for the setup data.
        return 1392;
    }
}
