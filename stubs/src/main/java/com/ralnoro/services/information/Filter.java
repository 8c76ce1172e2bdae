/*
 * Stand-in for the platform services: the filter of an information service search. An XMLSelect string,
 * when there is one, decides the search; else the attribute, operator, value and type do.
 */
package com.ralnoro.services.information;

import java.io.Serializable;

public class Filter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String attribute;
    /** 0 equals, 1 contains (case ignored), 2 starts with, 3 ends with. */
    private int operator;
    private String value;
    private String type;
    private String template;
    private int flags;

    public Filter()
    {
    }

    public Filter(String attribute, int operator, String value)
    {
        this.attribute = attribute;
        this.operator = operator;
        this.value = value;
    }

    /** The value the filter compares with. */
    public String getName()
    {
        return value;
    }

    String getAttribute()
    {
        return attribute;
    }

    int getOperator()
    {
        return operator;
    }

    public void setType(String metadataType)
    {
        this.type = metadataType;
    }

    public String getType()
    {
        return type;
    }

    public void setOMRTemplate(String xml)
    {
        this.template = xml;
    }

    public String getOMRTemplate()
    {
        return template;
    }

    public void setOMRFlags(int flags)
    {
        this.flags = flags;
    }

    public int getOMRFlags()
    {
        return flags;
    }

    /** The filter in LDAP form, e.g. (Name=Sales); empty without an attribute. */
    public String getLdapString()
    {
        return attribute == null ? "" : "(" + attribute + "=" + (value == null ? "*" : value) + ")";
    }

    /** An XMLSelect element, <XMLSelect search="..."/>; empty when the filter has none. */
    public String getXMLSelectString()
    {
        return "";
    }
}
