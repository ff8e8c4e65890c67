/*
 * Wraps another DatatransferView so that several measurements can be stacked instead of each one
 * replacing the last. Each layer count passed to setMeasurementLayerCount is recorded in order.
 * While active, each new count is appended, the delegate is told to add that many layers, and
 * getMeasurementView shifts indexes past all earlier entries so callers address only the newest
 * one. While inactive, the record shrinks to the single latest count, and calls go straight
 * through to the delegate. The other methods are forwarded unchanged.
 */
package com.branelix.easyshade.activities;

import com.branelix.easyshade.widget.EasyshadeMeasurementView;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation of a view proxy used in activities that allow the addition of multiple measurements instead of the
 * classic "one and done" scheme.
 */
public class AddingDatatransferViewProxy implements DatatransferView {

    private boolean isActive = false;
    /**
     * One layer count per recorded measurement, oldest first; the last element is the tail entry
     * whose views getMeasurementView addresses while active.
     */
    private final List<Integer> usedWidgets = new ArrayList<>();

    private final DatatransferView delegate;

    public AddingDatatransferViewProxy(DatatransferView delegate) {
        if( null == delegate) {
            throw new IllegalArgumentException("Delegate can not be null.");
        }
        this.delegate = delegate;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void clear() {
        usedWidgets.clear();
    }

    public int usedWidgetsSize() {
        return usedWidgets.size();
    }

    public int getTailLayerCount() {
        // Throws IndexOutOfBoundsException when nothing has been recorded, because get(-1) is
        // called on the empty list.
        return usedWidgets.get(usedWidgets.size() - 1);
    }

    public void removeTailLayerCount() {
        // Only the local record shrinks; the delegate's layers are not touched here, and nothing
        // happens while inactive or when the list is empty.
        if( isActive && usedWidgets.size() > 0) {
            usedWidgets.remove(usedWidgets.size() - 1);
        }
    }

    @Override
    public EasyshadeMeasurementView getMeasurementView(int index) {
        EasyshadeMeasurementView value;
        if( isActive) {
            // Sum up the layers of the previous entries
            int offset = 0;
            // The last entry is left out so the offset lands on the first view of the newest
            // measurement; with counts [3, 2, 4] and index 1 the offset is 5 and the delegate is
            // asked for view 6.
            for(int i = 0; i < usedWidgets.size() - 1; i++) {
                offset += usedWidgets.get(i);
            }
            value = delegate.getMeasurementView(offset + index);
        } else {
            value = delegate.getMeasurementView(index);
        }
        return value;
    }

    @Override
    public void disableBleachedBlocButtons() {
        delegate.disableBleachedBlocButtons();
    }

    @Override
    public void enableBleachedBlocButtons() {
        delegate.enableBleachedBlocButtons();
    }

    @Override
    public void setMeasurementLayerCount(int layers) {
        if( isActive) {
            // Appending keeps earlier entries, so their views stay in place and the delegate only
            // grows.
            usedWidgets.add(layers);
            delegate.addMeasurementLayerCount(layers);
        }
        else {
            // Clearing first makes the list hold just this count, which matches the delegate being
            // reset to that many layers.
            usedWidgets.clear();
            usedWidgets.add(layers);
            delegate.setMeasurementLayerCount(layers);
        }
    }

    @Override
    public void setBleachGuideValue(int value) {
        delegate.setBleachGuideValue(value);
    }

    @Override
    public void addMeasurementLayerCount(int layers) {
        delegate.addMeasurementLayerCount(layers);
    }

    @Override
    public void removeMeasurementLayerCount(int layers) {
        delegate.removeMeasurementLayerCount(layers);
    }

    @Override
    public void setDisplayMode(DatatransferControlMode mode) {
        delegate.setDisplayMode(mode);
    }

    @Override
    public void activateBleached() {
        delegate.activateBleached();
    }

}
