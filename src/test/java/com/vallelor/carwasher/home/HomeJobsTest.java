/*
 * Drives the app's home flows end to end under Robolectric: each test logs a fresh customer in
 * through AppTestSupport, starts MenuActivity or a tab screen, and then watches dialogs, toasts,
 * started intents and the local news table while ReplacementServer answers the client calls.
 * Helpers at the bottom stage server-side work (a wash order, a booking, a lease) and then poll
 * until the server reports the expected status, so assertions run only after the pushes have gone
 * out. Every controller built is kept in one list so that tearDown can destroy it. Static handlers
 * and server settings are reset around each test because they outlive a single test.
 */
package com.vallelor.carwasher.home;

import static com.vallelor.carwasher.AppTestSupport.texts;
import static com.vallelor.carwasher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;

import com.vallelor.carwasher.AppTestSupport;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.activity.CarWashHistoryListActivity;
import com.vallelor.carwasher.activity.CarWashNewsActivity;
import com.vallelor.carwasher.activity.CarWasherListActivity;
import com.vallelor.carwasher.activity.PicActivity;
import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.VersionBean;
import com.vallelor.carwasher.bridge.activity.ShareFriendsActivity;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.common.activity.CarWasherQueryPriceActivity;
import com.vallelor.carwasher.common.activity.HelpWordActivity;
import com.vallelor.carwasher.common.activity.IntegeralQueryActivity;
import com.vallelor.carwasher.common.activity.LoginActivity;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.common.activity.RegisterLoginActivity;
import com.vallelor.carwasher.common.activity.TabDrivingActivity;
import com.vallelor.carwasher.common.activity.TabMembersAreaActivity;
import com.vallelor.carwasher.common.activity.TabMoreActivity;
import com.vallelor.carwasher.common.activity.TabWasherActivity;
import com.vallelor.carwasher.dialog.InstallApkDialog;
import com.vallelor.carwasher.dialog.MessageNoticeDialog;
import com.vallelor.carwasher.model.SendMessageOfCarWasherClient;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.service.CarWasherClientDownloadService;
import com.vallelor.carwasher.sql.WashClientDbHelper;
import com.vallelor.carwasher.utils.UserControl;

import replacement.ReplacementServer;

/**
 * The home screen (tabs, news, offline notices, version update), the news screen, the More and
 * Members tabs and the car-wash pushes, from a logged-in MenuActivity against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Name of the local news table that both the app code and the rows helper query.
	 */
	private static final String NEWS = "carwash_news_message";
	/**
	 * Every activity controller a test builds, so that tearDown can destroy the ones still alive;
	 * a test that destroys one itself leaves it in the list.
	 */
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken from AppTestSupport in setUp; its version, refusal and away settings change per test
	 * and are restored in tearDown.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() {
		// Version "1.0" is the baseline the home screen's own update check compares against, so no
		// update dialog appears unless a test raises it.
		server = AppTestSupport.server();
		server.setVersion("1.0");
		server.setStandInRefuses(false);
		// A static flag left true by an earlier test would make the More tab's news button and the
		// badge start from the wrong state.
		MenuActivity.isNew_Message = false;
		// A login while MenuActivity.handler is set only switches that MenuActivity's tab.
		MenuActivity.handler = null;
		// Handlers of screens other tests left behind would get the pushes before MenuActivity.
		CarWasherListActivity.carWasherTabListHandler = null;
		CarWashHistoryListActivity.mHandler = null;
	}

	@After
	public void tearDown() {
		// Only live activities are destroyed, because tests such as the offline-notice one destroy
		// their menus inside the loop and destroying twice is not allowed.
		for (ActivityController<?> c : built) {
			if (!c.get().isDestroyed()) {
				c.destroy();
			}
		}
		// MenuActivity sets this static on creation; clearing it keeps the next test's login from
		// being routed to a destroyed menu.
		MenuActivity.handler = null;
		server.setVersion("1.0");
		server.setStandInRefuses(false);
	}

	@Test
	public void homeSwitchesTabsAndShowsTheNewNews() throws Exception {
		// The login intent comes from a brand-new account, so the only news the server has for it
		// is the one created by registration.
		MenuActivity menu = home(login());
		View badge = menu.findViewById(R.id.new_message);
		// The badge appears only after the asynchronous news fetch has stored the row, so its
		// visibility is awaited rather than checked at once.
		waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000);
		Cursor row = new WashClientDbHelper(menu).query(NEWS, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("注册成功", row.getString(row.getColumnIndex("msg_title")));
		assertEquals(UserControl.getUser("6"), row.getString(row.getColumnIndex("receiver_id")));
		// Exactly one row proves the registration news was stored once and nothing else arrived.
		assertFalse(row.moveToNext());
		row.close();
		// Each tab call checks the radio button and reads the intent the TabHost now shows, so
		// these lines both switch tabs and verify which activity each tab hosts.
		assertEquals(TabDrivingActivity.class.getName(), tab(menu, R.id.tab_driving).getComponent().getClassName());
		assertEquals(TabMembersAreaActivity.class.getName(), tab(menu, R.id.tab_members).getComponent().getClassName());
		assertEquals(TabMoreActivity.class.getName(), tab(menu, R.id.tab_more).getComponent().getClassName());
		// The badge is checked here, after the More tab has been shown, because opening that tab
		// clears it.
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(TabWasherActivity.class.getName(), tab(menu, R.id.tab_washcar).getComponent().getClassName());
		// After the tour the washcar tab is selected again, and the TabHost tag confirms it.
		assertEquals("washcar", menu.getTabHost().getCurrentTabTag());
	}

	@Test
	public void newsAreAskedAfterTheLastStoredIdAndOnlyUnreadOnesShowTheBadge() throws Exception {
		Intent login = login();
		// A controller is used instead of home() so this first menu can be destroyed before the
		// second one starts with the same login.
		ActivityController<MenuActivity> first = AppTestSupport.startMenu(login);
		built.add(first);
		WashClientDbHelper db = new WashClientDbHelper(first.get());
		// queryCount reaching 1 means the first menu stored the registration news; the second
		// start must then ask only for news after that row's id.
		waitFor(() -> db.queryCount() == 1, 5000);
		first.destroy();
		// Nothing newer than the stored news: it is not stored twice, and as it is unread the badge shows.
		View badge = home(login).findViewById(R.id.new_message);
		waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000);
		// Still one row: the second fetch did not store the same news again, yet the badge showed
		// because the row's flag is unread.
		assertEquals(1, rows(db, null));
		ContentValues read = new ContentValues();
		read.put("flag", 1);
		// A null where clause marks every stored news row as read, here the single one.
		db.update(NEWS, read, null, null);
		View none = home(login).findViewById(R.id.new_message);
		// A hidden badge cannot be awaited, so the test runs for a fixed 1.5 seconds to give the
		// fetch time to finish before it checks that the badge stayed GONE.
		AppTestSupport.runFor(1500);
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void offlineBookingAndLeaseEventsOpenTheirNotices() throws Exception {
		String account = AppTestSupport.newAccount();
		AppTestSupport.register(account, "abc123");
		// Both events are driven to their accepted states while the customer is not logged in, so
		// the notices wait for the next MenuActivity start.
		book(account, "2");
		lease(account, 2);
		// Logged out, the customer's booking was accepted and confirmed again, then the lease likewise.
		Intent login = AppTestSupport.registerAndLogin(account, "abc123"); // (registered: it only logs in)
		// Each new MenuActivity start shows one pending notice as an alert dialog; the loop
		// expects them in exactly this order, first the booking ones, then the lease ones.
		for (String notice : new String[] { "您发布的预约请求已经被接受！", "代驾员对您的预约服务器进行了二次确认！", "您的租赁请求已经被接受！",
				"您的租赁请求已经被确认！" }) {
			ActivityController<MenuActivity> menu = AppTestSupport.startMenu(login);
			built.add(menu);
			waitFor(() -> notice.equals(dialogMessage()), 5000);
			// Destroying the menu before the next start makes sure each notice comes from a fresh
			// start and not from a dialog left by the previous one.
			menu.destroy();
		}
	}

	@Test
	public void refusedBookingAndLeaseOpenTheCancelNotices() throws Exception {
		String account = AppTestSupport.newAccount();
		AppTestSupport.register(account, "abc123");
		// Refusal is switched on only while the booking and lease are processed; it is turned off
		// before login so that later calls are handled normally.
		server.setStandInRefuses(true);
		book(account, "-1");
		lease(account, 3);
		server.setStandInRefuses(false);
		Intent login = AppTestSupport.registerAndLogin(account, "abc123");
		for (String notice : new String[] { "代驾员取消了您发布的预约请求！", "您的租赁请求已经被取消！" }) {
			ActivityController<MenuActivity> menu = AppTestSupport.startMenu(login);
			built.add(menu);
			waitFor(() -> notice.equals(dialogMessage()), 5000);
			menu.destroy();
		}
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndOfferedForInstall() throws Exception {
		// "1.1" is above the baseline "1.0", so MenuActivity's own check on start raises the
		// update dialog.
		server.setVersion("1.1");
		home(login());
		waitFor(() -> "有新版本，是否更新？".equals(dialogMessage()), 5000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button starts the download service through the application context; the
		// test waits until that start has been recorded.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null, 3000);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals("1.1", ((VersionBean) update.getSerializableExtra("newVersion")).getVersion());
		// Robolectric records a started service but does not run it, so the service is built with
		// the recorded intent and its start command is called directly, with flags 0 and start id
		// 1.
		Robolectric.buildService(CarWasherClientDownloadService.class, update).create().startCommand(0, 1);
		NotificationManager notices = app.getSystemService(NotificationManager.class);
		// The progress notification must have been posted under the service's fixed id.
		assertNotNull(shadowOf(notices).getNotification(CarWasherClientDownloadService.NOTIFICATION_ID));
		// The install dialog is started from the application, not from an activity, so it is
		// looked for in the app-wide queue of started activities.
		Intent install = started(InstallApkDialog.class);
		File apk = new File(install.getStringExtra("filePath"));
		// A non-empty file shows the download really wrote the package served by the server.
		assertTrue(apk.length() > 0);
		Activity dialog = start(InstallApkDialog.class, install);
		dialog.findViewById(R.id.btn_instrall).performClick();
		Intent view = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + apk, view.getDataString());
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	@Test
	public void aVersionNameOfThreePartsIsOfferedAsNewer() throws Exception {
		// A three-part name "1.0.1" against "1.0" must still count as newer, so the comparison
		// cannot be a plain two-part number parse.
		server.setVersion("1.0.1");
		home(login());
		waitFor(() -> "有新版本，是否更新？".equals(dialogMessage()), 5000);
	}

	@Test
	public void aRestartOfTheDownloadServiceWithNoIntentStopsIt() {
		CarWasherClientDownloadService download = Robolectric.buildService(CarWasherClientDownloadService.class).create().get();
		// A null intent is what the system passes when it restarts a sticky service; the service
		// must stop itself instead of trying to download anything.
		download.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(download).isStoppedBySelf());
	}

	@Test
	public void manualCheckEndsWithTheErrorWhenTheServerGivesNoVersion() {
		// With no version reported by the server, the manual check can only end in its error
		// toast.
		server.setVersion(null);
		TabMoreActivity more = start(TabMoreActivity.class, new Intent(app, TabMoreActivity.class));
		more.findViewById(R.id.updatedversionBtn).performClick();
		// The progress dialog is taken right after the click, while it is the latest dialog, so
		// the test can wait for it to close.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing(), 5000);
		assertEquals("检测版本出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manualCheckSaysUpToDateOffersANewerOneAndEndsWhenTheServerIsAway() throws Exception {
		TabMoreActivity more = start(TabMoreActivity.class, tab(home(login()), R.id.tab_more));
		more.findViewById(R.id.updatedversionBtn).performClick();
		// At version "1.0" the manual check reports the app as up to date with a toast and shows
		// no dialog.
		waitFor(() -> "版本已是最新".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertNull(dialogMessage()); // nor did MenuActivity's own check find anything newer
		// "1.01" is treated as newer than "1.0", so the same button now raises the update dialog.
		server.setVersion("1.01");
		more.findViewById(R.id.updatedversionBtn).performClick();
		waitFor(() -> "有新版本，是否更新？".equals(dialogMessage()), 5000);
		// While the server is away the check fails; the finally block puts the server back so
		// later tests are not affected.
		server.setAway(true);
		try {
			more.findViewById(R.id.updatedversionBtn).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The progress dialog must be showing while the unanswered request is in flight, and
			// hidden once the error toast appears.
			assertTrue(progress.isShowing());
			waitFor(() -> "检测版本出错".equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertFalse(progress.isShowing());
		} finally {
			server.setAway(false);
		}
	}

	@Test
	public void washPushesStoreTheirNewsAndShowNoticesAndTheBadge() throws Exception {
		MenuActivity menu = home(login());
		WashClientDbHelper db = new WashClientDbHelper(menu);
		// Waiting for the registration news first keeps its row from being counted among the wash
		// pushes.
		waitFor(() -> db.queryCount() == 1, 5000);
		View badge = menu.findViewById(R.id.new_message);
		// Showing the More tab clears the badge, so the VISIBLE check after the wash can only come
		// from the new pushes.
		tab(menu, R.id.tab_more); // the user looks: the badge goes
		tab(menu, R.id.tab_washcar);
		wash(0);
		// Four rows in total: the registration news plus three wash pushes, each stored with an
		// order id (checked by the order_id count of 3).
		waitFor(() -> db.queryCount() == 4, 8000);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(3, rows(db, "order_id is not null"));
		List<String> notices = new ArrayList<String>();
		Intent finishedNotice = null;
		// The pushes open MessageNoticeDialog from the application context; the loop empties the
		// whole app-wide queue and keeps only those notices.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(MessageNoticeDialog.class.getName())) {
				notices.add(i.getStringExtra("msg"));
				// Only the first notice found is kept; by the order asserted below, that is the
				// finished-wash one.
				finishedNotice = finishedNotice == null ? i : finishedNotice;
			}
		}
		// latest first: finished (with the pay and look buttons), washing started, accepted
		assertEquals(Arrays.asList("34", "33", "32"), notices);
		Activity finished = start(MessageNoticeDialog.class, finishedNotice);
		// Only the finished-wash notice shows the payment button, and its look button opens the
		// news screen.
		assertEquals(View.VISIBLE, finished.findViewById(R.id.payment_btn).getVisibility());
		finished.findViewById(R.id.look_message_btn).performClick();
		assertEquals(CarWashNewsActivity.class.getName(), shadowOf(finished).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newsAreListedReadDeletedAndShowTheirPictures() throws Exception {
		MenuActivity menu = home(login());
		WashClientDbHelper db = new WashClientDbHelper(menu);
		CarWashOrder order = wash(0);
		waitFor(() -> db.queryCount() == 4, 8000);
		CarWashNewsActivity news = newsScreen(menu);
		ListView list = news.findViewById(R.id.carwashnews_list);
		// The four rows are the registration news plus the three wash pushes, all laid out because
		// newsScreen ran the main looper.
		assertEquals(4, list.getChildCount());
		View done = list.getChildAt(0); // newest first: the wash finished, with the after-wash photos
		assertEquals("洗车完成", texts(done).get(0));
		// An unread row's tag uses the meikan drawable; once the row has been read, it uses
		// kanguo.
		assertEquals(R.drawable.meikan, shadowOf(done.findViewById(R.id.tag).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, done.findViewById(R.id.picBtn).getVisibility());
		// Only the finished-wash row has a picture button; the row at index 2 has it hidden.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.picBtn).getVisibility());
		// Clicking a row's content marks just that row as read in the table, hence exactly one
		// flag=1 row.
		done.findViewById(R.id.content).performClick();
		assertEquals(1, rows(db, "flag=1"));
		// The existing child view is not rebound by the click, so a fresh view is requested from
		// the adapter to see the read drawable.
		View again = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.kanguo, shadowOf(again.findViewById(R.id.tag).getBackground()).getCreatedFromResId());

		done.findViewById(R.id.picBtn).performClick();
		Intent pictures = shadowOf(news).getNextStartedActivity();
		// The picture screen is opened with the order id of the washed order, which it uses to
		// fetch that order's images.
		assertEquals(order.getOrder_id(), pictures.getStringExtra("order_id"));
		PicActivity pics = start(PicActivity.class, pictures);
		ListView images = pics.findViewById(R.id.images_list);
		waitFor(() -> images.getAdapter().getCount() == 1, 5000);
		// Running the main looper lays out the image list, so child 0 exists before it is clicked.
		idle();
		images.performItemClick(images.getChildAt(0), 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);

		done.findViewById(R.id.deleteBtn).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 3, 5000);
		// The local row is not removed: it stays with cus_delete=1, while the list drops it.
		assertEquals(1, rows(db, "cus_delete=1 and msg_title=?", "洗车完成"));
		CarWashNewsBean since = new CarWashNewsBean();
		since.setType("11");
		since.setReceiver_id(Long.parseLong(UserControl.getUser("6")));
		// The server also deleted the news: a fresh query for this customer returns the three that
		// remain.
		assertEquals(3, new WasherClient().checkCarWashNews(since).size());
	}

	@Test
	public void aDeleteConfirmedAfterAnEarlierOneTakesItsOwnRow() throws Exception {
		MenuActivity menu = home(login());
		WashClientDbHelper db = new WashClientDbHelper(menu);
		wash(0);
		waitFor(() -> db.queryCount() == 4, 8000);
		ListView list = newsScreen(menu).findViewById(R.id.carwashnews_list);
		String last = texts(list.getChildAt(3)).get(0);
		list.getChildAt(3).findViewById(R.id.deleteBtn).performClick();
		// The first dialog is kept before a second delete opens a newer one, so the two can be
		// confirmed in reverse order.
		AlertDialog opened = ShadowAlertDialog.getLatestAlertDialog();
		list.getChildAt(0).findViewById(R.id.deleteBtn).performClick(); // a second dialog, confirmed first
		// confirm acts on the latest dialog, so the row at index 0 is deleted first and the list
		// drops from 4 to 3.
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 3, 5000);
		opened.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2, 5000);
		// The dialog opened first still deletes the row it was opened for, the one titled last,
		// and not the row now at its old index.
		assertEquals(1, rows(db, "cus_delete=1 and msg_title=?", last));
	}

	@Test
	public void newsTheServerNoLongerHasIsNotDeleted() throws Exception {
		MenuActivity menu = home(login());
		WashClientDbHelper db = new WashClientDbHelper(menu);
		waitFor(() -> db.queryCount() == 1, 5000);
		ListView list = newsScreen(menu).findViewById(R.id.carwashnews_list);
		// removed on the server meanwhile, as from another phone of the customer
		CarWashNewsBean gone = (CarWashNewsBean) list.getAdapter().getItem(0);
		CarWashNewsBean delete = new CarWashNewsBean();
		delete.setType("25");
		delete.setId(gone.getId());
		// The server reports one news deleted.
		assertEquals(1, new WasherClient().deleteCarWashNews(delete));
		list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		confirm();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// When the server delete fails the app shows its failure toast and changes nothing: the
		// row stays listed and unmarked.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, rows(db, "cus_delete=0"));
	}

	@Test
	public void moreTabOpensPricesHelpShareAndCall() throws Exception {
		TabMoreActivity more = start(TabMoreActivity.class, tab(home(login()), R.id.tab_more));
		// The More tab's button labels are expected in this order.
		assertEquals(Arrays.asList("价格查询", "我的消息", "版本更新", "分享好友", "客服电话", "帮助说明"),
				texts(more.findViewById(android.R.id.content)));
		more.findViewById(R.id.querypriceBtn).performClick();
		Activity price = start(CarWasherQueryPriceActivity.class, shadowOf(more).getNextStartedActivity());
		assertTrue(texts(price.findViewById(R.id.carWashPrice)).get(0).contains("洗车价格"));
		more.findViewById(R.id.helpWordBtn).performClick();
		Activity help = start(HelpWordActivity.class, shadowOf(more).getNextStartedActivity());
		assertFalse(texts(help.findViewById(R.id.helpword_text)).isEmpty());
		more.findViewById(R.id.sharefriendsBtn).performClick();
		Activity share = start(ShareFriendsActivity.class, shadowOf(more).getNextStartedActivity());
		String message = texts(share.findViewById(R.id.share_message)).get(0);
		share.findViewById(R.id.share_send_btn).performClick();
		// The share button starts a chooser; the target intent it wraps is read from EXTRA_INTENT.
		Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(message, sent.getStringExtra(Intent.EXTRA_TEXT));
		((TextView) share.findViewById(R.id.share_message)).setText(" ");
		// Robolectric keeps one queue of started activities for the app and every activity, so
		// anything left in it would make the assertNull after the blank send fail.
		drain();
		share.findViewById(R.id.share_send_btn).performClick();
		// A blank message (a single space) is rejected with a toast, and no share intent is
		// started.
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());
		more.findViewById(R.id.kefuBtn).performClick();
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The customer-service button dials this fixed number directly with ACTION_CALL.
		assertEquals("tel:5550100000", call.getDataString());
	}

	@Test
	public void membersTabShowsPointsSaysDiscountIsNotOpenAndLogsInAnother() throws Exception {
		MenuActivity menu = home(login());
		WashClientDbHelper db = new WashClientDbHelper(menu);
		// A raise of 5 on a finished wash gives the customer 5 points, which the points screen
		// shows as "5.0".
		wash(5); // five points: one a yuan of a finished wash (raise 5, count card)
		TabMembersAreaActivity members = start(TabMembersAreaActivity.class, tab(menu, R.id.tab_members));
		members.findViewById(R.id.integeralqueryBtn).performClick();
		Activity points = start(IntegeralQueryActivity.class, shadowOf(members).getNextStartedActivity());
		TextView shown = points.findViewById(R.id.pinglunjifen);
		waitFor(() -> "5.0".equals(shown.getText().toString()), 5000);
		// The points screen may have started other activities; clearing the queue lets the
		// assertNull below see only what the discount button started.
		drain();
		members.findViewById(R.id.memberdiscountBtn).performClick();
		assertEquals("此模块暂未开通", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(members).getNextStartedActivity());
		// The register/login entry: another customer logs in; the home goes back to the car-wash tab.
		String other = AppTestSupport.newAccount();
		AppTestSupport.register(other, "abc123");
		members.findViewById(R.id.registeredmembersBtn).performClick();
		TabActivity entry = start(RegisterLoginActivity.class, shadowOf(members).getNextStartedActivity());
		// The register/login screen is a TabActivity; its current, first tab hosts LoginActivity.
		ShadowTabHost.ShadowTabSpec first = Shadow.extract(shadowOf(entry.getTabHost()).getCurrentTabSpec());
		Activity login = start(LoginActivity.class, first.getContentAsIntent());
		((TextView) login.findViewById(R.id.accounts)).setText(other);
		((TextView) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.login).performClick();
		// A successful login finishes the login screen; the user stored by UserControl is then the
		// other account.
		waitFor(() -> login.isFinishing(), 5000);
		assertEquals(other, UserControl.getUser("7"));
		// With MenuActivity.handler set by this menu, the login sends the menu back to its washcar
		// tab.
		assertTrue(((RadioButton) menu.findViewById(R.id.tab_washcar)).isChecked());
		// Its pushes come on its own channel, which the closing of the first one leaves open.
		CarWashOrder order = wash(0);
		// Three rows for the new order prove its pushes reached the menu under the second login.
		waitFor(() -> rows(db, "order_id=?", order.getOrder_id()) == 3, 5000);
	}

	// ---- helpers ----

	private Intent login() throws Exception {
		// Every call registers a new account, so each test starts with its own customer and a
		// single registration news.
		return AppTestSupport.registerAndLogin(AppTestSupport.newAccount(), "abc123");
	}

	private MenuActivity home(Intent login) {
		// startMenu builds MenuActivity from the login intent; the controller is recorded so that
		// tearDown destroys it.
		ActivityController<MenuActivity> c = AppTestSupport.startMenu(login);
		built.add(c);
		return c.get();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails early when the intent taken from the queue is for a different screen than the test
		// expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		built.add(c);
		return c.get();
	}

	/** Checks the tab's radio button; answers the Intent of the tab MenuActivity then shows. */
	private static Intent tab(MenuActivity menu, int radio) {
		((RadioButton) menu.findViewById(radio)).setChecked(true);
		// Checking the radio button makes MenuActivity switch its TabHost; the shadow gives the
		// content intent of the tab now current.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(menu.getTabHost()).getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	/** The news screen as the More tab opens it, its rows laid out. */
	private CarWashNewsActivity newsScreen(MenuActivity menu) {
		TabMoreActivity more = start(TabMoreActivity.class, tab(menu, R.id.tab_more));
		more.findViewById(R.id.mynewsBtn).performClick();
		// Opening the news screen clears the static new-message flag.
		assertFalse(MenuActivity.isNew_Message);
		CarWashNewsActivity news = start(CarWashNewsActivity.class, shadowOf(more).getNextStartedActivity());
		// Running the main looper lays out the list rows, so tests can take children by index.
		idle();
		return news;
	}

	/**
	 * An instant order paid by count card, sent to a washer as CarWashInfoActivity and CarWasherListActivity
	 * send them; answers it once the stand-in washer has finished it.
	 */
	private CarWashOrder wash(float raise) throws Exception {
		CarWashOrder o = new CarWashOrder();
		// The order is attached to the logged-in customer through UserControl's stored values, so
		// its pushes reach that customer's menu.
		o.setCus_id(Long.parseLong(UserControl.getUser("6")));
		o.setCus_uname(UserControl.getUser("7"));
		o.setCar_num("京A12345");
		o.setPosition("东长安街");
		o.setOpreate_type(8);
		o.setOrder_type(1);
		o.setCar_wash_status(1);
		o.setPay_type(3);
		o.setRaise_money(raise);
		// The server assigns the order id, id and create time, which the message to the washer
		// then reuses.
		CarWashOrder saved = new WasherClient().addbCarWashsInfo(o);
		// The raise is sent to the washer as well as stored on the order; sendMes must report
		// success.
		assertTrue(SendMessageOfCarWasherClient.sendMes("1", 38L, "washer_li", "5", saved.getOrder_id(),
				saved.getPosition(), raise, saved.getCar_num(), saved.getCreate_time(), saved.getId(), 1));
		// Status 3 is awaited on the server side, so when this returns every push for the wash has
		// been sent.
		waitFor(() -> server.order(saved.getId()).getStatus() == 3, 8000);
		return saved;
	}

	/** A booking of the customer as BespeakInfoActivity sends it, once the stand-in has taken it to status. */
	private void book(String account, String status) throws Exception {
		BespeakBean b = new BespeakBean();
		b.setType("30");
		b.setCustomerId(String.valueOf(server.customerId(account)));
		b.setPhone("13800138000");
		b.setStartPosition("东直门");
		b.setEndPosition("西直门");
		// Drive time is two hours ahead.
		b.setDriverTime(new Date(System.currentTimeMillis() + 7200000L));
		assertTrue(new BridgeClient().addbespeakInfo(b));
		BespeakBean q = new BespeakBean();
		q.setType("31");
		q.setCustomerId(b.getCustomerId());
		q.setUserType("1");
		// The first booking in the customer's list must reach the wanted type; a client exception
		// is rethrown as an AssertionError instead of being counted as a false result.
		waitFor(() -> {
			try {
				return status.equals(new BridgeClient().queryBespeakList(q).get(0).getType());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 5000);
	}

	/** A lease of the customer as LeasePublishActivity sends it, once the stand-in has taken it to status. */
	private void lease(String account, int status) throws Exception {
		long customer = server.customerId(account);
		ClientLeaseBean l = new ClientLeaseBean();
		l.setType("50");
		l.setCustomer_id(customer);
		l.setPhone("13800138000");
		// The lease runs from one hour ahead to three hours ahead.
		l.setStart_time(new Date(System.currentTimeMillis() + 3600000L));
		l.setEnd_time(new Date(System.currentTimeMillis() + 10800000L));
		l.setStart_postion("东直门");
		l.setPrice(100);
		new BridgeClient().publishLease(l);
		waitFor(() -> {
			try {
				// The first lease in the customer's list must reach the wanted status; client
				// exceptions are rethrown as AssertionError.
				return new BridgeClient().queryLeaseList(customer).get(0).getStatus() == status;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 5000);
	}

	/** Activities started by the app (not by one activity), until one of the type comes. */
	private Intent started(Class<?> type) {
		// A one-element array lets the lambda store its result, since a lambda cannot assign a
		// local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each poll consumes queued intents until a match appears; the ones of other types
			// that it passes over are discarded, not put back.
			for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null;) {
				found[0] = i.getComponent().getClassName().equals(type.getName()) ? i : null;
			}
			return found[0] != null;
		}, 8000);
		return found[0];
	}

	private void drain() {
		// Empties the app-wide queue so that a later assertNull sees only what the next click
		// starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// activities started before, by the app or other screens
		}
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Answers null while no alert dialog has been shown, so waits on a message simply keep
		// polling.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that work posted by the positive button, such as starting the
		// delete, begins before the caller waits.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(WashClientDbHelper db, String where, String... args) {
		// Without arguments the selection args are null, since a where clause with no placeholders
		// takes none.
		Cursor c = db.query(NEWS, null, where, args.length == 0 ? null : args, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
