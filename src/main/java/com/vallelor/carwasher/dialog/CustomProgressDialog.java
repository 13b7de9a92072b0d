/*
 * Shows a centred loading dialog whose frame animation starts once its window gains focus.
 * createDialog builds it with its style and layout and stores it in a static field, and
 * onWindowFocusChanged checks that field before it looks up the views and measures the container.
 * MyThread slides the image right by 10 pixels every 50 ms while mIsRun is true, and wraps it to
 * the left edge when it would pass the measured width. It posts each new left/right pair to the
 * handler, which lays out the image view on the handler's looper. The thread reads mImageView and
 * mCurrentWidth, so the focus callback must run before it starts.
 */
package com.vallelor.carwasher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallelor.carwasher.R;

/**
 * 自定义应答进度条
 */
public class CustomProgressDialog extends Dialog {
	private boolean mIsRun = false;
	/**
	 * Width of the R.id.current_width container, set on focus; it is the right-hand bound for
	 * wrapping the moving image.
	 */
	private int mCurrentWidth;
	/**
	 * Image bounds: MyThread captures them from the view when it starts, and top and bottom stay
	 * fixed for every relayout.
	 */
	private int mTop;
	private int mBottom;
	private int mLeft;
	private int mRight;
	private RelativeLayout mRelativeLayout;
	private ImageView mImageView;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds the most recently created dialog; each createDialog call replaces it, so the focus
	 * check passes for any instance once one has been created.
	 */
	private static CustomProgressDialog customProgressDialog = null;

	/**
	 * 创建 CustomProgressDialog 对象
	 * 
	 * @param context
	 *            上下文
	 * @return CustomProgressDialog 对象
	 */
	public static CustomProgressDialog createDialog(Context context) {

		customProgressDialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		customProgressDialog
				.setContentView(R.layout.vallelor_customprogressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;
	}

	public void setIsRun(boolean isrun) {
		this.mIsRun = isrun;
	}

	/**
	 * 窗口焦点改变时回调
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On each focus change the views are looked up again, the width is re-measured and the
		// animation is restarted.
		if (customProgressDialog != null) {
			mRelativeLayout = (RelativeLayout) findViewById(R.id.current_width);
			mCurrentWidth = mRelativeLayout.getWidth();
			mImageView = (ImageView) findViewById(R.id.loadingImageView);
			AnimationDrawable animationDrawable = (AnimationDrawable) mImageView
					.getBackground();
			animationDrawable.start(); // 开始动画
		}
	}

	/**
	 * 设置标题（不做任何修改，直接返回对话框）
	 * 
	 * @return CustomProgressDialog 对象
	 */
	public CustomProgressDialog setTitile(String strTitle) {
		return this;
	}

	/**
	 * 设置提示内容
	 * 
	 * @param strMessage
	 * @return CustomProgressDialog 对象
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		// The view exists only after setContentView, which createDialog performs; if the lookup
		// fails, the text is left unchanged and the dialog is still returned for chaining.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}

	class MyThread extends Thread {

		@Override
		public void run() {
			mTop = mImageView.getTop();
			mBottom = mImageView.getBottom();
			mLeft = mImageView.getLeft();
			mRight = mImageView.getRight();
			// Example: left 0, width 40, container 100 gives lefts 10, 20, … 60 (60+40 is not over
			// 100); the next step gives 70+40=110, so the image resets to 0..40.
			while (mIsRun) {
				try {
					Thread.sleep(50);
					Message message = handler.obtainMessage();

					mLeft = mLeft + 10;
					mRight = mRight + 10;
					if ((mLeft + mImageView.getWidth()) > mCurrentWidth) {
						mLeft = 0;
						mRight = mImageView.getWidth();
					}

					message.arg1 = mLeft;
					message.arg2 = mRight;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that constructs
	 * the dialog; layout calls land there, not on MyThread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mImageView.layout(msg.arg1, mTop, msg.arg2, mBottom);
			mImageView.postInvalidate();
		}
	};

}
