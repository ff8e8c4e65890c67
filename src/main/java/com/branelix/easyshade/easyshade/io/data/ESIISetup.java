package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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
        obj.dSensor = buffer.getLong();
        obj.qtType = QTESII.fromBuffer(ByteBuffer.wrap(qbyBT_read, 4, QTESII.getSize()).array());
        obj.qdFilter_center = QTESII.fromBuffer( ByteBuffer.wrap( qbyBT_read, 4+QTESII.getSize(), QTESII.getSize() ).array() );
        obj.qdFilter_width = QTESII.fromBuffer( ByteBuffer.wrap( qbyBT_read, 4+2*QTESII.getSize(), QTESII.getSize() ).array() );
        int currentPos = 4+3*QTESII.getSize();
        obj.dSensor_spec = buffer.getLong(); currentPos+=4;
        obj.qiSensor_spec = QTESII.fromBuffer( ByteBuffer.wrap( qbyBT_read, 8+2*QTESII.getSize(), QTESII.getSize() ).array() );
        currentPos += QTESII.getSize();
        // Moves the sequential reader to the running offset so the LED value and the following
        // floats are read from there.
        buffer.position( currentPos );

        obj.dSensor_LED = buffer.getLong();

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
