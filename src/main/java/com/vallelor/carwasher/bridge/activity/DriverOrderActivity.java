/*
 * Shows the signed-in customer's orders in a list and lets each row be deleted, rated, shared or
 * complained about. onCreate builds the adapter over the orderBeans field, and start_query fetches
 * the orders with BridgeClient on a worker thread. Results come back to mHandler on the main
 * thread: what 1 replaces the list, what 2 applies a delete result, and Constants.ERROR_NET opens
 * the network settings dialog. Rating opens CommentsActivity for a result, and onActivityResult
 * marks that row as commented, so a second rating is refused locally.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import java.util.List;

import org.valleLor.server.common.OrderBean;

/**
 * @ClassName: DriverOrderActivity
 * @Description: 我的订单
 */
@SuppressLint("HandlerLeak")
public class DriverOrderActivity extends BaseActivity {
	private Button backBtn;
	private ListView listView = null;
	private TextView myorder_empty = null;
	private MyListAdapter adapter = null;
	/**
	 * One client shared by the query thread and every delete thread.
	 */
	private BridgeClient client = null;
	/**
	 * Backing list read directly by MyListAdapter; it is replaced or changed only on the main
	 * thread, and each change is followed by notifyDataSetChanged.
	 */
	private List<OrderBean> orderBeans = null;

	/**
	 * Runs on the main thread and is the only place worker results reach the views; every case
	 * closes the progress dialog opened before its request.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				DialogUtils.closeProgressDialog();
				List<OrderBean> orders = (List<OrderBean>) msg.obj;
				// A null result from getOrderList is treated as a query error, while an empty list
				// shows the empty view instead.
				if (orders == null) {
					Toast.makeText(DriverOrderActivity.this, "查询出错", Toast.LENGTH_SHORT).show();
				} else {
					// The adapter reads orderBeans directly, so the list is put there on the main
					// thread and the adapter is told at once.
					orderBeans = orders;
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				DialogUtils.closeProgressDialog();
				// arg1 carries the delete result as 1 or 0, set by the delete worker.
				if (msg.arg1 == 0) {
					Toast.makeText(DriverOrderActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				} else {
					// The object is the list element the worker read with getItem, so
					// remove(Object) drops that entry by equals.
					OrderBean order = (OrderBean) msg.obj;
					orderBeans.remove(order);
					adapter.notifyDataSetChanged();
					Toast.makeText(DriverOrderActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent by both the query worker and the delete workers when BridgeException is thrown.
			case Constants.ERROR_NET:
				DialogUtils.closeProgressDialog();
				AppUtils.netSettingDialog(DriverOrderActivity.this);
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_driver_order);
		client = new BridgeClient();
		orderBeans = new ArrayList<OrderBean>();
		// The adapter must exist before start_query, because the reply handler calls
		// notifyDataSetChanged on it.
		initView();
		start_query();
	}

	private void initView() {

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.mydriver_list);
		myorder_empty = (TextView) findViewById(R.id.myorder_empty);
		// When the adapter reports zero rows, the ListView shows myorder_empty instead.
		listView.setEmptyView(myorder_empty);

		adapter = new MyListAdapter(this);
		listView.setAdapter(adapter);
	}

	private void start_query() {

		// Every path after this closes the dialog: the handler cases for a started query, or the
		// else branch when there is no user.
		DialogUtils.showProgressDialog(this, "数据加载中...");
		final OrderBean orderBean = new OrderBean();
		orderBean.setType(Constants.order_infow_query);
		orderBean.setUserType("1");
		// The value stored under key "6" must be a decimal number when present; without it no
		// query is made and the list stays empty.
		if (UserControl.getUser("6") != null) {
			orderBean.setCustomerId(Integer.parseInt(UserControl.getUser("6")));

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						List<OrderBean> orders = client.getOrderList(orderBean);
						// Message.obtain takes a pooled message rather than allocating a new one.
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = orders;
						mHandler.sendMessage(msg);
					} catch (BridgeException e) {
						mHandler.sendEmptyMessage(Constants.ERROR_NET);
					}
				}
			}).start();
		} else {
			// There is no stored customer id, so the dialog is closed and nothing is loaded.
			DialogUtils.closeProgressDialog();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on result code 1 carrying status 1; position is the index btn_appraise put in
		// the launch intent, and it defaults to 0 if absent.
		switch (resultCode) {
		case 1:
			if (data != null) {
				int status = data.getIntExtra("status", 0);
				if (status == 1) {
					int position = data.getIntExtra("position", 0);
					if (orderBeans != null && orderBeans.size() > 0) {
						// Marking the row locally blocks a second rating without reloading from
						// the server.
						orderBeans.get(position).setCommented(true);
						adapter.notifyDataSetChanged();
					}

				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Has no list of its own; every method reads the outer orderBeans field, so replacing that
	 * field is enough to change what is shown.
	 */
	private class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return orderBeans == null ? 0 : orderBeans.size();
		}

		@Override
		public OrderBean getItem(int position) {
			return orderBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift after a delete moves rows up.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row and caches its child views in a ViewHolder tag only when no recycled
			// row is given; recycled rows reuse the cached views.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.vallelor_order_listview_item, null);
				holder.content = (RelativeLayout) convertView
						.findViewById(R.id.content);
				holder.order_no = (TextView) convertView
						.findViewById(R.id.order_no);
				holder.real_name = (TextView) convertView
						.findViewById(R.id.real_name);
				holder.order_time = (TextView) convertView
						.findViewById(R.id.order_time);
				holder.start_location = (TextView) convertView
						.findViewById(R.id.start_location);
				holder.end_location = (TextView) convertView
						.findViewById(R.id.end_location);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_delete);
				holder.btn_appraise = (Button) convertView
						.findViewById(R.id.btn_appraise);
				holder.btn_share = (Button) convertView
						.findViewById(R.id.btn_share);

				holder.btn_complaints = (Button) convertView
						.findViewById(R.id.btn_complaints);

				holder.startlocation = (TextView) convertView
						.findViewById(R.id.startlocation);
				holder.endlocation = (TextView) convertView
						.findViewById(R.id.endlocation);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners are set again on every call, because a recycled row would otherwise keep
			// the handlers and ids of the order it showed before.
			OrderBean orderBean = getItem(position);
			final String ordId = String.valueOf(orderBean.getId());
			final String driverId = String.valueOf(orderBean.getDiverId());
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DriverOrderActivity.this);
					builder.setTitle("删除提示");
					builder.setIcon(R.drawable.ic_small_logo);
					String msg = "确定要删除吗?";
					builder.setMessage(msg);

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DialogUtils.showProgressDialog(
											DriverOrderActivity.this, "删除中...");
									// The delete request carries only type, user type and the
									// order id, parsed back from ordId.
									final OrderBean orderBean = new OrderBean();
									orderBean
											.setType(Constants.order_infow_delete);
									orderBean
											.setUserType("1");
									orderBean.setId(Integer.parseInt(ordId));

									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												boolean isDelete = client
														.deleteOrderinfo(orderBean);
												Message msg = Message.obtain();
												msg.what = 2;
												msg.arg1 = isDelete ? 1 : 0;
												// getItem(position) is read on the worker thread
												// when the reply arrives, and that object is sent
												// back so the handler removes it.
												msg.obj = getItem(position);
												mHandler.sendMessage(msg);
											} catch (BridgeException e) {
												mHandler.sendEmptyMessage(Constants.ERROR_NET);
											}
										}
									}).start();
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			});

			holder.btn_appraise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the row's flag at click time, so a flag set by onActivityResult takes
					// effect without rebinding the row.
					boolean isCommented = getItem(position).getCommented();
					if (!isCommented) {
						Intent intent = new Intent(DriverOrderActivity.this,
								CommentsActivity.class);
						intent.putExtra("diver_id", driverId);
						intent.putExtra("order_no", ordId);
						intent.putExtra("position", position);
						// Request code 1 plus the row position let onActivityResult find and mark
						// this row.
						startActivityForResult(intent, 1);
					} else {
						new AlertDialog.Builder(DriverOrderActivity.this)
								.setTitle("提示")
								.setMessage("您已经对此次代驾过程进行了评价!")
								.setPositiveButton("确定", null).show();
					}
				}
			});
			holder.btn_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DriverOrderActivity.this,
							ShareFriendsActivity.class);
					startActivity(intent);
				}
			});

			holder.btn_complaints.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(DriverOrderActivity.this,
							ComplaintsActivity.class);
					// Passes the driver id under diver_id, which ComplaintsActivity parses as a
					// long on submit.
					intent.putExtra("diver_id", driverId);
					intent.putExtra("order_no", ordId);
					startActivity(intent);
				}
			});

			holder.content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// details_view is found through the clicked view's parent, the row, and is
					// toggled together with the arrow image. The state lives in the row view and
					// getView does not reset it, so a recycled row keeps the expanded state it
					// had.
					final View details_view = ((View) v.getParent())
							.findViewById(R.id.details_view);
					ImageView img = (ImageView) v.findViewById(R.id.arrows);
					if (details_view.getVisibility() == View.VISIBLE) {
						details_view.setVisibility(View.GONE);
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.lease_list_item_arraw_unsp));
					} else {
						details_view.setVisibility(View.VISIBLE);
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.lease_list_item_arraw_sp));
					}
				}
			});
			holder.start_location.setSelected(true);
			holder.end_location.setSelected(true);
			holder.order_no.setText(String.valueOf(orderBean.getOrderNo()));
			holder.real_name.setText(orderBean.getDiverRealName());
			holder.order_time.setText(SystemTime.geTime(orderBean
					.getCreateTime()));

			// Label and value are shown or hidden together; a null or an empty string hides both.
			if (orderBean.getStartLocation() != null
					&& !orderBean.getStartLocation().equals("")) {
				holder.startlocation.setVisibility(View.VISIBLE);
				holder.start_location.setVisibility(View.VISIBLE);
				holder.start_location.setText(orderBean.getStartLocation());

			} else {
				holder.start_location.setVisibility(View.GONE);
				holder.startlocation.setVisibility(View.GONE);
			}

			if (orderBean.getEndLocation() != null
					&& !orderBean.getEndLocation().equals("")) {
				holder.end_location.setVisibility(View.VISIBLE);
				holder.endlocation.setVisibility(View.VISIBLE);
				holder.end_location.setText(orderBean.getEndLocation());

			} else {
				holder.end_location.setVisibility(View.GONE);
				holder.endlocation.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Cache of one row's child views, stored as the row's tag so getView can skip findViewById
		 * on recycled rows.
		 */
		public final class ViewHolder {
			public RelativeLayout content;
			public TextView order_no;
			public TextView real_name;
			public TextView order_time;
			public TextView start_location, end_location;
			private Button btn_delete, btn_appraise, btn_share, btn_complaints;
			private TextView startlocation, endlocation;
		}
	}
}
