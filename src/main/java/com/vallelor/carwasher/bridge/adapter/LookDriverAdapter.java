/*
 * getView inflates a row once and keeps its child views in a ViewHolder stored as the row's tag;
 * recycled rows reuse those views and are refilled from mBeans. Photos go through the adapter's
 * own AsyncImageLoader. The ImageView's tag holds the URL the row currently wants, so a late
 * download meant for another driver is dropped. The constructor keeps the list it is given, so
 * later changes to that list show after notifyDataSetChanged.
 */
package com.vallelor.carwasher.bridge.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.DriverDetails;
import com.vallelor.carwasher.bridge.utils.HubObject;
import com.vallelor.carwasher.common.AsyncImageLoader;

import java.util.List;

import org.valleLor.server.common.DriverBean;

/**
 * 代驾师傅列表的适配器
 * 
 * A row shows the driver's photo, name, driver code and distance. Tapping a row puts the driver
 * into HubObject, where DriverDetails reads it, and opens DriverDetails.
 */
public class LookDriverAdapter extends BaseAdapter {

	private List<DriverBean> mBeans;
	private LayoutInflater mInflater;
	private Context mContext;
	AsyncImageLoader asyncImageLoader = null;

	public LookDriverAdapter(Context context, List<DriverBean> beans) {
		mContext = context;
		mBeans = beans;
		mInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return mBeans == null ? 0 : mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay with a driver when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.vallelor_look_driver_item, null);

			holder.driver_image = (ImageView) convertView.findViewById(R.id.driver_image);
			holder.real_name = (TextView) convertView.findViewById(R.id.real_name);
			holder.qrcode = (TextView) convertView.findViewById(R.id.qrcode);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DriverBean bean = mBeans.get(position);

		// 复用的行先清掉上一位师傅的照片
		holder.driver_image.setImageDrawable(null);
		// The tag is set even when the URL is null, so a download still running for the row's
		// previous driver can no longer match.
		holder.driver_image.setTag(bean.getImageText());
		if (bean.getImageText() != null) {
			loadImage(bean.getImageText(), holder.driver_image);
		}
		holder.real_name.setText(bean.getRealname());
		holder.qrcode.setText(bean.getDrivercode());
		holder.distance.setText(formatDistance(bean.getDistance() * 1000)); // the server gives kilometres

		// Rows are recycled, so the listener is set again for this driver on each call.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HubObject.getInstance().setDriverBean(bean);
				Intent intent = new Intent(mContext, DriverDetails.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 距离（米）显示为“xx米”或“x.x公里”
	 */
	private static String formatDistance(double meters) {
		// Below 1000 m the metres are rounded, so 349.6 shows as 350米 and 999.6 as 1000米; from
		// 1000 up one decimal of kilometres is shown, so 2460 becomes 2.5公里.
		if (meters < 1000) {
			return Math.round(meters) + "米";
		}
		return String.format("%.1f公里", meters / 1000);
	}

	private class ViewHolder {
		ImageView driver_image;
		TextView real_name;
		TextView qrcode;
		TextView distance;
	}

	/*
	 * 从服务器加载师傅照片；行被复用后到达的照片不再显示
	 */
	private void loadImage(final String url, final ImageView imageView) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					// 图片下载完成后调用
					public void imageLoaded(Drawable imageDrawable) {
						// The image is skipped if the row was refilled for another URL while it
						// was downloading.
						if (url.equals(imageView.getTag())) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		// 图片已经在缓存中
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
