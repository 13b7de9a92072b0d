/*
 * Activity that shows the user's card image. It takes the MyCardBean held by the HubObject
 * singleton, reads its image URL and passes it to AsyncImageLoader. A drawable returned at once is
 * set immediately; otherwise the callback sets it when loading completes. A null bean or a null
 * URL leaves the image view with its layout default.
 */
package com.vallelor.carwasher.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.MyCardBean;
import com.vallelor.carwasher.bridge.utils.HubObject;
import com.vallelor.carwasher.common.AsyncImageLoader;

public class MyZbCardDialog extends Activity{
	private ImageView myZbCardImage;
	private AsyncImageLoader asyncImageLoader;

	private MyCardBean mMyCardBean;
	String imageText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_zbcard_dialog);
		initView();
	}

	private void initView() {
		myZbCardImage = (ImageView) findViewById(R.id.myZbCardImage);
		mMyCardBean=HubObject.getInstance().getmMyCardBean();
		asyncImageLoader=new AsyncImageLoader();
		if (mMyCardBean!=null) {
			imageText=mMyCardBean.getMycard_image();
			System.out.println(imageText);
			if (imageText!=null) {
				loadImage(imageText, myZbCardImage);
			}

		}

	}

	private void loadImage(final String url, final ImageView imageView) {
    	 // The same ImageView gets the drawable either from the return value or later through the
    	 // callback, so either path fills it.
    	 Drawable cacheImage = asyncImageLoader.loadDrawable(url,
         new AsyncImageLoader.ImageCallback() {
           // 图片加载完成后的回调
				@Override
				public void imageLoaded(Drawable imageDrawable) {
				imageView.setImageDrawable(imageDrawable);

			}
             });
        if(cacheImage!=null) {
        	imageView.setImageDrawable(cacheImage);
		} 
	}

}
