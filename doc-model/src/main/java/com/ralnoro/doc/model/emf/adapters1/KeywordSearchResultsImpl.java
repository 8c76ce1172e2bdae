/*
 * Turns the terms matched by IndexImpl.search into one page of HTML list items whose links call
 * the page's functions with URL-encoded arguments. How many targets a term has decides the kind of
 * link, and its see and see-also labels follow as further links.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import com.ralnoro.doc.model.KeywordSearchResults;
import com.ralnoro.util.Strings;

/**
 * The terms of a keyword index that matched, written as {@code <li>} items that call the page's
 * singleTargetEntrySelected, multiTargetEntrySelected and crossReferenceSelected functions.
 */
final class KeywordSearchResultsImpl implements KeywordSearchResults
{
    private final List<IndexImpl.Term> terms;
    private final Locale locale;

    KeywordSearchResultsImpl(List<IndexImpl.Term> terms, Locale locale)
    {
        this.terms = terms;
        this.locale = locale;
    }

    public int size()
    {
        return terms.size();
    }

    public void write(int page, int resultsPerPage, Writer out) throws IOException
    {
        // Both arguments count as at least 1. Page 3 with 10 per page writes items 20 to 29, page
        // 0 is read as page 1, and a page past the end writes nothing.
        int perPage = Math.max(1, resultsPerPage);
        int first = (Math.max(1, page) - 1) * perPage;
        for (int i = first; i < terms.size() && i < first + perPage; i++)
        {
            IndexImpl.Term term = terms.get(i);
            out.write("<li>");
            if (term.targets.size() == 1)
            {
                link(out, "return singleTargetEntrySelected('" + encode(term.targets.get(0)[1]) + "');", term.label);
            }
            else if (term.targets.size() > 1)
            {
                StringBuilder topicList = new StringBuilder();
                for (String[] target : term.targets)
                {
                    if (topicList.length() > 0)
                        topicList.append(',');
                    // Each target adds a title, url and docset triple; encoding turns commas
                    // inside the values into %2C, so the commas joining the list stay unambiguous.
                    topicList.append(encode(target[0])).append(',').append(encode(target[1])).append(',').append(encode(docsetName(target[1])));
                }
                link(out, "return multiTargetEntrySelected('" + Strings.escapeForJavaScript(term.label) + "','" + topicList + "');", term.label);
            }
            else
            {
                out.write(Strings.quoteForXML(term.label));
            }
            crossReferences(out, "index.see", term.see);
            crossReferences(out, "index.see.also", term.seeAlso);
            out.write("</li>\n");
        }
    }

    private void crossReferences(Writer out, String key, List<String> labels) throws IOException
    {
        for (int i = 0; i < labels.size(); i++)
        {
            // The first cross-reference is preceded by ", " and the italic localized text for the
            // key, and each later one by "; ".
            out.write(i == 0 ? ", <i>" + Strings.quoteForXML(RB.getStringResource(key, locale)) + "</i> " : "; ");
            link(out, "crossReferenceSelected('" + encode(labels.get(i)) + "');return false;", labels.get(i));
        }
    }

    private static void link(Writer out, String onclick, String text) throws IOException
    {
        out.write("<a href=\"#\" onclick=\"");
        // The whole script is XML-quoted because it sits in a double-quoted attribute.
        out.write(Strings.quoteForXML(onclick));
        out.write("\">");
        out.write(Strings.quoteForXML(text));
        out.write("</a>");
    }

    /** The docset of a product-relative url (its first folder without ".hlp"); "" for an external url. */
    static String docsetName(String url)
    {
        // For example "guide.hlp/a/b.htm" gives "guide", while "a.htm", "docs/a.htm" and any url
        // containing ':' give "".
        int slash = url.indexOf('/');
        if (url.indexOf(':') >= 0 || slash < 0 || !url.substring(0, slash).endsWith(".hlp"))
            return "";
        return url.substring(0, slash - ".hlp".length());
    }

    private static String encode(String s)
    {
        try
        {
            // UTF-8 is supported on every Java platform, so this branch is not expected to run.
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
