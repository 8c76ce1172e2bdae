package com.ralnoro.svcs.cluster;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.util.SerializationUtils;

/**
 * A cache shared by the processes that join one multicast group.
 * <p>
 * Each process owns the entries it puts; every change sends that process's
 * entries to the group, and a process that starts asks the others for
 * theirs. {@link #get(Object)} merges the view: where several processes hold
 * Collections under one key, the result is their union; otherwise this
 * process's own value comes first. A process that stops takes its entries
 * out of the others' view.
 * <p>
 * The multicast interface is the one the system property
 * {@value #INTERFACE_PROPERTY} names (an interface name such as
 * <code>lo</code>, or one of its addresses such as <code>127.0.0.1</code>);
 * without it the system chooses.
 */
public class SimpleCache implements CacheInterface {
	/** The system property naming the network interface used for multicast. */
	public static final String INTERFACE_PROPERTY = "sas.svcs.cluster.interface";

	private static final Logger logger = Logger.getLogger(SimpleCache.class);

	private static final String STATE = "STATE";
	private static final String HELLO = "HELLO";
	private static final String BYE = "BYE";

	private final String address;
	private final int port;
	private final String node = UUID.randomUUID().toString();
	private final Map own = new HashMap();
	private final Map others = new HashMap();
	private InetAddress group;
	private MulticastSocket socket;

	/**
	 * @param multicastAddress the multicast group, e.g. 230.0.0.1
	 * @param multicastPort the port of the group
	 */
	public SimpleCache(String multicastAddress, int multicastPort) {
		this.address = multicastAddress;
		this.port = multicastPort;
	}

	/**
	 * Joins the group and asks the other processes for their entries.
	 */
	public synchronized void start() throws IOException {
		if (null != socket) {
			return;
		}
		group = InetAddress.getByName(address);
		MulticastSocket s = new MulticastSocket(port);
		NetworkInterface ni = multicastInterface();
		if (null != ni) {
			s.setNetworkInterface(ni);
			s.joinGroup(new InetSocketAddress(group, port), ni);
		} else {
			s.joinGroup(group);
		}
		socket = s;
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				receive(s);
			}
		}, "SimpleCache " + address + ":" + port);
		receiver.setDaemon(true);
		receiver.start();
		send(HELLO);
	}

	/**
	 * Takes this process's entries out of the group and leaves it.
	 */
	public synchronized void stop() {
		if (null == socket) {
			return;
		}
		send(BYE);
		socket.close();
		socket = null;
		synchronized (others) {
			others.clear();
		}
	}

	public Object get(Object key) {
		Object value;
		synchronized (own) {
			value = own.get(key);
		}
		Set merged = (null == value || value instanceof Collection) ? new LinkedHashSet() : null;
		if (null != merged && null != value) {
			merged.addAll((Collection) value);
		}
		synchronized (others) {
			for (Iterator i = others.values().iterator(); i.hasNext();) {
				Object other = ((Map) i.next()).get(key);
				if (null == other) {
					continue;
				}
				if (null == value) {
					value = other;
				}
				if (null != merged && other instanceof Collection) {
					merged.addAll((Collection) other);
				}
			}
		}
		if (value instanceof Collection) {
			return new ArrayList(merged);
		}
		return value;
	}

	public void put(Object key, Object value) {
		synchronized (own) {
			own.put(key, value);
		}
		send(STATE);
	}

	public void remove(Object key) {
		synchronized (own) {
			own.remove(key);
		}
		send(STATE);
	}

	private NetworkInterface multicastInterface() throws IOException {
		String name = System.getProperty(INTERFACE_PROPERTY);
		if (null == name || name.trim().length() == 0) {
			return null;
		}
		NetworkInterface ni = NetworkInterface.getByName(name.trim());
		if (null == ni) {
			ni = NetworkInterface.getByInetAddress(InetAddress.getByName(name.trim()));
		}
		if (null == ni) {
			throw new IOException("No network interface " + name);
		}
		return ni;
	}

	// sends this process's entries (or only its leaving) to the group
	private void send(String type) {
		MulticastSocket s = socket;
		if (null == s) {
			return;
		}
		try {
			HashMap entries;
			synchronized (own) {
				entries = BYE.equals(type) ? new HashMap() : new HashMap(own);
			}
			byte[] data = SerializationUtils.serialize(new Object[] {type, node, entries});
			s.send(new DatagramPacket(data, data.length, group, port));
		} catch (IOException | IllegalArgumentException e) {
			logger.warn("Could not send the cache entries to " + address + ":" + port, e);
		}
	}

	private void receive(MulticastSocket s) {
		byte[] buffer = new byte[65536];
		while (!s.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			Object[] message;
			try {
				s.receive(packet);
				message = (Object[]) SerializationUtils.deserialize(
						Arrays.copyOf(packet.getData(), packet.getLength()));
			} catch (Exception e) {
				if (!s.isClosed()) {
					logger.warn("Dropped a cache message", e);
				}
				continue;
			}
			String type = (String) message[0];
			String from = (String) message[1];
			if (node.equals(from)) {
				continue;
			}
			synchronized (others) {
				if (BYE.equals(type)) {
					others.remove(from);
				} else {
					others.put(from, message[2]);
				}
			}
			if (HELLO.equals(type)) {
				send(STATE);
			}
		}
	}
}
