/*
 * Gives the Robolectric tests one place to reach the replacement server, to drive the main looper
 * while the app's background threads answer through Handlers, to read what a screen shows, and to
 * create and log in customers. waitFor is the loop the rest builds on: runFor, registerAndLogin
 * and the tests all idle the main looper inside it. The heartbeat threads MenuActivity starts
 * share the static isCHECK flags with this class, which lowers them in stopHeartbeats, so
 * startMenu runs that straight after setup. realSleeps changes how SystemClock.sleep behaves, for
 * the running test only.
 */
package com.vallelor.carwasher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import com.vallelor.carwasher.bridge.bean.User;
import com.vallelor.carwasher.bridge.bean.YQMessage;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.bridge.model.BridgeHeartCheckThread;
import com.vallelor.carwasher.common.activity.LoginActivity;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.model.HeartCheckThread;

import replacement.ReplacementServer;

/**
 * What the tests share: the replacement server on loopback, idling the main looper until a background
 * thread's answer is shown, the texts on a screen, and a registered and logged-in customer.
 */
public final class AppTestSupport {

	/**
	 * Counter added to every name newAccount makes, so two calls that read the same clock value
	 * still give different names; it is read and raised only under the class lock.
	 */
	private static int accounts;

	private AppTestSupport() {
	}

	/** Starts the replacement server once and points the app's settings at it. */
	public static ReplacementServer server() {
		// Called by each test's setUp and again by register, so the server is up whichever of them
		// runs first.
		return ReplacementServer.start();
	}

	/** Idles the main looper until the condition holds, as the app's Handlers answer there. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		// The deadline is wall-clock time, not Robolectric's clock, because the answers waited for
		// come from real threads.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Idles before checking, so anything already posted runs first and a condition that is
			// already true returns without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is tested only after an idle and a check, so even a timeout of 0 gets
			// one try.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The 20 ms pause gives the background threads real time to post their answers
				// before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure rather than going unnoticed.
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper answer for that many milliseconds of real time, as the app's threads go on. */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition turns true only once the time has passed, so the looper keeps being idled
		// until then; the extra 5000 ms keeps the timeout from firing first. Example: runFor(300)
		// returns after about 300 ms and fails only after 5300 ms.
		waitFor(() -> System.currentTimeMillis() > end, millis + 5000);
	}

	/** The texts of every TextView (buttons and fields too) under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not VISIBLE is skipped together with all its children, so text inside a
		// hidden panel is not listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text wins over hint; an empty EditText lists its hint in brackets so a test can tell
			// it from typed text, e.g. hint "Name" gives "[Name]".
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			} else if (view instanceof EditText && hint != null && hint.length() > 0) {
				out.add("[" + hint + "]");
			}
		}
		// Children are visited depth-first in index order, which yields the layout order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The Intent a TabActivity set as the content of its tab with this tag. */
	public static Intent tabIntent(TabActivity tabs, String tag) {
		// The tab's content Intent is read from Robolectric's shadows of the TabHost and of the
		// spec with this tag.
		ShadowTabHost host = Shadow.extract(tabs.getTabHost());
		return Shadow.<ShadowTabHost.ShadowTabSpec>extract(host.getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Ends the heartbeat threads MenuActivity starts (under Robolectric SystemClock.sleep does not wait, so
	 * they beat without pause) and waits until they are gone.
	 */
	public static void stopHeartbeats() throws InterruptedException {
		// Every live thread is checked, each with its own 10 s limit; threads of other types leave
		// the inner loop at once.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			long end = System.currentTimeMillis() + 10000;
			// a thread that has just started sets its flag again, so the flag is lowered until it ends
			while ((t instanceof HeartCheckThread || t instanceof BridgeHeartCheckThread) && t.isAlive()
					&& System.currentTimeMillis() < end) {
				// Both flags are lowered on every round because a heartbeat thread that has just
				// started raises its flag again.
				HeartCheckThread.isCHECK = false;
				BridgeHeartCheckThread.isCHECK = false;
				// Waits up to 20 ms for the thread to end, then the loop checks it again.
				t.join(20);
			}
		}
	}

	/**
	 * For the running test, SystemClock.sleep on a background thread waits as on a device (Robolectric only moves
	 * its clock, so the app's polling threads would spin). Robolectric drops the listener after the test.
	 */
	public static void realSleeps() {
		try {
			// The shadow clock and its Listener type are reached by name and addListener is made
			// accessible; if any of them is absent, the test fails with IllegalStateException.
			Class<?> clock = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock");
			Class<?> listener = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
			// The main thread is kept so that only background threads are made to sleep; the tests
			// themselves move the clock from the main thread.
			Thread main = Looper.getMainLooper().getThread();
			// The proxy answers equals and hashCode by identity so the clock can hold and compare
			// it; every other call returns null.
			Object sleeper = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] { listener }, (p, m, a) -> {
				if (m.getName().equals("equals")) {
					return p == a[0];
				} else if (m.getName().equals("hashCode")) {
					return System.identityHashCode(p);
				} else if (m.getName().equals("onClockAdvanced") && Thread.currentThread() != main) {
					try {
						// Sleeps for as long as the clock was moved, e.g. SystemClock.sleep(500)
						// on a polling thread now takes about 500 ms of real time.
						Thread.sleep(((Duration) a[0]).toMillis());
					} catch (InterruptedException e) {
						// Keeps the interrupt flag set for the sleeping thread instead of dropping
						// it.
						Thread.currentThread().interrupt();
					}
				}
				return null;
			});
			Method add = clock.getDeclaredMethod("addListener", listener);
			add.setAccessible(true);
			add.invoke(null, sleeper);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new account name, unique in this run. */
	public static synchronized String newAccount() {
		// The clock part is cut to at most eight digits and the counter is appended, e.g. a
		// remainder of 12345678 with counter 3 gives "user12345678x3".
		return "user" + System.nanoTime() % 100000000L + "x" + (accounts++);
	}

	/** Registers a customer on the server the way RegisterActivity sends it; returns the server's answer type. */
	public static String register(String account, String password) throws Exception {
		// Makes sure the server is running before the client sends anything.
		server();
		User user = new User();
		user.setAccount(account);
		user.setPassword(password);
		// The profile values are fixed for every customer; only the account and password differ
		// between calls.
		user.setCompanyid(1);
		user.setOperation("register");
		user.setAge(30);
		user.setSex("男");
		user.setMobile("13800138000");
		user.setAddress("北京");
		user.setType("1");
		user.setTarget(1);
		YQMessage reply = new BridgeClient().sendRegisterInfo(user);
		// A missing reply gives null instead of throwing, so a test can assert on it.
		return reply == null ? null : reply.getType();
	}

	/** Registers a customer and logs in through LoginActivity; returns the Intent of the MenuActivity it opens. */
	public static Intent registerAndLogin(String account, String password) throws Exception {
		register(account, password);
		// setup takes the login screen through create, start and resume so its fields and button
		// exist.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity activity = login.get();
		((EditText) activity.findViewById(R.id.accounts)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		// The click's answer arrives through the main looper, so the wait idles it until
		// LoginActivity has started its next activity.
		activity.findViewById(R.id.login).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
		// peek leaves the Intent in the queue, so a caller can still take it with
		// getNextStartedActivity.
		return shadowOf(activity).peekNextStartedActivity();
	}

	/**
	 * Starts MenuActivity with the Intent given (the one LoginActivity starts), then stops the two heartbeat
	 * threads it starts: under Robolectric SystemClock.sleep returns at once, so they would send heartbeats
	 * without pause for the rest of the run.
	 */
	public static ActivityController<MenuActivity> startMenu(Intent intent) {
		// setup starts the two heartbeat threads, so they are stopped before the controller is
		// handed back.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, intent).setup();
		try {
			stopHeartbeats();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return menu;
	}
}
