package com.branelix.easyshade.easyshade.io;

public class EasyshadeIICommands {
    /**
     * Values above 127 do not fit a signed Java byte and are stored as negative numbers: 0xe7
     * (231) becomes -25.
     */
    public static final byte COMD_ECHO_DEVICE_ESC_BLUETOOTH       = -25;	 //-25	0xe7
    public static final byte COMD_NOP                             = 1;
    public static final byte COMD_ECHO_DEVICE_ESA_BLUETOOTH      = -26;


    public static final byte COMD_NACK_LENGTH						= -51; //0xcd  // wrong transmission length
    public static final byte COMD_NACK_NUM_PACKETS					= -50; //0xce  // wrong transmission count
    public static final byte COMD_NACK_PACKET_NUM					= -49; //0xcf
    public static final byte COMD_NACK_TRANS_LENGTH					= -48; //0xd0  // wrong length in transmission info
    public static final byte COMD_NACK_TIMEOUT					    = -52; //0xcc  // device timed out
    public static final byte COMD_NACK_WRONG_COMMAND				= -55; //0xc9  // wrong command (command bad or cannot be executed)

    /**
     * Holds only constants and is never instantiated.
     */
    private EasyshadeIICommands() { }
}
