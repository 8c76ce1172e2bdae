/*
 * Stand-in for the platform services: the metadata person of a user, as read when the user signed in.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.information.metadata.IdentityInterface;

import java.io.Serializable;

public class Identity implements IdentityInterface, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    private final String description;

    public Identity(String name, String displayName, String description)
    {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }
}
