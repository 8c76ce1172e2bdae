package com.ralnoro.framework.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Version information of the jar that holds a class, read from the jar's manifest: the
 * Build-Date (yyyy-MM-dd'T'HH:mm:ss.SSSZ) attribute.
 */
public class VersionInfo {
    private static final String BUILD_DATE = "Build-Date";

    private final String buildDate;

    private VersionInfo(Attributes attributes) {
        buildDate = attributes == null ? null : attributes.getValue(BUILD_DATE);
    }

    /**
     * @param className the fully qualified name of a class
     * @return the version information of the jar (or class folder) holding the class
     * @throws ClassNotFoundException if the class cannot be loaded
     */
    public static VersionInfo getVersionInfo(String className) throws ClassNotFoundException {
        Class<?> type = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
        String resource = type.getName().replace('.', '/') + ".class";
        URL url = type.getClassLoader() == null ? null : type.getClassLoader().getResource(resource);
        Attributes attributes = null;
        if (url != null) {
            String path = url.toString();
            String manifest = path.substring(0, path.length() - resource.length()) + "META-INF/MANIFEST.MF";
            try {
                InputStream in = new URL(manifest).openStream();
                try {
                    attributes = new Manifest(in).getMainAttributes();
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // no manifest: the version is unknown
            }
        }
        return new VersionInfo(attributes);
    }

    /**
     * @param locale the locale to format the date for
     * @return the build date formatted for the locale, or null when unknown
     */
    public String getBuildDateString(Locale locale) {
        if (buildDate == null)
            return null;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
            return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale).format(
                parser.parse(buildDate));
        } catch (ParseException e) {
            return null;
        }
    }
}
