package com.branelix.easyshade.easyshade;

/**
 * Represents the state of the connection with an Easyshade viewer device.
 */
public enum CommunicationState {
    STANDBY,      // before any connection attempt
    CONNECTING,   // in any attempt to connect to the Easyshade device
    CONNECTED,    // when a successful connection has been made to the Easyshade device
    DISCONNECTED, // when the worker thread "healthily" stopped
    /**
     * Also posted when cancel(true) ran before polling began, even if a connection was made.
     */
    ERROR,        // when no connection could be established
}
