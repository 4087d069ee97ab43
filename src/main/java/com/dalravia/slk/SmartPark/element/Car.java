/*
 * Holds one car and where it is parked; it is Serializable so that a Person, whose Cars list holds
 * these, can be serialized.
 */
package com.dalravia.slk.SmartPark.element;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class Car implements Serializable{
	
	public String strParkName = null;
	public String strParkID = null;
	
	public String strCarNum = null;
	public String strPosID = null;
	public String strPosDescrib = null;
	public String strParkTimeBeg = null;
	public String strParkTimeEnd = null;
	public LatLng ptPosition = null;

}
