/*
 * Stand-in for the platform services' XML helper: escapes a value for a quoted XMLSelect predicate.
 */
package com.ralnoro.services.util;

public final class XMLUtil
{
    private XMLUtil()
    {
    }

    /** Replaces & < > " ' by their XML entities; null stays null. */
    public static String normalize(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&apos;"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
