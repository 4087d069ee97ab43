// Stand-in for the ImageIndicatorView library (not served): shows the given drawables in a
// support-v4 ViewPager.
package com.allthelucky.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageIndicatorView extends FrameLayout {
	private final ViewPager mViewPager;
	private Integer[] mResArray = new Integer[0];
	private int mIndicateStyle = 0;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setupLayoutByDrawable(Integer[] resArray) {
		mResArray = resArray;
	}

	public void setIndicateStyle(int style) {
		mIndicateStyle = style;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public int getTotalCount() {
		return mResArray.length;
	}

	public void show() {
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mResArray.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageResource(mResArray[position]);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
