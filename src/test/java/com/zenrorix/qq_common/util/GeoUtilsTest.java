/*
 * Checks GeoUtils.distanceKm against values worked by hand on a 6371 km sphere.
 */
package com.zenrorix.qq_common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoUtilsTest {

    @Test
    public void distanceKmIsTheGreatCircleDistance() {
        assertEquals(0.0, GeoUtils.distanceKm(37.5, 127.0, 37.5, 127.0), 1e-9);
        // One degree of a great circle is 6371 * pi / 180 km; a degree of longitude shrinks with
        // the cosine of the latitude.
        assertEquals(111.195, GeoUtils.distanceKm(37.0, 127.0, 38.0, 127.0), 0.001);
        // 111.195 km times cos 60°, which is 0.5, gives about 55.6 km.
        assertEquals(55.6, GeoUtils.distanceKm(60.0, 10.0, 60.0, 11.0), 0.1);
        // These points are about 2.4° of latitude and 2.1° of longitude apart, checked to within 1
        // km.
        assertEquals(325.0, GeoUtils.distanceKm(37.5665, 126.9780, 35.1796, 129.0756), 1.0);
    }
}
