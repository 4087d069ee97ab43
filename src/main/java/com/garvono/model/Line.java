/*
 * Serializable route result holding the total distance, node list, per-segment distances, angles,
 * next-floor details and nested sub-routes. toString prints the whole tree, recursing through
 * subLine.
 */
package com.garvono.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @description 路线信息类
 */
public class Line implements Serializable {
  public double distance; // 总距离
  public ArrayList<Navi_Node> route; // 路径
  public int nextDirect; // 下一路段方位
  public String floorNo; // 下一路段楼层标识
  public String stairType; // 换楼层类型
  public double[] distances; // 每一段距离
  public double[] degrees; // 每两段之间角度
  public ArrayList<Line> subLine;// 子路线


  /**
   * route must hold at least two nodes. With n nodes, distances gets n-1 slots and degrees gets
   * n-2, so n=5 gives 4 and 3 slots. With n=1, the negative size throws
   * NegativeArraySizeException. Both arrays start as zeros.
   */
  public Line(ArrayList<Navi_Node> route, double distance) {
    this.distance = distance;
    this.route = route;
    this.distances = new double[route.size() - 1];
    this.degrees = new double[route.size() - 2];
  }

  public Line() {}

  private String routeToString() {
    String v = "";
    if (route != null) {
      for (int i = 0; i < route.size(); i++) {
        v += route.get(i).toString() + ";";
      }
    }
    return v;
  }

  private String subLineToString() {
    String v = "";
    if (subLine != null) {
      for (int i = 0; i < subLine.size(); i++) {
        v += subLine.get(i).toString();
      }
    }
    return v;
  }

  @Override
  public String toString() {
    return "\nLine [distance=" + distance + ", route=" + routeToString() + ", nextDirect="
        + nextDirect + ", floorNo=" + floorNo + ", stairType=" + stairType + ", distances="
        + Arrays.toString(distances) + ", degrees=" + Arrays.toString(degrees) + "]"
        + subLineToString() + "\n";
  }


}
