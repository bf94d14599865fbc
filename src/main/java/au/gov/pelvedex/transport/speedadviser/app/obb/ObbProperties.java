package au.gov.pelvedex.transport.speedadviser.app.obb;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Facilitate access to the properties contained within the obb.properties file.
 * The obb.properties file is in the ASSETS folder, and so we access it using AssetManager.
 */
public class ObbProperties {
    private static final String TAG = ObbProperties.class.getSimpleName();
    private static final String OBB_SIZE_EXPANDED_SIZE_DELTA_IN_BYTES = "ObbSizeExpandedSizeDeltaInBytes"; // Tolerated size difference of the expanded SQLITE file
    private static final String OBB_SIZE_EXPANDED_IN_BYTES = "ObbSizeExpandedInBytes"; // Byte count of OBB file when expanded to SQLITE
    private static final String OBB_SIZE_EXPANDED_AS_DISPLAYED = "ObbSizeExpandedAsDisplayed";
    private static final String OBB_SIZE_AS_DISPLAYED = "ObbSizeAsDisplayed";
    private static final String INSTALLED_APP_SIZE_AS_DISPLAYED = "InstalledAppSizeAsDisplayed";
    /**
     * This stays empty when loading fails, so every getter then sees a missing key.
     */
    private Properties obbProperties = new Properties();

    public ObbProperties(String obbPropertiesFileName, Context context) {
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open(obbPropertiesFileName)) {
            obbProperties.load(inputStream);
        } catch (IOException e) {
            // A load failure is only logged and the object is still returned. After that, the
            // string getters return null and the long getters throw.
            Log.e(TAG, "Failed to load obb.properties file", e);
        }
    }

    /**
     * @return obbSizeExpandedAsDisplayed a String of the OBBs size when fully expanded into the SQLITE database, that is to be displayed without modification within user UI
     */
    public String obbSizeExpandedAsDisplayed() {
        return getStringProperty(OBB_SIZE_EXPANDED_AS_DISPLAYED);
    }

    /**
     * @return obbSizeExpandedSizeDeltaInBytes a tolerance, in bytes, for the difference between OBB_SIZE_EXPANDED_IN_BYTES and the actual on-disk size of the extracted .sqlite file
     */
    public long obbSizeExpandedDeltaInBytes() {
        return getLongProperty(OBB_SIZE_EXPANDED_SIZE_DELTA_IN_BYTES);
    }

    /**
     * @return obbSizeExpandedInBytes the OBBs calculated size when fully expanded into the SQLITE database, in bytes
     */
    public long obbSizeExpandedInBytes() {
        return getLongProperty(OBB_SIZE_EXPANDED_IN_BYTES);
    }

    /**
     * @return obbSizeAsDisplayed is the OBB's file size on disk as a String
     */
    public String obbSizeAsDisplayed() {
        return getStringProperty(OBB_SIZE_AS_DISPLAYED);
    }

    /**
     * @return installedAppSizeAsDisplayed is the size of the installed Android APK (Not OBB)
     */
    public String installedAppSizeAsDisplayed() {
        return getStringProperty(INSTALLED_APP_SIZE_AS_DISPLAYED);
    }

    private String getStringProperty(String propertyKey) {
        return obbProperties.getProperty(propertyKey);
    }

    private long getLongProperty(String propertyKey) {
        // Whitespace is trimmed before parsing, so " 1048576 " gives 1048576. A missing key makes
        // getProperty return null and trim throw NullPointerException. A non-numeric value throws
        // NumberFormatException.
        return Long.parseLong(obbProperties.getProperty(propertyKey).trim());
    }


}
