package org.fenvalix.gps;

/**
 *  Listen to Location events.
 */
public interface ErrorListener extends LocationListener
{
}
