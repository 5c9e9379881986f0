package com.pelmelix.signalhistory.maps.utils;

import android.graphics.Point;

import java.util.List;

/** Geometry of the finger's stroke. */
public class PolygonUtils {

    /** True while the stroke crosses itself: its tail runs over an earlier part of the path. */
    public static boolean needsTrim(List<Point> points) {
        for (int i = 0; i + 1 < points.size(); i++) {
            for (int j = i + 2; j + 1 < points.size(); j++) {
                if (crosses(points.get(i), points.get(i + 1), points.get(j), points.get(j + 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean crosses(Point a, Point b, Point c, Point d) {
        long d1 = side(c, d, a);
        long d2 = side(c, d, b);
        long d3 = side(a, b, c);
        long d4 = side(a, b, d);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    private static long side(Point from, Point to, Point p) {
        return (long) (to.x - from.x) * (p.y - from.y) - (long) (to.y - from.y) * (p.x - from.x);
    }
}
