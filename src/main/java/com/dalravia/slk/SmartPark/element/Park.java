/*
 * Holds one park's values as loaded from table parka.
 */
package com.dalravia.slk.SmartPark.element;

import com.baidu.mapapi.model.LatLng;

public class Park {
	
	public LatLng ptLocation = null;
	
	public String strCity = null;
	public String strAddr = null;
	
	public String strFL = null;
	public String strLX = null;
	public String strName = null;
	
	public String strKCW = null;
	public String strZCW = null;
	
	public String strBT = null;
	public String strWS = null;
	public String strSFKF = null;
	
	public String isETC = null;
	
	public String strDistance = null;
	/**
	 * "0.5" gives 500000 and null gives -1; non-numeric text throws NumberFormatException, and
	 * values above about 2147.48 cap at Integer.MAX_VALUE in the cast.
	 */
	public Integer getDistanceOrder()
	{
    	Integer nRet = -1;
    	if(strDistance == null)
    	{
    		nRet = -1;
    	}
    	else
    	{
    		double dis = Double.parseDouble(strDistance);
    		nRet = (int)(dis*1000000);
    	}
    	
    	return nRet;
	}
}
