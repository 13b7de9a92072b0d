/*
 * Feeds a list view with one row per car wash shop bean, showing its picture, name, address,
 * distance and star rating. getView inflates carwash_shop_tab_item only when no recycled row is
 * given. It caches the child views in a ViewHolder kept as the row's tag, then fills them from the
 * bean at that position. Pictures go through AsyncImageLoader: a cached drawable is shown at once.
 * Otherwise the default image stays until the callback, which applies the download only if the
 * ImageView's tag still holds the URL it asked for.
 */
package com.vallelor.carwaher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.common.AsyncImageLoader;

import java.util.List;

public class LookShopListAdapter extends BaseAdapter {

	private List<CarWashShopBean> mBeans;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * One loader per adapter, so every row of this list goes through the same loader and its
	 * cache.
	 */
	AsyncImageLoader asyncImageLoader = null;

	public LookShopListAdapter(Context context, List<CarWashShopBean> beans) {
		mContext = context;
		mBeans = beans;
		mInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {

		// A null list counts as zero rows, so the list shows empty instead of throwing. getItem
		// and getView index mBeans directly and are only reached once the count is above zero.
		int count = 0;
		if (mBeans != null) {
			Log.d("zouLookShopListAdapter", mBeans.size() + "***************");
			count = mBeans.size();
		}
		

		return count;
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order and change when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.carwash_shop_tab_item,
					null);

			holder.driver_image = (ImageView) convertView
					.findViewById(R.id.driver_image);
			holder.real_name = (TextView) convertView
					.findViewById(R.id.real_name);
			holder.qrcode = (TextView) convertView.findViewById(R.id.qrcode);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.xingji = (ImageView) convertView.findViewById(R.id.xingji);

			// Storing the holder lets a recycled convertView skip the findViewById lookups in the
			// else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CarWashShopBean bean = mBeans.get(position);

		// A null entry leaves every view as the recycled row last had it.
		if (bean != null) {
			String imgurl = bean.getImage1();
			// A reused row keeps the URL it now waits for, and shows no picture of the shop before.
			holder.driver_image.setTag(imgurl);
			// With a null URL the tag is also null, so a late callback for the row's old URL fails
			// its equals check and the default image stays.
			if (imgurl != null) {
				holder.driver_image.setVisibility(View.VISIBLE);
				holder.driver_image
						.setImageResource(R.drawable.carwashshop_def);

				loadImage(imgurl, holder.driver_image);
			} else {
				holder.driver_image.setImageResource(R.drawable.carwashshop_def);
			}

			String shopName = bean.getName();
			// A null name or address skips setText, so a recycled row keeps the previous shop's
			// text in that field.
			if (shopName != null) {
				holder.real_name.setText(shopName);
			}

			String address = bean.getAddress();
			if (address != null) {
				holder.qrcode.setText(address);
			}

			double distance = bean.getDistance();
			// The double is shown as Java prints it, e.g. 1.5 gives "1.5" and 2 gives "2.0", with
			// no rounding or unit.
			holder.distance.setText(distance + "");

			int xingJiNum = bean.getStar_level();

			// Levels 0 to 4 pick their own drawable and any other value, such as 5, 7 or -1, falls
			// to star5. For example, level 3 shows star5_3 and level 7 shows star5.
			switch (xingJiNum) {
			case 0:
				holder.xingji.setImageResource(R.drawable.star5_gary);
				break;
			case 1:
				holder.xingji.setImageResource(R.drawable.star5_1);
				break;
			case 2:
				holder.xingji.setImageResource(R.drawable.star5_2);
				break;
			case 3:
				holder.xingji.setImageResource(R.drawable.star5_3);
				break;
			case 4:
				holder.xingji.setImageResource(R.drawable.star5_4);
				break;
			default:
				holder.xingji.setImageResource(R.drawable.star5);
				break;
			}
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView driver_image;
		TextView real_name;
		TextView qrcode;
		TextView distance;
		ImageView xingji;
	}

	/*
	 * Loads the shop image from the server
	 */
	private void loadImage(final String url, final ImageView imageView) {

		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					// called once the image has been downloaded, unless the row has been
					// reused for another shop meanwhile
					public void imageLoaded(Drawable imageDrawable) {
						// url is never null here because getView calls loadImage only with a
						// non-null URL, so a null tag simply fails the comparison.
						if (url.equals(imageView.getTag())) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		// image already in the cache
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}

}
