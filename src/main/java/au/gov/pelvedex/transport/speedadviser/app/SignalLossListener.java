package au.gov.pelvedex.transport.speedadviser.app;

/**
 * Implementations may run on the monitor's Timer thread, unless the monitor posts to its Handler.
 */
public interface SignalLossListener {

    /**
     * Called when the signal loss monitor decides the signal has been lost
     */
    public void signalLost();

}
