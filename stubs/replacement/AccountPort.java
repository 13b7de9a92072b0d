/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers (BridgeClient.sendRegisterInfo/sendLoginInfo/reConnect,
 * CarWasherConServerThread, HeartCheckThread, SendMessageOfCarWasherClient).
 * Plain Java, no Android.
 *
 * AccountPort (7101): register (one-shot), login and the long-lived car-wash channel with its
 * heartbeat, reconnect and pushes. Nothing is written before the first object has been read; every
 * object in either direction is a stream of its own; a reconnect gets no reply, and is refused (closed)
 * while the account has a channel open, a newer login's.
 */
package replacement;

import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.ConnectBean;
import com.vallelor.carwasher.bridge.bean.User;
import com.vallelor.carwasher.bridge.bean.YQMessage;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

final class AccountPort {

	private final State st;
	private final StandIn standIn;

	AccountPort(State st, StandIn standIn) {
		this.st = st;
		this.standIn = standIn;
	}

	Thread serve(final ServerSocket ss) {
		return OneShotPort.acceptEach(ss, "carwash-channel", this::first);
	}

	private void first(Socket s) {
		try {
			Object o = Wire.read(s);
			if (o instanceof User && "register".equals(((User) o).getOperation())) {
				YQMessage reply;
				synchronized (st) {
					reply = register((User) o);
				}
				Wire.write(s, reply);
			} else if (o instanceof User && "login".equals(((User) o).getOperation())) {
				login(s, (User) o);
				return;
			} else if (o instanceof ConnectBean && ((ConnectBean) o).getOpreate_type() == 22) {
				ConnectBean c = (ConnectBean) o;
				State.Customer cu;
				boolean open;
				synchronized (st) {
					cu = st.customerByAccount(c.getUname());
					open = st.washChannels.containsKey(c.getUname());
				}
				if (cu != null && cu.id == c.getUid() && !open) {
					listen(bind(cu.account, s));
					return;
				}
			}
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			ReplacementServer.log("7101: " + e);
		}
		Wire.closeQuietly(s);
	}

	/** "1" registered (senderId = new customer id), "6" the account exists, "2" refused. */
	private YQMessage register(User u) {
		YQMessage m = new YQMessage();
		String account = u.getAccount() == null ? "" : u.getAccount().trim();
		if (st.customerByAccount(account) != null) {
			m.setType("6");
			return m;
		}
		if (account.length() < 2 || account.length() > 20 || u.getPassword() == null || u.getPassword().isEmpty()
				|| (u.getCompanyid() != 0 && st.company(u.getCompanyid()) == null)) {
			m.setType("2");
			return m;
		}
		State.Customer c = st.newCustomer();
		c.account = account;
		c.password = u.getPassword();
		c.companyId = u.getCompanyid();
		c.age = u.getAge();
		c.sex = u.getSex();
		c.mobile = u.getMobile();
		c.address = u.getAddress();
		st.addNews(c.id, "注册成功", "欢迎您，" + account + "！设置众帮卡密码后即可用卡支付洗车费用。", null);
		m.setType("1");
		m.setSender(c.account);
		m.setSenderId(String.valueOf(c.id));
		m.setCustomerQrcodeImage(qrcodeImage(c));
		return m;
	}

	private String qrcodeImage(State.Customer c) {
		return st.url("/img/qrcode/" + c.id + ".png");
	}

	private void login(Socket s, User u) throws IOException {
		State.Customer c;
		YQMessage m = new YQMessage();
		synchronized (st) {
			c = st.customerByAccount(u.getAccount() == null ? "" : u.getAccount().trim());
			if (c != null && c.password.equals(u.getPassword())) {
				c.loggedIn = true;
				m.setType("1");
				m.setSender(c.account);
				m.setSenderId(String.valueOf(c.id));
				m.setCustomerQrcodeImage(qrcodeImage(c));
			} else {
				m.setType("2");
				c = null;
			}
		}
		Wire.write(s, m);
		if (c == null) {
			Wire.closeQuietly(s);
			return;
		}
		listen(bind(c.account, s));
	}

	/**
	 * The socket becomes the account's channel. An older one, another device's login, stays open but gets
	 * no more pushes: that device is told on 5469 ("91"), and as its heartbeats are still taken it does not
	 * reconnect to take the account back.
	 */
	private Wire.Channel bind(String account, Socket s) {
		Wire.Channel ch = new Wire.Channel(account, s);
		synchronized (st) {
			st.washChannels.put(account, ch);
		}
		return ch;
	}

	/** Reads the channel until it closes: heartbeats are taken, "5" goes to the washer. */
	private void listen(Wire.Channel ch) {
		try {
			while (true) {
				Object o = Wire.read(ch.socket);
				if (o instanceof CarWashOrder && "5".equals(((CarWashOrder) o).getMsg_type())) {
					standIn.washRequest(ch.account, (CarWashOrder) o);
				}
			}
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			// the app closed the channel or is gone
		} finally {
			synchronized (st) {
				st.washChannels.remove(ch.account, ch);
			}
			ch.close();
		}
	}
}
