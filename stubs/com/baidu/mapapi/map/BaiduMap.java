// Stand-in for the Baidu map SDK's BaiduMap (not rebuilt): keeps the markers and the centre it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private MapStatus mStatus = new MapStatus(null);

	/**
	 * Only listed; nothing is drawn, unlike the SDK's map.
	 */
	public void addOverlay(MarkerOptions options) {
		mMarkers.add(options);
	}

	public void clear() {
		mMarkers.clear();
	}

	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = new MapStatus(update.target);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}
}
