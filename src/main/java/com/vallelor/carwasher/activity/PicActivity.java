/*
 * Fetches the list of an order's photos, and later the bytes of one photo, on background threads.
 * Each result or failure comes back to the main thread as a numbered Handler message: 1 and 2 for
 * the list, 3 and 4 for a single photo. The adapter and the row-click listener both read the
 * images field by position, and only the Handler changes it. Row thumbnails come from
 * AsyncImageLoader, and each ImageView is tagged with its URL so that a late load meant for a
 * recycled row is dropped.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.ImageBean;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看洗车照片：the photos of one order, opened from a news row (extras "order_id" and
 * "opreate_type", the row's operation type 1 or 2, which is also the photos' type).
 * The server lists the photos with their URLs (WasherClient.getPicImageUrl, opreate_type
 * PIC_URLS); each row loads its URL through AsyncImageLoader. A tap on a row asks for that photo
 * itself (WasherClient.getPicImage, opreate_type PIC_IMAGE) and shows it full size.
 */
@SuppressLint("HandlerLeak")
public class PicActivity extends Activity {
	/** ImageBean.opreate_type asking for the list of an order's photos (with URLs). */
	public static final int PIC_URLS = 14;
	/** ImageBean.opreate_type asking for one photo's bytes (by orderid, type and url). */
	public static final int PIC_IMAGE = 15;

	private Button backBtn;
	private ListView images_list;
	private TextView images_empty;
	private ImageListAdapter adapter;
	/**
	 * Changed only on the main thread, in message 1, so its positions always match the rows the
	 * adapter shows.
	 */
	private List<ImageBean> images = new ArrayList<ImageBean>();
	private WasherClient client;
	private AsyncImageLoader asyncImageLoader;
	private MyHandler mHandler;
	private String order_id;
	private int opreate_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_image);
		order_id = getIntent().getStringExtra("order_id");
		// Reads 0 when the extra is missing. The value is sent as the photos' type in the list
		// request.
		opreate_type = getIntent().getIntExtra("opreate_type", 0);
		client = new WasherClient();
		asyncImageLoader = new AsyncImageLoader();
		mHandler = new MyHandler();
		initViews();
		// Without a network the query never starts, so the screen shows only the empty text and
		// the settings dialog.
		if (!AppUtils.checkNet(this)) {
			images_empty.setText("暂无照片");
			AppUtils.netSettingDialog(this);
		} else {
			start_query();
		}
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicActivity.this.finish();
			}
		});
		images_empty = (TextView) findViewById(R.id.images_empty);
		images_list = (ListView) findViewById(R.id.images_list);
		images_list.setEmptyView(images_empty);
		adapter = new ImageListAdapter(this);
		images_list.setAdapter(adapter);
		images_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFullImage(images.get(position));
			}
		});
	}

	/**
	 * Asks for the order's photos off the main thread. The list comes back as what 1, a failure as
	 * what 2.
	 */
	private void start_query() {
		// A new request bean is built for each query. It is final so that the worker thread can
		// read it.
		final ImageBean request = new ImageBean();
		request.setOpreate_type(PIC_URLS);
		request.setOrderid(order_id);
		request.setType(opreate_type);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the worker thread. The returned list may be null, which message 1
					// treats as no photos.
					List<ImageBean> list = client.getPicImageUrl(request);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (CarWashException e) {
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Asks for one photo by its order, type and URL; the photo comes back as what 3 (obj the
	 * ImageBean with its bytes), a failure as what 4.
	 */
	private void showFullImage(ImageBean listed) {
		final ImageBean request = new ImageBean();
		request.setOpreate_type(PIC_IMAGE);
		// The request copies the listed photo's own order id, type and URL rather than this
		// screen's fields, so it asks for exactly the entry the server listed.
		request.setOrderid(listed.getOrderid());
		request.setType(listed.getType());
		request.setUrl(listed.getUrl());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ImageBean image = client.getPicImage(request);
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = image;
					mHandler.sendMessage(msg);
				} catch (CarWashException e) {
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<ImageBean> list = (List<ImageBean>) msg.obj;
				images.clear();
				if (list != null) {
					images.addAll(list);
				}
				// The empty text is set only once an answer or a failure has arrived.
				images_empty.setText("暂无照片");
				adapter.notifyDataSetChanged();
				break;
			case 2:
				images_empty.setText("暂无照片");
				AppUtils.netSettingDialog(PicActivity.this);
				break;
			case 3:
				ImageBean image = (ImageBean) msg.obj;
				Bitmap bitmap = null;
				// Missing bytes and bytes that BitmapFactory cannot decode both leave bitmap null
				// and end in the same failure toast.
				if (image != null && image.getImage() != null) {
					bitmap = BitmapFactory.decodeByteArray(image.getImage(), 0,
							image.getImage().length);
				}
				if (bitmap == null) {
					Toast.makeText(PicActivity.this, "照片加载失败", Toast.LENGTH_SHORT).show();
				} else if (!isFinishing()) {
					ImageView imageView = new ImageView(PicActivity.this);
					// Lets the view keep the bitmap's aspect ratio inside the dialog.
					imageView.setAdjustViewBounds(true);
					imageView.setImageBitmap(bitmap);
					new AlertDialog.Builder(PicActivity.this).setView(imageView)
							.setPositiveButton("关闭", null).show();
				}
				break;
			case 4:
				AppUtils.netSettingDialog(PicActivity.this);
				break;
			default:
				break;
			}
		}
	}

	private class ImageListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public ImageBean getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so the layout parameters of the item's root view
				// are not applied.
				convertView = mInflater.inflate(R.layout.vallelor_images_listview_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			// A recycled row may still show another photo until this one has loaded.
			imageView.setImageDrawable(null);
			String url = getItem(position).getUrl();
			if (url != null) {
				// The tag records which URL this row wants now. loadImage's callback checks it
				// before setting a drawable.
				imageView.setTag(url);
				loadImage(url, imageView);
			}
			return convertView;
		}
	}

	private void loadImage(final String url, final ImageView imageView) {
		// A cached drawable comes back at once; otherwise the callback sets it when loading ends,
		// provided the row still shows this URL.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						if (url.equals(imageView.getTag())) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
