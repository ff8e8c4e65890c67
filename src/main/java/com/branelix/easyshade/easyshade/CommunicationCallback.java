package com.branelix.easyshade.easyshade;

import com.branelix.easyshade.easyshade.io.data.ESIIResults;
import com.branelix.easyshade.easyshade.io.data.HostData;

/**
 * Interface for objects that can react to a communication with the Easyshade viewer device.
 */
public interface CommunicationCallback {

    /**
     * Called when the state of the connection changes.
     * @param state The current CommunicationState.
     */
    void postCommState(CommunicationState state);

    /**
     * Called when the Easyshade viewer is ready with a new shade measurement.
     * @param result The readout of the measurement.
     */
    void postNewMeasurement(ESIIResults result);

    /**
     * Called when host data has been received from the Easyshade viewer device.
     * @param data The received host data.
     */
    void postHostData(HostData data);

}
