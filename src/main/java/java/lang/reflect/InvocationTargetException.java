/*
 * Checked exception that is built either with a message or with none.
 */
package java.lang.reflect;

public class InvocationTargetException extends Exception
{
    public InvocationTargetException(String why)
    {
        super(why);
    }

    public InvocationTargetException()
    {
    }
}
