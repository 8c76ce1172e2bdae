/*
 * Stand-in for the platform services: a logger of the logging service.
 */
package com.ralnoro.services.logging;

public interface LoggerInterface
{
    void info(Object message);
}
