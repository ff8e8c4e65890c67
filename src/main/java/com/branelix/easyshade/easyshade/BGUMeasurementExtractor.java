package com.branelix.easyshade.easyshade;

import com.branelix.easyshade.easyshade.io.data.ESIIResults2;
import com.branelix.easyshade.widget.EasyshadeMeasurementView;

/**
 * An extractor object that represents a measurement from the bleached guide unit (BGU)
 * of the Easyshade viewer. This object is a wrapper around the MeasurementExtractor class that
 * takes the average count and the bleached index from the BGU data of an "ESIIResults2".
 */
public class BGUMeasurementExtractor extends MeasurementExtractor {
    private final ESIIResults2 result;
    private final int nMeasure;

    public BGUMeasurementExtractor(ESIIResults2 result, int nMeasure){
        // The base class is built with index 0; the two getters below read BGU entry nMeasure
        // directly instead.
        super(result, 0);
        this.result = result;
        this.nMeasure = nMeasure;

    }

    @Override
    public int getAvgCount(){
        return result.getBGUData(nMeasure).getAverageCount();
    }

    @Override
    public String getBleachedIndex(){
        return Integer.toString(result.getBGUData(nMeasure).getBleachedIndex());
    }

    @Override
    public boolean supportsDisplaySystem(EasyshadeMeasurementView.DisplaySystem system){
        // A BGU measurement never offers the BLEACHED_BGU display; every other system is left to
        // the base class.
        if(system == EasyshadeMeasurementView.DisplaySystem.BLEACHED_BGU){
            return false;
        }
        return super.supportsDisplaySystem(system);
    }

}
