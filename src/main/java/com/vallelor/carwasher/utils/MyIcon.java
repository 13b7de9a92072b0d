/*
 * Draws a red pin with a white dot whose tip lies on the centre of the map view, recomputing that
 * point on every draw from both views' window positions. The pin is sized through the display
 * density, so it keeps the same physical size on every screen.
 */
package com.vallelor.carwasher.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.vallelor.carwasher.R;

/**
 * 地图中心的定位标记
 * 
 * A transparent view laid over the whole window (MapViewActivity adds it with addContentView). It
 * draws a pin whose tip marks the centre of the map view (id bmapsView), the point the screen takes
 * as the car's position after each pan; without that map view it marks its own centre. It takes no
 * touches, so the map under it still pans.
 */
public class MyIcon extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final int[] myLocation = new int[2];
	private final int[] mapLocation = new int[2];
	private final float density;

	public MyIcon(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(false);
		setFocusable(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		View map = null;
		if (getContext() instanceof Activity) {
			map = ((Activity) getContext()).findViewById(R.id.bmapsView);
		}
		// A width of 0 means the map is not laid out yet, so the pin stays at this view's own
		// centre.
		if (map != null && map.getWidth() > 0) {
			getLocationInWindow(myLocation);
			map.getLocationInWindow(mapLocation);
			// For example, this view at window y 0 and a 400-tall map at y 100 give cy = 100 - 0 +
			// 200 = 300 in this view's coordinates.
			cx = mapLocation[0] - myLocation[0] + map.getWidth() / 2f;
			cy = mapLocation[1] - myLocation[1] + map.getHeight() / 2f;
		}

		float r = 10 * density;
		// The head's centre sits 2.2 radii above the tip; at density 2, r is 20 px, so the head
		// centre is 44 px above the tip.
		float head = cy - 2.2f * r;
		// 针尖在(cx, cy)，圆头在上方
		path.reset();
		path.moveTo(cx, cy);
		path.lineTo(cx - r * 0.8f, head + r * 0.6f);
		path.lineTo(cx + r * 0.8f, head + r * 0.6f);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(229, 57, 53));
		canvas.drawPath(path, paint);
		canvas.drawCircle(cx, head, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, head, r * 0.4f, paint);
	}
}
