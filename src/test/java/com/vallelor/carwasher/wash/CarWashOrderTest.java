/*
 * Robolectric tests drive a customer's car-wash order from the washer tab through the map, the
 * order form, the washer search and the washer's pushes, checking each screen and what the server
 * from server() stored. Helpers reach each screen the way a user does: map() presses the tab
 * button, form() confirms the map position and fills the form, and lookWasher() places a timely
 * order and builds the search screen with its map and list tabs. next() hands out started
 * activities in start order. card(), recharge() and http() set up card state directly over HTTP,
 * and push() writes serialized objects to a socket the app's reader listens on. Static handlers,
 * the washer cache and the server switches are reset after every test so nothing leaks into the
 * next.
 */
package com.vallelor.carwasher.wash;

import static com.vallelor.carwasher.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.vallelor.carwaher.alixpay.AlixPayActivity;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.ZbCardPayActivity;
import com.vallelor.carwasher.activity.CarWashHistoryListActivity;
import com.vallelor.carwasher.activity.CarWashInfoActivity;
import com.vallelor.carwasher.activity.CarWasherListActivity;
import com.vallelor.carwasher.activity.CarWasherMapActivity;
import com.vallelor.carwasher.activity.LookWasherActivity;
import com.vallelor.carwasher.activity.MapViewActivity;
import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.MyCardBean;
import com.vallelor.carwasher.bean.Washer;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.common.activity.TabWasherActivity;
import com.vallelor.carwasher.dialog.MessageNoticeDialog;
import com.vallelor.carwasher.model.CarWasherConServerThread;
import com.vallelor.carwasher.utils.Cache;

/** Ordering a car wash from the washer tab: position, order form, washers near, asking a washer, its pushes. */
@RunWith(RobolectricTestRunner.class)
public class CarWashOrderTest {

	/**
	 * Beijing coordinates are used for every order expected to find washers; the Shanghai point
	 * (31.23, 121.47) is used where none should be near.
	 */
	private static final double LAT = 39.915, LON = 116.404; // Beijing, where the server's washers are
	/**
	 * The limit passed to every waitFor call in this class.
	 */
	private static final long WAIT = 5000;

	/**
	 * A fresh account per test, so cards and orders made by one test never show up in another.
	 */
	private String account;
	/**
	 * Kept so a test can pause and resume the list tab and make it re-read its washers.
	 */
	private ActivityController<CarWasherListActivity> listTab;
	/**
	 * Started activity intents already drained from Robolectric but not yet claimed by next(),
	 * oldest first.
	 */
	private final List<Intent> started = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		// The washer name is static on LookWasherActivity and would otherwise carry over from an
		// earlier test.
		LookWasherActivity.washer_name = null;
		account = newAccount();
		register(account, "abc123");
	}

	@After
	public void tearDown() {
		// Undoes the refusal and the slower push pace that washerRefusesAndTheMapTabReturns and
		// washerAcceptsAndItsPushesShowTheirNoticesInOrder switch on.
		server().setStandInRefuses(false);
		server().setStandInStepMillis(500);
		CarWashHistoryListActivity.mHandler = null;
		CarWasherListActivity.carWasherTabListHandler = null; // no later push goes to these screens
		CarWasherMapActivity.carWasherTabMapHandler = null;
		// A non-null cache would be shown by the next list screen built, as
		// aReusedWasherRowShowsNoPictureOfTheWasherBefore relies on.
		Cache.carWashers = null;
	}

	@Test
	public void carPositionIsPickedOnTheMap() {
		LocationClient.setPosition(LAT, LON, "北京市", "北京市东城区东长安街");
		MapViewActivity map = map("Appointment").get();
		BaiduMap bm = ((MapView) map.findViewById(R.id.bmapsView)).getMap();
		TextView addr = map.findViewById(R.id.showAddr);
		// The map starts centred on the location given to LocationClient.
		assertEquals(LAT, bm.getLocationData().latitude, 1e-9);
		assertEquals(LON, bm.getMapStatus().target.longitude, 1e-9);
		// The position label shows latitude and longitude with six decimals.
		assertEquals("北纬39.915000° 东经116.404000°", addr.getText().toString());

		bm.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.92, 116.41)));
		// Moving the map re-derives the label from the new centre, asynchronously.
		waitFor(() -> addr.getText().toString().equals("北纬39.920000° 东经116.410000°"), WAIT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6)); // the next fix keeps the point picked
		map.findViewById(R.id.map_view_btn_confirm).performClick();
		// The form gets the picked point, not the located one, together with the city from the
		// located address.
		Intent form = next(CarWashInfoActivity.class);
		assertEquals(39.92, form.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(116.41, form.getDoubleExtra("lon", 0), 1e-9);
		assertEquals("北纬39.920000° 东经116.410000°", form.getStringExtra("pos"));
		assertEquals("北京市", form.getStringExtra("cityString"));
		assertEquals("Appointment", form.getStringExtra("WashCarType"));
		assertTrue(map.isFinishing());
	}

	@Test
	public void confirmBeforeAnAddressIsKnownIsRefused() {
		// With no location, the map has no address to show.
		LocationClient.clearPosition();
		MapViewActivity map = map("Timely").get();
		View confirm = map.findViewById(R.id.map_view_btn_confirm);
		confirm.performClick();
		assertEquals("车辆位置信息没有显示成功，请移动地图重新定位显示！", ShadowToast.getTextOfLatestToast());
		BaiduMap bm = ((MapView) map.findViewById(R.id.bmapsView)).getMap();
		// Right after the move the address is still pending, so confirming must still be refused.
		bm.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(LAT, LON))); // moved, address not yet back
		ShadowToast.reset();
		confirm.performClick();
		assertEquals("车辆位置信息没有显示成功，请移动地图重新定位显示！", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		// Letting the main looper run delivers the address, after which the same click is
		// accepted.
		shadowOf(Looper.getMainLooper()).idle();
		confirm.performClick();
		assertEquals("Timely", next(CarWashInfoActivity.class).getStringExtra("WashCarType"));
	}

	@Test
	public void timelyOrderIsStoredAndTheWasherSearchOpens() throws Exception {
		CarWashInfoActivity info = form("Timely", LAT, LON, "北京市");
		assertEquals("30.0", price(info)); // Beijing, Alipay
		confirm(info);
		// The order handed to the search screen already carries the id the server gave it, so the
		// stored copy can be fetched back.
		CarWashOrder sent = (CarWashOrder) next(LookWasherActivity.class).getSerializableExtra("clientCarWashOrder");
		CarWashOrder stored = server().order(sent.getId());
		assertEquals(sent.getOrder_id(), stored.getOrder_id());
		// The form leaves Alipay selected, which the server stores as pay type 1.
		assertEquals(1, stored.getStatus());
		assertEquals(1, stored.getCar_wash_status());
		assertEquals(1, stored.getPay_type());
		assertEquals(30f, stored.getPrice(), 0);
		assertEquals("京A12345", stored.getCar_num());
		assertEquals("13800138000", stored.getCus_mobile());
		assertEquals("北纬39.915000° 东经116.404000°", stored.getPosition());
	}

	@Test
	public void orderChecksRefuseBadFields() throws Exception {
		CarWashInfoActivity info = form("Appointment", LAT, LON, "北京市");
		EditText describe = info.findViewById(R.id.carDescribeInfomationText);
		EditText plate = info.findViewById(R.id.carNumInfomationText);
		EditText mobile = info.findViewById(R.id.customeMobileEdit);
		EditText when = info.findViewById(R.id.carWashEndTime);
		// The fields are checked in order, and each one is put right before the next is broken, so
		// every toast isolates one check.
		describe.setText("");
		assertRefused(info, "车辆描述不能为空，请重新输入！");
		describe.setText("白色轿车");
		plate.setText("");
		assertRefused(info, "车牌号码不能为空，请重新输入！");
		plate.setText("京A12345");
		// Ten digits are refused.
		mobile.setText("1380013800");
		assertRefused(info, "手机号码输入有误，请重新输入！");
		mobile.setText("13800138000");
		assertRefused(info, "预约时间不能为空，请重新选择预约时间！");
		// A time 50 minutes ahead is under the one-hour minimum; 90 minutes ahead passes.
		when.setText(time(50));
		assertRefused(info, "发布预约洗车时间不能低于当前一个小时 ，请重新选择！");
		when.setText(time(90));
		info.findViewById(R.id.confirmBtn).performClick();
		// With every field valid, the click opens the confirmation dialog instead of a toast.
		assertEquals("预约洗车", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// this customer has no card: card payment is refused at once
		payType(info, 1);
		assertEquals("对不起，您还没有购买优洁卡，请选择支付宝支付", ShadowToast.getTextOfLatestToast());
		// The card panel stays hidden after the refusal.
		assertEquals(View.GONE, info.findViewById(R.id.linearLayoutZbCard).getVisibility());
	}

	@Test
	public void priceFollowsCityAndPayTypeAndCardsFillTheSpinner() throws Exception {
		// Made before the form opens, so the card query finds it.
		String card = card(1, 0);
		CarWashInfoActivity info = form("Timely", 31.23, 121.47, "上海市");
		// In Shanghai the Alipay price is 35 and the card price 30.
		assertEquals("35.0", price(info));
		payType(info, 1);
		assertEquals("30.0", price(info));
		Spinner cards = info.findViewById(R.id.zbCardSpinner);
		// Each spinner row gives the card number and its balance on two lines.
		assertEquals("卡号：" + card + "\r\n余额：0.0", cards.getItemAtPosition(0));
		payType(info, 2);
		// Pay type 2 hides the price.
		assertEquals(View.GONE, info.findViewById(R.id.carWashPrice).getVisibility());
	}

	@Test
	public void cardPaymentChecksTheBalance() throws Exception {
		// An empty card: its balance of 0 is below any price, so confirming must offer a recharge.
		String card = card(1, 0);
		CarWashInfoActivity info = form("Appointment", LAT, LON, "北京市");
		((EditText) info.findViewById(R.id.carWashEndTime)).setText(time(180));
		payType(info, 1);
		confirm(info);
		waitFor(() -> "优洁卡充值".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), WAIT);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MyCardBean offered = (MyCardBean) next(ZbCardPayActivity.class).getBundleExtra("bundle").getSerializable("myCardBean");
		// The recharge screen is offered the card that failed the check.
		assertEquals(card, offered.getQrcode());

		recharge(card, 100); // as ZbCardPayActivity's paid recharge does
		// Switching away and back re-queries the cards, so the form sees the new balance of 100.
		payType(info, 0);
		payType(info, 1); // asks for the cards again
		confirm(info);
		next(CarWashHistoryListActivity.class);
		assertEquals("洗车信息发布成功", ShadowToast.getTextOfLatestToast());
		// 100 recharged minus the Beijing card price of 25 leaves 75.
		assertEquals(75.0, server().card(card).getBalance(), 1e-9);
	}

	@Test
	public void theChosenCardIsOfferedTheRechargeAndPays() throws Exception {
		// The first card could pay; the second, holding 30, is chosen so the check must use the
		// spinner's selection and not the first card.
		String first = card(1, 100), chosen = card(2, 30);
		CarWashInfoActivity info = form("Appointment", LAT, LON, "北京市");
		((EditText) info.findViewById(R.id.carWashEndTime)).setText(time(120));
		payType(info, 1);
		Spinner cards = info.findViewById(R.id.zbCardSpinner);
		// Row 1 is the second card.
		choose(cards, 1);
		for (int i = 0; i < 5; i++) {
			info.findViewById(R.id.plusImgBtn).performClick(); // 25 + 10 is more than the chosen card holds
		}
		confirm(info);
		waitFor(() -> "优洁卡充值".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), WAIT);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MyCardBean offered = (MyCardBean) next(ZbCardPayActivity.class).getBundleExtra("bundle").getSerializable("myCardBean");
		assertEquals(chosen, offered.getQrcode());

		// Selecting another row and back makes the form load the chosen card again.
		choose(cards, 0);
		choose(cards, 1);
		for (int i = 0; i < 5; i++) {
			info.findViewById(R.id.minusImgBtn).performClick(); // 25 it holds
		}
		confirm(info);
		next(CarWashHistoryListActivity.class);
		// 30 minus 25 leaves 5 on the chosen card, and the first card is never charged.
		assertEquals(5.0, server().card(chosen).getBalance(), 1e-9);
		assertEquals(100.0, server().card(first).getBalance(), 1e-9);
	}

	@Test
	public void ordersAndPricesTheServerDoesNotAnswerAreRefusedVisibly() throws Exception {
		CarWashInfoActivity timely = form("Timely", LAT, LON, "北京市");
		CarWashInfoActivity appointment = form("Appointment", LAT, LON, "北京市");
		((EditText) appointment.findViewById(R.id.carWashEndTime)).setText(time(120));
		payType(appointment, 2);
		// With the server away both orders and the price query get no answer; the finally block
		// restores it for later tests.
		server().setAway(true);
		try {
			confirm(timely);
			waitFor(() -> "洗车信息发布失败".equals(ShadowToast.getTextOfLatestToast()), WAIT);
			ShadowToast.reset();
			confirm(appointment);
			waitFor(() -> "洗车信息发布失败".equals(ShadowToast.getTextOfLatestToast()), WAIT);
			// A failed appointment keeps its form open so the customer can retry.
			assertFalse(appointment.isFinishing());
			((Spinner) timely.findViewById(R.id.payTypeSpinner)).setSelection(2);
			// An unanswered price query leaves the price empty, not stale.
			waitFor(() -> price(timely).isEmpty(), WAIT);
			timely.findViewById(R.id.confirmBtn).performClick();
			assertEquals("洗车价格为空，不能发布洗车！", ShadowToast.getTextOfLatestToast());
		} finally {
			server().setAway(false);
		}
	}

	@Test
	public void appointmentByCountCardIsStoredAndByAlipayGoesToPayment() throws Exception {
		// Pay type 2 is stored at once and goes straight to the history, closing the form.
		CarWashInfoActivity info = form("Appointment", LAT, LON, "北京市");
		((EditText) info.findViewById(R.id.carWashEndTime)).setText(time(120));
		payType(info, 2);
		confirm(info);
		next(CarWashHistoryListActivity.class);
		assertTrue(info.isFinishing());

		// The default Alipay instead opens AlixPayActivity and keeps the form for its return.
		info = form("Appointment", LAT, LON, "北京市");
		((EditText) info.findViewById(R.id.carWashEndTime)).setText(time(120));
		confirm(info);
		assertNotNull(next(AlixPayActivity.class));
		assertFalse(info.isFinishing());
	}

	@Test
	public void washersNearAreShownOnTheMapAndListedByDistance() throws Exception {
		Activity[] look = lookWasher(LAT, LON);
		BaiduMap bm = ((MapView) look[1].findViewById(R.id.bmapView)).getMap();
		// Four markers appear although only three washers are listed below.
		waitFor(() -> bm.getMarkers().size() == 4, WAIT);
		ListView list = look[2].findViewById(R.id.listView);
		// Builds the row views so their texts can be read.
		shadowOf(list).populateItems();
		assertEquals(List.of("washer_li", "washer_zhao", "washer_sun"), texts(list)); // the busy-free ones, nearest first
		// The third marker is washer_sun's, as its info window shows.
		bm.performMarkerClick(bm.getMarkers().get(2));
		assertEquals(List.of("washer_sun"), texts(bm.getShownInfoWindow().getView()));
		bm.performInfoWindowClick(); // shows that washer alone on the list tab
		shadowOf(Looper.getMainLooper()).idle();
		// Tab 1 is the list tab.
		assertEquals(1, ((LookWasherActivity) look[0]).getTabHost().getCurrentTab());
		// Pause and resume make the list re-read, now holding only the washer picked on the map.
		listTab.pause().resume();
		shadowOf(list).populateItems();
		assertEquals(List.of("washer_sun"), texts(list));
	}

	@Test
	public void noWasherNearOffersTheAppointment() throws Exception {
		// No washer is near Shanghai, so the search offers an appointment instead.
		Activity[] look = lookWasher(31.23, 121.47);
		waitFor(() -> "温馨提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), WAIT);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("附近暂无洗车工，请选择预约洗车", shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Appointment", next(MapViewActivity.class).getStringExtra("WashCarType"));
		assertTrue(look[0].isFinishing());
		// The order placed by lookWasher() is kept in a static field of LookWasherActivity.
		long id = LookWasherActivity.clientCarWashOrder.getId();
		waitFor(() -> server().order(id).getStatus() == 5, WAIT); // the waiting order is cancelled
	}

	@Test
	public void aFailedSearchShowsTheNetworkDialogAndALateAnswerChangesNothing() throws Exception {
		confirm(form("Timely", LAT, LON, "北京市"));
		Intent intent = next(LookWasherActivity.class);
		ActivityController<LookWasherActivity> look;
		server().setAway(true);
		try {
			// Building the screen while the server is away makes its search fail and show the
			// network dialog.
			look = Robolectric.buildActivity(LookWasherActivity.class, intent).setup();
			waitFor(() -> "网络设置提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), WAIT);
		} finally {
			server().setAway(false);
		}
		// Cleared so the null check below proves nothing new is shown afterwards.
		ShadowAlertDialog.reset();
		look.get().findViewById(R.id.backBtn).performClick();
		look.pause().stop().destroy();
		// A late answer posted to the static handler after the screen is gone.
		LookWasherActivity.handler.obtainMessage(16, new ArrayList<Washer>()).sendToTarget(); // no washer near
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The late answer must neither show a dialog nor fill the washer cache.
		assertNull(Cache.carWashers);
	}

	@Test
	public void aReusedWasherRowShowsNoPictureOfTheWasherBefore() throws Exception {
		// Both washers are online, only one has a picture, and the other has none.
		Washer slow = new Washer(), none = new Washer();
		slow.setOnline(1);
		none.setOnline(1);
		// The nanoTime suffix makes a new URL each run, so the picture is never cached and arrives
		// late.
		slow.setImg_url("http://127.0.0.1:" + server().httpPort() + "/img/washer/new" + System.nanoTime() + ".png");
		Cache.carWashers = new ArrayList<Washer>(List.of(slow, none));
		ListView lv = Robolectric.buildActivity(CarWasherListActivity.class).setup().get().findViewById(R.id.listView);
		// Row 0 asks for the slow picture, then the same view is reused for row 1 before it
		// arrives.
		View row = lv.getAdapter().getView(0, null, lv);
		lv.getAdapter().getView(1, row, lv); // scrolled on before the picture came
		// Polls until a loader gets the picture back, which means the row's own request has
		// finished too.
		waitFor(() -> new AsyncImageLoader().loadDrawable(slow.getImg_url(), null) != null, WAIT);
		// Gives the row's load time to post its callback.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle(); // the picture's callback
		// The view now shows a washer without a picture, so the late picture must not be drawn
		// into it.
		assertNull(((ImageView) row.findViewById(R.id.carwasher_image)).getDrawable());
	}

	@Test
	public void washerAcceptsAndItsPushesShowTheirNoticesInOrder() throws Exception {
		// The 1500 ms pace leaves time to open the history between pushes.
		server().setStandInStepMillis(1500);
		Activity[] look = lookWasher(LAT, LON);
		// Asks the nearest washer, the first row.
		send(look[2], 0);
		assertEquals("32", next(MessageNoticeDialog.class).getStringExtra("msg"));
		assertTrue(look[0].isFinishing());
		// while the car is washed the customer looks at the history
		ListView history = Robolectric.buildActivity(CarWashHistoryListActivity.class).setup().get()
				.findViewById(R.id.carwashhistory_list);
		waitFor(() -> history.getCount() > 0, WAIT);
		CarWashOrder row = (CarWashOrder) history.getItemAtPosition(0);
		// The order is listed with status 2 while the car is washed.
		assertEquals(2, row.getStatus());
		assertEquals("33", next(MessageNoticeDialog.class).getStringExtra("msg"));
		Intent done = next(MessageNoticeDialog.class);
		assertEquals("34", done.getStringExtra("msg"));
		// The same row object changes without a reload, so the push updates the listed order in
		// place.
		assertEquals(3, row.getStatus()); // updated by the push
		Activity notice = Robolectric.buildActivity(MessageNoticeDialog.class, done).setup().get();
		// This notice hides its confirm button and offers payment, which opens the history.
		assertEquals(View.GONE, notice.findViewById(R.id.btn_confirm).getVisibility());
		notice.findViewById(R.id.payment_btn).performClick();
		next(CarWashHistoryListActivity.class);
	}

	@Test
	public void washerRefusesAndTheMapTabReturns() throws Exception {
		// The washer asked will refuse.
		server().setStandInRefuses(true);
		Activity[] look = lookWasher(LAT, LON);
		// Moves to the list tab, so the return to tab 0 below is seen.
		look[0].findViewById(R.id.tab_right_btn).performClick();
		send(look[2], 1);
		assertEquals("30", next(MessageNoticeDialog.class).getStringExtra("msg"));
		assertEquals(0, ((LookWasherActivity) look[0]).getTabHost().getCurrentTab());
		assertFalse(look[0].isFinishing());
		// The refused order stays at status 1 instead of being cancelled.
		assertEquals(1, server().order(LookWasherActivity.clientCarWashOrder.getId()).getStatus());
	}

	/** What CarWasherConServerThread makes of each push, and the notice MsgReceiver opens for it. */
	@Test
	public void pushesMapToTheirNotices() throws Exception {
		// A news item carried by each pushed order and finally pushed on its own.
		CarWashNewsBean news = new CarWashNewsBean();
		news.setId(1);
		news.setMsg_content("周末洗车八折");
		news.setValid_start(new Date());
		news.setValid_end(new Date());
		news.setCreate_time(new Date());
		// A loopback server socket on a free port with a backlog of 1, connected once; the app
		// side goes to the reader and the accepted side plays the server.
		try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
				Socket app = new Socket(ss.getInetAddress(), ss.getLocalPort()); Socket server = ss.accept()) {
			CarWasherConServerThread reader = new CarWasherConServerThread(app);
			// Reads pushes on its own thread, so each notice is awaited with next().
			reader.start();
			// A type-8 order with status 2 becomes notice 38.
			push(server, order("8", 2, news)); // an appointment accepted
			assertEquals("38", next(MessageNoticeDialog.class).getStringExtra("msg"));
			// its sound and vibration come as a notification, which a device posts only with a small icon
			assertNotEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1).icon);
			// Type 31 passes through as notice 31.
			push(server, order("31", 1, news));
			assertEquals("31", next(MessageNoticeDialog.class).getStringExtra("msg"));
			// A bare news item becomes notice 35, and the notice shows its content.
			push(server, news);
			Intent n = next(MessageNoticeDialog.class);
			assertEquals("35", n.getStringExtra("msg"));
			Activity notice = Robolectric.buildActivity(MessageNoticeDialog.class, n).setup().get();
			assertEquals("周末洗车八折", ((TextView) notice.findViewById(R.id.message_content)).getText().toString());
			// Stopped before try-with-resources closes the sockets.
			reader.setFlag(false); // stopped as ManageCarWasherConServer stops it
		}
	}

	// ---- the way there ----

	private ActivityController<MapViewActivity> map(String type) {
		// Any type other than Timely takes the appointment button.
		Activity tab = Robolectric.buildActivity(TabWasherActivity.class).setup().get();
		tab.findViewById("Timely".equals(type) ? R.id.LookCarWasherTimelyBtn : R.id.carWasherAppointmentServiceBtn).performClick();
		return Robolectric.buildActivity(MapViewActivity.class, next(MapViewActivity.class)).setup();
	}

	/** Logged in, the position confirmed on the map, the form filled in (Alipay chosen). */
	private CarWashInfoActivity form(String type, double lat, double lon, String city) throws Exception {
		// Called again for every form, so the customer is logged in even when a test builds
		// several forms.
		registerAndLogin(account, "abc123");
		LocationClient.setPosition(lat, lon, city, city + "某路1号");
		MapViewActivity map = map(type).get();
		map.findViewById(R.id.map_view_btn_confirm).performClick();
		CarWashInfoActivity info = Robolectric.buildActivity(CarWashInfoActivity.class, next(CarWashInfoActivity.class)).setup().get();
		// Waits for the price answer, so a later check never reads an empty price.
		waitFor(() -> price(info).length() > 0, WAIT);
		((EditText) info.findViewById(R.id.carDescribeInfomationText)).setText("白色轿车");
		((EditText) info.findViewById(R.id.carNumInfomationText)).setText("京A12345");
		((EditText) info.findViewById(R.id.customeMobileEdit)).setText("13800138000");
		return info;
	}

	/** A timely order placed at the position, then LookWasherActivity and its two tabs; the fix comes after. */
	private Activity[] lookWasher(double lat, double lon) throws Exception {
		CarWashInfoActivity info = form("Timely", lat, lon, "北京市");
		confirm(info);
		Intent intent = next(LookWasherActivity.class);
		// Cleared before the screens are built, so they start without a location and pick up the
		// one set below.
		LocationClient.clearPosition();
		LookWasherActivity look = Robolectric.buildActivity(LookWasherActivity.class, intent).setup().get();
		Activity map = Robolectric.buildActivity(CarWasherMapActivity.class, new Intent(look, CarWasherMapActivity.class)).setup().get();
		listTab = Robolectric.buildActivity(CarWasherListActivity.class, new Intent(look, CarWasherListActivity.class)).setup();
		// Set only after all three screens exist, so each sees the same new location.
		LocationClient.setPosition(lat, lon, "北京市", "");
		// Ten seconds of looper time is enough for the next location update and the search it
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the next fix
		return new Activity[] { look, map, listTab.get() };
	}

	private static void send(Activity list, int row) {
		ListView lv = list.findViewById(R.id.listView);
		// Waits until the row exists before building views.
		waitFor(() -> lv.getCount() > row, WAIT);
		shadowOf(lv).populateItems();
		// getChildAt works only after populateItems has built the row views.
		lv.getChildAt(row).findViewById(R.id.btn_send_carWasher).performClick();
	}

	private static void confirm(CarWashInfoActivity info) {
		info.findViewById(R.id.confirmBtn).performClick();
		// Assumes the confirmation dialog opened; any earlier refusal leaves no dialog and the
		// call fails.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void assertRefused(CarWashInfoActivity info, String toast) {
		// Reset first, so any dialog seen afterwards came from this click.
		ShadowAlertDialog.reset();
		info.findViewById(R.id.confirmBtn).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog(); // none, or the time selector
		assertTrue(shown == null || shown instanceof DatePickerDialog);
	}

	private static void payType(CarWashInfoActivity info, int index) {
		TextView price = info.findViewById(R.id.carWashPrice);
		// Cleared first, so the wait below sees the new answer rather than the old price.
		price.setText("");
		((Spinner) info.findViewById(R.id.payTypeSpinner)).setSelection(index);
		waitFor(() -> price.getText().length() > 0, WAIT);
		// the spinner may report the selection twice, and each report asks the server again: every answer
		// is awaited, since each one resets the card spinner
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Each report of the selection starts its own query, and any answer still to come would
		// reset the card spinner.
		waitFor(() -> !querying(), WAIT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the card spinner's selection
	}

	/** Whether a thread of the order form is still waiting for the server. */
	private static boolean querying() {
		// Scans every live thread's stack for a frame of an inner or anonymous class of
		// CarWashInfoActivity, and answers true on the first match.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(CarWashInfoActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	private static void choose(Spinner cards, int row) {
		cards.setSelection(row);
		// Lets the selection listener run on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String price(CarWashInfoActivity info) {
		return ((TextView) info.findViewById(R.id.carWashPrice)).getText().toString();
	}

	private static String time(int minutesAhead) {
		// 60000L keeps the minute-to-millisecond product a long; the format has minute precision,
		// so 90 minutes ahead never rounds below the one-hour minimum.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + minutesAhead * 60000L));
	}

	/** The oldest started activity of that class not yet taken (Robolectric hands them out newest first). */
	private Intent next(Class<?> cls) {
		// An array, because the lambda can only set a captured value through an element.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			int end = started.size();
			// Each drained intent goes in at the same index, reversing the newest-first order:
			// with started [A] and C then B drained, C lands at 1, then B at 1, giving [A, B, C].
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				started.add(end, i);
			}
			for (Intent i : started) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					// remove returns true and ends the wait; the claimed intent is never handed
					// out twice.
					return started.remove(i);
				}
			}
			return false;
		}, WAIT);
		return found[0];
	}

	// ---- the server side of a card, and pushes ----

	/** The customer's card of the company (made as CreateZbcardPwdDialogAtivity has it made), recharged with the amount. */
	private String card(int company, double amount) throws Exception {
		// The server's customer id goes into both the request and the card number.
		int id = server().customerId(account);
		http("m=CreateZBcard&a=create_for_Android&customer_id=" + id + "&company_id=" + company + "&password=abc123");
		// Company 1 and customer 42, for example, give ZB0100000042.
		String card = String.format("ZB%02d%08d", company, id);
		if (amount > 0) {
			recharge(card, amount);
		}
		return card;
	}

	private void recharge(String card, double amount) throws Exception {
		String r = http("m=Customer&a=recharge2&amount=" + amount + "&zb_card_id=" + card + "&customer_id="
				+ server().customerId(account));
		// The regex takes the order_number from the recharge answer and marks that order paid; if
		// the answer lacks it, replaceAll leaves the whole answer unchanged.
		http("m=Alipayapi&a=update_pay_info&trade_no=T1&out_trade_no=" + r.replaceAll(".*\"order_number\": *\"([^\"]+)\".*", "$1"));
	}

	private static String http(String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + server().httpPort() + "/index.php?" + query);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// The parameters travel in the URL; the POST has no body.
		c.setRequestMethod("POST");
		// Asserted before the body is read, so a failed request fails here and not as a read
		// error.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static CarWashOrder order(String type, int carWashStatus, CarWashNewsBean news) {
		CarWashOrder o = new CarWashOrder();
		o.setMsg_type(type);
		o.setCar_wash_status(carWashStatus);
		o.setCarWashNewsBean(news);
		return o;
	}

	private static void push(Socket server, Object o) throws Exception {
		// A new stream per object writes a fresh stream header each time, so every push is a
		// complete serialized stream of its own.
		ObjectOutputStream out = new ObjectOutputStream(server.getOutputStream());
		out.writeObject(o);
		out.flush();
	}
}
