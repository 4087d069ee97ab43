/*
 * Builds a routing graph for one scene from the inpos.db asset and answers navigation queries on
 * it. Construction opens the database, then init loads the scene's Navi_Edge rows into AdjListJava
 * as weighted edges and its Navi_Node rows as node positions. Later calls ask AdjListJava for
 * nearest points and routes, then look the resulting node ids back up in Navi_Node. getLine
 * produces a flat node route, and getLineInfo splits it by floor, stairs and turns, with
 * getSubLineInfo adding leg distances and turn angles. The database handle, the current scene
 * number and the cached instance are static, so a new scene replaces them for every caller.
 */
package com.garvono.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.garvono.model.BaseEdgeInfo;
import com.garvono.model.BaseNodeInfo;
import com.garvono.model.DPoint;
import com.garvono.model.Edge;
import com.garvono.model.Line;
import com.garvono.model.Navi_Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NaviAlgo {
	/**
	 * Static and shared by all instances; null means the database could not be opened, which
	 * isEnable reports.
	 */
	static SQLiteDatabase db;

	Context mContext;
	private AdjListJava alj;
	/**
	 * Scene whose data is loaded into alj; empty until the first construction.
	 */
	static String SceneNo = "";

	static NaviAlgo mNaviAlgo;
	/**
	 * Equatorial Earth radius in metres, used to turn the angle from GetDistance into metres.
	 */
	private final double EARTH_RADIUS = 6378137.0;

	private final String TAG = getClass().getSimpleName();

	/**
	 * Returns the cached instance when sceneNo is null, and that instance may itself be null
	 * before any scene is loaded. It also returns the cached instance when it already serves the
	 * same scene with a handle. Any other scene number builds a new instance and replaces the
	 * cache.
	 */
	public static NaviAlgo getDBService(Context pContext, String sceneNo) {
		if(sceneNo == null) {
			return mNaviAlgo;
		} else if (mNaviAlgo != null && db != null && SceneNo.equals(sceneNo)) {
			return mNaviAlgo;
		} else {
			mNaviAlgo = new NaviAlgo(pContext, sceneNo);
			return mNaviAlgo;
		}
	}

	public boolean isEnable() {
		return !(db == null);
	}

	public NaviAlgo(Context pContext, String sceneNo) {
		InputStream is = null;
		try {
			is = pContext.getAssets().open("inpos.db");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If opening the asset failed, is stays null and is still passed on; the result of
		// getDatabase decides whether the instance is enabled.
		db = DBCopyManager.getDatabase(pContext, "inpos.db", is);
		Log.i(TAG, db + "");
		this.mContext = pContext;

		alj = new AdjListJava();
		// Runs only when some scene was loaded before, that is, not on the first construction.
		if (!"".equals(SceneNo)) {
			alj.ClearToExit();
		}
		// Must be set before init, because init filters both tables by this scene number.
		SceneNo = sceneNo;
		init();
	}

	private void init() {
		try {
			if (db == null)
				return;


			alj.SetCoordType(1L);
			// Each edge row becomes a BaseEdgeInfo with its direction, its start and end nodes,
			// and its length as the weight the router uses.
			DaoForCopyedDB dfParams =new DaoForCopyedDB(db, Edge.class, "Navi_Edge");
			ArrayList<Edge> EdgeList = dfParams.query(new String[] { "SceneNo" }, new String[] { SceneNo.trim() }, null);
			if(EdgeList!=null){
				BaseEdgeInfo[] L = new BaseEdgeInfo[EdgeList.size()];

				for(int i=0;i<L.length;i++){
					L[i] = new BaseEdgeInfo();
					L[i].setDirect(EdgeList.get(i).getDirection());
					L[i].setFromNode(EdgeList.get(i).getStartNode());
					L[i].setToNode(EdgeList.get(i).getEndNode());

					L[i].setWeight(EdgeList.get(i).getLength());
				}
				alj.InitTopoData(L,L.length);
				Log.d("TAG", "BaseEdgeInfo length:"+L.length);
				Log.d("TAG", "InitTopoData finish");
			}

			DaoForCopyedDB dfParam2 =new DaoForCopyedDB(db, Navi_Node.class, "Navi_Node");
			ArrayList<Navi_Node> NodeList = dfParam2.query(new String[] { "SceneNo" }, new String[] { SceneNo.trim() }, null);
			Log.d("TAG", "nodeList.size():"+NodeList.size());
			if(NodeList!=null){
				BaseNodeInfo[] N = new BaseNodeInfo[NodeList.size()];

				for(int j=0;j<N.length;j++){
					N[j] = new BaseNodeInfo();

					// NodeID is stored as text and parsed here; a non-numeric id throws and ends
					// init, leaving the edges loaded but no node positions.
					N[j].setId(Integer.valueOf(NodeList.get(j).NodeID));
					N[j].setTypId("1");

					// Pos is an "x,y,z" string; all three parts are needed, and a shorter position
					// throws.
					String[] pos = NodeList.get(j).Pos.trim().split(",");
					N[j].setPostion(
							Double.valueOf(pos[0]),
							Double.valueOf(pos[1]),
							Double.valueOf(pos[2]));
				}
				alj.InitNodePosition(N,N.length);
				Log.d("TAG", "BaseNodeInfo length:"+N.length);
				Log.d("TAG", "InitNodePosition finish");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Printed even after an exception, so it does not prove that loading succeeded.
		Log.d("TAG", "NaviAlgo init finish");
	}


	public DPoint getMinDistancePointByNode(DPoint cutPnt){
		DPoint retPnt = null;
		if(cutPnt==null)
			return retPnt;


		retPnt = new DPoint();
		// There are two lookups: first the nearest point of type "1" fills retPnt, then its node
		// id is used to refine the point against that node, writing into the same retPnt.
		alj.GetMinDistancePoint(cutPnt, "1", retPnt);
		Log.d("TAG", "GetMinDistancePoint retPnt ID:"+retPnt.toString());
		alj.GetMinDistancePointByNode(cutPnt, retPnt.getNodeId(), retPnt);

		return retPnt;
	}
	
	
	public Navi_Node getCurrentNode(DPoint cutPnt) {
		Navi_Node ret = null;
		if(cutPnt==null)
			return ret;

		DPoint retPnt = new DPoint();
		alj.GetMinDistancePoint(cutPnt, "1", retPnt);
		Log.d("TAG", "getCurrentNode retPnt ID:"+retPnt.toString());

		DaoForCopyedDB dfParam =new DaoForCopyedDB(db, Navi_Node.class, "Navi_Node");
		// The nearest point's node id and the current scene together select one Navi_Node row; the
		// result is null when none matches or the query fails.
		ret = dfParam.queryOne(new String[] { "NodeID", "SceneNo" }, new String[] { retPnt.nodeId+"", SceneNo.trim() }, null);

		return ret;
	}
	
	public String getCurrentNodeT(DPoint cutPnt) {
		String ret = "";
		if(cutPnt==null)
			return ret;

		DPoint retPnt = new DPoint();
		alj.GetMinDistancePoint(cutPnt, "1", retPnt);
		ret = (retPnt == null) ? "" : retPnt.toString();

		return ret;
	}

	public Navi_Node getIBeaconNode(String ibeaconID) {
		Navi_Node ret = null;
		if (TextUtils.isEmpty(ibeaconID))
			return ret;
		DaoForCopyedDB dfParam =new DaoForCopyedDB(db, Navi_Node.class, "Navi_Node");
		// Beacon ids are matched against the BTCode column within the current scene.
		ret = dfParam.queryOne(new String[] { "BTCode", "SceneNo" }, new String[] { ibeaconID, SceneNo.trim() }, null);

		return ret;
	}

	public Line getLine(int startID, int endID) {
		Line line = null;
		Line _line = null;
		try {
			_line = new Line();
			java.util.ArrayList<Navi_Node> _nodes = new java.util.ArrayList<Navi_Node>();

			if(db==null)
				return line;

			// The route comes back as comma-separated values: node ids in path order followed by
			// the total distance. For example, "3,7,12,45.5" gives nodes 3, 7 and 12 and a
			// distance of 45.5.
			String path = alj.GetRoutePath(startID, endID);
			if (TextUtils.isEmpty(path)) {
				return line;
			}

			String[] NodeIDs = path.trim().split(",");

			if (NodeIDs == null) {
				return line;
			}

			if (NodeIDs.length == 0) {
				return line;
			}

			_line.distance = Float.valueOf(NodeIDs[NodeIDs.length - 1]);
			DaoForCopyedDB dfParam2 =new DaoForCopyedDB(db, Navi_Node.class, "Navi_Node");

			_nodes.clear();
			// Stops before the last value because it is the distance; each id costs one query, and
			// an id with no matching row adds a null entry.
			for (int i = 0; i < NodeIDs.length - 1; i++) {
				Navi_Node node = dfParam2.queryOne(new String[] { "NodeID", "SceneNo" }, new String[] {NodeIDs[i], SceneNo.trim() },
                        null);
				_nodes.add(node);
			}

			_line.route = _nodes;
		} catch (Exception e) {
			Log.e("TAG", "error:"+e.toString());
		}
		// After an exception the partly filled Line is still returned, not null; null comes back
		// only from the early exits.
		line = _line;
		return line;
	}
	
	public Line getLineInfo(Line line) {
		if (line == null)
			return null;
		if(line.route == null || line.route.size()==0)
			return null;

		Line _line = new Line(line.route, line.distance);
		_line.subLine = new ArrayList();

		int size = line.route.size();
		try
		{
			String FloorNo = line.route.get(0).FloorNo.trim();
			Line _L = new Line();
			_L.route = new ArrayList();
			_L.floorNo = FloorNo;
			// When a node's floor differs, it is appended to the current segment as its end and
			// the segment is closed. Then i is stepped back so the same node starts the next
			// segment. Floors A,A,B,B give [A1,A2,B1] and [B1,B2], so neighbouring segments share
			// their boundary node.
			for (int i = 0; i < size; i++) {
				if(FloorNo.equals(line.route.get(i).FloorNo.trim())) {
					_L.route.add(line.route.get(i));
				}else {
					_L.route.add(line.route.get(i));
					_line.subLine.add(_L);
					FloorNo = line.route.get(i).FloorNo.trim();
					_L = new Line();
					_L.route = new ArrayList();
					_L.floorNo = FloorNo;
					i--;
				}
			}
			_line.subLine.add(_L);

			for(int a=0; a<_line.subLine.size(); a++) {
				_L = _line.subLine.get(a);
				Line lineTemp = new Line();
				lineTemp.route = new ArrayList();
				Line stair = new Line();
				stair.route = new ArrayList();
				int nIDx = 0;
				for(int b=0; b<_L.route.size(); b++) {
					// Nodes of type "12" are pulled out into the stair line, and nIDx ends as the
					// index of the last one.
					if("12".equals(_L.route.get(b).NodeTypeID.trim())) {
						nIDx = b;
						stair.route.add(_L.route.get(b));
					}else {
						lineTemp.route.add(_L.route.get(b));
					}
				}

				// A split happens only when the last stair node sits after the first position; a
				// segment whose only stair node is at index 0 is left whole.
				if(nIDx>0) {
					_L.subLine = new ArrayList();
					// The non-stair part is kept only with more than two nodes, and it is closed
					// with the first stair node so it reaches the stairs.
					if(lineTemp.route.size()>2) {
						lineTemp.floorNo = lineTemp.route.get(0).FloorNo;
						lineTemp.route.add(stair.route.get(0));
						_L.subLine.add(lineTemp);
					}

					stair.floorNo = "楼梯";
					double startZ = Double.valueOf(stair.route.get(0).Pos.trim().split(",")[2]);
					double endZ = Double.valueOf(stair.route.get(stair.route.size()-1).Pos.trim().split(",")[2]);
					// Direction comes from the z of the first and last stair nodes: a rise gives
					// "上楼", and no change or a drop gives "下楼".
					if((endZ - startZ)>0.0) {
						stair.stairType = "上楼";
					}else {
						stair.stairType = "下楼";
					}

					_L.subLine.add(stair);

					_line.subLine.set(a, _L);
				}
			}
			
			for(int s=0; s<_line.subLine.size(); s++) {
				_L = _line.subLine.get(s);

				// Segments with no stair split are processed whole; split ones are processed piece
				// by piece.
				if(_L.subLine == null) {
					_L= getSubLineInfo(_L);
				}else {
					for(int sl=0; sl<_L.subLine.size(); sl++) {
						Line line1 = _L.subLine.get(sl);
						line1 = getSubLineInfo(line1);
						_L.subLine.set(sl, line1);
					}
				}

				_line.subLine.set(s, _L);
			}

			Log.d("TAG", "getLineInfo finish");

		}catch(Exception e) {
			Log.e("TAG", "Exception:"+e.toString());
		}

		return _line;
	}

	private Line getSubLineInfo(Line line) {
		if (line == null)
			return null;
		if(line.route == null || line.route.size()==0)
			return null;

		Line _line = new Line(line.route, line.distance);
		_line.floorNo = line.floorNo;
		_line.stairType = line.stairType;

		int size = line.route.size();
		try
		{
			// Leg i-1 runs from node i-1 to node i; each leg length is added to the distance
			// copied from the input line and stored in distances.
			for(int i=1; i<size; i++)
			{
				String[] PosCur = line.route.get(i-1).Pos.trim().split(",");
				String[] PosNext = line.route.get(i).Pos.trim().split(",");

				double dis = GetDistance(Double.valueOf(PosCur[0].trim()),
						Double.valueOf(PosCur[1].trim()), Double.valueOf(PosCur[2].trim()),
						Double.valueOf(PosNext[0].trim()), Double.valueOf(PosNext[1].trim()), Double.valueOf(PosNext[2].trim()));

				_line.distance = _line.distance + dis;
				_line.distances[i-1] = dis;
			}


			for(int j=2;j<size;j++) {
				String[] PosFir = line.route.get(j-2).Pos.trim().split(",");
				String[] PosSec= line.route.get(j-1).Pos.trim().split(",");
				String[] PosThr = line.route.get(j).Pos.trim().split(",");

				DPoint dFir = new DPoint();
				DPoint dSec = new DPoint();
				DPoint dThr = new DPoint();
				dFir.setPostion(Double.valueOf(PosFir[0].trim()), Double.valueOf(PosFir[1].trim()), Double.valueOf(PosFir[2].trim()));
				dSec.setPostion(Double.valueOf(PosSec[0].trim()), Double.valueOf(PosSec[1].trim()), Double.valueOf(PosSec[2].trim()));
				dThr.setPostion(Double.valueOf(PosThr[0].trim()), Double.valueOf(PosThr[1].trim()), Double.valueOf(PosThr[2].trim()));


				// This is the angle at the middle node of three consecutive nodes, stored so that
				// degrees[k] belongs to node k+1.
				double degree = alj.GetDirection(dFir, dSec, dThr);
				_line.degrees[j-2] = degree;

			}

			//拆分路线


			ArrayList<Pair<Integer, Integer>> pairArr = new ArrayList<Pair<Integer, Integer>>();
			for(int d=0;d<_line.degrees.length;d++) {
				// A turn sharper than 30 degrees either way marks a break at the middle node, with
				// 1 for a positive and -1 for a negative angle. Smaller bends count as straight,
				// and with no break subLine stays empty.
				if(_line.degrees[d]> 30.0) {
					Pair<Integer, Integer> pair = new Pair<Integer, Integer>(d+1, 1);
					pairArr.add(pair);
				}else if(_line.degrees[d]< -30.0) {
					Pair<Integer, Integer> pair = new Pair<Integer, Integer>(d+1, -1);
					pairArr.add(pair);
				}
			}
			Log.d("TAG", "pairArr:"+pairArr.size());
			_line.subLine = new ArrayList<Line>();
			int index = 0;
			for(int p=0;p<pairArr.size();p++) {
				Line _L = new Line();
				double tempDistance = 0.0;
				java.util.ArrayList<Navi_Node> _nodes = new java.util.ArrayList<Navi_Node>();
				int pCur = pairArr.get(p).first;
				// Each piece runs from the previous break up to, but not including, the turning
				// node, summing the legs that start at its nodes. If degrees[1] is 45, the break
				// is node 2, so the first piece holds nodes 0 and 1 with distances[0]+distances[1]
				// and nextDirect 1.
				for(int q=index;q<pCur;q++) {
					_nodes.add(_line.route.get(q));
					tempDistance = tempDistance + _line.distances[q];
				}
				_L.distance = tempDistance;
				_L.route = _nodes;
				_L.nextDirect = pairArr.get(p).second;

				index = pCur;
				_line.subLine.add(_L);

				// After the last break, a final piece covers the rest up to the end of distances,
				// with nextDirect 0 for no further turn.
				if(p == (pairArr.size()-1))
				{
					Line _L1 = new Line();
					tempDistance = 0.0;
					_nodes = new java.util.ArrayList<Navi_Node>();
					for(int q=index;q<_line.distances.length;q++) {
						_nodes.add(_line.route.get(q));
						tempDistance = tempDistance + _line.distances[q];
					}

					_L1.distance = tempDistance;
					_L1.route = _nodes;
					_L1.nextDirect = 0;
					_line.subLine.add(_L1);
				}
			}
			Log.d("TAG", "getSubLineInfo finish");

		}catch(Exception e) {
			e.printStackTrace();
		}

		return _line;
	}

	/**
	 * 角度转弧度
	 */
	private double rad(double d) {
		// For example, 180 degrees gives π.
		return Math.PI * d / 180;
	}
	/**
	 * 两点间距离（米）：球面距离与高度差合成
	 */
	private double GetDistance(double lon1, double lat1, double alt1, double lon2, double lat2, double alt2) {
		// Uses the haversine distance on a sphere of EARTH_RADIUS, then combines it with the
		// height difference by Pythagoras. Points 0.001 degrees of latitude apart give s of about
		// 111.32 m, and a 3 m height difference raises the result to about 111.36 m.
		double Lat1 = rad(lat1);
		double Lat2 = rad(lat2);
		double a = Lat1 - Lat2;
		double b = rad(lon1) - rad(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));

		s = s * EARTH_RADIUS;
		double h = alt1 - alt2;

		return  Math.sqrt(Math.pow(h, 2) + Math.pow(s, 2));
	}
}
