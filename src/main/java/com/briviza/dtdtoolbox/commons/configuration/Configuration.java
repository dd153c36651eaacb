package com.briviza.dtdtoolbox.commons.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the toolbox: its home and the dtdtoolbox.properties resource, where a system
 * property of the same name overrides a setting.
 */
public final class Configuration {

    /**
     * Built once when the class loads, so the resource is read once per class loader and later
     * edits to it are not seen.
     */
    private static final Configuration INSTANCE = new Configuration();

    private final Properties settings = new Properties();

    private Configuration() {
        // A missing resource gives a null stream. The settings then stay empty and each getter
        // falls back to its system property or default.
        try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream(
                "dtdtoolbox.properties")) { //$NON-NLS-1$
            if (in != null) {
                this.settings.load(in);
            }
        } catch (final IOException e) {
            // A read failure is only printed, so the class still loads, with whatever settings
            // were read before the failure.
            e.printStackTrace();
        }
    }

    /**
     * @return the configuration
     */
    public static Configuration getInstance() {
        return INSTANCE;
    }

    /**
     * @return the toolbox home: the system property dtdtoolbox.home, else the working directory
     */
    public String getDTDToolboxHome() {
        return System.getProperty("dtdtoolbox.home", System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return true if a translated manual is validated against the target DTDs
     */
    public boolean isCheckFinalManual() {
        // Without the system property or the setting, parseBoolean(null) returns false.
        return Boolean.parseBoolean(System.getProperty("CHECK_FINAL_MANUAL", //$NON-NLS-1$
                this.settings.getProperty("CHECK_FINAL_MANUAL"))); //$NON-NLS-1$
    }
}
