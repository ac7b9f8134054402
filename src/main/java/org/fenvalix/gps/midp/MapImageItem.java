/*
 * Shows the map tile around the latest GPS position, with a dot marking the position, at the
 * current zoom level. processLocation asks the CoordinateMapper for the tile and the offset inside
 * it. It loads the tile bytes through the cache's get, and then through fetch while no fetch has
 * failed. It redraws only when the tile or the position has changed. zoomIn and zoomOut keep the
 * zoom between 0 and the mapper's maximum and redraw around the stored location.
 */
package org.fenvalix.gps.midp;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.fenvalix.gps.CoordinateMapper;
import org.fenvalix.gps.Location;
import org.fenvalix.gps.MapCache;
import org.fenvalix.gps.MapOrdinates;
import org.fenvalix.gps.Tile;

public class MapImageItem extends ImageItem {
	/**
	 * Diameter in pixels of the position dot.
	 */
	private final int DIA = 4;
	private Location current;
	private final MapCache maps;
	/**
	 * Cleared after the first failed fetch, so from then on only cached tiles are used.
	 */
	private boolean connected = true;
	/**
	 * Decoded image of lastTile, reused while the position stays within that tile.
	 */
	private Image map;
	private Tile lastTile = new Tile(0,0,this.zoom);
	private final CoordinateMapper coordinateMapper;
	private int zoom;
	
	public MapImageItem(MapCache maps,CoordinateMapper coordinateMapper) {
		super("No Map!",null,ImageItem.LAYOUT_CENTER,"");
		this.maps = maps;
		this.coordinateMapper = coordinateMapper;
		this.zoom = coordinateMapper.getInitialZoom();
	}
	
	void zoomIn() {
		if (zoom>0) {
			zoom--;
			if (current!=null) {
				processLocation(current);
			}
		}
	}
	
	void zoomOut() {
		if (zoom<coordinateMapper.getMaxZoom()) {
			zoom++;
			if (current!=null) {
				processLocation(current);
			}
		}		
	}
	
	int getZoom() {
		return zoom;
	}
	
	void processLocation(Location location) {	    
    	double lon = location.getLongitude();
    	double lat = location.getLatitude();    
        MapOrdinates mapO = coordinateMapper.getMapOrdinates(lat,lon,zoom);        		
    	boolean dirty = false;
    	Tile tile = mapO.getMapTile(); 
		// A different tile means the image must be loaded and decoded again; dirty records that a
		// redraw is due.
		if (dirty = !tile.equals(lastTile)) {	    		
			lastTile = tile;
	        current = new Location(location);
	        byte[] tb = null;
	        try {
	        	tb = maps.get(tile);
	        } catch (IOException e) {
	        	setLabel("Get: "+e.toString());
	        	return;
			} 
	        if (tb==null && connected) {
	        	try {
	        		tb = maps.fetch(tile);
			    } catch(IOException e) {	        		
			        setLabel(e.toString()+" "+coordinateMapper.getURL(tile));
			        connected = false;
			    } 	        		
			}
	        if (tb!=null) {
	        	map = Image.createImage(tb,0,tb.length);            
	        } else {
	        	// No tile image exists at this zoom, so the code steps one level out and retries
	        	// the stored location. At the maximum zoom zoomOut does nothing, and the item
	        	// keeps what it showed before.
	        	this.zoomOut();
	        	return;
	        }	            
    	} else if (dirty = !this.current.samePosition(location)) {
    		current = new Location(location);
    	}
    	if (map!=null && dirty) {
	        int screenWidth = getPreferredWidth();
	        int mapWidth = map.getWidth();
	        int mapHeight = map.getHeight();
	        Image bull = Image.createImage(mapWidth,mapHeight);
	        Graphics g = bull.getGraphics();               
            // Pixel offset of the position inside the tile: a 256-pixel-wide tile with mapO.x
            // 10.25 and tile x 10 gives xl = 64.
            int xl = (int)(mapWidth*(mapO.x-tile.getX()));
	    	int yl = (int)(mapHeight*(mapO.y-tile.getY()));	
	    	// shift the map left when the position would fall off the right edge of the screen
	    	if (mapWidth>screenWidth && xl>screenWidth) {	            
	        	// The translate also moves the dot. With a 176-pixel screen, a 256-pixel map and
	        	// xl 200, everything shifts by -80, so the dot lands at 120.
	        	g.translate(screenWidth-mapWidth,0);
	        }
	        g.drawImage(map, 0, 0, Graphics.TOP | Graphics.LEFT);            
	    	g.fillArc(xl-(DIA/2),yl-(DIA/2),DIA,DIA,0,360);
	        setImage(bull);          
	        setLabel(null);  
		}
	}
}
