package org.fenvalix.gps;

import static org.junit.Assert.*;

import org.junit.Test;

public class MapOrdinatesTest {

    @Test
    public void googler2PositionToTileAndBack() {
        Googler2 mapper = new Googler2();
        MapOrdinates o = mapper.getMapOrdinates(49.25, -123.1, 5);
        Tile tile = o.getMapTile();

        assertEquals((int)Math.floor(o.x), tile.getX());
        assertEquals((int)Math.floor(o.y), tile.getY());
        assertEquals(5, tile.getZoom());
        assertTrue(o.x - tile.getX() > 0 && o.y - tile.getY() > 0);
        assertEquals(-123.1, mapper.getLongitude(o.x, 5), 1e-6);
        assertEquals(49.25, mapper.getLatitude(o.y, 5), 1e-5);
        assertEquals(new Tile(tile.getX(), tile.getY(), 5), tile);
        assertEquals(new Tile(tile.getX(), tile.getY(), 5).hashCode(), tile.hashCode());
        assertFalse(tile.equals(new Tile(tile.getX(), tile.getY(), 6)));
    }

    @Test
    public void negativeOrdinatesFloorToTheTileBelow() {
        assertEquals(new Tile(-1, -2, 3), new MapOrdinates(-0.25, -1.5, 3).getMapTile());
    }
}
