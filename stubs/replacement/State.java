/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers. Plain Java, no Android.
 *
 * State: everything the server keeps, in memory. Every reader and writer holds the lock of the one
 * State object (synchronized (state)). It starts with a few companies, washers, shops and drivers
 * around a default position (Beijing) and the version "1.0", so that a new user has something to find.
 */
package replacement;

import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.ImageBean;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.ComplaintsBean;
import org.valleLor.server.common.OrderBean;
import org.valleLor.server.common.SystemMessage;

final class State {

	/** The default position the seeds are placed around: Beijing, Tian'anmen. */
	static final double DEFAULT_LAT = 39.915;
	static final double DEFAULT_LON = 116.404;

	static final class Customer {
		int id;
		String account, password, mobile, address, sex;
		int age, companyId;
		Date registered;
		/** Set by a 7101 login; the 5469 "connection" (which has no password) requires it. */
		boolean loggedIn;
	}

	static final class Company {
		final int id;
		final String city;
		/** Price of one wash by pay type: [1] Alipay, [2] card, [3] count card (washes). */
		final double[] price;

		Company(int id, String city, double alipay, double card, double countCard) {
			this.id = id;
			this.city = city;
			this.price = new double[] { 0, alipay, card, countCard };
		}
	}

	static final class Card {
		String qrcode, password;
		int customerId, companyId;
		double balance;
		Date added;
	}

	static final class WasherRec {
		long id;
		String username, name;
		double lat, lon;
		boolean online = true;
		/** The order the washer has accepted, 0 when free; `washing` once he has started on it. */
		long busyWith, washing;
	}

	static final class ShopRec {
		String name, address, openTime, telephone, mobile, remark;
		double lat, lon;
		int star;
	}

	static final class DriverRec {
		String uid, name, realname, drivercode, qrcode, mobile;
		int age;
		double lat, lon;
		boolean online = true;
		/** The customer account the driver has accepted, null when free. */
		String serving;
		/** Counts the driver's engagements; a scheduled push of an older one is dropped. */
		int session;
		/** The driver order in progress (order number), null before "28". */
		String orderNo;
	}

	static final class Recharge {
		String orderNumber, card, tradeNo;
		int customerId;
		double amount;
		boolean paid;
	}

	final Map<Integer, Customer> customers = new LinkedHashMap<Integer, Customer>();
	final List<Company> companies = new ArrayList<Company>();
	final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	final Map<Long, CarWashOrder> orders = new LinkedHashMap<Long, CarWashOrder>();
	/** order id -> the order's photos (washer's before/after, customer's feedback), bytes included */
	final Map<Long, List<ImageBean>> orderImages = new HashMap<Long, List<ImageBean>>();
	/** HTTP path -> bytes of a stored photo (what its url points at) */
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	final List<WasherRec> washers = new ArrayList<WasherRec>();
	final List<ShopRec> shops = new ArrayList<ShopRec>();
	final List<DriverRec> drivers = new ArrayList<DriverRec>();
	final List<CarWashNewsBean> news = new ArrayList<CarWashNewsBean>();
	final List<OrderBean> driverOrders = new ArrayList<OrderBean>();
	/** order numbers of the driver orders whose service has ended ("29") */
	final Set<String> finishedDriverOrders = new HashSet<String>();
	final List<AppraisalBean> appraisals = new ArrayList<AppraisalBean>();
	final List<ComplaintsBean> complaints = new ArrayList<ComplaintsBean>();
	final Map<Integer, BespeakBean> bookings = new LinkedHashMap<Integer, BespeakBean>();
	/** booking id -> uid of the driver who took it */
	final Map<Integer, String> bookingDriver = new HashMap<Integer, String>();
	final Map<Long, ClientLeaseBean> leases = new LinkedHashMap<Long, ClientLeaseBean>();
	final Map<String, Recharge> recharges = new LinkedHashMap<String, Recharge>();
	final List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
	/** customer id -> ids of the system messages already pushed to that customer */
	final Map<Integer, Set<Long>> delivered = new HashMap<Integer, Set<Long>>();
	/** account -> codes of bookings/leases events that found no open 5469 channel (for "38") */
	final Map<String, Deque<String>> offlineCodes = new HashMap<String, Deque<String>>();
	/** account -> open 7101 car-wash channel */
	final Map<String, Wire.Channel> washChannels = new HashMap<String, Wire.Channel>();
	/** account -> open 5469 driver channel */
	final Map<String, Wire.Channel> bridgeChannels = new HashMap<String, Wire.Channel>();

	String version = "1.0";
	int httpPort;

	private int nextCustomerId = 1001;
	private long nextOrderId = 1;
	private long nextNewsId = 1;
	private int nextDriverOrderId = 1;
	private int nextBookingId = 1;
	private long nextLeaseId = 1;
	private long nextSystemMessageId = 1;
	private long nextRechargeNo = 1;

	State() {
		companies.add(new Company(1, "北京", 30, 25, 1));
		companies.add(new Company(2, "上海", 35, 30, 1));
		companies.add(new Company(3, "广州", 28, 22, 1));

		washer(1, "washer_li", "李师傅", 0.004, 0.003, true);
		washer(2, "washer_zhao", "赵师傅", -0.006, 0.002, true);
		washer(3, "washer_sun", "孙师傅", 0.002, -0.009, true);
		washer(4, "washer_zhou", "周师傅", 0.010, 0.011, false);

		shop("洁净汽车美容", "东城区东长安街8号", 0.005, 0.006, 5, "08:00-20:00");
		shop("快洗先锋", "西城区西单北大街120号", 0.012, -0.030, 4, "09:00-21:00");
		shop("亮车坊", "朝阳区建国路88号", -0.008, 0.060, 3, "07:30-19:30");

		driver("201", "driver_wang", "王建国", 35, 0.003, -0.004);
		driver("202", "driver_liu", "刘强", 41, -0.007, 0.005);
		driver("203", "driver_chen", "陈明", 29, 0.015, 0.012);

		Date now = new Date();
		addSystemMessage("欢迎使用", "欢迎使用代驾与上门洗车服务，祝您用车愉快！", now);
	}

	private void washer(long id, String username, String name, double dLat, double dLon, boolean online) {
		WasherRec w = new WasherRec();
		w.id = id;
		w.username = username;
		w.name = name;
		w.lat = DEFAULT_LAT + dLat;
		w.lon = DEFAULT_LON + dLon;
		w.online = online;
		washers.add(w);
	}

	private void shop(String name, String address, double dLat, double dLon, int star, String open) {
		ShopRec s = new ShopRec();
		s.name = name;
		s.address = address;
		s.lat = DEFAULT_LAT + dLat;
		s.lon = DEFAULT_LON + dLon;
		s.star = star;
		s.openTime = open;
		s.telephone = "010-6" + (5550000 + shops.size() * 1111);
		s.mobile = "1390000" + (1000 + shops.size());
		s.remark = "可提供精洗、打蜡、内饰清洁";
		shops.add(s);
	}

	private void driver(String uid, String name, String realname, int age, double dLat, double dLon) {
		DriverRec d = new DriverRec();
		d.uid = uid;
		d.name = name;
		d.realname = realname;
		d.age = age;
		d.drivercode = "11010" + uid + "19800101";
		d.qrcode = "DJ" + uid;
		d.mobile = "1380000" + uid + "0";
		d.lat = DEFAULT_LAT + dLat;
		d.lon = DEFAULT_LON + dLon;
		drivers.add(d);
	}

	// ---- look-ups ----

	Customer customer(long id) {
		return customers.get((int) id);
	}

	Customer customer(String id) {
		try {
			return id == null ? null : customer(Long.parseLong(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	Customer customerByAccount(String account) {
		for (Customer c : customers.values()) {
			if (c.account.equals(account)) {
				return c;
			}
		}
		return null;
	}

	Customer newCustomer() {
		Customer c = new Customer();
		c.id = nextCustomerId++;
		c.registered = new Date();
		customers.put(c.id, c);
		return c;
	}

	Company company(int id) {
		for (Company c : companies) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** The company serving a city; the app sends the city name without "市". */
	Company companyForCity(String city) {
		if (city == null || city.trim().isEmpty()) {
			return null;
		}
		String name = city.trim().replace("市", "");
		for (Company c : companies) {
			if (name.contains(c.city) || c.city.contains(name)) {
				return c;
			}
		}
		return null;
	}

	List<Card> cardsOf(int customerId) {
		List<Card> list = new ArrayList<Card>();
		for (Card c : cards.values()) {
			if (c.customerId == customerId) {
				list.add(c);
			}
		}
		return list;
	}

	WasherRec washer(String username) {
		for (WasherRec w : washers) {
			if (w.username.equals(username)) {
				return w;
			}
		}
		return null;
	}

	DriverRec driverByName(String name) {
		for (DriverRec d : drivers) {
			if (d.name.equals(name)) {
				return d;
			}
		}
		return null;
	}

	DriverRec driverByUid(String uid) {
		for (DriverRec d : drivers) {
			if (d.uid.equals(uid)) {
				return d;
			}
		}
		return null;
	}

	// ---- records that get numbers ----

	long nextOrderId() {
		return nextOrderId++;
	}

	int nextDriverOrderId() {
		return nextDriverOrderId++;
	}

	int nextBookingId() {
		return nextBookingId++;
	}

	long nextLeaseId() {
		return nextLeaseId++;
	}

	String nextRechargeNumber() {
		return "CZ" + stamp(new Date()) + (nextRechargeNo++);
	}

	/** Stores a news item for one customer and returns it (the stored object). */
	CarWashNewsBean addNews(int customerId, String title, String content, String orderId) {
		Date now = new Date();
		CarWashNewsBean n = new CarWashNewsBean();
		n.setId(nextNewsId++);
		n.setMsg_type(1);
		n.setMsg_title(title);
		n.setMsg_content(content);
		n.setReceiver_id(customerId);
		n.setValid_start(now);
		n.setValid_end(new Date(now.getTime() + 30L * 24 * 3600 * 1000));
		n.setCreate_time(now);
		n.setOrder_id(orderId);
		n.setOpreate_type(0);
		n.setFlag(0);
		news.add(n);
		return n;
	}

	/** Stores a photo of an order (type 1 before, 2 after washing, 3 feedback) under a URL of its own. */
	ImageBean addPicture(CarWashOrder o, int type, byte[] bytes) {
		List<ImageBean> list = orderImages.get(o.getId());
		if (list == null) {
			list = new ArrayList<ImageBean>();
			orderImages.put(o.getId(), list);
		}
		boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
		String path = "/img/order/" + o.getOrder_id() + "-" + type + "-" + (list.size() + 1) + (jpeg ? ".jpg" : ".png");
		ImageBean i = new ImageBean();
		i.setOrderid(o.getOrder_id());
		i.setWasher_id(o.getWasher_id());
		i.setCus_id(o.getCus_id());
		i.setType(type);
		i.setUrl(url(path));
		i.setImage(bytes);
		list.add(i);
		pictures.put(path, bytes);
		return i;
	}

	SystemMessage addSystemMessage(String title, String content, Date now) {
		SystemMessage m = new SystemMessage();
		m.setId(nextSystemMessageId++);
		m.setMes_type(1);
		m.setMes_title(title);
		m.setMes_content(content);
		m.setValid_start(now);
		m.setValid_end(new Date(now.getTime() + 30L * 24 * 3600 * 1000));
		m.setCreate_time(now);
		m.setUpdate_time(now);
		systemMessages.add(m);
		return m;
	}

	/** The system messages not yet pushed to a customer, marked as pushed. */
	List<SystemMessage> takeUndelivered(int customerId) {
		Set<Long> seen = delivered.get(customerId);
		if (seen == null) {
			seen = new HashSet<Long>();
			delivered.put(customerId, seen);
		}
		List<SystemMessage> list = new ArrayList<SystemMessage>();
		for (SystemMessage m : systemMessages) {
			if (seen.add(m.getId())) {
				list.add(Wire.copy(m));
			}
		}
		return list;
	}

	void queueOffline(String account, String code) {
		Deque<String> q = offlineCodes.get(account);
		if (q == null) {
			q = new ArrayDeque<String>();
			offlineCodes.put(account, q);
		}
		q.add(code);
	}

	/** An address on the replacement HTTP server. */
	String url(String path) {
		return "http://127.0.0.1:" + httpPort + path;
	}

	// ---- geography ----

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** Coordinates go out with exactly six decimals: the maps drop the dot and divide by 1e6. */
	static String coord(double v) {
		return String.format(Locale.US, "%.6f", v);
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static double number(String s, double fallback) {
		try {
			return s == null ? fallback : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static String stamp(Date d) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(d);
	}
}
