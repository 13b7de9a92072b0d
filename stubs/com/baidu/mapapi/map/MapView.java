/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses: a plain view
 * group (inflatable from XML) that draws its map's markers and holds the views it is given, a view with
 * MapViewLayoutParams standing on its map point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
	private final BaiduMap map;
	private boolean paused;
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
		map = new BaiduMap(this);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Drawing resumes (Activity.onResume). */
	public void onResume() {
		paused = false;
		invalidate();
	}

	/** Drawing stops until onResume (Activity.onPause). */
	public void onPause() {
		paused = true;
	}

	/** The map is released: overlays and listeners go, nothing is drawn again (Activity.onDestroy). */
	public void onDestroy() {
		destroyed = true;
		map.destroy();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = map.getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof MapViewLayoutParams && ((MapViewLayoutParams) lp).position != null) {
				// mapMode: the child's bottom centre stands on its map point
				Point p = projection.toScreenLocation(((MapViewLayoutParams) lp).position);
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
			} else {
				child.layout(0, 0, r - l, b - t);
			}
		}
	}

	/** Each marker's icon, its bottom centre on the marker's point; the views held are drawn above. */
	@Override
	protected void onDraw(Canvas canvas) {
		// Markers only: no tiles, location layer or info window are drawn, all of which the SDK's
		// MapView shows.
		if (paused || destroyed) {
			return;
		}
		Projection projection = map.getProjection();
		for (Overlay overlay : map.overlays()) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Bitmap icon = marker.getIcon().getBitmap();
				Point p = projection.toScreenLocation(marker.getPosition());
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
			}
		}
	}
}
