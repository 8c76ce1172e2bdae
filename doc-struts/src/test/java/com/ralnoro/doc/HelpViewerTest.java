/*
 * End-to-end tests of the help viewer's pages driven through Browser against the shared Jetty
 * server. Most tests start a help session by opening the contents for BASE 9.4 and then request
 * frames, tree expansions, index and search pages with the same cookies. The server keeps
 * per-session state such as tree expansion, search results and history, so the order of requests
 * within a test matters. Helpers pull tree node ids and other values out of HTML with regular
 * expressions; the last tests drive the session classes directly, including a serialization round
 * trip.
 */
package com.ralnoro.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.apache.lucene.search.BooleanQuery;
import org.junit.Test;

import com.ralnoro.doc.struts.HelpSessionData;
import com.ralnoro.doc.struts.HelpSessionUtil;
import com.ralnoro.doc.struts.HttpHelpSession;

/**
 * The jobs of the help viewer, each through the running application and the shared sample
 * products (BASE 9.4, ODS 9.4 and docnav 9.4 valid, CAS 12.2 invalid).
 */
public class HelpViewerTest
{
    /**
     * Opens the contents frameset for BASE 9.4; tests append the topic to show first.
     */
    private static final String BASE = "/help/ui/contents?selectedProduct=BASE&macroVersion=9.4&selectedTopic=";
    /**
     * Component id of the contents tree, used both as the component parameter of tree calls and as
     * the prefix of its list item ids.
     */
    private static final String TREE = "TocTreeView_2Fhelp";

    /** The first group of the pattern's first match in the text. */
    private static String find(String regex, String text)
    {
        // find searches anywhere in the text, and the assertion message shows the pattern and text
        // when nothing matches; the pattern must have a capturing group.
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    /** The id of the tree node that opens the given topic. */
    private static String nodeId(String page, String url) throws Exception
    {
        // The topic URL appears URL-encoded in the page, for example base.hlp%2Fdatasets.htm, and
        // is quoted so that '.' and '%' match literally.
        return find("treeNodeSelected\\('(\\w+)','" + Pattern.quote(URLEncoder.encode(url, "UTF-8")) + "'\\)", page);
    }

    private static String expand(Browser b, String id) throws Exception
    {
        // Answers the HTML fragment of the node's children; the expansion is also kept server-side
        // in the tree model.
        return b.get("/help/ui/MethodInvocationServlet?component=" + TREE + "&method=expand&node=" + id);
    }

    /** The id of the list item whose node shows the given text (a book, which opens no topic). */
    private static String bookId(String list, String text)
    {
        // The tempered part (?:(?!</li>).)* keeps the match inside one list item, and '.' stops at
        // line ends, so the id belongs to the item whose link shows the text.
        return find("id=\"" + TREE + "_(\\w+)\"[^>]*>(?:(?!</li>).)*>" + text + "</a>", list);
    }

    @Test
    public void welcomeUrlListsValidAndInvalidProducts() throws Exception
    {
        Browser b = new Browser();
        b.get("/");
        assertEquals(302, b.status);
        // The context root answers a 302 to the installed-products page.
        assertTrue(b.location, b.location.endsWith(Browser.CONTEXT + "/oldoc/ui/installedProductsPage"));
        String page = b.follow(b.location);
        assertTrue(page, page.contains("selectedProduct=BASE&amp;macroVersion=9.4"));
        assertTrue(page, page.contains(">Base Programming Guide 9.4 (9.4M1)</a>"));
        assertTrue(page, page.contains(">Output Delivery System Guide 9.4 (9.4M1)</a>"));
        // An invalid product is listed without a link, followed by the reason it is invalid.
        assertTrue(page, page.contains("CAS 12.2 (12.2.0)</li>"));
        assertTrue(page, page.contains("cas.hlp/start.htm, which does not exist"));
    }

    @Test
    public void contentsShowsTheTreeAndExpandsNodes() throws Exception
    {
        Browser b = new Browser();
        // The contents URL answers a frameset whose topic frame carries the selected topic
        // URL-encoded.
        String frameset = b.get(BASE + "base.hlp/procs/print.htm");
        assertTrue(frameset, frameset.contains("<frame name=\"header\" src=\"/docs/help/ui/header\"/>"));
        assertTrue(frameset, frameset.contains("src=\"/docs/help/ui/contentsPage\""));
        assertTrue(frameset, frameset.contains("src=\"/docs/help/ui/selectTopic?selectedTopic=base.hlp%2Fprocs%2Fprint.htm\""));
        String contents = b.get("/help/ui/contentsPage");
        assertTrue(contents, contents.contains(">Data Sets</a>"));
        // Nested books are collapsed at first.
        assertFalse(contents, contents.contains("Procedures"));
        String children = expand(b, nodeId(contents, "base.hlp/datasets.htm"));
        // Expansion answers a bare <ul> fragment, not a full page.
        assertTrue(children, children.startsWith("<ul>") && children.contains(">Procedures</a>"));
        String procedures = bookId(children, "Procedures");
        assertTrue(expand(b, procedures).contains(">PRINT Procedure</a>"));
        // the expansion is kept in the tree's model
        assertTrue(b.get("/help/ui/contentsPage").contains(">SORT Procedure</a>"));
    }

    @Test
    public void selectedTopicShowsWithNavigationHighlightAndHistory() throws Exception
    {
        Browser b = new Browser();
        b.get(BASE + "base.hlp/intro.htm");
        String panel = b.get("/help/ui/selectTopic?selectedTopic=base.hlp%2Fprocs%2Fprint.htm");
        // The breadcrumb lists the books above the topic, and Previous and Next point at its
        // neighbours in contents order.
        assertTrue(panel, panel.contains("Base Programming Guide&nbsp;&gt;&nbsp;Data Sets&nbsp;&gt;&nbsp;Procedures"));
        assertTrue(panel, panel.contains("selectedTopic=base.hlp%2Fdatasets.htm&amp;tocNodeId=") && panel.contains(">Previous</a>"));
        assertTrue(panel, panel.contains("selectedTopic=base.hlp%2Fprocs%2Fsort.htm&amp;tocNodeId=") && panel.contains(">Next</a>"));
        String src = find("<iframe id=\"topicContent\" name=\"topicContent\" src=\"([^\"]+)\"", panel);
        assertEquals("/docs/help/doc/base.hlp/procs/print.htm", src);
        // The iframe source includes the context path, which is stripped because Browser adds it.
        assertTrue(b.get(src.substring(Browser.CONTEXT.length())).contains("<h1>PRINT Procedure</h1>"));

        // Search parameters are carried into the content URL, and the content marks the first hit
        // as span highlight0 with the given class.
        panel = b.get("/help/ui/selectTopic?selectedTopic=base.hlp%2Fintro.htm&query=data&highlightElement=span&highlightClass=hit");
        src = find("src=\"([^\"]+)\"", panel.substring(panel.indexOf("<iframe"))).replace("&amp;", "&");
        assertTrue(src, src.startsWith("/docs/help/doc/base.hlp/intro.htm?query=data&highlightElement=span"));
        assertTrue(b.get(src.substring(Browser.CONTEXT.length())).contains("<span id=\"highlight0\" class=\"hit\">data</span>"));

        assertTrue(b.get("/help/ui/displayBackHistory").contains("src=\"/docs/help/doc/base.hlp/procs/print.htm\""));
        assertTrue(b.get("/help/ui/displayForwardHistory").contains("src=\"/docs/help/doc/base.hlp/intro.htm\""));
    }

    @Test
    public void indexListsFiltersAndChoosesTargets() throws Exception
    {
        Browser b = new Browser();
        b.get(BASE + "base.hlp/intro.htm");
        String all = b.get("/help/ui/indexPage");
        // The unfiltered index shows all four terms.
        assertTrue(all, all.contains("4&nbsp;Index results") && all.contains("All terms in Keywords"));
        String prefix = b.post("/help/ui/displayIndex", "selectedIndexFilter=prefix&indexFilterText=PRI");
        assertTrue(prefix, prefix.contains(">PRINT procedure</a>") && !prefix.contains(">sorting</a>"));
        String contain = b.post("/help/ui/displayIndex", "selectedIndexFilter=contain&indexFilterText=set");
        assertTrue(contain, contain.contains("1&nbsp;Index results") && contain.contains(">data set</a>"));

        // The topic list is taken from the onclick of a term with several targets, where quotes
        // are written as &#39;.
        String topicList = find("multiTargetEntrySelected\\(&#39;data set&#39;,&#39;([^&]+)&#39;\\)", contain);
        String chooser = b.get("/help/ui/chooseIndexTargetWindow?_term=data%20set&_topicList=" + URLEncoder.encode(topicList, "UTF-8"));
        assertTrue(chooser, chooser.contains("<h1>data set</h1>"));
        assertTrue(chooser, chooser.contains("selectTopic?selectedTopic=base.hlp%2Fdatasets.htm\" onclick=\"return showTopic(this.href,window.opener);\">Data Sets</a>"));
        assertTrue(chooser, chooser.contains(">PRINT Procedure</a>"));
        // an external link (no book) as the last choice
        chooser = b.get("/help/ui/chooseIndexTargetWindow?_term=x&_topicList=" + URLEncoder.encode(topicList + ",Web,http%3A%2F%2Fexample.com%2F,", "UTF-8"));
        assertTrue(chooser, chooser.contains(">Data Sets</a>") && chooser.contains(">Web</a>"));
    }

    @Test
    public void quickAndAdvancedSearchArePagedAndTooBroadWildcardIsReported() throws Exception
    {
        Browser b = new Browser();
        b.get(BASE + "base.hlp/intro.htm");
        // Quick search answers a frameset, and its results frame is fetched separately from the
        // session.
        String frameset = b.post("/help/ui/search", "headerQuickSearchClause=print&searchType=1&selectedSearchPage=1");
        assertTrue(frameset, frameset.contains("src=\"/docs/help/ui/searchPage\""));
        String quick = b.get("/help/ui/searchPage");
        assertTrue(quick, quick.contains("3&nbsp;Search results") && quick.contains(">PRINT Procedure</a>"));

        String advanced = b.post("/help/ui/performSearch",
            "searchAnyWordsClause=data+print+sort&selectedSearchEntries=base&selectedSearchPage=1&searchResultsPerPage=1");
        // With one result per page the four results span four pages.
        assertTrue(advanced, advanced.contains("4&nbsp;Search results") && advanced.contains("&nbsp;of 4&nbsp;"));
        assertTrue(advanced, advanced.contains("href=\"/docs/help/ui/searchPage?selectedSearchPage=2\""));
        // Newlines are replaced because '.' does not match them.
        String first = find("<ul id=\"searchResultsList\">(.*?)</ul>", advanced.replace('\n', ' '));
        String second = find("<ul id=\"searchResultsList\">(.*?)</ul>", b.get("/help/ui/searchPage?selectedSearchPage=2").replace('\n', ' '));
        assertFalse(second, first.equals(second));

        int max = BooleanQuery.getMaxClauseCount();
        // Lowering the library-wide clause limit to 3 makes "p*" expand into too many terms; the
        // old limit is restored in finally so other tests are unaffected.
        BooleanQuery.setMaxClauseCount(3);
        try
        {
            b.post("/help/ui/search", "headerQuickSearchClause=p*&searchType=1&selectedSearchPage=1");
            String tooBroad = b.get("/help/ui/searchPage");
            assertTrue(tooBroad, tooBroad.contains("The wildcard in your search matches too many terms."));
        }
        finally
        {
            BooleanQuery.setMaxClauseCount(max);
        }
    }

    @Test
    public void syncAndShowInContentsSelectTheTopicsNode() throws Exception
    {
        Browser b = new Browser();
        // The frameset and contents are concatenated only to search both for node ids.
        String contents = b.get(BASE + "base.hlp/intro.htm") + b.get("/help/ui/contentsPage");
        String procedures = bookId(expand(b, nodeId(contents, "base.hlp/datasets.htm")), "Procedures");
        String print = nodeId(expand(b, procedures), "base.hlp/procs/print.htm");
        b.get("/help/ui/MethodInvocationServlet?component=" + TREE + "&method=collapse&node=" + nodeId(contents, "base.hlp/datasets.htm"));
        // Collapsing Data Sets hides its nested topics again.
        assertFalse(b.get("/help/ui/contentsPage").contains("PRINT Procedure"));

        // Selecting the topic with its tree node id lets the sync action expand and select that
        // node.
        b.get("/help/ui/selectTopic?selectedTopic=base.hlp%2Fprocs%2Fprint.htm&tocNodeId=" + print);
        String reload = b.get("/help/ui/performSyncTOC");
        assertTrue(reload, reload.contains("window.location.replace('/docs/help/ui/contentsPage')"));
        String synced = b.get("/help/ui/contentsPage");
        assertTrue(synced, synced.contains(">PRINT Procedure</a>"));
        assertTrue(synced, synced.contains("selectTreeNode('" + TREE + "', '" + print + "')"));

        // Without a tree node id, showInContents still finds and selects the topic's node.
        b.get("/help/ui/selectTopic?selectedTopic=base.hlp%2Fprocs%2Fsort.htm");
        b.get("/help/ui/showInContents");
        String shown = b.get("/help/ui/contentsPage");
        assertTrue(shown, shown.contains("selectTreeNode('" + TREE + "', '" + nodeId(shown, "base.hlp/procs/sort.htm") + "')"));
    }

    @Test
    public void aboutHelpOnHelpLicenseAndQuickHelp() throws Exception
    {
        Browser b = new Browser();
        b.get(BASE + "base.hlp/intro.htm");
        String about = b.get("/help/ui/aboutWindow");
        // the version, build date and timestamp that the build stamps
        assertTrue(about, !about.contains("Unknown") && !about.contains("Invalid") && about.contains("<p>Help viewer</p>"));
        String window = b.get("/help/ui/helpOnHelpWindow?helpFile=help_toc.htm");
        assertTrue(window, window.contains("src=\"/docs/help/hoh/help_toc.htm\""));
        assertTrue(b.get("/help/hoh/help_toc.htm").contains("<h1>Using the help</h1>"));
        // A "../" path under help-on-help must not reach files outside it.
        b.get("/help/hoh/../web.xml");
        assertEquals(404, b.status);
        assertTrue(b.get("/license/apache-license-2.0.txt").contains("Apache License"));
        String quick = b.get("/help/quickhelp/BASE/9.4/en/base.hlp/intro.htm?bodyOnly=true");
        // Body-only quick help leaves out the document head and rewrites relative links to full
        // quick help URLs.
        assertTrue(quick, quick.contains("<h1>Introduction</h1>") && !quick.contains("<title>"));
        assertTrue(quick, quick.contains("href=\"/docs/help/quickhelp/BASE/9.4/en/base.hlp/datasets.htm\""));
    }

    @Test
    public void quickHelpBodyTakesOnlyAFunctionNameAsWrapperAndLinksEmptyHrefsToTheTopic() throws Exception
    {
        String path = "/help/quickhelp/BASE/9.4/en/base.hlp/intro.htm?bodyOnly=true&hrefJavascriptWrapper=";
        // A dotted function name becomes "name(this.href);", while a wrapper with other characters
        // gets no onclick.
        assertTrue(new Browser().get(path + "top.show").contains("onclick=\"top.show(this.href);\""));
        assertFalse(new Browser().get(path + "alert(1);f").contains("alert(1)"));
        // a page with an empty link and image (both refer to the page itself)
        String empty = new Browser().get("/help/quickhelp/BASE/9.4/en/base.hlp/links.htm?bodyOnly=true");
        // An empty link resolves to the page itself.
        assertTrue(empty, empty.contains("<a href=\"/docs/help/quickhelp/BASE/9.4/en/base.hlp/links.htm\">Top</a>"));
    }

    @Test
    public void olderUrlsRedirect() throws Exception
    {
        Browser b = new Browser();
        b.get("/doc.do?_docSet=base&_topic=intro.htm&_scontent=BASE.hlp/config.txt");
        // The session id may be encoded into the redirect path.
        assertTrue(b.location, b.location.matches(".*/docs/help/ui/contents(;jsessionid=[^?]*)?\\?.*"));
        assertTrue(b.location, b.location.contains("selectedTopic=base.hlp%2Fintro.htm") && b.location.contains("selectedProduct=BASE"));
        // Only "_bodyOnly" is forwarded by getdoc, so this redirect is the plain path under
        // /help/doc.
        b.get("/getdoc/base.hlp/intro.htm?bodyOnly=true");
        assertTrue(b.location, b.location.endsWith("/docs/help/doc/base.hlp/intro.htm"));
        b.get("/nav.jsp?_startTab=index");
        assertTrue(b.location, b.location.endsWith("/docs/help/ui/index"));
        b.get("/docmainpage.jsp?_startTab=search&_scontent=BASE.hlp/config.txt&_topic=base.hlp/intro");
        assertTrue(b.location, b.location.contains("/docs/oldoc/ui/search?selectedTopic=base.hlp%2Fintro.htm"));
        assertTrue(b.follow(b.location).contains("src=\"/docs/oldoc/ui/searchPage\""));
    }

    @Test
    public void getdocWritesOnlyTheBodyWhenAsked() throws Exception
    {
        // "_bodyOnly=true" is forwarded as bodyOnly, so the followed redirect yields only the
        // body.
        String body = new Browser().follow("/getdoc/base.hlp/intro.htm?_bodyOnly=true");
        assertTrue(body, body.contains("<h1>Introduction</h1>") && !body.contains("<title>"));
    }

    @Test
    public void docmainpageWithoutAProductOpensTheDocnavMainPage() throws Exception
    {
        Browser b = new Browser();
        // With no product the docnav main page is opened.
        String frameset = b.follow("/docmainpage.jsp");
        assertTrue(frameset, frameset.contains("src=\"/docs/oldoc/ui/selectTopic?selectedTopic=doccommon.hlp%2Fonlinedoc_main.htm\""));
        assertTrue(b.get("/oldoc/doc/doccommon.hlp/onlinedoc_main.htm").contains("<h1>Online Documentation</h1>"));
    }

    @Test
    public void bannerHasABackgroundColourUnderItsWhiteTitle() throws Exception
    {
        Browser b = new Browser();
        String header = b.get("/help/ui/header");
        String css = b.get(find("href=\"" + Browser.CONTEXT + "(/themes/[^\"]+\\.css)\"", header));
        // Finds the banner div's class, then that class's rule in the theme stylesheet.
        String rule = find("\\." + find("<div id=\"banner\"[^>]* class=\"(\\w+)\"", header) + " \\{([^}]*)\\}", css);
        assertTrue(rule, rule.contains("background-color:"));
    }

    @Test
    public void indexFilterTextIsWrittenEscaped() throws Exception
    {
        Browser b = new Browser();
        b.get(BASE + "base.hlp/intro.htm");
        String page = b.post("/help/ui/displayIndex", "selectedIndexFilter=contain&indexFilterText=" + URLEncoder.encode("\"><b>x", "UTF-8"));
        // Quote and tags typed as filter text come back escaped in the input's value.
        assertTrue(page, page.contains("name=\"indexFilterText\" value=\"&quot;&gt;&lt;b&gt;x\""));
    }

    @Test
    public void helpSessionIsRestoredFromItsCookiesAfterTheTimeout() throws Exception
    {
        Browser before = new Browser();
        before.get(BASE + "base.hlp/intro.htm");
        before.get("/help/ui/selectTopic?selectedTopic=base.hlp%2Fprocs%2Fsort.htm");
        Browser after = new Browser();
        after.cookies.putAll(before.cookies);
        // Keeping the help cookies but dropping the session cookie simulates a session that timed
        // out on the server.
        after.cookies.remove("JSESSIONID");
        String timeout = after.get("/help/ui/contentsPage");
        assertTrue(timeout, timeout.contains("function sasdoc_onTimeout()") && timeout.contains("/docs/help/ui/sessionTimeout'"));
        String page = after.get("/help/ui/sessionTimeout?sessionTimeoutPage=true");
        assertTrue(page, page.contains("Your help session has timed out."));
        String back = find("<a href=\"([^\"]+)\">Return to the help</a>", page).replace("&amp;", "&");
        // The link back is rebuilt from the cookies and reopens the last topic shown.
        assertTrue(back, back.contains("selectedTopic=base.hlp%2Fprocs%2Fsort.htm") && back.contains("selectedProduct=BASE"));
        assertTrue(after.get(back).contains("selectTopic?selectedTopic=base.hlp%2Fprocs%2Fsort.htm"));

        Browser ajax = new Browser();
        ajax.cookies.putAll(after.cookies);
        ajax.cookies.remove("JSESSIONID");
        // A tree call after the timeout is answered with a call to the top window's timeout
        // function instead of a fragment.
        assertTrue(ajax.get("/help/ui/MethodInvocationServlet?component=" + TREE + "&method=expand&node=1").contains("top.sasdoc_onTimeout()"));
    }

    @Test
    public void helpSessionCopiesItsNodeIdsListsSearchEntriesInOrderAndComesBackFromPassivation() throws Exception
    {
        HelpSessionData from = new HelpSessionData();
        from.setTocNodeId("5");
        from.setSelectedTOCTreeNodeID("7");
        HelpSessionData to = new HelpSessionData();
        from.copyTo(to);
        assertEquals("5 7", to.getTocNodeId() + " " + to.getSelectedTOCTreeNodeID());

        // Starts the server if needed so the servlet context exists.
        Browser.root();
        ServletContext context = Browser.webapp.getServletContext();
        HttpHelpSession session = new HttpHelpSession("/docs/help", context);
        session.setSelectedProduct("BASE");
        session.setMacroVersion("9.4");
        // Search entries for BASE 9.4 are base then procs, in that order.
        assertEquals("[base, procs]", Arrays.toString(new HelpSessionUtil(session).getSearchEntryIds()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serializing and reading back the session stands for passivation to storage.
        new ObjectOutputStream(bytes).writeObject(session);
        session = (HttpHelpSession) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The proxy answers getServletContext with the real context and null for every other
        // method.
        HttpSessionEvent event = new HttpSessionEvent((HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpSession.class }, (proxy, method, args) -> "getServletContext".equals(method.getName()) ? context : null));
        session.sessionDidActivate(event);
        session.sessionWillPassivate(event);
        // After activation and passivation the session still lists the same search entries in the
        // same order.
        assertEquals("[base, procs]", Arrays.toString(new HelpSessionUtil(session).getSearchEntryIds()));
    }

    @Test
    public void unknownProductGoesToTheErrorPage() throws Exception
    {
        // An unknown product and version lead to the error page, with a message and the installed
        // products.
        String page = new Browser().get("/help/ui/contents?selectedProduct=NOPE&macroVersion=1.0&selectedTopic=x.hlp/y.htm");
        assertTrue(page, page.contains("<div id=\"GeneralErrorMessage\" class=\"message\">"));
        assertTrue(page, page.contains("The product could not be found: "));
        assertTrue(page, page.contains("Installed products"));
    }
}
