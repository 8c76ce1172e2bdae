/*
 * Reads the product endpoints of the running application as plain JSON lists and maps and checks
 * their fields. A second test, run outside the server, checks that Documentation formats its
 * configured build timestamp for each locale.
 */
package com.ralnoro.doc.webapp;

import static com.ralnoro.doc.webapp.RunningApplication.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class ProductControllerTest {

    @Test
    public void productsAndConfigurationAsJson() throws Exception {
        // The _locale parameter translates titles; the sample deployment has three valid products.
        List<Map<String, Object>> products = get("/product?_locale=ja").json(List.class);
        assertEquals(3, products.size());
        assertEquals("BASE:9.4", products.get(0).get("id"));
        assertEquals("Base \u30d7\u30ed\u30b0\u30e9\u30df\u30f3\u30b0\u30ac\u30a4\u30c9", products.get(0).get("title"));

        Map<String, Object> product = get("/product/BASE:9.4").json(Map.class);
        assertEquals("BASE", product.get("name"));
        assertEquals("9.4M1", product.get("microVersion"));
        assertEquals("Base Programming Guide", product.get("title"));

        List<Map<String, Object>> invalid = get("/invalidProduct").json(List.class);
        assertEquals("CAS:12.2", invalid.get(0).get("id"));
        // Each invalid product carries messages, and the first one names the topic file it failed
        // on.
        assertTrue(((List<?>) invalid.get(0).get("messages")).get(0).toString().contains("cas.hlp/start.htm"));

        // configurationInfo gathers the same data as the separate endpoints: its product count and
        // invalid products must equal those just read, and without a configured timestamp it
        // reports Unknown.
        Map<String, Object> info = get("/configurationInfo").json(Map.class);
        assertEquals("Documentation", info.get("description"));
        assertEquals("Unknown", info.get("timeStamp"));
        assertEquals(products.size(), ((List<?>) info.get("products")).size());
        assertEquals(invalid, info.get("invalidProducts"));
    }

    @Test
    public void configuredTimestampIsFormattedForEachCallersLocale() throws Exception {
        Documentation documentation = new Documentation();
        // The private field is set by reflection, so no configuration is needed; its text follows
        // the pattern parsed below, with milliseconds and a numeric zone offset.
        Field warTimestamp = Documentation.class.getDeclaredField("warTimestamp");
        warTimestamp.setAccessible(true);
        warTimestamp.set(documentation, "2024-05-06T07:08:09.000+0000");
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse("2024-05-06T07:08:09.000+0000");
        for (Locale locale : new Locale[] { Locale.ENGLISH, Locale.GERMAN }) {
            // The expected text is the full date and time style of each locale, so the result
            // differs between English and German.
            assertEquals(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale).format(date), documentation.getWarTimestamp(locale));
        }
    }
}
