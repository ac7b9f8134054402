package org.fenvalix.gps;

/**
 *  A coordinate mapper knows how to convert real
 *  world coordinate depending on the zoom level
 *  that the map is displaying at.
 */
public interface CoordinateMapper
{
    public String getName();

    public int getInitialZoom();

    public int getMaxZoom();

    public int getMapSize();

    public MapOrdinates getMapOrdinates(double latitude, double longitude, int zoom);

    public double getLongitude(double ordinate, int zoom);

    public double getLatitude(double ordinate, int zoom);

    public String getURL(Tile info);

    /**
     * Zoom numbers grow toward coarser tiles: zoomOut raises the number and zoomIn lowers it
     * toward 0.
     */
    public boolean zoomIn(Tile tile, int click_x, int click_y);

    public boolean zoomOut(Tile tile);
}
