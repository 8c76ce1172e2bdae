/*
 * Stand-in for the outside networking library: a reversible ASCII-safe encoding of Unicode text,
 * used beneath URL encoding. Every character outside printable ASCII, and the escape character
 * '~' itself, becomes "~uXXXX"; plain ASCII is left as it is.
 */
package com.ralnoro.net;

public final class UnicodeURLEncoder
{
    private UnicodeURLEncoder()
    {
    }

    public static String encode(String s)
    {
        if (s == null)
            return null;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '~' || c < 0x20 || c > 0x7e)
                out.append("~u").append(String.format("%04x", (int) c));
            else
                out.append(c);
        }
        return out.toString();
    }

    public static String decode(String s)
    {
        if (s == null || s.indexOf('~') < 0)
            return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '~' && i + 6 <= s.length() && s.charAt(i + 1) == 'u')
            {
                try
                {
                    out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                }
                catch (NumberFormatException e)
                {
                    // not an escape: keep the text as it is
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
