/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapViewLayoutParams). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/** Layout of a view added to a MapView: in mapMode it stands on a map point and moves with the map. */
public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
	final LatLng position;
	final ELayoutMode layoutMode;

	private MapViewLayoutParams(int width, int height, LatLng position, ELayoutMode layoutMode) {
		super(width, height);
		this.position = position;
		this.layoutMode = layoutMode;
	}

	/**
	 * Only mapMode here; the SDK also has absoluteMode, which places the view by a screen point.
	 */
	public enum ELayoutMode {
		/** Placed by a LatLng: the view's bottom centre stands on that point. */
		mapMode
	}

	public static final class Builder {
		private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		private LatLng position;
		private ELayoutMode layoutMode = ELayoutMode.mapMode;

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder height(int height) {
			this.height = height;
			return this;
		}

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder layoutMode(ELayoutMode layoutMode) {
			this.layoutMode = layoutMode;
			return this;
		}

		public MapViewLayoutParams build() {
			if (layoutMode == ELayoutMode.mapMode && position == null) {
				throw new IllegalStateException("a view laid out in mapMode needs a position");
			}
			return new MapViewLayoutParams(width, height, position, layoutMode);
		}
	}
}
