package com.branelix.easyshade.easyshade;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts the serial number of an Easyshade device.
 */
public class DeviceSerialExtractor {
    /**
     * The digits need a non-digit on both sides, so a serial at the very start or end of the name
     * does not match; "VITA-ESA 35123 X" gives 35123.
     */
    private static final Pattern serialPattern = Pattern.compile("\\D(\\d{5,})\\D");

    /**
     * Extracts the serial number form an Easyshade viewer device. This is done by analysing the
     * name of the device, in most cases it should look like {something}{serial}{something},
     * where serial is a five (or more) digit number. Will return <code>-1</code> when no
     * serial has been found.
     * @param device Device to check for serial.
     * @return Serial number as printed on device (5+ digit number) or <code>-1</code> if
     *         no match was found.
     */
    public int extractSerial(EasyshadeDevice device){
        String deviceName = device.getName();
        Matcher m = serialPattern.matcher(deviceName);
        if(m.find()) {
            String s = m.group(1);
            if (s != null && !s.isEmpty()) {
                // Ten or more digits can exceed the int range, and then parseInt throws
                // NumberFormatException.
                return Integer.parseInt(s);
            }
        }
        return -1;
    }

}
