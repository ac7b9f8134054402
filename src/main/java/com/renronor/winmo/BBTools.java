/*
 * Holds device helpers for a Windows Mobile client: text utilities, several ways to sound an
 * alert, and a GPS location history. Locations arrive as "time|lat|lng" strings. addLocation
 * splits them, parses the time with sf, appends a GpsLocation to LOCATIONS and records the latest
 * coordinates in drlat and drlong. Many feature methods here return fixed values or do nothing,
 * and BBTools42 overrides some of them to report real coordinates.
 */
package com.renronor.winmo;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.InputStream;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.swt.internal.win32.OS;
import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioStream;

public class BBTools {
	
	/**
	 * Only changes behaviour in two places: addLocation logs its input, and beepCremeAudioPlayer
	 * returns early.
	 */
	boolean isSimulator = false;
	public boolean beepNeeded = false;
	
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String HTML_CONTENT_TYPE = "text/html";
	public static final String PLAIN_CONTENT_TYPE = "text/plain";
	public static final String GIF_CONTENT_TYPE = "image/gif";
	public static final String JPG_CONTENT_TYPE = "image/jpeg";
	public static final String PDF_CONTENT_TYPE = "application/pdf";
	public static final String ASX_CONTENT_TYPE = "video/x-ms-asf";
	public static final String OBJ_CONTENT_TYPE = "application/x-java-serialized-object";
	public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

	public String server = null;
	public String carrierId = null;
	public String userId = null;
	
	boolean swapEndian = true;

	/**
	 * BEEP_COUNT is the total number of beeps beep() makes. MAX_LOCATIONS sizes new location lists
	 * and is the cap the BBTools42 poller applies.
	 */
	int MAX_LOCATIONS = 200, BEEP_COUNT = 5; 
	ArrayList LOCATIONS = new ArrayList(MAX_LOCATIONS);
		
	/**
	 * Uses a twelve-hour hh field, so the trailing AM/PM marker decides the half of the day.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");

	/**
	 * Latest coordinates as text, "0.0" until a location is recorded.
	 */
	String drlong = "0.0";
	String drlat = "0.0";
	
	/**
	 * Searches a lowercased copy of line but copies text from the original, so matching ignores
	 * case and unmatched parts keep theirs; e.g. substitute("Hello World", "WORLD", "there") gives
	 * "Hello there".
	 */
	public static String substitute(String line, String pattern, String replace)
	{	
		StringBuffer sb = new StringBuffer();
		int i = 0;
		int iPrev = 0;
	
		String lowerLine = line.toLowerCase();
		pattern = pattern.toLowerCase();
		while ((i = lowerLine.indexOf(pattern, iPrev)) != -1)
		{
			sb.append(line.substring(iPrev, i));
			sb.append(replace);
			// Resume the search just past the match, so replacement text is never rescanned.
			iPrev = i + pattern.length();
		}
		sb.append(line.substring(iPrev));
		
		return sb.toString();
	}

	public String toolsVersion() {
			return("4.1");
		}

	/**
	 * Beeps on a background thread so the caller is not blocked. It beeps once at once, then the
	 * loop runs for k = 1..4 with BEEP_COUNT 5, giving four more beeps about a second apart.
	 */
	public void beep()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				OS.MessageBeep(0x00000010);

				int k = 1;
				while (k++ < BEEP_COUNT)
				{
					try { sleep(1000); } catch (InterruptedException e) { }
					OS.MessageBeep(0x00000010);
				}
			}
		};
		
		t.start();
	}

	/**
	 * Plays beep-9.wav from the device root through a creme player; any failure is only logged.
	 */
	public void beepCremeAudioPlayer()
	{
		if (isSimulator)
		{
			System.err.println("beepCremeAudioPlayer can't play audio in simulator");
			return;
		}
			
		try
		{
			System.err.println("beepCremeAudioPlayer now ... ");
			creme.AudioPlayer player = new creme.AudioPlayer(new URL("file:///beep-9.wav"));
			player.play();
		}
		catch (Exception e)
		{
			System.err.println("beepCremeAudioPlayer problem: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Loads beep-9.wav as a resource beside this class and plays it through the sun.audio player;
	 * errors are logged, not thrown.
	 */
	public void beepSunAudio()
	{
		try
		{
			System.err.println("beepSunAudio now ... ");
			
			InputStream iStream = getClass().getResourceAsStream("beep-9.wav");
			AudioStream aStream = new AudioStream(iStream);
			AudioData aData = aStream.getData();
			AudioDataStream adStream = new AudioDataStream(aData);
			
			sun.audio.AudioPlayer.player.start(adStream);
		}
		catch (Exception e)
		{
			System.err.println("beepSunAudio problem: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void beepAudioClip() 
	{
		try
		{
			System.err.println("beepAudioClip now ... ");

			// Both branches below play the clip the same way.
			AudioClip cs = Applet.newAudioClip(getClass().getResource("beep-9.wav"));
			if (isSimulator)
			{
				cs.play();
			}
			else
			{
				cs.play();
			}
		}
		catch (Exception e)
		{
			System.err.println("beepAudioClip problem: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public boolean inRange()
	{
		return true;
	}

	public String getFeatureString()
	{
		return ("WINMO UNKNOWN");
	}

	public boolean is42OrHigher()
	{
		return false;
	}
	
	public void startCamera()
	{
	}
	
	public void stopCamera()
	{
		
	}
	
	/**
	 * Returns the live list, not a copy, so later adds and setLocations clears are visible to the
	 * caller.
	 */
	public ArrayList getLocations()
	{
		return LOCATIONS;
	}

	/**
	 * Takes "time|lat|lng". lat and lng are stored as unparsed text, and the time becomes epoch
	 * milliseconds via sf. Null input is ignored.
	 */
	public void addLocation(String sLoc)
	{
		if (sLoc == null)
			return;
		
		if (isSimulator)
			System.err.println("addLocation: " + sLoc);
		
		ArrayList ss = split(sLoc, "|");
		LOCATIONS.add(new GpsLocation(
				sf.parse((String)ss.get(0), new ParsePosition(0)).getTime(),
				(String)ss.get(1), (String)ss.get(2))
		);
		
		drlat = (String)ss.get(1);
		drlong = (String)ss.get(2);
	}
	
	public void resetLocations()
	{
		LOCATIONS = new ArrayList(MAX_LOCATIONS);
	}
	
	/**
	 * Swaps in the new list and then empties the old one, so a list obtained earlier from
	 * getLocations is cleared too.
	 */
	public void setLocations(ArrayList newLocations)
	{
		ArrayList oldLocations = LOCATIONS;
		LOCATIONS = newLocations;
		
		if (oldLocations.size() > 0)
			oldLocations.clear();
		
		oldLocations = null;
	}
	
	/**
	 * Splits on an exact delimiter and keeps empty tokens: "a||b" gives [a, "", b], "a|" gives [a,
	 * ""], "" gives [""]. From the second token on, prevStart holds the delimiter length, so each
	 * search starts just past the delimiter found at start.
	 */
	public ArrayList split(String s, String delimiter) 
	{
		ArrayList alist = new ArrayList();
		
		int start = 0, prevStart = 0, end, len = s.length();
		String tok = "none?";
		while (true)
		{
			end = s.indexOf(delimiter, start + prevStart);
			if (end == -1)
				end = len;

			tok = s.substring(start + prevStart, end);
			alist.add(tok);
			
			prevStart = delimiter.length();
			start = s.indexOf(delimiter, end);
			if (start == -1)
				break;
		}
		
		return alist;
    }

    /**
     * Inner non-static class, so each instance needs an enclosing BBTools, as in tools.new
     * GpsLocation.
     */
    public class GpsLocation
    {
    	public long time;
    	public String lat, lng;
    	
    	public GpsLocation(long t, String latt, String lngg)
    	{
    		time = t;
    		lat = latt;
    		lng = lngg;
    	}
    }
    
	/**
	 * This version always reports 0.0 for both coordinates; mins is not read.
	 */
	public String getLocation(long mins)
	{
		StringBuffer params = new StringBuffer();
	
		params.append("&lat=");
		params.append("0.0");
		params.append("&long=");
		params.append("0.0");

		return params.toString(); 
	}

	public void stopGps()
	{

	}

	public void requestPermissions()
	{

	}
	
	public void saveSettings(String name, String location, String port)
	{

	}

	public void loadSettings()
	{

	}

	/**
	 * Swaps the two bytes when swapEndian is set: 0x1234 becomes 0x3412.
	 */
	private short swapEndian(short i)
	{
		if (swapEndian)
			return (short)(((i & 0xff) << 8) | (((i >> 8) & 0xff) << 0));
		else
			return i;
	}
	
	/**
	 * Reverses all four bytes when swapEndian is set: 0x11223344 becomes 0x44332211.
	 */
	private int swapEndian(int i)
	{
		if (swapEndian)
			return (((i & 0xff) << 24) | (((i >> 8) & 0xff) << 16) | (((i >> 16) & 0xff) << 8) | (((i >> 24) & 0xff) << 0));	
		else
			return i;
	}

}
