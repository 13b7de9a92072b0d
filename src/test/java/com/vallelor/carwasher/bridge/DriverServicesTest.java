/*
 * Robolectric tests of bookings, business leases, driver orders with their reviews, complaints,
 * sharing and deletion, and the offline-message check. Each test starts from a newly logged-in
 * customer's driving tab, against the server AppTestSupport provides. Navigation clicks a view,
 * reads the start it queued from the shadow and builds that activity with start(), which records
 * the controller for tearDown. Helpers booking, driverOrder and publishRefused create server data
 * directly through BridgeClient and SendMessage and wait until the server reports the wanted
 * status, so list screens opened afterwards load it. Time fields are filled through pickTime,
 * which drives the date picker and then the time picker.
 */
package com.vallelor.carwasher.bridge;

import static com.vallelor.carwasher.AppTestSupport.server;
import static com.vallelor.carwasher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.OrderBean;

import com.vallelor.carwasher.AppTestSupport;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BespeakInfoActivity;
import com.vallelor.carwasher.bridge.activity.BespeakListActivity;
import com.vallelor.carwasher.bridge.activity.CommentsActivity;
import com.vallelor.carwasher.bridge.activity.ComplaintsActivity;
import com.vallelor.carwasher.bridge.activity.DriverOrderActivity;
import com.vallelor.carwasher.bridge.activity.LeaseListActivity;
import com.vallelor.carwasher.bridge.activity.LeasePublishActivity;
import com.vallelor.carwasher.bridge.activity.ShareFriendsActivity;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.bridge.model.SendMessage;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.common.activity.TabDrivingActivity;
import com.vallelor.carwasher.utils.UserControl;

/**
 * Bookings, business leases, driver orders with reviews and complaints, and the offline-message
 * check, from a logged-in customer's driving tab against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverServicesTest {

	/**
	 * Controllers in creation order; tearDown pauses, stops and destroys each.
	 */
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();

	@Before
	public void noMenuYet() {
		MenuActivity.handler = null; // a login opens MenuActivity only when none is there
	}

	@After
	public void tearDown() {
		// Refusal is turned off even after a failed test, so it cannot leak into the next one.
		server().setStandInRefuses(false);
		for (ActivityController<?> c : built) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		built.add(c);
		return c.get();
	}

	/** Logs a new customer in, opens MenuActivity as the login asks and then its driving tab. */
	private Activity drivingTab() throws Exception {
		// A new account each time, so tests never share bookings, leases or orders.
		return drivingTab(AppTestSupport.registerAndLogin(AppTestSupport.newAccount(), "abc123"));
	}

	private Activity drivingTab(Intent menuIntent) throws InterruptedException {
		MenuActivity menu = start(MenuActivity.class, menuIntent);
		// The menu's pending starts are cleared, so the next getNextStartedActivity reads a start
		// the test caused.
		shadowOf(menu).clearNextStartedActivities(); // the login's, now started
		AppTestSupport.stopHeartbeats();
		// The tab's content intent is built as its own activity, because no TabHost embeds
		// activities under Robolectric.
		TabHost.TabSpec spec = shadowOf(menu.getTabHost()).getSpecByTag(MenuActivity.TAG_DRIVING);
		return start(TabDrivingActivity.class, shadowOf(spec).getContentAsIntent());
	}

	/** Clicks a view and starts the activity the click asked for. */
	private <T extends Activity> T open(Activity from, View button, Class<T> type) {
		button.performClick();
		// A null here, when the click started nothing, fails with a NullPointerException on the
		// next line.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	private <T extends Activity> T open(Activity from, int id, Class<T> type) {
		return open(from, from.findViewById(id), type);
	}

	/** Fills a time field as a user does: the date selector, then the time selector. */
	private static void pickTime(EditText field, Calendar at) {
		field.performClick();
		// The click shows a DatePickerDialog; pressing its positive button shows the
		// TimePickerDialog, and the idle in press() lets each dialog appear and write the field.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		press(date, DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		press(time, DialogInterface.BUTTON_POSITIVE);
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the dialog just shown (asserting that one is shown). */
	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if no dialog exists or the latest one was already dismissed.
		assertTrue(d != null && d.isShowing());
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	private static Calendar in(int minutes) {
		Calendar c = Calendar.getInstance();
		// Negative minutes give a time in the past, as the delete tests use.
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(Activity a, int listId, int i) {
		ListView list = (ListView) a.findViewById(listId);
		// Lists load in the background, so this waits for the child views to exist.
		waitFor(() -> list.getChildCount() > i, 5000);
		return list.getChildAt(i);
	}

	private static int rows(Activity a, int listId) {
		// The adapter's count, which does not depend on any children being laid out.
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	/** The drawable a status tag was given. */
	private static int tag(View row, int id) {
		// Compared with an R.drawable id to tell which status drawable a row shows.
		return shadowOf(((ImageView) row.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	private static Notification notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted under id 1.
		return shadowOf(nm).getNotification(1);
	}

	/** Waits for the pushed notice that says `says`, and returns the screen its tap opens. */
	private Intent pushed(String says) {
		// notice() is read again on every poll, because a later push replaces the notification.
		waitFor(() -> notice() != null
				&& String.valueOf(notice().extras.getCharSequence(Notification.EXTRA_TEXT)).contains(says), 8000);
		// The intent saved in the notification's PendingIntent is the screen a tap would open.
		return shadowOf(notice().contentIntent).getSavedIntent();
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String customerId() {
		// The logged-in customer's id is kept under key 6.
		return UserControl.getUser("6");
	}

	/** A booking stored the way BespeakInfoActivity sends it; waits until the stand-in gave it `status`. */
	private static void booking(String customerId, Date time, String status) throws Exception {
		BespeakBean b = new BespeakBean();
		// Type "30" stores the booking and type "31" queries the customer's bookings.
		b.setType("30");
		b.setCustomerId(customerId);
		b.setPhone("13812345678");
		b.setDriverTime(time);
		b.setStartPosition("西单");
		b.setEndPosition("国贸");
		assertTrue(new BridgeClient().addbespeakInfo(b));
		BespeakBean q = new BespeakBean();
		q.setType("31");
		q.setCustomerId(customerId);
		waitFor(() -> {
			try {
				// Only the first booking is checked, so the customer must have no other booking; a
				// lambda cannot throw checked exceptions, so they are rethrown as AssertionError.
				return status.equals(new BridgeClient().queryBespeakList(q).get(0).getType());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 5000);
	}

	// ---- the jobs ----

	@Test
	public void bookingIsPublishedListedAndFollowedByItsPushes() throws Exception {
		BespeakListActivity list = open(drivingTab(), R.id.appointmentserviceBtn, BespeakListActivity.class);
		list.findViewById(R.id.bespeak_btn_publish).performClick();
		Intent formIntent = shadowOf(list).getNextStartedActivity();
		BespeakInfoActivity form = start(BespeakInfoActivity.class, formIntent);
		((EditText) form.findViewById(R.id.phone)).setText("13812345678");
		((EditText) form.findViewById(R.id.driverstart)).setText("人民广场");
		((EditText) form.findViewById(R.id.driverend)).setText("浦东机场");
		// Three hours ahead, well past the one-hour minimum.
		Calendar at = in(180);
		pickTime((EditText) form.findViewById(R.id.time), at);
		form.findViewById(R.id.bespeakConfirmBtn).performClick();
		confirm();
		waitFor(form::isFinishing, 5000);
		assertEquals("发布成功", toast());
		// RESULT_CANCELED is handed back as the form's result, and the list still reloads and
		// shows the new booking.
		shadowOf(list).receiveResult(formIntent, Activity.RESULT_CANCELED, null);
		waitFor(() -> rows(list, R.id.bespeak_listview) == 1, 5000);
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(at.getTime());
		// The row's time begins with the picked time to the minute, in the field's own format.
		assertTrue(text(row(list, R.id.bespeak_listview, 0), R.id.bespeak_part_time_content).startsWith(when));

		// The drivers' stand-in accepts ("35") and confirms it ("43"): the notice shows, the open list
		// closes, and the list its tap opens shows the confirmed booking with the driver's phone.
		Intent tap = pushed("二次确认");
		// The push closes the open list, so its tap opens a new one.
		assertTrue(list.isFinishing());
		BespeakListActivity again = start(BespeakListActivity.class, tap);
		View row = row(again, R.id.bespeak_listview, 0);
		assertEquals(R.drawable.lease_list_item_confim_bridge, tag(row, R.id.tag));
		// The assigned driver's phone: eleven digits starting with 1.
		assertTrue(text(row, R.id.besphone).matches("1\\d{10}"));
		assertEquals("浦东机场", text(row, R.id.bespeak_end_position_content));
	}

	@Test
	public void leaseIsPublishedWithItsPriceAndFollowedByItsPushes() throws Exception {
		LeaseListActivity list = open(drivingTab(), R.id.rentaldriverBtn, LeaseListActivity.class);
		list.findViewById(R.id.lease_btn_publish).performClick();
		Intent formIntent = shadowOf(list).getNextStartedActivity();
		LeasePublishActivity form = start(LeasePublishActivity.class, formIntent);
		((EditText) form.findViewById(R.id.my_phone)).setText("13912345678");
		Calendar begin = in(120);
		pickTime((EditText) form.findViewById(R.id.start_time), begin);
		// With 2 h as 100.0 (see the price test), 2 h 30 min starts a second block and gives
		// 200.0.
		begin.add(Calendar.MINUTE, 150); // 2 h 30 min: two started blocks of two hours
		pickTime((EditText) form.findViewById(R.id.end_time), begin);
		((Spinner) form.findViewById(R.id.scope)).setSelection(1);
		((EditText) form.findViewById(R.id.start_position)).setText("首都机场T3");
		// The decor view is passed because text() takes a View.
		assertEquals("200.0", text(form.getWindow().getDecorView(), R.id.price));
		form.findViewById(R.id.btn_confirm).performClick();
		confirm();
		waitFor(form::isFinishing, 5000);
		assertEquals("发布成功", toast());
		// The form returns result code 1 with the lease in its result intent, and the list adds
		// that lease as a row.
		assertEquals(1, shadowOf(form).getResultCode());
		shadowOf(list).receiveResult(formIntent, 1, shadowOf(form).getResultIntent());
		View row = row(list, R.id.lease_listview, 0);
		assertEquals("市外", text(row, R.id.scope));

		// accepted ("60"), then a driver is assigned ("59"): the list the notice opens comes from the
		// server, with the price the form computed and the driver's phone.
		Intent tap = pushed("已为您安排代驾员");
		assertTrue(list.isFinishing());
		LeaseListActivity again = start(LeaseListActivity.class, tap);
		row = row(again, R.id.lease_listview, 0);
		assertEquals(R.drawable.lease_list_item_confim_bridge, tag(row, R.id.status));
		// The server copy keeps the price the form computed.
		assertEquals("200.0", text(row, R.id.price));
		assertEquals("首都机场T3", text(row, R.id.lease_start_position_content));
		assertTrue(text(row, R.id.phone).matches("1\\d{10}"));
	}

	@Test
	public void driverOrdersAreListedRatedComplainedSharedAndDeleted() throws Exception {
		Activity tab = drivingTab();
		// The order exists on the server before the screen opens, so the first load shows it.
		OrderBean mine = driverOrder();
		DriverOrderActivity orders = open(tab, R.id.myorderBtn, DriverOrderActivity.class);
		View row = row(orders, R.id.mydriver_list, 0);
		// Order numbers begin "DJ"; the end location comes from driverOrder's "28" message.
		assertTrue(text(row, R.id.order_no).startsWith("DJ"));
		assertEquals("望京", text(row, R.id.end_location));

		// rate: the review is stored and the order is marked rated, here and on the server
		CommentsActivity rate = open(orders, row.findViewById(R.id.btn_appraise), CommentsActivity.class);
		((EditText) rate.findViewById(R.id.content)).setText("准时，开车很稳");
		rate.findViewById(R.id.commentBtn).performClick();
		waitFor(rate::isFinishing, 5000);
		assertEquals("评论成功", toast());
		Intent rated = shadowOf(rate).getResultIntent();
		// Handing the rating result back marks the row rated in this list.
		shadowOf(orders).receiveResult(rate.getIntent(), shadowOf(rate).getResultCode(), rated);
		row(orders, R.id.mydriver_list, 0).findViewById(R.id.btn_appraise).performClick();
		// A second appraise click starts nothing and shows the already-rated alert.
		assertNull(shadowOf(orders).getNextStartedActivity());
		assertEquals("您已经对此次代驾过程进行了评价!", alert());
		// A fresh list from the server also refuses a second rating, so the rated mark was stored
		// there too.
		DriverOrderActivity reopened = open(tab, R.id.myorderBtn, DriverOrderActivity.class);
		row(reopened, R.id.mydriver_list, 0).findViewById(R.id.btn_appraise).performClick();
		assertNull(shadowOf(reopened).getNextStartedActivity());

		// complain: the chosen types and the text go to the server
		ComplaintsActivity complain = open(orders, row.findViewById(R.id.btn_complaints), ComplaintsActivity.class);
		((CheckBox) complain.findViewById(R.id.checkbox1)).setChecked(true);
		((CheckBox) complain.findViewById(R.id.checkbox3)).setChecked(true);
		((EditText) complain.findViewById(R.id.content)).setText("绕路");
		complain.findViewById(R.id.commentBtn).performClick();
		confirm();
		waitFor(complain::isFinishing, 5000);
		assertEquals("投诉意见成功", toast());
		assertNull(shadowOf(complain).getNextStartedActivity());

		// open() asserts that the share button starts ShareFriendsActivity.
		open(orders, row.findViewById(R.id.btn_share), ShareFriendsActivity.class);

		row.findViewById(R.id.btn_delete).performClick();
		confirm();
		waitFor(() -> "删除成功".equals(toast()), 5000);
		// The row is gone from the list and from the server.
		assertEquals(0, rows(orders, R.id.mydriver_list));
		assertEquals(0, orders(mine));
	}

	/**
	 * Makes a driver order for the logged-in customer as DriverDetails makes it: a request ("25"), then the
	 * order ("28"). Returns the query for the customer's driver orders.
	 */
	private static OrderBean driverOrder() {
		OrderBean mine = new OrderBean();
		mine.setType("46");
		mine.setUserType("1");
		mine.setCustomerId(Integer.parseInt(customerId()));
		// Drivers are tried in turn; a driver already serving someone else lets the wait time out,
		// and the next one is asked. If all three time out, the query is returned anyway and later
		// assertions fail.
		for (String driver : new String[] { "driver_chen", "driver_liu", "driver_wang" }) {
			SendMessage.sendMes(driver, "新客户请求！", "25", "", "", "", "", "");
			SendMessage.sendMes(driver, "sendOrder", "28", "西直门", "望京", "13812345678", "", "京A12345", "张三");
			try {
				waitFor(() -> orders(mine) > 0, 3000);
				break;
			} catch (AssertionError busy) {
				// that driver serves someone else: ask the next one
			}
		}
		return mine;
	}

	private static int orders(OrderBean query) {
		// Checked exceptions become AssertionError so the method can be used inside waitFor
		// lambdas.
		try {
			return new BridgeClient().getOrderList(query).size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void offlineCheckGivesTheChangeMadeWhileAway() throws Exception {
		String account = AppTestSupport.newAccount();
		// Registered but not logged in, so the status change happens while the customer is away.
		AppTestSupport.register(account, "abc123");
		// accepted and confirmed while the customer is not connected
		booking(String.valueOf(server().customerId(account)), in(300).getTime(), "2");
		// The login must produce the acceptance alert from the change made while away.
		drivingTab(AppTestSupport.registerAndLogin(account, "abc123"));
		waitFor(() -> "您发布的预约请求已经被接受！".equals(alert()), 5000);
	}

	@Test
	public void listsChangeOnlyWhenTheirListViewIsTold() throws Exception {
		Activity tab = drivingTab();
		driverOrder();
		// With refusal on, the booking ends at "-1" and the lease at status 3, so every screen has
		// one row of each kind.
		server().setStandInRefuses(true);
		booking(customerId(), in(300).getTime(), "-1");
		ClientLeaseBean l = new ClientLeaseBean();
		l.setType("50");
		l.setCustomer_id(Long.parseLong(customerId()));
		l.setStart_time(in(120).getTime());
		l.setEnd_time(in(240).getTime());
		publishRefused(l);
		server().setStandInRefuses(false);
		int[][] screens = { { R.id.appointmentserviceBtn, R.id.bespeak_listview },
				{ R.id.rentaldriverBtn, R.id.lease_listview }, { R.id.myorderBtn, R.id.mydriver_list } };
		for (int[] screen : screens) {
			tab.findViewById(screen[0]).performClick();
			Intent next = shadowOf(tab).getNextStartedActivity();
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			ActivityController<? extends Activity> c = Robolectric
					.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.create();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t)) {
					t.join(5000); // the query's thread has answered; the main looper has not run since
				}
			}
			ListView list = (ListView) c.get().findViewById(screen[1]);
			// ListView keeps its own count until the adapter notifies it, so equal counts show the
			// background thread did not change the adapter's data behind the list.
			assertEquals(next.getComponent().getClassName(), list.getCount(), list.getAdapter().getCount());
			// The rest of the lifecycle runs the looper, and the list must then show its one row.
			built.add(c.start().postCreate(null).resume().visible());
			waitFor(() -> list.getCount() == 1, 5000);
		}
	}

	@Test
	public void driverOrdersWithNoCustomerIdCloseTheirLoadingDialog() {
		String id = customerId();
		// With no customer id the screen cannot query, yet its loading dialog must end up
		// dismissed.
		UserControl.addUser("6", null);
		try {
			start(DriverOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), DriverOrderActivity.class));
		} finally {
			// Restored in finally, so later code sees the id even if start throws.
			UserControl.addUser("6", id);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- the rules they rest on ----

	@Test
	public void bookingTimeMustBeAnHourAhead() throws Exception {
		BespeakListActivity list = open(drivingTab(), R.id.appointmentserviceBtn, BespeakListActivity.class);
		BespeakInfoActivity form = open(list, R.id.bespeak_btn_publish, BespeakInfoActivity.class);
		((EditText) form.findViewById(R.id.phone)).setText("13812345678");
		((EditText) form.findViewById(R.id.driverstart)).setText("西单");
		((EditText) form.findViewById(R.id.driverend)).setText("国贸");
		EditText time = (EditText) form.findViewById(R.id.time);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// 59 minutes ahead is refused with a toast, and assertSame shows no confirm dialog was
		// opened.
		time.setText(f.format(in(59).getTime()));
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.bespeakConfirmBtn).performClick();
		assertEquals("预约时间不能低于1个小时 ，请重新输入！", toast());
		assertSame(before, ShadowDialog.getLatestDialog());
		// 62, not 60, because the field holds no seconds and minutes pass while the test runs.
		time.setText(f.format(in(62).getTime()));
		form.findViewById(R.id.bespeakConfirmBtn).performClick();
		assertEquals("您确定要发布预约服务信息吗？", alert());
	}

	@Test
	public void leasePriceCountsStartedTwoHourBlocksAndTimesAreChecked() throws Exception {
		LeaseListActivity list = open(drivingTab(), R.id.rentaldriverBtn, LeaseListActivity.class);
		LeasePublishActivity form = open(list, R.id.lease_btn_publish, LeasePublishActivity.class);
		EditText start = (EditText) form.findViewById(R.id.start_time);
		EditText end = (EditText) form.findViewById(R.id.end_time);
		TextView price = (TextView) form.findViewById(R.id.price);
		Calendar from = in(60);
		pickTime(start, from);
		Calendar to = (Calendar) from.clone();
		// Exactly 2 h gives one block, 100.0; one more minute starts a second block, 200.0.
		to.add(Calendar.HOUR_OF_DAY, 2);
		pickTime(end, to);
		assertEquals("100.0", price.getText().toString());
		to.add(Calendar.MINUTE, 1);
		pickTime(end, to);
		assertEquals("200.0", price.getText().toString());
		// An end before the start shows a toast, but the field keeps that end, so confirm below
		// still refuses.
		pickTime(end, in(30));
		assertEquals("开始时间不能大于结束时间！", toast());
		((EditText) form.findViewById(R.id.my_phone)).setText("13912345678");
		((EditText) form.findViewById(R.id.start_position)).setText("首都机场T3");
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.btn_confirm).performClick();
		assertEquals("结束时间要大于起始时间", toast());
		assertSame(before, ShadowDialog.getLatestDialog());
		// A start ten minutes in the past is refused on confirm.
		pickTime(start, in(-10));
		form.findViewById(R.id.btn_confirm).performClick();
		assertEquals("开始时间小于当前时间", toast());
	}

	@Test
	public void bookingDeleteFollowsItsStatus() throws Exception {
		Activity tab = drivingTab();
		server().setStandInRefuses(true);
		// With refusal on, the server leaves the booking at "-1".
		booking(customerId(), in(300).getTime(), "-1"); // cancelled by the driver
		server().setStandInRefuses(false);
		BespeakListActivity list = open(tab, R.id.appointmentserviceBtn, BespeakListActivity.class);
		View cancelled = row(list, R.id.bespeak_listview, 0);
		assertEquals(R.drawable.lease_list_item_cancel, tag(cancelled, R.id.tag));
		cancelled.findViewById(R.id.deleteBth).performClick();
		confirm();
		waitFor(() -> "删除成功".equals(toast()), 5000);
		assertEquals(0, rows(list, R.id.bespeak_listview));

		// accepted, confirmed and not yet begun, confirmed and past (the list's own rows)
		BespeakListActivity.bespeaks.add(status("1", in(300)));
		BespeakListActivity.bespeaks.add(status("2", in(300)));
		BespeakListActivity.bespeaks.add(status("2", in(-60)));
		((BaseAdapter) ((ListView) list.findViewById(R.id.bespeak_listview)).getAdapter()).notifyDataSetChanged();
		Dialog before = ShadowDialog.getLatestDialog();
		row(list, R.id.bespeak_listview, 0).findViewById(R.id.deleteBth).performClick();
		// Status "1" must be cancelled first; a future "2" only gets a notice; neither opens a
		// dialog. Only a past "2" asks for confirmation.
		assertEquals("请取消后删除！", toast());
		row(list, R.id.bespeak_listview, 1).findViewById(R.id.deleteBth).performClick();
		assertEquals("预约服务还未开始，如果删除将不方便您查询自己的预约服务订单", toast());
		assertSame(before, ShadowDialog.getLatestDialog());
		row(list, R.id.bespeak_listview, 2).findViewById(R.id.deleteBth).performClick();
		assertEquals("确定要删除预约服务吗?", alert());
	}

	/** Publishes the lease and waits until the refusing stand-in drivers have left it cancelled (status 3). */
	private static void publishRefused(ClientLeaseBean l) throws Exception {
		new BridgeClient().publishLease(l);
		waitFor(() -> {
			try {
				// Only the first lease is checked; a lambda cannot throw checked exceptions, so
				// they are rethrown as AssertionError.
				return new BridgeClient().queryLeaseList(l.getCustomer_id()).get(0).getStatus() == 3;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 5000);
	}

	private static BespeakBean status(String type, Calendar time) {
		BespeakBean b = new BespeakBean();
		b.setType(type);
		b.setDriverTime(time.getTime());
		return b;
	}

	@Test
	public void leaseDeleteFollowsItsStatus() throws Exception {
		Activity tab = drivingTab();
		server().setStandInRefuses(true);
		ClientLeaseBean l = new ClientLeaseBean();
		l.setType("50");
		l.setCustomer_id(Long.parseLong(customerId()));
		l.setPhone("13912345678");
		l.setStart_time(in(120).getTime());
		l.setEnd_time(in(240).getTime());
		l.setStart_postion("西单");
		l.setPrice(100);
		publishRefused(l);
		server().setStandInRefuses(false);
		LeaseListActivity list = open(tab, R.id.rentaldriverBtn, LeaseListActivity.class);
		View cancelled = row(list, R.id.lease_listview, 0);
		assertEquals(R.drawable.lease_list_item_cancel, tag(cancelled, R.id.status));
		cancelled.findViewById(R.id.lease_btn_delete).performClick();
		confirm();
		waitFor(() -> "删除成功".equals(toast()), 5000);
		assertEquals(0, rows(list, R.id.lease_listview));

		// accepted, assigned and not yet begun, assigned and begun: rows handed back as the publish
		// form hands its lease back
		list.findViewById(R.id.lease_btn_publish).performClick();
		Intent formIntent = shadowOf(list).getNextStartedActivity();
		// Each lease is handed back like the publish form's result. The last one handed back,
		// status 1, is expected at row 0, so new rows go to the top.
		for (Object[] s : new Object[][] { { 2, in(-30) }, { 2, in(300) }, { 1, in(300) } }) {
			ClientLeaseBean b = new ClientLeaseBean();
			b.setStatus((Integer) s[0]);
			b.setStart_time(((Calendar) s[1]).getTime());
			shadowOf(list).receiveResult(formIntent, 1, new Intent().putExtra("lease", b));
		}
		Dialog before = ShadowDialog.getLatestDialog();
		row(list, R.id.lease_listview, 0).findViewById(R.id.lease_btn_delete).performClick();
		// Row 0 (status 1) must be cancelled first; row 1 (status 2, future) gets a notice;
		// neither opens a dialog. Only row 2 (status 2, begun) asks for confirmation.
		assertEquals("请先取消商务代驾", toast());
		row(list, R.id.lease_listview, 1).findViewById(R.id.lease_btn_delete).performClick();
		assertEquals("商务代驾服务还未开始，如果删除将不方便您查询自己的商务代驾服务订单", toast());
		assertSame(before, ShadowDialog.getLatestDialog());
		row(list, R.id.lease_listview, 2).findViewById(R.id.lease_btn_delete).performClick();
		assertEquals("您确定要删除商务代驾服务吗？", alert());
	}
}
