/*
 * Picks the communicator's result layout from the device version string.
 */
package com.branelix.easyshade.easyshade.io;

import com.branelix.easyshade.easyshade.io.data.ESIIResults;
import com.branelix.easyshade.easyshade.io.data.ESIIResults2;

public class EasyshadeVersionManager {
    private static final String TAG = EasyshadeVersionManager.class.toString();

    public EasyshadeVersionManager() {

    }

    public void configureResultStructure(EasyshadeCommunicator communicator) {
        // Characters 8 and 9 of snVersion are parsed as a decimal number: 30 or below selects
        // ESIIResults, higher ESIIResults2; a shorter string or non-digits throw.
        String sVersion = communicator.getCommVersion().snVersion.substring(8, 10);

        if(Integer.parseInt(sVersion) <= 30) {
            communicator.setResult(new ESIIResults());
        }
        else {
            communicator.setResult(new ESIIResults2());
        }
    }
}
