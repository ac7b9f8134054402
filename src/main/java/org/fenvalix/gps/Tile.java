/*
 * A mutable tile key with value equality on column, row and zoom, so tiles can be compared and
 * used as hash keys.
 */
package org.fenvalix.gps;

/**
 *  One map tile: its column, row and zoom level.
 */
public class Tile
{
    private int x;
    private int y;
    private int zoom;

    public Tile(int x, int y, int zoom)
    {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public int getX()
    {
        return(x);
    }

    public int getY()
    {
        return(y);
    }

    public int getZoom()
    {
        return(zoom);
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public void setZoom(int zoom)
    {
        this.zoom = zoom;
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof Tile))
            return(false);

        Tile t = (Tile)o;
        return(x == t.x && y == t.y && zoom == t.zoom);
    }

    public int hashCode()
    {
        // Folds the three fields with factor 31: Tile(3, 5, 2) gives (3·31 + 5)·31 + 2 = 3040.
        return((x * 31 + y) * 31 + zoom);
    }
}
