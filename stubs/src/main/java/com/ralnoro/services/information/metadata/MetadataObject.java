/*
 * Stand-in for the platform services: a live object of the file-based metadata repository that stands
 * in for the metadata server, with its type, attributes and named associations.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class MetadataObject
{
    final Repository repository;
    final Element element;
    private final String type;
    private final Map attributes = Collections.synchronizedMap(new LinkedHashMap());
    private final Map associations = new LinkedHashMap();

    MetadataObject(Repository repository, Element element, Map attributes)
    {
        this.repository = repository;
        this.element = element;
        this.type = element.getTagName();
        this.attributes.putAll(attributes);
    }

    public String getType()
    {
        return type;
    }

    public String getId()
    {
        return getAttribute("Id");
    }

    public String getName()
    {
        return getAttribute("Name");
    }

    public String getDescription()
    {
        return getAttribute("Desc");
    }

    /** The attribute's value; null when the object has none. */
    public String getAttribute(String name)
    {
        return (String) attributes.get(name);
    }

    /** Sets an attribute in memory; update writes it to the repository. */
    public void setAttribute(String name, String value)
    {
        attributes.put(name, value);
    }

    Map getAttributes()
    {
        synchronized (attributes)
        {
            return new LinkedHashMap(attributes);
        }
    }

    /** The objects the association leads to; empty when there are none. */
    public List getAssociation(String name)
    {
        List targets = (List) associations.get(name);
        return targets == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(targets);
    }

    void associate(String name, MetadataObject target)
    {
        List targets = (List) associations.get(name);
        if (targets == null)
        {
            targets = new ArrayList();
            associations.put(name, targets);
        }
        if (!targets.contains(target))
        {
            targets.add(target);
        }
    }

    /** Writes the object's attributes to the repository file. */
    public void update() throws ServiceException
    {
        repository.save(this);
    }

    public String toString()
    {
        return type + "[" + getId() + ", " + getName() + "]";
    }
}
