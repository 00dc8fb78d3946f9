// Stand-in for the public NTP servers: an SNTP responder on 127.0.0.1, UDP port 123, that answers
// with this machine's clock.
package com.brisaro.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class TimeServer {

	private static final long NTP_EPOCH_OFFSET_SECONDS = 2208988800L;

	/** Starts answering on a daemon thread; false where port 123 can't be had. */
	public static boolean start() {
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 123));
		} catch (IOException e) {
			return false;
		}
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[48];
			while (true) {
				try {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);
					long received = System.currentTimeMillis();
					// The request's transmit time comes back as the originate time.
					System.arraycopy(buffer, 40, buffer, 24, 8);
					buffer[0] = 0x1C; // no leap warning, version 3, server mode
					buffer[1] = 1; // stratum 1
					writeTimestamp(buffer, 32, received);
					writeTimestamp(buffer, 40, System.currentTimeMillis());
					socket.send(new DatagramPacket(buffer, 48, packet.getSocketAddress()));
				} catch (IOException e) {
					return;
				}
			}
		}, "sntp");
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	private static void writeTimestamp(byte[] buffer, int offset, long millis) {
		long seconds = millis / 1000 + NTP_EPOCH_OFFSET_SECONDS;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
			buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
