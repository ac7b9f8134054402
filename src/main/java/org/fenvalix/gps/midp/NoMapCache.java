/*
 * Tile source that downloads each tile over HTTP from the mapper's URL and keeps nothing, so get
 * always reports a miss.
 */
package org.fenvalix.gps.midp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.fenvalix.gps.CoordinateMapper;
import org.fenvalix.gps.MapCache;
import org.fenvalix.gps.Tile;

public class NoMapCache implements MapCache {
	private CoordinateMapper coordinateMapper;
	/**
	 * Read buffer reused by every fetch call; each read takes at most 4096 bytes.
	 */
	protected byte[] buf = new byte[4096];

	public NoMapCache(CoordinateMapper coordinateMapper) {
		this.coordinateMapper = coordinateMapper;
	}

	public byte[] fetch(Tile t) throws IOException {
		String url = coordinateMapper.getURL(t);
		HttpConnection c = (HttpConnection) Connector.open(url);
		try {
			// Any status other than 200 gives null instead of an exception, and MapImageItem
			// treats null as a missing tile.
			int rc = c.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				System.err.println("code=" + rc + " for " + url);
				c.close();
				return null;
			}
		} catch (NullPointerException npe) {
			System.err.println("no connection for " + url);
			return null;
		}
		// The body is copied in buffer-sized chunks until the end of the stream, so the whole tile
		// is held in memory.
		InputStream r = c.openInputStream();
		ByteArrayOutputStream w = new ByteArrayOutputStream();
		int n;
		while((n=r.read(buf))!=-1) w.write(buf,0,n);
		r.close();
		w.close();
		c.close();
		return w.toByteArray();
	}

	public byte[] get(Tile t) throws IOException {
		return null;
	}
}
