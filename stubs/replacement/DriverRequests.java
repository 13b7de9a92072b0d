/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers (BridgeClient: searchDriverAround, addComments, queryCommDetail,
 * the booking/lease/order/complaint calls and checkOffLineMes).
 * Plain Java, no Android.
 *
 * DriverRequests: the one-shot requests of ports 5470 (drivers near), 5471 (comments) and 5473
 * (bookings, leases, driver orders, complaints, the offline-message check).
 */
package replacement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.ComplaintsBean;
import org.valleLor.server.common.DriverBean;
import org.valleLor.server.common.OrderBean;

final class DriverRequests {

	private final State st;
	private final StandIn standIn;

	DriverRequests(State st, StandIn standIn) {
		this.st = st;
		this.standIn = standIn;
	}

	// ---- 5470 ----

	/** Port 5470: DriverBean "driverInfo" -> the drivers within the radius (metres), nearest first. */
	Object near(Object r) {
		if (!(r instanceof DriverBean) || !"driverInfo".equals(((DriverBean) r).getType())) {
			return OneShotPort.NO_REPLY;
		}
		DriverBean q = (DriverBean) r;
		final double lat = State.number(q.getLatitude(), State.DEFAULT_LAT);
		final double lon = State.number(q.getLongitude(), State.DEFAULT_LON);
		double radiusKm = (q.getRadius() > 0 ? q.getRadius() : 150000) / 1000.0;
		synchronized (st) {
			List<State.DriverRec> near = new ArrayList<State.DriverRec>();
			for (State.DriverRec d : st.drivers) {
				if (d.online && State.km(lat, lon, d.lat, d.lon) <= radiusKm) {
					near.add(d);
				}
			}
			near.sort(Comparator.comparingDouble(d -> State.km(lat, lon, d.lat, d.lon)));
			ArrayList<DriverBean> list = new ArrayList<DriverBean>();
			for (State.DriverRec d : near) {
				DriverBean b = new DriverBean();
				b.setType("driverInfo");
				b.setUid(d.uid);
				b.setName(d.name);
				b.setRealname(d.realname);
				b.setDrivercode(d.drivercode);
				b.setQrcode(d.qrcode);
				b.setMobile(d.mobile);
				b.setAge(d.age);
				b.setImageText(st.url("/img/driver/" + d.uid + ".png"));
				b.setLatitude(State.coord(d.lat));
				b.setLongitude(State.coord(d.lon));
				b.setDistance(State.round2(State.km(lat, lon, d.lat, d.lon)));
				b.setStatus(d.serving == null ? "1" : "2");
				b.setComments(appraisalsOf(d.uid));
				list.add(b);
			}
			return list;
		}
	}

	private ArrayList<AppraisalBean> appraisalsOf(String uid) {
		ArrayList<AppraisalBean> list = new ArrayList<AppraisalBean>();
		for (AppraisalBean a : st.appraisals) {
			if (a.getUid().equals(uid)) {
				list.add(Wire.copy(a));
			}
		}
		return list;
	}

	// ---- 5471 ----

	/** Port 5471: a List holding one DriverBean, "addComment" -> Boolean, "driverDetail" -> appraisals. */
	Object comments(Object r) {
		if (!(r instanceof List) || ((List<?>) r).isEmpty() || !(((List<?>) r).get(0) instanceof DriverBean)) {
			return OneShotPort.NO_REPLY;
		}
		DriverBean q = (DriverBean) ((List<?>) r).get(0);
		synchronized (st) {
			if ("driverDetail".equals(q.getType())) {
				return appraisalsOf(q.getUid());
			}
			if (!"addComment".equals(q.getType())) {
				return OneShotPort.NO_REPLY;
			}
			if (st.driverByUid(q.getUid()) == null || st.customer(q.getCustomerId()) == null || q.getContent() == null
					|| q.getContent().trim().isEmpty()) {
				return Boolean.FALSE;
			}
			AppraisalBean a = new AppraisalBean();
			a.setUid(q.getUid());
			a.setCustomerId(q.getCustomerId());
			a.setOrderId(q.getOrderId());
			a.setContent(q.getContent().trim());
			a.setSatisfaction(q.getSatisfaction());
			st.appraisals.add(a);
			for (OrderBean o : st.driverOrders) {
				// DriverDetails sends the order number, DriverOrderActivity the order's id
				if (o.getOrderNo().equals(q.getOrderId()) || String.valueOf(o.getId()).equals(q.getOrderId())) {
					o.setCommented(true);
				}
			}
			return Boolean.TRUE;
		}
	}

	// ---- 5473 ----

	/** Port 5473: bookings, leases, driver orders, complaints, the offline-message check. */
	Object service(Object r) {
		synchronized (st) {
			if (r instanceof BespeakBean) {
				return booking((BespeakBean) r);
			}
			if (r instanceof ClientLeaseBean) {
				return lease((ClientLeaseBean) r);
			}
			if (r instanceof OrderBean) {
				OrderBean q = (OrderBean) r;
				if ("46".equals(q.getType())) {
					ArrayList<OrderBean> list = new ArrayList<OrderBean>();
					for (OrderBean o : st.driverOrders) {
						if (o.getCustomerId() == q.getCustomerId()) {
							list.add(0, Wire.copy(o));
						}
					}
					return list;
				}
				if ("47".equals(q.getType())) {
					for (Iterator<OrderBean> it = st.driverOrders.iterator(); it.hasNext();) {
						if (it.next().getId() == q.getId()) {
							it.remove();
							return Boolean.TRUE;
						}
					}
					return Boolean.FALSE;
				}
			}
			if (r instanceof ComplaintsBean && "complaints".equals(((ComplaintsBean) r).getType())) {
				ComplaintsBean c = (ComplaintsBean) r;
				boolean said = (c.getComplaintContent() != null && !c.getComplaintContent().trim().isEmpty())
						|| (c.getComplaintType() != null && !c.getComplaintType().isEmpty());
				if (!said || st.customer(c.getCustomerId()) == null
						|| st.driverByUid(String.valueOf(c.getDriverId())) == null) {
					return Boolean.FALSE;
				}
				st.complaints.add(c);
				return Boolean.TRUE;
			}
			return OneShotPort.NO_REPLY;
		}
	}

	private Object booking(BespeakBean q) {
		State.Customer c = st.customer(q.getCustomerId());
		if ("30".equals(q.getType())) {
			if (c == null || q.getDriverTime() == null) {
				return Boolean.FALSE;
			}
			Date now = new Date();
			q.setId(st.nextBookingId());
			q.setType("0");
			q.setCustomerName(c.account);
			q.setCreate_time(now);
			q.setUpdate_time(now);
			st.bookings.put(q.getId(), q);
			standIn.bookingPublished(q.getId());
			return Boolean.TRUE;
		}
		if ("31".equals(q.getType())) {
			ArrayList<BespeakBean> list = new ArrayList<BespeakBean>();
			for (BespeakBean b : st.bookings.values()) {
				if (c != null && String.valueOf(c.id).equals(b.getCustomerId())) {
					BespeakBean item = Wire.copy(b);
					State.DriverRec d = st.driverByUid(st.bookingDriver.get(b.getId()));
					if ("2".equals(b.getType()) && d != null) {
						item.setPhone(d.mobile); // the driver's phone, shown once confirmed
					}
					list.add(0, item);
				}
			}
			return list;
		}
		if ("45".equals(q.getType())) {
			BespeakBean b = st.bookings.get(q.getId());
			if (b == null || c == null || !String.valueOf(c.id).equals(b.getCustomerId()) || "1".equals(b.getType())) {
				return Boolean.FALSE;
			}
			st.bookings.remove(q.getId());
			st.bookingDriver.remove(q.getId());
			return Boolean.TRUE;
		}
		if ("38".equals(q.getType())) {
			Deque<String> codes = st.offlineCodes.get(q.getCustomerName());
			String code = codes == null ? null : codes.poll();
			return code == null ? "" : code;
		}
		return OneShotPort.NO_REPLY;
	}

	private Object lease(ClientLeaseBean q) {
		if ("50".equals(q.getType())) {
			if (st.customer(q.getCustomer_id()) == null || q.getStart_time() == null || q.getEnd_time() == null
					|| q.getEnd_time().before(q.getStart_time())) {
				return null;
			}
			Date now = new Date();
			q.setId(st.nextLeaseId());
			q.setStatus(0);
			q.setDriver_phone(null);
			q.setCreate_time(now);
			q.setUpdate_time(now);
			st.leases.put(q.getId(), q);
			standIn.leasePublished(q.getId());
			return Wire.copy(q);
		}
		if ("51".equals(q.getType())) {
			ArrayList<ClientLeaseBean> list = new ArrayList<ClientLeaseBean>();
			for (ClientLeaseBean l : st.leases.values()) {
				if (l.getCustomer_id() == q.getCustomer_id()) {
					list.add(0, Wire.copy(l));
				}
			}
			return list;
		}
		if ("52".equals(q.getType())) {
			ClientLeaseBean l = st.leases.get(q.getId());
			if (l == null || l.getCustomer_id() != q.getCustomer_id() || l.getStatus() == 1) {
				return Boolean.FALSE;
			}
			st.leases.remove(q.getId());
			return Boolean.TRUE;
		}
		return OneShotPort.NO_REPLY;
	}
}
