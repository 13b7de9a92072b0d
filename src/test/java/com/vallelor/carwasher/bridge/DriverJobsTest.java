/*
 * Robolectric tests that take a customer from finding nearby drivers to requesting, confirming and
 * rating one, against the ReplacementServer from AppTestSupport, with a few direct checks of the
 * order form's rules, the driver-message dispatch and stored system messages. Screens are built
 * through open or lookDrivers, which record each controller in built so tearDown can dismantle
 * them. Activity starts are read back from the Robolectric shadows with started. Results are
 * handed back by hand with receiveResult, because no real activity stack delivers them. setUp
 * resets the static state the screens share (Cache.drivers, TabMapActivity.zoomLevel, the
 * HubObject driver, the reported position), so no test sees a list or selection left by another.
 */
package com.vallelor.carwasher.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vallelor.carwasher.AppTestSupport;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.CommentsActivity;
import com.vallelor.carwasher.bridge.activity.ConfirmSweepActivity;
import com.vallelor.carwasher.bridge.activity.DriverDetails;
import com.vallelor.carwasher.bridge.activity.LookDriverActivity;
import com.vallelor.carwasher.bridge.activity.TabListActivity;
import com.vallelor.carwasher.bridge.activity.TabMapActivity;
import com.vallelor.carwasher.bridge.common.AudioRecordManager;
import com.vallelor.carwasher.bridge.dialog.CustomDialogActivity;
import com.vallelor.carwasher.bridge.dialog.SendRequestDialogActivity;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.bridge.model.SendMessage;
import com.vallelor.carwasher.bridge.sql.Dao;
import com.vallelor.carwasher.bridge.utils.HubObject;
import com.vallelor.carwasher.common.activity.TabDrivingActivity;
import com.vallelor.carwasher.utils.Cache;
import com.vallelor.carwasher.utils.UserControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.DriverBean;
import org.valleLor.server.common.YQMessage;

import replacement.ReplacementServer;

/** Find a driver, request one in real time, confirm him, rate him; system messages on the driver channel. */
@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

	/**
	 * The default position: setUp reports it through LocationClient and near() searches from it,
	 * so both see the drivers from the same point.
	 */
	private static final double LAT = 39.915, LON = 116.404;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers in creation order, filled by open and lookDrivers.
	 */
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();
	private ReplacementServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		AppTestSupport.realSleeps();
		// Refusal is off unless a test turns it on; tearDown turns it off again so a failing test
		// cannot leave it set.
		server.setStandInRefuses(false);
		server.setStandInStepMillis(300);
		LocationClient.setPosition(LAT, LON, "北京市", "北京市东城区");
		// Several tests wait for this to become non-null as the sign that a search has answered,
		// so it must start empty.
		Cache.drivers = null;
		// zoomLevelPicksTheSearchRadius relies on starting above level 15, where its comment puts
		// the 60 km radius.
		TabMapActivity.zoomLevel = 16;
		// Clears any driver chosen in an earlier test, such as by the info-window click, which
		// DriverDetails would otherwise pick up.
		HubObject.getInstance().setDriverBean(null);
	}

	@After
	public void tearDown() {
		server.setStandInRefuses(false);
		// Walks backwards so screens opened later, such as the tabs and dialogs, are taken down
		// before the screens that opened them.
		for (int i = built.size() - 1; i >= 0; i--) {
			try {
				built.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
	}

	// ---- find drivers ----

	@Test
	public void findDriversNearAndOpenOne() throws Exception {
		login();
		// The click only queues a LookDriverActivity start; lookDrivers then builds that screen
		// from the queued intent, together with its two tabs.
		Activity tab = open(TabDrivingActivity.class, new Intent(app, TabDrivingActivity.class));
		tab.findViewById(R.id.lookdriverBtn).performClick();
		lookDrivers(started(tab, LookDriverActivity.class, false));
		// The tabs come from the built list, because lookDrivers created them and they are not
		// started through an intent queue.
		TabListActivity list = built(TabListActivity.class);
		TabMapActivity map = built(TabMapActivity.class);
		ListView rows = list.findViewById(R.id.listView);
		// The list fills only after the first location fix's search answers, so the test waits for
		// its three rows.
		AppTestSupport.waitFor(() -> rows.getAdapter().getCount() == 3, 5000);
		// Robolectric lays out no list children until populateItems, and both texts() and
		// getChildAt need them.
		shadowOf(rows).populateItems();
		// Per row the expected texts are name, number and distance; the distances show metres
		// below a kilometre (510米) and kilometres with one decimal above (2.0公里).
		assertEquals(Arrays.asList("王建国", "1101020119800101", "510米", "刘强", "1101020219800101", "890米", "陈明",
				"1101020319800101", "2.0公里"), AppTestSupport.texts(rows));
		assertEquals(3, baiduMap(map).getMarkers().size());

		// Compared by identity: a refresh has answered only when Cache.drivers is a new list, not
		// merely non-null.
		List<DriverBean> before = Cache.drivers;
		shadowOf(list).clickMenuItem(2); // 刷新
		AppTestSupport.waitFor(() -> Cache.drivers != null && Cache.drivers != before, 5000);

		// Rows are laid out again because the refresh may have rebuilt the adapter's views.
		shadowOf(rows).populateItems();
		rows.getChildAt(1).performClick();
		Activity dd = open(DriverDetails.class, started(list, DriverDetails.class, false));
		assertEquals("刘强", ((TextView) dd.findViewById(R.id.real_name)).getText().toString());

		BaiduMap m = baiduMap(map);
		// Marker 2 is the third driver, 陈明; tapping it and then its info window must start
		// DriverDetails and leave that driver in HubObject.
		m.performMarkerClick(m.getMarkers().get(2));
		assertTrue(m.performInfoWindowClick());
		started(map, DriverDetails.class, false);
		assertEquals("陈明", HubObject.getInstance().getDriverBean().getRealname());
	}

	@Test
	public void zoomLevelPicksTheSearchRadius() throws Exception {
		login();
		// 0.9 degree of latitude at about 111 km per degree is roughly 100 km, beyond 60 km but
		// within 150 km.
		LocationClient.setPosition(LAT + 0.9, LON, "北京市", "北京市延庆区"); // about 100 km north of the drivers
		lookDrivers(new Intent(app, LookDriverActivity.class));
		BaiduMap map = baiduMap(built(TabMapActivity.class));
		AppTestSupport.waitFor(() -> Cache.drivers != null, 5000);
		assertEquals(0, Cache.drivers.size()); // above level 15: 60 km
		// Each zoom change starts a new search that replaces Cache.drivers, so the waits below see
		// the radius of the new level.
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
		AppTestSupport.waitFor(() -> Cache.drivers.size() == 3, 5000); // level 15 and below: 150 km
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		AppTestSupport.waitFor(() -> Cache.drivers.isEmpty(), 5000);
	}

	@Test
	public void listShowsOnlyFreeDriversNearestFirst() {
		TabListActivity list = open(TabListActivity.class, new Intent(app, TabListActivity.class));
		// Driver 忙 has status "2" and the others "1"; the list is expected to drop it and sort the
		// rest by distance: 0.3, 0.8, 2.5.
		Cache.drivers = new ArrayList<DriverBean>(Arrays.asList(driver("1", "远", "1", 2.5), driver("2", "忙", "2", 0.1),
				driver("3", "中", "1", 0.8), driver("4", "近", "1", 0.3)));
		// The list reads Cache.drivers when its handler gets message 1; idling the main looper
		// below runs that message.
		TabListActivity.listHandler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = list.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(((DriverBean) rows.getAdapter().getItem(i)).getRealname());
		}
		assertEquals(Arrays.asList("近", "中", "远"), names);
		// Menu item 1 must finish the list screen.
		shadowOf(list).clickMenuItem(1); // 退出
		assertTrue(list.isFinishing());
	}

	// ---- request a driver, then rate him ----

	@Test
	public void requestDriverFollowHimAndRateHim() throws Exception {
		login();
		// near() gives the driver as the server has him now, so the phone compared below is the
		// one the server holds.
		DriverBean wang = near("201");
		DriverDetails dd = details(wang);
		sendRequest(dd);
		CustomDialogActivity form = acceptedForm(dd);
		// A six-digit phone is refused with a toast and leaves the form open; the second fill is
		// valid, so the form finishes.
		fill(form, "139123", "", "");
		form.btn_confim_click(null);
		assertEquals("手机号码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		fill(form, "13912345678", "京A12345", "张三");
		form.btn_confim_click(null);
		// The form's result goes back to DriverDetails by hand; without it the screen would not
		// move on to following the driver.
		returnResult(dd, form);

		// The server moves the job forward on its own, so the test waits up to 8 s for the dialog
		// that says the job is done.
		AppTestSupport.waitFor(() -> message().contains("代驾过程已完成"), 8000);
		assertEquals("请稍等,代驾员正在来的路上...", text(dd, R.id.rompt_information));
		assertEquals(wang.getMobile(), text(dd, R.id.calldriverphone));
		// The distance to the driver is shown in metres.
		assertTrue(text(dd, R.id.apart_meter).endsWith(" m"));

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 评论
		shadowOf(Looper.getMainLooper()).idle();
		Intent rate = started(dd, CommentsActivity.class, false);
		// "diver_id" is the extra name as the screen writes it; the rating is tied to driver 201.
		assertEquals("201", rate.getStringExtra("diver_id"));
		CommentsActivity comments = open(CommentsActivity.class, rate);
		// nanoTime makes the review unique, so the server query below cannot match a review left
		// by an earlier run.
		String review = "准时稳重" + System.nanoTime();
		((TextView) comments.findViewById(R.id.content)).setText(review);
		((RadioButton) comments.findViewById(R.id.badBtn)).setChecked(true);
		comments.findViewById(R.id.commentBtn).performClick();
		AppTestSupport.waitFor(comments::isFinishing, 5000);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		boolean stored = false;
		// The server may hold many reviews for driver 201; |= passes if any one matches the text,
		// the order_no extra and the satisfaction.
		for (AppraisalBean a : new BridgeClient().queryCommDetail("201")) {
			stored |= review.equals(a.getContent()) && rate.getStringExtra("order_no").equals(a.getOrderId())
					&& "3".equals(a.getSatisfaction());
		}
		assertTrue(stored);
	}

	@Test
	public void hangingUpFreesTheDriverOnTheServer() throws Exception {
		login();
		DriverDetails dd = details(near("202"));
		sendRequest(dd);
		CustomDialogActivity form = acceptedForm(dd);
		// Once he has accepted, the server shows status "2" for the driver, before the customer
		// fills in the form.
		assertEquals("2", near("202").getStatus()); // serving this customer
		form.btn_cancel_click(null);
		returnResult(dd, form);
		// Cancelling the form re-enables sending a request at once; the server's status returns to
		// "1" only later, hence the wait.
		assertTrue(dd.findViewById(R.id.sendRequestBtn).isEnabled());
		AppTestSupport.waitFor(() -> "1".equals(near("202").getStatus()), 5000);
	}

	@Test
	public void backKeyAsksBeforeHangingUp() throws Exception {
		login();
		DriverDetails dd = details(near("202"));
		sendRequest(dd);
		CustomDialogActivity form = acceptedForm(dd);
		// Both the key-down and the key-up are sent, so the form sees a full back press.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(form.isFinishing());
		assertTrue(message().contains("确认回退吗"));
		// Confirming the dialog finishes the form, and the release then follows the same path as a
		// cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		returnResult(dd, form);
		AppTestSupport.waitFor(() -> "1".equals(near("202").getStatus()), 5000);
	}

	@Test
	public void pressingRecordAgainRestartsTheCountdown() throws Exception {
		SendRequestDialogActivity dialog = open(SendRequestDialogActivity.class, new Intent(app, SendRequestDialogActivity.class));
		View record = dialog.findViewById(R.id.luyinBtn);
		// First press at 0 ms, release at 200, second press at about 600. The old countdown would
		// show 29s at about 1000 ms, only 400 ms after the second press, so a gap of at least 900
		// ms proves the countdown restarted.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(200);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread.sleep(400);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		long pressed = System.currentTimeMillis();
		AppTestSupport.waitFor(() -> "29s".equals(text(dialog, R.id.time_out)), 5000);
		assertTrue(System.currentTimeMillis() - pressed >= 900); // the new press's first second, not the old one's
		// Releasing stops the recording before teardown.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void voiceNoteAfterRelease() {
		AudioRecordManager audio = AudioRecordManager.getInstance();
		// After release, a fresh start and stop must still give recorded bytes, so the manager can
		// be used again.
		audio.release();
		audio.startRecord();
		audio.stopRecord();
		assertNotNull(audio.getBytesOfRecord());
	}

	// ---- confirm the driver (and a refusal) ----

	@Test
	public void confirmSweepChecksTheRequestedDriversCodeThenHeRefuses() throws Exception {
		// Refusal is set before login, so the requested driver will answer busy.
		server.setStandInRefuses(true);
		login();
		DriverDetails dd = details(near("203"));
		// With no request sent, the confirm button only shows a toast.
		dd.findViewById(R.id.confirm_sweep).performClick();
		assertEquals("未请求代驾,无法验证信息", ShadowToast.getTextOfLatestToast());
		// The loop drains every queued start and checks that none opens the scan screen.
		for (Intent i; (i = shadowOf(dd).getNextStartedActivity()) != null;) {
			assertFalse(i.getComponent().getClassName().endsWith("ConfirmSweepActivity"));
		}

		sendRequest(dd);
		dd.findViewById(R.id.confirm_sweep).performClick();
		ConfirmSweepActivity sweep = open(ConfirmSweepActivity.class, started(dd, ConfirmSweepActivity.class, false));
		// Frames are 200×200 NV21. A code for driver 201 must not match the requested driver 203,
		// and "DJ203" must match.
		assertEquals(ConfirmSweepActivity.MISMATCH, sweep.checkFrame(qr("DJ201"), 200, 200));
		assertTrue(text(sweep, R.id.txtResult).startsWith("验证失败"));
		assertEquals(ConfirmSweepActivity.MATCH, sweep.checkFrame(qr("DJ203"), 200, 200));
		assertTrue(text(sweep, R.id.txtResult).startsWith("验证成功"));

		// Because refusal is on, the driver later answers busy, and confirming that dialog closes
		// DriverDetails.
		AppTestSupport.waitFor(() -> message().contains("该代驾员忙碌"), 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dd.isFinishing());
	}

	@Test
	public void aNewRequestThatGetsNoAnswerEndsInTheBusyNotice() {
		// This test needs no login or server: every driver message is pushed locally with push().
		DriverDetails dd = details(driver("201", "王建国", "1", 0.5));
		push(1, yq("22", null, null)); // an earlier request accepted, its order form cancelled
		CustomDialogActivity form = acceptedForm(dd);
		form.btn_cancel_click(null);
		returnResult(dd, form);
		sendRequest(dd);
		// The first message-3 timeout comes from the handler directly, not after a real minute.
		DriverDetails.mHandler.sendEmptyMessage(3); // no answer within the minute
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(message().contains("该代驾员忙碌"));
		// After the busy notice the request button is enabled again, so a new request can be made.
		assertTrue(dd.findViewById(R.id.sendRequestBtn).isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// DriverDetails.backflag is the test's sign that confirming the busy notice took the back
		// path.
		assertTrue(DriverDetails.backflag);
	}

	@Test
	public void closedScreensLeaveNoThreadsAtWork() throws Exception {
		// A snapshot of the threads that already exist, so waiting() finds only threads started by
		// these screens.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		lookDrivers(new Intent(app, LookDriverActivity.class));
		AppTestSupport.waitFor(() -> Cache.drivers != null, 5000); // the first fix's search
		details(driver("201", "王建国", "1", 0.5));
		// Threads are matched by the name of the inner class that made them, inside
		// LookDriverActivity or DriverDetails.
		Thread refresh = waiting(before, LookDriverActivity.class), child = waiting(before, DriverDetails.class);
		for (ActivityController<?> c : built) {
			c.pause().stop().destroy();
		}
		// Cleared so tearDown does not destroy these controllers a second time.
		built.clear();
		child.join(5000);
		// The DriverDetails thread must end on its own within 5 s of the destroy.
		assertFalse(child.isAlive());
		refresh.interrupt(); // its five-minute sleep ends
		refresh.join(5000);
		// Three idle-and-sleep rounds give any search posted by the woken refresh thread time to
		// run.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
		}
		// Cache.drivers was non-null after the first search, so null here means closing the
		// screens cleared it and the woken thread searched no more.
		assertNull(Cache.drivers); // no search once the screen is closed
	}

	// ---- the rules: the phone and plate checks, the message-type dispatch ----

	@Test
	public void orderFormChecksPhoneAndPlate() {
		Intent intent = new Intent(app, CustomDialogActivity.class).putExtra("driverId", "driver_wang");
		// Refused cases: empty phone, a 128 prefix, ten digits, a lower-case plate letter, a plate
		// not starting with a province character, and four plate digits. Each gives its toast and
		// leaves the form open.
		String[][] refused = { { "", "", "手机号码不能为空" }, { "12812345678", "", "手机号码输入有误，请重新输入" },
				{ "1391234567", "", "手机号码输入有误，请重新输入" }, { "13912345678", "京a12345", "车牌号码输入有误，请重新输入" },
				{ "13912345678", "AA12345", "车牌号码输入有误，请重新输入" }, { "13912345678", "京A1234", "车牌号码输入有误，请重新输入" } };
		CustomDialogActivity form = open(CustomDialogActivity.class, intent);
		for (String[] c : refused) {
			fill(form, c[0], c[1], "");
			form.btn_confim_click(null);
			// The message names the failing phone/plate pair.
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(form.isFinishing());
		}
		// Accepted: a +86 prefix with an empty plate, and a plate mixing letters and digits.
		String[][] accepted = { { "+8615912345678", "" }, { "18912345678", "粤B9X8Y7" } };
		for (String[] c : accepted) {
			// A finished form cannot be filled again, so each accepted case opens a new one with
			// the same intent.
			form = open(CustomDialogActivity.class, intent);
			fill(form, c[0], c[1], "李四");
			form.btn_confim_click(null);
			assertTrue(form.isFinishing());
			Intent result = shadowOf(form).getResultIntent();
			assertEquals("ok", result.getStringExtra("type"));
			assertEquals(c[0], result.getStringExtra("phonenum"));
			assertEquals(c[1], result.getStringExtra("carNum"));
		}
	}

	@Test
	public void driverMessagesAreDispatchedByType() {
		DriverBean wang = driver("201", "王建国", "1", 0.5);
		// 0.001 degree of longitude at latitude 39.918 is about 111320 × cos(39.918°) × 0.001 ≈
		// 85.4 m, so the label is expected to begin "85.".
		wang.setLatitude("39.918000");
		wang.setLongitude("116.400000");
		DriverDetails dd = details(wang);
		push(1, yq("14", "39.918000", "116.401000"));
		assertEquals("85.", text(dd, R.id.apart_meter).substring(0, 3)); // metres between the two points
		push(0, yq("61", null, null)); // no msgid: ignored
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With a msgid, type "61" shows the hired-by-another notice and type "20" shows the
		// offline notice; confirming the latter closes the screen.
		push(1, yq("61", null, null));
		assertTrue(message().contains("已被别人聘用"));
		push(1, yq("20", null, null));
		assertTrue(message().contains("目标已下线"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dd.isFinishing());
	}

	@Test
	public void sendingWithoutTheDriverChannelFailsQuietly() {
		String account = UserControl.getUser("7");
		// The account under key 7 is swapped for one that never logged in, so both sends run with
		// no cached channel and must not throw.
		UserControl.addUser("7", AppTestSupport.newAccount()); // not logged in: no channel in the cache
		SendMessage.sendEmptyMsg("driver_wang", "24");
		SendMessage.sendOrderApply(UserControl.getUser("7"), "driver_wang", "24", "");
		// Restores the saved account so later tests see the original value.
		UserControl.addUser("7", account);
	}

	@Test
	public void orderSearchGivesPlacesAndPhoneOfEachRow() {
		Dao dao = new Dao(app);
		ContentValues cv = new ContentValues();
		cv.put("start_location", "东单");
		cv.put("end_location", "西单");
		cv.put("phone_num", "13912345678");
		dao.insert("customer_order", cv);
		// The three partial values find the stored row, which comes back as start, end and phone
		// joined by commas.
		assertEquals(Arrays.asList("东单,西单,13912345678"), Arrays.asList(dao.query("东", "西", "139")));
		dao.cleanup();
	}

	// ---- system messages ----

	@Test
	public void systemMessageIsStoredAndNotified() throws Exception {
		login();
		// A unique title, so the count below finds only this run's message.
		String title = "系统维护" + System.nanoTime();
		server.announce(title, "今晚 23:00 至 24:00 暂停服务");
		AppTestSupport.waitFor(() -> storedSystemMessages(title) > 0, 5000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification under id 18 must have been posted.
		assertNotNull(shadowOf(nm).getNotification(18));
	}

	// ---- helpers ----

	/** A new customer, logged in (driver channel open). */
	private static void login() throws Exception {
		// Each call registers a new account, so tests do not share a login.
		AppTestSupport.registerAndLogin(AppTestSupport.newAccount(), "abc123");
	}

	/** Waits for a start of that activity (for a result or not) and gives its Intent; other starts are dropped. */
	private static Intent started(Activity from, Class<?> type, boolean forResult) {
		// A one-slot array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		AppTestSupport.waitFor(() -> {
			// Drains the whole queue on every poll and keeps the last matching start; starts of
			// other classes are consumed and lost.
			for (Intent i; (i = forResult ? forResult(from) : shadowOf(from).getNextStartedActivity()) != null;) {
				found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : found[0];
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	private static Intent forResult(Activity from) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		// A null ends the drain loop in started() once the queue is empty.
		return r == null ? null : r.intent;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create through visible, so the returned activity is resumed and shown.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		built.add(c);
		return c.get();
	}

	/** LookDriverActivity as its TabHost runs it: the tabs exist before the first location fix. */
	private void lookDrivers(Intent intent) {
		// Only created at first. The two tabs are built with it as their context before its start
		// and resume, so they exist when its first location fix arrives.
		ActivityController<LookDriverActivity> c = Robolectric.buildActivity(LookDriverActivity.class, intent).create();
		built.add(c);
		open(TabMapActivity.class, new Intent(c.get(), TabMapActivity.class));
		open(TabListActivity.class, new Intent(c.get(), TabListActivity.class));
		c.start().postCreate(null).resume().visible();
	}

	/** A thread of that class's making, started since `before`, once it waits (asleep or in its looper). */
	private static Thread waiting(Set<Thread> before, Class<?> maker) {
		Thread[] found = new Thread[1];
		AppTestSupport.waitFor(() -> {
			// Returns the last thread that matches. Requiring WAITING or TIMED_WAITING means the
			// later join or interrupt finds it parked, not still starting.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getClass().getName().startsWith(maker.getName() + "$")
						&& (t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING)) {
					found[0] = t;
				}
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	private <T extends Activity> T built(Class<T> type) {
		// The first built activity of that type; an AssertionError names the type if none was
		// built.
		for (ActivityController<?> c : built) {
			if (type.isInstance(c.get())) {
				return type.cast(c.get());
			}
		}
		throw new AssertionError(type);
	}

	private static BaiduMap baiduMap(Activity map) {
		return ((MapView) map.findViewById(R.id.bmapView)).getMap();
	}

	private DriverDetails details(DriverBean driver) {
		// DriverDetails takes its driver from HubObject, so the driver is set before the screen is
		// built.
		HubObject.getInstance().setDriverBean(driver);
		return open(DriverDetails.class, new Intent(app, DriverDetails.class));
	}

	/** "发送请求": a voice note is recorded in SendRequestDialogActivity and sent (result 888). */
	private void sendRequest(DriverDetails dd) {
		dd.findViewById(R.id.sendRequestBtn).performClick();
		Intent request = started(dd, SendRequestDialogActivity.class, true);
		SendRequestDialogActivity dialog = open(SendRequestDialogActivity.class, request);
		// A press and release on luyinBtn records the voice note that dialogsendBtn then sends.
		dialog.findViewById(R.id.luyinBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		dialog.findViewById(R.id.luyinBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		dialog.findViewById(R.id.dialogsendBtn).performClick();
		assertTrue(dialog.isFinishing());
		assertNotNull(AudioRecordManager.getInstance().getBytesOfRecord()); // the voice note the request carries
		// The dialog's result is handed to DriverDetails by hand, using the request intent it was
		// started with.
		shadowOf(dd).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** Waits for the driver's acceptance, which opens the order form. */
	private CustomDialogActivity acceptedForm(DriverDetails dd) {
		// Acceptance comes from the server in its own time; started() waits up to 5 s for the
		// form.
		return open(CustomDialogActivity.class, started(dd, CustomDialogActivity.class, true));
	}

	private static void returnResult(DriverDetails dd, CustomDialogActivity form) {
		assertTrue(form.isFinishing());
		// The form's own intent stands as the request, matching how DriverDetails started it for a
		// result.
		shadowOf(dd).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	private static void fill(Activity form, String phone, String plate, String name) {
		((TextView) form.findViewById(R.id.phone)).setText(phone);
		((TextView) form.findViewById(R.id.car_num)).setText(plate);
		((TextView) form.findViewById(R.id.cus_name)).setText(name);
	}

	/** The driver as the server's search (5470) gives it now, from the default position. */
	private static DriverBean near(String uid) {
		DriverBean q = new DriverBean();
		q.setType("driverInfo");
		q.setUserType("1");
		q.setLatitude(String.valueOf(LAT));
		q.setLongitude(String.valueOf(LON));
		// The same 60000 radius as the search above zoom level 15.
		q.setRadius(60000);
		for (DriverBean d : new BridgeClient().searchDriverAround(q)) {
			if (uid.equals(d.getUid())) {
				return d;
			}
		}
		throw new AssertionError("no driver " + uid);
	}

	private static DriverBean driver(String uid, String realname, String status, double km) {
		DriverBean d = new DriverBean();
		d.setUid(uid);
		// The login name is "d" plus the uid, and the distance is in kilometres, as the list
		// test's sort uses it.
		d.setName("d" + uid);
		d.setRealname(realname);
		d.setStatus(status);
		d.setDistance(km);
		return d;
	}

	private static YQMessage yq(String type, String lat, String lon) {
		YQMessage m = new YQMessage();
		m.setType(type);
		// Sender driver_wang with id 201, matching the driver "201" that the message tests open.
		m.setSender("driver_wang");
		m.setSenderId("201");
		m.setLatitudeE6(lat);
		m.setLongitudeE6(lon);
		return m;
	}

	/** A message as BridgeMsgThread broadcasts it to BridgeMsgReceiver. */
	private void push(int msgid, YQMessage m) {
		Intent i = new Intent("org.valleLor.bridge.mes").putExtra("message", m);
		// msgid 0 leaves the extra out entirely, so the receiver's missing-msgid path can be
		// tested.
		if (msgid != 0) {
			i.putExtra("msgid", msgid);
		}
		app.sendBroadcast(i);
		// Idling lets the receiver run and show any dialog before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog has been shown, so contains() checks fail as assertions rather
		// than with a NullPointerException.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int storedSystemMessages(String title) {
		Dao dao = new Dao(app);
		Cursor c = dao.query("system_message", null, "msg_title=?", new String[] { title }, null);
		try {
			return c.getCount();
		} finally {
			c.close();
			dao.cleanup();
		}
	}

	private static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 for 200×200 is a 40000-byte luminance plane followed by 20000 chroma bytes; only
		// luminance is written, with dark modules 0 and light ones 255, and the chroma stays zero.
		byte[] nv21 = new byte[200 * 200 * 3 / 2];
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				nv21[y * 200 + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}
}
