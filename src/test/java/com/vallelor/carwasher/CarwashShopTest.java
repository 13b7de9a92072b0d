/*
 * Robolectric tests that follow the washer tab's shop button into the tabbed shop screen, build
 * its map and list tabs from the Intents the tab host holds, and check the shops the server
 * answers with as map markers, list rows and detail pages. The shared setup in open sets a
 * position fix, runs the main looper ten seconds ahead and waits until both tabs show three shops,
 * so every test starts from that state. Every built controller is kept in built and destroyed in
 * reverse order afterwards, and the fix is cleared, so no screen or position carries into the next
 * test.
 */
package com.vallelor.carwasher;

import static com.vallelor.carwasher.AppTestSupport.server;
import static com.vallelor.carwasher.AppTestSupport.texts;
import static com.vallelor.carwasher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.vallelor.carwaher.adapter.LookShopListAdapter;
import com.vallelor.carwasher.activity.CarwashShopActivity;
import com.vallelor.carwasher.activity.CarwashShopDetailActivity;
import com.vallelor.carwasher.activity.CarwashShopListActivity;
import com.vallelor.carwasher.activity.CarwashShopMapActivity;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.common.activity.TabWasherActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/** The car-wash shops near the user, on the map and in the list, and a shop's page. */
@RunWith(RobolectricTestRunner.class)
public class CarwashShopTest {

	/**
	 * Controllers in the order they were built; destroy walks it backwards so pages and tabs end
	 * before the screens that started them.
	 */
	private final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();
	private MapView mapView;
	private BaiduMap map;
	private ListView list;
	private Activity mapTab, listTab;

	@Before
	public void open() {
		server();
		// zoomLevel is static and the zoom test leaves it changed, so each test starts from 14;
		// the zoom test's expected queries are counted from that level.
		CarwashShopMapActivity.zoomLevel = 14;
		TabWasherActivity washer = build(TabWasherActivity.class, null);
		washer.findViewById(R.id.carwashShopBtn).performClick();
		CarwashShopActivity shops = build(CarwashShopActivity.class, shadowOf(washer).getNextStartedActivity());
		ShadowTabHost tabs = shadowOf(shops.getTabHost());
		// Each tab's content is read back as the Intent its spec holds and built as its own
		// activity, so the map and the list can be reached directly.
		mapTab = build(CarwashShopMapActivity.class, shadowOf(tabs.getSpecByTag("tab_map")).getContentAsIntent());
		listTab = build(CarwashShopListActivity.class, shadowOf(tabs.getSpecByTag("tab_list")).getContentAsIntent());
		mapView = mapTab.findViewById(R.id.bmapView);
		map = mapView.getMap();
		list = listTab.findViewById(R.id.listView);
		// the fix, and so the shop query, comes once both tabs are there, as the tab host creates its tab with
		// the screen: an answer before that would reach no map
		LocationClient.setPosition(39.915, 116.404, "北京市", "北京市东城区东长安街");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the screen's next scan
		// Three markers and three rows mean the shop query's answer has reached both tabs; the
		// 5000 ms bound fails the setup if it never does.
		waitFor(() -> map.getMarkers().size() == 3 && list.getChildCount() == 3, 5000);
	}

	@After
	public void destroy() {
		for (int i = built.size() - 1; i >= 0; i--) {
			built.get(i).destroy();
		}
		// setPosition is static, so the fix is cleared here or the next test would start with it
		// already set.
		LocationClient.clearPosition();
	}

	@Test
	public void shopsShowOnTheMapAndInTheListAndOpenTheirPage() {
		// texts(list) reads every row's texts in order: name, address, distance label and
		// distance, so the three shops come ordered by growing distance, 0.76, 2.89, 5.19.
		assertEquals(Arrays.asList("洁净汽车美容", "东城区东长安街8号", "距离：", "0.76", "快洗先锋", "西城区西单北大街120号", "距离：",
				"2.89", "亮车坊", "朝阳区建国路88号", "距离：", "5.19"), texts(list));
		// Each row's star image must be created from the drawable for that shop's rating, in row
		// order.
		int[] stars = { R.drawable.star5, R.drawable.star5_4, R.drawable.star5_3 };
		for (int i = 0; i < 3; i++) {
			ImageView star = list.getChildAt(i).findViewById(R.id.xingji);
			assertEquals(stars[i], shadowOf(star.getDrawable()).getCreatedFromResId());
		}

		// Clicking the second marker adds its pop-up as the map view's last child, which is why
		// the next line reads the child at getChildCount() - 1.
		assertTrue(map.performMarkerClick(map.getMarkers().get(1)));
		View pop = mapView.getChildAt(mapView.getChildCount() - 1);
		assertEquals(Arrays.asList("快洗先锋", "西城区西单北大街120号"), texts(pop));
		pop.performClick();
		Activity page = build(CarwashShopDetailActivity.class, shadowOf(mapTab).getNextStartedActivity());
		assertEquals(Arrays.asList("快洗先锋", "营业时间：", "09:00-21:00", "地址：", "西城区西单北大街120号", "电话：", "010-65551111",
				"手机：", "13900001001", "备注：", "可提供精洗、打蜡、内饰清洁"), texts(page.getWindow().getDecorView()));
		ImageView star = page.findViewById(R.id.star_image);
		assertEquals(R.drawable.star5_4, shadowOf(star.getDrawable()).getCreatedFromResId());
		ImageView picture = page.findViewById(R.id.shop_image);
		// The shop picture loads asynchronously; the page is complete only once a BitmapDrawable
		// has replaced what it showed first.
		waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000);

		// Position and id 2 pick the third row, so the detail page must open for the farthest
		// shop, and its Intent comes from the list tab.
		list.performItemClick(list.getChildAt(2), 2, 2);
		page = build(CarwashShopDetailActivity.class, shadowOf(listTab).getNextStartedActivity());
		assertEquals("亮车坊", ((TextView) page.findViewById(R.id.shopname)).getText().toString());
		assertEquals("07:30-19:30", ((TextView) page.findViewById(R.id.opentime)).getText().toString());
	}

	@Test
	public void onlyAZoomAcrossLevel15AsksTheServerAgain() {
		// A pending message 4 on this handler is how the test sees that the map asked the server
		// again; hasMessages sees it before the looper handles it.
		android.os.Handler shops = CarWasherClientApplication.LookmainHandler;
		Marker first = map.getMarkers().get(0);
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
		assertFalse(shops.hasMessages(4));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
		assertTrue(shops.hasMessages(4));
		// The answer replaces the markers with new objects, so a different first marker shows the
		// query came back.
		waitFor(() -> map.getMarkers().size() == 3 && map.getMarkers().get(0) != first, 5000);
		Marker second = map.getMarkers().get(0);
		assertNotSame(first, second);
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
		assertFalse(shops.hasMessages(4));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(12));
		assertFalse(shops.hasMessages(4));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
		assertTrue(shops.hasMessages(4));
		waitFor(() -> map.getMarkers().size() == 3 && map.getMarkers().get(0) != second, 5000);
		assertEquals(14, CarwashShopMapActivity.zoomLevel);
	}

	@Test
	public void shopsWithOtherCoordinatesOrNoPictureAreShownWhereTheyAre() {
		CarWashShopBean near = new CarWashShopBean(), round = new CarWashShopBean();
		near.setName("新店");
		near.setLatitude("39.92");
		near.setLongitude("116.40400012");
		round.setLatitude("40");
		round.setLongitude("116.4");
		// the shop query's answer, as its worker hands it to the shop screen
		CarWasherClientApplication.LookmainHandler.obtainMessage(39, new ArrayList<CarWashShopBean>(Arrays.asList(near, round))).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, map.getMarkers().size());
		LatLng a = map.getMarkers().get(0).getPosition(), b = map.getMarkers().get(1).getPosition();
		// 116.40400012 comes back as exactly 116.404, so the marker's longitude keeps no more
		// digits than that, while 40 and 116.4 are kept as given.
		assertEquals(Arrays.asList(39.92, 116.404, 40.0, 116.4), Arrays.asList(a.latitude, a.longitude, b.latitude, b.longitude));
		assertTrue(map.performMarkerClick(map.getMarkers().get(0))); // no picture: the default one
		ImageView picture = mapView.getChildAt(mapView.getChildCount() - 1).findViewById(R.id.pop_driver_image);
		assertEquals(R.drawable.carwashshop_def, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aReusedRowShowsNoPictureOfTheShopBefore() throws InterruptedException {
		CarWashShopBean slow = new CarWashShopBean();
		// The nanoTime in the path makes the URL new on every run, so no picture for it is loaded
		// yet when the row is first drawn.
		slow.setImage1("http://127.0.0.1:" + server().httpPort() + "/img/shop/new" + System.nanoTime() + ".png");
		LookShopListAdapter adapter = new LookShopListAdapter(listTab, Arrays.asList(slow, new CarWashShopBean()));
		View row = adapter.getView(0, null, list);
		adapter.getView(1, row, list); // scrolled on before the picture came
		// loadDrawable with no callback returning non-null means the loader now holds the picture;
		// the sleep and idle then let the pending callback run on the main thread.
		waitFor(() -> new AsyncImageLoader().loadDrawable(slow.getImage1(), null) != null, 5000);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle(); // the picture's callback
		ImageView picture = row.findViewById(R.id.driver_image);
		// The row now shows the second shop, which has no picture, so the late callback must not
		// have put the first shop's picture into it.
		assertEquals(R.drawable.carwashshop_def, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	private <T extends Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		built.add(c);
		return c.get();
	}
}
