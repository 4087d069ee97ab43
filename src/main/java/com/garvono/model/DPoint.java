/*
 * Mutable 3D point tagged with a node id. The setters return this so calls can chain, and
 * getPositon builds a fresh x, y, z array on each call.
 */
package com.garvono.model;

public class DPoint {
  // 数据基本信息
  public double x;
  public double y;
  public double z;
  // 该点所在节点
  public int nodeId;


  public int getNodeId() {
    return nodeId;
  }

  public DPoint setNodeId(int nodeId) {
    this.nodeId = nodeId;
    return this;
  }


  public double[] getPositon() {
    return new double[] {this.x, this.y, this.z};
  }

  public DPoint setPostion(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
    return this;
  }



  @Override
  public String toString() {
    return "DPoint [" + x + "," + y + "," + z + "]" + ":nodeId " + nodeId;
  }
}
