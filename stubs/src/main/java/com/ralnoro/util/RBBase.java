/*
 * Stand-in for the outside utility library's resource bundle base class.
 * Each subclass reads the bundle "Resources" in its own package; a missing key
 * (or a missing bundle) answers the key itself.
 */
package com.ralnoro.util;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class RBBase
{
    private final String baseName;

    protected RBBase(String baseName)
    {
        this.baseName = getClass().getPackage().getName() + "." + baseName;
    }

    protected ResourceBundle _getResources()
    {
        return _getResources(Locale.getDefault());
    }

    private ResourceBundle _getResources(Locale locale)
    {
        try
        {
            return ResourceBundle.getBundle(baseName, locale, getClass().getClassLoader());
        }
        catch (MissingResourceException e)
        {
            return new ListResourceBundle()
            {
                protected Object[][] getContents()
                {
                    return new Object[0][];
                }
            };
        }
    }

    protected String _getStringResource(String key)
    {
        return _getStringResource(key, Locale.getDefault());
    }

    protected String _getStringResource(String key, Locale locale)
    {
        ResourceBundle bundle = _getResources(locale == null ? Locale.getDefault() : locale);
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }
}
