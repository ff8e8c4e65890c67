/*
 * Stand-in for the Bluetooth shade-measuring device, written from the app's protocol code
 * (EasyshadeCommunicator and the record classes in easyshade.io.data). It keeps a RAM image at
 * 0x20000000 with the structure table, the version block, the setup ROM, the host block, the
 * table sizes and the results area, and answers the memory protocol over the socket that
 * StandInBluetoothDevice wires to it: it echoes each command byte and each packet, answers a
 * read (0x33) from memory in packets of at most 500 bytes numbered from 1, sending the next after
 * each echo, and stores a write (0x34). measure() stores a measurement as the device would, and
 * a host block written with tControl 8 shows a stored one in the results area.
 */
package stubs.bluetooth;

import android.bluetooth.BluetoothClass;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StandInShadeDevice extends StandInBluetoothAdapter.RadioDevice {

    private static final byte READ = 0x33;
    private static final byte WRITE = 0x34;
    private static final byte NOP = 0x01;
    private static final byte NACK_WRONG_COMMAND = (byte) 0xc9;
    private static final int MAX_PACKET = 500;

    private static final int RAM_START = 0x20000000;
    private static final int TABLE = RAM_START;
    private static final int VERSION = RAM_START + 0x100;
    private static final int SETUP_ROM = RAM_START + 0x400;
    private static final int HOST = RAM_START + 0x1000;
    private static final int TABLE_SIZES = RAM_START + 0x1100;
    private static final int RESULTS = RAM_START + 0x2000;
    private static final int RAM_SIZE = 0x3000;

    /** Offsets in the 64-byte host block (COMM_USB_HOST). */
    private static final int HOST_CONTROL = 0;
    private static final int HOST_RESULTS = 20;
    private static final int HOST_COMM_STATE = 32;
    private static final int HOST_COMM_RESULTS = 48;
    private static final int HOST_COMM_MODE = 60;
    /** tControl value that asks to show stored measurement iResults. */
    private static final int CONTROL_SHOW_STORED = 8;
    /** Mode bit for a new value, and the state of an accepted measurement. */
    private static final int MODE_NEW_VALUE = 2;
    private static final int STATE_ACCEPTED = 20;

    private final ByteBuffer ram = ByteBuffer.allocate(RAM_SIZE).order(ByteOrder.LITTLE_ENDIAN);
    private final int recordSize;
    private final List<byte[]> stored = new ArrayList<>();
    private int current;
    private int state;
    private int hostReads;

    /**
     * Values of one measurement. Unset shade names are empty, numbers zero; index 0 is a single
     * tooth, 0 to 2 the parts of a tooth area.
     */
    public static class Measurement {
        public int mode = 1;
        public String[] shades3D = {"", "", ""};
        public String[] classical = {"", "", ""};
        public String[] interpolated3D = {"", "", ""};
        public String[] block3D = {"", "", ""};
        public String[] bleached3D = {"", "", ""};
        public String[] classicalBlock3D = {"", "", ""};
        public float[][] parameters = new float[3][11];
        public float[][] deltas = new float[3][17];
        public int averageCount = 1;
        /** Firmware 31 and later: 0 for the device itself, anything else for the bleach guide unit. */
        public byte deviceType;
    }

    /**
     * Switches a measuring device on.
     * @param name Name it gives over Bluetooth
     * @param mac Its Bluetooth address
     * @param firmwareVersion 30 or lower sends the older 856-byte records, 31 or higher 876 bytes
     * @return The device, to take measurements with
     */
    public static StandInShadeDevice switchOn(String name, String mac, int firmwareVersion) {
        StandInShadeDevice device = new StandInShadeDevice(name, mac, firmwareVersion);
        StandInBluetoothAdapter.switchOn(device);
        return device;
    }

    private StandInShadeDevice(String name, String mac, int firmwareVersion) {
        super(name, mac, BluetoothClass.Device.Major.UNCATEGORIZED);
        recordSize = firmwareVersion <= 30 ? 856 : 876;
        int[] table = new int[17];
        table[0] = VERSION;
        table[1] = SETUP_ROM;
        table[5] = RESULTS;
        table[7] = HOST;
        table[16] = TABLE_SIZES;
        for (int i = 0; i < table.length; i++) {
            ram.putInt(TABLE - RAM_START + 4 * i, table[i]);
        }
        putText(VERSION, name);
        putText(VERSION + 26, mac.replace(":", ""));
        putText(VERSION + 3 * 26, String.format("VERSION %02d", firmwareVersion));
        int[] sizes = {260, 1392, 0, 0, 0, recordSize, 0, 64};
        for (int i = 0; i < sizes.length; i++) {
            ram.putInt(TABLE_SIZES - RAM_START + 4 * i, sizes[i]);
        }
    }

    /** Takes a measurement: stores its record, shows it and flags it for the app to fetch. */
    public synchronized void measure(Measurement m) {
        ByteBuffer record = ByteBuffer.allocate(recordSize).order(ByteOrder.LITTLE_ENDIAN);
        record.putInt(m.mode).putInt(0);
        record.position(20);
        putTexts(record, m.shades3D);
        putTexts(record, m.classical);
        for (float[] values : m.parameters) {
            putFloats(record, values, 11);
        }
        for (float[] values : m.deltas) {
            putFloats(record, values, 17);
        }
        record.position(524);
        putTexts(record, m.interpolated3D);
        putTexts(record, m.block3D);
        putTexts(record, m.bleached3D);
        putTexts(record, m.classicalBlock3D);
        record.putInt(m.averageCount);
        Calendar now = Calendar.getInstance();
        record.putShort((short) now.get(Calendar.YEAR)).putShort((short) (now.get(Calendar.MONTH) + 1))
                .putShort((short) (now.get(Calendar.DAY_OF_WEEK) - 1)).putShort((short) now.get(Calendar.DAY_OF_MONTH))
                .putShort((short) now.get(Calendar.HOUR_OF_DAY)).putShort((short) now.get(Calendar.MINUTE))
                .putShort((short) now.get(Calendar.SECOND)).putShort((short) now.get(Calendar.MILLISECOND));
        if (recordSize > 856) {
            record.put(872, m.deviceType);
        }
        stored.add(record.array());
        show(stored.size() - 1);
        state = STATE_ACCEPTED;
        ram.putInt(HOST - RAM_START + HOST_COMM_MODE, ram.getInt(HOST - RAM_START + HOST_COMM_MODE) | MODE_NEW_VALUE);
        keepHostCounts();
    }

    /** Waits until the app next reads the host block, as it does when it polls. */
    public synchronized void awaitPoll(long timeoutMs) throws InterruptedException {
        int before = hostReads;
        long end = System.currentTimeMillis() + timeoutMs;
        while (hostReads == before && System.currentTimeMillis() < end) {
            wait(50);
        }
    }

    /** Answers the app over one connection, on a thread of its own while the link is open. */
    void answer(final InputStream fromApp, final OutputStream toApp) {
        Thread link = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serve(new DataInputStream(fromApp), toApp);
                } catch (IOException closed) {
                    // The app closed the link.
                }
            }
        }, "StandInShadeDevice " + mac);
        link.setDaemon(true);
        link.start();
    }

    private void serve(DataInputStream in, OutputStream out) throws IOException {
        int pendingWriteAddress = -1;
        for (int command = in.read(); command >= 0; command = in.read()) {
            if (command == NOP) {
                send(out, NOP);
            } else if (command == READ || command == WRITE) {
                // The wake-up: echo it, then take the packets of one transfer.
                send(out, (byte) command);
                byte[] block = receiveBlock(in, out, (byte) command);
                if (command == WRITE && pendingWriteAddress >= 0) {
                    write(pendingWriteAddress, block);
                    pendingWriteAddress = -1;
                    continue;
                }
                ByteBuffer parameters = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
                int address = parameters.getInt();
                int length = parameters.getInt();
                if (address < RAM_START || address + length > RAM_START + RAM_SIZE) {
                    send(out, NACK_WRONG_COMMAND);
                } else if (command == WRITE) {
                    pendingWriteAddress = address;
                } else {
                    sendBlock(in, out, READ, read(address, length));
                }
            }
            // Anything else (a NACK, a stray acknowledgement) is dropped.
        }
    }

    /** Reads packets up to the last announced one, echoing the command after each. */
    private static byte[] receiveBlock(DataInputStream in, OutputStream out, byte command) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        do {
            in.readFully(header);
            byte[] packet = new byte[(header[1] & 0xff) | (header[2] & 0xff) << 8];
            in.readFully(packet);
            data.write(packet);
            send(out, command);
        } while (header[7] < header[6]);
        return data.toByteArray();
    }

    /** Sends data in numbered packets; the app's echo of the command asks for the next one. */
    private static void sendBlock(InputStream in, OutputStream out, byte command, byte[] data) throws IOException {
        int packets = Math.max(1, (data.length + MAX_PACKET - 1) / MAX_PACKET);
        for (int number = 1; number <= packets; number++) {
            int from = (number - 1) * MAX_PACKET;
            int length = Math.min(MAX_PACKET, data.length - from);
            int checksum = 0;
            byte parity = 0;
            for (int i = from; i < from + length; i++) {
                checksum += data[i] & 0xff;
                if (checksum > 0xffff) {
                    checksum >>= 2;
                }
                parity ^= data[i];
            }
            out.write(new byte[]{command, (byte) length, (byte) (length >> 8), (byte) checksum,
                    (byte) (checksum >> 8), parity, (byte) packets, (byte) number});
            out.write(data, from, length);
            out.flush();
            in.read();
        }
    }

    private static void send(OutputStream out, byte value) throws IOException {
        out.write(value);
        out.flush();
    }

    private synchronized byte[] read(int address, int length) {
        if (address == HOST) {
            hostReads++;
            notifyAll();
        }
        byte[] data = new byte[length];
        ram.position(address - RAM_START);
        ram.get(data);
        return data;
    }

    /** Stores written data; a write to the host block may ask to show a stored measurement. */
    private synchronized void write(int address, byte[] data) {
        ram.position(address - RAM_START);
        ram.put(data);
        if (address == HOST) {
            if (ram.getInt(HOST - RAM_START + HOST_CONTROL) == CONTROL_SHOW_STORED) {
                int index = ram.getInt(HOST - RAM_START + HOST_RESULTS);
                if (index >= 0 && index < stored.size()) {
                    show(index);
                }
                ram.putInt(HOST - RAM_START + HOST_CONTROL, 0);
            }
            keepHostCounts();
        }
    }

    private void show(int index) {
        current = index;
        ram.position(RESULTS - RAM_START);
        ram.put(stored.get(index));
    }

    /** The device, not the app, owns its state and its counts: high word stored, low word current. */
    private void keepHostCounts() {
        ram.putInt(HOST - RAM_START + HOST_COMM_STATE, state);
        ram.putInt(HOST - RAM_START + HOST_COMM_RESULTS, stored.size() << 16 | current);
    }

    private void putText(int address, String text) {
        ram.position(address - RAM_START);
        putText(ram, text);
    }

    private static void putTexts(ByteBuffer buffer, String[] texts) {
        for (String text : texts) {
            putText(buffer, text);
        }
    }

    /** A 26-byte text field, padded with NUL bytes. */
    private static void putText(ByteBuffer buffer, String text) {
        byte[] field = new byte[26];
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
        buffer.put(field);
    }

    private static void putFloats(ByteBuffer buffer, float[] values, int count) {
        for (int i = 0; i < count; i++) {
            buffer.putFloat(i < values.length ? values[i] : 0f);
        }
    }
}
