package org.fenvalix.gps;

/**
 *  Something that reports locations to its listeners while it runs on a
 *  thread of its own.
 */
public interface LocationSource extends Runnable
{
    public void addListener(LocationListener listener);

    /**
     *  Ends run(); the listeners then get a null location.
     */
    public void stop();
}
