package sample.ctl;

/** Source of the control packed in lib/stock-control.jar. */
public interface StockControl extends com.bea.control.ControlExtension
{
}
