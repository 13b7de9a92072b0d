/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers (WasherClient, BridgeClient, the channel threads). Plain Java,
 * no Android.
 *
 * Wire: the stream rules the app's sockets follow. Every message on a socket is a stream of its own
 * (a fresh ObjectOutputStream / ObjectInputStream per object, header included), and a long-lived
 * channel sends one object at a time.
 */
package replacement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

final class Wire {

	private Wire() {
	}

	/** Reads one object that the client wrote with its own ObjectOutputStream. */
	static Object read(Socket s) throws IOException, ClassNotFoundException {
		// Not closed: closing the stream would close the socket.
		return new ObjectInputStream(s.getInputStream()).readObject();
	}

	/** Writes one object as a stream of its own, the way the app's readers expect it. */
	static void write(Socket s, Object o) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		out.writeObject(o);
		out.flush();
	}

	/** A detached copy of a stored bean, so a reply never shares state with the store. */
	@SuppressWarnings("unchecked")
	static <T extends Serializable> T copy(T o) {
		if (o == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (T) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("cannot copy " + o.getClass().getName(), e);
		}
	}

	static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
				// already gone
			}
		}
	}

	/**
	 * One open long-lived connection (7101 car-wash channel or 5469 driver channel) of a customer.
	 * Pushes come from several threads (stand-ins, HTTP, logins), so sending is one object at a time.
	 */
	static final class Channel {
		final String account;
		final Socket socket;

		Channel(String account, Socket socket) {
			this.account = account;
			this.socket = socket;
		}

		/** Sends one object; false (and the channel closed) when the peer is gone. */
		synchronized boolean send(Object o) {
			try {
				write(socket, o);
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			closeQuietly(socket);
		}
	}
}
