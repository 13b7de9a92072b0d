/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers. Plain Java, no Android.
 *
 * OneShotPort: a listening socket on loopback where every connection carries one request object
 * and gets one reply object (ports 7100, 5470, 5471, 5473). The reply stream's header is written
 * and flushed at once on accept, before the request is read: two 7100 calls (checkCarWashNews,
 * queryAllCompany) build their ObjectInputStream before they write.
 */
package replacement;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.Consumer;

final class OneShotPort {

	/** What a port does with one request. */
	interface Handler {
		/** The reply to write (null is a valid reply), or NO_REPLY to close without one. */
		Object answer(Object request);
	}

	/** Returned by a handler for a request it does not know: the connection is closed unanswered. */
	static final Object NO_REPLY = new Object();

	private OneShotPort() {
	}

	/** A server socket on 127.0.0.1 with SO_REUSEADDR; port 0 picks a free one. */
	static ServerSocket bind(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		return ss;
	}

	/** Serves the port until the JVM ends; returns the accepting thread. */
	static Thread serve(final ServerSocket ss, final Handler handler) {
		return acceptEach(ss, "oneshot-" + ss.getLocalPort(), s -> answer(s, handler));
	}

	/**
	 * Accepts connections until the socket is closed, each served on a daemon thread of its own; returns the
	 * accepting thread. The port takes connections until that thread has left accept, even once closed.
	 */
	static Thread acceptEach(final ServerSocket ss, final String name, final Consumer<Socket> serve) {
		return ReplacementServer.daemon("accept-" + ss.getLocalPort(), () -> {
			while (!ss.isClosed()) {
				try {
					final Socket s = ss.accept();
					if (ss.isClosed()) {
						s.close(); // came as the port closed: refused, as it would be a moment later
						return;
					}
					ReplacementServer.daemon(name, () -> serve.accept(s));
				} catch (IOException e) {
					if (ss.isClosed()) {
						return;
					}
				}
			}
		});
	}

	private static void answer(Socket s, Handler handler) {
		try {
			s.setSoTimeout(60 * 1000);
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			Object request = new ObjectInputStream(s.getInputStream()).readObject();
			Object reply = handler.answer(request);
			if (reply != NO_REPLY) {
				out.writeObject(reply);
				out.flush();
			}
			// Let the client read everything and close first.
			s.shutdownOutput();
			InputStream in = s.getInputStream();
			s.setSoTimeout(10 * 1000);
			while (in.read() >= 0) {
				// nothing more is expected
			}
		} catch (SocketTimeoutException e) {
			// the client kept the socket open; drop it
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			ReplacementServer.log("one-shot " + s.getLocalPort() + ": " + e);
		} finally {
			Wire.closeQuietly(s);
		}
	}
}
