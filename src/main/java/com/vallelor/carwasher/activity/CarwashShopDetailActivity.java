/*
 * Shows one car wash shop's details. onCreate binds the views first, then reads the
 * CarWashShopBean passed as the serializable extra "shop" and copies its two extra pictures, star
 * rating and text fields into them. If the intent has no extras bundle, the screen keeps its
 * layout defaults. Pictures come through an AsyncImageLoader owned by the activity, either at once
 * from its return value or later through its callback.
 */
package com.vallelor.carwasher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.utils.AppManager;

public class CarwashShopDetailActivity extends Activity
{
	private ImageView shop_image=null;
	private ImageView shop_image2=null;
	private ImageView star_image=null;
	private TextView shopname=null;
	private TextView opentime=null;
	private TextView address_tv=null;
	private TextView teltv=null;
	private TextView phonetv=null;
	private TextView beizhutv=null;
	private CarWashShopBean bean=null;
	AsyncImageLoader asyncImageLoader = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwash_shop_detail);
		
		// The loader must exist before setText runs, since loadImage uses it for both shop
		// pictures.
		asyncImageLoader=new AsyncImageLoader();
		
		// Views are looked up before the bean is read, because setText writes straight into these
		// fields.
		initView();
		
		Intent intent=getIntent();
		if(intent!=null)
		{
			Bundle bundle=intent.getExtras();
			if(bundle!=null)
			{
				bean=(CarWashShopBean) bundle.getSerializable("shop");
				setText(bean);
			}
		}
	}
	
	private void initView()
	{
		shop_image=(ImageView) this.findViewById(R.id.shop_image);
		shop_image2=(ImageView) this.findViewById(R.id.shop_image2);
		star_image=(ImageView) this.findViewById(R.id.star_image);
		shopname=(TextView) this.findViewById(R.id.shopname);
		opentime=(TextView) this.findViewById(R.id.opentime);
		address_tv=(TextView) this.findViewById(R.id.address_tv);
		teltv=(TextView) this.findViewById(R.id.teltv);
		phonetv=(TextView) this.findViewById(R.id.phonetv);
		beizhutv=(TextView) this.findViewById(R.id.beizhutv);
	}

	private void setText(CarWashShopBean bean)
	{
		// Image2 goes to the first picture and image3 to the second; a null URL leaves that view
		// as the layout set it.
		String imageUrl2=bean.getImage2();
		if(imageUrl2!=null)
		{
			loadImage(imageUrl2, shop_image);
		}
		String imageUrl3=bean.getImage3();
		if(imageUrl3!=null)
		{
			loadImage(imageUrl3, shop_image2);
		}
		int star_level=bean.getStar_level();
		// Level 0 picks the grey image and 1 to 4 the partial star images; 5 and any other value,
		// such as 7 or -1, show the full row.
		switch(star_level)
		{
		case 0:star_image.setImageResource(R.drawable.star5_gary);break;
		case 1:star_image.setImageResource(R.drawable.star5_1);break;
		case 2:star_image.setImageResource(R.drawable.star5_2);break;
		case 3:star_image.setImageResource(R.drawable.star5_3);break;
		case 4:star_image.setImageResource(R.drawable.star5_4);break;
		case 5:star_image.setImageResource(R.drawable.star5);break;
		default:star_image.setImageResource(R.drawable.star5);
		}
		
		String name=bean.getName();
		shopname.setText(name);
		String open=bean.getOpen_time();
		opentime.setText(open);
		String address=bean.getAddress();
		address_tv.setText(address);
		String tel=bean.getTelephone();
		teltv.setText(tel);
		String mobile=bean.getMobile_phone();
		phonetv.setText(mobile);
		String beizhu=bean.getRemark();
		beizhutv.setText(beizhu);
	}
	
	/**
	 * 加载图像
	 * @param url
	 * @param imageView
	 */
	private void loadImage(final String url,final ImageView imageView)
	{
		// A non-null return is a drawable already at hand and is set straight away; otherwise the
		// view stays as it is until imageLoaded delivers the picture. The view parameter is final
		// so the anonymous callback can capture it.
		Drawable cacheImage = asyncImageLoader.loadDrawable(
				url, new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}

}
