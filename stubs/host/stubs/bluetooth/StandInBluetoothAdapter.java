/*
 * Stand-in for the phone's Bluetooth radio, as a Robolectric shadow of BluetoothAdapter
 * (registered in src/test/resources/robolectric.properties). Stand-in devices are switched on by
 * name, MAC and Bluetooth class. startDiscovery broadcasts that discovery started and one
 * ACTION_FOUND for each device that is on; discovery finishes when it is cancelled or after
 * DISCOVERY_TIME_ms, like a real inquiry.
 */
package stubs.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(BluetoothAdapter.class)
public class StandInBluetoothAdapter extends ShadowBluetoothAdapter {

    /** A real inquiry ends on its own after about twelve seconds. */
    static final long DISCOVERY_TIME_ms = 12000;

    /** Switched-on stand-in devices by MAC, in the order they were switched on. */
    private static final Map<String, RadioDevice> switchedOn = new LinkedHashMap<>();
    /** Each test runs in a new application; the devices of an earlier one are off. */
    private static Application switchedOnIn;

    @RealObject
    private BluetoothAdapter adapter;

    private final Runnable discoveryEnd = new Runnable() {
        @Override
        public void run() {
            cancelDiscovery();
        }
    };
    private Handler handler;

    /** A device as the radio sees it: its name, MAC and Bluetooth class. */
    static class RadioDevice {
        final String name;
        final String mac;
        final int deviceClass;

        RadioDevice(String name, String mac, int deviceClass) {
            this.name = name;
            this.mac = mac;
            this.deviceClass = deviceClass;
        }
    }

    /**
     * Switches a stand-in device on, so that discovery finds it.
     * @param name Name the device gives
     * @param mac Its Bluetooth address
     * @param deviceClass Its Bluetooth class, e.g. BluetoothClass.Device.Major.PERIPHERAL
     */
    public static void switchOn(String name, String mac, int deviceClass) {
        switchOn(new RadioDevice(name, mac, deviceClass));
    }

    static void switchOn(RadioDevice device) {
        switchedOn().put(device.mac, device);
    }

    static RadioDevice switchedOn(String mac) {
        return switchedOn().get(mac);
    }

    private static Map<String, RadioDevice> switchedOn() {
        if (switchedOnIn != RuntimeEnvironment.getApplication()) {
            switchedOnIn = RuntimeEnvironment.getApplication();
            switchedOn.clear();
        }
        return switchedOn;
    }

    @Implementation
    @Override
    protected boolean startDiscovery() {
        // A radio that is off finds nothing.
        if (!isEnabled()) {
            return false;
        }
        super.startDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (RadioDevice on : switchedOn().values()) {
            BluetoothDevice device = adapter.getRemoteDevice(on.mac);
            shadowOf(device).setName(on.name);
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            found.putExtra(BluetoothDevice.EXTRA_CLASS, new BluetoothClass(on.deviceClass));
            RuntimeEnvironment.getApplication().sendBroadcast(found);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(discoveryEnd);
        handler.postDelayed(discoveryEnd, DISCOVERY_TIME_ms);
        return true;
    }

    @Implementation
    @Override
    protected boolean cancelDiscovery() {
        if (isDiscovering()) {
            super.cancelDiscovery();
            handler.removeCallbacks(discoveryEnd);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        return true;
    }
}
