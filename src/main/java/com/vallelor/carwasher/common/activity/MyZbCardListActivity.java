/*
 * Shows the signed-in user's cards. onCreate builds the views, then a worker thread fetches the
 * cards while a progress dialog is shown. The worker never touches views: it posts a what-code to
 * mHandler (1 with the list, 3 for none, 2 for a BridgeException). The handler closes the dialog
 * and then swaps in the list, shows a toast or opens the network-settings dialog. MyCardAdapter
 * draws rows from myCardBeans and hands a tapped card to MyZbCardDialog through the HubObject
 * singleton.
 */
package com.vallelor.carwasher.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.MyCardBean;
import com.vallelor.carwasher.bridge.utils.HubObject;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.dialog.MyZbCardDialog;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.DialogUtils;
import com.vallelor.carwasher.utils.SystemTime;
import com.vallelor.carwasher.utils.UserControl;

import java.util.ArrayList;
import java.util.List;

/**我的众帮卡显示
 */
public class MyZbCardListActivity extends Activity{
	/**
	 * myCardBeans starts as an empty list; the handler replaces it wholesale on the main thread with
	 * the list the load thread hands over, and the adapter always reads this field.
	 */
	private Button backBtn;
	private TextView my_card_balance;
	private double my_card_balanceValue;
	private ListView listview = null;
	private List<MyCardBean> myCardBeans = null;
	private MyCardAdapter adapter = null;
	private WasherClient client = null;
	private TextView mycard_empty = null;
	private AsyncImageLoader asyncImageLoader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_my_zbcard_list);
		
		// The client, list and image loader must exist before initView and queryCurrentUserInfo
		// run, because the adapter reads myCardBeans and the load thread uses client.
		client = new WasherClient();
		myCardBeans = new ArrayList<MyCardBean>();
		asyncImageLoader = new AsyncImageLoader();
		
		initView();
		queryCurrentUserInfo();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyZbCardListActivity.this.finish();
			}
		});
		
		listview = (ListView) findViewById(R.id.my_card_list);
		mycard_empty = (TextView) findViewById(R.id.listView_empty);
		// While the adapter reports zero rows, ListView shows listView_empty instead, both before
		// loading ends and when there are no cards.
		listview.setEmptyView(mycard_empty);
		adapter = new MyCardAdapter(this);
		listview.setAdapter(adapter);
	}
	
	/**
	 * 查询当前用户众帮卡信息
	 */
	private void queryCurrentUserInfo() {
		// The dialog stays open until mHandler handles code 1, 2 or 3, and each outcome the worker
		// handles sends exactly one of them.
		DialogUtils.showProgressDialog(this, "数据加载中...");
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// The list goes to the handler, which gives it to the adapter on the main thread.
					List<MyCardBean> cards = client.queryCurrentMyCardInfo(UserControl.getUser("6"));
					// A null reply and an empty reply are treated alike: both send code 3, leaving
					// myCardBeans as the empty list from onCreate.
					if(cards == null || cards.size() == 0){
						mHandler.sendEmptyMessage(3);
					}else{//有会员卡信息
						Message msg = Message.obtain();
						msg.what =1;
						msg.obj = cards;
						mHandler.sendMessage(msg);
					}
				} catch (BridgeException e) {
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	private class MyCardAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
		public MyCardAdapter(Context context){
			inflater = LayoutInflater.from(context);
		} 

		@Override
		public int getCount() {
			return myCardBeans == null ? 0 : myCardBeans.size();
		}
		
		@Override
		public MyCardBean getItem(int position) {
			return myCardBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated only when ListView has none to reuse, and
			// its child views are cached in a ViewHolder tag so later calls skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.vallelor_my_zbcard_list_item, null);
				
				holder.qrcodeCardImage = (ImageView) convertView.findViewById(R.id.qrcodeCardImage);
				holder.buyCardTime = (TextView) convertView.findViewById(R.id.buyCardTime);
				holder.cardBalance = (TextView) convertView.findViewById(R.id.cardBalance);
				holder.cardQrcode = (TextView) convertView.findViewById(R.id.cardQrcode);
				holder.clickBtn = (Button) convertView.findViewById(R.id.clickBtn);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field, the click listener included, is rewritten on each call, so a recycled
			// row keeps nothing from the card it showed before.
			MyCardBean myCardBean = getItem(position);
			holder.buyCardTime.setText(SystemTime.formatDate(myCardBean.getAdd_time()));
			holder.cardBalance.setText(myCardBean.getBalance()+"");
			holder.cardQrcode.setText(myCardBean.getQrcode());
			loadImage(myCardBean.getMycard_image(), holder.qrcodeCardImage);
			holder.clickBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyZbCardListActivity.this, MyZbCardDialog.class);
					// The tapped card goes through the HubObject singleton, not the Intent;
					// getItem runs at click time, so it reads whatever list myCardBeans holds
					// then.
					HubObject.getInstance().setmMyCardBean(getItem(position));
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		public final class ViewHolder{
			private ImageView qrcodeCardImage;
			private TextView buyCardTime;
			private TextView cardBalance;
			private TextView cardQrcode;
			private Button clickBtn;
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and replace myCardBeans without locking.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 1:
				DialogUtils.closeProgressDialog();
				myCardBeans = (List<MyCardBean>) msg.obj;
				adapter.notifyDataSetChanged();
			break;
		case 2:
			DialogUtils.closeProgressDialog();
			AppUtils.netSettingDialog(MyZbCardListActivity.this);
			break;
			
		case 3:
			DialogUtils.closeProgressDialog();
			Toast.makeText(MyZbCardListActivity.this, "暂无众帮卡", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			DialogUtils.closeProgressDialog();
			my_card_balance.setText(my_card_balanceValue+"");
			break;
		default:
			break;
		}
		};
	};
	
	/**
	 * A cached drawable is applied at once; otherwise the view keeps its current image until
	 * imageLoaded fires.
	 */
	private void loadImage(String url, final ImageView imageView) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Only the first event of a back press (repeat count 0) is handled; returning true stops
 		// the default back handling from also running.
 		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
 			//返回主菜单
 			Intent intent = new Intent(MyZbCardListActivity.this,MenuActivity.class);
 			startActivity(intent);
 			return true;
 		}
 		return super.onKeyDown(keyCode, event);
 	}
 	
 	@Override
 	protected void onStop() {
 		super.onStop();
 		// Finishing in onStop destroys this screen whenever it is hidden, including after it
 		// starts MyZbCardDialog or MenuActivity.
 		finish();
 	}
}
