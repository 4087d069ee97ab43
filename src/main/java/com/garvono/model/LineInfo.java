/*
 * Non-serializable subset of Line's fields. The constructor needs two or more route nodes and
 * sizes distances to n-1 and degrees to n-2 zeroed slots.
 */
package com.garvono.model;

import java.util.ArrayList;

public class LineInfo {
	public double distance; // 总距离
	public ArrayList<Navi_Node> route; // 路径
	public double[] distances; // 每一段距离
	public double[] degrees; // 每两段之间角度
	
	public LineInfo(ArrayList<Navi_Node> route,double distance){
		this.distance=distance;
		this.route=route;
		this.distances=new double[route.size()-1];
		this.degrees=new double[route.size()-2];
	}
}
