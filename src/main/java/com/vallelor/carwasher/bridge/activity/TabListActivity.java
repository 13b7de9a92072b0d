/*
 * Shows the drivers found by the host screen as a sorted list, rebuilt whenever the static
 * listHandler receives message 1. initList reads Cache.drivers, keeps only entries whose status is
 * "1", carries over comments already loaded for the same uid, sorts them with DriverComparator and
 * replaces the list's contents. The options menu can exit the app, ask LookDriverActivity for a
 * new search, or start a call to customer service.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.adapter.LookDriverAdapter;
import com.vallelor.carwasher.bridge.utils.DriverComparator;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valleLor.server.common.DriverBean;

// 师傅列表
public class TabListActivity extends Activity {
	/**
	 * Static so LookDriverActivity can reach it; null until this tab has been created, which is
	 * why senders check it first.
	 */
	public static MyHandler listHandler = null;

	private ListView listview = null;
	private TextView emptyview = null;

	private LookDriverAdapter listAdapter = null;
	// 存放师傅列表数据
	private List<DriverBean> list = null;

	private DriverComparator driverComparator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_list);

		listHandler = new MyHandler();

		driverComparator = new DriverComparator();
		initView();

	}

	private void initView() {
		emptyview = (TextView) findViewById(R.id.listView_empty);
		listview = (ListView) findViewById(R.id.listView);
		// This list instance backs the adapter and is refilled in place by initList.
		list = new ArrayList<DriverBean>();
		
	
		listAdapter = new LookDriverAdapter(this, list);
		listview.setAdapter(listAdapter);
		listview.setEmptyView(emptyview);

	}

	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 1:
				initList();
				break;

			default:
				break;
			}

		};
	}

	private void initList() {

		if (Cache.drivers != null) {
			List<DriverBean> drivers = Cache.drivers;
			// 只显示可以服务的师傅
			List<DriverBean> temp_list = new ArrayList<DriverBean>();
			for (int i = 0; i < drivers.size(); i++) {

				// 过滤掉不能服务的师傅
				if ("1".equals(drivers.get(i)
						.getStatus())) {
					// Must run before list.clear() below, because it reads comments from the
					// previous contents of list.
					getCommentFromCache(drivers.get(i));
					temp_list.add(drivers.get(i));
				}

			}
			// 排序
			Collections.sort(temp_list, driverComparator);
			list.clear();
			list.addAll(temp_list);
			// A fresh adapter over the same list makes the ListView rebind to the new sorted
			// order.
			listAdapter = new LookDriverAdapter(this, list);
			listview.setAdapter(listAdapter);

		}

	}

	/**
	 * 从当前列表中取出同一师傅已有的评论信息，合并到新数据中
	 */
	private void getCommentFromCache(DriverBean driverBean) {
		if (list != null) {
			for (DriverBean driver : list) {
				// Matches by uid; if the old list holds the same uid more than once, the last
				// match with comments wins.
				if (driver.getUid().equals(driverBean.getUid())) {
					if (driver.getComments() != null) {
						driverBean.setComments(driver.getComments());
					}
				}
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, 1, 0, "退出");
		menu.add(Menu.FIRST, 2, 1, "刷新");
		menu.add(Menu.FIRST, 3, 2, "客服中心");
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemID = item.getItemId();
		switch (itemID) {
		case 1:
			AppManager.getAppManager().AppExit(this);
			break;

		case 2:
			// Refresh does not search here; it asks LookDriverActivity to run its message 4
			// search, whose result comes back to this tab as message 1.
			if (LookDriverActivity.lookDriverHandler != null)
				LookDriverActivity.lookDriverHandler.sendEmptyMessage(4);
			break;

		case 3:
			// 添加拨打电话
			Uri uri = Uri.parse("tel:4000000000");
			// ACTION_CALL places the call directly rather than opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// Covers results that arrived before this tab handled them: if the cache holds drivers but
		// the list is still empty, it is built on resume.
		if ((list == null || list.size() == 0) && Cache.drivers != null)
			initList();

	};

}
