/*
 * Turns a byte stream opened with Connector.open(url) into listener calls. run() collects
 * characters up to each '\n', trims the line and parses it. $GPRMC lines become a Location for
 * notifyLocation, and $GPGSA lines become an array of satellite numbers for notifySignals, both on
 * the thread that runs run(). stop(), called from another thread, sets the shared stopped flag and
 * closes the shared connection and stream so that a blocked read ends. However the loop ends,
 * run() closes the link and gives every listener one null location as its last call.
 */
package org.fenvalix.gps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 *  Reads NMEA 0183 sentences from a GPS receiver, on a phone a Bluetooth
 *  serial link (btspp://), and tells the listeners: $GPRMC gives a location,
 *  $GPGSA the satellite used on each channel.
 */
public class NmeaSource implements LocationSource
{
    /**
     * 22.4 knots becomes 22.4 × 0.514444 ≈ 11.52 metres per second.
     */
    private static final double METRES_PER_SECOND_PER_KNOT = 0.514444;

    private final String url;
    /**
     * Length of the array sent to notifySignals; at most its first 12 entries get filled and the
     * rest stay 0.
     */
    private final int channels;
    private final Vector listeners = new Vector();

    private InputConnection connection;
    private InputStream in;
    private boolean stopped;

    public NmeaSource(String url, int channels)
    {
        this.url = url;
        this.channels = channels;
    }

    public void addListener(LocationListener listener)
    {
        listeners.addElement(listener);
    }

    public void stop()
    {
        // The flag is set before closing so that the IOException the closed stream raises inside
        // run() is not printed.
        stopped = true;
        close();
    }

    public void run()
    {
        // Cleared at each start so that a source that was stopped can run again.
        stopped = false;
        try
        {
            connection = (InputConnection)Connector.open(url);
            in = connection.openInputStream();
            StringBuffer line = new StringBuffer();
            int c;

            while(!stopped && (c = in.read()) != -1)
            {
                // The '\r' of a CRLF line stays in the buffer and is removed by trim before
                // parsing.
                if(c == '\n')
                {
                    parse(line.toString().trim());
                    line.setLength(0);
                }
                else
                    line.append((char)c);
            }
        }
        catch(IOException e)
        {
            // A failure after stop() is the expected result of closing the stream, so only other
            // failures are reported.
            if(!stopped)
                System.err.println("NMEA: " + e);
        }
        finally
        {
            close();
            // Also reached when Connector.open itself fails, so listeners get the closing null in
            // every case.
            notifyLocation(null);
        }
    }

    private void close()
    {
        try
        {
            // Either may still be null when stop() comes before run() opened them, and after a
            // stop this runs twice, once from stop() and once from run().
            if(in != null)
                in.close();
            if(connection != null)
                connection.close();
        }
        catch(IOException e)
        {
            // already closed
        }
    }

    private void parse(String sentence)
    {
        int star = sentence.indexOf('*');
        // The checksum after '*' is cut off so that it does not end up in the last field.
        String[] f = split(star == -1 ? sentence : sentence.substring(0, star));

        try
        {
            // Sentences of other types, and lines such as "garbage", match neither branch and are
            // ignored.
            if(f[0].equals("$GPRMC"))
            {
                double knots = f[7].length() == 0 ? 0 : Double.parseDouble(f[7]);

                // Field 1 is the time, field 2 the status ('V' marks no fix), fields 3 and 4 the
                // latitude and N/S, fields 5 and 6 the longitude and E/W, and field 7 the speed in
                // knots.
                notifyLocation(new Location(
                    f[1],
                    degrees(f[3], f[4], "S"),
                    degrees(f[5], f[6], "W"),
                    knots * METRES_PER_SECOND_PER_KNOT,
                    f[2].equals("V")));
            }
            else if(f[0].equals("$GPGSA"))
            {
                int[] prn = new int[channels];

                // fields 3 to 14 hold the PRN used on each of 12 channels
                for(int i = 0; i < channels && i < 12 && 3 + i < f.length; i++)
                    prn[i] = f[3 + i].length() == 0 ? 0 : Integer.parseInt(f[3 + i]);

                for(int i = 0; i < listeners.size(); i++)
                    ((LocationListener)listeners.elementAt(i)).notifySignals(prn);
            }
        }
        catch(RuntimeException e)
        {
            // Too few fields, or a number that does not parse, skips only this sentence; reading
            // goes on.
            System.err.println("NMEA: skipped " + sentence);
        }
    }

    /**
     *  ddmm.mmmm or dddmm.mmmm to signed decimal degrees.
     */
    private static double degrees(String value, String hemisphere, String negative)
    {
        // An empty field, as in a no-fix sentence, gives 0 whatever the hemisphere.
        if(value.length() == 0)
            return(0);

        double v = Double.parseDouble(value);
        // For 4807.038, whole = 48 and the remaining minutes 7.038 add 7.038/60, giving 48.1173;
        // 01131.000 W gives 11 + 31/60 = 11.516666, negated.
        int whole = (int)(v / 100);
        double d = whole + (v - whole * 100) / 60;

        return(hemisphere.equals(negative) ? -d : d);
    }

    private static String[] split(String s)
    {
        Vector v = new Vector();
        int start = 0, end;

        // Empty fields are kept: "a,,b" gives "a", "" and "b". Text without a comma gives one
        // element, so f[0] always exists.
        while((end = s.indexOf(',', start)) != -1)
        {
            v.addElement(s.substring(start, end));
            start = end + 1;
        }
        v.addElement(s.substring(start));

        String[] result = new String[v.size()];
        v.copyInto(result);
        return(result);
    }

    private void notifyLocation(Location location)
    {
        // Listeners are called in the order they were added.
        for(int i = 0; i < listeners.size(); i++)
            ((LocationListener)listeners.elementAt(i)).notifyLocation(location);
    }
}
