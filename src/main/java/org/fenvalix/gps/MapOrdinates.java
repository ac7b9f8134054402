package org.fenvalix.gps;

/**
 *  A position in tile units at one zoom level: the whole part is the tile,
 *  the fraction the place inside it.
 */
public class MapOrdinates
{
    public double x;
    public double y;
    private final int zoom;

    public MapOrdinates(double x, double y, int zoom)
    {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    /**
     *  The tile that holds these ordinates.
     */
    public Tile getMapTile()
    {
        return(new Tile((int)Math.floor(x), (int)Math.floor(y), zoom));
    }
}
