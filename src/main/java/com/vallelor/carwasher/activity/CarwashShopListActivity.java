/*
 * Shows the cached shop list in a ListView and keeps it in step with the shared cache through a
 * Handler stored in a static field of the application class. The adapter is built once over the
 * field list. initList refills that same list object in place, so the adapter sees each change.
 * onResume picks up data that arrived before the handler existed. onDestroy clears the static
 * field only if it still points at this screen's handler.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallelor.carwaher.adapter.LookShopListAdapter;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗车店列表（CarwashShopActivity 的第二个标签）。
 * Lists the shops in Cache.shopBeans. CarwashShopActivity posts what 1 to the handler this screen
 * publishes as CarWasherClientApplication.listHandler after it replaces the cache. A row opens
 * CarwashShopDetailActivity with the shop, as the map tab's popup does.
 */
public class CarwashShopListActivity extends Activity {

	private ListView listView = null;
	private TextView emptyview = null;
	private LookShopListAdapter listAdapter = null;
	// 存放洗车店列表数据
	private List<CarWashShopBean> list = null;
	private MyHandler myHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwash_shop_tab_list);
		myHandler = new MyHandler();
		// Messages posted to this handler run on the main thread only after onCreate returns, so
		// list and listAdapter already exist when initList runs.
		CarWasherClientApplication.listHandler = myHandler;
		initView();
	}

	private void initView() {
		emptyview = (TextView) findViewById(R.id.listView_empty);
		listView = (ListView) findViewById(R.id.listView);
		list = new ArrayList<CarWashShopBean>();
		listAdapter = new LookShopListAdapter(this, list);
		listView.setAdapter(listAdapter);
		listView.setEmptyView(emptyview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list is the adapter's own list, so a click position matches the row that was
				// shown.
				CarWashShopBean shop = list.get(position);
				Intent intent = new Intent(CarwashShopListActivity.this,
						CarwashShopDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", shop);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows Cache.shopBeans in the server's order. With no cached data the current rows stay.
	 */
	private void initList() {
		if (Cache.shopBeans != null) {
			// The copy gives a snapshot, and the adapter's list stays a separate object from the
			// cache list.
			List<CarWashShopBean> shops = new ArrayList<CarWashShopBean>(Cache.shopBeans);
			list.clear();
			list.addAll(shops);
			listAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initList();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers shops that arrived before this tab's handler existed, when the parent skipped
		// message 1.
		if (list.size() == 0 && Cache.shopBeans != null) {
			initList();
		}
	}

	@Override
	protected void onDestroy() {
		// Another instance of this screen may have replaced the handler since, so only this
		// instance's own registration is cleared.
		if (CarWasherClientApplication.listHandler == myHandler) {
			CarWasherClientApplication.listHandler = null;
		}
		super.onDestroy();
	}
}
