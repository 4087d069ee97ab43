/*
 * Mutable holder for one edge's from-node, to-node, direction and weight. AdjListJava.InitTopoData
 * takes an array of these plus a count, and unset fields stay 0.
 */
package com.garvono.model;

/**
 * 路网计算模型
 */
public class BaseEdgeInfo {
	private int FromNode; // 起始节点
	private int ToNode; // 结束节点
	private int Direct; // 方向
	private double Weight; // 权重
	public int getFromNode() {
		return FromNode;
	}
	public void setFromNode(int fromNode) {
		FromNode = fromNode;
	}
	public int getToNode() {
		return ToNode;
	}
	public void setToNode(int toNode) {
		ToNode = toNode;
	}
	public int getDirect() {
		return Direct;
	}
	public void setDirect(int direct) {
		Direct = direct;
	}
	public double getWeight() {
		return Weight;
	}
	public void setWeight(double weight) {
		Weight = weight;
	}


}
