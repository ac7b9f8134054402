/*
 * Builds fixed-width text for coordinates and an underscore-joined name from a tile's x, y and
 * zoom.
 */
package org.fenvalix.gps;

public final class Util
{
    public static String formatDouble(double value, int width, String padding)
    {
        String result = Double.toString(value);
        int len = result.length();

        // Long strings are cut, not rounded, so 3.14159 at width 4 gives "3.14"; short ones are
        // padded on the right, so 2.5 at width 5 with "0" gives "2.500".
        if(len > width)
            return(result.substring(0, width));

        for(; len < width; len++)
            result += padding;

        return(result);
    }
 
    public static String formatCoords(double x, double y, int width)
    {
        return(
            "("
            + formatDouble(x, width, "0")
            + ". "
            + formatDouble(y, width, "0")
            + ")");
    }

    public static String getMapName(Tile info)
    {
        return(
            Integer.toString(info.getX())
            + "_"
            + Integer.toString(info.getY())
            + "_"
            + Integer.toString(info.getZoom()));
    }
}
