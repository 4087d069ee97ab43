package com.dalravia.util;

import com.baidu.mapapi.model.LatLng;
import com.dalravia.slk.SmartPark.element.Car;
import com.dalravia.slk.SmartPark.element.Park;
import com.dalravia.slk.SmartPark.element.Person;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局数据：当前用户、车辆、停车场列表与定位
 */
public class T {
	public static Person currPerson = new Person();
	public static Car currCar = new Car();
	/** 0：未记录停车位置；1：已记录，可寻车 */
	public static int currMode = 0;

	/** 全部（已筛选）停车场与列表中显示的前 20 个 */
	public static List<Park> storeslist = new ArrayList<Park>();
	public static List<Park> listOnShow = new ArrayList<Park>();
	public static boolean isLoadedDB = false;

	/** 列表中点击导航后，返回地图时以 m_ptGoto 为中心 */
	public static int m_isAutoNavi = 0;
	public static LatLng m_ptGoto = null;
	/** 设备当前位置，由地图页从定位服务取得 */
	public static LatLng m_ptCurr = null;

	private static final double EARTH_RADIUS = 6378.137; // km
	private static final AtomicInteger orderSeq = new AtomicInteger();

	/** 商户订单号：时间加序号，每次调用都不同 */
	public static String getOutTradeNo() {
		String time = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(new Date());
		return time + String.format(Locale.CHINA, "%06d", orderSeq.incrementAndGet() % 1000000);
	}

	/** 设备位置到 pt 的球面距离（km）；未定位时为 0 */
	public static float GetDistance(LatLng pt) {
		if (m_ptCurr == null || pt == null)
			return 0;
		double lat1 = Math.toRadians(m_ptCurr.latitude);
		double lat2 = Math.toRadians(pt.latitude);
		double a = lat1 - lat2;
		double b = Math.toRadians(m_ptCurr.longitude) - Math.toRadians(pt.longitude);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
		return (float) (s * EARTH_RADIUS);
	}

	/** storeslist 按距离由近到远排序 */
	public static void SortList() {
		Collections.sort(storeslist, new Comparator<Park>() {
			@Override
			public int compare(Park p1, Park p2) {
				return p1.getDistanceOrder().compareTo(p2.getDistanceOrder());
			}
		});
	}
}
