/*
 * Stand-in for the platform services: the logging service, whose loggers write through log4j under the
 * context name.
 */
package com.ralnoro.services.logging;

import com.ralnoro.services.discovery.DiscoveryService;

import org.apache.log4j.Logger;

public class LoggingService implements LoggingServiceInterface
{
    public LoggerInterface getLogger(String context)
    {
        final Logger logger = Logger.getLogger(context);
        return new LoggerInterface()
        {
            public void info(Object message)
            {
                logger.info(message);
            }
        };
    }

    public void destroy()
    {
        ((DiscoveryService) DiscoveryService.defaultInstance()).unregister(this);
    }

    public String toString()
    {
        return "LoggingService";
    }
}
