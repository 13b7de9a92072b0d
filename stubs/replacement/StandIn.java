/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers (MsgReceiver, CarWasherConServerThread, BridgeMsgThread,
 * BridgeMsgReceiver, DriverDetails, MenuActivity).
 * Plain Java, no Android.
 *
 * StandIn: the washer's app and the driver's app are other programs that aren't here. This plays
 * their part: it takes a request sent to a washer or a driver (or a published booking or lease)
 * and sends the pushes that follow, one step (stepMillis) apart, in the order the app expects:
 *   washer:  "5" -> "8" accepted (or "9" busy) -> "11" washing started -> "12" finished
 *   driver:  "25" -> "22" accepted (or "23" refused, "61" busy, "20" offline);
 *            "28" -> "21" order taken -> "14" position -> "29" service finished; "24" hangs up
 *   booking: "35" accepted -> "43" confirmed again (or "40" cancelled by the driver)
 *   lease:   "60" accepted -> "59" driver confirmed (or "driver_lease_cancel")
 * A test may make it refuse every request instead.
 */
package replacement;

import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.CarWashOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.OrderBean;
import org.valleLor.server.common.YQMessage;

final class StandIn {

	/** How long a driver who accepted waits for the order details ("28") before he is free again. */
	private static final long ACCEPT_TIMEOUT_MINUTES = 6;

	private final State st;
	/** One thread: the steps of all stand-ins run one after another, so pushes keep their order. */
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "replacement-stand-in");
		t.setDaemon(true);
		return t;
	});
	volatile boolean refuse;
	volatile long stepMillis = 500;

	StandIn(State st) {
		this.st = st;
	}

	private void later(Runnable step) {
		later(step, stepMillis, TimeUnit.MILLISECONDS);
	}

	private void later(final Runnable step, long delay, TimeUnit unit) {
		timer.schedule(() -> {
			try {
				step.run();
			} catch (RuntimeException e) {
				ReplacementServer.log("stand-in: " + e);
			}
		}, delay, unit);
	}

	// ---- the washer's app ----

	/** A CarWashOrder "5" on the customer's 7101 channel: the order goes to washer `receiver`. */
	void washRequest(final String account, final CarWashOrder req) {
		later(() -> washAnswer(account, req));
	}

	private void washAnswer(final String account, CarWashOrder req) {
		CarWashOrder push;
		synchronized (st) {
			State.Customer c = st.customerByAccount(account);
			final CarWashOrder o = st.orders.get(req.getId());
			final State.WasherRec w = st.washer(req.getReceiver());
			if (refuse || c == null || o == null || o.getCus_id() != c.id || o.getStatus() != 1 || w == null
					|| !w.online || w.busyWith != 0) {
				push = new CarWashOrder();
				push.setId(req.getId());
				push.setOrder_id(req.getOrder_id());
				push.setMsg_type("9");
				push.setSender(req.getReceiver());
				push.setReceiver(account);
			} else {
				w.busyWith = o.getId();
				o.setStatus(2);
				o.setWasher_id(w.id);
				o.setUsername(w.username);
				o.setName(w.name);
				o.setUpdate_time(new Date());
				CarWashNewsBean n = st.addNews(c.id, "洗车工已接单",
						w.name + "已接受您的洗车订单" + o.getOrder_id() + "，正在赶来。", o.getOrder_id());
				push = washPush(o, w, c, "8", n);
				later(() -> washStep(account, o.getId(), w));
			}
		}
		pushWash(account, push);
	}

	/** The washer starts ("11"), then finishes ("12", order completed: 3). */
	private void washStep(final String account, final long orderId, final State.WasherRec w) {
		CarWashOrder push;
		synchronized (st) {
			CarWashOrder o = st.orders.get(orderId);
			State.Customer c = o == null ? null : st.customer(o.getCus_id());
			if (o == null || c == null || o.getStatus() != 2 || w.busyWith != orderId) {
				if (w.busyWith == orderId) {
					w.busyWith = 0;
				}
				return;
			}
			if (w.washing != orderId) {
				w.washing = orderId;
				o.setUpdate_time(new Date());
				st.addPicture(o, 1, HttpFront.png((o.getOrder_id() + "-1").hashCode()));
				CarWashNewsBean n = st.addNews(c.id, "开始洗车",
						w.name + "已开始清洗您的车辆（订单" + o.getOrder_id() + "），可查看洗车前照片。", o.getOrder_id());
				n.setOpreate_type(1);
				push = washPush(o, w, c, "11", n);
				later(() -> washStep(account, orderId, w));
			} else {
				o.setStatus(3);
				o.setUpdate_time(new Date());
				w.busyWith = 0;
				st.addPicture(o, 2, HttpFront.png((o.getOrder_id() + "-2").hashCode()));
				CarWashNewsBean n = st.addNews(c.id, "洗车完成",
						"您的车辆已清洗完毕（订单" + o.getOrder_id() + "），可查看洗车后照片，欢迎评价。", o.getOrder_id());
				n.setOpreate_type(2);
				push = washPush(o, w, c, "12", n);
			}
		}
		pushWash(account, push);
	}

	private CarWashOrder washPush(CarWashOrder o, State.WasherRec w, State.Customer c, String type, CarWashNewsBean n) {
		CarWashOrder push = Wire.copy(o);
		push.setMsg_type(type);
		push.setUserType("2");
		push.setSender(w.username);
		push.setSenderId(w.id);
		push.setReceiver(c.account);
		push.setReceiverId(c.id);
		push.setCarWashNewsBean(Wire.copy(n));
		return push;
	}

	private void pushWash(String account, Object o) {
		Wire.Channel ch;
		synchronized (st) {
			ch = st.washChannels.get(account);
		}
		if (ch != null) {
			ch.send(o);
		}
	}

	// ---- the driver's app ----

	/** A YQMessage on the customer's 5469 channel, addressed to driver `receiver`. */
	void driverMessage(final String account, final YQMessage m) {
		if ("25".equals(m.getType())) {
			later(() -> driverRequest(account, m));
		} else if ("28".equals(m.getType())) {
			later(() -> driverOrder(account, m));
		} else if ("24".equals(m.getType())) {
			synchronized (st) {
				State.DriverRec d = st.driverByName(m.getReceiver());
				if (d != null && account.equals(d.serving)) {
					d.serving = null;
					d.orderNo = null;
					d.session++;
				}
			}
		}
	}

	private void driverRequest(String account, YQMessage m) {
		YQMessage reply;
		synchronized (st) {
			final State.DriverRec d = st.driverByName(m.getReceiver());
			if (d == null || !d.online) {
				reply = fromDriver(d, m.getReceiver(), account, "20", "代驾员已下线");
			} else if (d.serving != null && !d.serving.equals(account)) {
				reply = fromDriver(d, d.name, account, "61", d.realname + "正在为其他客户服务");
			} else if (refuse) {
				reply = fromDriver(d, d.name, account, "23", d.realname + "暂时无法接受您的请求");
			} else {
				d.serving = account;
				d.orderNo = null;
				final int session = ++d.session;
				reply = fromDriver(d, d.name, account, "22", d.realname + "接受了您的代驾请求");
				later(() -> {
					synchronized (st) {
						if (d.session == session && d.orderNo == null) {
							d.serving = null;
							d.session++;
						}
					}
				}, ACCEPT_TIMEOUT_MINUTES, TimeUnit.MINUTES);
			}
		}
		pushBridge(account, reply);
	}

	/** "28": the order details; the driver takes the order ("21") and a driver order is kept. */
	private void driverOrder(final String account, YQMessage m) {
		YQMessage reply;
		synchronized (st) {
			final State.DriverRec d = st.driverByName(m.getReceiver());
			State.Customer c = st.customerByAccount(account);
			if (d == null || c == null || !account.equals(d.serving) || d.orderNo != null) {
				return;
			}
			Date now = new Date();
			OrderBean o = new OrderBean();
			o.setType("46");
			o.setUserType("1");
			o.setId(st.nextDriverOrderId());
			o.setOrderNo("DJ" + State.stamp(now) + o.getId());
			o.setDiverId(Long.parseLong(d.uid));
			o.setDiverRealName(d.realname);
			o.setCustomerId(c.id);
			o.setCreateTime(now);
			o.setStartLocation(m.getStartPosition());
			o.setEndLocation(m.getEndPosition());
			st.driverOrders.add(o);
			d.orderNo = o.getOrderNo();
			reply = fromDriver(d, d.name, account, "21", d.realname + "已接单，正在赶来");
			reply.setOrderId(o.getOrderNo());
			reply.setStartPosition(m.getStartPosition());
			reply.setEndPosition(m.getEndPosition());
			reply.setCarNum(m.getCarNum());
			reply.setCusName(m.getCusName());
			reply.setPhoneNum(d.mobile);
			final int session = d.session;
			later(() -> driverMoves(account, d, session));
		}
		pushBridge(account, reply);
	}

	/** "14": the driver's position on the way (then "29" when the service is over). */
	private void driverMoves(final String account, final State.DriverRec d, final int session) {
		YQMessage reply;
		synchronized (st) {
			if (d.session != session || d.orderNo == null) {
				return;
			}
			d.lat += 0.001;
			d.lon += 0.001;
			reply = fromDriver(d, d.name, account, "14", "");
			reply.setLatitudeE6(State.coord(d.lat));
			reply.setLongitudeE6(State.coord(d.lon));
			later(() -> driverFinishes(account, d, session));
		}
		pushBridge(account, reply);
	}

	private void driverFinishes(String account, State.DriverRec d, int session) {
		YQMessage reply;
		synchronized (st) {
			if (d.session != session || d.orderNo == null) {
				return;
			}
			st.finishedDriverOrders.add(d.orderNo);
			reply = fromDriver(d, d.name, account, "29", "代驾服务已完成");
			reply.setOrderId(d.orderNo);
			d.serving = null;
			d.orderNo = null;
			d.session++;
		}
		pushBridge(account, reply);
	}

	private YQMessage fromDriver(State.DriverRec d, String name, String account, String type, String content) {
		YQMessage m = new YQMessage();
		m.setType(type);
		m.setSender(name);
		if (d != null) {
			m.setSenderId(d.uid);
			m.setSenderNick(d.realname);
		}
		m.setReceiver(account);
		State.Customer c = st.customerByAccount(account);
		if (c != null) {
			m.setReceiverId(String.valueOf(c.id));
		}
		m.setContent(content);
		m.setSendTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		return m;
	}

	private void pushBridge(String account, Object o) {
		Wire.Channel ch;
		synchronized (st) {
			ch = st.bridgeChannels.get(account);
		}
		if (ch != null) {
			ch.send(o);
		}
	}

	/**
	 * A booking or lease event for the customer: pushed on 5469, or kept for the offline check ("38")
	 * when the customer has no open channel.
	 */
	private void notifyEvent(String account, State.DriverRec d, String type, String content) {
		YQMessage m;
		Wire.Channel ch;
		synchronized (st) {
			m = fromDriver(d, d == null ? "" : d.name, account, type, content);
			ch = st.bridgeChannels.get(account);
		}
		if (ch == null || !ch.send(m)) {
			synchronized (st) {
				st.queueOffline(account, "driver_lease_cancel".equals(type) ? "57" : type);
			}
		}
	}

	/** A free driver for a booking or a lease (the first one online, preferring one not serving). */
	private State.DriverRec someDriver() {
		State.DriverRec any = null;
		for (State.DriverRec d : st.drivers) {
			if (d.online && d.serving == null) {
				return d;
			}
			if (d.online && any == null) {
				any = d;
			}
		}
		return any;
	}

	// ---- bookings and leases ----

	void bookingPublished(final int id) {
		later(() -> bookingStep(id));
	}

	private void bookingStep(final int id) {
		String account, type, content;
		State.DriverRec d;
		synchronized (st) {
			BespeakBean b = st.bookings.get(id);
			State.Customer c = b == null ? null : st.customer(b.getCustomerId());
			if (c == null) {
				return;
			}
			account = c.account;
			d = st.driverByUid(st.bookingDriver.get(id));
			if ("0".equals(b.getType())) {
				d = someDriver();
				if (refuse || d == null) {
					b.setType("-1");
					type = "40";
					content = "代驾员取消了您发布的预约请求";
				} else {
					st.bookingDriver.put(id, d.uid);
					b.setType("1");
					type = "35";
					content = d.realname + "接受了您的预约请求";
					later(() -> bookingStep(id));
				}
			} else if ("1".equals(b.getType()) && d != null) {
				b.setType("2");
				type = "43";
				content = d.realname + "对您的预约进行了二次确认，电话" + d.mobile;
			} else {
				return;
			}
			b.setUpdate_time(new Date());
		}
		notifyEvent(account, d, type, content);
	}

	void leasePublished(final long id) {
		later(() -> leaseStep(id));
	}

	private void leaseStep(final long id) {
		String account, type, content;
		State.DriverRec d;
		synchronized (st) {
			ClientLeaseBean l = st.leases.get(id);
			State.Customer c = l == null ? null : st.customer(l.getCustomer_id());
			if (c == null) {
				return;
			}
			account = c.account;
			d = someDriver();
			if (l.getStatus() == 0) {
				if (refuse || d == null) {
					l.setStatus(3);
					type = "driver_lease_cancel";
					content = "您的租赁请求已被取消";
				} else {
					l.setStatus(1);
					type = "60";
					content = "您的租赁请求已被接受";
					later(() -> leaseStep(id));
				}
			} else if (l.getStatus() == 1 && d != null) {
				l.setStatus(2);
				l.setDriver_phone(d.mobile);
				type = "59";
				content = "已为您安排代驾员" + d.realname + "，电话" + d.mobile;
			} else {
				return;
			}
			l.setUpdate_time(new Date());
		}
		notifyEvent(account, d, type, content);
	}
}
