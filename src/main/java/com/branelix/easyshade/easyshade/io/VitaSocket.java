/*
 * Byte-level link operations, implemented by EasyshadeSocket and by LoggingSocket, which wraps
 * another VitaSocket.
 */
package com.branelix.easyshade.easyshade.io;

import java.io.IOException;

public interface VitaSocket {
    void write(byte[] buffer) throws IOException;

    byte[] readAll() throws IOException;

    int available();

    byte read() throws IOException;

    void disconnect();

    void connect() throws IOException;
}
