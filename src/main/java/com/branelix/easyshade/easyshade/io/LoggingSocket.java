/*
 * Wraps another VitaSocket and appends one line per operation to a log file as
 * name:milliseconds:value, before a write and after each read, readAll or available. connect
 * creates or overwrites the file and then connects the wrapped socket; the other methods use that
 * writer, so connect comes first.
 */
package com.branelix.easyshade.easyshade.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class LoggingSocket implements VitaSocket {
    private VitaSocket socket;
    private BufferedWriter writer;

    private File logFile;

    private StringBuilder builder = new StringBuilder();

    public LoggingSocket(File logFile, VitaSocket wrappedSocket) {
        this.socket = wrappedSocket;

        this.logFile = logFile;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        builder = new StringBuilder();
        // Logged before sending, so the line exists even if the wrapped write fails.
        builder.append("write:").append(System.currentTimeMillis()).append(":").append(Arrays.toString(buffer)).append("\n");
        writer.write(builder.toString());

        socket.write(buffer);
    }

    @Override
    public byte[] readAll() throws IOException {
        byte[] answer = socket.readAll();

        builder = new StringBuilder();
        // Arrays.toString prints bytes as signed decimals, e.g. 0xE7 appears as -25.
        builder.append("readall:").append(System.currentTimeMillis()).append(":").append(Arrays.toString(answer)).append("\n");
        writer.write(builder.toString());

        return answer;
    }

    @Override
    public int available() {
        int answer = socket.available();

        builder = new StringBuilder();
        builder.append("available:").append(System.currentTimeMillis()).append(":").append(answer).append("\n");
        try {
            // available cannot throw, so a failed log write is dropped here.
            writer.write(builder.toString());
        } catch (IOException e) {}

        return answer;
    }

    @Override
    public byte read() throws IOException {
        byte answer = socket.read();

        builder = new StringBuilder();
        builder.append("read:").append(System.currentTimeMillis()).append(":").append(answer).append("\n");
        writer.write(builder.toString());

        return answer;
    }

    @Override
    public void disconnect() {
        try {
            // A failed writer close is ignored so the wrapped socket is still disconnected.
            writer.close();
        } catch (IOException e) {}

        socket.disconnect();
    }

    @Override
    public void connect() throws IOException {
        writer = new BufferedWriter(new FileWriter(logFile));

        try {
            socket.connect();
        } catch (IOException e) {
            writer.close();
            throw e;
        }
    }
}
