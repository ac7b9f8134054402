package java.lang.reflect;

/**
 * Checked exception carrying a message; the no-argument form leaves the message null.
 */
public class InvokationTargetException extends Exception
{
    public InvokationTargetException(String why)
    {
        super(why);
    }

    public InvokationTargetException()
    {
    }
}
