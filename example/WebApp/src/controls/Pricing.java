/*
 * Declares a pricing control with price and reset operations, plus a Callback that reports changed
 * item prices.
 */
package controls;

import com.bea.control.Control;

/**
 * A custom control that prices orders.
 */
public interface Pricing extends Control
{
    double price(String item, int quantity);

    void reset();

    interface Callback
    {
        void priceChanged(String item, double price);
    }
}
