package au.gov.pelvedex.transport.speedadviser.ui;

//TODO: rename to indicate that it has brightness as well
public interface VolumeViewAutohideListener
{
    /**
     * Values are alpha levels. VolumeView sends 0 to 230.
     */
    public int getBrightness();

    public void autohide();

    public void setBrightness(int brightness);
}
