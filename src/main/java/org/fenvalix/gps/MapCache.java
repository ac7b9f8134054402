/*
 * Declares two ways to obtain a tile's bytes, and either may throw IOException.
 */
package org.fenvalix.gps;

import java.io.IOException;

public interface MapCache
{
    public byte[] get(Tile info) throws IOException;

    public byte[] fetch(Tile info) throws IOException;
}
