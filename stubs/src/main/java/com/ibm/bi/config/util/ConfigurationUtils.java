// Stand-in for the host platform's configuration helpers: the install root of this machine.
package com.ibm.bi.config.util;

import java.io.File;

/**
 * Where the host is installed.
 */
public class ConfigurationUtils {

    /** Reads system property {@code smarts.installRoot}; unset, the absolute {@code stubs/install}. */
    public static String getInstallRoot() {
        return System.getProperty("smarts.installRoot", new File("stubs", "install").getAbsolutePath());
    }
}
