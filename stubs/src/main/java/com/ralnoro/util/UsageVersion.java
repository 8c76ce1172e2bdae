/*
 * Stand-in for the outside utility library's usage version: a major.minor pair in the form the
 * metadata attribute UsageVersion holds.
 */
package com.ralnoro.util;

import java.io.Serializable;

public class UsageVersion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int major;
    private final int minor;

    public UsageVersion(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
    }

    /** The version as metadata stores it, e.g. "1.0". */
    public String encode()
    {
        return major + "." + minor;
    }

    public String toString()
    {
        return encode();
    }
}
