package com.branelix.easyshade.easyshade;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs Bluetooth discovery for one activity, keeps devices whose name starts with VITA, and
 * forwards discovery events to an EasyshadeReceiver. Call resume before discoverNewDevices, and
 * stop to unregister.
 */
public class EasyshadeDiscoverer {
    /** Logging ID */
    static final String TAG = EasyshadeDiscoverer.class.toString();

    /** Period after which Bluetooth discovery will cancel. */
    private static final int SCAN_PERIOD = 10000;  // in milliseconds

    /** Default adapter for this device. May be null when there is no Bluetoth. */
    private BluetoothAdapter bluetoothAdapter;
    /** Activity for which the discoverer has been created. */
    private Activity activity;
    /** Receiever for discover #onDiscovered, #onDiscoverStart, #onDiscoverEnd events. */
    private EasyshadeReceiver receiver;
    /** Handler to cancel the discovery delayed in #discoverNewDevices **/
    private final Handler handler;
    /** Filter for discovery messages. */
    private final IntentFilter filter = new IntentFilter();
    /** Devices discovered in the last or current search. */
    private ArrayList<EasyshadeDevice> foundDevices = new ArrayList<>();
    /** True when the broadcast receiver has been registered. */
    private boolean hasFilterRegistered;
    /** Receives messages from the device discovery process. */
    private final BroadcastReceiver bluetoothActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the three actions added to the filter in the constructor reach this receiver.
            switch (action) {

                case BluetoothDevice.ACTION_FOUND:
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BluetoothClass btClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);

                    // Only trust device that are not peripherals and match the name ..
                    if(btClass.getMajorDeviceClass() != BluetoothClass.Device.Major.PERIPHERAL
                            && device != null && device.getName() != null
                            && device.getName().toUpperCase().startsWith("VITA")
                            ) {
                        // .. and add them to the search
                        EasyshadeDevice easyshade = new EasyshadeDevice(device.getName(), device.getAddress());
                        Log.d(TAG, "Device added: " + easyshade.toString());
                        // The list is not deduplicated, so a device reported twice in one scan is
                        // added and passed on twice.
                        foundDevices.add(easyshade);
                        // onReceive runs on the main thread for a receiver registered without a
                        // handler, so EasyshadeReceiver callbacks arrive there.
                        receiver.onDiscovered(easyshade);
                    }
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    Log.d(TAG, "Bluetooth discovery started.");
                    receiver.onDiscoverStart();
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Log.d(TAG, "Bluetooth discovery ended.");
                    receiver.onDiscoverEnd();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Creates an EasyshadeDiscover for the current activity that informs
     * the specified receiver about events from the local Bluetooth hardware.
     * @param activity Current activity to let the discoverer know when to register and unregister for discover messages.
     * @param btAdapter Bluetooth adapter (may be null when no Bluetooth is available).
     * @param receiver Receiver for discovery messages.
     */
    public EasyshadeDiscoverer(Activity activity,
                               BluetoothAdapter btAdapter,
                               EasyshadeReceiver receiver){
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        this.bluetoothAdapter = btAdapter;
        this.activity = activity;
        this.receiver = receiver;
        // The no-argument Handler binds to the calling thread's looper, so the discoverer must be
        // built on a looper thread such as the UI thread.
        handler = new Handler();
    }

    /**
     * Gets a list of the latest or running discovery result.
     * @return List of devices from latest or current device list.
     */
    public List<EasyshadeDevice> getFoundDevices(){
        // Returns a copy, so callers can iterate while the receiver keeps adding devices.
        return new ArrayList<>(foundDevices);
    }

    /**
     * Register for discover results from local Bluetooth hardware.
     * Multiple calls while not stopped (by #stop) will pass silent.
     */
    public void resume(){
        // The flag keeps the same receiver from being registered twice.
        if(!hasFilterRegistered){
            hasFilterRegistered = true;
            activity.registerReceiver(bluetoothActionReceiver, filter);
        }
    }

    /**
     * Stops receiving results from the Bluetooth hardware.
     */
    public void stop(){
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
            Log.e(TAG, "Bluetooth discovery stopped.");
        }
        hasFilterRegistered = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so stop must follow a resume.
        activity.unregisterReceiver(bluetoothActionReceiver);
    }

    /**
     * Starts a search for new devices. The list of found devices
     * get changed in this object.<br>
     * Requires #resume to be called to get the results of this discovery.
     * The discovery is cancelled after SCAN_PERIOD milliseconds.
     */
    public void discoverNewDevices(){
        if(!hasFilterRegistered){
            // Results only arrive through the registered receiver, so a discovery started without
            // resume would lose them.
            throw new IllegalStateException("onResume was not called.");
        }

        /* Results of the discovery arrive in bluetoothActionReceiver */
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Error while getting the BluetoothAdapter. Can not start discovery.");
        } else {
            // Cleared before starting, so from now on getFoundDevices reflects only this scan.
            foundDevices.clear();
            bluetoothAdapter.startDiscovery();
            // Each call replaces the pending cancel with its own after 10000 ms, so a second call
            // within that time runs its full period.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.cancelDiscovery();
                }
            }, SCAN_PERIOD);
        }
    }


    /**
     * Get messages from running discovery results.
     */
    public interface EasyshadeReceiver {

        /**
         * Called when the Bluetooth hardware starts device discovery.
         */
        void onDiscoverStart();

        /**
         * Called for device discovered in current discovery.
         * @param device Newly found device.
         */
        public void onDiscovered(EasyshadeDevice device);

        /**
         * Called when the Bluetooth discovery has ended.
         */
        public void onDiscoverEnd();

    }

}
