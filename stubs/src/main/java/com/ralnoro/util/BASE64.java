/*
 * Stand-in for the outside utility library's Base64 codec: standard alphabet, '=' padding, no line breaks.
 */
package com.ralnoro.util;

import java.util.Base64;

public final class BASE64
{
    private BASE64()
    {
    }

    public static String encode(byte[] data)
    {
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text)
    {
        return text == null ? new byte[0] : Base64.getDecoder().decode(text.trim());
    }
}
