/*
 * Queries an NTP server over UDP port 123 once and derives the offset between the server clock and
 * this device's clock. requestTime sends a client-mode packet stamped with the local wall clock.
 * It records the monotonic elapsedRealtime before sending and after receiving, then computes the
 * offset from the server's receive and transmit timestamps. getNtpTime advances the stored server
 * time by the monotonic time elapsed since the response, so later wall-clock changes on the device
 * do not affect it.
 */
package unnamed;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {

    // Variables to hold the calculated values
    private long clockOffset;
    /**
     * Round trip in milliseconds as measured on the monotonic clock, minus the server's time
     * between receiving and transmitting.
     */
    private long roundTripDelay;
    private long ntpTimeMillis;
    private long referenceTicks;
    private long responseTicks;
    private long responseTimeMillis;


    public boolean requestTime(String ntpHost, int timeout) {

        boolean result = false;
        DatagramSocket socket = null;

        try {

            Logger.info("SntpClient", "Connecting to ntp: " + ntpHost);

            socket = new DatagramSocket();
            // The timeout is in milliseconds; a receive that exceeds it throws, and requestTime
            // returns false.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[48];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, 123);

            // SNTP packet
            buffer[0] = 0x1B; // 00 011 011

            long requestTicks = System.currentTimeMillis();
            long requestTime = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTicks);
            socket.send(packet);    // Send the data

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);   // Can throw Exception for timeout
            responseTicks = SystemClock.elapsedRealtime();
            // Local wall-clock time at arrival, derived from the monotonic interval, so a clock
            // change during the exchange does not distort it.
            responseTimeMillis = requestTicks + (responseTicks - requestTime);
            socket.close();

            // Read the timestamps from the response
            long originTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Example: sent at local 1000, received by the server at 1510, transmitted at 1520,
            // reply arriving 40 ms later at local 1040. That gives a round trip of 40-10 = 30, an
            // offset of ((1510-1000)+(1520-1040))/2 = 495 and a server time of 1535.
            long roundTripTime = (responseTicks - requestTime) - (transmitTime - receiveTime);
            clockOffset = ((receiveTime - originTime) + (transmitTime - responseTimeMillis)) / 2;

            ntpTimeMillis = responseTimeMillis + clockOffset;
            referenceTicks = responseTicks;
            roundTripDelay = roundTripTime;

            result = true;

        } catch (Exception e) {
            Logger.info("SntpClient", "Connecting to ntp FAILED: " + ntpHost + " with error: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return result;
    }

    /**
     * Meaningful only after requestTime has returned true; before that the stored fields are 0.
     */
    public long getNtpTime() {
        long ticksSinceResponse = SystemClock.elapsedRealtime() - responseTicks;
        return ntpTimeMillis + ticksSinceResponse;
    }

    private long readUnsignedInt(byte[] buffer, int offset) {
        int b0 = buffer[offset + 0];
        int b1 = buffer[offset + 1];
        int b2 = buffer[offset + 2];
        int b3 = buffer[offset + 3];

        // Java bytes are signed, so this maps a negative byte back into 0..255; for example, -1
        // becomes 255.
        b0 = (b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0;
        b1 = (b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1;
        b2 = (b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2;
        b3 = (b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3;

        long l0 = (long)b0 << 24;
        long l1 = (long)b1 << 16;
        long l2 = (long)b2 << 8;
        long l3 = (long)b3 << 0;

        return l0 + l1 + l2 + l3;
    }

    private long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsignedInt(buffer, offset);
        long fraction = readUnsignedInt(buffer, offset + 4);
        // 2208988800 seconds separate the NTP epoch of 1900 from the Unix epoch of 1970. The
        // 32-bit fraction is scaled to milliseconds, so 0x80000000 gives 500.
        return (seconds - 2208988800L) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    /**
     * The server echoes this value as the originate timestamp, which is read back at offset 24.
     * Example: 1500 ms gives one second plus the epoch shift, and a fraction of 0x80000000.
     */
    private void writeTimestamp(byte[] buffer, int offset, long ticks) {
        long seconds = ticks / 1000;
        long milliseconds = ticks - seconds * 1000;
        seconds += 2208988800L;

        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        long fraction = milliseconds * 0x100000000L / 1000;
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);

        // The lowest fraction byte gets a random value instead of the computed one.
        buffer[offset++] = (byte)(Math.random() * 255.0);
    }
}
