/*
 * Shows a static help screen without a title bar, and its back button finishes the activity to
 * return to the screen that opened it.
 */
package com.vallelor.carwasher.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.vallelor.carwasher.R;

/**
 * 帮助说明（“更多”页的帮助按钮打开）。The text is the string vallelor_help_word_text of the layout.
 */
public class HelpWordActivity extends Activity {
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This comes after requestWindowFeature because Android only accepts window feature
		// requests before the content view is set.
		setContentView(R.layout.vallelor_help_word);
		backBtn = (Button) findViewById(R.id.helpword_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpWordActivity.this.finish();
			}
		});
	}
}
