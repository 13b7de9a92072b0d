/*
 * Shows the signed-in customer's bookings in a ListView and lets them delete a booking or phone to
 * cancel it. The list is loaded on a worker thread and handed to the main thread through mHandler
 * messages. Returning from the add-booking screen loads the list again. The static bespeaks list
 * is shared by the handler and the adapter, so it is replaced or changed only inside handleMessage
 * and always followed by notifyDataSetChanged. Each row can expand its details, and starts a
 * delete flow whose server result comes back as message 4.
 */
package com.vallelor.carwasher.bridge.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.DialogUtils;
import com.vallelor.carwasher.utils.SystemTime;
import com.vallelor.carwasher.utils.UserControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valleLor.server.common.BespeakBean;

/**
 * 预约列表界面
 */
public class BespeakListActivity extends BaseActivity {
	/**
	 * Request code for BespeakInfoActivity; onActivityResult matches on it to know it should
	 * reload the list.
	 */
	private static final int CONTACT_REQUEST_CODE = 1;
	private TextView beslistView_empty = null;// 空布局
	public MyListAdapter adapter = null;
	/**
	 * Shared with the adapter, which reads this field directly. The worker thread in start_query
	 * hands the new list to message 3, which puts it here and notifies the adapter.
	 */
	public static List<BespeakBean> bespeaks = null;
	private Button backBtn = null;
	private Button bespeak_btn_publish = null;
	private ListView bespeak_list = null;
	BridgeClient client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_driving_bespeak_list);
		// Created before start_query runs, because the worker threads in start_query and
		// rejectBespeak both call this client.
		client = new BridgeClient();
		initView();
		// When the check fails no query is made, so the list stays empty and the empty view is
		// shown.
		if (!AppUtils.checkNet(this)) {
			AppUtils.netSettingDialog(BespeakListActivity.this);
		} else {
			start_query();
		}

	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		bespeak_btn_publish = (Button) findViewById(R.id.bespeak_btn_publish);
		beslistView_empty = (TextView) findViewById(R.id.beslistView_empty);
		bespeak_list = (ListView) findViewById(R.id.bespeak_listview);
		// The ListView shows beslistView_empty instead of rows whenever the adapter count is 0.
		bespeak_list.setEmptyView(beslistView_empty);
		backBtn.setOnClickListener(this);
		bespeak_btn_publish.setOnClickListener(this);
		// The list must exist before the adapter is attached; getCount also guards against null.
		bespeaks = new ArrayList<BespeakBean>();
		adapter = new MyListAdapter(BespeakListActivity.this);
		bespeak_list.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.bespeak_btn_publish:
			addBespeak();
			break;
		default:
			break;

		}
	}

	/**
	 * 车主添加新的信息预约
	 */
	public void addBespeak() {
		// 跳转到录入信息预约的界面
		Intent intent = new Intent();
		intent.setClass(BespeakListActivity.this, BespeakInfoActivity.class);
		startActivityForResult(intent, CONTACT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CONTACT_REQUEST_CODE:
			// resultCode is not checked, so even backing out of the add screen reloads the list.
			start_query();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 从网络获取数据
	 */
	public void start_query() {
		// This dialog is closed by message 3 on success or message 2 on failure.
		DialogUtils.showProgressDialog(BespeakListActivity.this, "查询中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				BespeakBean bean = new BespeakBean();
				bean.setType(Constants.bespeak_list);
				bean.setCustomerId(UserControl.getUser("6"));
				bean.setUserType("1");
				try {
					// The list goes to message 3, which replaces the field on the main thread.
					List<BespeakBean> result = client.queryBespeakList(bean);
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = result;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					// Any exception, including runtime ones, is reported as message 2, which shows
					// the network settings dialog.
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * 处理返回信息
	 */
	private Handler mHandler = new Handler() {
		// The handler is created on the main thread, so every case here runs on the UI thread.
		// Message 3 carries the loaded list, 4 a delete result, 2 and ERROR_NET a network failure,
		// and 45 a reload.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				DialogUtils.closeProgressDialog();
				// Only the reference is replaced; the adapter reads this static field on its next
				// bind, so notifying is enough.
				bespeaks = (List<BespeakBean>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case 4:
				DialogUtils.closeProgressDialog();
				int isDelete = msg.arg1;
				if (isDelete == 0) {
					Toast.makeText(BespeakListActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				} else {
					int position = msg.arg2;
					// arg2 is the row position captured when the row was bound. For example,
					// deleting position 2 of 5 removes index 2 and shifts the last two items down.
					bespeaks.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(BespeakListActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				// 网络错误
				DialogUtils.closeProgressDialog();
				AppUtils.netSettingDialog(BespeakListActivity.this);
				break;
			case 45:
				// 重新查询
				start_query();
				break;
			case Constants.ERROR_NET:
				DialogUtils.closeProgressDialog();
				AppUtils.netSettingDialog(BespeakListActivity.this);
				break;
			}
		}
	};

	/**
	 * 删除预约服务
	 */
	public void rejectBespeak(View v, final int id, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BespeakListActivity.this);
		builder.setTitle("删除预约服务");
		String msg = "确定要删除预约服务吗?";
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogUtils.showProgressDialog(BespeakListActivity.this, "删除中...");
				final BespeakBean bean = new BespeakBean();
				bean.setCustomerId(UserControl
						.getUser("6"));
				bean.setId(id);
				bean.setType(Constants.bespeak_delete_info);

				// 样式
				View p = (View) v.getParent().getParent();
				Button deleteBth = (Button) p.findViewById(R.id.bescheckBth);
				ImageView im = (ImageView) p.findViewById(R.id.tag);
				im.setBackgroundResource(R.drawable.lease_list_item_cancel);
				deleteBth.setEnabled(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							boolean isDelete = client.rejectbespeakInfo(bean);
							Message msg = Message.obtain();
							msg.what = 4;
							// The boolean result travels as arg1 = 1 or 0, and the row position as
							// arg2.
							msg.arg1 = (isDelete == true) ? 1
									: 0;
							msg.arg2 = position;
							mHandler.sendMessage(msg);
						} catch (BridgeException e) {
							// Only BridgeException is caught here, and it is reported the same way
							// as a failed query.
							mHandler.sendEmptyMessage(2);
						}
					}
				}).start();
			}

		});
		builder.setNegativeButton("取消", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 提示拨打客服电话取消预约
	 */
	public void deleteBespeak(View v, final int id, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BespeakListActivity.this);
		builder.setTitle("取消预约服务");
		String msg = "请拨打客服中心电话取消";
		msg = msg + "4000000000";
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri
						.parse("tel:" + "4000000000");
				// ACTION_CALL dials at once without the dialer's confirmation step, and Android
				// requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				BespeakListActivity.this.startActivity(intent);
			}

		});
		builder.setNegativeButton("取消", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Binds rows from the outer class's static bespeaks list rather than from a list of its own.
	 */
	private class MyListAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater = null;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bespeaks == null ? 0 : bespeaks.size();
		}

		@Override
		public BespeakBean getItem(int position) {
			return bespeaks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids change whenever items are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: child lookups happen once per inflated row and are cached in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.vallelor_driving_bespeak_list_item, null);
				holder.bespeak_part_time_content = (TextView) convertView
						.findViewById(R.id.bespeak_part_time_content);
				holder.bespeak_start_position_content = (TextView) convertView
						.findViewById(R.id.bespeak_start_position_content);
				holder.bespeak_end_position_content = (TextView) convertView
						.findViewById(R.id.bespeak_end_position_content);
				holder.content = (RelativeLayout) convertView
						.findViewById(R.id.content);
				holder.deleteBth = (Button) convertView
						.findViewById(R.id.deleteBth);
				holder.bescheckBth = (Button) convertView
						.findViewById(R.id.bescheckBth);
				holder.besphone = (TextView) convertView
						.findViewById(R.id.besphone);
				holder.create_time = (TextView) convertView
						.findViewById(R.id.create_time);
				holder.tag = (ImageView) convertView.findViewById(R.id.tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BespeakBean clientbespeak = getItem(position);
			String start_position = clientbespeak.getStartPosition();
			String end_position = clientbespeak.getEndPosition();
			final String type = clientbespeak.getType();
			String phone = clientbespeak.getPhone();
			String driverTimeStr = SystemTime.formatDate(clientbespeak
					.getDriverTime());
			holder.bespeak_part_time_content.setText(driverTimeStr);
			holder.bespeak_start_position_content.setText(start_position);
			holder.bespeak_end_position_content.setText(end_position);
			String createTimeStr = SystemTime.formatDate(clientbespeak
					.getCreate_time());
			holder.create_time.setText(createTimeStr);
			// 显示预约状态
			holder.tag.setBackgroundResource(getStatus(Integer.parseInt(type)));
			// Type "1" hides the phone, "2" shows it, "-1" and "0" disable the check button, and
			// any other type enables both buttons.
			if ("1".equals(type)) {
				holder.deleteBth.setEnabled(true);
				holder.besphone.setText("确认后显示手机！");
				holder.deleteBth.setBackgroundResource(R.drawable.clear);
				holder.bescheckBth.setEnabled(true);
			} else if ("2".equals(type)) {
				// 确认
				// 显示手机号码
				holder.besphone.setText(phone);
				// 删除和查看都可用
				holder.deleteBth.setEnabled(true);
				holder.bescheckBth.setEnabled(true);
				holder.deleteBth.setBackgroundResource(R.drawable.clear);
			} else if ("-1".equals(type)) {
				holder.besphone.setText("确认后显示手机！");
				// 查看不可用
				holder.bescheckBth.setEnabled(false);
			} else if ("0".equals(type)) {
				holder.deleteBth.setEnabled(true);
				holder.besphone.setText("确认后显示手机！");
				holder.bescheckBth.setEnabled(false);
				holder.deleteBth.setBackgroundResource(R.drawable.clear);
			} else {
				holder.besphone.setText("确认后显示手机！");
				holder.deleteBth.setEnabled(true);
				holder.bescheckBth.setEnabled(true);
				holder.deleteBth.setBackgroundResource(R.drawable.clear);
			}
			// Toggles the details panel found through the clicked view's parent, swaps the arrow
			// icon, and scrolls the list so the expanded row is at the top.
			holder.content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View details_view = (View) v.getParent();
					details_view = details_view.findViewById(R.id.besdetails_view);
					ImageView img = (ImageView) v.findViewById(R.id.arrows);
					if (details_view.getVisibility() == View.VISIBLE) {
						details_view.setVisibility(View.GONE);
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.lease_list_item_arraw_unsp));
					} else {
						details_view.setVisibility(View.VISIBLE);
						bespeak_list.setSelection(position);
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.lease_list_item_arraw_sp));
					}
				}
			});
			holder.deleteBth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // type is the value captured when this row was bound, not re-read from the
					 // list.
					 String temptyep = type;
					if ("1".equals(temptyep)) {
						Toast.makeText(getApplicationContext(), "请取消后删除！", Toast.LENGTH_LONG).show();
					} else {
						// Type为2表示被确认
						if ("2".equals(temptyep)) {
							//业务逻辑，判断是否是为开始的预约服务；弹出提示信息
							Date date = SystemTime.parse(
									SystemTime.formatDate(getItem(position).getDriverTime()),
									"yyyy-MM-dd HH:mm");
							if (null == date) {
								Toast.makeText(BespeakListActivity.this,
										"时间转换出错", Toast.LENGTH_SHORT).show();
								return;
							}
							if (date.getTime() > System.currentTimeMillis()) {
								Toast.makeText(
										BespeakListActivity.this,
										"预约服务还未开始，如果删除将不方便您查询自己的预约服务订单",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Types other than "1" that pass the checks above go to the confirmation
						// dialog with this bean's id and row position.
						rejectBespeak(v, clientbespeak.getId(), position);
					}

				}
			});
			holder.bescheckBth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteBespeak(v, clientbespeak.getId(), position);
				}
			});
			// 滚动展示
			holder.bespeak_start_position_content.setSelected(true);
			holder.bespeak_end_position_content.setSelected(true);
			return convertView;
		}

		/**
		 * Maps the status codes -1, 0, 1 and 2 to their badge drawables and returns 0 for any
		 * other value.
		 */
		private int getStatus(int status) {
			int rid = 0;
			switch (status) {
			case -1:
				// 取消
				rid = R.drawable.lease_list_item_cancel;
				break;
			case 0:
				// 发布中
				rid = R.drawable.lease_list_item_publish;
				break;
			case 1:
				// 被接
				rid = R.drawable.lease_list_item_access;
				break;
			case 2:
				// 已确认
				rid = R.drawable.lease_list_item_confim_bridge;
				break;
			}
			return rid;
		}

		@Override
		public void onClick(View v) {
			View p = (View) v.getParent().getParent();
			RelativeLayout details_view = (RelativeLayout) p
					.findViewById(R.id.besdetails_view);
			ImageView button = (ImageView) p.findViewById(R.id.tag);
			if (button.getVisibility() == View.VISIBLE) {
				if (details_view.getVisibility() == View.GONE) {
					details_view.setVisibility(View.VISIBLE);
				} else {
					details_view.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		private RelativeLayout content;
		public TextView bespeak_part_time_content;
		public TextView bespeak_start_position_content;
		public TextView bespeak_end_position_content;
		private Button deleteBth;
		private Button bescheckBth;
		public TextView besphone;
		public TextView create_time;
		public ImageView tag;
	}
}
