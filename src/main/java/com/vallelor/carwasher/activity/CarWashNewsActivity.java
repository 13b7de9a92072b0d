/*
 * Lists the customer's car-wash messages kept in the local carwash_news_message table, lets a row
 * expand to show its details, and deletes messages through the server. onCreate opens the database
 * and builds the list. Only when the network check passes does it create mHandler and load rows
 * into the static carWashNews list that the adapter reads. A delete calls WasherClient on a worker
 * thread and posts the result to mHandler. On success the handler marks the row cus_delete=1
 * locally and drops it from the list. Expanding a row marks it read (flag 1) in memory and in the
 * table.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.sql.WashClientDbHelper;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.SystemTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 车辆对外消息
 */
@SuppressLint("HandlerLeak")
public class CarWashNewsActivity extends BaseActivity {

	private ListView carwashnews_list = null;
	/**
	 * Static, so it outlives this instance. setEmptyView shows it whenever the adapter count is 0.
	 */
	private static TextView carwashnews_empty = null;
	public static MyListAdapter adapter = null;
	/**
	 * The one list behind the adapter. start_query refills it, and the handler removes deleted
	 * entries from it. It is static, so every instance of this activity shares it.
	 */
	private static List<CarWashNewsBean> carWashNews = null;
	WasherClient client = null;
	private Button backBtn;

	private long msg_id;
	private WashClientDbHelper washClientDbHelper;
	/**
	 * Opened writable in onCreate and handed back to the helper's cleanup in onDestroy.
	 */
	private SQLiteDatabase db;

	/**
	 * Assigned in onCreate only when the network check passes. The delete worker thread posts its
	 * outcome here, and the handler runs it on the main thread.
	 */
	public static MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with AppManager before super.onCreate, so the app-wide activity stack tracks
		// this screen.
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_carwasher_client_main);
		client = new WasherClient();
		carWashNews = new ArrayList<CarWashNewsBean>();
		washClientDbHelper = new WashClientDbHelper(this);
		db = washClientDbHelper.getWritableDatabase();
		initViews();
		// With no network the settings dialog is shown and no rows are loaded, so the empty view
		// is what appears.
		if (!AppUtils.checkNet(this)) {
			AppUtils.netSettingDialog(this);
		} else {
			mHandler = new MyHandler();
			start_query();
		}
	}

	private void initViews() {
		carWashNews = new ArrayList<CarWashNewsBean>();
		carwashnews_empty = (TextView) findViewById(R.id.carwashnews_empty);
		carwashnews_list = (ListView) findViewById(R.id.carwashnews_list);
		carwashnews_list.setEmptyView(carwashnews_empty);
		adapter = new MyListAdapter(this);
		carwashnews_list.setAdapter(adapter);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarWashNewsActivity.this.finish();
			}
		});
	}

	private void start_query() {
		carWashNews.clear();// 防止这个值增长而重复
		// Only rows with cus_delete "0" are read, newest create_time first. Rows flagged deleted
		// by the handler therefore stay hidden on later queries.
		Cursor cursor = washClientDbHelper
				.query("carwash_news_message", null, "cus_delete=?",
						new String[] { "0" }, " create_time desc");
		while (cursor.moveToNext()) {
			CarWashNewsBean msg = new CarWashNewsBean();
			// create_time is stored as a long and read back as a Date built from milliseconds.
			msg.setCreate_time((new Date(cursor.getLong(cursor
					.getColumnIndex("create_time")))));
			msg.setMsg_content(cursor.getString(cursor
					.getColumnIndex("msg_content")));
			msg.setMsg_title(cursor.getString(cursor
					.getColumnIndex("msg_title")));
			// The msg_id column becomes the bean id, which the later updates use in "msg_id=?".
			msg.setId(cursor.getInt(cursor.getColumnIndex("msg_id")));
			msg.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
			msg.setOrder_id(cursor.getString(cursor
					.getColumnIndex("order_id")));
			/** 操作类型，决定是否显示查看图片按钮 */
			msg.setOpreate_type(cursor.getInt(cursor
					.getColumnIndex("opreate_type")));
			carWashNews.add(msg);
		}
		cursor.close();
		// Redraws once, after the whole cursor has been copied into the list.
		adapter.notifyDataSetChanged();
	}

	// 在客户查看车辆对外消息 的列表中删除信息
	private void delete(CarWashNewsBean news) {
		// The bean's type is set to "25" before it goes to the server.
		news.setType("25");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The network call runs off the main thread. Its result code rides in arg1 and
					// the bean in obj. A CarWashException sends message 2 instead.
					int isDelete = client.deleteCarWashNews(news);
					Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = isDelete;
					msg.obj = news;
					mHandler.sendMessage(msg);
				} catch (CarWashException e) {
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 reopens the network settings dialog. Message 3 carries the delete result.
			switch (msg.what) {
			case 2:
				AppUtils.netSettingDialog(CarWashNewsActivity.this);
				break;
			/** 删除车辆对外消息的结果 */
			case 3:
				int state = msg.arg1;
				// Code 1 means success and 2 means failure. Any other value does nothing.
				if (state == 1) {
					CarWashNewsBean carWashNewsBean = (CarWashNewsBean) msg.obj;
					// 与数据库沟通 更改为删除状态
					ContentValues cValues = new ContentValues();
					cValues.put("cus_delete", 1);
					// The local row is only flagged cus_delete=1, not removed, so start_query
					// skips it from now on.
					washClientDbHelper.update("carwash_news_message", cValues,
							"msg_id=?", new String[] { carWashNewsBean.getId()
									+ "" });
					Toast.makeText(CarWashNewsActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					// msg.obj is the bean instance this row took from carWashNews, so
					// remove(Object) finds that same entry.
					carWashNews.remove(carWashNewsBean);
					adapter.notifyDataSetChanged();
				} else if (state == 2) {
					Toast.makeText(CarWashNewsActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	private class MyListAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater;
		private Context context;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			// A null list counts as 0 rows, so the empty view shows.
			return carWashNews == null ? 0 : carWashNews.size();
		}

		public CarWashNewsBean getItem(int position) {
			return carWashNews.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.vallelor_carwash_news_listview_item, null);
				holder.carwash_news_Title = (TextView) convertView
						.findViewById(R.id.carwash_news_Title);// 消息标题
				holder.carwash_news_Time = (TextView) convertView
						.findViewById(R.id.carwash_news_Time);// 消息日期和时间
				holder.carwash_news_Content = (TextView) convertView
						.findViewById(R.id.carwash_news_Content);// 消息内容
				holder.tag = (ImageView) convertView.findViewById(R.id.tag);// 状态
				holder.content = (RelativeLayout) convertView
						.findViewById(R.id.content);
				holder.deleteBtn = (Button) convertView
						.findViewById(R.id.deleteBtn);
				holder.picBtn = (Button) convertView.findViewById(R.id.picBtn);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CarWashNewsBean clientCarWashNews = getItem(position);
			// Flag 1 is the value the expand handler below writes, so a read row gets the kanguo
			// image and any other value gets meikan.
			if (getItem(position).getFlag() == 1) {
				holder.tag.setBackgroundResource(R.drawable.kanguo);
			} else {
				holder.tag.setBackgroundResource(R.drawable.meikan);
			}

			/** 操作类型为1或2时显示查看图片按钮，否则隐藏 */
			if ((clientCarWashNews.getOpreate_type() == 1)
					|| (clientCarWashNews.getOpreate_type() == 2)) {
				holder.picBtn.setVisibility(View.VISIBLE);
			} else {
				holder.picBtn.setVisibility(View.GONE);
			}
			// Listeners are reset on every bind because rows are recycled. Each closure captures
			// the bean shown at this bind.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CarWashNewsActivity.this);
					builder.setTitle("提醒");
					builder.setMessage("确定删除？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The item is the one this row showed when the dialog
									// opened, even if an earlier delete has shrunk the list.
									delete(clientCarWashNews);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			});
			// Toggles details_view, found through the row parent, and swaps the arrow inside the
			// clicked content view.
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View details_view = ((View) v.getParent())
							.findViewById(R.id.details_view);
					ImageView img = (ImageView) v.findViewById(R.id.arrows);
					if (details_view.getVisibility() == View.VISIBLE) {
						details_view.setVisibility(View.GONE);
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.lease_list_item_arraw_unsp));
					} else {
						details_view.setVisibility(View.VISIBLE);
						// 让选择的能滚动到最上面
						carwashnews_list.setSelection(position);
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.lease_list_item_arraw_sp));
						// The item is looked up again by the position captured at bind time.
						CarWashNewsBean msg = getItem(position);
						// Only the first expansion writes to the table. After that the bean
						// already holds flag 1 and the update is skipped.
						if (msg.getFlag() != 1) {
							msg.setFlag(1);
							String msg_id = String.valueOf(msg.getId());
							ContentValues values = new ContentValues();
							values.put("flag", 1);
							washClientDbHelper.update("carwash_news_message",
									values, "msg_id=?", new String[] { msg_id });
						}
					}
				}
			});

			// Opens PicActivity with this message's order_id and opreate_type. The button is
			// visible only when the type is 1 or 2.
			holder.picBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CarWashNewsActivity.this,
							PicActivity.class);
					intent.putExtra("order_id",
							clientCarWashNews.getOrder_id());
					intent.putExtra("opreate_type",
							clientCarWashNews.getOpreate_type());
					startActivity(intent);
				}
			});

			holder.carwash_news_Title.setText(clientCarWashNews.getMsg_title());
			// Selecting the title lets a marquee ellipsize, if the layout sets one, scroll.
			holder.carwash_news_Title.setSelected(true);
			String times = SystemTime
					.geTime(clientCarWashNews.getCreate_time());
			holder.carwash_news_Time.setText(times);
			holder.carwash_news_Content.setText(clientCarWashNews
					.getMsg_content());
			return convertView;
		}

		public void onClick(View v) {
			View p = (View) v.getParent().getParent();
			RelativeLayout details_view = (RelativeLayout) p
					.findViewById(R.id.besdetails_view);
			ImageView statusTag = (ImageView) p.findViewById(R.id.tag);
			if (statusTag.getVisibility() != View.VISIBLE) {
				return;
			}
			if (details_view.getVisibility() == View.GONE) {
				details_view.setVisibility(View.VISIBLE);
			} else {
				details_view.setVisibility(View.GONE);
			}
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		public TextView carwash_news_Title;
		public TextView carwash_news_Time;
		public TextView carwash_news_Content;
		public ImageView tag;
		public RelativeLayout content;
		private Button deleteBtn;
		private Button picBtn;
	}

	@Override
	protected void onDestroy() {
		// The database handed out in onCreate is released before the activity finishes tearing
		// down.
		washClientDbHelper.cleanup(db);
		super.onDestroy();
	}
}
