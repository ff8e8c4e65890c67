/*
 * Reads eight consecutive 16-bit fields (16 bytes) from year through milliseconds, in the buffer's
 * byte order.
 */
package com.branelix.easyshade.easyshade.io.data;

import java.nio.ByteBuffer;

public class Timestamp {
    public int wYear, wMonth, wDayOfWeek, wDay, wHour, wMinute, second, milliseconds;

    public static Timestamp fromBuffer(ByteBuffer byBuffer) {
        Timestamp time = new Timestamp();

        // Masking makes each short unsigned, so a raw -1 becomes 65535.
        time.wYear = byBuffer.getShort() & 0xffff;
        time.wMonth= byBuffer.getShort() & 0xffff;
        time.wDayOfWeek= byBuffer.getShort() & 0xffff;
        time.wDay= byBuffer.getShort() & 0xffff;
        time.wHour= byBuffer.getShort() & 0xffff;
        time.wMinute= byBuffer.getShort() & 0xffff;

        time.second= byBuffer.getShort() & 0xffff;
        time.milliseconds= byBuffer.getShort() & 0xffff;

        return time;
    }
}
