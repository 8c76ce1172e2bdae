/*
 * Stand-in for the platform services: the service attribute that says whether a service may be used
 * from other processes.
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceAttributeInterface;

public class IsRemotelyAccessibleAttribute implements ServiceAttributeInterface
{
    private static final long serialVersionUID = 1L;

    private final Boolean value;

    public IsRemotelyAccessibleAttribute(Boolean value)
    {
        this.value = value;
    }

    public boolean equals(Object o)
    {
        return o instanceof IsRemotelyAccessibleAttribute
            && com.ralnoro.util.Util.equal(value, ((IsRemotelyAccessibleAttribute) o).value);
    }

    public int hashCode()
    {
        return value == null ? 0 : value.hashCode();
    }

    public String toString()
    {
        return "IsRemotelyAccessible=" + value;
    }
}
