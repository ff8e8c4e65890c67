/*
 * Checks that LoggingSocket passes each call on to a wrapped EasyshadeSocket and logs write,
 * available, read and readAll calls as one line each, in the form name:number:value. Connect and
 * disconnect leave no line. The wrapped socket talks to a device switched on through
 * StandInShadeDevice while Robolectric's default adapter is enabled.
 */
package com.branelix.easyshade.easyshade.io;

import android.bluetooth.BluetoothAdapter;

import com.branelix.easyshade.easyshade.EasyshadeDevice;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.bluetooth.StandInShadeDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoggingSocketTest {

    @Test
    public void passesEachCallOnToTheWrappedSocketAndLogsItAsOneLine() throws IOException, InterruptedException {
        String mac = "00:11:22:33:44:CC";
        StandInShadeDevice.switchOn("VITA 40000", mac, 30);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "socket.log");
        LoggingSocket socket = new LoggingSocket(log, new EasyshadeSocket(
                new EasyshadeDevice("VITA 40000", mac), BluetoothAdapter.getDefaultAdapter()));

        socket.connect();
        // The device echoes the no-operation command.
        socket.write(new byte[]{0x01});
        // The echo arrives on another thread, so the test polls up to 500 times at 10 ms, about
        // five seconds. Each empty poll adds an available line reading 0.
        int available = 0;
        for (int tries = 0; available == 0 && tries < 500; tries++) {
            Thread.sleep(10);
            available = socket.available();
        }
        assertEquals(1, available);
        assertEquals(0x01, socket.read());
        // After the only byte has been read, readAll returns an empty array, which is logged as
        // [].
        assertArrayEquals(new byte[0], socket.readAll());
        socket.disconnect();

        List<String> lines = FileUtils.readLines(log, StandardCharsets.UTF_8);
        assertTrue(lines.get(0).matches("write:\\d+:\\[1\\]"));
        // Every line between the write and the last three is a poll that found nothing; how many
        // there are depends on timing.
        for (String line : lines.subList(1, lines.size() - 3)) {
            assertTrue(line, line.matches("available:\\d+:0"));
        }
        assertTrue(lines.get(lines.size() - 3).matches("available:\\d+:1"));
        assertTrue(lines.get(lines.size() - 2).matches("read:\\d+:1"));
        assertTrue(lines.get(lines.size() - 1).matches("readall:\\d+:\\[\\]"));
    }
}
