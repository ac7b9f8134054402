/*
 * Runs the GPS status screen: a form with a time, speed and satellite line, a coordinate line and
 * the map item. The constructor reads its settings from application properties and builds the NMEA
 * reader and the map backed by the record store. startApp wires the commands and a listener once.
 * Fix starts the reader on a new thread and Stop asks it to stop. A null location swaps Stop back
 * to Fix, while any other location updates the text and, when it is not flagged as an error, the
 * map.
 */
package org.fenvalix.gps.midp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.fenvalix.gps.CoordinateMapper;
import org.fenvalix.gps.ErrorListener;
import org.fenvalix.gps.Location;
import org.fenvalix.gps.LocationSource;
import org.fenvalix.gps.NmeaSource;
import org.fenvalix.gps.Util;

public class WhereMIDlet extends MIDlet {
	private final int PRECISION = 8;
	private final StringItem time = new StringItem("","hhmmss m/s (sats)");
	private final StringItem location = new StringItem("","");
	private final MapImageItem map;
	private final Display display;
	
	private final Form statusForm;
	
	private final Command
        exit = new Command("Exit",Command.EXIT,1),
        fix = new Command("Fix",Command.SCREEN,1),
        stop = new Command("Stop",Command.SCREEN,1),
	    zoomIn = new Command("Zoom In",Command.SCREEN,2),
		zoomOut = new Command("Zoom Out",Command.SCREEN,2);
		
	private final LocationSource reader;
	
	private int satellites;
	private String gpsTime = "";
	private double speed;
		
	public WhereMIDlet() throws Exception {
	    // getAppProperty returns null for an absent property, and Integer.parseInt then throws, so
	    // construction fails.
	    int channels = Integer.parseInt(getAppProperty("gps.channels"));
		reader = new NmeaSource(getAppProperty("gps.receiver.url"),channels);
		display  = Display.getDisplay(this);   
        statusForm = new Form(getAppProperty("gps.midlet.title"));
        // The mapper class is chosen by name at run time and needs a public no-argument
        // constructor.
        CoordinateMapper coordinateMapper = (CoordinateMapper)Class.forName(getAppProperty("gps.coordinate.mapper")).newInstance();
        // Tiles are kept in the record store named by gps.midlet.maps, between runs too.
        map = new MapImageItem(new RmsMapCache(getAppProperty("gps.midlet.maps"),coordinateMapper),coordinateMapper);
        // Shows zero coordinates and the starting zoom until the first fix arrives.
        setLocation(0.0,0.0);
	}
	
	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	
	protected void pauseApp() {
	}
	
	protected void startApp() {
		// On a resume the form is already built: show it again.
		if (statusForm.size() > 0) {
			display.setCurrent(statusForm);
			return;
		}
		statusForm.addCommand(exit);
        statusForm.addCommand(fix);
        statusForm.addCommand(zoomIn);
        statusForm.addCommand(zoomOut);
        statusForm.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                if (command==exit) {
                	destroyApp(false);
                	notifyDestroyed();
                } else if (command==fix) {                    
                	// Each Fix press starts a new thread on the same reader. Removing Fix prevents
                	// a second start until the null notification adds it back.
                	new Thread(reader).start();
                    statusForm.removeCommand(fix);
                    statusForm.addCommand(stop);
                } else if (command==stop) {
                	// Stop stays on the form until the reader sends a null location.
                	reader.stop();
                } else if (command==zoomIn) {
                    map.zoomIn();
                } else if (command==zoomOut) {
                    map.zoomOut();
                }
            }
        });
        time.setLayout(Item.LAYOUT_CENTER);
		location.setLayout(Item.LAYOUT_CENTER);
		statusForm.append(time);
        statusForm.append(location);            
        statusForm.append(map);
        reader.addListener(new ErrorListener() {
        	public void notifyLocation(Location l) {
        		// A null location is taken as the end of a run, so the commands go back to their
        		// idle state.
        		if (l==null) {
        			statusForm.removeCommand(stop);
                    statusForm.addCommand(fix);
        		} else {
        			gpsTime = l.getTime();
        			speed = l.getSpeed();
        			boolean isError = l.getIsError();
        			setTimeInfo(gpsTime,speed,satellites,isError);
        			setLocation(l.getLongitude(),l.getLatitude());
        			if (!isError) {
        				map.processLocation(l);
        			}
        		}
        	}
	        public void notifySignals(int[] signals) {
	            // Counts the channels with a positive signal; with signals {0, 35, 12, 0},
	            // satellites becomes 2.
	            satellites = 0;
				for (int i=0;i<signals.length;i++) {					
					if (signals[i]>0) satellites++;                        
				}
				setTimeInfo(gpsTime,speed,satellites,false);
	        }
        });
        display.setCurrent(statusForm);
	}
	
	private void setLocation(double lon,double lat) {
		// The zoom shown here is refreshed only when this method runs, so after Zoom In or Zoom
		// Out it changes with the next location.
		location.setText(Util.formatCoords(lon,lat,PRECISION)+" "+map.getZoom());
	}
	
	private void setTimeInfo(String time,double speed,int satellites,boolean isError) {
		// Produces text such as "123456 <speed> (7_)", with E in place of _ when the location was
		// flagged as an error; signal updates always pass false.
		this.time.setText(time+" "+Util.formatDouble(speed,4,"0")+" ("+Integer.toString(satellites)+(isError?"E":"_")+")");
	}
}
