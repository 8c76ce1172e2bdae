/*
 * Stand-in for the platform services: a detached metadata object as a browse search returns it.
 */
package com.ralnoro.services.information.browse;

import java.io.Serializable;

public interface BrowseMetadataInterface extends Serializable
{
    /** An attribute value (String) or an association (List of BrowseMetadataInterface); null when absent. */
    Object get(String name);

    String getName();

    String getDescription();

    /** The metadata type, e.g. "SoftwareComponent". */
    String getNativeType();
}
