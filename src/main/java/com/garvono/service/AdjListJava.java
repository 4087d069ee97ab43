package com.garvono.service;

import com.garvono.model.BaseEdgeInfo;
import com.garvono.model.BaseNodeInfo;
import com.garvono.model.DPoint;

/** 引用so文件的java类 */
public class AdjListJava {
  // 加载C库so
  static {
    // Runs once when the class initializes. If the library is missing, the class cannot be used.
    System.loadLibrary("NaviAlgo");
  }

  /**
   * 初始化算法所需的拓扑结构数据
   * 
   * @param pEdgeData 输入边数组
   * @param nEdges 输入边数量
   */
  public native int InitTopoData(BaseEdgeInfo[] pEdgeData, int nEdges);

  /**
   * 设置坐标类型
   * 
   * @param coordType 坐标类型
   */
  public native void SetCoordType(long coordType);

  /**
   * 销毁导航数据区
   */
  public native void ClearToExit();

  /**
   * 初始化算法所需的各个节点的位置信息
   * 
   * @param pNodePosData 各个节点的位置信息
   * @param nNodes 各个节点的位置信息数量
   */
  public native int InitNodePosition(BaseNodeInfo[] pNodePosData, int nNodes);

  /**
   * 根据起点、终点ID计算最短路径
   * 
   * @return 路径规划结果
   */
  public native String GetRoutePath(int iStartNodeID, int iObjNodeID);

  /**
   * 根据点和楼层计算最近点
   * 
   * @param ptPos 参考点
   * @param floorName 楼层名
   * @param ptMinPos 最近点
   */
  public native int GetMinDistancePoint(DPoint ptPos, String floorName, DPoint ptMinPos);

  /**
   * @param ptPos 当前点
   * @param iNodeID 匹配节点
   * @param ptMinPos 最近点
   */
  public native int GetMinDistancePointByNode(DPoint ptPos, long iNodeID, DPoint ptMinPos);


  /**
   * 根据方向向量和方向点得到方向角度值
   * 
   * @param ptCenter 中心点
   * @param ptEndPos 可视点
   * @param ptDirectPos 方向点
   */
  public native short GetDirection(DPoint ptCenter, DPoint ptEndPos, DPoint ptDirectPos);

}
