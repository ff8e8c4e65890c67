/*
 * Wraps one COMM_USB_HOST record, passing through its mode, state and control and splitting its
 * packed results word into queue positions.
 */
package com.branelix.easyshade.easyshade.io.data;

/**
 * Little wrapper for the HOST-usb access.
 */
public class HostData {
    private COMM_USB_HOST commUsbHost = new COMM_USB_HOST();

    public HostData(){
    }

    public HostData( COMM_USB_HOST host ){
        commUsbHost = host;
    }

    public int getCurrentQueueIndex(){
        // The low 16 bits hold a zero-based index, so adding 1 gives a one-based position, for
        // example 0x00050002 gives current 3 and maximum 5.
        return LOWORD(commUsbHost.iCOMM_results)+1;
    }

    public int getMaxQueueIndex(){
        return HIWORD(commUsbHost.iCOMM_results);
    }

    public void setCommUsbHost( COMM_USB_HOST data ){
        commUsbHost = data;
    }

    private int LOWORD( long l ){
        return (int)(0xffff & l);
    }

    private int HIWORD( long l ){
        return (int)((l >> 16) & 0xffff);
    }

    public long getCommMode(){
        return commUsbHost.tCOMM_mode;
    }

    public long getCommState(){
        return commUsbHost.iCOMM_state;
    }

    public void setCommMode( long commMode){
        this.commUsbHost.tCOMM_mode = commMode;
    }

    public byte[] toBuffer(){
        byte[] buffer = new byte[COMM_USB_HOST.getSize()];
        commUsbHost.toBuffer(buffer);
        return buffer;
    }

    public long getControl(){
        return commUsbHost.tControl;
    }

}
