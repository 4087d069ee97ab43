/*
 * Draws an animated dashed route and start/end icons over the pan-and-zoom image supplied by
 * GestureImageView. Route points are stored in bitmap pixel coordinates. On every onDraw they are
 * mapped to screen coordinates from the current scale and image position, so the line follows
 * panning and zooming. Each draw advances the dash phase, so repeated invalidation from outside
 * animates the dashes. setBmpSize must be called before points are drawn, because the mapping
 * divides by the bitmap size.
 */
package com.dalravia.slk.SmartPark.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;

import com.polites.android.GestureImageView;
import com.dalravia.slk.SmartPark.R;

import java.util.ArrayList;

public class FindNaviView extends GestureImageView {

	private int m_bmpWidth = 0;
	private int m_bmpHeight = 0;
	
	/**
	 * Dash offset, increased by 1 on every draw that has points, with no reset.
	 */
	private float phase = 0;
	
	/**
	 * Route in bitmap pixel coordinates, first point at the route's end; setPathPoints replaces
	 * the whole list.
	 */
	ArrayList<Point> m_ptArray = new ArrayList<Point>();

	public FindNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The Handler binds to the constructing thread's looper, so the background thread's single
		// post runs invalidate there once.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						invalidate();
					}
				});
			}
		});

		t.start();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMyLine(canvas);
	}

	void drawMyLine(Canvas canvas) {

		Paint paint = new Paint();

		paint.setColor(Color.rgb(7, 147, 211));
		paint.setTextSize(100);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);// 设置线条宽度
		
		//创建转换数组
		ArrayList<Point> ptArray = new ArrayList<Point>();
		for(int i=0;i<m_ptArray.size();i++){
			ptArray.add(getDrawPt(m_ptArray.get(i)));
		}
		
		//画线
		if(ptArray.size() > 0){
			Path path = new Path();
			path.moveTo(ptArray.get(0).x, ptArray.get(0).y);
			for(int i=1;i<ptArray.size();i++){
				path.lineTo(ptArray.get(i).x, ptArray.get(i).y);
			}
			
			// The pattern is 10 px on and 10 px off; shifting the phase by 1 each frame moves the
			// dashes one pixel per redraw.
			PathEffect effects = new DashPathEffect(new float[]{10,10,10,10},phase);
			
			paint.setPathEffect(effects);
			
			canvas.drawPath(path, paint);
			phase += 1;
			
			//绘制起点和终点坐标
			
			Point ptStart = ptArray.get(ptArray.size()-1);
			Point ptEnd = ptArray.get(0);
			
			Bitmap bmStart = BitmapFactory.decodeResource(getResources(), R.drawable.icon_start);
			Bitmap bmEnd = BitmapFactory.decodeResource(getResources(), R.drawable.icon_end);
			
			canvas.drawBitmap(bmStart, ptStart.x - bmStart.getWidth()/2, ptStart.y - bmStart.getHeight()/2, paint);
			canvas.drawBitmap(bmEnd, ptEnd.x - bmEnd.getWidth()/2, ptEnd.y - bmEnd.getHeight()/2, paint);
			
		}
		
		
		
	}

	/**
	 * Maps a bitmap pixel to the screen. The displayed-to-bitmap size ratio is multiplied by the
	 * zoom scale, and the result is offset from the image's left and top, taken as its centre
	 * minus half the scaled size. For example, with bitmap width 1000, image width 500, scale 2
	 * and imageX 600: ratio 0.5, half width 500, left 100, so bitmap x 400 maps to 400*0.5*2+100 =
	 * 500.
	 */
	Point getDrawPt(Point bmpPt) {
		float fScale = getScale();
		int nWidth = getImageWidth();
		int nHeight = getImageHeight();
		int bmpWidth = m_bmpWidth;
		int bmpHeight = m_bmpHeight;

		float WidthTime = (float) nWidth / bmpWidth;
		float HeightTime = (float) nHeight / bmpHeight;

		float w = (float) (nWidth * fScale * 0.5);
		float h = (float) (nHeight * fScale * 0.5);
		float l = getImageX() - w;
		float t = getImageY() - h;

		int nX = (int) (bmpPt.x * WidthTime * fScale + l);
		int nY = (int) (bmpPt.y * HeightTime * fScale + t);

		Point newPt = new Point(nX, nY);
		return newPt;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

	}

	/** 设置地图的大小，为绘制导航路线作准备 */
	public void setBmpSize(int x, int y) {
		m_bmpWidth = x;
		m_bmpHeight = y;
	}
	
	/** 设置导航路线 */
	public void setPathPoints(ArrayList<Point> arrayPoints){
		// Keeps the caller's list itself; the next onDraw picks it up.
		m_ptArray = arrayPoints;
	}
}
