/*
 * Runs an order and returns null on success, or the nested cause of a ControlException; it can
 * also return the cause held by a LegacyException.
 */
package orders;

import com.bea.control.ControlException;

/**
 * Places orders and reports why they failed.
 */
public class OrderClient
{
    public Throwable send(Runnable order)
    {
        try {
            order.run();
            return null;
        } catch (ControlException e) {
            return e.getNestedException();
        }
    }

    public Throwable cause(LegacyException e)
    {
        return e.getNestedException();
    }
}
