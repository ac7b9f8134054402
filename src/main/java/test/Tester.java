/*
 * Runs an AWT desktop client for a trip dispatch server. A login panel collects account, user,
 * password and server, and a background thread then logs in over HTTP and hands the first trip
 * list page to poll(). poll() compares the comma-separated trip ids in a list page against tripMap
 * and fetches details only for unseen ids. It parses them with chunk() into Trip objects kept in
 * both tripMap and SORTED, and drops trips no longer listed. An IDSUpdateThread repeats poll() at
 * IDS_POLL_PERIOD, which parseProfile() derives from the server's profile string, and each
 * trip-list fetch sends the queued GPS fixes and trip updates as request headers.
 */
package test;

import com.renronor.winmo.BBTools;
import com.renronor.winmo.BBTools42;
import com.renronor.winmo.Trip;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds the shared state read and written by the event thread, the login thread, the parser thread
 * and the update thread: the screens, tripMap and SORTED with the loaded trips, the outgoing
 * queues and the busy flags.
 */
public class Tester
{
	/**
	 * Selects the shorter pauses below and turns on console logging in setStatus, parseTrips, poll
	 * and login.
	 */
	boolean isSimulator = true;

	Frame appwin;
       MenuBar menuBar;
	Label statusLabel;

	Component currentScreen = null;
	/**
	 * Maps a trip id string to its Trip; poll() checks its keys to decide which ids need a details
	 * fetch.
	 */
	HashMap tripMap = new HashMap();
	/**
	 * Holds two entries per button, trip id to IDSButton and button label to Trip; addButtons()
	 * stops at an id already present, so it must be empty before a rebuild.
	 */
	HashMap buttonMap = new HashMap();

	LoginScreen loginScreen;
	TripListScreen tripListScreen;

	BBTools tools;

	int    versionMajor = 1;
	int    versionMinor = 27;
	int    versionBuild = 1;
	/**
	 * Evaluates to "1.27.1" and is sent as the v header on every request made through fetchPage().
	 */
	String versionString  = versionMajor + "." + versionMinor + "." + versionBuild;
	String IDS_TITLE = "IDS BlackBerry Edition v " + versionString;

	// flag indicating we are in the process of updating or not
	boolean updating  = false;
	/**
	 * Set while parseTrips() runs; a second call made meanwhile returns at once without parsing.
	 */
	boolean parsing   = false;
	boolean searching = false;
	/**
	 * Wall-clock millis of the last poll() that received a trip list; the update thread polls
	 * again only once more than IDS_POLL_PERIOD has passed since then.
	 */
	long lastUpdate = 0;

	// list of trip updates waiting to be sent
	ArrayList UPDATES = new ArrayList();

	// list of signature images to upload
	ArrayList IMAGES = new ArrayList();

	// array to store static and sorted list of trips
	ArrayList SORTED = new ArrayList();

	/**
	 * Created by the first successful login and only while null, so a single polling loop runs
	 * however often login succeeds.
	 */
	IDSUpdateThread idsThread = null;

 	// amount of time in msecs to sleep after fetching trip details on the first load
 	int YIELD_PERIOD        = isSimulator ?   50 : 100;

 	// amount of time in msecs to sleep after fetching trip details on later loads
 	int YIELD_PERIOD_LONG   = isSimulator ?  100 : 5000;

	/**
	 * Set in parseProfile() from carrierDefs; true only when the server sent exactly "true".
	 */
	boolean modifyPiecesAndWeight = false;

	/**
	 * Profile line from the server: poll seconds, start hour, end hour, then text holding day
	 * codes from DAYS; refreshed by every login and poll.
	 */
	protected String profile = "";
	protected String carrierDefs = "";
	/**
	 * Hours of the day, start inclusive and end exclusive, during which the profile period
	 * applies; 0 and 24 cover the whole day.
	 */
	protected int hr_start = 0;
	protected int hr_end   = 24;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1.
	 */
	public static final String[] DAYS = new String[] {"SUN","MON","TUE","WED","THU","FRI","SAT"};

	// default period is 60 seconds, bounded between 15 seconds and 3600 seconds (1 hour)
	private static long IDS_POLL_DEFAULT = 60000;
	private static long IDS_POLL_MIN  =   15000;
	private static long IDS_POLL_MAX  = 3600000;
	/**
	 * Static, so it is shared by every Tester and read directly by IDSUpdateThread as its sleep
	 * time; parseProfile() rewrites it on each call.
	 */
	private static long IDS_POLL_PERIOD    =  IDS_POLL_DEFAULT;

	// amount of time in msecs between gps location polls
	private static final long GPS_POLL_PERIOD = 30000;

	public final String CONTENT_TYPE = "Content-Type";
	public final String HTML_CONTENT_TYPE = "text/html";
	public final String PLAIN_CONTENT_TYPE = "text/plain";
	public final String GIF_CONTENT_TYPE = "image/gif";
	public final String JPG_CONTENT_TYPE = "image/jpeg";
	public final String PDF_CONTENT_TYPE = "application/pdf";
	public final String ASX_CONTENT_TYPE = "video/x-ms-asf";
	public final String OBJ_CONTENT_TYPE = "application/x-java-serialized-object";
	public final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

	/**
	 * Order matches the server Choice on the login screen, whose selected index picks the entry.
	 */
	protected final String[] SERVERS = new String[] {
  		"http://drivers.dispatch.example:8080/ids/test/",
 		"http://test2.dispatch.example:8080/ids/test/",
		"http://offsite.dispatch.example:8080/ids/test/",
	};

	protected final String PAGE_DOWNLOAD = "dispatch.example/bb";

	/**
	 * Page names appended to the chosen server URL; the list and details pages answer in key=value
	 * lines read by chunk().
	 */
	protected final String PAGE_LIST = "bb_trip_list.jsp";
	protected final String PAGE_DETAILS = "bb_trip_details.jsp";
	protected final String PAGE_STATUS = "bb_trip_status.jsp";
	protected final String PAGE_VERSIONS = "bb_version";
	protected final String PAGE_UPLOAD = "ImageUploader";

	/**
	 * Login credentials and server base URL; userId is null while nobody is logged in, which lets
	 * the Login button start a new attempt.
	 */
	protected String accountId, userId = null, pass, server;

	/**
	 * Builds the window, both screens and the menu, then shows the login screen; appwin must exist
	 * before the screens because their constructors retitle it.
	 */
	public Tester()
	{
		tools = new BBTools42();

		int w = 240;
		int h = 300;

		appwin = new Frame();
		appwin.setSize( w, h );
		appwin.setTitle( IDS_TITLE );
		appwin.setLayout( new BorderLayout() );

		statusLabel = new Label();
		statusLabel.setAlignment( Label.LEFT );

		loginScreen = new LoginScreen( this, "Login" );
		tripListScreen = new TripListScreen( this, "Trip List" );

		MenuBar bar = new MenuBar();

		Menu menuScreens = new Menu("Screens");
		MenuItem i1 = new MenuItem("Login Screen");
		MenuItem i2 = new MenuItem("Trip List");
		MenuItem i3 = new MenuItem("Trip Details");
		MenuItem i4 = new MenuItem("POD Screen");
		menuScreens.add(i1);
		menuScreens.add(i2);
		menuScreens.add(i3);
		menuScreens.add(i4);

		Menu menuFile = new Menu("File");
		MenuItem iQuit = new MenuItem("Exit");
		menuFile.add(iQuit);
		bar.add(menuFile);

		bar.add(menuScreens);
		appwin.setMenuBar( bar );

		i1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
			setMainScreen( loginScreen );
		}} );

		i2.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
			setMainScreen( tripListScreen );
		}} );

		// The Trip Details and POD items each open a fresh LoginScreen panel under that title.
		i3.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
			setMainScreen( new LoginScreen( Tester.this, "Details" ) );
		}} );

		i4.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
			setMainScreen( new LoginScreen( Tester.this, "POD" ) );
		}} );

		iQuit.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
			exitApp();
		}} );

		// Both closing and minimising the window end the process through exitApp().
		appwin.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent evt ) {
				exitApp();
			}

			public void windowIconified( WindowEvent evt ) {
				exitApp();
			}
		});

		// The status label stays in NORTH while setMainScreen() swaps only the CENTER component.
		appwin.add( statusLabel, BorderLayout.NORTH );

		setMainScreen( loginScreen );
		appwin.show();
	}

	public void uploadImages()
	{
	}

	// used in threads
	public String fetchPage( String pageUrl, boolean isTripList ) throws Exception
	{
		// Performs a GET on pageUrl and returns the whole body decoded with the platform default
		// charset. Credentials and version always travel as headers. When isTripList is true, the
		// queued GPS fixes and trip updates are taken off their queues and sent as numbered
		// headers, and after a successful read the updated trips are refiled. If an IOException
		// occurs, both queues are restored and the exception is rethrown.
		isEventThread( "fetchPage()" );

		String page = "nada";
		byte[] buf = new byte[ 1024 ];

		ArrayList oldLocations = null;
		ArrayList oldUpdates = null;

		try {
 			HttpURLConnection conn = (HttpURLConnection) (new URL( pageUrl )).openConnection();

   		conn.setRequestMethod( "GET" );
			conn.setRequestProperty( CONTENT_TYPE, PLAIN_CONTENT_TYPE );
   		conn.setRequestProperty( "rand", ""+System.currentTimeMillis() );
   		conn.setRequestProperty( "a", (accountId == null?"":accountId) );
   		conn.setRequestProperty( "u", (userId == null?"":userId)      );
   		conn.setRequestProperty( "p", (pass == null?"":pass)          );
   		conn.setRequestProperty( "v", (versionString == null ? "" : versionString)    );

			if ( isTripList ) {
				// Locations are detached before sending, so fixes arriving during the request land
				// in a fresh list; the catch block merges the two lists if the request fails.
				oldLocations = tools.getLocations();
				tools.resetLocations();

				// put in n locations
				conn.setRequestProperty( "locCount", oldLocations.size()+"" );
				if ( oldLocations.size() > 0 ) {
					for( int i = 0; i < oldLocations.size(); i++ ) {
						BBTools.GpsLocation loc = (BBTools.GpsLocation)oldLocations.get(i);
						conn.setRequestProperty( "loc_"+i+"_time", loc.time+"" );
						conn.setRequestProperty( "loc_"+i+"_lat", loc.lat );
						conn.setRequestProperty( "loc_"+i+"_lng", loc.lng );
					}
				}

				// grab and clear updates
				oldUpdates = UPDATES;
				// Swapping in a new list rather than clearing keeps oldUpdates intact for the
				// header loop, the post-read refiling and the failure restore.
				UPDATES = new ArrayList();

				// put in n trip updates
				conn.setRequestProperty( "tripUpdateCount", oldUpdates.size()+"" );
				if ( oldUpdates.size() > 0 ) {
					for( int i = 0; i < oldUpdates.size(); i++ ) {
						IDSMessage msg = (IDSMessage)oldUpdates.get(i);
						conn.setRequestProperty( "t_"+i+"_time",  msg.time+"" );
						conn.setRequestProperty( "t_"+i+"_status", msg.status+"" );
						conn.setRequestProperty( "t_"+i+"_id", msg.trip.tripId+"" );
						conn.setRequestProperty( "t_"+i+"_pcs", msg.trip.pieces );
						conn.setRequestProperty( "t_"+i+"_wgt", msg.trip.weight );
						// Example: a trip whose status is PICKED_UP sends arrivedAtPickupTime, and
						// any other status sends arrivedAtDeliveryTime.
						long arriveTime = msg.trip.status == Trip.PICKED_UP ? msg.trip.arrivedAtPickupTime : msg.trip.arrivedAtDeliveryTime;
						conn.setRequestProperty( "t_"+i+"_arriveTime", arriveTime+"" );

						// empty or missing values are sent as a single space
						conn.setRequestProperty( "t_"+i+"_pn", ( (msg.trip.podName != null && !msg.trip.podName.equals("")) ? msg.trip.podName : " " ) );
						conn.setRequestProperty( "t_"+i+"_bc", ( (msg.trip.barcodes != null && !msg.trip.barcodes.equals("")) ? msg.trip.barcodes : " " ) );
					}
				}
			}

 			// Reading the response is what sends the request, so every header must be set before
 			// this call.
 			InputStream istream = conn.getInputStream();
 			int rdCount = 0, totalRead = 0;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
 			// Reads in 1024-byte blocks until read() returns -1.
 			while( (rdCount = istream.read( buf )) != -1 ) {
				buffer.write( buf, 0, rdCount );
 				totalRead += rdCount;
 			}
			page = buffer.toString();
			istream.close();

			if ( isTripList ) {
				// first - clear old trips
				if ( oldUpdates.size() > 0  ) {
					for( int i = 0; i < oldUpdates.size(); i++ ) {
						IDSMessage msg = (IDSMessage)oldUpdates.get(i);
						// Each sent trip is removed from both collections and the list is rebuilt,
						// then the trip is put back only while its status is below DELIVERED, so
						// delivered trips leave the list once their update has gone out.
						tripMap.remove( msg.trip.tripId );
						SORTED.remove( msg.trip );

						tripListScreen.addTripButtons();

						// then - re-add trips not yet delivered
						if ( msg.trip.status < Trip.DELIVERED ) {
							tripMap.put( msg.trip.tripId, msg.trip );
							SORTED.add( msg.trip );

							tripListScreen.addTripButton( msg.trip, YIELD_PERIOD );
						}
					}

					uploadImages();
				}
			}

		}
		catch( IOException e ) {
			// Only an IOException triggers this restore; the earlier entries go first, followed by
			// any queued during the failed request, so both queues keep their order.
			setStatus( "ERROR: range: " + e.getMessage() );

			// add old values back in
			if ( oldLocations != null ) {
				for( int i = 0; i < tools.getLocations().size(); i++ ) {
					oldLocations.add( tools.getLocations().get(i) );
				}
				tools.setLocations( oldLocations );
				oldLocations = null;
			}
			if ( oldUpdates != null ) {
				for( int i = 0; i < UPDATES.size(); i++ ) {
					oldUpdates.add( UPDATES.get(i) );
				}
				setTripUpdates( oldUpdates );
				oldUpdates = null;
			}

			// Rethrown so poll() treats the fetch as failed and returns without parsing.
			throw e;
		}
		return page;
	}

	// used in threads
	public void setTripUpdates( ArrayList trips )
	{
		// Replaces the update queue with trips and empties the list it replaced; fetchPage passes
		// a list that already holds those queued entries, so clearing the old one drops nothing.
		ArrayList oldTrips = UPDATES;
		UPDATES = trips;

		if ( oldTrips.size() > 0 ) {
			oldTrips.clear();
		}
		oldTrips = null;
	}

	public void isEventThread( String method )
	{
	}

	public void alert( String msg )
	{
		setStatus( msg );
	}

       public void pushScreen( Component screen )
       {
		setMainScreen( screen );
	}

       public void popScreen( Component screen )
       {
	}

       /**
        * Returns the text after the first begin at or after startIndex, up to the next end or to
        * the end of buffer if no end follows, and "" when begin is absent. Example:
        * chunk("x\ntripId=12,15\nerr=", "tripId=", "\n", 0) gives "12,15".
        */
       public String chunk( String buffer, String begin, String end, int startIndex )
       {
		int idx = buffer.indexOf( begin, startIndex );
		if ( idx == -1 ) {
			return "";
		}
		int idxB = idx + begin.length();
		int idxE = buffer.indexOf( end, idxB );
		if ( idxE == -1 ) {
			idxE = buffer.length();
		}
		return buffer.substring( idxB, idxE );
	}

	/**
	 * Splits on each literal occurrence of sRegex found with indexOf, not as a regular expression,
	 * and keeps empty pieces. After the first piece, start holds the separator length and idx the
	 * separator position, so each piece begins just past its separator. Example: "4,,7," gives
	 * ["4", "", "7", ""], and an empty input gives one empty string.
	 */
	public ArrayList split( String sToSplit, String sRegex )
	{
 		ArrayList alarrRet = new ArrayList();

		int bufLen = sToSplit.length();

		int start = 0;
		int idx = 0;
		int end = 0;
		do {
			end = sToSplit.indexOf( sRegex, start + idx );
			if ( end == -1 ) {
				end = bufLen;
			}
 			alarrRet.add( sToSplit.substring( start + idx, end ) );
			start = sRegex.length();
		} while( ( idx = sToSplit.indexOf( sRegex, end ) ) != -1 );

		return alarrRet;
	}

	/**
	 * Reads the first three comma fields of profile as poll seconds, start hour and end hour,
	 * clamps the period to IDS_POLL_MIN..IDS_POLL_MAX, and returns whether now falls inside those
	 * hours on a listed day; when it does not, the period is forced to IDS_POLL_MAX. Example:
	 * "30,8,18,MON,TUE" on Monday at 10:00 gives 30000 ms and true, a first field of 5 clamps to
	 * 15000 ms, and at 18:00 the result is false with 3600000 ms.
	 */
	public boolean parseProfile()
	{
		// Stays true if parsing throws, so a malformed profile raises an alert but is not reported
		// as out of profile; fields assigned before the failure keep their new values.
		boolean inProfile = true;

		ArrayList info = split( profile, "," );
		try {
			// Multiplying by 1000L makes the product a long.
			IDS_POLL_PERIOD = Integer.parseInt( (String)info.get(0) ) * 1000L;
			hr_start = Integer.parseInt( (String)info.get(1) );

			hr_end = Integer.parseInt( (String)info.get(2) );

			modifyPiecesAndWeight = (carrierDefs != null && carrierDefs.equals("true"));

			if ( IDS_POLL_PERIOD < IDS_POLL_MIN ) {
				IDS_POLL_PERIOD = IDS_POLL_MIN;
			}
			else if ( IDS_POLL_PERIOD > IDS_POLL_MAX ) {
				IDS_POLL_PERIOD = IDS_POLL_MAX;
			}

			Calendar cal = Calendar.getInstance();
			int hour = cal.get( Calendar.HOUR_OF_DAY );
			String day = DAYS[ cal.get( Calendar.DAY_OF_WEEK ) - 1 ];

			// The day test searches the whole upper-cased profile, so a day code anywhere in the
			// string counts; hr_end is excluded, so hours 8 to 18 end at 17:59.
			inProfile = ( hour >= hr_start && hour < hr_end && profile.toUpperCase().indexOf( day ) != -1 );

			// if outside of hours set reduced period to max
			if ( !inProfile ) {
				IDS_POLL_PERIOD = IDS_POLL_MAX;
			}
		}
		catch( Exception e ) {
			alert( "Profile parse error: " + e.getMessage() );
		}
		return inProfile;
	}

	/**
	 * Reports the fallback period in seconds, 3600 with the current constants, together with the
	 * current time and profile.
	 */
	public void outOfProfileAlert()
	{
		alert( "Error: out of profile bounds for "+userId+
				"\nDefaulting to "+(IDS_POLL_MAX/1000)+" second updates"+
				"\nCurrently: "+(new Date().toString())+
				"\nProfile: "+(this.profile) );
	}

	/**
	 * Logs in by fetching the trip list once without queued data. On success it switches to the
	 * trip list, starts the update thread if none exists, and parses the fetched page on a new
	 * thread through poll(tripPage). On failure it resets userId to null so the Login button works
	 * again. It performs network I/O, so the login screen calls it from its own thread.
	 */
	public void loginLoadTrips()
	{
		isEventThread( "loginLoadTrips()" );

		int i = 1;
		String log = "<no further information>";
		// Sends fixed 0.0 coordinates and an empty trip parameter; poll() instead sends a value
		// from tools.getLocation().
		String tripListUrl = server + PAGE_LIST + "?" +
			"a="     +URLEncoder.encode( accountId ) +
			"&u="    +URLEncoder.encode( userId )    +
			"&p="    +URLEncoder.encode( pass )      +
			"&v="    +versionString +
			"&lat="  +"0.0"     +
			"&long=" +"0.0"     +
			"&rand=" +System.currentTimeMillis()   +
			"&trip=";

		// keep the password out of the log
		System.err.println( "Logging in with details: " + tripListUrl.replace( "&p=" + URLEncoder.encode( pass ), "&p=****" ) );

		String tripData = null;

		try {
			// With isTripList false, the login request neither drains nor sends the GPS and update
			// queues.
			tripData = fetchPage( tripListUrl, false );
		}
		catch( Exception e ) {
			tripData = null;
		}
		final String tripPage = tripData;
		if ( tripData == null ) {
			userId = null;
			System.err.println( "No trip page, perhaps out of range" );
			alert( "Error: Couldn't contact server, perhaps out of range" );
			return;
		}
		else if ( chunk( tripData, "tripId=", "\n", 0 ).equals( "-1" ) ) {
			i = 0;
			String err = chunk( tripData, "err=", "\n", 0 );
			alert( "Login Failed: "+err );
			userId = null;
		}
		else {
			profile = chunk( tripData, "profile=", "\n", 0 );
			carrierDefs = chunk( tripData, "carrierDefs=", "\n", 0 );
			if ( currentScreen instanceof LoginScreen ) {
				popScreen( currentScreen );
			}
			pushScreen( tripListScreen );

			setStatus( profile +", carrierDefs: "+carrierDefs );
			if ( !parseProfile() ) {
				outOfProfileAlert();
			}

			if ( idsThread == null ) {
				idsThread = new IDSUpdateThread( this );
				idsThread.start();
			}	

			// Passing the page already fetched makes poll() parse it without a second request.
			Thread parser = new Thread() {
				public void run() {
					poll( tripPage );
					if ( isSimulator ) {
						System.err.println( "Login Complete 1" );
					}
				}
			};
			parser.start();
		}
		if ( isSimulator ) {
			System.err.println( "Login Complete 2" );
		}
	}

	/**
	 * Runs one update cycle. It fetches the trip list and sends queued data, unless a page is
	 * passed in, then reconciles tripMap and SORTED with the listed ids. It fetches and parses
	 * details for new ids only, rebuilds the buttons on a separate thread when anything changed,
	 * and records lastUpdate. An unreachable server, an empty id line or a -1 error returns before
	 * lastUpdate changes, so the update thread tries again on its next cycle.
	 */
	public void poll( final String tripPage )
	{
		isEventThread( "poll()" );

		if ( !tools.inRange() ) {
			System.err.println( "Not in range, skipping poll()" );
			return;
		}
		String tripListUrl = server + PAGE_LIST + "?" +
			"a="     +URLEncoder.encode( accountId ) +
			"&u="    +URLEncoder.encode( userId )    +
			"&p="    +URLEncoder.encode( pass )      +
			"&v="    +versionString +
			"&rand=" +System.currentTimeMillis()   +
			"&trip=" +tools.getLocation( GPS_POLL_PERIOD );

		// keep the password out of the log
		System.err.println( "polling with details: "+tripListUrl.replace( "&p=" + URLEncoder.encode( pass ), "&p=****" ) );
		setStatus( "communicating ..." );

		String tripData = null;

		try {
			if ( tripPage == null ) {
				tripData = fetchPage( tripListUrl, true );
			}
			else {
				tripData = tripPage;
			}
		}
		catch( Exception e ) {
			tripData = null;
		}
		if ( tripData == null ) {
			System.err.println( "No trip page, perhaps out of range" );
			alert( "Error: Couldn't contact server, perhaps out of range" );
			return;
		}
		String idList = chunk( tripData, "tripId=", "\n", 0 );
		// An empty or single-space id line is treated as a failed fetch; an empty trip list is
		// sent as 0 instead.
		if ( idList == null || idList.equals( "" ) || idList.equals( " " ) ) {
			System.err.println( "Chunk() tripId= is null or empty, most likely an error in fetch out of range" );
			return;
		}

		if ( idList.equals( "-1" ) ) {
			String err = chunk( tripData, "err=", "\n", 0 );
			System.err.println( "Error is: "+err );
			alert( "Error from server in poll(): " + err );
		}
		else {
			int i = 0;
			boolean newTrips = false, oldTrips = false;
			String tripDetailsUrl = null;
			ArrayList allIds = new ArrayList();

			profile = chunk( tripData, "profile=", "\n", 0 );
			System.err.println( "Got profile: "+ profile );

			// 0 means no trips are assigned, so everything loaded is dropped and the buttons are
			// rebuilt below.
			if ( idList.equals( "0" ) ) {
				if ( tripMap.size() != 0 ) {
					tripMap.clear();	
					SORTED.clear();
					oldTrips = true;
				}
			}
			else {
				setStatus( "counting ..." );

				allIds = split( idList, "," );
				System.err.println( "Got "+allIds.size()+" trips: " + allIds );

				tripDetailsUrl = server + PAGE_DETAILS + "?" +
					"a="     +URLEncoder.encode( accountId ) +
					"&u="    +URLEncoder.encode( userId )    +
					"&p="    +URLEncoder.encode( pass )      +
					"&rand=" +System.currentTimeMillis()   +
					"&trip=";
				// Example: if tripMap holds 101 and 102 and the list is "102,103", the details URL
				// ends trip=103, and the loop below drops 101.
				for( int p = 0; p < allIds.size(); p++ ) {
					if ( !tripMap.containsKey( allIds.get(p) ) )  {
						tripDetailsUrl += allIds.get(p).toString() + ",";
						newTrips = true;
					}
				}

				Iterator iter = tripMap.keySet().iterator();
				while( iter.hasNext() ) {
					Trip found = (Trip)tripMap.get( iter.next() );
					if ( !allIds.contains( found.tripId ) ) {
						oldTrips = true;
						System.err.println( "Flagging trip for removal: "+found.tripId );
						// Removing through the iterator avoids a ConcurrentModificationException
						// while walking the key set.
						iter.remove();
						SORTED.remove( found );
					}
				}
			}

			if ( newTrips ) {
				// add new buttons to list in gui
				try {
					setStatus( "fetching new trip details ..." );

					i = 0;
					updating = true;

					// An empty buttonMap means no list has been built yet, which selects the short
					// pause and the one-pass button build below.
					boolean firstParse = buttonMap.size() == 0;

					// remove trailing ','
					if ( tripDetailsUrl.charAt( tripDetailsUrl.length() - 1 ) == ',' ) {
						tripDetailsUrl = tripDetailsUrl.substring( 0, tripDetailsUrl.length() - 1 );
					}
					if ( isSimulator ) {
						// keep the password out of the log
						System.err.println( "Fetching trip details using request url: " + tripDetailsUrl.replace( "&p=" + URLEncoder.encode( pass ), "&p=****" ) );
					}
					String tripDetails = fetchPage( tripDetailsUrl, false );
					try { 
						Thread.yield(); 
						// Pauses between fetching and parsing: 50 or 100 ms on the first load and
						// 100 ms or 5 s afterwards, depending on isSimulator.
						Thread.sleep( firstParse ? YIELD_PERIOD : YIELD_PERIOD_LONG );
						Thread.yield(); 
					}
					catch( InterruptedException e2 ) { }

					// parse out trip details for each trip in tripList
					parseTrips( tripDetails, i, allIds.size(), firstParse );

					if ( firstParse ) {
						// on the first load the buttons are built here in one
						// pass from SORTED rather than one by one while parsing
						tripListScreen.hideTripList();

						int count = SORTED.size();
						for( int b = 0; b < count; b++ ) {
							if ( b%10 == 0 ) {
								setStatus( "Adding button "+b+" of "+count );
							}
							tripListScreen.addTripButton( (Trip)SORTED.get(b), b, 0 );
						}
						setStatus( "Done adding buttons" );
						// setTrips() copies SORTED and builds every button in one pass.
						tripListScreen.setTrips( SORTED );

						setMainScreen( tripListScreen );
					}

					setStatus( "Done parsing "+SORTED.size()+" trips" );
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
				finally {
					updating = false;
				}
			}
			else {
				System.err.println( "No new trips, skipping checks ..." );
			}

			if ( newTrips || oldTrips ) {
				System.err.println( "New trips or trips removed, checking buttons ..." );
				
				// The rebuild runs on its own thread and beeps when it finishes.
				Thread rebuild = new Thread() {
					public void run() {
						tripListScreen.addTripButtons();
						tools.beep();
					}
				};
				rebuild.start();
			}

			// Example status: "2 trips, 5 gps, 0 sigs in queue, 14 loaded".
			setStatus( UPDATES.size() + " trips, "+tools.getLocations().size()+" gps, "+
				IMAGES.size() + " sigs in queue, " + SORTED.size() + " loaded" );

			lastUpdate = System.currentTimeMillis();
		}
	}

	/**
	 * Walks buf one tripId= marker at a time and reads each key with chunk() from that marker
	 * onward, so each key must follow its own trip's tripId line. Each Trip goes into tripMap and
	 * SORTED, and outside the first parse each one also triggers a filtered rebuild of the list.
	 * Any exception ends the walk silently, keeping the trips parsed so far, and the finally block
	 * always clears the parsing flag.
	 */
	public void parseTrips( String buf, int idx, int total, boolean firstParse )
	{
		if ( parsing ) { 
			if ( isSimulator ) {
				System.err.println( "Already parsing, skipping parse ..." );
			}
			return; 
		}
		parsing = true;
		isEventThread( "parseTrips()" );

		try {
			int pos = 0;
			int loadCount = 0;
			while( (pos = buf.indexOf( "tripId=", pos + 1 )) != -1 ) {
				String tripId = chunk( buf, "tripId=", "\n", pos );

				// A -1 id marks a trip the server could not supply; it is reported and skipped.
				if ( tripId.equals( "-1" ) ) {
					String sErr = chunk( buf, "err=", "\n", pos );
					alert( "Problem with trip: " + sErr );
				}
				else {
					Trip trip = new Trip( tripId );

					trip.serviceLevel           = chunk( buf, "serviceLevel=", "\n", pos );
					trip.packageType            = chunk( buf, "packageType=", "\n", pos );
					trip.readyTime              = chunk( buf, "readyTime=", "\n", pos );
					trip.pieces                 = chunk( buf, "pieces=", "\n", pos );
					trip.weight                 = chunk( buf, "weight=", "\n", pos );

					trip.puCompany              = chunk( buf, "puCompany=", "\n", pos );
					trip.puSuite                = chunk( buf, "puSuite=", "\n", pos );
					trip.puStreet               = chunk( buf, "puStreet=", "\n", pos );
					trip.puCity                 = chunk( buf, "puCity=", "\n", pos );
					trip.puProvince             = chunk( buf, "puProvince=", "\n", pos );
					trip.puCountry              = chunk( buf, "puCountry=", "\n", pos );
					trip.puPostal               = chunk( buf, "puPostal=", "\n", pos );
					trip.puName                 = chunk( buf, "puName=", "\n", pos );
					trip.puPhone                = chunk( buf, "puPhone=", "\n", pos );
					trip.puNotes                = chunk( buf, "puNotes=", "\n", pos );

					trip.doCompany              = chunk( buf, "doCompany=", "\n", pos );
					trip.doSuite                = chunk( buf, "doSuite=", "\n", pos );
					trip.doStreet               = chunk( buf, "doStreet=", "\n", pos );
					trip.doCity                 = chunk( buf, "doCity=", "\n", pos );
					trip.doProvince             = chunk( buf, "doProvince=", "\n", pos );
					trip.doCountry              = chunk( buf, "doCountry=", "\n", pos );
					trip.doPostal               = chunk( buf, "doPostal=", "\n", pos );
					trip.doName                 = chunk( buf, "doName=", "\n", pos );
					trip.doPhone                = chunk( buf, "doPhone=", "\n", pos );
					trip.doNotes                = chunk( buf, "doNotes=", "\n", pos );

					// A non-numeric status throws here, which ends the parse.
					trip.status                 = Integer.parseInt( chunk( buf, "status=", "\n", pos ) );
					trip.accountId              = chunk( buf, "accountId=", "\n", pos );
					// Only an exact "Y" counts as true.
					trip.requiresWaitTimes      = chunk( buf, "requiresWaitTimes=", "\n", pos ).equals("Y");
					trip.dueByTime              = chunk( buf, "dueByTime=", "\n", pos );

					trip.pallets                = chunk( buf, "pallets=", "\n", pos );

					// create match string for searches
					trip.matchString = trip.tripId + "||" + trip.barcodes + "||" + trip.podName + "||" +
						trip.accountId + "||" + trip.puCompany +"||" + trip.doCompany + "||" +
						trip.puName + "||" + trip.doName + "||" + trip.puStreet + "||" + trip.doStreet + "||" +
						trip.puPhone + "||" + trip.doPhone + "||" + trip.puNotes + "||" + trip.doNotes + "||" +
						trip.serviceLevel + "||" + trip.packageType + "||" + trip.clientRef;

					// Keys are the id strings, which match the ids split from the list page in
					// poll().
					tripMap.put( tripId, trip );
					SORTED.add( trip );
					loadCount++;

					if ( isSimulator ) {
						System.err.println( "Parsed trip #"+(idx + loadCount)+", "+ tripId ); 
					}
					if ( !firstParse ) {
						tripListScreen.addTripButton( trip, YIELD_PERIOD );
					}

					// Progress is reported every tenth trip, numbered from idx.
					if ( loadCount%10 == 0 ) {
						setStatus( "Parsing trip "+(idx + loadCount)+" of "+total );
					}
				}
			}
			setStatus( "Done parsing trips" );
		}
		catch( Exception e ) { }
		finally {
			parsing = false;
		}
	}

	/**
	 * Swaps the CENTER component; validate() lays out the new panel so it appears without waiting
	 * for another layout pass.
	 */
	public void setMainScreen( Component screen )
	{
		if ( currentScreen != null ) {
			appwin.remove( currentScreen );
		}
		currentScreen = screen;
		appwin.add( currentScreen, BorderLayout.CENTER );
		appwin.validate();
	}

	/**
	 * dispose() releases the native window before the process exits; any exception is ignored.
	 */
	public void exitApp()
	{
		try {
			appwin.dispose();
			System.exit( 0 );
		}
		catch( Exception e ) { }
	}

	/**
	 * Builds 20 Trips with ids "0" through "19" and sets no other fields.
	 */
	public ArrayList createBogusTrips()
	{
		ArrayList bogusTrips = new ArrayList( 20 );

		for( int i = 0; i < 20; i++ ) { 
			bogusTrips.add( new Trip( i + "" ) );
		}
		return bogusTrips;
	}

	/**
	 * Returns a two-column row: the right-aligned label in the left half, placed within it by
	 * position (a FlowLayout alignment), and the field sized to width columns in the right half.
	 */
	public Panel createFieldPanel( String label, TextField field, int width, int position )
	{
		Panel panel = new Panel( new FlowLayout( position ) );
		Panel fieldPanel = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		field.setColumns( width );
		Label title = new Label( label );
		title.setAlignment( Label.RIGHT );

		panel.add( title );
		fieldPanel.add( field );

		Panel grid = new Panel( new GridLayout( 1, 2 ) );
		grid.add( panel );
		grid.add( fieldPanel );

		return grid;
	}

	/**
	 * Same layout as createFieldPanel(), with a Choice in the right half.
	 */
	public Panel createChoicePanel( String label, Choice field, int width, int position )
	{
		Panel panel = new Panel( new FlowLayout( position ) );
		Panel fieldPanel = new Panel( new FlowLayout( FlowLayout.LEFT ) );
		Label title = new Label( label );
		title.setAlignment( Label.RIGHT );

		panel.add( title );
		fieldPanel.add( field );

		Panel grid = new Panel( new GridLayout( 1, 2 ) );
		grid.add( panel );
		grid.add( fieldPanel );

		return grid;
	}

	/**
	 * Lays the buttons out centred in one row; every element must be a Button or the cast throws.
	 */
	public Panel createButtonPanel( ArrayList buttons )
	{
		Panel bPanel = new Panel( new FlowLayout( FlowLayout.CENTER ) );
		for( int i = 0; i < buttons.size(); i++ ) {
			bPanel.add( (Button)buttons.get(i) );
		}
		return bPanel;
	}

	public static void main( String[] args )
	{
		new Tester();
	}

	/**
	 * Logs to stderr in the simulator and shows msg in the status label, skipping the label while
	 * it is still null.
	 */
	public void setStatus( String msg )
	{
		if ( isSimulator ) {
			System.err.println( msg );
		}
		if ( statusLabel != null ) {
			statusLabel.setText( msg );
		}
	}

	/**
	 * Example: trim("abcdefghijkl", 10) gives "abcdefghij"; null gives "" and shorter strings come
	 * back unchanged.
	 */
	public String trim( String value, int max )
	{
		if ( value == null ) {
			return "";
		}
		if ( value.length() <= max ) {
			return value;
		}
		return value.substring( 0, max );
	}

	/**
	 * One queued trip status change; fetchPage() sends its time, status and trip fields as t_<n>_
	 * headers and refiles the trip after a successful send.
	 */
	class IDSMessage
	{
		long time;
		Trip trip;
		int status;

		IDSMessage( long time, Trip t, int status )
		{
			this.time = time;
			this.trip = t;
			this.status = status;
		}
	}

	/**
	 * List button for one Trip, labelled with service level, times, pickup and drop-off company
	 * and id, and coloured by status: blue before pickup, red or magenta once picked up, green
	 * from DELIVERED on.
	 */
	static class IDSButton extends Button
	{
		Trip t;
		private final Tester tester;

		IDSButton( Tester tester, Trip t )
		{
			this.tester = tester;
			this.setTrip( t );
			super.enableEvents( AWTEvent.KEY_EVENT_MASK );
		}
		
		public String createLabel()
		{
			// Example: serviceLevel "EXPRESSDAY", readyTime "09:00", dueByTime "12:00" and
			// companies "North" and "South" give "EXPRESSD:09:00-12:00, North -> South", followed
			// by spaces and the id.
			return tester.trim( t.serviceLevel, 8 )+":"+t.readyTime+"-"+t.dueByTime+", "+tester.trim( t.puCompany, 10 )+
					" -> "+tester.trim( t.doCompany, 10 ) + "              " + t.tripId;
		}

		public void setTrip( Trip t )
		{
			this.t = t;
			setLabel( createLabel() );

			Color c = Color.BLUE;
			if ( t.status == Trip.PICKED_UP ) {
				c = Color.RED;
			}
			else if ( t.status >= Trip.DELIVERED ) {
				c = Color.GREEN;
			}
			this.setForeground( c );
		}

		/**
		 * Sets the Graphics colour before delegating; PICKED_UP uses magenta here, while setTrip()
		 * uses red for the foreground.
		 */
		public void paint( Graphics g )
		{
			Color c = Color.BLUE;
			if ( t.status == Trip.PICKED_UP ) {
				c = Color.MAGENTA;
			}
			else if ( t.status >= Trip.DELIVERED ) {
				c = Color.GREEN;
			}
			g.setColor( c );
			super.paint( g );
		}
	}

	/**
	 * Scrolling list of IDSButtons with a search field above it; trips holds the list currently
	 * shown, and a rebuild happens only when the filtered result differs from it.
	 */
	static class TripListScreen extends Panel
	{
		Panel tripPanel;

		ArrayList trips;

		TextField filterField;
		KeyAdapter filterListener;

		private final Tester tester;

		TripListScreen( Tester tester, String title )
		{
			this.tester = tester;
			// Constructing the screen retitles the shared window, so the title reflects the last
			// screen built rather than the one shown.
			tester.appwin.setTitle( tester.IDS_TITLE + ", " + title );

			this.setLayout( new BorderLayout() );
			tripPanel = new Panel( new GridLayout( 1, 1 ) );
			filterField = new TextField();

			ScrollPane pane = new ScrollPane();
			pane.add( tripPanel );
			add( pane, BorderLayout.CENTER );
			add( tester.createFieldPanel( "Search:", filterField, 12, FlowLayout.LEFT ), BorderLayout.NORTH );

			filterListener = new KeyAdapter() {
				public void keyTyped( KeyEvent ke ) {
					System.err.println( "Key: "+ke.getKeyChar() );
					// Letters, digits and spaces are appended, backspace drops the last character,
					// and every other key only triggers the rebuild.
					if ( Character.isLetterOrDigit( ke.getKeyChar() ) || 
							Character.isSpaceChar( ke.getKeyChar() ) ) {
						filterField.setText( filterField.getText() + ke.getKeyChar() );
					}
					else if ( ke.getKeyChar() == '\b' ) {
						String text = filterField.getText();
						if ( text.length() > 0 ) {
							filterField.setText( text.substring( 0, text.length() - 1 ) );
						}
					}
					addTripButtons();
					// the list may have lost the focused button: keep typing in the field,
					// which this listener alone edits
					filterField.requestFocus();
					ke.consume();
				}
			};
			// The same listener is attached to the field, the scroll pane, the inner panel, this
			// panel and each button, so typing anywhere in the list edits the search text.
			filterField.addKeyListener( filterListener );
			pane.addKeyListener( filterListener );
			tripPanel.addKeyListener( filterListener );

			this.addKeyListener( filterListener );
		}

		public void setTrips( ArrayList trips )
		{
			// Copies the list so later changes to SORTED do not alter what addTripButtons()
			// compares against.
			this.trips = new ArrayList( trips );
			clearButtons();
			addButtons();
		}

		public void clearButtons()
		{
			tripPanel.removeAll();
		}

		public void hideTripList()
		{
		}

		public void showTripList()
		{
		}

		// rebuilds the list from the loaded trips that match the search text
		public void addTripButtons()
		{
			ArrayList shown = new ArrayList();
			for( int i = 0; i < tester.SORTED.size(); i++ ) {
				Trip t = (Trip)tester.SORTED.get(i);
				// A case-sensitive substring test on matchString; an empty search text matches
				// every trip.
				if ( t.matchString.indexOf( filterField.getText() ) != -1 ) {
					shown.add( t );
				}
			}
			// ArrayList.equals compares element by element, so an unchanged result skips the
			// rebuild.
			if ( shown.equals( trips ) ) {
				return;
			}
			// Cleared first because addButtons() stops at the first trip id the map already holds.
			tester.buttonMap.clear();
			setTrips( shown );
		}

		public void addTripButton( Trip t, int idx )
		{
			// Performs the full filtered rebuild through addTripButtons().
			addTripButtons();
		}

		public void addTripButton( Trip t, int idx, int delay )
		{
		}

		public void addButtons()
		{
			// One grid row per trip, so the buttons stack vertically inside the scroll pane.
			tripPanel.setLayout( new GridLayout( trips.size(), 1 ) );
			for( int i = 0; i < trips.size(); i++ ) {
				Trip t = (Trip)trips.get(i);
				if ( tester.buttonMap.containsKey( t.tripId ) ) { 
					return; 
				}

				tester.setStatus( "Adding button for trip: " + t.tripId );

				IDSButton button = new IDSButton( tester, t );
				button.addKeyListener( filterListener );

				// add to map by trip id, and by button label
				tester.buttonMap.put( t.tripId, button );
				// The label key lets a trip be looked up from a button's text.
				tester.buttonMap.put( button.getLabel(), t );

				tripPanel.add( button ); 
			}
			validate();
		}

	}

	/**
	 * Collects server, account, user and password, and starts the login thread.
	 */
	static class LoginScreen extends Panel
	{
	        TextField accountField, userField, passField;
		Choice serverField;

		final Tester tester;

		LoginScreen( Tester tester, String title )
		{
			this.tester = tester;
			tester.appwin.setTitle( tester.IDS_TITLE + ", " + title );

			this.setLayout( new BorderLayout() );

			Panel panel = new Panel( new GridLayout( 6, 1 ) );

			panel.add( tester.createChoicePanel( "Server:", serverField = new Choice(), 12, FlowLayout.LEFT ) );
			// Account and user default to the values held by tools, or to fixed text when those
			// are null.
			panel.add( tester.createFieldPanel( "Account ID:", accountField = new TextField( tester.tools.carrierId == null ? "ids" : tester.tools.carrierId ), 12, FlowLayout.LEFT ) );
			panel.add( tester.createFieldPanel( "User ID:", userField = new TextField( tester.tools.userId == null ?    "a" : tester.tools.userId ),    12, FlowLayout.LEFT ) );
			panel.add( tester.createFieldPanel( "Password:", passField = new TextField( "a" ),                          12, FlowLayout.LEFT ) );

			serverField.add( "Main Servers" );
			serverField.add( "Custom" );
			serverField.add( "Backup - ******" );
			// Index 1 is selected by default; the chosen index picks the matching entry of
			// SERVERS.
			serverField.select( 1 );

			panel.add( new Label( "" ) );
			panel.add( new Label( "" ) );


			ArrayList buttons = new ArrayList();

			Button doLogin = new Button( "Login" );
			Button cancel = new Button( "Cancel" );
			
			buttons.add( doLogin );
			buttons.add( cancel );

			this.add( panel, BorderLayout.CENTER );
			this.add( tester.createButtonPanel( buttons ), BorderLayout.SOUTH );

			doLogin.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent ae ) {
				// A non-null userId means a login is running or done, so further clicks are
				// ignored until a failure resets it.
				if ( tester.userId != null ) { 
					return; 
				}
				tester.accountId = accountField.getText();
				tester.userId    = userField.getText();
				tester.pass      = passField.getText();

				tester.server = tester.SERVERS[ serverField.getSelectedIndex() ];

				// Failing the range check resets userId at once, so another attempt can be made.
				if ( !tester.tools.inRange() ) {
					tester.userId = null;
					tester.alert( "Not in range, skipping login" );
				}
				else {
					// call login in a separate thread to free up gui for more messages and dialogs
					Thread loginThread = new Thread() {
						public void run() {
							try {
								tester.loginLoadTrips();
							}
							catch( Exception e ) {
								e.printStackTrace();
							}
						}
					};
					loginThread.start();
				}
			}} );

			doLogin.requestFocus();
		}
	}

	// separate thread for ids updates
	private static class IDSUpdateThread extends Thread            
	{                                              
		/**
		 * Checked once per cycle after the sleep, so disarm() takes effect within one poll period.
		 */
		boolean quit;                       
		private final Tester tester;                         

		private IDSUpdateThread( Tester parent )                 
		{                                      
			tester = parent;                           
			quit = false;                          
		}                                      
		/**
		 * Each cycle sleeps IDS_POLL_PERIOD, read afresh so a new profile changes the next sleep,
		 * then re-evaluates the profile and polls unless another update is running or the last
		 * successful poll is too recent. updating is cleared at the end of every cycle, including
		 * after an exception.
		 */
		public void run()                      
		{                                      
			while( !quit ) {                   
				try {                          
					synchronized( this ) { 
						Thread.sleep( IDS_POLL_PERIOD );            
					}                      
				}                              
				catch( InterruptedException e ) { }  

				try { 
					// update profile, check for changes
					if ( !tester.parseProfile() ) {
						tester.outOfProfileAlert();
					}

					// don't stack overlapping updates
					if ( !tester.updating && System.currentTimeMillis() - tester.lastUpdate > IDS_POLL_PERIOD ) {
						tester.updating = true;
						tester.poll( null );
					}
				}
				catch( Exception e2 ) {
					e2.printStackTrace();
				}                      
				tester.updating = false;
			}                                      
		}                                      
		public void disarm()                   
		{                                      
			quit = true;                       
		}                                      
	}                                              
}
