/*
 * Stand-in for the outside utility library's string helpers: only the methods the program calls.
 */
package com.ralnoro.util;

public final class Strings
{
    private Strings()
    {
    }

    /** Escapes &amp; &lt; &gt; " and ' for element text and quoted attributes; null gives "". */
    public static String quoteForXML(String s)
    {
        if (s == null)
            return "";
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Escapes text for a single- or double-quoted JavaScript string inside HTML; null gives "". */
    public static String escapeForJavaScript(String s)
    {
        if (s == null)
            return "";
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '<': case '>': case '&':
                    out.append(String.format("\\u%04x", (int) c)); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
