package Comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import Game.Programs;

/** Two links on 127.0.0.1: reliable sends arrive once and are acked; unreliable sends arrive. */
public class ReliableUdpLinkTest {
	static class Recorder implements PacketHandler {
		final ArrayList received = new ArrayList();

		public void handleReliable(CommDest from, Buffer buffer) {
		}

		public synchronized void handleUnreliable(CommDest from, Buffer buffer) {
			received.add(new Integer(buffer.getIntSized(2)));
		}

		synchronized int count(int id) {
			int n = 0;
			for (int i = 0; i < received.size(); i++) {
				if (((Integer) received.get(i)).intValue() == id) {
					n++;
				}
			}
			return n;
		}
	}

	@Test
	public void reliableSendArrivesOnceAndIsAckedUnreliableArrives() throws Exception {
		Recorder a = new Recorder();
		Recorder b = new Recorder();
		int portB = Programs.freePort();
		ReliableUdpLink linkA = new ReliableUdpLink(a, Programs.freePort(), 100, 100);
		ReliableUdpLink linkB = new ReliableUdpLink(b, portB, 100, 100);
		CommDest toB = new CommDest("127.0.0.1:" + portB);
		final int[] acked = new int[1];

		Buffer reliable = new Buffer();
		reliable.putByte(CommConstants.TYPE_RELIABLE);
		reliable.putLong(RetransmitThread.getSequence(), CommConstants.SEQ_BYTES);
		reliable.putLong(1234, 2);
		linkA.sendWithCallback(toB, reliable, new SendCallback() {
			public void onAcked() {
				acked[0]++;
			}
		});
		Buffer plain = new Buffer();
		plain.putLong(4321, 2);
		linkA.sendDirect(toB, plain);

		for (int i = 0; i < 50 && (acked[0] == 0 || b.count(4321) == 0); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		assertEquals(1, acked[0]);
		assertEquals(1, b.count(1234));
		assertEquals(1, b.count(4321));
		assertTrue(a.received.isEmpty());
		linkA.closeSocket();
		linkB.closeSocket();
	}
}
