/*
 * Converts map points between two coordinate systems: encrypting perturbs the point's polar radius
 * and angle and then adds fixed offsets, and decrypting undoes these steps in reverse order.
 */
package com.dalravia.util;

import com.baidu.mapapi.model.LatLng;

public class CovertBD9 {
	
	static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    
    /**
     * Converts GCJ-02 coordinates to BD-09.
     */
    public static  LatLng bd_encrypt(LatLng pt) {

        double gg_lat = pt.latitude;

        double gg_lon = pt.longitude;

        double x = gg_lon, y = gg_lat;

        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);

        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);

        double bd_lon = z * Math.cos(theta) + 0.0065;

        double bd_lat = z * Math.sin(theta) + 0.006;

        LatLng bd_pt = new LatLng(bd_lat, bd_lon);

        return bd_pt;

    }



    /**
     * Converts BD-09 coordinates back to GCJ-02.
     */
    public static  LatLng bd_decrypt(LatLng pt) {

        double bd_lat = pt.latitude;

        double bd_lon = pt.longitude;

        // The offsets are removed first and the perturbations are then taken at the shifted point,
        // so a round trip is approximate in general; latitude 0, longitude 0 encrypts to latitude
        // 0.006, longitude 0.0065, and decrypts back to 0, 0.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;

        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);

        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);

        double gg_lon = z * Math.cos(theta);

        double gg_lat = z * Math.sin(theta);

        LatLng gcj_pt = new LatLng(gg_lat, gg_lon);

        return gcj_pt;

    }

}
