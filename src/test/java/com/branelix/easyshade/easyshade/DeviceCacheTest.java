/*
 * Checks that DeviceCache treats stored files it cannot deserialize as empty. A fresh cache has no
 * known devices, and after raw bytes and a serialized String are written under its two file names
 * it still gives an empty device list and no selected device.
 */
package com.branelix.easyshade.easyshade;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unreadableFilesGiveNoDevicesAndNoSelection() throws IOException {
        DeviceCache cache = new DeviceCache(context);
        assertTrue("nothing stored yet", cache.loadKnownDevices().isEmpty());

        // These are plain bytes with no object-stream header, so they cannot be read back as any
        // serialized object.
        try (OutputStream out = context.openFileOutput("found_devices.dat", Context.MODE_PRIVATE)) {
            out.write("not a device list".getBytes());
        }
        // This is a well-formed object stream, but it holds a String and not a device, so the
        // selected-device read gets an object of the wrong type.
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput("selected_device.dat", Context.MODE_PRIVATE))) {
            out.writeObject("not a device");
        }

        assertTrue(cache.loadKnownDevices().isEmpty());
        assertNull(cache.loadSelectedDevice());
    }
}
