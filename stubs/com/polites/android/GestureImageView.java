// Stand-in for the GestureImageView library (not served): an ImageView that fits and centres its
// picture and reports the scale and placement that the drawing code needs. No gestures.
package com.polites.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** 图片适应视图时的缩放比例 */
	public float getScale() {
		Drawable d = getDrawable();
		if (d == null || getImageWidth() <= 0 || getImageHeight() <= 0 || getWidth() == 0)
			return 1.0f;
		// Always the fitting scale; the library's follows pinch zoom.
		return Math.min((float) getWidth() / getImageWidth(), (float) getHeight() / getImageHeight());
	}

	public int getImageWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth();
	}

	public int getImageHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicHeight();
	}

	/** 图片中心在视图中的位置 */
	public float getImageX() {
		return getWidth() / 2.0f;
	}

	public float getImageY() {
		return getHeight() / 2.0f;
	}
}
