/*
 * The replacement server: a stand-in for the app's back end, which can't be had here. It is written
 * from the app's callers (WasherClient, BridgeClient, the channel threads, the HTTP calls) and keeps
 * its state in memory. Plain Java, no Android.
 *
 * One call, ReplacementServer.start(), opens it all on loopback (127.0.0.1):
 *   7100 one-shot car-wash requests    7101 register, login, car-wash channel
 *   5469 driver channel                5470 drivers near   5471 comments
 *   5473 bookings, leases, driver orders, complaints, offline-message check
 *   HTTP on a free port: the index.php calls, the APK download, pictures
 * and sets the system properties the app reads (carwasher.server.ip, carwasher.host.carwash/shop/service).
 * All its threads are daemons, so it ends with the JVM. Within one class loader it starts once.
 */
package replacement;

import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.MyCardBean;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public final class ReplacementServer {

	/** The fixed socket ports of the app's back end. */
	public static final int CAR_WASH_PORT = 7100, ACCOUNT_PORT = 7101, DRIVER_CHANNEL_PORT = 5469,
			DRIVERS_NEAR_PORT = 5470, COMMENTS_PORT = 5471, SERVICE_PORT = 5473;

	private static ReplacementServer running;

	private final State st = new State();
	private final StandIn standIn = new StandIn(st);
	private final BridgePort bridge = new BridgePort(st, standIn);
	private final AccountPort account = new AccountPort(st, standIn);
	private final CarWashRequests carWash = new CarWashRequests(st);
	private ServerSocket carWashSocket, accountSocket, bridgeSocket;
	/** The threads that accept on those three ports. */
	private Thread[] accepting;
	private int httpPort;

	private ReplacementServer() {
	}

	/** Starts the server, or returns the one already running in this class loader. */
	public static synchronized ReplacementServer start() {
		if (running == null) {
			ReplacementServer s = new ReplacementServer();
			try {
				s.open();
			} catch (IOException e) {
				throw new IllegalStateException("replacement server: cannot open its ports on 127.0.0.1 ("
						+ e.getMessage() + "); is another one running in this JVM or on this host?", e);
			}
			running = s;
		}
		return running;
	}

	private void open() throws IOException {
		List<ServerSocket> bound = new ArrayList<ServerSocket>();
		try {
			int[] ports = { CAR_WASH_PORT, ACCOUNT_PORT, DRIVER_CHANNEL_PORT, DRIVERS_NEAR_PORT, COMMENTS_PORT,
					SERVICE_PORT };
			for (int port : ports) {
				bound.add(OneShotPort.bind(port));
			}
			httpPort = new HttpFront(st).start();
		} catch (IOException e) {
			for (ServerSocket ss : bound) {
				ss.close();
			}
			throw e;
		}
		synchronized (st) {
			st.httpPort = httpPort;
		}
		DriverRequests driverRequests = new DriverRequests(st, standIn);
		accepting = new Thread[] { OneShotPort.serve(carWashSocket = bound.get(0), carWash),
				account.serve(accountSocket = bound.get(1)), bridge.serve(bridgeSocket = bound.get(2)) };
		OneShotPort.serve(bound.get(3), driverRequests::near);
		OneShotPort.serve(bound.get(4), driverRequests::comments);
		OneShotPort.serve(bound.get(5), driverRequests::service);

		String host = "127.0.0.1:" + httpPort;
		System.setProperty("carwasher.server.ip", "127.0.0.1");
		System.setProperty("carwasher.host.carwash", host);
		System.setProperty("carwasher.host.shop", host);
		System.setProperty("carwasher.host.service", host);
	}

	/** The port of the HTTP server (the value of carwasher.host.* is 127.0.0.1:this). */
	public int httpPort() {
		return httpPort;
	}

	/** The version the update check answers (initially "1.0", the app's versionName). */
	public void setVersion(String version) {
		synchronized (st) {
			st.version = version;
		}
	}

	/** From now on the stand-in washers and drivers refuse every request (true) or accept (false). */
	public void setStandInRefuses(boolean refuse) {
		standIn.refuse = refuse;
	}

	/** Time between two pushes of the stand-in (default 500 ms). */
	public void setStandInStepMillis(long millis) {
		standIn.stepMillis = Math.max(0, millis);
	}

	/**
	 * true: the server goes away: 7100, 7101 and 5469 refuse connections and every account's channel is
	 * closed (not an older login's 7101 channel, which no account holds). false: it is back and takes
	 * connections again.
	 */
	public synchronized void setAway(boolean away) {
		try {
			if (away && !accountSocket.isClosed()) {
				carWashSocket.close();
				accountSocket.close();
				bridgeSocket.close();
				for (Thread t : accepting) {
					t.join(); // until then the closed port still takes connections, and can't be bound again
				}
				List<Wire.Channel> open;
				synchronized (st) {
					open = new ArrayList<Wire.Channel>(st.washChannels.values());
					open.addAll(st.bridgeChannels.values());
				}
				for (Wire.Channel ch : open) {
					ch.close();
				}
			} else if (!away && accountSocket.isClosed()) {
				accepting = new Thread[] { OneShotPort.serve(carWashSocket = OneShotPort.bind(CAR_WASH_PORT), carWash),
						account.serve(accountSocket = OneShotPort.bind(ACCOUNT_PORT)),
						bridge.serve(bridgeSocket = OneShotPort.bind(DRIVER_CHANNEL_PORT)) };
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A copy of a stored car-wash order, or null. */
	public CarWashOrder order(long id) {
		synchronized (st) {
			return Wire.copy(st.orders.get(id));
		}
	}

	/** The customer id an account was registered with, or -1. */
	public int customerId(String account) {
		synchronized (st) {
			State.Customer c = st.customerByAccount(account);
			return c == null ? -1 : c.id;
		}
	}

	/** A card as the app sees it (number, balance, date), or null. */
	public MyCardBean card(String qrcode) {
		synchronized (st) {
			State.Card c = st.cards.get(qrcode);
			if (c == null) {
				return null;
			}
			MyCardBean b = new MyCardBean();
			b.setCustomer_id(String.valueOf(c.customerId));
			b.setQrcode(c.qrcode);
			b.setBalance(c.balance);
			b.setAdd_time(c.added);
			b.setMycard_image(st.url("/img/card/" + c.qrcode + ".png"));
			return b;
		}
	}

	/** A system message for every customer, pushed on the open driver channels at once. */
	public void announce(String title, String content) {
		bridge.announce(title, content);
	}

	// ---- shared by the server's classes ----

	static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, "replacement-" + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void log(String line) {
		System.err.println("[replacement] " + line);
	}

	/** Starts the server and waits (stop it with Ctrl-C). */
	public static void main(String[] args) throws InterruptedException {
		ReplacementServer s = start();
		System.out.println("replacement server on 127.0.0.1: ports 7100 7101 5469 5470 5471 5473, http "
				+ s.httpPort());
		Thread.currentThread().join();
	}
}
