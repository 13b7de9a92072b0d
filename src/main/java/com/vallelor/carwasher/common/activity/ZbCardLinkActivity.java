/*
 * Shows the member card's web page in a WebView under a back button. onCreate builds the address
 * with zbCardUrl and loads it. The back key first steps back through pages opened inside the
 * WebView before it leaves the screen, and onDestroy releases the WebView.
 */
package com.vallelor.carwasher.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.vallelor.carwasher.R;

/**
 * 众帮卡链接：shows the member card's web page. CreateZbcardPwdDialogAtivity starts it by its class
 * name (ComponentName) from the underlined "众帮卡" link.
 */
public class ZbCardLinkActivity extends Activity {
	/** The card's page on the service host, the same host the card is created on. */
	static String zbCardUrl() {
		// The host is read from the system property carwasher.host.service on every call and falls
		// back to a fixed default when the property is unset; the path and query name the
		// card-link page.
		return "http://" + System.getProperty("carwasher.host.service", "www.service.example")
				+ "/index.php?m=CreateZBcard&a=zbcard_link";
	}

	private WebView webView;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window feature requests before setContentView, so this call must
		// come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_zbcard_link);
		backBtn = (Button) findViewById(R.id.zbcardlink__back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZbCardLinkActivity.this.finish();
			}
		});
		webView = (WebView) findViewById(R.id.zbcardlink_webView);
		// Links of the page open in this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(zbCardUrl());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks back through the pages opened inside the WebView.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView's resources while the activity is being destroyed; nothing touches
		// webView after this.
		webView.destroy();
		super.onDestroy();
	}
}
