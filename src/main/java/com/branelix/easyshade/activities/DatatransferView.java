/*
 * Commands a controller sends to the data transfer screen: getting measurement views by position,
 * setting, adding or removing layers, the bleach guide value, the display mode and the bleached
 * bloc buttons.
 */
package com.branelix.easyshade.activities;

import com.branelix.easyshade.widget.EasyshadeMeasurementView;

/**
 * The interface from the controller to the data transfer view.
 */
public interface DatatransferView {

	public EasyshadeMeasurementView getMeasurementView(int position);

	public void disableBleachedBlocButtons();

	public void enableBleachedBlocButtons();

	public void setMeasurementLayerCount(int layerValue);

	public void setBleachGuideValue(int bleachingValue);

    public void addMeasurementLayerCount(int layerCount);

    public void removeMeasurementLayerCount(int layerCount);

    public void setDisplayMode(DatatransferControlMode displayMode);

	public void activateBleached();
}
