/*
 * Serializable route node whose fields, including the position, are all plain strings. toString
 * omits SceneNo, and Line and LineInfo hold lists of these.
 */
package com.garvono.model;

import java.io.Serializable;

/**
 * 路网节点模型
 */
public class Navi_Node implements Serializable {
  public String SceneNo; // 地图编号
  public String FloorNo; // 楼层
  public String NodeID; // 节点id
  public String NodeTypeID; // 节点类型
  public String Pos; // 节点坐标

  @Override
  public String toString() {
    return "Node [NodeID=" + NodeID + ", FloorNo=" + FloorNo + ", NodeTypeID=" + NodeTypeID
        + ", Pos=" + Pos + "]";
  }



}
