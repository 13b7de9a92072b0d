/*
 * A Gallery that gives each child a 3D look. Each child's offset from the centre, measured in
 * child widths, drives a Camera turn about the vertical axis and a push back in depth, and the
 * resulting matrix is shifted so the turn happens around the child's own centre.
 */
package com.vallelor.carwasher.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D画廊效果的Gallery（照片反馈）
 * 
 * The picture at the centre is shown flat and full size. A picture one width or more away from
 * the centre is turned by MAX_ROTATION degrees towards it and pushed MAX_DEPTH back; in between
 * both grow with the distance.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	/** 最大旋转角度 */
	private static final float MAX_ROTATION = 50f;

	/** 最远的深度（越大越小） */
	private static final float MAX_DEPTH = 150f;

	private final Camera mCamera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		// Without this flag Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		int height = child.getHeight();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (width == 0) {
			// A child that is not laid out yet keeps an identity matrix, which also avoids
			// dividing by a zero width.
			return true;
		}
		// 子视图中心离画廊中心的距离，以子视图宽度为单位，限制在-1到1之间
		float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float childCenter = child.getLeft() + width / 2f;
		float offset = (childCenter - center) / width;
		// For example, a child centred half a width right of centre has offset 0.5, so it turns
		// -25 degrees and is pushed 75 deep.
		offset = Math.max(-1f, Math.min(1f, offset));

		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0f, 0f, Math.abs(offset) * MAX_DEPTH);
		mCamera.rotateY(-offset * MAX_ROTATION);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// 以子视图中心为旋转中心
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}
}
