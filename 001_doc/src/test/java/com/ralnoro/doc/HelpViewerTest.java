package com.ralnoro.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpViewerTest
{
    @Test
    public void welcomeUrlRedirectsToInstalledProducts() throws Exception
    {
        Browser b = new Browser();
        b.get("/");
        assertEquals(302, b.status);
        assertTrue(b.location, b.location.endsWith(Browser.CONTEXT + "/oldoc/ui/installedProductsPage"));
        String page = b.follow(b.location);
        assertEquals(page, 200, b.status);
        System.out.println(page);
    }
}
