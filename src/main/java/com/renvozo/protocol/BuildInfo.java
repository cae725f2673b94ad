/*
 * Reads build metadata once, when the class is first initialized, from a properties resource on
 * the classpath and exposes it through static getters. The static block opens the stream with
 * openBuildProperties, copies the known keys into static fields and closes the stream when one was
 * opened. If the resource is absent or loading fails, the fields keep whatever was set before the
 * failure, possibly all null.
 */
package com.renvozo.protocol;

import java.io.InputStream;
import java.util.Properties;

public final class BuildInfo {
    private static String buildName = null;
    private static String buildVersion = null;
    private static String buildInfo = null;
    private static String webService = null;
    private static Boolean macEnabled = null;

    static {
        InputStream istream = null;
        try {
            istream = openBuildProperties();
            if (istream != null) {
                Properties props = new Properties();
                props.load(istream);
                buildVersion = props.getProperty("Build-Version");
                buildName = props.getProperty("Build-Name");
                webService = props.getProperty("Build-WebService");
                // Missing keys print as "null"; with name N, version V and timestamp T this gives
                // "N: V T".
                buildInfo = String.format("%s: %s %s", new Object[]{buildName, buildVersion, props.getProperty("Build-Timestamp")});
                // Boolean.valueOf gives true only for "true" in any letter case, and a missing key
                // gives false; the field stays null when the resource is not loaded.
                macEnabled = Boolean.valueOf(props.getProperty("Build-Mac"));
            }
        } catch (Exception e) {
        } finally {
            try {
                if (istream != null) {
                    istream.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    private BuildInfo() {
    }

    public static String getBuildVersion() {
        return buildVersion;
    }

    public static String getWebService() {
        return webService;
    }

    public static Boolean isMacEnabled() {
        return macEnabled;
    }

    private static InputStream openBuildProperties() {
        InputStream result = null;
        try {
            // Any exception, including a null class loader, is swallowed and the method returns
            // null.
            result = BuildInfo.class.getClassLoader().getResourceAsStream("com/renvozo/iwlib/build.properties");
        } catch (Exception e) {
        }
        return result;
    }
}
