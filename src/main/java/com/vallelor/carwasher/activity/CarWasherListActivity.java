/*
 * Shows washers from Cache.carWashers and lets the customer send the current order to one of them.
 * onResume shows either only the washer named in LookWasherActivity.washer_name or every online
 * washer sorted by CarWasherComparator. Each row loads its photo through AsyncImageLoader. The
 * send button posts the order, shows a progress dialog that cannot be cancelled, and starts
 * TimeoutCheck. The static carWasherTabListHandler ends the wait: messages 2 and 3 clear the
 * volatile isCheck flag so the thread stops. The thread itself posts 5 when about 31 seconds pass
 * with no reply.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.Washer;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.model.SendMessageOfCarWasherClient;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.Cache;
import com.vallelor.carwasher.utils.CarWasherComparator;
import com.vallelor.carwasher.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CarWasherListActivity extends Activity {

	private TextView emptyview = null;
	private ListView listView = null;
	private ArrayList<Washer> list = null;
	/**
	 * Replaced by a fresh adapter over the same list on each refresh.
	 */
	public static LookCarWasherAdapter listAdapter = null;
	private CarWasherComparator carWasherComparator = null;
	/**
	 * Static so that TimeoutCheck and code outside this activity can post to it.
	 */
	public static MyHandler carWasherTabListHandler = null;
	/**
	 * Written by the main thread and the TimeoutCheck thread. Volatile makes a false set by the
	 * handler visible to the polling loop.
	 */
	private volatile boolean isCheck = true;

	private CarWashOrder clientCarWashOrder;
	Bitmap mBitmap_b;
	/** 异步加载图片 */
	AsyncImageLoader asyncImageLoader = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwasher_tab_list);
		carWasherTabListHandler = new MyHandler();
		carWasherComparator = new CarWasherComparator();
		// The order comes from LookWasherActivity's static field when this screen is created.
		// Every send button reads this one order.
		clientCarWashOrder = LookWasherActivity.clientCarWashOrder;
		/** 异步加载图片 */
		asyncImageLoader = new AsyncImageLoader();
		mBitmap_b = BitmapFactory.decodeResource(getResources(),
				R.drawable.quan);
		initView();
	}

	private void initView() {
		emptyview = (TextView) findViewById(R.id.listView_empty);
		listView = (ListView) findViewById(R.id.listView);
		list = new ArrayList<Washer>();
		listAdapter = new LookCarWasherAdapter(this, list);
		listView.setAdapter(listAdapter);
		listView.setEmptyView(emptyview);
	}

	private void initCarWashersList() {
		// If the cache is null or empty, nothing changes and the list keeps its previous contents.
		if (Cache.carWashers != null && Cache.carWashers.size() != 0) {
			List<Washer> washers = Cache.carWashers;
			List<Washer> temp_list = new ArrayList<Washer>();
			for (int i = 0; i < washers.size(); i++) {
				// Only washers whose online value is 1 are kept. Example: 5 cached with 2 online
				// gives a list of 2.
				if (washers.get(i).getOnline() == 1)
					temp_list.add(washers.get(i));
			}
			// Sorting happens on the filtered copy before it replaces the list's contents.
			Collections.sort(temp_list, carWasherComparator);
			list.clear();
			list.addAll(temp_list);
			listAdapter = new LookCarWasherAdapter(this, list);
			listView.setAdapter(listAdapter);
		}
	}

	private void initList() {
		if (Cache.carWashers != null && Cache.carWashers.size() != 0) {
			List<Washer> washers = Cache.carWashers;
			List<Washer> temp_list = new ArrayList<Washer>();
			for (int i = 0; i < washers.size(); i++) {
				// Stops at the first washer whose username equals washer_name. If none matches,
				// the list ends up empty.
				if (washers.get(i).getUsername()
						.equals(LookWasherActivity.washer_name)) {
					temp_list.add(washers.get(i));
					break;
				}
			}
			// Clearing the name means the next onResume goes back to the full online list.
			LookWasherActivity.washer_name = null;
			list.clear();
			list.addAll(temp_list);
			listAdapter = new LookCarWasherAdapter(this, list);
			listView.setAdapter(listAdapter);
		}
	}

	protected void onPause() {
		super.onPause();
	};

	protected void onResume() {
		super.onResume();
		// Fills an empty list first. The branch below then runs on every resume and can load the
		// list again.
		if ((list == null || list.size() == 0) && Cache.carWashers != null) {
			initCarWashersList();
		}
		if (LookWasherActivity.washer_name != null
				&& !"".equals(LookWasherActivity.washer_name)) {
			initList();
		} else {
			initCarWashersList();
		}
	}

	private class LookCarWasherAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Washer> mData;
		private Context context;

		public LookCarWasherAdapter(Context context, List<Washer> data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as 0 rows.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Washer getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			if (mData.get(position) != null) {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.vallelor_look_carwasher_item, null);
					holder.carWasherImageView = (ImageView) convertView
							.findViewById(R.id.carwasher_image);
					holder.carWasherNameView = (TextView) convertView
							.findViewById(R.id.carWasherName);
					holder.btn_send_carWasher = (ImageButton) convertView
							.findViewById(R.id.btn_send_carWasher);
					holder.photoKeFuBtn = (ImageButton) convertView
							.findViewById(R.id.photoKeFuBtn);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final Washer carWasher = mData.get(position);
				holder.carWasherNameView.setText(carWasher.getUsername());
				/** 异步加载图片 */
				String img_urlImg = mData.get(position).getImg_url();
				// A reused row drops the picture it showed and keeps the URL it now waits for.
				holder.carWasherImageView.setImageDrawable(null);
				// The tag holds the URL this row now waits for, possibly null. The image callback
				// compares against it.
				holder.carWasherImageView.setTag(img_urlImg);
				if (img_urlImg != null) {
					final String url = img_urlImg;
					final ImageView imageView = holder.carWasherImageView;
					loadImage(url, imageView);
				}
				holder.btn_send_carWasher
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 将洗车单的orderid position raisemoney
								// carNum等信息发送给选中的洗车工
								String orderid = clientCarWashOrder
										.getOrder_id();
								String position = clientCarWashOrder
										.getPosition();
								float raisemoney = clientCarWashOrder
										.getRaise_money();
								String carNum = clientCarWashOrder.getCar_num();
								Date careate_time = clientCarWashOrder
										.getCreate_time();
								long id = clientCarWashOrder.getId();
								int order_type = clientCarWashOrder
										.getOrder_type();
								SendMessageOfCarWasherClient.sendMes(
										"1",
										38L,
										carWasher.getUsername(),
										"5", orderid, position,
										raisemoney, carNum, careate_time, id,
										order_type);
								DialogUtils
										.showProgressDialog(
												CarWasherListActivity.this,
												"请耐心等待回应");
								// The dialog cannot be dismissed by the user. Only handler
								// messages 2, 3 or 5 close it.
								DialogUtils.setDialogCancelable(false);
								isCheck = true;
								new TimeoutCheck().start();
							}
						});
				holder.photoKeFuBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Uri uri = Uri.parse("tel:4000000000");
						// ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
						// permission.
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
					}
				});
				view = convertView;
			}
			return view;
		}

		/** 异步加载图片 */
		private void loadImage(final String url, final ImageView imageView) {
			// A non-null result is shown at once. The callback sets the drawable when it fires,
			// unless the row has been reused for another washer meanwhile.
			Drawable cacheImage = asyncImageLoader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						// 图片加载完成后回调
						@Override
						public void imageLoaded(Drawable imageDrawable) {
							// A row reused for another washer has a different tag, so a late image
							// for the old URL is dropped.
							if (url.equals(imageView.getTag())) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});

			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		}

		public final class ViewHolder {
			public ImageView carWasherImageView;
			public TextView carWasherNameView;
			public ImageButton btn_send_carWasher;
			public ImageButton photoKeFuBtn;
		}
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 reloads the online list. Message 2 ends the wait and forwards message 6 to
			// LookWasherActivity. Message 3 ends the wait and closes the order screens. Message 5
			// reports the timeout.
			int what = msg.what;
			switch (what) {
			case 1:
				initCarWashersList();
				break;
			case 2:
				// A false flag makes TimeoutCheck exit on its next pass, within a second, without
				// posting 5.
				isCheck = false;
				DialogUtils.closeProgressDialog();
				Message message = new Message();
				message.what = 6;
				LookWasherActivity.handler.sendMessage(message);
				break;
			case 3:
				isCheck = false;
				DialogUtils.closeProgressDialog();
				// Drops LookWasherActivity, CarWashInfoActivity and MapViewActivity from the
				// AppManager stack.
				AppManager.getAppManager().removeActivity(
						LookWasherActivity.class);
				AppManager.getAppManager().removeActivity(
						CarWashInfoActivity.class);
				AppManager.getAppManager().removeActivity(
						MapViewActivity.class);

				// Only when CarWashHistoryListActivity has no handler, and MenuActivity has one,
				// is message 8 with TAG_WASHCAR sent to MenuActivity.
				if (CarWashHistoryListActivity.mHandler == null) {
					if (MenuActivity.handler != null) {
						Message msg0 = Message.obtain();
						msg0.what = 8;
						msg0.obj = MenuActivity.TAG_WASHCAR;
						MenuActivity.handler.sendMessage(msg0);
					}

				}
				break;
			case 5:
				DialogUtils.closeProgressDialog();
				// TimeoutCheck has already reset isCheck before posting 5, so only the dialogs
				// change here.
				DialogUtils.showAlertDialog(CarWasherListActivity.this,
						"请求超时");
				break;
			}
		}
	}

	/**
	 * Polls once a second. cnt reaches 30 on the 31st pass, so a timeout (message 5) fires about
	 * 31 seconds after sending. isCheck is raised before the thread starts, so a reply that comes
	 * first is not lost. Both exits reset isCheck to true.
	 */
	private class TimeoutCheck extends Thread {
		public void run() {
			int cnt = 0;
			while (true) {
				SystemClock.sleep(1000);
				if (isCheck == false) {
					isCheck = true;
					break;
				}
				if (cnt >= 30) {
					carWasherTabListHandler.sendEmptyMessage(5);
					isCheck = true;
					break;
				}
				cnt++;
			}
			// This thread has no Runnable target, so super.run() does nothing.
			super.run();
		}
	}
}
