/*
 * Reads environment settings from the classpath resource env.properties once, when the class is
 * initialised, and shares them through a single instance. The string getters each look up one
 * fixed key and return null for a key the file does not contain. A failed load is only logged, so
 * the instance still exists but its lookups come back empty.
 */
package app.payment;

import java.io.IOException;
import java.util.Properties;

import logging.AppLogger;

public final class EnvConfig
{
    private Properties properties = new Properties();

    /**
     * Created eagerly during class initialisation, so the file is read once before getInstance can
     * return, and all callers share the same Properties.
     */
    private static final EnvConfig instance = new EnvConfig();

    private EnvConfig()
    {
        try
        {
            properties.load(getClass().getResourceAsStream("/env.properties"));
        }
        catch (IOException e)
        {
            // The IOException is not rethrown, so the instance is still created and later lookups
            // may return null.
            AppLogger.error("Configuration", "Failed to initialize properties file");
            AppLogger.debug("Configuration", e.toString());
        }
    }

    public static EnvConfig getInstance()
    {
        return instance;
    }

    public final boolean isDevelopment()
    {
        // Compares case-insensitively against the enum constant's string form, so "development"
        // and "DEVELOPMENT" both match. This needs deployment.type to be set, because a missing
        // key yields null here.
        return properties.getProperty("deployment.type").equalsIgnoreCase(DeploymentType.DEVELOPMENT.toString());
    }

    public final String getWebcontentHost()
    {
        return properties.getProperty("webcontent.host");
    }

    public final String getWebcontentUsername()
    {
        return properties.getProperty("webcontent.username");
    }

    public final String getWebcontentPassword()
    {
        return properties.getProperty("webcontent.password");
    }

    public final String getPrepareUrl()
    {
        return properties.getProperty("url.prepare");
    }

    public final String getNetworkUrl()
    {
        return properties.getProperty("url.network");
    }

    public final String getDummyMoUrl()
    {
        return properties.getProperty("url.dummy.mo");
    }

    public final String getSdkVersion()
    {
        return properties.getProperty("sdk.version");
    }

    public final String getProgressUrl()
    {
        return properties.getProperty("url.progress");
    }
}
