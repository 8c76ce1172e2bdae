/*
 * Stand-in for the platform services: a live metadata Property, whose value is its DefaultValue.
 */
package com.ralnoro.services.information.metadata;

import java.util.Map;

import org.w3c.dom.Element;

public class Property extends MetadataObject implements PropertyInterface
{
    Property(Repository repository, Element element, Map attributes)
    {
        super(repository, element, attributes);
    }

    public void setValue(String value)
    {
        setAttribute("DefaultValue", value);
    }
}
