/*
 * Stand-in for the platform services: a detached copy of a metadata object, holding the attributes and
 * associations a search template asked for.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.information.browse.BrowseMetadataInterface;

import java.util.HashMap;
import java.util.Map;

class BrowseMetadata implements BrowseMetadataInterface
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String description;
    private final String nativeType;
    /** Attribute name to String, association name to List of BrowseMetadata. */
    final Map values = new HashMap();

    BrowseMetadata(String name, String description, String nativeType)
    {
        this.name = name;
        this.description = description;
        this.nativeType = nativeType;
    }

    public Object get(String attrOrAssociation)
    {
        return values.get(attrOrAssociation);
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getNativeType()
    {
        return nativeType;
    }

    public String toString()
    {
        return nativeType + "[" + name + "]" + values.keySet();
    }
}
