// Stand-in for kr.hyosang.coordinate.CoordPoint, a point of the hyosang coordinate-conversion
// code, which no registry serves: x is the longitude (or easting), y the latitude (or northing).
package kr.hyosang.coordinate;

public class CoordPoint {

    public double x;
    public double y;

    public CoordPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
