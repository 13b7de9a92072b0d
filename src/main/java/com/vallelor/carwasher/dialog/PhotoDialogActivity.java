/*
 * Runs a dialog for one car-wash order: it takes photos with the camera into a washcar_pic folder
 * on external storage, shrinks each one to about 30 KB, shows them in a gallery, collects a
 * feedback type and text, and sends the order update to the server through WasherClient on a
 * worker thread. onCreate reads the order fields from the launching Intent, and initData restores
 * photo names saved for this order in the local SQLite table "carwash". takePhoto starts the
 * camera, and onActivityResult appends each returned file to the shared '#'-joined name and path
 * buffers and to the gallery list. The submit button goes through postImages or submitBtn to a
 * background thread, whose message is handled by Myhandler on the main thread; on success it
 * returns result code 1 to the caller and finishes.
 */
package com.vallelor.carwasher.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.ImageBean;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.sql.WashClientDbHelper;
import com.vallelor.carwasher.utils.DialogUtils;
import com.vallelor.carwasher.utils.UserControl;
import com.vallelor.carwasher.view.GalleryFlow;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 拍照(上传图片)
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class PhotoDialogActivity extends BaseActivity implements OnClickListener {

	private Button btn_photo, btn_submit;

	private EditText feedback_content;

	// Name of the file for the latest camera request; it stays null until takePhoto runs, and
	// submitPhoto takes null to mean no photo was taken in this session.
	private String photo_name;
	private Date update_time;
	private Long washer_id, cus_id;
	private int statue;
	private String washer_name, washer_username;

	// Paths of the compressed photos shown in the gallery; one is added for each photo the camera
	// returns.
	private List<String> paths;
	private ImageAdapter adapter;
	private WasherClient client;
	private float price, raise_money;

	private Myhandler myhandler;

	// 摇控镜头View
	private GalleryFlow galleryFlow;

	// Read from the saved row for this order; initData restores the saved photos only when it is
	// 0.
	private int btn_count;

	// 保存图片的路径
	private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/washcar_pic/";
	// 当前位置
	private String position, btnStr, car_num, pay_card, sqliteImagePath;
	private long id, company_id;
	// feedback_type starts at 1 so that it matches the spinner's first option before any selection
	// event arrives.
	private int feedback_type = 1, now_position,is_pay,pay_type;

	private AnimationSet manimationSet;
	private View mview;// 放大的图片

	private String sqlite_photo;

	private TextView xiche_price, xiche_xiaofei;

	private WashClientDbHelper washClientDbHelper;
	private SQLiteDatabase db;

	private String order_id;// 工单ID

	// imageUploadFile holds every full photo path joined by '#', and stays null until the first
	// photo comes back.
	private String imageUpload, imageUploadFile;// 准备上传的图片

	private static final String[] feedbackOptions = { "满意", "一般", "有问题", "其他" };

	// Counts camera attempts, including rejected or failed ones, and caps them at six.
	private int photoCount = 0;// 拍照次数

	private Spinner spinner;
	private ArrayAdapter<String> spinnerAdapter;

	// Each buffer grows by one entry plus a trailing '#' per returned photo: sb holds bare file
	// names, imageUploadsb holds full paths.
	private StringBuffer sb, imageUploadsb;
	// Target file of the current camera request, read back in onActivityResult.
	private File file;

	private ArrayList<ImageBean> imageList;

	private String[] uploadFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_dialog);

		washClientDbHelper = new WashClientDbHelper(this);
		// initData closes this handle after its one query.
		db = washClientDbHelper.getWritableDatabase();

		Intent intent = getIntent();

		// Missing extras fall back to 0 or null; these values are copied into every order that
		// submitBtn and postImages send.
		id = intent.getLongExtra("id", 0);
		order_id = intent.getStringExtra("order_id");
		washer_name = intent.getStringExtra("washer_name");
		washer_username = intent.getStringExtra("washer_username");
		position = intent.getStringExtra("position");
		car_num = intent.getStringExtra("car_num");
		update_time = (Date) intent.getSerializableExtra("update_time");
		statue = intent.getIntExtra("statue", 0);
		washer_id = intent.getLongExtra("washer_id", 0);
		cus_id = intent.getLongExtra("cus_id", 0);
		// ListView 的position
		now_position = intent.getIntExtra("now_position", 0);

		company_id = intent.getLongExtra("company_id", 0);
		// 订单价格
		price = intent.getFloatExtra("price", 0);

		pay_card = intent.getStringExtra("pay_card");
		
		is_pay = intent.getIntExtra("is_pay", 0);
		
		raise_money = intent.getFloatExtra("raise_money", 0);
		
		pay_type = intent.getIntExtra("pay_type", 0);
		
		paths = new ArrayList<String>();
		sb = new StringBuffer();
		imageUploadsb = new StringBuffer();
		// Created on the main thread, so messages sent from the worker threads are handled there,
		// where toasts, the dialog and finish can be used.
		myhandler = new Myhandler();
		client = new WasherClient();
		
		spinner = (Spinner) findViewById(R.id.Spinner01);
		// 建立数据源
		spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, feedbackOptions);
		// 为适配器设置下拉列表下拉时的菜单样式。
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		spinner.setAdapter(spinnerAdapter);
		// 为下拉列表设置各种事件的响应，这个事响应菜单被选中
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		// 将下拉列表显示出来
		spinner.setVisibility(View.VISIBLE);

		// initView must run first because initData uses galleryFlow.
		initView();
		initData();
	}

	private void initView() {
		galleryFlow = (GalleryFlow) findViewById(R.id.gallery);
		btn_photo = (Button) findViewById(R.id.btn_photo);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// 客户反馈
		feedback_content = (EditText) findViewById(R.id.feedback_content);

		btn_photo.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		xiche_price = (TextView) findViewById(R.id.xiche_price);
		xiche_xiaofei = (TextView) findViewById(R.id.xiche_xiaofei);

        // A zero amount shows "0" rather than the "0.0" that float concatenation would give; 12.5
        // shows as "12.5".
        if(raise_money == 0.0){
        	xiche_xiaofei.setText("0");
        }else{
        	xiche_xiaofei.setText(raise_money+"");// 消费金额
        }
		
		
		xiche_price.setText(price + "");// 洗车价格

		// Creates the photo folder up front so that takePhoto can create files in it.
		File file = new File(saveDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The gallery stays hidden until initData restores saved photos or a new photo arrives.
		galleryFlow.setVisibility(View.GONE);
	}

	private void initData() {

		// Only the first row matching this order_id is used.
		Cursor cursor = washClientDbHelper.query("carwash", null, "order_id = ?", new String[] { order_id }, null);
		if (cursor.moveToFirst()) {// 判断Cursor中是否有数据
			sqlite_photo = cursor.getString(cursor.getColumnIndex("photo"));
			btn_count = cursor.getInt(cursor.getColumnIndex("btn_count"));
			// 判断数据库中的拍照的次数是不是0
			if (btn_count == 0) {
				String SDCarePath = Environment.getExternalStorageDirectory().toString();
				List<String> paths = new ArrayList<String>();
				// 数据库中有照片地址时按#拆分
				if (sqlite_photo != null && !sqlite_photo.equals("")) {
					// A stored value such as "a.jpg#b.jpg" becomes two paths under washcar_pic.
					String[] array = sqlite_photo.split("#");
					for (String str : array) {
						String filePath = SDCarePath + "/washcar_pic/" + str;
						paths.add(filePath);
					}
				} else {
					String filePath = SDCarePath + "/washcar_pic/" + sqlite_photo;
					paths.add(filePath);
				}
				adapter = new ImageAdapter(PhotoDialogActivity.this, paths);
				galleryFlow.setAdapter(adapter);
				galleryFlow.setVisibility(View.VISIBLE);
				// Selects the middle item: with three photos, index 1; with one, index 0.
				galleryFlow.setSelection(adapter.getCount() / 2);// 设置中间图片
				galleryFlow.setOnItemClickListener(new GalleryOnItemClickListener());
			}
		}
		cursor.close();
		db.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo:
			takePhoto();
			break;
		case R.id.btn_submit:
			submitPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否存在SDCard
	 */
	private void takePhoto() {

		// The counter is raised before any check, so the seventh attempt and all later ones show
		// only the toast.
		photoCount++;
		if (photoCount > 6) {
			Toast.makeText(this, "确认拍照不能多于6张", Toast.LENGTH_SHORT).show();
		} else {

			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				// 拍Photo名称但因为会重复所以会时间区分
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				Date curDate = new Date(System.currentTimeMillis());
				// The car number, btnStr and a timestamp to the second make up the name, so photos
				// taken in different seconds get different files.
				String str = car_num + "_" + btnStr + formatter.format(curDate);

				photo_name = str + ".jpg";
				file = new File(saveDir, photo_name);

				// The empty file is created in advance; if that fails, the camera is not launched.
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, "文件不存在!", Toast.LENGTH_LONG).show();
						return;
					}
				}
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image into this file, which
				// onActivityResult then reads through the file field.
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(file));
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, "sdcard不存在", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// A cancelled capture does nothing here; an OK result with no file on disk hides
				// the gallery and adds nothing.
				if (file == null || !file.exists()) {
					galleryFlow.setVisibility(View.GONE);
				} else {
					// After two photos sb is "x.jpg#y.jpg#", and dropping the last character gives
					// sqliteImagePath "x.jpg#y.jpg".
					sb.append(photo_name).append("#");
					sqliteImagePath = sb.toString().substring(0, sb.toString().length() - 1);

					imageUpload = saveDir + photo_name;
					imageUploadsb.append(imageUpload).append("#");
					// The same joining is done for full paths; postImages later splits this string
					// on '#'.
					imageUploadFile = imageUploadsb.toString().substring(0, imageUploadsb.toString().length() - 1);

					galleryFlow.setVisibility(View.VISIBLE);


					// compressImage overwrites the camera file in place, so the added path is the
					// same file, now holding the smaller JPEG.
					paths.add(compressImage(file).getPath());

					// A new adapter is built on each return, and the selection moves to the newest
					// photo.
					adapter = new ImageAdapter(PhotoDialogActivity.this, paths);
					galleryFlow.setAdapter(adapter);
					galleryFlow.setSelection(paths.size() - 1);
					galleryFlow.setOnItemClickListener(new GalleryOnItemClickListener());
					

					// After the first photo photoCount is 1, so the camera opens again at once;
					// after the second it is 2, and further photos need the button.
					if (photoCount < 2) {
						takePhoto();
					}

				}
			}
		}
	}

	/**
	 * 保存图片
	 */
	private void savePhoto() {
		if (sqliteImagePath == null) {
			Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The row is written with btn_count 1, and initData restores the gallery only when
			// btn_count is 0.
			ContentValues values = new ContentValues();
			if (sqliteImagePath == null) {
				values.put("photo", sqlite_photo);
			} else {
				values.put("photo", sqliteImagePath);
			}
			values.put("order_id", order_id);
			values.put("car_num", car_num);
			values.put("washer_id", washer_id);
			values.put("position", position);
			values.put("washer_name", washer_name);
			values.put("update_time", update_time + "");
			values.put("btn_count", 1);
			values.put("btn_status", statue);
			washClientDbHelper.insert("carwash", values);
		}
	}

	private void submitPhoto() {
		// With no camera request the order is sent without images; otherwise status 4 is sent with
		// image type 3.
		if (photo_name == null) {
			submitBtn(4);
		} else {
			// 发送图片到后台
			postImages(4,3, imageUploadFile);
		}
	}

	/**
	 * 提交拍照信息
	 * 
	 * @param order_status
	 */
	private void submitBtn(final int order_status) {
		
		// The success message carries this object, so Myhandler reads the status and feedback that
		// were sent, not the server's reply.
		final CarWashOrder carWashOrder = new CarWashOrder();
		
		String feedback_contentStr = feedback_content.getText().toString();
		
		carWashOrder.setUserType("1");
		// Long.parseLong throws NumberFormatException if the stored user value is null or not
		// numeric, before any dialog is shown.
		carWashOrder.setSenderId(Long.parseLong(UserControl.getUser("6")));
		carWashOrder.setSender(UserControl.getUser("7"));
		carWashOrder.setReceiverId(washer_id);
		carWashOrder.setReceiver(washer_username);
		carWashOrder.setMsg_type("31");
		carWashOrder.setId(id);
		carWashOrder.setStatus(order_status);
		carWashOrder.setCus_id(cus_id);
		carWashOrder.setOpreate_type(12);
		carWashOrder.setFeedback_content(feedback_contentStr);
		carWashOrder.setFeedback_type(feedback_type);
		carWashOrder.setOrder_id(order_id);
		carWashOrder.setWasher_id(washer_id);
		carWashOrder.setCompany_id(company_id);
		carWashOrder.setPrice(price);
		carWashOrder.setPay_card(pay_card);
		carWashOrder.setIs_pay(is_pay);
		carWashOrder.setRaise_money(raise_money);
		carWashOrder.setPay_type(pay_type);

		// Myhandler closes this dialog in both the success and the failure branch.
		DialogUtils.showProgressDialog(PhotoDialogActivity.this, "处理中，请稍后...");

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					CarWashOrder carWashOrderbean = client.carWashOrderImage(carWashOrder);

					// A null reply is handled like an exception: message 1.
					if (carWashOrderbean != null) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = carWashOrder;
						myhandler.sendMessage(msg);
					} else {
						myhandler.sendEmptyMessage(1);
					}
				} catch (CarWashException e) {
					myhandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 提交拍照图片信息
	 */
	private void postImages(final int order_status, int image_type,String photoPath) {

		// An empty path list falls back to submitBtn(4), whatever order_status was passed.
		if (photoPath == null || "".equals(photoPath)) {
			submitBtn(4);
		} else {
			String feedback_contentStr = feedback_content.getText().toString();

			final CarWashOrder carWashOrder = new CarWashOrder();
			carWashOrder.setUserType("1");
			carWashOrder.setSenderId(Long.parseLong(UserControl.getUser("6")));
			carWashOrder.setSender(UserControl.getUser("7"));
			carWashOrder.setReceiverId(washer_id);
			carWashOrder.setReceiver(washer_username);
			carWashOrder.setMsg_type("31");
			carWashOrder.setId(id);
			carWashOrder.setStatus(order_status);
			carWashOrder.setCus_id(cus_id);

			// ImageBean
			imageList = new ArrayList<ImageBean>();
			uploadFiles = new String[10];
			// Each '#' piece is a full path, which SetImageToByteArray compresses again and reads;
			// a failed read leaves that bean's image null.
			uploadFiles = photoPath.split("#");
			for (String str : uploadFiles) {
				ImageBean bean = new ImageBean();
				bean.setOrderid(order_id);
				bean.setWasher_id(washer_id);
				// Each image's cus_id is set to the sender's user id, not to the cus_id field.
				bean.setCus_id(Long.parseLong(UserControl.getUser("6")));
				bean.setImage(SetImageToByteArray(str));
				bean.setType(image_type);
				imageList.add(bean);
			}
			carWashOrder.setImages(imageList);
			carWashOrder.setOpreate_type(12);

			carWashOrder.setFeedback_content(feedback_contentStr);
			carWashOrder.setFeedback_type(feedback_type);

			carWashOrder.setOrder_id(order_id);
			carWashOrder.setWasher_id(washer_id);
			carWashOrder.setCompany_id(company_id);
			carWashOrder.setPrice(price);
			carWashOrder.setPay_card(pay_card);
			carWashOrder.setIs_pay(is_pay);
			carWashOrder.setRaise_money(raise_money);
			carWashOrder.setPay_type(pay_type);

			// 处理中,请稍候
			DialogUtils.showProgressDialog(this, "处理中,请稍候...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						CarWashOrder carWashOrderbean = client.carWashOrderImage(carWashOrder);

						if (carWashOrderbean != null) {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = carWashOrder;
							myhandler.sendMessage(msg);
						} else {
							myhandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						myhandler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 画廊适配器
	 */
	private class ImageAdapter extends BaseAdapter {

		private List<String> paths;
		// 上下文
		private Context mContext;

		public ImageAdapter(Context context, List<String> paths) {
			this.paths = paths;
			mContext = context;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call decodes the file at a quarter of its width and height (4000x3000 becomes
			// 1000x750) and builds a new ImageView.
			Bitmap bitmap;
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 4;
			bitmap = BitmapFactory.decodeFile(paths.get(position), option);

			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(bitmap);
			// Every gallery cell is a fixed 150 by 200 pixels.
			imageView.setLayoutParams(new Gallery.LayoutParams(150, 200));

			// 设置图像显示的方式
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			return imageView;
		}
	}

	/**
	 * 摇控镜头选择事件
	 */
	private class GalleryOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			AnimationSet animationSet = new AnimationSet(true);
			// A new set is created on each click, so this holds whenever an earlier click exists;
			// the previous view shrinks from 2x back to 1x about its centre over one second.
			if (manimationSet != null && manimationSet != animationSet) {
				ScaleAnimation scaleAnimation = new ScaleAnimation((float) 2.0, (float) 1.00, (float) 2.0, (float) 1.00,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(1000);
				scaleAnimation.setFillAfter(true);
				mview.startAnimation(scaleAnimation);
			}

			// The clicked view grows from 1x to 2x about its centre, and fill-after keeps it
			// enlarged.
			ScaleAnimation scaleAnimation = new ScaleAnimation((float) 1.00, (float) 2.0, (float) 1.00, (float) 2.0,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(1000);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setFillAfter(true);
			view.startAnimation(animationSet);
			// Remembered with its view so the next click can shrink that view from 2x back to 1x.
			manimationSet = animationSet;
			mview = view;
		}
	}

	class Myhandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// what 0 is sent only when the server returned an order.
			if (msg.what == 0) {
				CarWashOrder carWashOrder = (CarWashOrder) msg.obj;
				Intent intent = new Intent();
				// 把当前条目的编号放回去
				intent.putExtra("now_position", now_position);
				// 把statue放回去
				intent.putExtra("status", carWashOrder.getStatus());
				// is_cus_feed is always 1 on success, alongside the sent status and feedback.
				intent.putExtra("is_cus_feed", 1);
				intent.putExtra("feedback_Type", carWashOrder.getFeedback_type());
				intent.putExtra("feedback_Content", carWashOrder.getFeedback_content());
				
				Toast.makeText(PhotoDialogActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				// 关闭进度条
				DialogUtils.closeProgressDialog();
				// Result code 1 and this intent go back to the calling screen before the dialog
				// closes.
				setResult(1, intent);
				finish();

			} else if (msg.what == 1) {
				// 关闭进度条
				DialogUtils.closeProgressDialog();
				// what 1 covers both a null reply and a thrown exception.
				Toast.makeText(PhotoDialogActivity.this, "网络不稳定", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 保存之前压缩图片
	 * 
	 * @param imageFile
	 */
	private File compressImage(File imageFile) {
		Bitmap bitmap = null;
		if (imageFile != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BitmapFactory.Options option = new BitmapFactory.Options();
			// A bounds-only decode fills outHeight without loading pixels, so the sample size can
			// be chosen first.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile.getPath(), option);
			option.inJustDecodeBounds = false;
			// The scale is the height divided by 320, truncated: 2448 pixels tall gives 7, and
			// anything under 320 gives 0, which is raised to 1.
			int scale = (int) (option.outHeight / (float) 320);
			if (scale <= 0)
				scale = 1;

			option.inSampleSize = scale;

			bitmap = BitmapFactory.decodeFile(imageFile.getPath(), option);

			int quality = 100;
			bitmap.compress(CompressFormat.JPEG, quality, baos);
			// Integer division makes the loop stop once the size drops below 31 KB (31743 bytes
			// gives 30), with quality lowered by 10 on each pass.
			while (baos.toByteArray().length / 1024 > 30) {
				baos.reset(); // 重置baos即清空baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				quality -= 10;// 每次都减少10
			}
			byte[] photoBytes = baos.toByteArray();
			// The compressed bytes overwrite the original file at the same path.
			return getFileFromBytes(photoBytes, imageFile.getPath());
		} else {
			return null;
		}
	}

	/**
	 * 复制到本地文件
	 * 
	 * @param b
	 * @param outputFile
	 * @return
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		// The File is returned even if writing fails, in which case the error is only printed.
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			ret = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(ret);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	// Compresses the file in place again, then reads all its bytes in 1 KB chunks; returns null if
	// the file cannot be opened or read.
	public byte[] SetImageToByteArray(String image_url) {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		File file = new File(image_url);
		byte[] image = null;

		InputStream in = null;
		try {
			in = new FileInputStream(compressImage(file));

			int len = 0;
			byte[] ch = new byte[1024];
			while ((len = in.read(ch)) > 0) {
				buff.write(ch, 0, len);
			}

			image = buff.toByteArray();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// toByteArray has already returned a copy, so this reset does not affect the returned
			// array.
			buff.reset();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	class SpinnerSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// 反馈类型
			feedback_type = arg2 + 1;
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database handle opened in onCreate when the activity ends.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

}
