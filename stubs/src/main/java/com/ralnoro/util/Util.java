/*
 * Stand-in for the outside utility library's general helpers: only the method the program calls.
 */
package com.ralnoro.util;

public final class Util
{
    private Util()
    {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
