package com.branelix.easyshade.easyshade;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Storage for Easyshade devices
 */
public class DeviceCache {
    /** Logger */
    public static final String TAG = DeviceCache.class.toString();

    /** File where discovered Easyshade viewer devices are stored. */
    private static final String DEVICE_CACHE_FILE = "found_devices.dat";
    /** File where the currently selected device is stored */
    private static final String DEVICE_SELECTED_FILE = "selected_device.dat";
    private final Context context;

    public DeviceCache(Context context) {
        // Fails at construction, because every method here needs the context for file access.
        if(context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        this.context = context;
    }

    /**
     * Saves the currently selected device so it will be pre-selected upon start.
     * A null device deletes the stored selection.
     * @param device Device to save.
     */
    public void saveSelectedDevice(EasyshadeDevice device){
        if(device == null){
            // The boolean result of deleteFile is ignored, so clearing when nothing is stored
            // simply does nothing.
            context.deleteFile(DEVICE_SELECTED_FILE);
        } else {
            try {
                // MODE_PRIVATE overwrites the previous file, so only the latest selection is kept.
                FileOutputStream fos = context.openFileOutput(DEVICE_SELECTED_FILE, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(device);
                oos.close();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Could not find file: " + DEVICE_SELECTED_FILE);
            } catch (IOException e) {
                Log.e(TAG, "Error while writing file: " + e.getMessage());
            }
        }
    }

    /**
     * Gets the devices that was saved by the last selection.
     * @return The device to be pre-selected, or null if none could be read.
     */
    public EasyshadeDevice loadSelectedDevice(){
        EasyshadeDevice device = null;
        try {
            FileInputStream fin = context.openFileInput(DEVICE_SELECTED_FILE);
            ObjectInputStream ois = new ObjectInputStream(fin);
            // If the file holds another type the cast throws ClassCastException, which ends in a
            // null return.
            device = (EasyshadeDevice) ois.readObject();
            ois.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while reading file: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while readingfile: " + e.getMessage());
        } catch (ClassCastException e){
            // ignored, no device is returned
        }
        return device;
    }

    /**
     * Stores found devices.
     * @param devices Devices to store.
     */
    public void saveKnownDevices(Collection<EasyshadeDevice> devices){
        try {
            FileOutputStream fos = context.openFileOutput(DEVICE_CACHE_FILE, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Copied into a LinkedHashSet so duplicates drop and order is kept; loadKnownDevices
            // casts back to exactly this type.
            oos.writeObject(new LinkedHashSet<>(devices));
            oos.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Could not find file: " + DEVICE_CACHE_FILE);
        } catch (IOException e) {
            Log.e(TAG, "Error while writing file: " + e.getMessage());
        }
    }

    /**
     * Read stored previously found devices.
     * @return Stored devices, or an empty set if none could be read.
     */
    public Set<EasyshadeDevice> loadKnownDevices() {
        LinkedHashSet<EasyshadeDevice> devices;
        try {
            FileInputStream fin = context.openFileInput(DEVICE_CACHE_FILE);
            ObjectInputStream ois = new ObjectInputStream(fin);
            // Only ClassNotFoundException and IOException fall back to an empty set; a file of
            // another type makes this cast throw.
            devices = (LinkedHashSet<EasyshadeDevice>) ois.readObject();
            ois.close();
        } catch (ClassNotFoundException | IOException e) {
            Log.e(TAG, "Error while writing file: " + e.getMessage());
            // Never returns null: a missing or unreadable file gives a fresh empty set.
            devices = new LinkedHashSet<EasyshadeDevice>();
        }
        return devices;
    }

}
