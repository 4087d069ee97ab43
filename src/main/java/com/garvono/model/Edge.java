package com.garvono.model;

/**
 * 路网线段
 */
public class Edge {
	/**
	 * Plain holder whose package-private fields can be set directly within com.garvono.model. An
	 * unset UseFlag is false and an unset Length is 0.
	 */
	int EdgeID; // 线段id
	String SceneNo; // 楼号
	int StartNode; // 代表开始节点
	int EndNode; // 代表结束节点
	int EdgeType; // 线段类型
	int Direction; // 通行方向
	double Length; // 线段长度
	boolean UseFlag; // 是否可通行

	public int getEdgeID() {
		return EdgeID;
	}

	public void setEdgeID(int edgeID) {
		EdgeID = edgeID;
	}

	public String getSceneNo() {
		return SceneNo;
	}

	public void setSceneNo(String sceneNo) {
		SceneNo = sceneNo;
	}

	public int getStartNode() {
		return StartNode;
	}

	public void setStartNode(int startNode) {
		StartNode = startNode;
	}

	public int getEndNode() {
		return EndNode;
	}

	public void setEndNode(int endNode) {
		EndNode = endNode;
	}

	public int getEdgeType() {
		return EdgeType;
	}

	public void setEdgeType(int edgeType) {
		EdgeType = edgeType;
	}

	public int getDirection() {
		return Direction;
	}

	public void setDirection(int direction) {
		Direction = direction;
	}

	public double getLength() {
		return Length;
	}

	public void setLength(double length) {
		Length = length;
	}

	public boolean isUseFlag() {
		return UseFlag;
	}

	public void setUseFlag(boolean useFlag) {
		UseFlag = useFlag;
	}

	@Override
	public String toString() {
		// The label reads Navi_Edge, not Edge, so logs show that name.
		return "Navi_Edge [EdgeID=" + EdgeID + ", SceneNo=" + SceneNo
				+ ", StartNode=" + StartNode + ", EndNode=" + EndNode
				+ ", EdgeType=" + EdgeType + ", Direction=" + Direction
				+ ", Length=" + Length + ", UseFlag=" + UseFlag + "]";
	}

}
