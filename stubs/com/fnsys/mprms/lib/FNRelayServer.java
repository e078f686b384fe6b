package com.fnsys.mprms.lib;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the P2P relay library. A service opens a port on 127.0.0.1 and forwards each
 * connection, both ways, to the recorder registered for the UID in the system property
 * "fnrelay.UID" = "host:port". An unknown UID opens nothing and gives port 0, which refuses.
 */
public class FNRelayServer {
	private static final AtomicInteger sNextId = new AtomicInteger(1);
	private static final Map<Integer, List<Closeable>> sServices = new ConcurrentHashMap<>();
	private static int sBacklog = 50;

	public int mId = sNextId.getAndIncrement();

	/** Starts the agent; n is the backlog of each service port. */
	public static void InitP2PAgent(int n) {
		sBacklog = n;
	}

	/** Stops every service still open. */
	public static void DeinitP2PAgent() {
		for (Integer id : sServices.keySet())
			close(id);
	}

	/** Returns the local port that reaches the recorder of uid, or 0; timeout is the connect timeout in ms. */
	public int startService(int id, String uid, int timeout) {
		return startService2(id, uid, timeout, false, 0);
	}

	/** As startService, listening on localPort (0: any free port). */
	public int startService2(int id, String uid, int timeout, boolean bRelay, int localPort) {
		String target = System.getProperty("fnrelay." + uid);
		if (target == null || target.lastIndexOf(':') < 0)
			return 0;
		InetSocketAddress dst = new InetSocketAddress(target.substring(0, target.lastIndexOf(':')),
				Integer.parseInt(target.substring(target.lastIndexOf(':') + 1)));
		ServerSocket server;
		try {
			server = new ServerSocket(localPort, sBacklog, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			return 0;
		}
		List<Closeable> open = sServices.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
		open.add(server);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket in = server.accept();
					Socket out = new Socket();
					try {
						out.connect(dst, timeout);
					} catch (IOException e) {
						in.close();
						continue;
					}
					open.add(in);
					open.add(out);
					pipe(in, out);
					pipe(out, in);
				}
			} catch (IOException e) {
				// closed by stopService
			}
		}, "FNRelay-" + uid);
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	/** Closes the ports and the connections of the services started with id. */
	public void stopService(int id) {
		close(id);
	}

	private static void close(int id) {
		List<Closeable> list = sServices.remove(id);
		if (list != null)
			for (Closeable c : list)
				try {
					c.close();
				} catch (IOException e) {
				}
	}

	private static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[16384];
			try {
				InputStream in = from.getInputStream();
				OutputStream out = to.getOutputStream();
				for (int n; (n = in.read(buf)) > 0; )
					out.write(buf, 0, n);
			} catch (IOException e) {
			}
			try {
				from.close();
			} catch (IOException e) {
			}
			try {
				to.close();
			} catch (IOException e) {
			}
		}, "FNRelay-pipe");
		t.setDaemon(true);
		t.start();
	}
}
