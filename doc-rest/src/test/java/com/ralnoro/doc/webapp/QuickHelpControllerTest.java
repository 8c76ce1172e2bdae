/*
 * Checks quick help topics served through the running application. bodyOnly drops the page head,
 * and links are rewritten into quick help paths. hrefJavascriptWrapper adds an onclick calling the
 * named function, and only to the rewritten links.
 */
package com.ralnoro.doc.webapp;

import static com.ralnoro.doc.webapp.RunningApplication.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.doc.webapp.RunningApplication.Answer;

import org.junit.Test;

public class QuickHelpControllerTest {

    /**
     * Shared with CompatibilityControllerTest, which expects its quick help redirects to reach
     * this path.
     */
    static final String INTRO = "/quickhelp/BASE/9.4/en/base.hlp/intro.htm";

    @Test
    public void bodyOnlyTopicWithLinksIntoQuickHelp() throws Exception {
        Answer intro = get(INTRO + "?bodyOnly=true");
        assertEquals(200, intro.status);
        assertFalse(intro.body, intro.body.contains("<head"));
        assertTrue(intro.body, intro.body.trim().startsWith("<h1>Introduction</h1>"));
        assertTrue(intro.body, intro.body.contains("<a href=\"/doc/quickhelp/BASE/9.4/en/base.hlp/datasets.htm\""));
    }

    @Test
    public void hrefJavascriptWrapperWiresTheRewrittenLinks() throws Exception {
        Answer intro = get(INTRO + "?hrefJavascriptWrapper=f");
        assertTrue(intro.body, intro.body.contains("<a href=\"/doc/quickhelp/BASE/9.4/en/base.hlp/datasets.htm\" onclick=\"f(this.href);\">"));
        assertTrue(intro.body, intro.body.contains("<a href=\"http://localhost/language.htm\">"));
        // A wrapper value that is not a plain function name must not be copied into the page.
        assertFalse(get(INTRO + "?hrefJavascriptWrapper=alert(1)%3Bf").body.contains("alert(1)"));

        String links = "/doc/quickhelp/BASE/9.4/en/base.hlp/links.htm";
        // substring(4) drops the context path from the expected link, since get() adds base(),
        // which already ends with it.
        Answer empty = get(links.substring(4) + "?hrefJavascriptWrapper=f");
        assertEquals(200, empty.status);
        assertTrue(empty.body, empty.body.contains("<a href=\"" + links + "\" onclick=\"f(this.href);\">") && empty.body.contains("<img src=\"" + links + "\""));
    }

    @Test
    public void missingTopicIsNotFound() throws Exception {
        assertEquals(404, get("/quickhelp/BASE/9.4/en/base.hlp/missing.htm").status);
    }
}
