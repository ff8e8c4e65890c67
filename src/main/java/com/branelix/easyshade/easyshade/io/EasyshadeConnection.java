/*
 * Pairs a Bluetooth socket for the device with the communicator that runs the protocol over it.
 * connect opens the socket and then sets up the communicator's interface, so it comes before any
 * fetch.
 */
package com.branelix.easyshade.easyshade.io;

import android.bluetooth.BluetoothAdapter;

import com.branelix.easyshade.easyshade.EasyshadeDevice;
import com.branelix.easyshade.easyshade.io.data.ESIIResults;
import com.branelix.easyshade.easyshade.io.data.HostData;

import java.io.IOException;

public class EasyshadeConnection {
    private final EasyshadeSocket socket;

    private final EasyshadeCommunicator communicator;

    public EasyshadeConnection(EasyshadeDevice device) {
        socket = new EasyshadeSocket(device, BluetoothAdapter.getDefaultAdapter());
        communicator = new EasyshadeCommunicator(socket);
    }

    public void connect() throws IOException {
        socket.connect();

        communicator.setupInterface();
    }

    public void disconnect() {
        socket.disconnect();
    }

    public ESIIResults getNewResult() throws IOException {
        ESIIResults result = null;

        // Flushes the receive side before asking, so leftover bytes do not mix into this reply.
        communicator.dBT_flush_receive(50);

        // Returns null when the poll reports no measurement.
        if(communicator.bESII_BT_COMM_poll_measurements()) {
            communicator.bJJL_comm_get_queue_measurement_latest();

            result = communicator.getResults();
            result = result.copy();
        }

        return result;
    }

    public ESIIResults getResultQueued(int numQueue) throws IOException {
        ESIIResults result;

        communicator.dBT_flush_receive(50);

        // Callers count positions from 1; the device index is one less, so position 1 asks for
        // index 0.
        communicator.bJJL_comm_get_queue_measurement_index(numQueue - 1);
        result = communicator.getResults();

        result = result.copy();

        return result;
    }

    public HostData getHostData() {
        return communicator.getHostData();
    }
}
