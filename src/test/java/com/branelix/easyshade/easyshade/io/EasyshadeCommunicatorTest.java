package com.branelix.easyshade.easyshade.io;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EasyshadeCommunicatorTest {

    /** The device's end of the link, scripted: it echoes each wake-up and each packet. */
    private static class ScriptedLink extends EasyshadeSocket {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final List<byte[]> headers = new ArrayList<>();
        final ArrayDeque<Byte> toApp = new ArrayDeque<>();
        private byte[] header;

        ScriptedLink() {
            super(null, null);
        }

        void send(byte... bytes) {
            for (byte b : bytes) {
                toApp.add(b);
            }
        }

        @Override
        public void write(byte[] buffer) {
            written.write(buffer, 0, buffer.length);
            if (buffer.length == 1) {
                send(buffer[0]);
            } else if (header == null) {
                header = buffer;
            } else {
                headers.add(header);
                send(header[0]);
                afterPacket(header[0]);
                header = null;
            }
        }

        void afterPacket(byte command) {
        }

        @Override
        public byte[] readAll() {
            byte[] all = new byte[toApp.size()];
            for (int i = 0; i < all.length; i++) {
                all[i] = toApp.poll();
            }
            return all;
        }

        @Override
        public int available() {
            return toApp.size();
        }

        @Override
        public byte read() {
            return toApp.poll();
        }
    }

    @Test
    public void sentDataGoesInNumberedPacketsOfAtMost500BytesWithChecksumAndParity() throws IOException {
        ScriptedLink link = new ScriptedLink();
        EasyshadeCommunicator communicator = new EasyshadeCommunicator(link);

        assertTrue(communicator.bESII_BT_send_data((byte) 0x34, new byte[1200], 1200));
        assertEquals(3, link.headers.size());
        int[] lengths = {500, 500, 200};
        for (int i = 0; i < 3; i++) {
            byte[] header = link.headers.get(i);
            assertEquals(lengths[i], (header[1] & 0xff) | (header[2] & 0xff) << 8);
            assertEquals(3, header[6]);
            assertEquals(i + 1, header[7]);
        }

        link.headers.clear();
        assertTrue(communicator.bESII_BT_send_data((byte) 0x34, new byte[]{0x01, (byte) 0xff}, 2));
        assertArrayEquals(new byte[]{0x34, 2, 0, 0x00, 0x01, (byte) 0xfe, 1, 1}, link.headers.get(0));
    }

    @Test
    public void aPacketOutOfOrderIsRefusedAndTheReadFails() {
        ScriptedLink link = new ScriptedLink() {
            @Override
            void afterPacket(byte command) {
                // Answers the read with its second packet first.
                send(command, (byte) 0xf4, (byte) 0x01, (byte) 0, (byte) 0, (byte) 0, (byte) 2, (byte) 2);
                send(new byte[500]);
            }
        };
        // The device greets the first memory access.
        link.send((byte) 0x01);
        EasyshadeCommunicator communicator = new EasyshadeCommunicator(link);

        try {
            communicator.bESII_BT_read_binary_data(new byte[600], 0x20000000, 600);
            fail("the read must fail");
        } catch (IOException expected) {
            byte[] written = link.written.toByteArray();
            assertEquals((byte) 0xcf, written[written.length - 1]);
        }
    }
}
