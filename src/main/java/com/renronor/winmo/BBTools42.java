/*
 * Adds GPS polling to the base tools. Constructing an instance starts a background thread that
 * reads gps_log.txt from the working directory every GPS_POLL_PERIOD milliseconds. The thread
 * appends each entry to the shared LOCATIONS list, then empties the file. getLocation reports the
 * drlat and drlong values that thread last wrote, and stopGps asks it to stop.
 */
package com.renronor.winmo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.ParsePosition;
import java.util.ArrayList;

/**
 * Version 4.2 of the Windows Mobile tools
 * Adds GPS log polling
 */
public class BBTools42 extends BBTools {
	GpsUpdateThread gpsThread = null; 
	/**
	 * Poll interval in milliseconds: 30 seconds.
	 */
	long GPS_POLL_PERIOD = 30000;
	boolean injectPermission = true;

	public BBTools42()
	{
		gpsThread = new GpsUpdateThread(this);
		gpsThread.start();
	}
		
	public void requestPermissions()
	{
		
	}

	public String toolsVersion() {
			return("4.2");
		}
	
	/**
	 * Overload with a track argument that does nothing; the inherited no-argument beep() is
	 * unaffected.
	 */
	public void beep(String track)
	{
		}

	public boolean inRange()
	{
		return true;
	}
		
	public boolean is42OrHigher()
	{
		return true;
	}

	public String getFeatureString()
	{
		return ("WINMO UNKNOWN");
		
	}

	public void stopCamera()
	{
		
	}
	
	public String getLocation(long mins)
	{
		StringBuffer params = new StringBuffer();
	
		params.append("&lat=");
		params.append(drlat);
		params.append("&long=");
		params.append(drlong);

		return params.toString(); 
	}

	/**
	 * Static nested class that keeps its BBTools42 explicitly and reads and writes that object's
	 * fields.
	 */
	private static class GpsUpdateThread extends Thread { 
		private final BBTools42 tools;
		
		boolean quit;

		private GpsUpdateThread(BBTools42 t)
		{
			tools = t;
			quit = false;
		}

		public void run()
		{
			while (!quit)
			{
				try {
						// Reset on every pass, so getLocation reports 0.0 unless this poll read at
						// least one entry.
						tools.drlong = "0.0";
						tools.drlat = "0.0";
						File f = new File("gps_log.txt");
						
						if (f.exists()) 
						{ 
							BufferedReader br = new BufferedReader(new FileReader(f)); 
							String line = null;
							try
							{
								while ((line = br.readLine()) != null) 
								{   
									// Lines starting with # and blank lines are skipped.
									if (!line.startsWith("#") && !line.equals(""))
									{
										System.err.println("Read GPS log: " + line);
									
										// Checked before adding, so the list tops out at
										// MAX_LOCATIONS + 1 entries: 201 with the default 200.
										if (tools.LOCATIONS.size() > tools.MAX_LOCATIONS)
											tools.LOCATIONS.remove(0);
	
										ArrayList ss = tools.split(line, "|");
										tools.LOCATIONS.add(tools.new GpsLocation(
											tools.sf.parse((String)ss.get(0), new ParsePosition(0)).getTime(),
											(String)ss.get(1), (String)ss.get(2))
										);
									
										tools.drlat = (String)ss.get(1);
										tools.drlong = (String)ss.get(2);
									} 
						        } 
							}
							finally
							{
								br.close();
							}
						} 
					
						// empty the log once it has been read; none is made where there was none
						try
						{
							if (f.exists())
							{
								// Opening the file for writing truncates it, so each entry is read
								// only once.
								FileOutputStream fos = new FileOutputStream(f); 
								fos.write("".getBytes());
								fos.close(); 
							}
						}
						catch (Exception e)
						{
							
						}

					} catch (Exception e) {
						System.err.println("Error reading GPS log: " + e.getMessage());
						e.printStackTrace();
					} 

				try
				{
					synchronized (this)
					{
						sleep(tools.GPS_POLL_PERIOD);
					}
				}
				catch (InterruptedException e)
				{
					
				}
			}
		}
		
		/**
		 * Only sets the flag; the loop sees it after the current sleep, so stopping can take up to
		 * one poll period.
		 */
		public void disarm() {
			quit = true;
		}
		
	}
	
	
	public void stopGps()
	{
		if (gpsThread != null)
		{
			gpsThread.disarm();
		}
	}
}
