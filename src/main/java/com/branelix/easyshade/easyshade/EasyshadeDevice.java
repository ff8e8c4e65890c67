package com.branelix.easyshade.easyshade;

import com.branelix.easyshade.activities.DatatransferControlMode;

import java.io.Serializable;

/**
 * A device representing an Easyshade viewer.
 */
public class EasyshadeDevice implements Serializable {
    /**
     * Instances are serialized by DeviceCache; changing this value makes previously stored devices
     * fail to load.
     */
    private static final long serialVersionUID = 1L;

    /** Name as given by the Easyshade viewer device. */
    private final String name;
    /** Bluetooth MAC address of the Easyshade viewer device. */
    private final String adress;

    /** Whether the device is marked as active. */
    private boolean active;

    /**
     * Constructor for known devices.
     * @param name Device name, must not be null or empty.
     * @param adress Bluetooth address, must not be null or empty.
     */
    public EasyshadeDevice(String name, String adress){
        if(name == null || name.isEmpty()){
            throw new IllegalArgumentException("Name can not be null or empty.");
        }
        if(adress == null || adress.isEmpty()){
            throw new IllegalArgumentException("Adress can not be null or empty.");
        }
        this.name = name;
        this.adress = adress;
    }

    public String getName() {
        return name;
    }

    public String getAdress() {
        return adress;
    }

    /**
     * Gives the initial display mode based on the device name.
     * @return Initial setting of the device shade mode
     */
    public DatatransferControlMode getInitialDisplayMode(){
        // Prefix check ignores case: names starting with VITA-ESA map to ES4, all others to ES5.
        return getName().toUpperCase().startsWith("VITA-ESA")
                ? DatatransferControlMode.ES4
                : DatatransferControlMode.ES5;
    }

    @Override
    public String toString(){
        return String.format("EasyhadeDevice[name: %s, adress: %s]",
                name,
                adress);
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if(o != null){
            if(o == this){
                isEqual = true;
            } else if(o.getClass().equals(getClass())){
                EasyshadeDevice that = (EasyshadeDevice)o;
                isEqual = (this.name.equals(that.name))
                        && (this.adress.equals(that.adress));
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode(){
        // Uses the same two fields as equals; the constructor ensures both are non-null.
        return name.hashCode()*11 + adress.hashCode();
    }

    /**
     * active is not part of equals or hashCode, so toggling it keeps a device's place in hash
     * sets.
     */
    public void setActive(boolean value){
        active = value;
    }

    public boolean isActive(){
        return active;
    }

}
