/*
 * Robolectric tests of a logged-in customer's session against the local server: the offline dialog
 * while the server is away and its closing once the server returns, a second login over raw
 * sockets forcing this one offline, and the back key's exit. setUp and tearDown both stop the
 * heartbeat threads, and tearDown brings the server back, because those threads and the server's
 * away state outlive a test. started drains the application's started Intents, so tests first
 * discard what the login opened.
 */
package com.vallelor.carwasher;

import static com.vallelor.carwasher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.vallelor.carwasher.bridge.activity.OfflineDialog;
import com.vallelor.carwasher.bridge.bean.User;
import com.vallelor.carwasher.bridge.model.BridgeHeartCheckThread;
import com.vallelor.carwasher.bridge.model.BridgeMsgThreadCache;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.model.HeartCheckThread;
import com.vallelor.carwasher.model.ManageCarWasherConServer;

import replacement.ReplacementServer;

/** A logged-in customer's session: the connection lost and back, logged in elsewhere, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	private ReplacementServer server;
	private ActivityController<MenuActivity> menu;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		// The static handler would otherwise still point at an earlier test's menu.
		MenuActivity.handler = null;
		AppTestSupport.stopHeartbeats();
	}

	@After
	public void tearDown() throws Exception {
		// A test that fails while the server is away would otherwise leave it away for the next
		// one.
		server.setAway(false);
		AppTestSupport.stopHeartbeats();
		if (menu != null) {
			menu.destroy();
		}
	}

	/** Logs a new account in through LoginActivity and opens the MenuActivity it starts. */
	private String loggedInMenu() throws Exception {
		String account = AppTestSupport.newAccount();
		menu = Robolectric.buildActivity(MenuActivity.class, AppTestSupport.registerAndLogin(account, "abc123")).setup();
		return account;
	}

	/** Waits for the app to start the screen, started from anywhere in the app, and returns its Intent. */
	private static Intent started(Class<?> screen) {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Intents for other screens are consumed and dropped; each poll drains the queue until
			// the wanted screen turns up or nothing is left.
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				found[0] = screen.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	@Test
	public void lostConnectionShowsTheOfflineDialogUntilTheServerIsBack() throws Exception {
		String account = loggedInMenu();
		// MenuActivity's heartbeats beat without pause from the moment it opens: they are started again once
		// the login has settled, so that no reconnect of theirs is under way when the server goes
		AppTestSupport.stopHeartbeats();
		// Letting the login settle for 300 ms, then draining its Intents, makes started see only
		// what the lost connection opens.
		AppTestSupport.runFor(300);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the login opened
		}
		new HeartCheckThread().start();
		new BridgeHeartCheckThread().start();
		// With the server away the restarted heartbeats fail, which must open the offline dialog
		// with the reconnecting text.
		server.setAway(true);
		Intent offline = started(OfflineDialog.class);
		assertEquals("与服务器断开连接，正在重连....", offline.getStringExtra("content"));
		AppTestSupport.runFor(300); // nothing may close the dialog while the server is away
		Activity dialog = Robolectric.buildActivity(OfflineDialog.class, offline).setup().get();
		assertFalse(dialog.isFinishing());
		server.setAway(false);
		// Once the server is back the dialog finishes itself, a success toast shows, and both
		// channels of the account are registered again.
		waitFor(dialog::isFinishing, 10000);
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> BridgeMsgThreadCache.get(account) != null
				&& ManageCarWasherConServer.getClientConServerThread(account) != null, 10000);
	}

	@Test
	public void aSecondLoginElsewhereForcesThisOneOffline() throws Exception {
		String account = AppTestSupport.newAccount();
		AppTestSupport.registerAndLogin(account, "abc123");
		// The second login goes over plain sockets, as another device would: a login object on the
		// account port, answered with a message of type 1, then a connection on the driver
		// channel.
		try (Socket login = new Socket("127.0.0.1", ReplacementServer.ACCOUNT_PORT);
				Socket bridge = new Socket("127.0.0.1", ReplacementServer.DRIVER_CHANNEL_PORT)) {
			login.setSoTimeout(5000);
			bridge.setSoTimeout(5000);
			User u = new User();
			u.setAccount(account);
			u.setPassword("abc123");
			u.setOperation("login");
			u.setType("1");
			new ObjectOutputStream(login.getOutputStream()).writeObject(u);
			assertEquals("1", ((com.vallelor.carwasher.bridge.bean.YQMessage) new ObjectInputStream(login.getInputStream()).readObject()).getType());
			org.valleLor.server.common.User c = new org.valleLor.server.common.User();
			c.setOperation("connection");
			c.setAccount(account);
			new ObjectOutputStream(bridge.getOutputStream()).writeObject(c);
			new ObjectInputStream(bridge.getInputStream()).readObject();
			// The server's handling of that second login reaches this device as the forced-offline
			// dialog.
			Intent offline = started(OfflineDialog.class);
			assertEquals("您的帐号在另一地点登录，被迫下线！", offline.getStringExtra("content"));
			Activity dialog = Robolectric.buildActivity(OfflineDialog.class, offline).setup().get();
			// this device's heartbeats, as MenuActivity starts them, beat for a while
			new HeartCheckThread().start();
			new BridgeHeartCheckThread().start();
			AppTestSupport.runFor(1000);
			AppTestSupport.stopHeartbeats();
			// Heartbeats running for a second after the forced logout must not close the dialog.
			assertFalse(dialog.isFinishing());
			// its reconnect was refused: no channel is left, or only the ended thread of a refusal that came
			// before reConnectBridge stored it
			waitFor(() -> BridgeMsgThreadCache.get(account) == null || !BridgeMsgThreadCache.get(account).isAlive(), 5000);
			// The newer login's sockets must still be open: refusing this device's reconnect did
			// not drop them.
			assertTrue(open(login));
			assertTrue(open(bridge));
		}
	}

	/** True while the peer keeps the socket open: a read waits (or finds data) instead of the stream's end. */
	private static boolean open(Socket s) throws Exception {
		// 300 ms is long enough to tell a waiting read from an ended stream; a byte that does
		// arrive is consumed by the check.
		s.setSoTimeout(300);
		try {
			return s.getInputStream().read() >= 0;
		} catch (SocketTimeoutException e) {
			return true;
		}
	}

	@Test
	public void backAsksAndExitEndsEveryScreen() throws Exception {
		loggedInMenu();
		AppTestSupport.stopHeartbeats();
		MenuActivity m = menu.get();
		Activity more = Robolectric.buildActivity(com.vallelor.carwasher.common.activity.TabMoreActivity.class,
				AppTestSupport.tabIntent(m, MenuActivity.TAG_MORE)).setup().get();
		// The back key is taken by the menu and shows the exit question instead of closing it.
		assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出众帮洗车?如果您退出本系统，那么您将无法及时收到系统消息.", shadowOf(ask).getMessage().toString());
		// The negative button only closes the question; the menu must stay open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ask.isShowing(), 5000);
		assertFalse(m.isFinishing());
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button finishes the menu and the more tab built from it, and kills the
		// process, which ShadowProcess records.
		waitFor(() -> m.isFinishing() && more.isFinishing(), 5000);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
