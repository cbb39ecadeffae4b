/*
 * Tests ReliableUdpLink between links bound to free local ports. Each Recorder logs the two-byte
 * id that starts every payload it receives. Each test polls those logs with short sleeps before it
 * asserts the counts, and then closes every socket it opened.
 */
package Comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;

import Game.Programs;

/**
 * Two links on 127.0.0.1: reliable sends arrive once and are acked; unreliable sends arrive; a
 * third link does not reuse the sequence numbers; a link on a taken port stays idle.
 */
public class ReliableUdpLinkTest {
	static class Recorder implements PacketHandler {
		final ArrayList received = new ArrayList();

		public void handleSendFailure(CommDest from, Buffer buffer) {
		}

		/**
		 * Synchronized with count, since a delivery and the test's polling may run on different
		 * threads.
		 */
		public synchronized void handleReceived(CommDest from, Buffer buffer) {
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
		// A reliable packet is a type byte, then a SEQ_BYTES-wide number from
		// RetransmitThread.getSequence(), then the two-byte id; the plain packet below carries
		// only the id.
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

		// Polls up to 50 times at 100 ms for both the ack and the plain packet, then waits one
		// more second so that a duplicate delivery or a second ack is also counted.
		for (int i = 0; i < 50 && (acked[0] == 0 || b.count(4321) == 0); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		assertEquals(1, acked[0]);
		assertEquals(1, b.count(1234));
		assertEquals(1, b.count(4321));
		// The ack is not passed to A's handler.
		assertTrue(a.received.isEmpty());
		linkA.closeSocket();
		linkB.closeSocket();
	}

	static void sendReliable(ReliableUdpLink link, CommDest to, int id) {
		Buffer reliable = new Buffer();
		reliable.putByte(CommConstants.TYPE_RELIABLE);
		reliable.putLong(RetransmitThread.getSequence(), CommConstants.SEQ_BYTES);
		reliable.putLong(id, 2);
		link.sendWithoutCallback(to, reliable);
	}

	static void waitFor(Recorder r, int id) throws Exception {
		for (int i = 0; i < 30 && r.count(id) == 0; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void aLinkMadeLaterDoesNotReuseSequenceNumbers() throws Exception {
		Recorder b = new Recorder();
		int portB = Programs.freePort();
		ReliableUdpLink linkA = new ReliableUdpLink(new Recorder(), Programs.freePort(), 100, 100);
		ReliableUdpLink linkB = new ReliableUdpLink(b, portB, 100, 100);
		CommDest toB = new CommDest("127.0.0.1:" + portB);
		sendReliable(linkA, toB, 1111);
		waitFor(b, 1111);

		// linkC is made between linkA's two sends, and B must then hold each id exactly once, so
		// creating a link must not reset the numbers that getSequence hands out.
		ReliableUdpLink linkC = new ReliableUdpLink(new Recorder(), Programs.freePort(), 100, 100);
		sendReliable(linkA, toB, 2222);
		waitFor(b, 2222);
		assertEquals(1, b.count(1111));
		assertEquals(1, b.count(2222));
		linkA.closeSocket();
		linkB.closeSocket();
		linkC.closeSocket();
	}

	@Test
	public void aLinkOnATakenPortReportsItAndStartsNoThread() throws Exception {
		DatagramSocket taken = new DatagramSocket(Programs.freePort());
		final int[] failed = new int[1];
		// Counts only the failure call made with both arguments null; it must already be 1 right
		// after the constructor returns, for the port that is taken.
		ReliableUdpLink link = new ReliableUdpLink(new Recorder() {
			public void handleSendFailure(CommDest from, Buffer buffer) {
				if (from == null && buffer == null) {
					failed[0]++;
				}
			}
		}, taken.getLocalPort(), 100, 100);
		assertEquals(1, failed[0]);
		assertFalse(link.isAlive());
		link.closeSocket();
		taken.close();
	}

	@Test
	public void equalDestinationsAreOneKeyInAHashSet() {
		// Two CommDest objects built from the same string must be equal and hash alike, so the set
		// keeps a single entry.
		HashSet set = new HashSet();
		set.add(new CommDest("127.0.0.1:27015"));
		set.add(new CommDest("127.0.0.1:27015"));
		assertEquals(1, set.size());
		assertTrue(set.contains(new CommDest("127.0.0.1:27015")));
	}
}
