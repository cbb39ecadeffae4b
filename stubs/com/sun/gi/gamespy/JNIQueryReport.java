package com.sun.gi.gamespy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the GameSpy query-and-reporting library, native in its day. It never contacts the
 * address given to init: it answers queries on 127.0.0.1 only. Each datagram that reaches the
 * port is answered with the listeners' keys and values as text, one "key value" line per key.
 */
public class JNIQueryReport {
	private static final int BIND_ERROR = 2;

	private static final List listeners = new ArrayList();
	private static final Map keyNames = new HashMap();
	private static final List channels = new ArrayList(); // the channel of handle h is at h - 1

	public static void addListener(I_2 listener) {
		listeners.add(listener);
	}

	public static void registerKey(int key, String name) {
		keyNames.put(new Integer(key), name);
	}

	/**
	 * Binds 127.0.0.1 at the port and returns a handle for think, or 0 after reporting the error
	 * to the listeners. The address, game name and secret key are not used.
	 */
	public static long init(String address, int port, String gameName, String secretKey) {
		try {
			DatagramChannel channel = DatagramChannel.open();
			channel.configureBlocking(false);
			channel.socket().bind(new InetSocketAddress("127.0.0.1", port));
			channels.add(channel);
			return channels.size();
		} catch (IOException e) {
			for (int i = 0; i < listeners.size(); i++)
				((I_2) listeners.get(i)).I(BIND_ERROR, e.toString());
			return 0;
		}
	}

	/** Answers every query waiting on the handle's port, without blocking. */
	public static void think(long handle) {
		if (handle < 1 || handle > channels.size())
			return;
		DatagramChannel channel = (DatagramChannel) channels.get((int) handle - 1);
		ByteBuffer query = ByteBuffer.allocate(1400);
		try {
			SocketAddress sender;
			while ((sender = channel.receive(query)) != null) {
				query.clear();
				channel.send(ByteBuffer.wrap(report().getBytes()), sender);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String report() {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < listeners.size(); i++) {
			I_2 listener = (I_2) listeners.get(i);
			addKeys(out, listener, 0, 0);
			for (int type = 1; type <= 2; type++)
				for (int index = 0; index < listener.I(type); index++)
					addKeys(out, listener, type, index);
		}
		return out.toString();
	}

	private static void addKeys(StringBuffer out, I_2 listener, int type, int index) {
		int[] keys = listener.Z(type);
		for (int i = 0; keys != null && i < keys.length; i++) {
			byte[] value = type == 0 ? listener.C(keys[i])
					: type == 1 ? listener.I(keys[i], index) : listener.Z(keys[i], index);
			if (value == null)
				continue;
			int length = value.length;
			if (length > 0 && value[length - 1] == 0)
				length--; // values may end with a NUL
			out.append(keyName(keys[i]));
			if (type != 0)
				out.append('_').append(index);
			out.append(' ').append(new String(value, 0, length)).append('\n');
		}
	}

	private static String keyName(int key) {
		String name = (String) keyNames.get(new Integer(key));
		return name != null ? name : String.valueOf(key);
	}
}
