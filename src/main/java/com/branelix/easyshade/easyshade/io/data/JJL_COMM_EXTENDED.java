/*
 * A mutable holder for communication flags, error codes, state and error message strings.
 */
package com.branelix.easyshade.easyshade.io.data;

public class JJL_COMM_EXTENDED {
    public boolean bCOMM_VERSION, bCOMM_SETUP_ROM, bCOMM_TABLE;
    public boolean bError_prompt, bMonitor;
    public long iRenesas_error, iState;
    public String ssError, ssError_old;
}
