/*
 * Checks both coordinate mappers, and the MapOrdinates and Util helpers, against fixed positions.
 */
package org.fenvalix.gps;

import static org.junit.Assert.*;

import org.junit.Test;

public class MappersTest {

    @Test
    public void aPositionToItsTileAndBackAndZoomsAgreeWithTheOrdinates() {
        for (CoordinateMapper m : new CoordinateMapper[] {new Googler(), new Googler2()}) {
            MapOrdinates o = m.getMapOrdinates(30.27, -97.74, 5);
            Tile tile = o.getMapTile();
            assertEquals(new Tile((int)Math.floor(o.x), (int)Math.floor(o.y), 5), tile);
            // The strict comparisons put the point inside its tile, not on an edge.
            assertTrue(m.getName(), o.x > tile.getX() && o.y > tile.getY());
            assertEquals(m.getName(), -97.74, m.getLongitude(o.x, 5), 1e-5);
            assertEquals(m.getName(), 30.27, m.getLatitude(o.y, 5), 1e-5);

            Tile out = o.getMapTile();
            // zoomOut changes the tile in place to the tile of the larger zoom number 6, and
            // zoomIn to that of 4.
            assertTrue(m.zoomOut(out));
            assertEquals(m.getName(), m.getMapOrdinates(30.27, -97.74, 6).getMapTile(), out);
            Tile in = o.getMapTile();
            // The quadrant is the fraction doubled: a fraction of 0.7 gives 1 and 0.3 gives 0.
            assertTrue(m.zoomIn(in, (int)((o.x - tile.getX()) * 2), (int)((o.y - tile.getY()) * 2)));
            assertEquals(m.getName(), m.getMapOrdinates(30.27, -97.74, 4).getMapTile(), in);

            // Both limits refuse: no zoomOut at the maximum zoom, no zoomIn at 0.
            assertFalse(m.zoomOut(new Tile(0, 0, m.getMaxZoom())));
            assertFalse(m.zoomIn(new Tile(0, 0, 0), 0, 0));
        }
    }

    @Test
    public void negativeOrdinatesFloorToTheTileBelow() {
        // Math.floor, not truncation: −0.25 gives −1 and −1.5 gives −2.
        assertEquals(new Tile(-1, -2, 3), new MapOrdinates(-0.25, -1.5, 3).getMapTile());
    }

    @Test
    public void utilFormatting() {
        // The expected texts match the second argument as their length: 4 characters cut 3.14159
        // to 3.14, and 5 pad 1.5 with zeros to 1.500.
        assertEquals("3.14", Util.formatDouble(3.14159, 4, "0"));
        assertEquals("1.500", Util.formatDouble(1.5, 5, "0"));
        assertEquals("(-123.1. 49.250)", Util.formatCoords(-123.1, 49.25, 6));
        assertEquals("3_5_2", Util.getMapName(new Tile(3, 5, 2)));
    }
}
