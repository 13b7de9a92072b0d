/*
 * Shows the signed-in customer's car wash orders as a list that can also be edited and deleted in
 * batches. onResume fetches the orders on a worker thread through WasherClient when the list is
 * empty. The result goes to MyHandler on the UI thread, which replaces the static carWashOrders
 * list that MyListAdapter reads. The adapter draws each order's status, payment and feedback, and
 * can show checkboxes in edit mode. Deletes send the checked ids from a worker thread, and the
 * handler then removes the rows. Feedback opens PhotoDialogActivity for a result, and
 * onActivityResult writes the answer back into the row at the returned position.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.CarWashOrderDeleteBean;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.dialog.PhotoDialogActivity;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.SystemTime;
import com.vallelor.carwasher.utils.UserControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 洗车历史界面
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class CarWashHistoryListActivity extends BaseActivity implements
		View.OnClickListener {
	private Button back_btn = null;
	// Static, so it is replaced on every onCreate and any message sent through it reaches the
	// handler of the newest instance.
	public static  MyHandler mHandler = null;
	private static TextView carwashhistory_empty = null;
	private ListView carwashhistory_list = null;
	// Static like the list it reads, and recreated by initView on each onCreate.
	public static MyListAdapter adapter = null;
	// Shared by the handler, the adapter and the click code, and written only on the UI thread: by
	// initView, by handler message 3, and in place by messages 1, 5, 8 and 7.
	private static List<CarWashOrder> carWashOrders = null;
	WasherClient client = null;
	private Button carwash_history_btn_delete = null;
	private Button btn_history_del = null;
	private Button btn_history_cancel = null;
	private Button btn_history_select = null;
	private FrameLayout edit_layout = null;

	// Records what the next press of the select button does: from SELECT_NO it checks rows, from
	// SELECT_ALL it unchecks them.
	private enum EDIT_STATUS {
		SELECT_NO, SELECT_ALL;
	}

	// Rebuilt on the UI thread each time delete is pressed, then read by the worker thread that
	// the dialog starts.
	private ArrayList<Long> ids;
	private EDIT_STATUS editStatus = EDIT_STATUS.SELECT_NO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_car_wash_history_list);
		// initView runs first because it creates the adapter that the handler's cases call. The
		// handler must exist before onResume can start the query.
		initView();
		mHandler = new MyHandler();
		client = new WasherClient();

		if (!AppUtils.checkNet(CarWashHistoryListActivity.this)) {
			AppUtils.netSettingDialog(CarWashHistoryListActivity.this); // 断开网络
		}
	}

	/**
	 * activity 生命周期方法
	 */
	@Override
	protected void onResume() {
		// A fetch happens only when there are no rows. A screen that comes back with rows, for
		// example after the feedback dialog, keeps them, and onActivityResult updates the changed
		// row instead. A customer with no orders causes a fetch on every resume.
		if (CarWashHistoryListActivity.carWashOrders == null
				|| CarWashHistoryListActivity.carWashOrders.size() == 0) {
			start_query();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		carwashhistory_empty = (TextView) findViewById(R.id.carwashhistory_empty);
		carwashhistory_list = (ListView) findViewById(R.id.carwashhistory_list);
		// Each new instance starts with an empty list, so rows left in the static field by an
		// earlier instance are dropped.
		carWashOrders = new ArrayList<CarWashOrder>();
		edit_layout = (FrameLayout) findViewById(R.id.edit_layout);
		carwash_history_btn_delete = (Button) findViewById(R.id.carwash_history_btn_delete);
		btn_history_cancel = (Button) findViewById(R.id.btn_history_cancel);
		btn_history_del = (Button) findViewById(R.id.btn_history_del);
		btn_history_select = (Button) findViewById(R.id.btn_history_select);
		carwash_history_btn_delete.setOnClickListener(this);
		btn_history_cancel.setOnClickListener(this);
		btn_history_del.setOnClickListener(this);
		btn_history_select.setOnClickListener(this);

		// The list shows carwashhistory_empty whenever getCount returns 0.
		carwashhistory_list.setEmptyView(carwashhistory_empty);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new MyListAdapter(this);
		carwashhistory_list.setAdapter(adapter);
	}

	/**
	 * 启动查询线程
	 */
	public void start_query() {
		// The network call runs off the UI thread. Only the handler touches the list or the
		// adapter.
		new Thread(new Runnable() {

			@Override
			public void run() {
				CarWashOrder bean = new CarWashOrder();
				bean.setCus_id(Long.parseLong(UserControl.getUser("6")));
				bean.setOpreate_type(7); // 查询洗车订单
				try {
					// The result goes to the handler, which replaces the shared list on the UI
					// thread, where the adapter reads it.
					List<CarWashOrder> orders = client.queryCarWashOrdersList(bean);

					// Message 3 carries the fetched list to the handler.
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = orders;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// No case in the handler handles message 2, so a failed query leaves the list
					// and the screen as they were.
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/******************************* 功能方法 **********************************/
	/**
	 * 查詢洁车站地图
	 */
	public void searchCarWashMap() {
		// Opens MapViewActivity with no extras.
		Intent intent = new Intent(CarWashHistoryListActivity.this,
				MapViewActivity.class);
		startActivity(intent);
	}

	/******************************* Handler **********************************/
	public class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			CarWashOrder carWashOrder = null;
			switch (msg.what) {
			// Delete failed. Edit mode is left by hiding the edit bar and toggling the adapter,
			// which assumes the adapter is in mode 2. The orders' checked flags stay as they were.
			case 0:
				Toast.makeText(CarWashHistoryListActivity.this,
						"您还没有选择要删除的记录选项，请重新选择", Toast.LENGTH_SHORT).show();
				editStatus = EDIT_STATUS.SELECT_NO;
				edit_layout.setVisibility(View.GONE);
				adapter.edit_or_cancel();
				break;
			case 3:
				// The query's result replaces the list here, on the UI thread, and the adapter is
				// told at once. A null answer leaves an empty list, as the screen starts with.
				List<CarWashOrder> tmpList = (List<CarWashOrder>) msg.obj;
				carWashOrders = tmpList != null ? tmpList : new ArrayList<CarWashOrder>();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// The new order goes to position 0, so it shows at the top of the list.
				carWashOrder = (CarWashOrder) msg.obj;
				if (carWashOrders != null) {
					carWashOrders.add(0, carWashOrder);
					adapter.notifyDataSetChanged();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 5:
				// Every row whose id matches is set to status 2, so duplicates are all updated. If
				// no row matches, nothing changes.
				carWashOrder = (CarWashOrder) msg.obj;
				for (int i = 0; i < carWashOrders.size(); i++) {
					if (carWashOrders.get(i).getId() == carWashOrder.getId()) {
						carWashOrders.get(i).setStatus(2);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 8:
				// Same id match as message 5, but sets status 3.
				carWashOrder = (CarWashOrder) msg.obj;
				for (int i = 0; i < carWashOrders.size(); i++) {
					if (carWashOrders.get(i).getId() == carWashOrder.getId()) {
						carWashOrders.get(i).setStatus(3);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 7:
				// Removes every checked row. The i-- makes the row that slides into slot i get
				// tested too. Example [A✓, B✓, C]: A is removed and i goes back to 0, B is now at
				// 0 and is removed, then C is unchecked and kept. Kept rows get their flag
				// cleared.
				for (int i = 0; i < carWashOrders.size(); i++) {
					CarWashOrder order = carWashOrders.get(i);
					if (order != null && order.isChecked()) {
						carWashOrders.remove(i);
						i--;
					} else {
						order.setChecked(false);
					}
				}
				Toast.makeText(CarWashHistoryListActivity.this , "删除成功", Toast.LENGTH_SHORT).show();
				// Leaves edit mode the same way as message 0. edit_or_cancel flips the adapter
				// from 2 back to 1.
				editStatus = EDIT_STATUS.SELECT_NO;
				edit_layout.setVisibility(View.GONE);
				adapter.edit_or_cancel();
				break;
			}
		}
	};

	// Reads the activity's static carWashOrders directly, with no copy of its own, so any change
	// to that list needs notifyDataSetChanged.
	class MyListAdapter extends BaseAdapter implements View.OnClickListener {

		private LayoutInflater inflater;
		private Context context;
		private int edit_status = 1;

		// 1 隐藏勾选框 2 显示勾选框（编辑模式）

		public MyListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public int getEdit_status() {
			return edit_status;
		}

		/**
		 * Flips the mode between 1 and 2 and redraws, so calling it twice returns to the same
		 * mode. Every caller has to keep edit_layout and the checked flags in step with the new
		 * mode.
		 */
		public void edit_or_cancel() {
			edit_status = edit_status == 1 ? 2 : 1;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Guards against a null list so the list view can show its empty view.
			return carWashOrders == null ? 0 : carWashOrders.size();
		}

		@Override
		public CarWashOrder getItem(int pos) {
			return carWashOrders.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The row position, not the order's id.
			return pos;
		}

		/**
		 * Recycles rows through ViewHolder. Any setting done under a condition stays on a reused
		 * row until a later branch resets it, which is why most visibility changes below set both
		 * VISIBLE and GONE.
		 */
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.vallelor_car_wash_history_list_item, null);
				holder.carwashpriceLabel = (TextView) convertView
						.findViewById(R.id.carwashpriceLabel);
				holder.carwashtimeLabel = (TextView) convertView
						.findViewById(R.id.carwashtimeLabel);
				holder.carwashnameLabel = (TextView) convertView
						.findViewById(R.id.carwashnameLabel);
				holder.carwashaddressLabel = (TextView) convertView
						.findViewById(R.id.carwashaddressLabel);
				holder.carwashendtimeLabel = (TextView) convertView
						.findViewById(R.id.carwashendtimeLabel);
				holder.carwashraisemoneyLabel = (TextView) convertView
						.findViewById(R.id.carwashraisemoneyLabel);
				holder.tag = (ImageView) convertView.findViewById(R.id.tag);
				holder.content = (RelativeLayout) convertView
						.findViewById(R.id.content);
				holder.detailedBth = (Button) convertView
						.findViewById(R.id.detailedBth);
				holder.carWasherName = (LinearLayout) convertView
						.findViewById(R.id.carWasherName);
				holder.carWashEndTime = (LinearLayout) convertView
						.findViewById(R.id.carWashEndTime);
				holder.carWashRaiseMoney = (LinearLayout) convertView
						.findViewById(R.id.carWashRaiseMoney);
				holder.payTypeTag = (ImageView) convertView
						.findViewById(R.id.payTypeTag);
				holder.checkBtn = (CheckBox) convertView
						.findViewById(R.id.checkBtn);
				holder.payTypeText = (TextView) convertView
						.findViewById(R.id.payTypeText);
				holder.car_wash_status = (ImageView) convertView
						.findViewById(R.id.car_wash_status);
				holder.customer_washer_intro = (TextView) convertView
						.findViewById(R.id.customer_washer_intro);
				holder.orderIdTextView = (TextView) convertView
						.findViewById(R.id.orderIdTextView);
				
				holder.driverIntroLabel = (LinearLayout) convertView.findViewById(R.id.driverIntroLabel);
				holder.feedbackBtn =  (Button) convertView.findViewById(R.id.feedbackBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CarWashOrder clientCarWashOrder = getItem(pos);

			final int status = clientCarWashOrder.getStatus(); // 接单状态
			String intro = clientCarWashOrder.getFeedback_content();
			
			holder.carwashpriceLabel.setText(clientCarWashOrder.getPrice() + "");
			holder.carwashtimeLabel.setText(SystemTime.formatDate(clientCarWashOrder.getCreate_time()));
			// Status 1 hides the washer name row. Every other status shows it with the username.
			if (status == 1) {
				holder.carWasherName.setVisibility(View.GONE);
			} else {
				holder.carWasherName.setVisibility(View.VISIBLE);
				holder.carwashnameLabel.setText(clientCarWashOrder.getUsername());
			}
			holder.orderIdTextView.setText(clientCarWashOrder.getOrder_id());
			holder.carwashaddressLabel.setText(clientCarWashOrder.getPosition());
			// A raise_money of 0 hides the raise row. Any other value, negative included, is
			// shown.
			if (clientCarWashOrder.getRaise_money() != 0) {
				holder.carwashraisemoneyLabel.setText(clientCarWashOrder.getRaise_money() + "");
				holder.carWashRaiseMoney.setVisibility(View.VISIBLE);
			} else {
				holder.carWashRaiseMoney.setVisibility(View.GONE);
			}

			int carWashStatus = clientCarWashOrder.getCar_wash_status();
			// Car wash status 1 hides the end time row. Status 2 shows it with the deadline. Other
			// values change neither the icon nor the row.
			if (carWashStatus == 1) {
				holder.car_wash_status.setBackgroundResource(R.drawable.cat_washer_jishi);
				holder.carWashEndTime.setVisibility(View.GONE);
			} else if (carWashStatus == 2) {
				holder.car_wash_status.setBackgroundResource(R.drawable.cat_washer_yuyue);
				holder.carWashEndTime.setVisibility(View.VISIBLE);
				holder.carwashendtimeLabel.setText(SystemTime.formatDate(clientCarWashOrder.getDeadline()));
			}

			holder.carwashaddressLabel.setSelected(true);
			// 1->支付宝 2->众帮卡 3->次卡
			int pay_type_tag = clientCarWashOrder.getPay_type();
			if (pay_type_tag == 1) {
				holder.payTypeTag.setBackgroundResource(R.drawable.pay_money);
				holder.payTypeText.setText("支付宝支付");
				holder.payTypeText.setTextColor(getResources().getColor(R.color.blue));
			} else if (pay_type_tag == 2) {
				holder.payTypeTag.setBackgroundResource(R.drawable.pay_card);
				holder.payTypeText.setText("众帮卡支付");
				holder.payTypeText.setTextColor(getResources().getColor(R.color.red));
			} else if (pay_type_tag == 3) {
				holder.payTypeTag.setBackgroundResource(R.drawable.pay_card222);
				holder.payTypeText.setText("次卡支付");
				holder.payTypeText.setTextColor(getResources().getColor(R.color.green));
			}
			final Date date = clientCarWashOrder.getDeadline();
			final int washcar_type = clientCarWashOrder.getCar_wash_status();

			// A 0 from getStatus clears the tag background.
			int statusBg = getStatus(status, date, washcar_type);
			holder.tag.setBackgroundResource(statusBg);

			// The listener is swapped for one bound to this row's order before setChecked runs.
			// Otherwise setChecked on a recycled row would write the new value into the order that
			// row showed before.
			holder.checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					clientCarWashOrder.setChecked(isChecked);
				}
			});
			// The box is shown only in mode 2, but a later step hides it again for statuses 2, 3
			// and 5.
			holder.checkBtn.setVisibility(edit_status == 1 ? View.GONE : View.VISIBLE);
			holder.checkBtn.setChecked(clientCarWashOrder.isChecked());

			holder.detailedBth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The details view is looked up two parents above the button, so this depends
					// on the item layout's nesting.
					View details_view = ((View) v.getParent().getParent()).findViewById(R.id.list_besdetails_view);
					if (details_view.getVisibility() == View.VISIBLE) {
						details_view.setVisibility(View.GONE);
					} else {
						details_view.setVisibility(View.VISIBLE);
					}
				}
			});
			holder.feedbackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Status 4 allows feedback only when the customer has not yet given it. Status
					// 3 always allows it. Other statuses only show a toast.
					if(status == 4){ //4 ->已解决 3 ->已完成
						if (clientCarWashOrder.getIs_cus_feed() == 1) {
							Toast.makeText(CarWashHistoryListActivity.this, "该条洗车记录已反馈，不能再次反馈", Toast.LENGTH_SHORT).show();
						} else {
							// 跳转到其他界面进行反馈
							startToActivity(clientCarWashOrder , pos);
						}
					} else if(status == 3){
						startToActivity(clientCarWashOrder , pos);
					} else {
						Toast.makeText(CarWashHistoryListActivity.this, "该条洗车记录还未被接受或者还未完成，暂时还不能反馈", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// With feedback given, the intro shows the feedback text. If the text is empty or
			// null, it shows the label for feedback types 1–4, and any other type leaves the text
			// unchanged.
			if (clientCarWashOrder.getIs_cus_feed() == 1) {
				holder.driverIntroLabel.setVisibility(View.VISIBLE);
				holder.detailedBth.setVisibility(View.VISIBLE);
				if (intro != null && !intro.equals("")) {
					holder.customer_washer_intro.setText(clientCarWashOrder.getFeedback_content());
				} else {
					if (clientCarWashOrder.getFeedback_type() == 1) {
						holder.customer_washer_intro.setText("满意");
					} else if (clientCarWashOrder.getFeedback_type() == 2) {
						holder.customer_washer_intro.setText("一般");
					} else if (clientCarWashOrder.getFeedback_type() == 3) {
						holder.customer_washer_intro.setText("有问题");
					} else if (clientCarWashOrder.getFeedback_type() == 4) {
						holder.customer_washer_intro.setText("其他");
					}
				}
			} else if (clientCarWashOrder.getIs_cus_feed() == 0) {
				// Both branches hide the intro label, so with is_cus_feed 0 it is hidden whatever
				// the status.
				if (status == 3) {
					holder.driverIntroLabel.setVisibility(View.GONE);
				} else {
					holder.driverIntroLabel.setVisibility(View.GONE);
				}
			}

			holder.content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the details view inside the row. When it opens, the list scrolls so
					// that row is selected at the top.
					View details_view = ((View) v.getParent()).findViewById(R.id.list_besdetails_view);
					if (details_view.getVisibility() == View.VISIBLE) {
						details_view.setVisibility(View.GONE);
					} else {
						details_view.setVisibility(View.VISIBLE);
						carwashhistory_list.setSelection(pos);
					}
				}
			});

			// Statuses 2, 3 and 5 never show a checkbox, even in edit mode. selectAll skips only 2
			// and 5.
			if (status == 2 || status == 5 || status == 3) {
				holder.checkBtn.setVisibility(View.GONE);
			}
			
			//status  1等待接受 2已接受 3已完成 4->已解決 5已取消
			if(status == 3){
				// A finished order (status 3) swaps the detail button for the feedback button. A
				// resolved order (status 4) shows the feedback button only while is_cus_feed is 0.
				holder.detailedBth.setVisibility(View.GONE);
				holder.feedbackBtn.setVisibility(View.VISIBLE);
			} else if(status == 4){
				//用户是否已反馈 0未反馈 1反馈
				if(clientCarWashOrder.getIs_cus_feed() == 1){
					holder.feedbackBtn.setVisibility(View.GONE);
				} else if(clientCarWashOrder.getIs_cus_feed() == 0){
					holder.feedbackBtn.setVisibility(View.VISIBLE);
				}
			} else {
				holder.feedbackBtn.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * Picks the tag drawable from the status, and returns 0 when no case applies. Status 1
		 * depends on the type: instant (1) shows publish, and reservation (2) compares the current
		 * time with the deadline. A reservation with a null deadline, or a failed parse, returns
		 * 0.
		 */
		private int getStatus(final int status, Date date, final int washcar_type) {
			int rid = 0;
			switch (status) {
			case 1: // 待接受
				if (washcar_type == 2) { // 预约洗车
					if (date != null) {
						// Formatting the current time and parsing it back drops the milliseconds.
						// Example: a deadline of 10:00:00 and a current time of 10:00:00.500 both
						// become 10:00:00, after() is false, and the order is still shown as
						// publish.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String str = formatter.format(curDate);
						try {
							Date current = formatter.parse(str);
							boolean expired = current.after(date);
							if (expired) {
								rid = R.drawable.lease_list_item_expired;
							} else {
								rid = R.drawable.lease_list_item_publish;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} else if (washcar_type == 1) { // 即时
					rid = R.drawable.lease_list_item_publish;
				}
				break;
			case 2: // 已接受 洁车进行中
				rid = R.drawable.lease_list_item_access;
				break;
			case 3: // 已完成 
				rid = R.drawable.lease_list_item_completed;
				break;
			case 5: // 洁车取消
				rid = R.drawable.lease_list_item_cancel;
				break;
			case 4: //洗车结束 并已解决
				rid = R.drawable.lease_list_item_confim;
				break;
			}

			return rid;
		}

		@Override
		public void onClick(View v) {
			// Only acts when the row's status tag is visible: it toggles besdetails_view found two
			// parents up, then redraws.
			View p = (View) v.getParent().getParent();
			RelativeLayout details_view = (RelativeLayout) p
					.findViewById(R.id.besdetails_view);
			ImageView statusTag = (ImageView) p.findViewById(R.id.tag);
			if (statusTag.getVisibility() == View.VISIBLE) {
				if (details_view.getVisibility() == View.GONE) {
					details_view.setVisibility(View.VISIBLE);
				} else {
					details_view.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * Request code 10. now_position is sent so the result can be written back to the same row,
		 * and the dialog's other extras come from the order's fields.
		 */
		private void startToActivity(CarWashOrder clientCarWashOrder , int pos){
			Intent intent = new Intent(context , PhotoDialogActivity.class);
			intent.putExtra("id", clientCarWashOrder.getId());
			intent.putExtra("order_id", clientCarWashOrder.getOrder_id());
			intent.putExtra("washer_name", clientCarWashOrder.getName());
			intent.putExtra("washer_username", clientCarWashOrder.getUsername());
			intent.putExtra("position", clientCarWashOrder.getPosition());
			intent.putExtra("car_num", clientCarWashOrder.getCar_num());
			intent.putExtra("update_time", clientCarWashOrder.getUpdate_time());
			intent.putExtra("statue", clientCarWashOrder.getStatus());
			intent.putExtra("washer_id", clientCarWashOrder.getWasher_id());
			intent.putExtra("cus_id", clientCarWashOrder.getCus_id());
			intent.putExtra("now_position", pos);
			intent.putExtra("company_id", clientCarWashOrder.getCompany_id());
			
			intent.putExtra("price", clientCarWashOrder.getPrice());
			intent.putExtra("pay_card", clientCarWashOrder.getPay_card());
			intent.putExtra("is_pay", clientCarWashOrder.getIs_pay());
			intent.putExtra("raise_money", clientCarWashOrder.getRaise_money());
			intent.putExtra("pay_type", clientCarWashOrder.getPay_type());
			startActivityForResult(intent, 10);
		}
	}

	private class ViewHolder {
		public LinearLayout driverIntroLabel;
		public RelativeLayout content;
		public TextView carwashpriceLabel;
		public TextView carwashtimeLabel;
		public TextView carwashnameLabel;
		public TextView carwashaddressLabel;
		public TextView carwashendtimeLabel;
		public TextView carwashraisemoneyLabel;
		public Button detailedBth;
		public ImageView tag;
		public LinearLayout carWasherName;
		public LinearLayout carWashEndTime;
		public LinearLayout carWashRaiseMoney;
		public ImageView payTypeTag;
		public TextView payTypeText;
		public ImageView car_wash_status;
		public TextView customer_washer_intro;
		public TextView orderIdTextView;
		public CheckBox checkBtn;
		public Button feedbackBtn;

	}

	// Only result code 1 is handled, and the request code is not checked. The row at now_position,
	// which defaults to 0, gets the returned status and feedback fields, and the list is redrawn.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			int pos = data.getIntExtra("now_position", 0);
			int status = data.getIntExtra("status" , 0);
			int is_cus_feed = data.getIntExtra("is_cus_feed", 0);
			int feedback_Type = data.getIntExtra("feedback_Type", 0);
			String feedback_Content = data.getStringExtra("feedback_Content");
			carWashOrders.get(pos).setStatus(status);
			carWashOrders.get(pos).setIs_cus_feed(is_cus_feed);
			carWashOrders.get(pos).setFeedback_type(feedback_Type);
			carWashOrders.get(pos).setFeedback_content(feedback_Content);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In mode 1 this shows the edit bar. In mode 2 it hides the bar and clears every checked
		// flag. Either way it then flips the adapter's mode.
		case R.id.carwash_history_btn_delete:
			if (adapter.getEdit_status() == 1) {
				edit_layout.setVisibility(View.VISIBLE);
			} else {
				editStatus = EDIT_STATUS.SELECT_NO;
				edit_layout.setVisibility(View.GONE);
				for (CarWashOrder carWashOrderBean : carWashOrders) {
					carWashOrderBean.setChecked(false);
				}
			}
			adapter.edit_or_cancel();
			break;
		case R.id.btn_history_cancel:
			// Cancel always clears the checks and hides the bar, then flips the mode. So it
			// assumes edit mode is on, and from mode 1 it would turn edit mode on.
			for (CarWashOrder carWashOrderBean : carWashOrders) {
				carWashOrderBean.setChecked(false);
			}
			editStatus = EDIT_STATUS.SELECT_NO;
			edit_layout.setVisibility(View.GONE);
			adapter.edit_or_cancel();
			break;
		case R.id.btn_history_del:
			// Stops with a toast when there are no rows, or when no row is checked.
			if (carWashOrders == null || carWashOrders.size() == 0) {
				Toast.makeText(this, "记录为空", Toast.LENGTH_SHORT).show();
				return;
			}

			ids = new ArrayList<Long>();
			for (CarWashOrder order : carWashOrders) {
				if (order.isChecked())
					ids.add(order.getId());
			}
			if (ids.size() <= 0) {
				Toast.makeText(this, "您还没有选中要删除的订单或者您暂时还没有可以删除的订单", Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认删除吗？");
			builder.setTitle("提示");
			builder.setNegativeButton("取消", null);
			// The network delete runs only after the user confirms. Cancel closes the dialog with
			// no change.
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							CarWashOrderDeleteBean orderDelete = new CarWashOrderDeleteBean();
							// The request carries the checked ids collected above, with user type
							// 1.
							orderDelete.setOpreate_type(28); // 删除洗车订单
							orderDelete.setCus_id(Long.parseLong(UserControl.getUser("6")));
							orderDelete.setUtype(1); // customer user
							orderDelete.setIds(ids);
							int del_status = client.deleteSomeCarWashOrder(orderDelete);

							// A result of 0 means failure and sends message 0. Any other value is
							// taken as success and sends message 7, which removes the checked rows
							// on the UI thread.
							if (del_status == 0) { // 失败
								Message msg = Message.obtain();
								msg.arg1 = del_status;
								msg.what = 0;
								msg.obj = carWashOrders;
								mHandler.sendMessage(msg);
							} else { //成功
								// The deleted rows are taken off the list by message 7, on the UI
								// thread, where the adapter reads it.
								Message msg = Message.obtain();
								msg.arg1 = del_status;
								msg.what = 7;
								msg.obj = carWashOrders;
								mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			});

			builder.show();
			break;
		case R.id.btn_history_select:
			// selectAll changes only the flags, so the adapter must be told to redraw afterwards.
			selectAll();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	// Toggles between checking and unchecking rows whose status is not 2 or 5, and never touches
	// those two statuses. Example: the first press from SELECT_NO checks the rows and moves to
	// SELECT_ALL. The next press unchecks them and moves back.
	private void selectAll() {
		boolean check = editStatus == EDIT_STATUS.SELECT_NO ? true : false;
		editStatus = editStatus == EDIT_STATUS.SELECT_NO ? EDIT_STATUS.SELECT_ALL
				: EDIT_STATUS.SELECT_NO;
		for (CarWashOrder order : carWashOrders) {
			if (order.getStatus() == 2 || order.getStatus() == 5)
				continue;

			order.setChecked(check);
		}
	}
}
