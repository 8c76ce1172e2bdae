/*
 * Serves one docset file of a product in one locale. The file's extension picks a MIME type from a
 * fixed table, and only types starting with text/html are parsed; every other file is copied byte
 * for byte. For HTML, the query is first turned into QueryTerms for highlighting, then the file is
 * fed through HtmlText.parse to an HtmlRewriter and a NekoHTML writer that share one UTF-8 writer.
 * getNavigation finds the first TOC entry with this file's url and builds the labels and
 * previous/next topic urls from the TreePaths the product's TOC returns.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.xerces.xni.XNIException;

import com.ralnoro.doc.model.CSSIncludeHandler;
import com.ralnoro.doc.model.Content;
import com.ralnoro.doc.model.ContentNavigation;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.Toc;
import com.ralnoro.doc.model.TocEntry;
import com.ralnoro.html.parsing.HTMLUrlHandler;
import com.ralnoro.html.parsing.JavascriptIncludeHandler;

/**
 * A file of a docset. HTML is written through NekoHTML, in UTF-8; other files are copied as they are.
 */
final class ContentImpl implements Content
{
    private static final String UTF8 = "UTF-8";
    /**
     * Keys are lower-case extensions. An extension that is not listed gives a null content type,
     * so that file is copied rather than parsed; "hhc" maps to text/html and is therefore parsed
     * as HTML.
     */
    private static final Map<String, String> TYPES = new HashMap<String, String>();
    static
    {
        TYPES.put("htm", "text/html; charset=UTF-8");
        TYPES.put("html", "text/html; charset=UTF-8");
        TYPES.put("css", "text/css; charset=UTF-8");
        TYPES.put("js", "application/javascript; charset=UTF-8");
        TYPES.put("txt", "text/plain; charset=UTF-8");
        TYPES.put("xml", "text/xml; charset=UTF-8");
        TYPES.put("hhc", "text/html; charset=UTF-8");
        TYPES.put("gif", "image/gif");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("svg", "image/svg+xml");
        TYPES.put("pdf", "application/pdf");
    }

    private final ProductImpl product;
    private final Locale locale;
    private final String relativeUrl;
    private final File file;

    ContentImpl(ProductImpl product, Locale locale, String relativeUrl, File file)
    {
        this.product = product;
        this.locale = locale;
        this.relativeUrl = relativeUrl;
        this.file = file;
    }

    public String getContentTypeWithEncoding()
    {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name, so "README"
        // looks up "readme" and gets null.
        return TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH));
    }

    private boolean isHtml()
    {
        String type = getContentTypeWithEncoding();
        return type != null && type.startsWith("text/html");
    }

    public void write(OutputStream out, boolean bodyOnly, JavascriptIncludeHandler jsIncludeHandler, HTMLUrlHandler urlHandler,
        String query, String highlightElement, String highlightCSSClass, String highlightCSSStyle)
        throws SASDocModelException, IOException
    {
        write(out, bodyOnly, jsIncludeHandler, urlHandler, null, query, highlightElement, highlightCSSClass, highlightCSSStyle);
    }

    public void write(OutputStream out, boolean bodyOnly, JavascriptIncludeHandler jsIncludeHandler, HTMLUrlHandler urlHandler,
        CSSIncludeHandler cssIncludeHandler, String query, String highlightElement, String highlightCSSClass,
        String highlightCSSStyle) throws SASDocModelException, IOException
    {
        if (!isHtml())
        {
            // The query, highlighting and url handlers are ignored for non-HTML files; out is
            // flushed but left open.
            Files.copy(file.toPath(), out);
            out.flush();
            return;
        }
        QueryTerms highlight = null;
        // Highlighting happens only with a non-blank query and a non-null highlight element. The
        // query is parsed before any byte is written, so an invalid query leaves out untouched;
        // the null query type makes parse use OR as its default operator.
        if (query != null && query.trim().length() > 0 && highlightElement != null)
        {
            try
            {
                highlight = new QueryTerms(FullTextIndex.parse(query, null));
            }
            catch (ParseException e)
            {
                throw new SASDocModelException(new Message("query.invalid", query).toString(), e);
            }
        }
        // Both the rewriter and the NekoHTML writer write to this one writer. It is never closed,
        // because that would close out.
        Writer writer = new OutputStreamWriter(out, UTF8);
        InputStream in = new FileInputStream(file);
        try
        {
            HtmlText.parse(in, new HtmlRewriter(writer, bodyOnly, urlHandler, cssIncludeHandler, highlight, highlightElement,
                highlightCSSClass, highlightCSSStyle), new org.cyberneko.html.filters.Writer(writer, UTF8)
                {
                    /** Escapes the ampersands too, as in {@code href="x.htm?a=1&amp;b=2"}. */
                    protected void printAttributeValue(String text)
                    {
                        super.printAttributeValue(text.replace("&", "&amp;"));
                    }
                });
        }
        catch (XNIException e)
        {
            // A write failure inside the parser arrives wrapped in an XNIException; it is
            // unwrapped so callers get the IOException the method declares, and any other
            // XNIException is rethrown as it is.
            if (e.getException() instanceof IOException)
                throw (IOException) e.getException();
            throw e;
        }
        finally
        {
            in.close();
        }
        // OutputStreamWriter buffers encoded characters, so without this flush the end of the page
        // might never reach out.
        writer.flush();
    }

    public ContentNavigation getNavigation() throws SASDocModelException
    {
        // The TOC may be that of a fallback locale. A url that is not in it gives no entry id, an
        // empty path and no previous or next url.
        Toc toc = product.getToc(locale);
        TreePath path = toc.getFirstOccurrence(relativeUrl);
        if (path == null)
            return new ContentNavigationImpl(null, new String[0], null, null);
        Object[] entries = path.getPath();
        // Element 0 of the path is the Toc itself and is skipped, so [toc, Chapter, Topic] gives
        // the labels ["Chapter", "Topic"].
        String[] labels = new String[entries.length - 1];
        for (int i = 1; i < entries.length; i++)
            labels[i - 1] = ((TocEntry) entries[i]).getLabel();
        // Neighbours are looked up with topicsOnly set, so folder entries without a url are passed
        // over.
        return new ContentNavigationImpl(((TocEntry) path.getLastPathComponent()).getId(), labels,
            url(toc.getEntryBefore(relativeUrl, true)), url(toc.getEntryAfter(relativeUrl, true)));
    }

    private static String url(TreePath path)
    {
        return path == null ? null : ((TocEntry) path.getLastPathComponent()).getUrl();
    }
}
