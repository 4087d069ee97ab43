/*
 * Shared map from park name to Park; the first getInstance call creates the instance and later
 * calls return that same one.
 */
package com.dalravia.slk.SmartPark.element;

import java.util.HashMap;
import java.util.Map;

public final class ParkInfo {

	public Map<String, Park> m_mapPark = new HashMap<String, Park>();

	private static ParkInfo instance = null;
    
    public static ParkInfo getInstance()
    {
        if(instance == null)
        {
        	instance = new ParkInfo();
        }
        return instance;
    }

}
