/*
 * Drives the member-card, card-recharge and Alipay screens the way a logged-in customer would, and
 * checks both what they show and what ends up on the replacement server. Each test makes its own
 * account through customer, with or without a card whose password is set through its dialog. It
 * then follows the Intents each screen starts, building the next activity from them.
 * PayTask.setPaidForTest decides whether the payment call succeeds; it is reset before and after
 * every test so a paid state never carries over. Server answers arrive through the main looper, so
 * every check that depends on them sits inside waitFor.
 */
package com.vallelor.carwasher;

import static com.vallelor.carwasher.AppTestSupport.server;
import static com.vallelor.carwasher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;
import com.vallelor.carwaher.alixpay.AlixPayActivity;
import com.vallelor.carwaher.alixpay.PayResult;
import com.vallelor.carwaher.alixpay.Product;
import com.vallelor.carwasher.activity.CarWashHistoryListActivity;
import com.vallelor.carwasher.activity.CarWashInfoActivity;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.MyCardBean;
import com.vallelor.carwasher.bridge.dialog.CreateZbcardPwdDialogAtivity;
import com.vallelor.carwasher.common.activity.MyZbCardListActivity;
import com.vallelor.carwasher.common.activity.TabMembersAreaActivity;
import com.vallelor.carwasher.dialog.MyZbCardDialog;
import com.vallelor.carwasher.model.WasherClient;

/** Member cards, card recharge and Alipay payment, from a logged-in customer. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

	/**
	 * One limit for every wait on a server answer, in milliseconds.
	 */
	private static final long WAIT = 20000;
	private static final String ADDRESS = "北京市东城区东长安街1号";
	/**
	 * Three hours ahead and to the minute, so the appointment lies in the future; the pay screen
	 * is expected to show it with ":00" seconds added.
	 */
	private static final String WHEN = new SimpleDateFormat("yyyy-MM-dd HH:mm")
			.format(new Date(System.currentTimeMillis() + 3 * 3600_000L));

	@Before
	public void setUp() {
		server();
		// Each test starts unpaid; only the tests that want a successful payment switch it on.
		PayTask.setPaidForTest(false);
		// Clears earlier toasts so the latest toast a test reads was shown during that test.
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		PayTask.setPaidForTest(false);
	}

	/** Registers and logs in a new customer; with a card, sets its password as registration goes on. */
	private static String customer(boolean withCard) throws Exception {
		String account = AppTestSupport.newAccount();
		AppTestSupport.registerAndLogin(account, "abc123");
		if (withCard) {
			// The password dialog is built directly with the extras it reads: the customer's id
			// from the server and company 1.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateZbcardPwdDialogAtivity.class);
			intent.putExtra("customer_id", String.valueOf(server().customerId(account)));
			intent.putExtra("company_id", 1);
			Activity dialog = Robolectric.buildActivity(CreateZbcardPwdDialogAtivity.class, intent).setup().get();
			((EditText) dialog.findViewById(R.id.payCardPassword)).setText("654321");
			((EditText) dialog.findViewById(R.id.confirm_payCardPassword)).setText("654321");
			dialog.findViewById(R.id.dialog_btn_comfirm).performClick();
			// The dialog finishes only once the password is accepted, so the card exists when
			// customer returns.
			waitFor(dialog::isFinishing, WAIT);
		}
		// getNextStartedActivity removes one Intent per call, so the empty loop drains the queue
		// and later reads see only what the test itself starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what login and registration opened is left behind
		}
		return account;
	}

	/** The number of the customer's card, as the app's client reads it from the server. */
	private static String card(String account) throws Exception {
		// Takes the first card in the list, so it is used only for customers made with a card; for
		// one without, get(0) throws.
		return new WasherClient().queryCurrentMyCardInfo(String.valueOf(server().customerId(account))).get(0).getQrcode();
	}

	private static Intent next(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, WAIT);
		// Waits with peek and then takes the Intent, so each started activity is returned once.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The card list as the Members tab opens it, once its rows (or its toast) are shown. */
	private static ActivityController<MyZbCardListActivity> cardList(Intent intent) {
		ActivityController<MyZbCardListActivity> c = Robolectric.buildActivity(MyZbCardListActivity.class, intent).setup();
		ListView list = (ListView) c.get().findViewById(R.id.my_card_list);
		// Either rows or the no-card toast ends the wait, so it serves customers with and without
		// a card.
		waitFor(() -> list.getChildCount() > 0 || "暂无众帮卡".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		return c;
	}

	@Test
	public void myCardsListsTheCardAndOpensItsImage() throws Exception {
		String account = customer(true);
		ActivityController<TabMembersAreaActivity> members = Robolectric.buildActivity(TabMembersAreaActivity.class).setup();
		members.get().findViewById(R.id.mycardBtn).performClick();
		// The card list is opened with the very Intent the Members tab's card button started.
		ActivityController<MyZbCardListActivity> c = cardList(shadowOf(members.get()).getNextStartedActivity());
		View row = ((ListView) c.get().findViewById(R.id.my_card_list)).getChildAt(0);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(card(account), ((TextView) row.findViewById(R.id.cardQrcode)).getText().toString());
		// A card just made has a balance of 0.0.
		assertEquals("0.0", ((TextView) row.findViewById(R.id.cardBalance)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.buyCardTime)).getText().toString().startsWith(today));
		ImageView qr = (ImageView) row.findViewById(R.id.qrcodeCardImage);
		// The small QR image is filled in later, so the wait holds until a bitmap is shown.
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, WAIT);
		row.findViewById(R.id.clickBtn).performClick();
		Intent dialogIntent = shadowOf(c.get()).getNextStartedActivity();
		ActivityController<MyZbCardDialog> d = Robolectric.buildActivity(MyZbCardDialog.class, dialogIntent).setup();
		ImageView big = (ImageView) d.get().findViewById(R.id.myZbCardImage);
		waitFor(() -> big.getDrawable() instanceof BitmapDrawable, WAIT);
		// assertSame expects the dialog to show the same Bitmap object as the row, not a fresh
		// rendering of it.
		assertSame(((BitmapDrawable) qr.getDrawable()).getBitmap(), ((BitmapDrawable) big.getDrawable()).getBitmap());
		// Controllers are destroyed in the reverse order of creation.
		d.destroy();
		c.destroy();
		members.destroy();
	}

	@Test
	public void customerWithoutCardSeesNoCardToast() throws Exception {
		customer(false);
		// A customer without a card opens the list with a plain Intent; no Members tab is needed.
		ActivityController<MyZbCardListActivity> c = cardList(new Intent(RuntimeEnvironment.getApplication(), MyZbCardListActivity.class));
		assertEquals("暂无众帮卡", ShadowToast.getTextOfLatestToast());
		// getCount reads the adapter, so this proves there are no rows at all, not merely none
		// laid out.
		assertEquals(0, ((ListView) c.get().findViewById(R.id.my_card_list)).getCount());
		c.destroy();
	}

	/** CarWashInfoActivity as MapViewActivity opens it for an appointment, its price shown. */
	private static ActivityController<CarWashInfoActivity> washInfo() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CarWashInfoActivity.class);
		// Coordinates, address, city and the Appointment wash type are the extras the screen
		// reads.
		it.putExtra("lat", 39.915);
		it.putExtra("lon", 116.404);
		it.putExtra("pos", ADDRESS);
		it.putExtra("cityString", "北京市");
		it.putExtra("WashCarType", "Appointment");
		ActivityController<CarWashInfoActivity> c = Robolectric.buildActivity(CarWashInfoActivity.class, it).setup();
		TextView price = (TextView) c.get().findViewById(R.id.carWashPrice);
		// The price is filled in from a server answer, so the screen is returned only once it is
		// shown.
		waitFor(() -> price.getText().length() > 0, WAIT);
		return c;
	}

	/** Fills in the appointment and confirms it in the dialog that asks. */
	private static void confirm(Activity info) {
		((EditText) info.findViewById(R.id.carDescribeInfomationText)).setText("白色轿车");
		((EditText) info.findViewById(R.id.carNumInfomationText)).setText("京A12345");
		((EditText) info.findViewById(R.id.customeMobileEdit)).setText("13800138000");
		((EditText) info.findViewById(R.id.carWashEndTime)).setText(WHEN);
		info.findViewById(R.id.confirmBtn).performClick();
		// Accepts the confirmation dialog the confirm click opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Card pay with a card short of the price: the recharge offer, taken, opens ZbCardPayActivity. */
	private static ActivityController<ZbCardPayActivity> rechargeOffer(ActivityController<CarWashInfoActivity> c) {
		CarWashInfoActivity info = c.get();
		((Spinner) info.findViewById(R.id.payTypeSpinner)).setSelection(1);
		TextView price = (TextView) info.findViewById(R.id.carWashPrice);
		// Card pay shows 25.0, against 30.0 for Alipay in alipayWashOrderIsStoredOnceItIsPaid, so
		// this wait also proves the pay type change reached the price; a new card's 0.0 is short
		// of it.
		waitFor(() -> "25.0".equals(price.getText().toString()), WAIT);
		confirm(info);
		// Waits for the recharge dialog, which appears because the balance cannot cover the price.
		waitFor(() -> "优洁卡充值".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), WAIT);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the offer starts ZbCardPayActivity, which is built from that Intent.
		return Robolectric.buildActivity(ZbCardPayActivity.class, next(info)).setup();
	}

	@Test
	public void rechargeFromTheWashOfferIsPaidAndCreditsTheCard() throws Exception {
		String account = customer(true);
		ActivityController<CarWashInfoActivity> c = washInfo();
		ActivityController<ZbCardPayActivity> pc = rechargeOffer(c);
		ZbCardPayActivity pay = pc.get();
		assertEquals(card(account), ((TextView) pay.findViewById(R.id.cardNum)).getText().toString());
		// The pay screen shows the card's current balance with its unit.
		assertEquals("0.0元", ((TextView) pay.findViewById(R.id.balance)).getText().toString());
		// An amount must be chosen before buying, or only a toast is shown.
		pay.findViewById(R.id.money_50).performClick();
		PayTask.setPaidForTest(true);
		pay.findViewById(R.id.buyButton).performClick();
		View complete = pay.findViewById(R.id.completeMoney);
		// The complete button becomes visible only after a successful payment.
		waitFor(() -> complete.getVisibility() == View.VISIBLE, WAIT);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The payment string sent to Alipay carries a notify_url field.
		assertTrue(pay.payInfo.contains("&notify_url=\""));
		complete.performClick();
		ActivityController<MyZbCardListActivity> list = cardList(shadowOf(pay).getNextStartedActivity());
		View row = ((ListView) list.get().findViewById(R.id.my_card_list)).getChildAt(0);
		// 0.0 plus the 50 recharged gives 50.0 on the list the complete button opens.
		assertEquals("50.0", ((TextView) row.findViewById(R.id.cardBalance)).getText().toString());
		list.destroy();
		pc.destroy();
		c.destroy();
	}

	@Test
	public void unpaidRechargeShowsFailureAndLeavesTheBalance() throws Exception {
		String account = customer(true);
		ActivityController<CarWashInfoActivity> c = washInfo();
		ActivityController<ZbCardPayActivity> pc = rechargeOffer(c);
		ZbCardPayActivity pay = pc.get();
		// Buying with no amount chosen shows a toast and starts no payment.
		pay.findViewById(R.id.buyButton).performClick();
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.money_100).performClick();
		pay.findViewById(R.id.buyButton).performClick();
		// Payment was never switched to paid, so the failure toast comes back.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		// The server's balance is still 0.0, compared within 0.001.
		assertEquals(0.0, server().card(card(account)).getBalance(), 0.001);
		assertEquals(View.GONE, pay.findViewById(R.id.completeMoney).getVisibility());
		pc.destroy();
		c.destroy();
	}

	@Test
	public void rechargeTheServerRefusesIsShownAsFailed() throws Exception {
		customer(false);
		MyCardBean unknown = new MyCardBean(); // a card the server does not know: no recharge order
		unknown.setQrcode("ZB0199999999");
		Bundle bundle = new Bundle();
		bundle.putSerializable("myCardBean", unknown);
		// The pay screen reads the card from the "myCardBean" entry of a Bundle stored under
		// "bundle".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZbCardPayActivity.class).putExtra("bundle", bundle);
		ActivityController<ZbCardPayActivity> pc = Robolectric.buildActivity(ZbCardPayActivity.class, intent).setup();
		pc.get().findViewById(R.id.money_50).performClick();
		// The payment itself succeeds, so the failure shown comes only from the server refusing
		// the recharge.
		PayTask.setPaidForTest(true);
		pc.get().findViewById(R.id.buyButton).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		assertEquals(View.GONE, pc.get().findViewById(R.id.completeMoney).getVisibility());
		pc.destroy();
	}

	/** The appointment paid with Alipay (the first pay type): the pay screen CarWashInfoActivity opens. */
	private static ActivityController<AlixPayActivity> alipay(ActivityController<CarWashInfoActivity> c) {
		// The pay type is left at its first entry, so confirming opens AlixPayActivity rather than
		// the recharge offer.
		confirm(c.get());
		return Robolectric.buildActivity(AlixPayActivity.class, next(c.get())).setup();
	}

	/** The customer's wash orders on the server. */
	private static List<CarWashOrder> orders(String account) throws Exception {
		CarWashOrder q = new CarWashOrder();
		q.setCus_id(server().customerId(account));
		q.setOpreate_type(7);
		return new WasherClient().queryCarWashOrdersList(q);
	}

	@Test
	public void alipayWashOrderIsStoredOnceItIsPaid() throws Exception {
		String account = customer(false);
		ActivityController<CarWashInfoActivity> c = washInfo();
		ActivityController<AlixPayActivity> pc = alipay(c);
		AlixPayActivity pay = pc.get();
		// The pay screen repeats the appointment: price, time and address.
		assertEquals("30.0", pay.carwashpriceLabel.getText().toString());
		assertEquals(WHEN + ":00", pay.carwashtimeLabel.getText().toString());
		assertEquals(ADDRESS, pay.carwashaddressLabel.getText().toString());
		PayTask.setPaidForTest(true);
		pay.findViewById(R.id.buyButton).performClick();
		View complete = pay.findViewById(R.id.complete);
		waitFor(() -> complete.getVisibility() == View.VISIBLE, WAIT);
		// The Alipay order string carries a notify_url field.
		assertTrue(pay.getOrderInfo("洗车", "上门洗车", "30.0").contains("&notify_url=\""));
		// Payment alone stores nothing; the order reaches the server only when complete is
		// clicked.
		assertTrue(orders(account).isEmpty());
		server().setAway(true); // the order does not reach the server: said so, and complete stays for another try
		try {
			complete.performClick();
			waitFor(() -> "洗车信息发布失败".equals(ShadowToast.getTextOfLatestToast()), WAIT);
			assertFalse(pay.isFinishing());
		} finally {
			// The server is brought back even if the checks fail, so later tests can reach it.
			server().setAway(false);
		}
		// The second try reaches the server and opens the wash history.
		complete.performClick();
		assertEquals(CarWashHistoryListActivity.class.getName(), next(pay).getComponent().getClassName());
		List<CarWashOrder> stored = orders(account);
		assertEquals(1, stored.size());
		// The stored order has pay type 1 and the appointment's address.
		assertEquals(1, stored.get(0).getPay_type());
		assertEquals(ADDRESS, stored.get(0).getPosition());
		pc.destroy();
		c.destroy();
	}

	@Test
	public void unpaidAlipayWashOrderIsNotStored() throws Exception {
		String account = customer(false);
		ActivityController<CarWashInfoActivity> c = washInfo();
		ActivityController<AlixPayActivity> pc = alipay(c);
		// Payment was never switched to paid, so buying fails and no complete button appears.
		pc.get().findViewById(R.id.buyButton).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), WAIT);
		assertEquals(View.GONE, pc.get().findViewById(R.id.complete).getVisibility());
		assertTrue(orders(account).isEmpty());
		pc.destroy();
		c.destroy();
	}

	@Test
	public void alipayScreenWithoutItsOrderCloses() {
		Product lost = new Product(); // as a new process has it
		lost.setOrderInfo(null);
		lost.setDataList(null);
		// With no order on the shared product, the screen finishes during setup.
		assertTrue(Robolectric.buildActivity(AlixPayActivity.class).setup().get().isFinishing());
	}

	@Test
	public void payResultReadsTheStatuses() {
		// The result holds a closing brace inside quotes; the test expects it kept, so the result
		// is read up to its last closing brace.
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={sign=\"a}b\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("sign=\"a}b\"&success=\"true\"", paid.getResult());
		assertEquals("8000", new PayResult("resultStatus={8000};memo={处理中};result={}").getResultStatus());
		assertEquals("6001", new PayResult("resultStatus={6001};memo={用户中途取消};result={}").getResultStatus());
		// Input that is empty or has no resultStatus part gives a null status.
		assertNull(new PayResult("").getResultStatus());
		assertNull(new PayResult("memo={x}").getResultStatus());
	}
}
