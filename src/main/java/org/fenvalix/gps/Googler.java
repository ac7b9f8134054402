/*
 * Converts latitude and longitude to fractional map ordinates and back with a linear mapping for
 * each zoom level, and moves Tile objects between zoom levels. getMapOrdinates and the
 * getLongitude/getLatitude pair share degrees(zoom) and the origin constants, so each pair of
 * conversions undoes the other. Larger zoom numbers are coarser, since each step up doubles the
 * degrees per unit.
 */
package org.fenvalix.gps;

/**
 *  Google's original map tiles, 128 x 128 pixels.
 *
 *  Each zoom level changes the resolution by a factor of two.
 */

public class Googler implements CoordinateMapper
{
    private static final double OX = -98.35;
    private static final double OY = 40.0 - 0.5;
    private static final double PIXEL_RATIO = 0.77162458338772;
    private static final int PIXELS = 128;

    public String getName()
    {
        return("google_v1");
    }

    public int getMapSize()
    {
        return(PIXELS);
    }

    private static double degrees(int zoom)
    {
        // Shift binds more loosely than multiplication, so this is 128 / (131072 >> zoom): zoom 2
        // gives 1/256 degree per unit and zoom 14 gives 16.
        return((double)PIXELS / (8 * PIXELS * PIXELS >> zoom));
    }
 
    public MapOrdinates getMapOrdinates(double latitude, double longitude, int zoom)
    {
        double d = degrees(zoom);
        // Longitude is scaled by PIXEL_RATIO, and the fractions are kept; getLongitude divides
        // the ratio back out.
        double x = ((longitude - OX) * PIXEL_RATIO) / d;
        // Latitude grows downward: y is zero at OY, and at zoom 2 a point one degree south of it
        // gives y = 256.
        double y = (OY - latitude) / d;

        return(new MapOrdinates(x, y, zoom));
    }

    public double getLongitude(double x, int zoom)
    {
        return((x * degrees(zoom)) / PIXEL_RATIO + OX);
    }

    public double getLatitude(double y, int zoom)
    {
        return(OY - (y * degrees(zoom)));
    }

    public String getURL(Tile info)
    {
        return(
            "http://mt.google.com/mt?"
            + "x=" + info.getX()
            + "&y=" + info.getY()
            + "&zoom=" + info.getZoom());
    }

    public int getInitialZoom()
    {
        return(2);
    }

    public int getMaxZoom()
    {
        return(14);
    }

    /**
     *  Back up one layer.
     */
    public boolean zoomOut(Tile info)
    {
        int zoom = info.getZoom();

        if(zoom < getMaxZoom())
        {
            // Integer division drops the quadrant bit that zoomIn added, so x = 7 becomes 3.
            info.setX(info.getX() / 2);
            info.setY(info.getY() / 2);

            info.setZoom(++zoom);
            return(true);
        }
        return(false);
    }

    /**
     *  Go down one layer.
     */
    public boolean zoomIn(Tile info, int click_x, int click_y)
    {
        int zoom = info.getZoom();

        if(zoom > 0)
        {
            info.setX(info.getX() * 2 + click_x);
            info.setY(info.getY() * 2 + click_y);

            info.setZoom(--zoom);
            return(true);
        }
        return(false);
    }
}
