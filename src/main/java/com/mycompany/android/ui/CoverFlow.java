package com.mycompany.android.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose items turn about their vertical axis and recede as they move away from the
 * centre, so the selected item faces the viewer and its neighbours are angled beside it.
 */
public class CoverFlow extends Gallery {

	/** Degrees an item is turned when it is one item width or more from the centre. */
	static final float MAX_ROTATION = 60f;
	/** Part of its size an item loses at that distance. */
	static final float MAX_SHRINK = 0.25f;

	final Camera camera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		int height = child.getHeight();
		int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCentre = child.getLeft() + width / 2;
		// -1 to 1: how far the item is from the centre, in item widths.
		float offset = width == 0 ? 0 : (float) (centre - childCentre) / width;
		offset = Math.max(-1f, Math.min(1f, offset));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(offset * MAX_ROTATION);
		camera.getMatrix(matrix);
		camera.restore();
		// The turn and the shrink are about the item's own centre.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		float scale = 1f - Math.abs(offset) * MAX_SHRINK;
		matrix.postScale(scale, scale, width / 2f, height / 2f);
		return true;
	}
}
