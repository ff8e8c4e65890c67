/*
 * Bluetooth RFCOMM link to one device over the standard serial-port profile UUID, offering raw
 * byte I/O through VitaSocket. connect resolves the stored address, opens an insecure RFCOMM
 * socket and keeps its streams; write, read, readAll and available use those streams, so they
 * depend on a prior successful connect. disconnect closes both streams, waits a second, then
 * closes the socket, ignoring every error.
 */
package com.branelix.easyshade.easyshade.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.branelix.easyshade.easyshade.EasyshadeDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class EasyshadeSocket implements VitaSocket {
    private static final String TAG = EasyshadeSocket.class.toString();

    private final UUID BT_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private final EasyshadeDevice device;

    private InputStream inStream;
    private OutputStream outStream;

    /**
     * Scratch buffer reused by readAll and reset at the start of each call.
     */
    private ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();

    public BluetoothSocket socket;

    public EasyshadeSocket(EasyshadeDevice device, BluetoothAdapter adapter) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        outStream.write(buffer);
    }

    @Override
    public byte[] readAll() throws IOException {
        byte[] buffer;
        byteOutStream.reset();

        // Only bytes already received are collected; nothing waits, so a reply still in transit
        // comes back partly or as an empty array.
        while(inStream.available() > 0) {
            buffer = new byte[inStream.available()];
            // Only the bytes that read delivered are kept; it may deliver fewer than available().
            byteOutStream.write(buffer, 0, inStream.read(buffer));
        }

        return byteOutStream.toByteArray();
    }

    @Override
    public int available() {
        // A stream error reports 0, the same as no data.
        int available = 0;
        try {
            available = inStream.available();
        } catch (IOException e) { }

        return available;
    }

    @Override
    public byte read() throws IOException {
        // End of stream (-1) and a received 0xFF both become the byte -1 after the cast.
        return (byte) inStream.read();
    }

    @Override
    public void disconnect() {
        try {
            if (outStream != null)
            {
                outStream.close();
            }
        } catch (IOException ignored) { }

        try {
            if (inStream != null)
            {
                inStream.close();
            }
        } catch (IOException ignored) { }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}

        try {
            if(socket != null) {
                socket.close();
            }
        } catch (IOException e) {}
    }

    @Override
    public void connect() throws IOException {
        // Cancelling discovery first matters because an active Bluetooth scan slows connection
        // setup.
        adapter.cancelDiscovery();

        try {
            BluetoothDevice btDevice = adapter.getRemoteDevice(device.getAdress());
            socket = btDevice.createInsecureRfcommSocketToServiceRecord(BT_SPP_UUID);

            try {
                Thread.sleep(200); //wait a bit before connecting
            } catch (InterruptedException e) { }

            socket.connect();

            inStream = socket.getInputStream();
            outStream = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "Could not open Bluetooth listening socket.");
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e2) {
                Log.e(TAG, e2.getMessage());
            }
            socket = null;

            throw e;
        }
    }
}
