/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers (BridgeClient.connectServer/reConnectBridge, BridgeMsgThread,
 * BridgeHeartCheckThread, SendMessage, BridgeMsgReceiver). Plain Java, no Android.
 *
 * BridgePort (5469): the long-lived driver channel. "connection" (trusted only for an account logged
 * in on 7101) answers "1" and takes the socket as the channel; the channel it replaces is told "91"
 * (logged in elsewhere). "reconnect" gets no reply, and is refused (closed) while the account has a
 * channel open, a newer login's. Heartbeats are taken; messages to drivers go to the stand-in. System
 * messages a customer has not had yet are pushed once the channel is open.
 */
package replacement;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.User;
import org.valleLor.server.common.YQMessage;

final class BridgePort {

	private final State st;
	private final StandIn standIn;

	BridgePort(State st, StandIn standIn) {
		this.st = st;
		this.standIn = standIn;
	}

	Thread serve(final ServerSocket ss) {
		return OneShotPort.acceptEach(ss, "driver-channel", this::first);
	}

	private void first(Socket s) {
		try {
			Object o = Wire.read(s);
			if (o instanceof User) {
				User u = (User) o;
				State.Customer c;
				boolean open;
				synchronized (st) {
					c = st.customerByAccount(u.getAccount());
					open = st.bridgeChannels.containsKey(u.getAccount());
				}
				if ("connection".equals(u.getOperation())) {
					YQMessage m = new YQMessage();
					if (c == null || !c.loggedIn) {
						m.setType("2");
						Wire.write(s, m);
					} else {
						m.setType("1");
						m.setSender(c.account);
						m.setSenderId(String.valueOf(c.id));
						m.setCustomerQrcodeImage(st.url("/img/qrcode/" + c.id + ".png"));
						Wire.Channel ch = new Wire.Channel(c.account, s);
						ch.send(m);
						Wire.Channel old = bind(c, ch);
						if (old != null) {
							YQMessage kick = new YQMessage();
							kick.setType("91");
							kick.setReceiver(c.account);
							kick.setContent("您的帐号在另一地点登录，被迫下线！");
							old.send(kick);
							old.close();
						}
						listen(ch);
						return;
					}
				} else if ("reconnect".equals(u.getOperation()) && c != null && c.loggedIn && !open
						&& String.valueOf(c.id).equals(u.getDriverId())) {
					Wire.Channel ch = new Wire.Channel(c.account, s);
					Wire.Channel old = bind(c, ch);
					if (old != null) {
						old.close();
					}
					listen(ch);
					return;
				}
			}
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			ReplacementServer.log("5469: " + e);
		}
		Wire.closeQuietly(s);
	}

	/** Makes ch the account's channel, pushes the system messages it has not had; returns the old one. */
	private Wire.Channel bind(State.Customer c, Wire.Channel ch) {
		Wire.Channel old;
		List<SystemMessage> pending;
		synchronized (st) {
			old = st.bridgeChannels.put(c.account, ch);
			pending = st.takeUndelivered(c.id);
		}
		for (SystemMessage m : pending) {
			ch.send(m);
		}
		return old;
	}

	/** A new system message, pushed to every open driver channel (the others get it when they connect). */
	void announce(String title, String content) {
		List<Wire.Channel> open;
		synchronized (st) {
			st.addSystemMessage(title, content, new Date());
			open = new ArrayList<Wire.Channel>(st.bridgeChannels.values());
		}
		for (Wire.Channel ch : open) {
			List<SystemMessage> pending;
			synchronized (st) {
				State.Customer c = st.customerByAccount(ch.account);
				pending = c == null ? Collections.<SystemMessage>emptyList() : st.takeUndelivered(c.id);
			}
			for (SystemMessage m : pending) {
				ch.send(m);
			}
		}
	}

	private void listen(Wire.Channel ch) {
		try {
			while (true) {
				Object o = Wire.read(ch.socket);
				if (o instanceof YQMessage) {
					standIn.driverMessage(ch.account, (YQMessage) o);
				}
			}
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			// the app closed the channel or is gone
		} finally {
			synchronized (st) {
				st.bridgeChannels.remove(ch.account, ch);
			}
			ch.close();
		}
	}
}
