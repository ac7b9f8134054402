package org.fenvalix.gps;

/**
 *  One position report from the GPS receiver.
 */
public class Location
{
    private final String time;
    private final double latitude;
    private final double longitude;
    private final double speed;
    private final boolean isError;

    /**
     *  @param time the GPS time text, hhmmss
     *  @param speed metres per second
     *  @param isError true when the receiver has no fix
     */
    public Location(String time, double latitude, double longitude, double speed, boolean isError)
    {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.isError = isError;
    }

    public Location(Location l)
    {
        this(l.time, l.latitude, l.longitude, l.speed, l.isError);
    }

    public String getTime()
    {
        return(time);
    }

    public double getLatitude()
    {
        return(latitude);
    }

    public double getLongitude()
    {
        return(longitude);
    }

    public double getSpeed()
    {
        return(speed);
    }

    public boolean getIsError()
    {
        return(isError);
    }

    public boolean samePosition(Location l)
    {
        return(latitude == l.latitude && longitude == l.longitude);
    }
}
