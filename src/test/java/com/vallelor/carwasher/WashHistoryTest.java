/*
 * Robolectric tests of the wash history screen, its deletion and the feedback dialog on a finished
 * wash, all against the local server. Each test logs in a new account, creates its orders through
 * WasherClient as the order screens would, then opens the history from the washer tab and waits
 * for its first answer before acting on it. The screen's answers come as messages on its static
 * mHandler, which pending watches without running the main thread, so a test can check the rows
 * before and after an answer is applied. Controllers are destroyed in reverse order after each
 * test, and the car-wash channel is closed so the next login starts without it.
 */
package com.vallelor.carwasher;

import static com.vallelor.carwasher.AppTestSupport.newAccount;
import static com.vallelor.carwasher.AppTestSupport.registerAndLogin;
import static com.vallelor.carwasher.AppTestSupport.server;
import static com.vallelor.carwasher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallelor.carwasher.activity.CarWashHistoryListActivity;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.CarWashOrderDeleteBean;
import com.vallelor.carwasher.bean.ImageBean;
import com.vallelor.carwasher.bean.Washer;
import com.vallelor.carwasher.common.activity.TabWasherActivity;
import com.vallelor.carwasher.dialog.PhotoDialogActivity;
import com.vallelor.carwasher.model.CarWasherConServerThread;
import com.vallelor.carwasher.model.ManageCarWasherConServer;
import com.vallelor.carwasher.model.SendMessageOfCarWasherClient;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.UserControl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wash history (list, delete) and the feedback on a finished wash. */
@RunWith(RobolectricTestRunner.class)
public class WashHistoryTest {

	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();
	/**
	 * The logged-in customer's id, set by login and used as cus_id of every order and delete
	 * request.
	 */
	private long customerId;

	@After
	public void destroy() throws Exception {
		for (int i = built.size() - 1; i >= 0; i--) {
			built.get(i).destroy();
		}
		// Closed after the screens, so the channel's thread has ended before the next test logs
		// in.
		closeChannel();
	}

	// ---- history ----

	@Test
	public void historyListsNewestFirstAndDeletesTheSelectedOnes() throws Exception {
		login();
		CarWashOrder kept = order(3, 2);
		// Operation 50 keeps this order on the server, as the later assertNotNull shows, but its
		// row gets the cancel tag instead of the publish one.
		kept.setOpreate_type(50); // left before a washer was chosen, as LookWasherActivity sends it
		assertEquals(1, new WasherClient().delete(kept));
		CarWashOrder a = order(1, 1);
		CarWashOrder b = order(3, 1);
		ListView list = history(3);
		// Rows come newest first: b, then a, then kept, which was created before both.
		assertEquals(Arrays.asList(b.getOrder_id(), a.getOrder_id(), kept.getOrder_id()),
				Arrays.asList(text(list, 0, R.id.orderIdTextView), text(list, 1, R.id.orderIdTextView),
						text(list, 2, R.id.orderIdTextView)));
		assertEquals("次卡支付", text(list, 0, R.id.payTypeText));
		assertEquals("支付宝支付", text(list, 1, R.id.payTypeText));
		assertEquals(R.drawable.lease_list_item_publish,
				shadowOf(list.getChildAt(0).findViewById(R.id.tag).getBackground()).getCreatedFromResId());

		edit(list);
		list.getChildAt(0).findViewById(R.id.checkBtn).performClick();
		list.getChildAt(1).findViewById(R.id.checkBtn).performClick();
		// Only the two checked rows go; the server must no longer hold a or b, and kept stays with
		// the cancel tag.
		confirmDelete(list, "删除成功");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(kept.getOrder_id(), text(list, 0, R.id.orderIdTextView));
		assertEquals(R.drawable.lease_list_item_cancel,
				shadowOf(list.getChildAt(0).findViewById(R.id.tag).getBackground()).getCreatedFromResId());
		assertNull(server().order(a.getId()));
		assertNull(server().order(b.getId()));
		assertNotNull(server().order(kept.getId()));
	}

	@Test
	public void emptyHistoryShowsItsTextAndHasNothingToDelete() throws Exception {
		login();
		ListView list = history(0);
		// The empty view lives in the list's parent, not in the list.
		View empty = ((View) list.getParent()).findViewById(R.id.carwashhistory_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("暂无洗车记录", ((TextView) empty).getText().toString());
		// With no rows, the delete button answers with a toast.
		list.getRootView().findViewById(R.id.btn_history_del).performClick();
		assertEquals("记录为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteNeedsASelectionAndKeepsRowsTheServerRefuses() throws Exception {
		login();
		CarWashOrder o = order(3, 1);
		ListView list = history(1);
		edit(list);
		View root = list.getRootView();
		// Edit mode with nothing checked: the delete button toasts and shows no confirm dialog.
		root.findViewById(R.id.btn_history_del).performClick();
		assertEquals("您还没有选中要删除的订单或者您暂时还没有可以删除的订单", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The select button checks the row; the order is then deleted on the server first, so the
		// screen's delete is refused.
		root.findViewById(R.id.btn_history_select).performClick();
		CarWashOrderDeleteBean gone = new CarWashOrderDeleteBean();
		gone.setOpreate_type(28);
		gone.setCus_id(customerId);
		gone.setUtype(1);
		gone.setIds(new ArrayList<Long>(Arrays.asList(o.getId())));
		assertEquals(1, new WasherClient().deleteSomeCarWashOrder(gone));
		// The refusal keeps the row and still leaves edit mode, hiding edit_layout.
		confirmDelete(list, "您还没有选择要删除的记录选项，请重新选择");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, root.findViewById(R.id.edit_layout).getVisibility());
	}

	@Test
	public void answersChangeTheRowsOnlyOnTheScreensThread() throws Exception {
		login();
		order(3, 1);
		ListView list = history(1);
		// A second order is created after the screen has shown one, and start_query asks again.
		order(1, 1);
		((CarWashHistoryListActivity) list.getContext()).start_query();
		pending(3);
		// Message 3 is queued but the main looper has not run, so the adapter still holds the old
		// single row; it is handled while waitFor polls.
		assertEquals(1, list.getAdapter().getCount()); // the answer waits for the screen's thread
		waitFor(() -> list.getAdapter().getCount() == 2, 5000);

		edit(list);
		list.getChildAt(0).findViewById(R.id.checkBtn).performClick();
		list.getRootView().findViewById(R.id.btn_history_del).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running one task at a time stops as soon as the dialog closes, before the delete's
		// answer, message 7, is handled, so the count is still 2 when checked.
		while (sure.isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the click starts the delete, then the dialog closes
		}
		pending(7);
		assertEquals(2, list.getAdapter().getCount());
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(1, list.getAdapter().getCount());
	}

	// ---- photos and feedback ----

	@Test
	public void feedbackWithRatingTextAndPhotoIsStoredAndShown() throws Exception {
		login();
		CarWashOrder o = finished(order(3, 1));
		ListView list = history(1);
		Intent open = feedbackOpens(list);
		// The photo button is pressed with external storage mounted and MediaStoreStandIn
		// answering for MediaStore.AUTHORITY.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		PhotoDialogActivity p = build(PhotoDialogActivity.class, open);
		((Spinner) p.findViewById(R.id.Spinner01)).setSelection(2);
		((EditText) p.findViewById(R.id.feedback_content)).setText("后窗没擦干净");
		p.findViewById(R.id.btn_photo).performClick();
		Intent camera = shadowOf(p).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A real 640x480 JPEG is written where the camera Intent asked for output, so the screen
		// has an image file to read.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		// the second shot the screen asks for at once is cancelled
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, p.findViewById(R.id.gallery).getVisibility());
		assertEquals(1, ((android.widget.Gallery) p.findViewById(R.id.gallery)).getAdapter().getCount());

		submitAndReturn(p, list, open);
		CarWashOrder s = server().order(o.getId());
		// After the submit the server holds the order at status 4 with is_cus_feed 1 and the
		// chosen type and text.
		assertEquals(4, s.getStatus());
		assertEquals(1, s.getIs_cus_feed());
		// Spinner position 2 is stored as feedback type 3; the untouched spinner of the next test
		// is stored as 1.
		assertEquals(3, s.getFeedback_type());
		assertEquals("后窗没擦干净", s.getFeedback_content());
		ImageBean q = new ImageBean();
		q.setOrderid(o.getOrder_id());
		q.setOpreate_type(14);
		q.setType(3);
		// Operation 14 with type 3 lists the order's feedback pictures; exactly the one photo
		// taken was uploaded.
		assertEquals(1, new WasherClient().getPicImageUrl(q).size());
		assertEquals("后窗没擦干净", text(list, 0, R.id.customer_washer_intro));
		// The returned result refreshes the row: it shows the feedback text and hides the feedback
		// button.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.feedbackBtn).getVisibility());
	}

	@Test
	public void emptyFeedbackWithoutPhotoShowsTheRating() throws Exception {
		login();
		CarWashOrder o = finished(order(3, 1));
		ListView list = history(1);
		Intent open = feedbackOpens(list);
		PhotoDialogActivity p = build(PhotoDialogActivity.class, open);
		submitAndReturn(p, list, open);
		// With no text and no photo the stored content is empty, and the row shows the rating's
		// text in its place.
		assertEquals("", server().order(o.getId()).getFeedback_content());
		assertEquals(1, server().order(o.getId()).getFeedback_type());
		assertEquals("满意", text(list, 0, R.id.customer_washer_intro));
	}

	@Test
	public void refusedFeedbackKeepsTheDialogOpen() throws Exception {
		login();
		CarWashOrder o = finished(order(3, 1));
		ListView list = history(1);
		PhotoDialogActivity p = build(PhotoDialogActivity.class, feedbackOpens(list));
		CarWashOrderDeleteBean gone = new CarWashOrderDeleteBean();
		gone.setOpreate_type(28);
		gone.setCus_id(customerId);
		gone.setUtype(1);
		gone.setIds(new ArrayList<Long>(Arrays.asList(o.getId())));
		// The order is deleted on the server while the dialog is open, so the submit is refused
		// and the dialog must stay.
		new WasherClient().deleteSomeCarWashOrder(gone);
		p.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "网络不稳定".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(p.isFinishing());
	}

	// ---- helpers ----

	private void login() throws Exception {
		// Closing the earlier channel first keeps its ending thread from dropping the channel this
		// login makes.
		closeChannel();
		registerAndLogin(newAccount(), "abc123");
		customerId = Long.parseLong(UserControl.getUser("6"));
		// Resetting the shadows makes the later toast and dialog checks see only this test's.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
	}

	/**
	 * Closes the car-wash channel of the account logged in before and waits for its thread to end: a
	 * closed channel's thread drops the channel of whoever is logged in when it ends.
	 */
	private static void closeChannel() throws InterruptedException {
		String account = UserControl.getUser("7");
		// No earlier login, or no channel for it, means there is nothing to close.
		CarWasherConServerThread t = account == null ? null : ManageCarWasherConServer.getClientConServerThread(account);
		if (t != null) {
			ManageCarWasherConServer.removeCache(account);
			// Removing the cache entry closes the channel; join waits up to 3000 ms for its thread
			// to end.
			t.join(3000);
		}
	}

	/** An order as CarWashInfoActivity publishes it (pay type 1 Alipay / 3 count card; wash 1 instant / 2 appointment). */
	private CarWashOrder order(int payType, int washStatus) throws Exception {
		CarWashOrder o = new CarWashOrder();
		o.setOpreate_type(8);
		o.setCus_id(customerId);
		o.setCus_uname(UserControl.getUser("7"));
		o.setCar_num("京A12345");
		o.setLat("39.915");
		o.setLgt("116.404");
		o.setPosition("北京市东城区");
		o.setCus_mobile("13800138000");
		o.setOrder_type(1);
		// An instant wash (1) is published with status 0, and an appointment (2) with status 1 and
		// a deadline two hours ahead, 7200000 ms; a count-card order costs 0, any other 30.
		o.setStatus(washStatus == 1 ? 0 : 1);
		o.setCar_wash_status(washStatus);
		o.setDeadline(washStatus == 2 ? new Date(System.currentTimeMillis() + 7200000L) : null);
		o.setPay_type(payType);
		o.setPrice(payType == 3 ? 0 : 30);
		// The returned order is the server's copy, carrying the id and order_id the tests look up
		// later.
		return new WasherClient().addbCarWashsInfo(o);
	}

	/** A washer takes the order the way CarWasherListActivity sends it, and the stand-in washes the car. */
	private CarWashOrder finished(final CarWashOrder o) throws Exception {
		server().setStandInStepMillis(20);
		Washer q = new Washer();
		q.setOpreate_type(17);
		q.setLatitude("39.915000");
		q.setLongitude("116.404000");
		q.setRadius(5);
		// The first online washer within radius 5 of the order's point gets the order; if none is
		// online nothing is sent and the wait below times out.
		for (Washer w : new WasherClient().queryCarWasher(q)) {
			if (w.getOnline() == 1) {
				assertTrue(SendMessageOfCarWasherClient.sendMes("1", 38L, w.getUsername(), "5", o.getOrder_id(),
						o.getPosition(), 0, o.getCar_num(), o.getCreate_time(), o.getId(), 1));
				break;
			}
		}
		waitFor(() -> server().order(o.getId()).getStatus() == 3, 5000);
		return o;
	}

	/** The history as the washer tab opens it, once its query is answered with the given number of rows. */
	private ListView history(int rows) {
		TabWasherActivity tab = build(TabWasherActivity.class, null);
		tab.findViewById(R.id.carwasherHistoryListBtn).performClick();
		Intent next = shadowOf(tab).getNextStartedActivity();
		ActivityController<CarWashHistoryListActivity> c = Robolectric.buildActivity(CarWashHistoryListActivity.class, next);
		built.add(c);
		final boolean[] answered = new boolean[1];
		// The observer is registered after create but before start and resume, so no notification
		// from the first answer can come before it.
		c.create();
		final ListView list = c.get().findViewById(R.id.carwashhistory_list);
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answered[0] = true;
			}
		});
		c.start().resume().visible();
		// The screen shows at most two rows, so 3 rows means 2 children and 0 rows means none.
		waitFor(() -> answered[0] && list.getAdapter().getCount() == rows && list.getChildCount() == Math.min(rows, 2), 5000);
		return list;
	}

	private <T extends Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		built.add(c);
		return c.get();
	}

	/** A text of a row as the list's adapter shows it (the screen has room for two rows). */
	private static String text(ListView list, int row, int id) {
		// getView with no view to reuse builds a fresh row, so rows beyond the two shown can be
		// read too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Waits, without running the screen's thread, until a worker has handed the screen its answer. */
	private static void pending(int what) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for up to 5000 ms and fails with no answer past that; the main looper
		// is never run, so the message stays queued.
		while (!CarWashHistoryListActivity.mHandler.hasMessages(what)) {
			assertTrue("no answer", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static void edit(ListView list) {
		// This button toggles edit mode; the first row's check button turning visible shows it is
		// on.
		list.getRootView().findViewById(R.id.carwash_history_btn_delete).performClick();
		waitFor(() -> list.getChildAt(0).findViewById(R.id.checkBtn).getVisibility() == View.VISIBLE, 2000);
	}

	private static void confirmDelete(ListView list, String toast) {
		list.getRootView().findViewById(R.id.btn_history_del).performClick();
		// Confirms the dialog and waits for the toast that ends this delete, whether success or
		// refusal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private static Intent feedbackOpens(ListView list) {
		list.getChildAt(0).findViewById(R.id.feedbackBtn).performClick();
		// The feedback button starts its dialog from the history screen, and that Intent is
		// checked to target PhotoDialogActivity.
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(PhotoDialogActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	/** Submits, then hands the screen's result back to the history as Android does. */
	private static void submitAndReturn(PhotoDialogActivity p, ListView list, Intent open) {
		p.findViewById(R.id.btn_submit).performClick();
		waitFor(p::isFinishing, 5000);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// The dialog's result code and Intent go back through the Intent that opened it, and the
		// row's driverIntroLabel turning visible shows the history took them.
		shadowOf((Activity) list.getContext()).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitFor(() -> list.getChildAt(0).findViewById(R.id.driverIntroLabel).getVisibility() == View.VISIBLE, 2000);
	}

	/** The device's media store: a camera output file given as file:// is scanned and keeps its Uri. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public boolean onCreate() {
			// true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
