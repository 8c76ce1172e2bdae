/*
 * Drives the running application with requests in the older help URL forms and checks that each is
 * answered with a redirect to the current page or quick help URL, carrying the same product,
 * topic, locale and search terms. Requests go through RunningApplication, which does not follow
 * redirects, so the status and Location header can be read. The second and third tests then
 * request the redirect target themselves and check what it serves.
 */
package com.ralnoro.doc.webapp;

import static com.ralnoro.doc.webapp.RunningApplication.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.doc.webapp.RunningApplication.Answer;

import org.junit.Test;

public class CompatibilityControllerTest {

    @Test
    public void uiDirectivesRedirectToTheNewPage() throws Exception {
        // The topic parameter arrives with an encoded ampersand; the Location below decodes it and
        // re-encodes the whole topic, so the slash becomes %2F and the ampersand is %26 again.
        Answer search = get("/help/ui/search?selectedProduct=BASE&macroVersion=9.4&selectedTopic=base.hlp/a%26b.htm"
                + "&selectedLocale=fr_FR&searchAllWordsClause=alpha+beta&searchWithoutWordsClause=gamma");
        assertEquals(302, search.status);
        // Product name and macro version are joined as name:version with the colon encoded. The
        // all-words clause alpha beta becomes +alpha +beta and the without-words clause gamma
        // becomes -gamma, giving the query +alpha +beta -gamma.
        assertEquals(RunningApplication.base() + "/?show=searchResults&productId=BASE%3A9.4&topicUrl=base.hlp%2Fa%26b.htm"
                + "&query=%2Balpha+%2Bbeta+-gamma&_locale=fr_FR", search.header("Location"));

        // Without search clauses the contents form opens the topic container, and the query
        // parameter is still present but empty.
        Answer contents = get("/help/ui/showInContents?selectedProduct=BASE&macroVersion=9.4&selectedTopic=t&selectedLocale=en");
        assertEquals(302, contents.status);
        assertEquals(RunningApplication.base() + "/?show=topicContainer&productId=BASE%3A9.4&topicUrl=t&query=&_locale=en",
                contents.header("Location"));

        // The path is matched with case, so a capital C is not found, and a contents request
        // lacking selectedTopic is rejected as a bad request.
        assertEquals(404, get("/help/ui/Contents?selectedProduct=BASE&macroVersion=9.4&selectedTopic=t&selectedLocale=en").status);
        assertEquals(400, get("/help/ui/contents?selectedProduct=BASE&macroVersion=9.4&selectedLocale=en").status);
    }

    @Test
    public void redirectedPageHoldsWhatItsScriptShowsTheTopicAndTheResultsWith() throws Exception {
        // Stripping base() from the Location leaves the path and query that get() expects, since
        // get() puts base() back in front.
        String page = get("/help/ui/contents?selectedProduct=BASE&macroVersion=9.4&selectedTopic=base.hlp/intro.htm&selectedLocale=en")
                .header("Location").substring(RunningApplication.base().length());
        Answer shown = get(page);
        assertEquals(200, shown.status);
        // The page must hold the topic frame, the results list, the content and search service
        // paths its script uses, and a Range header that starts at item 0.
        for (String needed : new String[] { "<iframe id=\"topic\"", "<ol id=\"searchResults\"", "\"/doc/content/\"",
                "\"/doc/search?product=\"", "Range: \"items=0-" }) {
            assertTrue(needed, shown.body.contains(needed));
        }
    }

    @Test
    public void quickHelpInBothFormsReachesTheTopic() throws Exception {
        // Both quick help forms are expected to redirect to the same path form, with bodyOnly and
        // hrefJavascriptWrapper kept as query parameters.
        String topic = RunningApplication.base() + QuickHelpControllerTest.INTRO + "?bodyOnly=true&hrefJavascriptWrapper=f";
        Answer query = get("/help/quickhelp?selectedProduct=BASE&macroVersion=9.4&selectedLocale=en"
                + "&selectedTopic=base.hlp/intro.htm&bodyOnly=true&hrefJavascriptWrapper=f");
        assertEquals(302, query.status);
        assertEquals(topic, query.header("Location"));
        assertEquals(topic, get("/help/quickhelp/BASE/9.4/en/base.hlp/intro.htm?bodyOnly=true&hrefJavascriptWrapper=f").header("Location"));

        Answer reached = RunningApplication.call("GET", topic.substring(RunningApplication.base().length()));
        assertEquals(200, reached.status);
        // Following the redirect gives only the topic body, starting at its heading, with
        // rewritten links calling the named wrapper function f.
        assertTrue(reached.body, reached.body.trim().startsWith("<h1>Introduction</h1>"));
        assertTrue(reached.body, reached.body.contains("onclick=\"f(this.href);\""));
    }
}
