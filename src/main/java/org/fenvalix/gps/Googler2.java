package org.fenvalix.gps;

/**
 *  Google maps are 256 x 256 pixels.
 *
 *  Google maps are in mercator projection.
 *  At the highest zoom level the entire world fits in one tile,
 *  then the resolution doubles with each level down.
 */
public class Googler2 implements CoordinateMapper
{
    /**
     *  Degrees to radians.
     */
    private final double radiansPerDegree = Math.PI / 180;

    private final int tileSize = 256;

    private final int ZOOM_LEVELS = 18;

    private double[] pixelsPerLonDegree = new double[ZOOM_LEVELS];

    private double[] pixelsPerLonRadian = new double[ZOOM_LEVELS];

    private double[] bitmapOrigo = new double[ZOOM_LEVELS];

    public Googler2()
    {
        int j = tileSize;

        // Index 17 fits the whole world in one 256-pixel tile, and each lower index doubles that,
        // up to 256 * 2^17 at index 0, which int holds.
        for(int i = ZOOM_LEVELS; --i >= 0; j *= 2)
        {
            pixelsPerLonDegree[i] = j / 360.0; 
            pixelsPerLonRadian[i] = j / (2 * Math.PI);

            bitmapOrigo[i] = j / 2;
        }
    }

    private double mapLon(double x, int zoom)
    {
        // The result is in tile units: at zoom 17, longitude 0 gives (128 + 0) / 256 = 0.5.
        return((bitmapOrigo[zoom] + x * pixelsPerLonDegree[zoom]) / tileSize);
    }

    private double mapLat(double x, int zoom)
    {
        double b = x * radiansPerDegree;
        double bb = b * b;
        // bbb is sin(b) from a truncated Taylor series, and the loop then sums atanh(x)/x, so bbb
        // * s is the Mercator y in radians. Accuracy falls off near the poles.
        double bbb = b * (1 - bb / 6 * (1 - bb / 20 * (1 - bb / 42 * (1 - bb / 72 * (1 - bb / 110)))));
        double bbbb = bbb * bbb;
        double s, k, kb;

        for(s = 1, k = 49; k > 1; k = kb)
        {
            kb = k - 2;
            s = 1 + kb * bbbb / k * s;
        }

        // The Mercator value is subtracted, so north maps to smaller y.
        return((bitmapOrigo[zoom] - bbb * s * pixelsPerLonRadian[zoom]) / tileSize);
    }

    public MapOrdinates getMapOrdinates(double latitude, double longitude, int zoom)
    {
        double x = mapLon(longitude, zoom), y = mapLat(latitude, zoom);

        return(new MapOrdinates(x, y, zoom));
    }

    public double getLongitude(double x, int zoom)
    {
        return((x * tileSize - bitmapOrigo[zoom]) / pixelsPerLonDegree[zoom]);
    }

    public double getLatitude(double y, int zoom)
    {
        double s, k, ksq;
        double b = 2 * (bitmapOrigo[zoom] - y * tileSize) / pixelsPerLonRadian[zoom];

        // This loop has an empty body and is a Horner series for exp(b), so the b below becomes
        // tanh of the Mercator value.
        for ( s = 1, k = 29; k > 0; s = 1 + b / k * s, k -- );
        b = ( s - 1 ) / ( s + 1 );
        ksq = b * b;

        // This is an arcsin series that reuses b as each term in turn, so the latitude comes out
        // as arcsin(tanh(m)).
        for ( s = b  , k = 1; k < 29; s += b = b * ksq * ( 2 * k - 1 ) * ( 2 * k - 1 ) / ( 2 * k ) / ( 2 * k + 1 ), k ++ );

        return( s / radiansPerDegree );
    }

    public String getURL(Tile info)
    {
        return(
            "http://mt.google.com/mt?v=w2.11&"
            + "x=" + info.getX()
            + "&y=" + info.getY()
            + "&zoom=" + info.getZoom());
    }

    public int getMapSize()
    {
        return(tileSize);
    }

    public int getMaxZoom()
    {
        return(ZOOM_LEVELS - 1);
    }

    public int getInitialZoom()
    {
        return(2);
    }

    public String getName()
    {
        return("google_v2");
    }

    /**
     *  Back up one layer.
     */
    public boolean zoomOut(Tile info)
    {
        int zoom = info.getZoom();

        if(zoom < getMaxZoom())
        {
            // Integer halving gives the parent tile index when x and y are non-negative.
            info.setX(info.getX() / 2);
            info.setY(info.getY() / 2);

            info.setZoom(++zoom);
            return(true);
        }
        return(false);
    }

    /**
     *  Zoom in on one quadrant of the tile.
     *
     *  @param dX must be 0 if zooming in on left half; 1 if right
     *  @param dY must be 0 if zooming in on top half; 1 if bottom
     */
    public boolean zoomIn(Tile info, int dX, int dY)
    {
        int zoom = info.getZoom();

        if(zoom > 0)
        {
            info.setX(info.getX() * 2 + dX);
            info.setY(info.getY() * 2 + dY);

            info.setZoom(--zoom);
            return(true);
        }
        return(false);
    }
}
