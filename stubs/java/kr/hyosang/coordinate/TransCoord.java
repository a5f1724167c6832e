// Stand-in for kr.hyosang.coordinate.TransCoord, the hyosang coordinate conversion, which no
// registry serves. It does the one conversion the app asks for, 5 (WGS84: x longitude, y latitude)
// to 10 (WCONGNAMUL, Daum map's coordinates), and hands the projection to proj4j.
package kr.hyosang.coordinate;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

public class TransCoord {

    /**
     * WCONGNAMUL is the Transverse Mercator of GRS80 with origin 38N 127E, scale 1, false easting
     * 200000 m and false northing 500000 m, multiplied by 2.5.
     */
    private static final CoordinateTransform WGS84_TO_TM = new BasicCoordinateTransform(
            new CRSFactory().createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs"),
            new CRSFactory().createFromParameters("TM", "+proj=tmerc +lat_0=38 +lon_0=127 +k=1"
                    + " +x_0=200000 +y_0=500000 +ellps=GRS80 +units=m +no_defs"));

    public static CoordPoint getTransCoord(CoordPoint point, int fromType, int toType) {
        if (fromType != 5 || toType != 10) {
            throw new IllegalArgumentException("only 5 (WGS84) to 10 (WCONGNAMUL) is converted");
        }
        ProjCoordinate tm = WGS84_TO_TM.transform(new ProjCoordinate(point.x, point.y), new ProjCoordinate());
        return new CoordPoint(tm.x * 2.5, tm.y * 2.5);
    }
}
