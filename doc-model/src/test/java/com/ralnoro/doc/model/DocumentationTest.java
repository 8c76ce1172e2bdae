/*
 * Exercises the documentation model from end to end against the sample products under
 * src/main/docproducts: product lists, TOC navigation, keyword index, full-text search, content
 * writing, locale parsing and advanced queries. One Documentation is loaded for the whole class,
 * with its temporary directory inside a JUnit temporary folder. All tests share it and the BASE
 * 9.4 product read from it. Release at the end checks that the model removed every file it wrote
 * there. searchesTheFullText changes the global Lucene clause limit and restores it in finally.
 */
package com.ralnoro.doc.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.tree.TreePath;

import org.apache.lucene.search.BooleanQuery;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralnoro.html.parsing.HTMLUrlHandler;

/**
 * The documentation model over the sample products, called as the web applications call it.
 */
public class DocumentationTest
{
    private static final Locale JA = Locale.JAPANESE;
    /**
     * Configuration key for where the model writes temporary files; it points into the rule's
     * folder so release can check the cleanup.
     */
    private static final String TMP = "com.ralnoro.doc.model.DocumentationProvider.tmpDir";
    private static final String ROOT = "com.ralnoro.doc.model.emf.adapters1.DocumentationImpl.documentationProductRoot";

    /**
     * A class rule, so one folder lasts for the whole class and is deleted only after the
     * AfterClass method has run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Documentation documentation;
    private static Product base;

    @BeforeClass
    public static void load() throws Exception
    {
        Properties config = new Properties();
        config.setProperty(TMP, tmp.getRoot().getPath());
        config.setProperty(ROOT, new File("src/main/docproducts").getAbsolutePath());
        config.setProperty("com.ralnoro.doc.webapp.Documentation.warDescription", "ignored");
        // Loaded once and used by every test; it must be released at the end.
        documentation = DocumentationProvider.getInstance().getDocumentation(config);
        base = documentation.getProduct("BASE", "9.4");
    }

    @AfterClass
    public static void release() throws Exception
    {
        DocumentationProvider.getInstance().releaseDocumentation(documentation);
        // This runs before the class rule deletes the folder, so an empty listing shows the model
        // removed its own files.
        assertArrayEquals("what the model wrote is gone", new String[0], tmp.getRoot().list());
    }

    @Test
    public void listsValidAndInvalidProductsInTwoLocales() throws Exception
    {
        List<Product> products = documentation.getProductList(Locale.ENGLISH);
        // Three valid products in the sample set; the one broken product is listed separately
        // below.
        assertEquals(3, products.size());
        assertEquals("Base Programming Guide", base.getTitle(Locale.US));
        assertEquals("Base \u30d7\u30ed\u30b0\u30e9\u30df\u30f3\u30b0\u30ac\u30a4\u30c9", base.getTitle(Locale.JAPAN));
        // A null locale gives the English title.
        assertEquals("Base Programming Guide", base.getTitle(null));
        assertEquals("9.4M1", base.getMicroVersion());
        // Without a version, the product resolves to the same object as its explicit 9.4 version.
        assertSame(documentation.getProduct("ODS", "9.4"), documentation.getProduct("ODS"));

        List<InvalidProduct> invalid = documentation.getInvalidProductList(JA);
        assertEquals(1, invalid.size());
        InvalidProduct cas = invalid.get(0);
        // Name and both versions of the invalid product, joined into one string for a single
        // comparison.
        assertEquals("CAS:12.2:12.2.0", cas.getName() + ":" + cas.getMacroVersion() + ":" + cas.getMicroVersion());
        String en = cas.getMessages(Locale.ENGLISH)[0];
        String ja = cas.getMessages(JA)[0];
        // Messages are formatted per locale: the English one names the bad TOC entry and its
        // target url, and the Japanese one keeps the url but differs in wording.
        assertTrue(en, en.startsWith("The table of contents entry \"Getting Started\" points to cas.hlp/start.htm"));
        assertTrue(ja, ja.contains("cas.hlp/start.htm") && !ja.equals(en));

        // An unknown name, an unknown version and a null version must each throw rather than
        // return null.
        for (String[] unknown : new String[][] { { "CAS", "12.2" }, { "BASE", "9.3" }, { "BASE", null } })
        {
            try
            {
                documentation.getProduct(unknown[0], unknown[1]);
                fail(Arrays.toString(unknown));
            }
            catch (SASDocModelException expected)
            {
            }
        }
    }

    @Test
    public void walksTheTocAndFindsPaths() throws Exception
    {
        // Japan resolves to the Japanese TOC, whose locale is plain Japanese, and asking again
        // with that locale returns the same instance.
        Toc ja = base.getToc(Locale.JAPAN);
        assertEquals(JA, ja.getLocale());
        assertSame(ja, base.getToc(ja.getLocale()));
        // France has no TOC of its own, so the lookup falls through to the English one.
        Toc en = base.getToc(Locale.FRANCE);
        assertEquals(Locale.ENGLISH, en.getLocale());
        assertSame(en, base.getToc(Locale.ENGLISH));

        List<TocEntry> top = en.getChildren();
        assertEquals(2, top.size());
        TocEntry guide = top.get(0);
        // The first top-level entry is a folder: expanded at first, with children, no url and no
        // parent.
        assertTrue(guide.isInitiallyExpanded() && guide.hasChildren() && guide.getUrl() == null && guide.getParent() == null);
        // Ids are positions in document order counted from 1, so "5" is the fifth entry read from
        // toc.xml.
        TocEntry print = en.getTocEntry("5");
        assertEquals("PRINT Procedure", print.getLabel());
        assertEquals("base.hlp/procs/print.htm", print.getUrl());
        assertSame(print, print.getParent().getChildren().get(0));
        assertEquals("4", print.getParent().getId());
        assertEquals("\u30d7\u30ed\u30b7\u30b8\u30e3", ja.getTocEntry("4").getLabel());
        // A numeric id past the end gives null, while a non-numeric id throws.
        assertNull(en.getTocEntry("99"));
        try
        {
            en.getTocEntry("TOC_ROOT_ID");
            fail();
        }
        catch (SASDocModelException expected)
        {
        }

        // Each path starts with the Toc and lists entry ids from the top level down; intro.htm is
        // entry 2, under entry 1.
        assertPath(en.getFirstOccurrence("base.hlp/intro.htm"), en, "1", "2");
        assertPath(en.getOccurrence("7"), en, "7");
        assertPath(en.getOccurrence("5"), en, "1", "3", "4", "5");
        // Entry 4 has no url, so topicsOnly skips it in both directions: after datasets.htm (entry
        // 3) comes 5, and before print.htm (entry 5) comes 3.
        assertPath(en.getEntryAfter("base.hlp/datasets.htm", true), en, "1", "3", "4", "5");
        assertPath(en.getEntryBefore("base.hlp/procs/print.htm", true), en, "1", "3");
        // Stepping by id crosses subtrees: before top-level entry 7 comes entry 6 under 4, and
        // after 6 comes 7.
        assertPath(en.getEntryBeforeId("7", true), en, "1", "3", "4", "6");
        assertPath(en.getEntryAfterId("6", true), en, "7");
        // Entry 1 has no url, so no topic lies before intro.htm, and nothing follows the last
        // entry 7. A null or unknown url has no occurrence, so all four give null.
        assertNull(en.getEntryBefore("base.hlp/intro.htm", true));
        assertNull(en.getEntryAfterId("7", true));
        assertNull(en.getFirstOccurrence(null));
        assertNull(en.getFirstOccurrence("base.hlp/none.htm"));
    }

    /**
     * Checks that the first path component is the Toc itself and that the remaining components
     * carry exactly these ids, in order.
     */
    private static void assertPath(TreePath path, Toc toc, String... ids) throws SASDocModelException
    {
        Object[] components = path.getPath();
        assertSame(toc, components[0]);
        String[] actual = new String[components.length - 1];
        for (int i = 1; i < components.length; i++)
            actual[i - 1] = ((TocEntry) components[i]).getId();
        assertArrayEquals(ids, actual);
    }

    @Test
    public void searchesTheKeywordIndex() throws Exception
    {
        List<Index> indexes = base.getIndexes(JA);
        assertEquals(1, indexes.size());
        Index keywords = indexes.get(0);
        assertEquals("Keywords", keywords.getLabel());
        // The index's first child is the same object getIndex returns for its id, though the list
        // was fetched for Japanese and the lookup uses English.
        assertSame(keywords.getChildren().get(0), base.getIndex("base-procedures", Locale.ENGLISH));
        assertNull(base.getIndex("none", Locale.ENGLISH));

        assertEquals(4, keywords.search(KeywordSearchType.AllTerms, null).size());
        assertEquals(1, keywords.search(KeywordSearchType.TermsStartingWith, "PRINT").size());
        // Prefix search needs the term to start with the text, so set finds nothing, while the
        // contains search with upper-case SET still finds one term.
        assertEquals(0, keywords.search(KeywordSearchType.TermsStartingWith, "set").size());
        assertEquals(1, keywords.search(KeywordSearchType.TermsContaining, "SET").size());

        StringWriter out = new StringWriter();
        // Page 1 at 3 per page gives the first three of the four terms, counted here by their <li>
        // tags.
        keywords.search(KeywordSearchType.AllTerms, "").write(1, 3, out);
        String items = out.toString();
        assertEquals(3, items.split("<li>").length - 1);
        // A term with several targets calls multiTargetEntrySelected with each target's label, url
        // and a third field, form-encoded and comma-joined, with quotes written as &#39;.
        assertTrue(items, items.contains("<li><a href=\"#\" onclick=\"return multiTargetEntrySelected(&#39;data set&#39;,&#39;"
            + "Data+Sets,base.hlp%2Fdatasets.htm,base,PRINT+Procedure,base.hlp%2Fprocs%2Fprint.htm,base&#39;);\">data set</a></li>"));
        assertTrue(items, items.contains("onclick=\"return singleTargetEntrySelected(&#39;base.hlp%2Fprocs%2Fprint.htm&#39;);\">PRINT procedure</a>"));
        // SORT Procedure does not appear as a term on this page, and a see-also reference follows
        // its term as a crossReferenceSelected link.
        assertTrue(items, items.contains(">SORT Procedure<") == false && items.contains(", <i>see also</i> <a href=\"#\" "
            + "onclick=\"crossReferenceSelected(&#39;data+set&#39;);return false;\">data set</a></li>"));

        out = new StringWriter();
        // Page 2 holds only the fourth term, a see reference with no target of its own.
        keywords.search(KeywordSearchType.AllTerms, null).write(2, 3, out);
        assertEquals("<li>table, <i>see</i> <a href=\"#\" onclick=\"crossReferenceSelected(&#39;data+set&#39;);return false;\">"
            + "data set</a></li>\n", out.toString());
    }

    @Test
    public void searchesTheFullText() throws Exception
    {
        // Three hits at one per page give three pages, with one child on page 1.
        SearchResults results = base.search(Locale.US, null, "observations", "quick_search", 1, 1);
        assertEquals(3, results.getNumberOfResults());
        assertEquals(3, results.getTotalPages());
        assertEquals(1, results.getChildren().size());
        assertTrue(results.getQueryAnalysis().isValid());

        // The scope id is given twice, and page 9 lies past the only page of hits, yet the single
        // hit is still returned.
        results = base.search(Locale.US, new String[] { "procs", "procs" }, "observations variables", "quick_search", 9, 10);
        assertEquals(1, results.getNumberOfResults());
        SearchResult sort = results.getChildren().get(0);
        assertEquals("base.hlp/procs/sort.htm", sort.getRelativeUrl());
        assertEquals("SORT Procedure", sort.getLabel());
        assertEquals("Procedures", sort.getSearchEntryLabel());
        assertEquals(Locale.ENGLISH, sort.getLocale());
        // The second field of AdvancedQuery takes words of which any may match, and the fourth
        // takes excluded words, so this finds two topics.
        assertEquals(2, base.search(Locale.US, null, new AdvancedQuery("", "sort print", "", "variables").getQuery(), "advanced", 1, 10)
            .getNumberOfResults());

        SearchResult intro = base.search(Locale.JAPAN, new String[] { "base" }, "\u30ac\u30a4\u30c9", "quick_search", 1, 10)
            .getChildren().get(0);
        assertEquals(JA, intro.getLocale());
        // The hit's locale is Japanese while its scope label is the English text.
        assertEquals("Base Programming Guide", intro.getSearchEntryLabel());

        // An unbalanced operator, blank text and null each give an invalid analysis with no hits
        // and exactly one message.
        for (String bad : new String[] { "AND (", "  ", null })
        {
            results = base.search(Locale.US, null, bad, "quick_search", 1, 10);
            assertFalse(results.getQueryAnalysis().isValid());
            assertEquals(0, results.getChildren().size());
            assertEquals(1, results.getQueryAnalysis().getMessages(JA).length);
        }

        int max = BooleanQuery.getMaxClauseCount();
        // With the global clause limit at 3, observ* stays within it, while p* expands too far and
        // throws WildcardTooGeneralException. finally restores the limit for later tests in the
        // same JVM.
        BooleanQuery.setMaxClauseCount(3);
        try
        {
            assertEquals(1, base.search(Locale.US, null, "observ*", "quick_search", 1, 10).getTotalPages());
            base.search(Locale.US, null, "p*", "quick_search", 1, 10);
            fail();
        }
        catch (WildcardTooGeneralException expected)
        {
        }
        finally
        {
            BooleanQuery.setMaxClauseCount(max);
        }
    }

    /**
     * One object serves as both link handler and CSS handler. Relative hrefs get a /content/
     * prefix and an onclick, and hrefs with a colon stay unchanged. Images and scripts get fixed
     * prefixes, and one stylesheet and one theme are supplied.
     */
    private static class UrlHandler implements HTMLUrlHandler, CSSIncludeHandler
    {
        public String convertAHref(String href)
        {
            // A colon marks an absolute url such as http:, which is left as it is.
            return href.contains(":") ? href : "/content/" + href;
        }

        public boolean applyOnclickAHref(String href, String convertedHref)
        {
            return !href.contains(":");
        }

        public String onclickAHref(String convertedHref)
        {
            return "return go(this.href);";
        }

        public String convertImgSrc(String src)
        {
            return "/img/" + src;
        }

        public String convertScriptSrc(String src)
        {
            return "/js/" + src;
        }

        public String[] cssUrls()
        {
            return new String[] { "http://localhost/theme.css" };
        }

        public String theme()
        {
            return "corporate";
        }
    }

    @Test
    public void writesContent() throws Exception
    {
        Content intro = base.getContent(Locale.US, "base.hlp/intro.htm#top");
        assertEquals("text/html; charset=UTF-8", intro.getContentTypeWithEncoding());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the full page, highlighting data and guide with span tags of the given class.
        // guide in the body text gets highlight0 and the data in the later link gets highlight1.
        intro.write(out, false, null, new UrlHandler(), new UrlHandler(), "data guide", "span", "webdoc-searchHighlight", null);
        String html = out.toString("UTF-8");
        assertTrue(html, html.startsWith("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\""));
        assertTrue(html, html.contains("<script type=\"text/javascript\" src=\"/js/topic.js\"></script>"));
        assertTrue(html, html.contains("<link rel=\"stylesheet\" type=\"text/css\" href=\"http://localhost/theme.css\"></head>"));
        assertTrue(html, html.contains("<img src=\"/img/logo.gif\" alt=\"logo\">"));
        assertTrue(html, html.contains("<a href=\"/content/datasets.htm\" onclick=\"return go(this.href);\">"
            + "<span id=\"highlight1\" class=\"webdoc-searchHighlight\">data</span> sets</a>"));
        assertTrue(html, html.contains("<a href=\"http://localhost/language.htm\">"));
        assertTrue(html, html.contains("<title>Introduction</title>") && html.contains("This <span id=\"highlight0\" class=\"webdoc-searchHighlight\">guide</span> shows"));

        out.reset();
        // Body-only output without url handlers: the head and body tags are left out, the image
        // keeps its source from the file, and the highlight uses the tag name and inline style as
        // given.
        base.getContent(JA, "base.hlp/intro.htm").write(out, true, null, null, "\u30ac\u30a4\u30c9", "SPAN", null, "color:red");
        html = out.toString("UTF-8");
        assertTrue(html, html.trim().startsWith("<h1>\u306f\u3058\u3081\u306b</h1>") && !html.contains("body>") && !html.contains("<title"));
        assertTrue(html, html.contains("<img src=\"logo.gif\" alt=\"logo\"> \u3053\u306e<SPAN id=\"highlight0\" style=\"color:red\">"));

        out.reset();
        Content logo = base.getContent(JA, "base.hlp/logo.gif");
        assertEquals("image/gif", logo.getContentTypeWithEncoding());
        logo.write(out, true, null, new UrlHandler(), new UrlHandler(), "data", "span", null, null);
        // Non-HTML content is copied byte for byte even when handlers and highlight words are
        // passed, and the Japanese request is served from the English file.
        assertArrayEquals(Files.readAllBytes(new File("src/main/docproducts/base-9.4/en/base.hlp/logo.gif").toPath()), out.toByteArray());

        documentation.getProduct("ODS").getContent(JA, "common.hlp/blank.htm");
        // An unknown file, a path climbing into another product, the TOC file and null each count
        // as content not found.
        for (String missing : new String[] { "base.hlp/none.htm", "base.hlp/../../ods-9.4/en/ods.hlp/overview.htm", "toc.xml", null })
        {
            try
            {
                base.getContent(Locale.ENGLISH, missing);
                fail(missing);
            }
            catch (ContentNotFoundException expected)
            {
            }
        }
        out.reset();
        try
        {
            // A malformed highlight query throws before any output, so the stream stays empty.
            intro.write(out, false, null, null, new UrlHandler(), "data AND (", "span", null, null);
            fail();
        }
        catch (SASDocModelException expected)
        {
            assertEquals(0, out.size());
        }

        // Navigation maps print.htm to TOC entry 5 and its label path from the top. The previous
        // topic is datasets.htm because url-less entry 4 is skipped.
        ContentNavigation navigation = base.getContent(Locale.ENGLISH, "base.hlp/procs/print.htm").getNavigation();
        assertEquals("5", navigation.getTocEntryId());
        assertEquals(Arrays.asList("Base Programming Guide", "Data Sets", "Procedures", "PRINT Procedure"), navigation.getPath());
        assertEquals("base.hlp/datasets.htm", navigation.getPreviousUrl());
        assertEquals("base.hlp/procs/sort.htm", navigation.getNextUrl());
    }

    @Test
    public void convertsLocalesAndAdvancedQueries()
    {
        assertEquals(Locale.ENGLISH, LocaleSupport.stringToLocale("en"));
        assertEquals(JA, LocaleSupport.stringToLocale("ja"));
        // Language and country may be joined by an underscore or a hyphen, in either letter case.
        assertEquals(Locale.TAIWAN, LocaleSupport.stringToLocale("zh_tw"));
        assertEquals(Locale.TAIWAN, LocaleSupport.stringToLocale("zh-TW"));
        for (Locale l : new Locale[] { Locale.US, Locale.FRANCE, new Locale("en", "US", "POSIX") })
            assertEquals(l, LocaleSupport.stringToLocale(l.toString()));
        // Null, empty, too short, malformed and path-like strings all give null.
        for (String bad : new String[] { null, "", "e", "en_USA_", "../x" })
            assertNull(bad, LocaleSupport.stringToLocale(bad));
        // The look-through path goes from the full locale to its language and ends in English;
        // null gives English alone.
        assertEquals(Arrays.asList(Locale.FRANCE, Locale.FRENCH, Locale.ENGLISH), LocaleSupport.getLookthruPath(Locale.FRANCE));
        assertEquals(Arrays.asList(Locale.ENGLISH), LocaleSupport.getLookthruPath(null));

        // All-words become +word each, extra spaces collapse, the phrase becomes +"...", the
        // any-of group +(...), and excluded words -word.
        assertEquals("+data +set +\"proc print\" +(sort means) -table",
            new AdvancedQuery("data  set", " sort means", "\"proc print\"", "table").getQuery());
        // With only the any-of group filled, its words are written bare, without a plus or
        // parentheses; all fields empty give an empty string.
        assertEquals("sort means", new AdvancedQuery(null, "sort means", null, "").getQuery());
        assertEquals("", new AdvancedQuery("", "", "", "").getQuery());
    }
}
