/*
 * Holds one user's details, cars and current parking; it is Serializable so it can be saved to a
 * file and read back at startup.
 */
package com.dalravia.slk.SmartPark.element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Person implements Serializable {
	
	public String strName = null;
	public String strUserID = null;
	public String strCurrNode = null;
	public String strTel = null;
	public int nCurrCar = 0;
	public List<Car> Cars = new ArrayList<Car>();	
	public int nLoginStatus = 0;
	public String strBalance = null;
	public String strKey = null;
	
	// 停车信息
	public String strParkName = null;
	public String strParkID = null;
	public String strPosID = null;
	public String strPosDescrib = null;
	public int nParkMode = 0;
	
	/**
	 * Resets the identity, login and car fields, but leaves the parking fields and nParkMode
	 * unchanged.
	 */
	public void clearAll()
	{
		strName = null;
		strUserID = null;
		strCurrNode = null;
		nCurrCar = 0;
		Cars.clear();
		strTel = null;
	
		nLoginStatus = 0;
		strBalance = null;
		strKey = null;
	}

}
