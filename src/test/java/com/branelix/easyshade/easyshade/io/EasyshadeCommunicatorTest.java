/*
 * Drives EasyshadeCommunicator against a scripted device link to check its packet protocol. Sent
 * data goes out in numbered packets of at most 500 bytes. A read fails when an answer packet
 * arrives out of order or under the wrong command. Selecting a stored measurement fails when the
 * device does not acknowledge the host block. ScriptedLink overrides EasyshadeSocket so that each
 * write is recorded and echoed into a byte queue that the communicator reads back, and subclasses
 * queue the device's answers in afterPacket.
 */
package com.branelix.easyshade.easyshade.io;

import com.branelix.easyshade.easyshade.io.data.CommStructureTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EasyshadeCommunicatorTest {

    /** The device's end of the link, scripted: it echoes each wake-up and each packet. */
    private static class ScriptedLink extends EasyshadeSocket {
        /**
         * Holds every byte the communicator wrote, in order, so a test can check the last byte
         * sent.
         */
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        /**
         * Holds the header of each complete packet, added only once that packet's data buffer has
         * followed it.
         */
        final List<byte[]> headers = new ArrayList<>();
        /**
         * Holds the bytes waiting for the communicator; read, readAll and available all draw on
         * this one queue.
         */
        final ArrayDeque<Byte> toApp = new ArrayDeque<>();
        /**
         * Holds the header whose data buffer has not come yet; it is null between packets.
         */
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
            // A one-byte write is a wake-up or an acknowledgement and is echoed back at once.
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

        /**
         * This is a hook where subclasses queue the device's answer to a packet; the base link
         * queues nothing.
         */
        void afterPacket(byte command) {
        }

        /** Sends one packet of the device's answer: its header, then the data. */
        void sendPacket(byte command, byte[] data, int packets, int number) {
            // The eight header bytes are: the command, the data length low byte then high byte,
            // three zero bytes, the packet count, and this packet's 1-based number. For example,
            // 500 bytes gives 0xF4 and 0x01 as the length bytes. The three zeros match the sum and
            // XOR of the all-zero data that every answer in these tests carries.
            send(command, (byte) data.length, (byte) (data.length >> 8), (byte) 0, (byte) 0, (byte) 0,
                    (byte) packets, (byte) number);
            send(data);
        }

        @Override
        public byte[] readAll() {
            // Drains the whole queue in arrival order; an empty queue gives an empty array.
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

        // The 1200 bytes split as 500 + 500 + 200, so three headers are recorded.
        assertTrue(communicator.bESII_BT_send_data((byte) 0x34, new byte[1200], 1200));
        assertEquals(3, link.headers.size());
        int[] lengths = {500, 500, 200};
        for (int i = 0; i < 3; i++) {
            byte[] header = link.headers.get(i);
            // The length is little-endian over header bytes 1 and 2, for example 0xF4 | 0x01 << 8
            // = 500.
            assertEquals(lengths[i], (header[1] & 0xff) | (header[2] & 0xff) << 8);
            assertEquals(3, header[6]);
            assertEquals(i + 1, header[7]);
        }

        link.headers.clear();
        assertTrue(communicator.bESII_BT_send_data((byte) 0x34, new byte[]{0x01, (byte) 0xff}, 2));
        // The data 0x01, 0xFF gives length 2, then 0x00 and 0x01, which match the 16-bit sum
        // 0x0100 low byte first, then 0xFE, which matches the XOR 0x01 ^ 0xFF, and finally packet
        // 1 of 1.
        assertArrayEquals(new byte[]{0x34, 2, 0, 0x00, 0x01, (byte) 0xfe, 1, 1}, link.headers.get(0));
    }

    @Test
    public void aPacketOutOfOrderIsRefusedAndTheReadFails() {
        ScriptedLink link = new ScriptedLink() {
            @Override
            void afterPacket(byte command) {
                // Answers the read with its second packet first.
                sendPacket(command, new byte[500], 2, 2);
            }
        };
        // The device greets the first memory access.
        link.send((byte) 0x01);
        EasyshadeCommunicator communicator = new EasyshadeCommunicator(link);

        try {
            // 600 bytes should come back as two packets of 500 and 100, but the only answer queued
            // is marked as packet 2 of 2.
            communicator.bESII_BT_read_binary_data(new byte[600], 0x20000000, 600);
            fail("the read must fail");
        } catch (IOException expected) {
            byte[] written = link.written.toByteArray();
            // The refusal shows as the last byte the communicator wrote, 0xCF.
            assertEquals((byte) 0xcf, written[written.length - 1]);
        }
    }

    @Test(expected = IOException.class)
    public void aRefusedPacketFailsTheReadEvenWhenLaterPacketsMakeUpTheLength() throws IOException {
        ScriptedLink link = new ScriptedLink() {
            @Override
            void afterPacket(byte command) {
                // The second of three packets comes under a wrong command byte.
                sendPacket(command, new byte[300], 3, 1);
                // This packet carries no data under command 0x35. Packets 1 and 3 alone bring 300
                // + 300 = 600 bytes, so the requested length is met, and the test still requires
                // the IOException.
                sendPacket((byte) 0x35, new byte[0], 3, 2);
                sendPacket(command, new byte[300], 3, 3);
            }
        };
        link.send((byte) 0x01);
        EasyshadeCommunicator communicator = new EasyshadeCommunicator(link);

        communicator.bESII_BT_read_binary_data(new byte[600], 0x20000000, 600);
    }

    @Test
    public void anUnacknowledgedHostBlockFailsTheSelectionOfAStoredMeasurement() throws Exception {
        ScriptedLink link = new ScriptedLink() {
            // This is set once the host block has been answered, so the app's next one-byte
            // acknowledgement is recorded but gets no echo.
            boolean replied;
            // Counts the packets that are not the 0x33 host-block read.
            int writePackets;

            @Override
            public void write(byte[] buffer) {
                // The app's acknowledgement of an answer gets no echo.
                if (replied && buffer.length == 1) {
                    replied = false;
                    written.write(buffer, 0, 1);
                    return;
                }
                super.write(buffer);
            }

            @Override
            void afterPacket(byte command) {
                // Command 0x33 is answered with a 64-byte host block; the other packets here are
                // counted, and the second one loses its echo.
                if (command == 0x33) {
                    // The host block: one stored measurement in the high word of iCOMM_results.
                    byte[] host = new byte[64];
                    host[50] = 1;
                    sendPacket(command, host, 1, 1);
                    replied = true;
                } else if (++writePackets == 2) {
                    // The device takes the write's parameters but not the host block itself.
                    toApp.pollLast();
                }
            }
        };
        link.send((byte) 0x01);
        EasyshadeCommunicator communicator = new EasyshadeCommunicator(link);
        // Reflection puts a table into the private field COMM_structure_table, so the selection
        // finds the host block at 0x20001000 without any earlier exchange to fill it.
        CommStructureTable table = new CommStructureTable();
        table.dCOMM_USB_HOST = 0x20001000;
        Field tableField = EasyshadeCommunicator.class.getDeclaredField("COMM_structure_table");
        tableField.setAccessible(true);
        tableField.set(communicator, table);

        // The call asks for index 0 of the one stored measurement and reports the failure by
        // returning false rather than throwing.
        assertFalse(communicator.bJJL_comm_get_queue_measurement_index(0));
        // Exactly two 0x34 packets went out. The echo of the second was removed by pollLast, so
        // its acknowledgement never came and the selection stopped there.
        assertEquals(2, link.headers.stream().filter(header -> header[0] == 0x34).count());
    }
}
