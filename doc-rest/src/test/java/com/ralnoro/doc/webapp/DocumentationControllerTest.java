/*
 * Checks the service root and its side endpoints through the running application. The root page
 * chooses its language from the request, OPTIONS describes usage, and the configuration log is
 * sent as text. License files come only from their folder and leave no open files behind. A
 * failing handler answers with a generic message.
 */
package com.ralnoro.doc.webapp;

import static com.ralnoro.doc.webapp.RunningApplication.call;
import static com.ralnoro.doc.webapp.RunningApplication.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.doc.webapp.RunningApplication.Answer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class DocumentationControllerTest {

    @Test
    public void rootPageFollowsTheRequestLocaleOrTheOneNamed() throws Exception {
        // The Accept-Language header alone picks the locale; a right-to-left language sets dir to
        // rtl, and the page title is translated.
        Answer hebrew = get("/", "Accept-Language", "he-IL");
        assertEquals(200, hebrew.status);
        assertTrue(hebrew.body, hebrew.body.contains("lang=\"he-il\" dir=\"rtl\""));
        assertTrue(hebrew.body, hebrew.body.contains("<title>\u05ea\u05d9\u05e2\u05d5\u05d3</title>"));
        assertTrue(hebrew.body, hebrew.body.contains("href=\"/doc/product\""));

        // A _locale parameter wins over the header, so the same header now gives a left-to-right
        // page with the default title.
        Answer named = get("/?_locale=fr_CA", "Accept-Language", "he-IL");
        assertTrue(named.body, named.body.contains("lang=\"fr-ca\" dir=\"ltr\""));
        assertTrue(named.body, named.body.contains("<title>Documentation</title>"));
    }

    @Test
    public void optionsAnswersTheUsageNotes() throws Exception {
        Answer options = call("OPTIONS", "/");
        assertEquals(200, options.status);
        // Allow is split on commas with optional spaces and compared as a set, so the order of the
        // methods does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("GET", "OPTIONS")),
                new HashSet<String>(Arrays.asList(options.header("Allow").split(",\\s*"))));
        assertTrue(options.body, options.body.contains("USAGE NOTES"));
    }

    @Test
    public void configurationLogIsPlainText() throws Exception {
        Answer log = get("/configDocLog");
        assertEquals(200, log.status);
        // In the test deployment the log cannot be written, so the whole body is that message.
        assertEquals("Trouble writing the content of /WEB-INF/docproducts/configdoc.log.", log.body);
    }

    @Test
    public void licensesAreServedFromTheLibraryFolderOnly() throws Exception {
        Answer license = get("/license/apache-LICENSE-2.0.txt");
        assertEquals(200, license.status);
        assertTrue(license.body, license.body.trim().startsWith("Apache License"));

        // Counts this process's open descriptors through /proc, which exists on Linux only; after
        // 100 more requests fewer than 50 new ones may remain, so serving a license must not leave
        // its stream open.
        String[] openFiles = new File("/proc/self/fd").list();
        for (int i = 0; i < 100; i++) {
            assertEquals(200, get("/license/apache-LICENSE-2.0.txt").status);
        }
        assertTrue(new File("/proc/self/fd").list().length < openFiles.length + 50);

        assertEquals(404, get("/license/missing-LICENSE.txt").status);
        // A file that exists elsewhere in the webapp and a name that only extends a real license
        // are both not found.
        assertEquals(404, get("/license/web.xml").status);
        assertEquals(404, get("/license/apache-LICENSE-2.0.txt.bak").status);
    }

    @Test
    public void handlerExceptionsAnswerTheGenericMessage() throws Exception {
        Answer unknown = get("/product/NOSUCHPRODUCT:1.0");
        assertEquals(500, unknown.status);
        assertTrue(unknown.body, unknown.body.contains("Unexpected error encountered processing request. Contact your administrator."));
        // The body must name no exception type, only the generic message.
        assertFalse(unknown.body, unknown.body.contains("Exception"));
    }
}
