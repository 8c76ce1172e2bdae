/*
 * Checks through the running application how topic pages are served. Links and images inside a
 * topic are rewritten to absolute paths under the service, a stylesheet is linked and served, and
 * query terms are highlighted. A topic that does not exist gives 404. The navigation request
 * returns the topic's place in the table of contents as JSON.
 */
package com.ralnoro.doc.webapp;

import static com.ralnoro.doc.webapp.RunningApplication.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.doc.webapp.RunningApplication.Answer;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ContentControllerTest {

    /**
     * Path below the context of one sample docset folder; the topics in these tests are named
     * relative to it.
     */
    private static final String BASE_DOCSET = "/content/BASE/9.4/en/base.hlp/";

    @Test
    public void topicLinksPointIntoTheServiceAndTheStylesheetIsLinked() throws Exception {
        Answer intro = get(BASE_DOCSET + "intro.htm");
        assertEquals(200, intro.status);
        assertTrue(intro.header("Content-Type"), intro.header("Content-Type").startsWith("text/html"));
        // The rewritten paths include the context path, which get() adds by itself, so it is
        // prepended here.
        String docset = RunningApplication.CONTEXT_PATH + BASE_DOCSET;
        // A relative link to another topic keeps its fragment, becomes absolute and gets an
        // onclick that calls into the parent window, while a link that is already absolute is left
        // as written.
        assertTrue(intro.body, intro.body.contains("<a href=\"" + docset + "procs/print.htm#syntax\" onclick=\"return window.parent"));
        assertTrue(intro.body, intro.body.contains("<img src=\"" + docset + "logo.gif\""));
        assertTrue(intro.body, intro.body.contains("<a href=\"http://localhost/language.htm\">"));

        // The stylesheet href is an absolute URL under the scripts folder; the part after base()
        // is requested to check that the served file defines the highlight class used below.
        Matcher stylesheet = Pattern.compile("<link rel=\"stylesheet\" type=\"text/css\" href=\"([^\"]+)\"").matcher(intro.body);
        assertTrue(intro.body, stylesheet.find());
        assertTrue(stylesheet.group(1), stylesheet.group(1).startsWith(RunningApplication.base() + "/scripts/"));
        Answer css = RunningApplication.call("GET", stylesheet.group(1).substring(RunningApplication.base().length()));
        assertEquals(200, css.status);
        assertTrue(css.body, css.body.contains(".webdoc-searchHighlight"));
    }

    @Test
    public void emptyLinkAndImageSourcePointAtTheTopicItself() throws Exception {
        Answer links = get(BASE_DOCSET + "links.htm");
        assertEquals(200, links.status);
        String topic = RunningApplication.CONTEXT_PATH + BASE_DOCSET + "links.htm";
        // An empty href and an empty src both resolve to the topic's own absolute path.
        assertTrue(links.body, links.body.contains("<a href=\"" + topic + "\"") && links.body.contains("<img src=\"" + topic + "\""));
    }

    @Test
    public void queryTermsAreHighlighted() throws Exception {
        Answer print = get(BASE_DOCSET + "procs/print.htm?query=observations");
        // Each match of the query is wrapped in a span with a numbered id, the first being
        // highlight0.
        assertTrue(print.body, print.body.contains("<span id=\"highlight0\" class=\"webdoc-searchHighlight\">observations</span>"));
    }

    @Test
    public void missingTopicIsNotFound() throws Exception {
        assertEquals(404, get(BASE_DOCSET + "missing.htm").status);
    }

    @Test
    public void navigationOfATopic() throws Exception {
        // The navigation form takes product, docset name and entry as separate parameters, and its
        // JSON reply is read as a Map.
        Map<String, Object> navigation = get("/content?navigation=true&productName=BASE&macroVersion=9.4&locale=en"
                + "&docsetName=base&docsetEntry=procs/print.htm").json(Map.class);
        // The entry id comes back as a string; path lists labels from the top entry down to this
        // topic, and the previous and next URLs start with the docset folder.
        assertEquals("5", navigation.get("tocEntryId"));
        assertEquals(Arrays.asList("Base Programming Guide", "Data Sets", "Procedures", "PRINT Procedure"), navigation.get("path"));
        assertEquals("base.hlp/datasets.htm", navigation.get("previousUrl"));
        assertEquals("base.hlp/procs/sort.htm", navigation.get("nextUrl"));
    }
}
