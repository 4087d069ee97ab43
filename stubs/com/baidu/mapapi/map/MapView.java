// Stand-in for the Baidu map SDK's MapView (a map renderer, not rebuilt): a plain view holding its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();

	/**
	 * Blank, unlike the SDK's drawn map.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}
}
