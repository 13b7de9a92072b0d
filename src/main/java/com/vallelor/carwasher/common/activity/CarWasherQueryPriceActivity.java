/*
 * Screen that shows a wash price. It inflates its layout, starts a background thread from
 * `start_query_price`, then looks up the back button and the price text view. The back button only
 * finishes the activity.
 */
package com.vallelor.carwasher.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallelor.carwasher.R;

public class CarWasherQueryPriceActivity extends Activity {
	private Button backBtn;
	private TextView carWashPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwash_query_price);
		// `start_query_price` runs before `initViews`, so `carWashPrice` is still null at the
		// moment the thread is started.
		start_query_price();
		initViews();
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarWasherQueryPriceActivity.this.finish();
			}
		});
		carWashPrice = (TextView) findViewById(R.id.carWashPrice);
	}

	/*
	 * 线程方法
	 */
	public void start_query_price() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
}
