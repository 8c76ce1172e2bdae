/*
 * Stand-in for the outside utility library's unique id maker: 32 hex digits, no dashes.
 */
package com.ralnoro.util;

import java.util.UUID;

public final class Guid
{
    private Guid()
    {
    }

    public static String makeGuid()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
