/*
 * Stand-in for the platform services: a handle to the metadata repository that holds the service
 * deployment definitions.
 */
package com.ralnoro.services.deployment;

public interface MetadataSourceInterface
{
    /** Releases the handle; a configuration built from it keeps what it read. */
    void destroy();
}
