/*
 * Checks the two service filters against hand-built registered services. The keyword filter drops
 * a service that shares none of its keywords. The SOAP filter drops or keeps services depending on
 * the flags they were built with.
 */
package com.ralnoro.svcs.registry.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class ServiceFilterTest {

    @Test
    public void keywordFilterKeepsServicesWithAnyKeyword() {
        RegisteredService service = new RegisteredService("s", "http://localhost/s", "a.B",
            false, false, false);
        service.addKeyword("reports");
        // The filter starts with "admin" only, so the service tagged "reports" is dropped. Once
        // the filter also holds "reports", the service is kept. A filter built from an empty list
        // has nothing to match, so it drops the service.
        KeywordServiceFilter filter = new KeywordServiceFilter("admin");
        assertTrue(filter.isFiltered(service));
        filter.addKeyword("reports");
        assertFalse(filter.isFiltered(service));
        assertTrue(new KeywordServiceFilter(new ArrayList()).isFiltered(service));
    }

    @Test
    public void soapFilterDropsServicesNotSoapEnabled() {
        ServiceFilterInterface filter = new SOAPServiceFilter();
        // Only the constructor flags differ. The service built with true, false, true is dropped
        // and the one built with false, true, false is kept.
        assertTrue(filter.isFiltered(new RegisteredService("s", "u", "a.B", true, false, true)));
        assertFalse(filter.isFiltered(new RegisteredService("s", "u", "a.B", false, true, false)));
    }
}
