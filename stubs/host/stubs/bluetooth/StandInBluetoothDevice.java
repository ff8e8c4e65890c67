/*
 * Stand-in for the phone's Bluetooth link to a device, as a Robolectric shadow of BluetoothDevice
 * (registered in src/test/resources/robolectric.properties). While the radio is on, an RFCOMM
 * socket to a MAC whose stand-in measuring device (StandInShadeDevice) is switched on is wired to
 * that device; any other socket fails to connect.
 */
package stubs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

@Implements(BluetoothDevice.class)
public class StandInBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket link = shadowOf(socket);
        StandInBluetoothAdapter.RadioDevice on = StandInBluetoothAdapter.switchedOn(device.getAddress());
        // A radio that is off reaches no device.
        if (on instanceof StandInShadeDevice && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // The radio hands each write on at once: a plain pipe wakes its reader only on flush.
            PipedInputStream fromApp = new PipedInputStream();
            link.setOutputStream(new PipedOutputStream(fromApp) {
                @Override
                public void write(byte[] bytes, int offset, int length) throws IOException {
                    super.write(bytes, offset, length);
                    flush();
                }
            });
            ((StandInShadeDevice) on).answer(fromApp, link.getInputStreamFeeder());
        } else {
            link.setConnectException(new IOException("No device answers at " + device.getAddress()));
            socket.close();
        }
        return socket;
    }
}
