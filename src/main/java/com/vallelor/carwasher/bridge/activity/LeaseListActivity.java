/*
 * Shows the signed-in customer's lease requests in a list, loads them through a BridgeClient on a
 * background thread, and lets the user publish, delete or phone to cancel entries. The query and
 * delete calls run on plain threads and report back through MyHandler, which applies the results
 * on the main thread. The adapter reads the activity's leases field on every call, so any change
 * to that field has to be followed by notifyDataSetChanged on the main thread. A lease published
 * in LeasePublishActivity comes back through onActivityResult and is put at the top. initView runs
 * before start_query because the handler's result path uses the adapter.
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
import android.view.Menu;
import android.view.MenuItem;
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

import org.valleLor.server.common.ClientLeaseBean;

/**
 * 代驾申请列表
 */
public class LeaseListActivity extends BaseActivity {

	private Button backBtn, lease_btn_publish;
	private ListView lease_list = null;
	private TextView listView_empty = null;
	private MyListAdapter adapter = null;
	private MyHandler myHandler = null;
	/**
	 * Backing data for MyListAdapter: replaced whole by message 1, added to at index 0 by
	 * onActivityResult, and shortened by a successful delete in message 2.
	 */
	private List<ClientLeaseBean> leases = null;
	private BridgeClient client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_driving_lease_list);
		// The client and handler are created before start_query because its worker thread uses
		// both; the handler is built here on the main thread, so it runs there.
		client = new BridgeClient();
		myHandler = new MyHandler();
		initView();
		start_query();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		lease_btn_publish = (Button) findViewById(R.id.lease_btn_publish);
		lease_list = (ListView) findViewById(R.id.lease_listview);
		listView_empty = (TextView) findViewById(R.id.listView_empty);
		// The empty view is shown automatically whenever the adapter count is 0, which includes
		// the time before the first load finishes.
		lease_list.setEmptyView(listView_empty);

		backBtn.setOnClickListener(this);
		lease_btn_publish.setOnClickListener(this);

		leases = new ArrayList<ClientLeaseBean>();
		adapter = new MyListAdapter(this);
		lease_list.setAdapter(adapter);
	}

	/**
	 * Button 点击事件
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.lease_btn_publish:
			Intent it = new Intent(this, LeasePublishActivity.class);
			// Request code 1 starts the publish screen; onActivityResult checks only the result
			// code, not this request code.
			startActivityForResult(it, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 开始查询请求
	 */
	private void start_query() {
		// With no network only the settings dialog appears, and neither a progress dialog nor a
		// query is started.
		if (!AppUtils.checkNet(this)) {
			AppUtils.netSettingDialog(this);
		} else {
			DialogUtils.showProgressDialog(this, "数据加载中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					long customer_id;
					List<ClientLeaseBean> result;
					try {
						customer_id = Long.parseLong(UserControl.getUser("6"));
						// The adapter reads the field on every call, so the result goes to
						// message 1, which replaces the list on the main thread and notifies it.
						result = client.queryLeaseList(customer_id);
					} catch (BridgeException e) {
						// Message ERROR_NET closes the progress dialog opened above and offers
						// network settings; the list keeps what it already showed.
						myHandler.sendEmptyMessage(Constants.ERROR_NET);
						return;
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 删除请求
	 * 
	 * @param lease
	 */
	private void delete(final ClientLeaseBean lease) {
		DialogUtils.showProgressDialog(this, "删除中,请稍候...");
		// The delete marker is set on the main thread before the worker thread sends the bean.
		lease.setType(Constants.client_lease_delete);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isDelete;
				try {
					isDelete = client.deleteALease(lease);
				} catch (BridgeException e) {
					myHandler.sendEmptyMessage(Constants.ERROR_NET);
					return;
				}
				Message msg = Message.obtain();
				msg.what = 2;
				// Message has no boolean field, so the result is packed into arg1 as 1 or 0; obj
				// carries the same bean so the handler can remove it from the list.
				msg.arg1 = isDelete ? 1 : 0;
				msg.obj = lease;
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with an intent adds a lease; any other result leaves the list
		// unchanged. Index 0 makes the newest lease appear first.
		if (resultCode == 1 && data != null) {
			ClientLeaseBean lease = (ClientLeaseBean) data.getSerializableExtra("lease");
			if (leases == null) {
				leases = new ArrayList<ClientLeaseBean>();
			}
			leases.add(0, lease);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 11 is the value onMenuItemSelected checks to trigger a refresh.
		menu.add(0, 11, 2, "刷新");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case 11:
			// A refresh reruns the whole query, and message 1 then replaces the list rather than
			// merging into it.
			start_query();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Created in onCreate, so messages are handled on the main thread. Codes: 1 list loaded (obj is
	 * the list), 2 delete result (arg1 1 means success, obj is the bean), 3 cancel result, 4444
	 * bridge failure.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 1:
				leases = (List<ClientLeaseBean>) msg.obj;
				adapter.notifyDataSetChanged();
				DialogUtils.closeProgressDialog();
				break;

			case 2:
				DialogUtils.closeProgressDialog();
				int isDelete = msg.arg1;
				ClientLeaseBean lease = (ClientLeaseBean) msg.obj;
				if (isDelete == 1) {
					Toast.makeText(LeaseListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					// The bean in obj is the object taken from the list by getItem, so
					// List.remove(Object) finds it by equals and drops it before the redraw.
					leases.remove(lease);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(LeaseListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				DialogUtils.closeProgressDialog();
				if (msg.arg1 == 1) {
					adapter.notifyDataSetChanged();
					Toast.makeText(LeaseListActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LeaseListActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Both the query and the delete threads send this code when the bridge call throws.
			case Constants.ERROR_NET:
				DialogUtils.closeProgressDialog();
				AppUtils.netSettingDialog(LeaseListActivity.this);
				break;

			default:
				break;
			}
		}
	}

	private class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The null check lets the list render with no rows before any data is assigned.
			return leases == null ? 0 : leases.size();
		}

		@Override
		public ClientLeaseBean getItem(int position) {
			return leases.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
			// inflated row. The listeners below are set again on every bind so they use the
			// current position and status.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.vallelor_driving_lease_list_item, null);

				holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
				holder.lease_start_time_content = (TextView) convertView.findViewById(R.id.lease_start_time_content);
				holder.lease_end_time_content = (TextView) convertView.findViewById(R.id.lease_end_time_content);
				holder.lease_start_position_content = (TextView) convertView.findViewById(R.id.lease_start_position_content);
				holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
				holder.btn_delete = (Button) convertView.findViewById(R.id.lease_btn_delete);
				holder.status = (ImageView) convertView.findViewById(R.id.status);
				holder.scope = (TextView) convertView.findViewById(R.id.scope);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Status is read at bind time and captured by the delete listener.
			final int status = getItem(position).getStatus();

			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Status 1 always blocks deleting. Status 2 blocks it only while the start
					// time is still ahead: a start tomorrow at 10:00 gives date.getTime() greater
					// than now, so a toast shows and no dialog opens, while a start yesterday
					// falls through to the confirmation. Status 0, 3 and any other value go
					// straight to the confirmation.
					if (status == 1) {
						Toast.makeText(LeaseListActivity.this, "请先取消商务代驾", Toast.LENGTH_SHORT).show();
						return;
					}
					if (status == 2) { // 已委托但尚未开始的代驾不能删除
						// The start time is formatted by SystemTime and parsed back with the
						// pattern "yyyy-MM-dd HH:mm"; a null result stops the delete with a toast.
						Date date = SystemTime.parse(SystemTime.formatDate(getItem(position).getStart_time()), "yyyy-MM-dd HH:mm");
						if (date == null) {
							Toast.makeText(LeaseListActivity.this, "时间转换出错", Toast.LENGTH_SHORT).show();
							return;
						}

						if (date.getTime() > System.currentTimeMillis()) {
							Toast.makeText(LeaseListActivity.this, "商务代驾服务还未开始，如果删除将不方便您查询自己的商务代驾服务订单", Toast.LENGTH_SHORT).show();
							return;
						}

					}
					AlertDialog.Builder builder = new AlertDialog.Builder(LeaseListActivity.this);
					builder.setTitle("提醒");
					builder.setMessage("您确定要删除商务代驾服务吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The item is read again by position when the user confirms, and that
							// bean is passed to delete.
							delete(getItem(position));
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			});

			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LeaseListActivity.this);
					builder.setTitle("取消商务代驾服务");
					String msg = "请拨打客服中心电话取消";
					StringBuilder sb = new StringBuilder(msg);
					sb.append("4000000000");
					msg = sb.toString();
					builder.setMessage(msg);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials at once instead of opening the dialer, which
							// Android allows only with the CALL_PHONE permission.
							Uri uri = Uri.parse("tel:4000000000");
							Intent intent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			});

			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The details view is looked up in the parent of the clicked content view. It
					// toggles between GONE and VISIBLE, and the arrow image is swapped to match.
					// Expanding also calls setSelection so the list scrolls to this row.
					View details_view = ((View) (v.getParent())).findViewById(R.id.details_view);
					ImageView img = (ImageView) (v.findViewById(R.id.arrows));
					if (details_view.getVisibility() == View.VISIBLE) {
						details_view.setVisibility(View.GONE);
						img.setImageDrawable(getResources().getDrawable(R.drawable.lease_list_item_arraw_unsp));
					} else {
						details_view.setVisibility(View.VISIBLE);
						lease_list.setSelection(position);
						img.setImageDrawable(getResources().getDrawable(R.drawable.lease_list_item_arraw_sp));
					}
				}
			});

			ClientLeaseBean clientLease = getItem(position);

			String start_time = SystemTime.formatDate(clientLease.getStart_time());
			String end_time = SystemTime.formatDate(clientLease.getEnd_time());
			String start_position = clientLease.getStart_postion();
			String create_time = SystemTime.formatDate(clientLease.getCreate_time());

			// The view is marked selected because a TextView scrolls marquee text only while it is
			// selected.
			holder.lease_start_position_content.setSelected(true);
			holder.lease_start_time_content.setText(start_time);
			holder.lease_end_time_content.setText(end_time);
			holder.lease_start_position_content.setText(start_position);
			holder.create_time.setText(create_time);
			holder.status.setBackgroundResource(getStatus(status));
			holder.scope.setText(getScope(clientLease.getScope()));
			holder.price.setText(String.valueOf(clientLease.getPrice()));

			// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
			// shift between statuses.
			if (status == 0 || status == 3) { // 已提交或已取消时隐藏取消按钮
				holder.btn_cancel.setVisibility(View.INVISIBLE);
			} else {
				holder.btn_cancel.setVisibility(View.VISIBLE);
			}
			// The driver's phone is shown only for status 2; every other status shows a fixed
			// mask.
			if (status == 2) {
				holder.phone.setText(clientLease.getDriver_phone());
			} else {
				holder.phone.setText("********");
			}
			return convertView;
		}

		/**
		 * 根据状态码判断状态
		 * 
		 * @param status
		 * @return 状态图片资源
		 */
		private int getStatus(int status) {
			// An unknown status returns 0, and setBackgroundResource(0) removes the background
			// instead of showing an image.
			int rid = 0;
			switch (status) {
			case 0:
				rid = R.drawable.lease_list_item_publish; // 提交申请
				break;
			case 1:
				rid = R.drawable.lease_list_item_access; // 申请受理
				break;
			case 2:
				rid = R.drawable.lease_list_item_confim_bridge; // 代驾已委托
				break;
			case 3:
				rid = R.drawable.lease_list_item_cancel; // 取消申请
				break;
			default:
				break;
			}
			return rid;
		}

		/**
		 * 根据范围码判断范围
		 * 
		 * @param scope
		 * @return 范围名称
		 */
		private String getScope(int scope) {
			// An unknown scope code returns an empty string, so the scope field is left blank.
			String type = "";
			switch (scope) {
			case 0:
				type = "市内";
				break;
			case 1:
				type = "市外";
				break;
			case 2:
				type = "外省";
				break;
			default:
				break;
			}
			return type;
		}
	}

	/**
	 * Holds the views found in one inflated row; getView stores it as that row's tag and reuses it
	 * when the row is recycled.
	 */
	private class ViewHolder {
		public RelativeLayout content;
		public TextView lease_start_time_content;
		public TextView lease_end_time_content;
		public TextView lease_start_position_content;
		public TextView create_time;
		public Button btn_delete;
		public ImageView status;
		public TextView scope;
		public TextView price;
		public Button btn_cancel;
		public TextView phone;
	}

}
