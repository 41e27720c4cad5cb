/*
 * An exception that keeps its cause in its own field and returns it from getNestedException.
 */
package orders;

/**
 * An exception of the order system that keeps its cause itself.
 */
public class LegacyException extends Exception
{
    private Throwable nested;

    public Throwable getNestedException()
    {
        return nested;
    }
}
