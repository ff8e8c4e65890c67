package com.branelix.easyshade.easyshade;

import com.branelix.easyshade.R;

/**
 * Gives the resource id of the artwork for a given Easyshade device.
 */
public class DeviceArt {

    private static final DeviceSerialExtractor serial = new DeviceSerialExtractor();

    /**
     * Returns the specific resource for each device. Devices with a serial below 35000
     * get the Easyshade Advance 4 artwork, all others the Easyshade Advance 5 artwork.
     * @param device Device to get the artwork for.
     * @return Drawable resource id.
     */
    public int getDeviceResourceId(EasyshadeDevice device){
        // extractSerial gives -1 when the name holds no 5+ digit number, so such devices get the
        // Advance 4 artwork.
        return serial.extractSerial(device) < 35000
                ? R.drawable.ic_easyshade_adv_4
                : R.drawable.ic_easyshade_adv_5;
    }

}
