/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers (WasherClient, BridgeClient.queryAllCompany/checkIntegralQuery).
 * Plain Java, no Android.
 *
 * CarWashRequests: the one-shot requests of port 7100. The request's class picks the operation,
 * then its selector field (opreate_type / type).
 */
package replacement;

import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.CarWashOrderDeleteBean;
import com.vallelor.carwasher.bean.CarWashPriceBean;
import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.bean.ImageBean;
import com.vallelor.carwasher.bean.MyCardBean;
import com.vallelor.carwasher.bean.VersionBean;
import com.vallelor.carwasher.bean.Washer;
import com.vallelor.carwasher.bridge.bean.CompanyBean;
import com.vallelor.carwasher.bridge.bean.IntegralBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.valleLor.server.common.OrderBean;

final class CarWashRequests implements OneShotPort.Handler {

	private final State st;

	CarWashRequests(State st) {
		this.st = st;
	}

	@Override
	public Object answer(Object r) {
		synchronized (st) {
			if (r instanceof CarWashOrder) {
				CarWashOrder o = (CarWashOrder) r;
				switch (o.getOpreate_type()) {
				case 8:
					return addOrder(o);
				case 7:
					return listOrders(o.getCus_id());
				case 12:
					return feedback(o);
				case 50:
					return cancelWaiting(o);
				default:
					return OneShotPort.NO_REPLY;
				}
			}
			if (r instanceof CarWashPriceBean && "13".equals(((CarWashPriceBean) r).getType())) {
				return price((CarWashPriceBean) r);
			}
			if (r instanceof CarWashNewsBean) {
				CarWashNewsBean n = (CarWashNewsBean) r;
				if ("11".equals(n.getType())) {
					return newsSince(n);
				}
				if ("25".equals(n.getType())) {
					return deleteNews(n.getId());
				}
				return OneShotPort.NO_REPLY;
			}
			if (r instanceof Washer && ((Washer) r).getOpreate_type() == 17) {
				return washersNear((Washer) r);
			}
			if (r instanceof CarWashShopBean && "40".equals(((CarWashShopBean) r).getType())) {
				return shopsNear((CarWashShopBean) r);
			}
			if (r instanceof MyCardBean) {
				return cards(((MyCardBean) r).getCustomer_id());
			}
			if (r instanceof VersionBean && "14".equals(((VersionBean) r).getType())) {
				VersionBean v = new VersionBean();
				v.setType("14");
				v.setApkType(((VersionBean) r).getApkType());
				v.setVersion(st.version);
				v.setDownUrl(st.url("/apk/"));
				return v;
			}
			if (r instanceof CarWashOrderDeleteBean && ((CarWashOrderDeleteBean) r).getOpreate_type() == 28) {
				return deleteOrders((CarWashOrderDeleteBean) r);
			}
			if (r instanceof ImageBean && (((ImageBean) r).getOpreate_type() == 14 || ((ImageBean) r).getOpreate_type() == 15)) {
				return images((ImageBean) r);
			}
			if (r instanceof CompanyBean && ((CompanyBean) r).getType() == 111) {
				ArrayList<CompanyBean> list = new ArrayList<CompanyBean>();
				for (State.Company c : st.companies) {
					CompanyBean b = new CompanyBean();
					b.setType(111);
					b.setId(c.id);
					b.setCity_name(c.city);
					list.add(b);
				}
				return list;
			}
			if (r instanceof IntegralBean && "44".equals(((IntegralBean) r).getType())) {
				IntegralBean b = new IntegralBean();
				b.setType("44");
				b.setCustomerId(((IntegralBean) r).getCustomerId());
				b.setCustomerIntegral(integral(((IntegralBean) r).getCustomerId()));
				return b;
			}
			return OneShotPort.NO_REPLY;
		}
	}

	/** A new order, waiting (status 1). A card payment is taken from the card at once. */
	private CarWashOrder addOrder(CarWashOrder o) {
		State.Customer c = st.customer(o.getCus_id());
		if (c == null) {
			return null;
		}
		if (o.getPay_type() == 2) {
			State.Card card = st.cards.get(o.getPay_card());
			double amount = o.getPrice() + o.getRaise_money();
			if (card == null || card.customerId != c.id || card.balance < amount) {
				return null;
			}
			card.balance -= amount;
			o.setIs_pay(1);
		} else if (o.getPay_type() == 3) {
			o.setIs_pay(1);
		} else {
			o.setIs_pay(0);
		}
		Date now = new Date();
		o.setId(st.nextOrderId());
		o.setOrder_id("XC" + State.stamp(now) + o.getId());
		o.setStatus(1);
		o.setCreate_time(now);
		o.setUpdate_time(now);
		o.setCompany_id(c.companyId);
		o.setIs_cus_feed(0);
		o.setImages(null);
		st.orders.put(o.getId(), o);
		return Wire.copy(o);
	}

	/** The customer's orders, newest first, without their photos. */
	private ArrayList<CarWashOrder> listOrders(long customerId) {
		ArrayList<CarWashOrder> list = new ArrayList<CarWashOrder>();
		for (CarWashOrder o : st.orders.values()) {
			if (o.getCus_id() == customerId) {
				list.add(0, Wire.copy(o));
			}
		}
		return list;
	}

	/** The customer's feedback (and photos) on a finished order: the order is resolved (4). */
	private CarWashOrder feedback(CarWashOrder f) {
		CarWashOrder o = st.orders.get(f.getId());
		if (o == null || o.getCus_id() != f.getCus_id() || o.getStatus() < 3 || o.getStatus() == 5) {
			return null;
		}
		o.setStatus(4);
		o.setIs_cus_feed(1);
		o.setFeedback_type(f.getFeedback_type());
		o.setFeedback_content(f.getFeedback_content());
		o.setUpdate_time(new Date());
		if (f.getImages() != null) {
			for (ImageBean i : f.getImages()) {
				if (i != null && i.getImage() != null && i.getImage().length > 0) {
					st.addPicture(o, i.getType() != 0 ? i.getType() : 3, i.getImage());
				}
			}
		}
		return Wire.copy(o);
	}

	/** The customer leaves the washer choice: a still waiting order is cancelled (5). */
	private Integer cancelWaiting(CarWashOrder r) {
		CarWashOrder o = st.orders.get(r.getId());
		if (o == null || o.getCus_id() != r.getCus_id() || o.getStatus() != 1) {
			return 0;
		}
		o.setStatus(5);
		o.setUpdate_time(new Date());
		refund(o);
		return 1;
	}

	/** Removes the listed orders of the customer that are not in progress; answers how many. */
	private Integer deleteOrders(CarWashOrderDeleteBean d) {
		if (d.getIds() == null) {
			return 0;
		}
		int removed = 0;
		for (Long id : d.getIds()) {
			CarWashOrder o = id == null ? null : st.orders.get(id);
			if (o != null && o.getCus_id() == d.getCus_id() && o.getStatus() != 2) {
				if (o.getStatus() == 1) {
					refund(o);
				}
				st.orders.remove(id);
				st.orderImages.remove(id);
				removed++;
			}
		}
		return removed;
	}

	private void refund(CarWashOrder o) {
		if (o.getPay_type() == 2 && o.getIs_pay() == 1) {
			State.Card card = st.cards.get(o.getPay_card());
			if (card != null) {
				card.balance += o.getPrice() + o.getRaise_money();
			}
			o.setIs_pay(0);
		}
	}

	/** The price of one wash in the city (else the customer's company) for the pay type. */
	private CarWashPriceBean price(CarWashPriceBean q) {
		State.Company c = st.companyForCity(q.getCity_name());
		if (c == null) {
			State.Customer cu = st.customer(q.getCus_id());
			c = cu == null ? null : st.company(cu.companyId);
		}
		if (c == null) {
			c = st.companies.get(0);
		}
		int payType = q.getPay_Type() >= 1 && q.getPay_Type() <= 3 ? q.getPay_Type() : 1;
		CarWashPriceBean b = new CarWashPriceBean();
		b.setType("13");
		b.setCity_name(c.city);
		b.setPay_Type(payType);
		b.setCus_id(q.getCus_id());
		b.setPrice(c.price[payType]);
		return b;
	}

	/** The customer's news newer than the highest id the app has, still valid. */
	private ArrayList<CarWashNewsBean> newsSince(CarWashNewsBean q) {
		ArrayList<CarWashNewsBean> list = new ArrayList<CarWashNewsBean>();
		Date now = new Date();
		for (CarWashNewsBean n : st.news) {
			if (n.getReceiver_id() == q.getReceiver_id() && n.getId() > q.getId() && n.getValid_end().after(now)) {
				list.add(Wire.copy(n));
			}
		}
		return list;
	}

	/** 1 deleted, 2 no such news. */
	private Integer deleteNews(long id) {
		for (Iterator<CarWashNewsBean> it = st.news.iterator(); it.hasNext();) {
			if (it.next().getId() == id) {
				it.remove();
				return 1;
			}
		}
		return 2;
	}

	/** Washers within the radius (km), nearest first; busy or logged-out ones are not online. */
	private ArrayList<Washer> washersNear(Washer q) {
		final double lat = State.number(q.getLatitude(), State.DEFAULT_LAT);
		final double lon = State.number(q.getLongitude(), State.DEFAULT_LON);
		double radius = q.getRadius() > 0 ? q.getRadius() : 5;
		List<State.WasherRec> near = new ArrayList<State.WasherRec>();
		for (State.WasherRec w : st.washers) {
			if (State.km(lat, lon, w.lat, w.lon) <= radius) {
				near.add(w);
			}
		}
		near.sort(Comparator.comparingDouble(w -> State.km(lat, lon, w.lat, w.lon)));
		ArrayList<Washer> list = new ArrayList<Washer>();
		for (State.WasherRec w : near) {
			Washer b = new Washer();
			b.setOpreate_type(17);
			b.setUsername(w.username);
			b.setImg_url(st.url("/img/washer/" + w.username + ".png"));
			b.setLatitude(State.coord(w.lat));
			b.setLongitude(State.coord(w.lon));
			b.setRadius(q.getRadius());
			b.setOnline(w.online && w.busyWith == 0 ? 1 : 0);
			list.add(b);
		}
		return list;
	}

	/** Shops within the radius (metres), nearest first, distance in km. */
	private ArrayList<CarWashShopBean> shopsNear(CarWashShopBean q) {
		final double lat = State.number(q.getLatitude(), State.DEFAULT_LAT);
		final double lon = State.number(q.getLongitude(), State.DEFAULT_LON);
		double radiusKm = (q.getRadius() > 0 ? q.getRadius() : 150000) / 1000.0;
		List<State.ShopRec> near = new ArrayList<State.ShopRec>();
		for (State.ShopRec s : st.shops) {
			if (State.km(lat, lon, s.lat, s.lon) <= radiusKm) {
				near.add(s);
			}
		}
		near.sort(Comparator.comparingDouble(s -> State.km(lat, lon, s.lat, s.lon)));
		ArrayList<CarWashShopBean> list = new ArrayList<CarWashShopBean>();
		for (State.ShopRec s : near) {
			int n = st.shops.indexOf(s) + 1;
			CarWashShopBean b = new CarWashShopBean();
			b.setType("40");
			b.setName(s.name);
			b.setAddress(s.address);
			b.setDistance(State.round2(State.km(lat, lon, s.lat, s.lon)));
			b.setStar_level(s.star);
			b.setImage1(st.url("/img/shop/" + n + "-1.png"));
			b.setImage2(st.url("/img/shop/" + n + "-2.png"));
			b.setImage3(st.url("/img/shop/" + n + "-3.png"));
			b.setOpen_time(s.openTime);
			b.setTelephone(s.telephone);
			b.setMobile_phone(s.mobile);
			b.setRemark(s.remark);
			b.setLatitude(State.coord(s.lat));
			b.setLongitude(State.coord(s.lon));
			b.setRadius(q.getRadius());
			list.add(b);
		}
		return list;
	}

	/** The customer's cards, oldest first. */
	private ArrayList<MyCardBean> cards(String customerId) {
		ArrayList<MyCardBean> list = new ArrayList<MyCardBean>();
		State.Customer c = st.customer(customerId);
		if (c == null) {
			return list;
		}
		for (State.Card card : st.cardsOf(c.id)) {
			MyCardBean b = new MyCardBean();
			b.setCustomer_id(String.valueOf(c.id));
			b.setQrcode(card.qrcode);
			b.setBalance(card.balance);
			b.setAdd_time(card.added);
			b.setMycard_image(st.url("/img/card/" + card.qrcode + ".png"));
			list.add(b);
		}
		return list;
	}

	/**
	 * opreate_type 14: the photos of an order (by its order number) of the type asked for
	 * (0: all), with their URLs but without bytes. opreate_type 15: the one photo with that
	 * URL, bytes included, or null.
	 */
	private Object images(ImageBean q) {
		ArrayList<ImageBean> list = new ArrayList<ImageBean>();
		for (CarWashOrder o : st.orders.values()) {
			if (o.getOrder_id() == null || !o.getOrder_id().equals(q.getOrderid()) || !st.orderImages.containsKey(o.getId())) {
				continue;
			}
			for (ImageBean i : st.orderImages.get(o.getId())) {
				if (q.getOpreate_type() == 15) {
					if (i.getUrl().equals(q.getUrl())) {
						ImageBean one = Wire.copy(i);
						one.setOpreate_type(15);
						return one;
					}
				} else if (q.getType() == 0 || q.getType() == i.getType()) {
					ImageBean item = Wire.copy(i);
					item.setImage(null);
					item.setOpreate_type(14);
					list.add(item);
				}
			}
		}
		return q.getOpreate_type() == 15 ? null : list;
	}

	/** One point per yuan of finished washes, ten per finished driver order. */
	private double integral(long customerId) {
		double points = 0;
		for (CarWashOrder o : st.orders.values()) {
			if (o.getCus_id() == customerId && (o.getStatus() == 3 || o.getStatus() == 4)) {
				points += Math.floor(o.getPrice() + o.getRaise_money());
			}
		}
		for (OrderBean d : st.driverOrders) {
			if (d.getCustomerId() == customerId && st.finishedDriverOrders.contains(d.getOrderNo())) {
				points += 10;
			}
		}
		return points;
	}
}
