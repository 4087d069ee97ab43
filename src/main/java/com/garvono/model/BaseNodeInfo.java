package com.garvono.model;

/**
 * 路网节点位置：数组交给本地方法 InitNodePosition
 */
public class BaseNodeInfo {
	private int Id; // 节点id
	private String TypId; // 节点类型
	private double X; // 坐标
	private double Y;
	private double Z;

	public void setId(int id) {
		Id = id;
	}

	public void setTypId(String typId) {
		TypId = typId;
	}

	public void setPostion(double x, double y, double z) {
		X = x;
		Y = y;
		Z = z;
	}
}
