package org.fenvalix.gps;

/**
 *  Listen to satellite events, and a collection of
 *  locations.
 */
public interface LocationListener
{
    public void notifyLocation(Location location);

    /**
     * prn holds the PRN numbers that identify GPS satellites.
     */
    public void notifySignals(int[] prn);
}
